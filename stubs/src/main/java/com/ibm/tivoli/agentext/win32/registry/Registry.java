package com.ibm.tivoli.agentext.win32.registry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the Windows registry: reads the .reg text file named by the system property
 * "registry.file", with sections [HKEY_...] and lines "name"="value".
 */
public class Registry {

	private static final String FILE_PROPERTY = "registry.file"; //$NON-NLS-1$

	/**
	 * The key may start with a backslash. Keys and names are matched ignoring case.
	 */
	public static String getString(String key, String name) throws RegistryException {
		String file = System.getProperty(FILE_PROPERTY);
		if (file == null) throw new RegistryException(FILE_PROPERTY + " is not set"); //$NON-NLS-1$

		String section = "[" + (key.startsWith("\\") ? key.substring(1) : key) + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String prefix = "\"" + name + "\"=\""; //$NON-NLS-1$ //$NON-NLS-2$
		boolean inSection = false;
		try {
			for (String line : Files.readAllLines(Paths.get(file))) {
				line = line.trim();
				if (line.startsWith("[")) { //$NON-NLS-1$
					inSection = line.equalsIgnoreCase(section);
				} else if (inSection && line.length() > prefix.length() && line.endsWith("\"") //$NON-NLS-1$
						&& line.substring(0, prefix.length()).equalsIgnoreCase(prefix)) {
					return line.substring(prefix.length(), line.length() - 1);
				}
			}
		} catch (IOException ex) {
			throw new RegistryException(ex.toString());
		}
		throw new RegistryException(key + "\\" + name + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
