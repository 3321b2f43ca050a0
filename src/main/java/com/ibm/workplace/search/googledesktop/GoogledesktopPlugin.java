package com.ibm.workplace.search.googledesktop;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class GoogledesktopPlugin extends AbstractUIPlugin {


	public static String PLUGIN_ID = "com.ibm.notes.search.googledesktop"; //$NON-NLS-1$
	
	//The shared instance.
	private static GoogledesktopPlugin plugin;
	
	/**
	 * The constructor.
	 */
	public GoogledesktopPlugin() {
		// Every static helper reads this shared instance. It is null before construction and after
		// stop, and getResourceString then throws a NullPointerException.
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);		
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static GoogledesktopPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.workplace.search.googledesktop", path); //$NON-NLS-1$
	}
	
	/**
	 * Platform.getResourceString only translates values that start with "%", so the prefix is
	 * added when missing. For example, "GoogleDesktop.date" becomes "%GoogleDesktop.date".
	 */
	public String getString(String s) {
		
		String key = s;
		
		if (!s.startsWith("%")) {			 //$NON-NLS-1$
			key = "%" + key; //$NON-NLS-1$
		}


		return Platform.getResourceString(Platform.getBundle(PLUGIN_ID), key);	
	}
	
	public static String getResourceString(String s) {
		return getDefault().getString(s);
	}
}
