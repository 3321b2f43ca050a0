package com.ibm.rcp.search.ui;

/**
 * Stand-in for the host client's base label provider; it holds nothing to release.
 */
public abstract class SearchLabelProvider implements ISearchLabelProvider {

	public void dispose() {
	}
}
