/*
 * Builds the engine's XML query URL from a SearchQuery and turns each returned result element into
 * a SearchResult for the inherited XML delegate. getUrl turns the location and sort key into flag
 * bits through GoogleDesktop's static helpers, and appends marker strings for the two notes
 * locations. parseCount and parseResult read the count attribute and the per-result tags under the
 * names given by getCountTag and getResultTag. The base URL is read once, when the driver is
 * constructed.
 */
package com.ibm.workplace.search.googledesktop;

import com.ibm.rcp.search.engines.data.SearchQuery;
import com.ibm.rcp.search.engines.results.SearchResult;
import com.ibm.rcp.search.engines.xml.IXMLFetchDriver;
import com.ibm.rcp.search.engines.xml.IXMLResultDriver;
import com.ibm.rcp.search.engines.xml.XMLResult;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

public class GoogleDesktopDriver implements IXMLResultDriver, IXMLFetchDriver {
	/**
	 * Base URL captured at construction; getUrl appends the encoded words directly to it.
	 */
	private String qStart = GoogleDesktop.getBaseSearchURL();


	public String getCountTag() {
		return "results"; //$NON-NLS-1$
	}

	public String getResultTag() {
		return "result"; //$NON-NLS-1$
	}

	/**
	 * Returns the count attribute as an int, or -1 when it is blank or not a number; search and
	 * getLastPage treat any negative count as unknown.
	 */
	public int parseCount(XMLResult e) {
		int num = -1;
		
		String str = e.getAttributeValue("count").trim(); //$NON-NLS-1$
		
		if (str.length() > 0) {
			try {
				num = Integer.parseInt(str);
				
			}catch(NumberFormatException ex) {
			}
		}
		
		return num;
	}

	/**
	 * The id is the message_id tag, or the url tag when that is blank, and is then URL-decoded; a
	 * malformed escape keeps the undecoded text. The type comes from the category tag (web, file,
	 * email, chat), or, when category is empty, from words in the icon tag; after that it falls
	 * back to the id's path, then to file.generic. A missing title or snippet is replaced by a
	 * localized placeholder, and a blank author becomes null.
	 */
	public SearchResult parseResult(XMLResult entry) {

		String id = entry.getTagValue("message_id").trim();  //$NON-NLS-1$
		if (id.length()== 0) {
			id = entry.getTagValue("url").trim();	//$NON-NLS-1$
		}
		
		//
		// Decode from UTF-8 so we can do a single encoding later
		//
		try {
			id = URLDecoder.decode(id, "UTF-8");  //$NON-NLS-1$
		} catch (UnsupportedEncodingException | IllegalArgumentException ex) {
			
		}

		
		Date time = parseDate(entry.getTagValue("time"));	 //$NON-NLS-1$
		
		String title = entry.getTagValue("title").trim();  //$NON-NLS-1$
		if (title.length() == 0) {
			title = GoogledesktopPlugin.getResourceString("GoogleDesktopSearchResults.notitle");  //$NON-NLS-1$
		}
		
		String body = entry.getTagValue("snippet").trim();  //$NON-NLS-1$
		
		if (body.length() == 0) {
			body = GoogledesktopPlugin.getResourceString("GoogleDesktopSearchResults.nocontextavailable");  //$NON-NLS-1$
		}
		
		String from = entry.getTagValue("from").trim(); //$NON-NLS-1$
		
		if (from.length() == 0)  from = null;
		
		String cat = entry.getTagValue("category");  //$NON-NLS-1$
		
		String type = null;
		
		if (cat.length() > 0) {
			if (cat.equals("web")) {  //$NON-NLS-1$
				type = "concept.web"; //$NON-NLS-1$
			} else if (cat.equals("file")) {  //$NON-NLS-1$
				type = SearchResult.getTypeFromPath(id);
			} else if (cat.equals("email")) {  //$NON-NLS-1$
				type = "concept.mail"; //$NON-NLS-1$
			} else if (cat.equals("chat")) {  //$NON-NLS-1$
				type = "concept.chat"; //$NON-NLS-1$
			}
		} else {
			// Guess the type from the icon name
			cat = entry.getTagValue("icon");  //$NON-NLS-1$
			if (cat.length() > 0) {
				if (cat.indexOf("journal") >= 0) { //$NON-NLS-1$
					type = "concept.journal"; //$NON-NLS-1$
				} else if (cat.indexOf("calendar") >= 0) { //$NON-NLS-1$
					type = "concept.calendar"; //$NON-NLS-1$
				} else if (cat.indexOf("contact") >= 0) { //$NON-NLS-1$
					type = "concept.contact"; //$NON-NLS-1$
				} else if (cat.indexOf("task") >= 0) { //$NON-NLS-1$
					type = "concept.task"; //$NON-NLS-1$
				}		
			}
			
		}
		if (type == null) {
			type = SearchResult.getTypeFromPath(id);
		}
		
		if (type == null) {
			type = "file.generic"; //$NON-NLS-1$
		}

		SearchResult result = new SearchResult(type, title, body, id,
				 time,from);
				
		// Stored as the CACHE_URL property only when the tag value is non-null.
		String cache_url = entry.getTagValue("cache_url");
		
		if (cache_url != null) {
			result.setProperty("CACHE_URL", cache_url); //$NON-NLS-1$
		}
		
		return result;
	}

