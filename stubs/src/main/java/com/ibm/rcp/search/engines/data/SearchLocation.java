package com.ibm.rcp.search.engines.data;

/**
 * Stand-in for the host client's search scope: an id that the engine reads back from the query,
 * and the name shown to the user.
 */
public class SearchLocation {

	private String id;
	private String name;

	public SearchLocation(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}
}
