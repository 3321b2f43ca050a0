package com.ibm.rcp.search.engines.xml;

import com.ibm.rcp.search.engines.data.SearchQuery;

import java.net.URL;

/**
 * Stand-in for the host client's fetch driver: the URL that answers a query in XML.
 */
public interface IXMLFetchDriver {

	URL getUrl(SearchQuery query, int currentResult);
}
