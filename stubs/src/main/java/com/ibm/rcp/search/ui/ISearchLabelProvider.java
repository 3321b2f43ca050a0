package com.ibm.rcp.search.ui;

import com.ibm.rcp.search.engines.data.SearchQuery;

/**
 * Stand-in for the host client's label provider: the result table's columns, cells and tooltips.
 */
public interface ISearchLabelProvider {

	String getColumnText(Object result, int index);

	String getToolTipText(Object result);

	String[] getColumnNames(SearchQuery query);

	int[] getColumnSizes(SearchQuery query);

	void dispose();
}
