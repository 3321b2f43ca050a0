package com.ibm.tivoli.agentext.win32.registry;

/**
 * Stand-in for the registry's error: the file, key or value is not there.
 */
public class RegistryException extends Exception {

	private static final long serialVersionUID = 1L;

	public RegistryException(String message) {
		super(message);
	}
}
