package com.ibm.workplace.search.googledesktop;

import org.eclipse.ui.IStartup;

/**
 *  Early startup hook for the Google Desktop plug-in; it does nothing.
 */
public class GoogleDesktopStartup implements IStartup {


	/**
	 * Does nothing at early startup; it only implements the IStartup contract.
	 */
	public void earlyStartup() {
	}

}
