package com.ibm.rcp.search.engines.xml;

import com.ibm.rcp.search.engines.results.SearchResult;

/**
 * Stand-in for the host client's result driver: names the count and result tags of an XML answer
 * and maps them.
 */
public interface IXMLResultDriver {

	String getCountTag();

	String getResultTag();

	int parseCount(XMLResult element);

	SearchResult parseResult(XMLResult element);
}
