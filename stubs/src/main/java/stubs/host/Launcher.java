package stubs.host;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Stand-in for the host client's start: runs Equinox with the host's UI packages, installs and starts
 * every bundle in the folder that the system property "bundles" names (target/bundles by default),
 * calls the search center in the search framework's bundle with the command line, prints what it
 * gives back and stops.
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		File folder = new File(System.getProperty("bundles", "target/bundles")); //$NON-NLS-1$ //$NON-NLS-2$
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, new File(folder.getParentFile(), "osgi").getPath()); //$NON-NLS-1$
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA,
				"org.eclipse.ui,org.eclipse.ui.plugin,org.eclipse.jface.resource,org.eclipse.swt.widgets"); //$NON-NLS-1$
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		try {
			for (File jar : folder.listFiles((dir, name) -> name.endsWith(".jar"))) { //$NON-NLS-1$
				framework.getBundleContext().installBundle(jar.toURI().toString());
			}
			Bundle center = null;
			for (Bundle bundle : framework.getBundleContext().getBundles()) {
				bundle.start();
				if ("com.ibm.rcp.search".equals(bundle.getSymbolicName())) center = bundle; //$NON-NLS-1$
			}
			System.out.print(center.loadClass(SearchCenter.class.getName()).getMethod("search", String[].class) //$NON-NLS-1$
					.invoke(null, (Object) args));
		} finally {
			framework.stop();
			framework.waitForStop(10000);
		}
	}
}
