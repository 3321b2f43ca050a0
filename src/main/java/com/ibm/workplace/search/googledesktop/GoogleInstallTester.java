/*
 * Answers property tests with GoogleDesktop.isEnabled, rechecking at most once every ten minutes
 * (CHECK_TIME is 600000 ms). In between, answers come from static fields, and synchronized keeps
 * concurrent tests from racing on them.
 */
package com.ibm.workplace.search.googledesktop;

import java.util.Date;

import org.eclipse.core.expressions.PropertyTester;

public class GoogleInstallTester extends PropertyTester {

	private static long CHECK_TIME = 60000 * 10;
	
	private static boolean installed = false;
	private static Date checked = null;
	
	public synchronized boolean test(Object receiver, String property,
			Object[] args, Object expectedValue) {
		
		boolean doTest = true;
		if (checked != null) {
			long diff = (new Date()).getTime() - checked.getTime();
			if (diff < CHECK_TIME) {
				doTest = false;
			}
		}
		
		if (doTest) {
			checked = new Date();
			installed = GoogleDesktop.isEnabled();
		}
		
		return installed;
	}

}
