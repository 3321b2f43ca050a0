package com.ibm.rcp.search.engines.xml;

import com.ibm.rcp.search.engines.data.SearchLocation;
import com.ibm.rcp.search.engines.data.SearchSortOption;
import com.ibm.rcp.search.engines.data.SearchQuery;
import com.ibm.rcp.search.engines.results.SearchResultPage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IExecutableExtension;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stand-in for the host client's engine over an XML search service: the fetch driver gives the
 * URL, the answer is read and parsed, and the result driver maps the count tag and each result tag.
 */
public abstract class XMLSearchEngineDelegate implements IExecutableExtension {

	private static final int TIMEOUT = 10000;

	protected abstract IXMLFetchDriver getFetchDriver();

	protected abstract IXMLResultDriver getResultDriver();

	public abstract SearchLocation[] getLocations();

	public abstract SearchSortOption[] getSortOptions();

	/**
	 * Returns null when there is no URL, or the service can't be read or answers no XML.
	 */
	public SearchResultPage search(SearchQuery query) {
		URL url = getFetchDriver().getUrl(query, query.getFirstRequestedResult());
		if (url == null) return null;

		IXMLResultDriver driver = getResultDriver();
		try {
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			Document doc;
			try (InputStream in = connection.getInputStream()) {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			}

			SearchResultPage page = new SearchResultPage();
			NodeList counts = doc.getElementsByTagName(driver.getCountTag());
			if (counts.getLength() > 0) {
				int count = driver.parseCount(new XMLResult((Element) counts.item(0)));
				page.setResultCounts(count, count);
			}
			NodeList entries = doc.getElementsByTagName(driver.getResultTag());
			for (int i = 0; i < entries.getLength(); i++) {
				page.add(driver.parseResult(new XMLResult((Element) entries.item(i))));
			}
			return page;
		} catch (IOException | ParserConfigurationException | SAXException ex) {
			return null;
		}
	}
}