	/**
	 * The input counts 100-nanosecond ticks from the Windows file-time origin. Dividing by 10000
	 * gives milliseconds, and subtracting 11644473600000 ms moves the origin to the Java epoch, so
	 * 116444736000000000 becomes 0. A null or non-numeric value returns the current time.
	 */
	public static Date parseDate(String strTime) {	
		//
		// Convert from Microsoft time to Java time
		//
		
		Date d = new Date();
		
		try {
			long t =Long.parseLong(strTime);								
			t = t/10000;
			t= t - 11644473600000L;
			d = new Date(t);
		}catch(NumberFormatException ex) {
		}
		
		return d;
	}

	public int getPageSize() {
		return 0;
	}

	public int getType() {
		return 1;
	}
	/**
	 * Appends the encoded words, then &num, &start, &flags and &format=xml, to the base URL. For
	 * the text budget, location email, relevance sort and range 9..18 it appends
	 * "budget&num=10&start=9&flags=1072&format=xml". The words and extra terms are joined with
	 * spaces before a single UTF-8 encoding, so the spaces become +. A malformed URL returns null.
	 */
	public URL getUrl(SearchQuery query, int currentResult) {
		int query_type = GoogleDesktop.parseType(query);
		int query_sort = GoogleDesktop.parseSort(query);
		String extra = GoogleDesktop.parseExtra(query);
		
		
 		// For notes documents or history, add the matching cookie to the query
		if (query_type == GoogleDesktop.FLAG_NOTESDOC) {
			extra = (extra == null ? "" : extra) + " " + GoogleDesktop.NOTES_COOKIE_NOTESDOC;  //$NON-NLS-1$ //$NON-NLS-2$
		} else if (query_type == GoogleDesktop.FLAG_NOTESHISTORY) {
			extra = (extra == null ? "" : extra) + " " + GoogleDesktop.NOTES_COOKIE_HISTORY;  //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		String url = qStart;
		String wordEnc = query.getText();
		
		// Append the extra terms
		if (extra != null && extra.length() > 0) {
			wordEnc += " " + extra; //$NON-NLS-1$
		}
		
		try {
			wordEnc = URLEncoder.encode(wordEnc, "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException ex) {
			
		}
		
		url += wordEnc;
		
		int first = query.getFirstRequestedResult();
		int num = query.getNumRequestedResults();
		
		// The type bits and sort bits do not overlap, so this OR equals their sum.
		int flags = query_type|query_sort;

		url += "&num=" + num;		 //$NON-NLS-1$

		url += "&start=" + first;  //$NON-NLS-1$

		url += "&flags=" + flags;	//$NON-NLS-1$

		// Make this last
		url +="&format=xml"; //$NON-NLS-1$

		URL fetchURL		 = null;
		// Try catch MalformedURLException
		try{
			 fetchURL = new URL(url);
		} catch(MalformedURLException e) {
			//Print exception
			e.printStackTrace();
		}
		return fetchURL;
	}

}
