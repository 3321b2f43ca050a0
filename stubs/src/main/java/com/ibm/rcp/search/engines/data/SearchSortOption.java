package com.ibm.rcp.search.engines.data;

/**
 * Stand-in for the host client's sort option: the key that the engine reads back from the query,
 * the name shown to the user, and whether it is the engine's default.
 */
public class SearchSortOption {

	private String key;
	private String name;
	private boolean isDefault;

	public SearchSortOption(String key, String name, boolean isDefault) {
		this.key = key;
		this.name = name;
		this.isDefault = isDefault;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public boolean isDefault() {
		return isDefault;
	}
}
