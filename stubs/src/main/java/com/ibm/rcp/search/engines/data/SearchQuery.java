package com.ibm.rcp.search.engines.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host client's search query: the words, the chosen scope, the sort key, the
 * requested range and named properties. A new query has no scope, no sort key, first 0 and 10 results.
 */
public class SearchQuery {

	private String text;
	private String locationID = null;
	private String sortKey = null;
	private int firstRequestedResult = 0;
	private int numRequestedResults = 10;
	private Map<String, String> properties = new HashMap<String, String>();

	public SearchQuery(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public String getLocationID() {
		return locationID;
	}

	public void setLocationID(String locationID) {
		this.locationID = locationID;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public int getFirstRequestedResult() {
		return firstRequestedResult;
	}

	public int getNumRequestedResults() {
		return numRequestedResults;
	}

	public void setRequestedResultRange(int first, int num) {
		firstRequestedResult = first;
		numRequestedResults = num;
	}
}
