package com.ibm.rcp.search.ui;

/**
 * Stand-in for the host client's view of an engine: how its results are shown.
 */
public interface ISearchEngineUserInterface {

	ISearchLabelProvider getLabelProvider();
}
