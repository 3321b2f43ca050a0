package com.ibm.rcp.search.engines.results;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host client's page of results. The counts are -1 (unknown) until set.
 */
public class SearchResultPage {

	private List<SearchResult> results = new ArrayList<SearchResult>();
	private int estimatedNumberOfResults = -1;
	private int actualNumberOfResults = -1;

	public int size() {
		return results.size();
	}

	public void add(SearchResult result) {
		results.add(result);
	}

	/**
	 * Appends the page's results and takes over its counts.
	 */
	public void add(SearchResultPage page) {
		results.addAll(page.results);
		setResultCounts(page.estimatedNumberOfResults, page.actualNumberOfResults);
	}

	public List<SearchResult> getResults() {
		return results;
	}

	public int getEstimatedNumberOfResults() {
		return estimatedNumberOfResults;
	}

	public int getActualNumberOfResults() {
		return actualNumberOfResults;
	}

	public void setResultCounts(int estimated, int actual) {
		estimatedNumberOfResults = estimated;
		actualNumberOfResults = actual;
	}
}
