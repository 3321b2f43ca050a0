/*
 * Plugs the desktop search engine into the search framework. It maps framework location ids and
 * sort keys to numeric engine flags, and lets the inherited XML delegate fetch and parse pages
 * through a GoogleDesktopDriver. It then reshapes each page so that a helper result linking to a
 * web search for the same text sits at overall position 0. search shifts the requested range by
 * one to make room for that entry, falls back to getLastPage when the engine returns a short page,
 * and restores the caller's range before returning. Static state caches the registry search URL
 * and whether the engine holds documents matching a marker string, which decides the extra
 * locations offered.
 */
package com.ibm.workplace.search.googledesktop;

import com.ibm.rcp.search.engines.data.SearchLocation;
import com.ibm.rcp.search.engines.data.SearchQuery;
import com.ibm.rcp.search.engines.data.SearchSortOption;
import com.ibm.rcp.search.engines.results.SearchResult;
import com.ibm.rcp.search.engines.results.SearchResultPage;
import com.ibm.rcp.search.engines.xml.IXMLFetchDriver;
import com.ibm.rcp.search.engines.xml.IXMLResultDriver;
import com.ibm.rcp.search.engines.xml.XMLSearchEngineDelegate;
import com.ibm.rcp.search.ui.ISearchEngineUserInterface;
import com.ibm.rcp.search.ui.ISearchLabelProvider;
import com.ibm.rcp.search.ui.SearchLabelProvider;
import com.ibm.rcp.search.ui.controls.AbstractSearchControl;
import com.ibm.tivoli.agentext.win32.registry.Registry;
import com.ibm.tivoli.agentext.win32.registry.RegistryException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.widgets.Composite;

/**
 *  The <code>GoogleDesktop</code> class connects the search framework to the Google Desktop search engine.
 */
public class GoogleDesktop extends XMLSearchEngineDelegate implements ISearchEngineUserInterface {

// Google flags

	private static final int FLAG_ALL 				= 8;
	
	/**
	 * Each type flag is a single bit that does not overlap the sort bits, so the driver can OR one
	 * type with one sort value: FLAG_MAIL 1024 with SORT_BY_RELEVANCE 48 gives flags=1072.
	 */
	private static final int FLAG_WEB 				= 256;
	
	private static final int FLAG_FILE 				= 512;
	
	private static final int FLAG_MAIL 				= 1024;	
	
	private static final int FLAG_CHAT 				= 2048;
	
	/**
	 * Protected so GoogleDesktopDriver can test for these two types and append the matching marker
	 * string to the query text.
	 */
	protected static final int FLAG_NOTESHISTORY = 4096;			
	protected static final int FLAG_NOTESDOC = 8192;			

	
	private static final int FLAG_CONTACTS			= 32768;	
	private static final int FLAG_CALENDAR		 	= 65536;
	private static final int FLAG_TASK	 			= 131072;
	private static final int FLAG_NOTES	 			= 262144;	
	private static final int FLAG_JOURNAL			= 524288;
	
	
	
	/**
	 * Date sorting adds no bits, so a date-sorted query sends the bare type flag; relevance adds
	 * 48.
	 */
	private static final int SORT_BY_DATE 			= 0;
	private static final int SORT_BY_RELEVANCE 		= 48;
	
		
	/**
	 * Read from the plugin's resource bundle when the class is initialized, so the
	 * GoogledesktopPlugin instance must already exist by then.
	 */
	private static final String NAME_SORT_DATE = GoogledesktopPlugin.getResourceString("GoogleDesktop.date");
	private static final String NAME_SORT_RELEVANCE = GoogledesktopPlugin.getResourceString("GoogleDesktop.relevance");
			
	/**
	 * Shared by all instances: the cached answer of hasNotesOptions, and a marker that the check
	 * succeeded; while timeCheckedNotes stays null the check is repeated on every call.
	 */
	private static boolean bUseNotesOptions = false;
	private static java.util.Date timeCheckedNotes = null;
	
	/**
	 * The driver adds these marker strings to the query text for the notesdoc and history
	 * locations; hasNotesOptions also searches for NOTES_COOKIE_NOTESDOC alone.
	 */
	protected static final String NOTES_COOKIE_NOTESDOC = "loAtuBsnCotDesEdoFcuGmeHnt"; //$NON-NLS-1$
	protected static final String NOTES_COOKIE_HISTORY = "loItuJsnKotLesMhiNstOorPy"; //$NON-NLS-1$
	protected static final String NOTES_COOKIE_REGDOC = "loQtuRsnSotTesUreVguWlaXr"; //$NON-NLS-1$	

	/**
	 * Name of the query property whose value parseExtra returns and getUrl appends to the search
	 * text.
	 */
	private static final String QUERY_PROP_EXTRA = "extra";  //$NON-NLS-1$
	
	
	/**
	 * Ignores its extension configuration; the search URL comes from the Windows registry instead.
	 */
	public void setInitializationData(IConfigurationElement config, String property, Object data)
		throws CoreException {
	}
	
	/**
	 * Only "relevance", in any case, selects relevance; null or any other key falls back to date.
	 */
	private static int sortFromKey(String key) {
		if (key == null) return SORT_BY_DATE;
		if (key.equalsIgnoreCase("relevance")) return SORT_BY_RELEVANCE; //$NON-NLS-1$
		return SORT_BY_DATE;		
	}
	
	
	/**
	 * Matches a location id to its type flag, ignoring case; null or an unknown id yields
	 * FLAG_ALL, so an unrecognized location searches everything instead of failing.
	 */
	private static int typeFromLocation(String loc) {
		if (loc == null) return FLAG_ALL;
		if (loc.equalsIgnoreCase(ENGINE_SCOPE_MAIL)) return FLAG_MAIL;
		if (loc.equalsIgnoreCase(ENGINE_SCOPE_WEB)) return FLAG_WEB;
		if (loc.equalsIgnoreCase(ENGINE_SCOPE_FILES)) return FLAG_FILE;
		if (loc.equalsIgnoreCase(ENGINE_SCOPE_CALENDAR)) return FLAG_CALENDAR;
		if (loc.equalsIgnoreCase(ENGINE_SCOPE_TASKS)) return FLAG_TASK;
		if (loc.equalsIgnoreCase(ENGINE_SCOPE_NOTES)) return FLAG_NOTES;
		if (loc.equalsIgnoreCase(ENGINE_SCOPE_CHATS)) return FLAG_CHAT;
		if (loc.equalsIgnoreCase(ENGINE_SCOPE_JOURNAL)) return FLAG_JOURNAL;
		
		if (loc.equalsIgnoreCase(ENGINE_SCOPE_NOTESHISTORY)) return FLAG_NOTESHISTORY;
		if (loc.equalsIgnoreCase(ENGINE_SCOPE_NOTESDOC)) return FLAG_NOTESDOC;
		if (loc.equalsIgnoreCase(ENGINE_SCOPE_CONTACTS)) return FLAG_CONTACTS;
		
		return FLAG_ALL;
	}
	
	
	/**
	 * Returns a page where overall index 0 is the web-search helper entry and overall index n, for
	 * n>0, is engine hit n-1. With first=0,num=10 the engine is asked for hits 0..8 and the helper
	 * fills the tenth slot; with first=10,num=10 it is asked for hits 9..18. A null location is
	 * set to ENGINE_SCOPE_ALL and left that way, while the range is put back at the end.
	 */
	public SearchResultPage search(SearchQuery query) {
		int savedFirst = query.getFirstRequestedResult();
		int savedNum = query.getNumRequestedResults();
		
		// In the case where we are at the end of the list, we will need to search
		// one result at a time to determine the number of results
		
		if (query.getLocationID() == null) query.setLocationID(ENGINE_SCOPE_ALL);
		
		int engineFirst = savedFirst;
		int engineNum = savedNum;
		if (engineFirst == 0) {
			engineNum--;
		} else {
			engineFirst--;
		}
		
		query.setRequestedResultRange(engineFirst, engineNum);

		SearchResultPage results = super.search(query);
		// Callers such as hasNotesOptions treat a null page as a failed fetch.
		if (results == null) return null;
		
		// A page shorter than requested means the engine ran out of hits, so getLastPage refetches
		// the same shifted range one hit at a time and takes the count from the last single hit.
		boolean atEnd = results.size() < engineNum;
		if (atEnd) {
			//
			// we hit the end of the list
			// force search one at a time
			//
			
			results = getLastPage(query, results);
		}
		
		// Add "Search the Web for" entry
		if (savedFirst == 0) {
			// Only a page starting at 0 gets the helper entry, since it occupies overall index 0;
			// the engine hits are nested after it.
			SearchResultPage hits = results;
			results = new SearchResultPage();
			
			String titlemsg = GoogledesktopPlugin.getResourceString("GoogleDesktop.web_result"); //$NON-NLS-1$

			// MessageFormat fills {0} in the localized title with the raw query text.
			String title = new MessageFormat(titlemsg).format(new String[] { query.getText() } );
			
			String word = query.getText();

			try {
				// UTF-8 support is required of every Java runtime, so the empty catch only keeps
				// the raw text as a fallback.
				word = URLEncoder.encode(word, "UTF-8"); //$NON-NLS-1$
			} catch (UnsupportedEncodingException ex) {
				
			}

			String link  = "http://www.google.com/search?q=" + word; //$NON-NLS-1$

			// Type, description, date and author are null; setHelperResult marks this entry as
			// separate from the engine hits.
			SearchResult webResult = new SearchResult(null,title,null,
					 link,null,null);
			webResult.setHelperResult(true);
			results.add(webResult);
			
			// Don't add the results page if it is empty
			if (hits.size() > 0) {
				results.add(hits);
			}
		}
		
		// A negative value means unknown and is passed through unchanged. Otherwise one is added
		// on every page, not just the first, so totals include the helper entry: an engine
		// estimate of 42 is reported as 43.
		int eResultCount = results.getEstimatedNumberOfResults();
		if (eResultCount >= 0) {
			eResultCount++;		// Add one for the search the web entry
			results.setResultCounts(eResultCount, eResultCount);
		}

		// Restore the caller's range so the shift made above is invisible to code that reuses the
		// query.
		query.setRequestedResultRange(savedFirst, savedNum);

		return results;
	}
	
	/**
	 * Runs while the query still holds the shifted range, and requests hits start, start+1, and so
	 * on, one at a time, up to the requested count. It stops at the first null page or the first
	 * page without exactly one hit. For range 9..18 with only 12 hits it makes four calls, keeps
	 * hits 9..11, and stops when the fourth returns empty.
	 */
	private SearchResultPage getLastPage(SearchQuery query, SearchResultPage lastPage) {
		int savedFirst = query.getFirstRequestedResult();
		int savedNum = query.getNumRequestedResults();
		
		SearchResultPage results = new SearchResultPage();
		SearchResultPage lastResult = null;
		
		for(int i=0;i<savedNum; i++) {
			query.setRequestedResultRange(savedFirst + i, 1);

			SearchResultPage sr = super.search(query);
			if (sr != null) {
				if (sr.size() != 1) break;	// no more hits
				
				results.add(sr);

				lastResult = sr;
			} else {
				break;
			}
		}

		// The count comes from the last single-hit response. If none succeeded or it reported a
		// negative value, the short page's estimate is used instead, and both counts are set to
		// the same value.
		int eResultCount = -1;
		if (lastResult != null) {
			eResultCount = lastResult.getEstimatedNumberOfResults();
		}

		// If no results return the ones from the last page
		if (eResultCount < 0) {
			eResultCount = lastPage.getEstimatedNumberOfResults();
		}
		
		if (eResultCount >= 0) {
			results.setResultCounts(eResultCount, eResultCount);
		}

		query.setRequestedResultRange(savedFirst, savedNum);
		
		return results;
	}
	

	/**
	 * Date is listed first and is the only option built with true; its key also matches the
	 * fallback in sortFromKey.
	 */
	public SearchSortOption[] getSortOptions() {
		List<SearchSortOption> sorts = new ArrayList<SearchSortOption>();
		
		sorts.add(new SearchSortOption("date", NAME_SORT_DATE, true)); //$NON-NLS-1$
		sorts.add(new SearchSortOption("relevance", NAME_SORT_RELEVANCE, false)); //$NON-NLS-1$
		
		return sorts.toArray(new SearchSortOption[sorts.size()]);
	}
	
	
	/**
	 * Builds the location list in display order. When hasNotesOptions reports marker hits, a
	 * notesdoc entry follows "all" and the history entry replaces the plain notes entry at the
	 * end. The first call may run a search to decide this.
	 */
	public SearchLocation[] getLocations() {
		List<SearchLocation> list = new ArrayList<SearchLocation>();
				
		list.add(new SearchLocation(ENGINE_SCOPE_ALL, GoogledesktopPlugin.getResourceString("GoogleDesktop.name_all"))); //$NON-NLS-1$

		if (hasNotesOptions()) {
			list.add(new SearchLocation(ENGINE_SCOPE_NOTESDOC, GoogledesktopPlugin.getResourceString("GoogleDesktop.name_notesdoc")));			 //$NON-NLS-1$
		}
		
		list.add(new SearchLocation(ENGINE_SCOPE_MAIL, GoogledesktopPlugin.getResourceString("GoogleDesktop.name_mail"))); //$NON-NLS-1$
		list.add(new SearchLocation(ENGINE_SCOPE_CALENDAR, GoogledesktopPlugin.getResourceString("GoogleDesktop.name_calendar"))); //$NON-NLS-1$
		list.add(new SearchLocation(ENGINE_SCOPE_TASKS, GoogledesktopPlugin.getResourceString("GoogleDesktop.name_tasks"))); //$NON-NLS-1$
		list.add(new SearchLocation(ENGINE_SCOPE_FILES, GoogledesktopPlugin.getResourceString("GoogleDesktop.name_files"))); //$NON-NLS-1$
		list.add(new SearchLocation(ENGINE_SCOPE_WEB, GoogledesktopPlugin.getResourceString("GoogleDesktop.name_web"))); //$NON-NLS-1$

		
		list.add(new SearchLocation(ENGINE_SCOPE_CHATS, GoogledesktopPlugin.getResourceString("GoogleDesktop.name_chats"))); //$NON-NLS-1$
		list.add(new SearchLocation(ENGINE_SCOPE_JOURNAL, GoogledesktopPlugin.getResourceString("GoogleDesktop.name_journal"))); //$NON-NLS-1$
		list.add(new SearchLocation(ENGINE_SCOPE_CONTACTS, GoogledesktopPlugin.getResourceString("GoogleDesktop.name_contacts"))); //$NON-NLS-1$

		
		if (hasNotesOptions()) {
			list.add(new SearchLocation(ENGINE_SCOPE_NOTESHISTORY,GoogledesktopPlugin.getResourceString("GoogleDesktop.name_noteshistory"))); //$NON-NLS-1$
		} else {
			list.add(new SearchLocation(ENGINE_SCOPE_NOTES, GoogledesktopPlugin.getResourceString("GoogleDesktop.name_notes")));			 //$NON-NLS-1$
		}
		return list.toArray(new SearchLocation[list.size()]);
	}

	/**
	 * True only when a non-blank search URL was found; any exception from the lookup counts as not
	 * enabled. Because getBaseSearchURL caches even an empty result, the answer found on first use
	 * is kept for the life of the class.
	 */
	public static boolean isEnabled() {
		String url = ""; //$NON-NLS-1$
		
		try {
			url = getBaseSearchURL();
		} catch (Exception ex) {
			return false;
		}
		
		if (url.trim().length() == 0) return false;
		return true;
	}
    

	/**
	 * Location ids used by getLocations and by query location ids; typeFromLocation compares them
	 * ignoring case.
	 */
	public static String ENGINE_SCOPE_ALL = "all"; //$NON-NLS-1$
	public static String ENGINE_SCOPE_WEB = "web"; //$NON-NLS-1$
    public static String ENGINE_SCOPE_MAIL = "email"; //$NON-NLS-1$
    public static String ENGINE_SCOPE_CHATS = "chats"; //$NON-NLS-1$
    public static String ENGINE_SCOPE_FILES = "files"; //$NON-NLS-1$
    public static String ENGINE_SCOPE_CALENDAR = "calendar"; //$NON-NLS-1$
    public static String ENGINE_SCOPE_TASKS = "tasks"; //$NON-NLS-1$
    public static String ENGINE_SCOPE_NOTES = "notes"; //$NON-NLS-1$
    
    public static String ENGINE_SCOPE_JOURNAL = "journal"; //$NON-NLS-1$
    
    public static String ENGINE_SCOPE_NOTESHISTORY = "history"; //$NON-NLS-1$
    public static String ENGINE_SCOPE_NOTESDOC = "notesdoc";	 //$NON-NLS-1$

    
    public static String ENGINE_SCOPE_CONTACTS = "contacts";	 //$NON-NLS-1$
    
    

	public void setData(String data) {
		// Do nothing
	}
	
	public AbstractSearchControl getSearchControl(Composite parent, int style) {
		// Use the default control
		return null;
	}
	
	/**
	 * Searches for the notesdoc marker with a throwaway instance and location all, to learn
	 * whether the engine holds any matching document. Subtracting one from the page size discounts
	 * the helper entry added to a page that starts at 0. A null page leaves the flag unchanged and
	 * the check is retried on the next call, while a successful check is not repeated.
	 */
	private static boolean hasNotesOptions() {

		if (timeCheckedNotes == null) {
			GoogleDesktop test = new GoogleDesktop();
			
			SearchResultPage results = test.search(new SearchQuery(NOTES_COOKIE_NOTESDOC));

			// Less the "Search the Web" entry, which is not a hit
			int num = (results == null) ? -1 : results.size() - 1;
			
			// Either error or timeout.  Want to recheck but use existing settings for now
			if (num >= 0) {							
				if (num == 0) {
					bUseNotesOptions = false;
				} else {
					bUseNotesOptions = true;
				}
				timeCheckedNotes = new Date();

			}				
		}

		return bUseNotesOptions;
	}
	
	
	/**
	 * Returns a new provider on each call; as an inner class, each provider holds a reference to
	 * this engine.
	 */
	public ISearchLabelProvider getLabelProvider() {
		return new ViewLabelProvider();
		
	}
	
	private class ViewLabelProvider extends SearchLabelProvider {
	
		/**
		 * Column 0 is the title, 1 the date in the default locale's format, and 2 the author; any
		 * other index, and any null value, gives an empty string.
		 */
		public String getColumnText(Object obj, int index) {
			SearchResult result = (SearchResult)obj;
			String ret =""; //$NON-NLS-1$
					
			switch(index) {
			case 0:
				ret = result.getTitle();
				break;
			case 1:
				java.util.Date date = result.getDate();
				if (date != null) ret = date.toLocaleString();
				break;
			case 2:
				ret = result.getAuthor();
				break;
			}
			if (ret == null) {
				ret = ""; //$NON-NLS-1$
			}
			return ret;
		}
		public String getToolTipText(Object obj) {
			SearchResult result = (SearchResult)obj;
			return result.getDescription();
		}
		
		/**
		 * Mail searches get a third author column; getColumnSizes must return a matching number of
		 * widths (three for mail, two otherwise) and tests the type the same way.
		 */
		public String[] getColumnNames(SearchQuery query) {
			
			String[] ret = null;
			if (parseType(query) == FLAG_MAIL) {
				ret = new String[] { 
					GoogledesktopPlugin.getResourceString("GoogleDesktopSearchResults.column_title"),
					GoogledesktopPlugin.getResourceString("GoogleDesktopSearchResults.column_date"),
					GoogledesktopPlugin.getResourceString("GoogleDesktopSearchResults.column_author")
				};
			} else {
				ret = new String[] { 
					GoogledesktopPlugin.getResourceString("GoogleDesktopSearchResults.column_title"),
					GoogledesktopPlugin.getResourceString("GoogleDesktopSearchResults.column_date")
				};
			}
			return ret;
		}

		public int[] getColumnSizes(SearchQuery query) {
			if (parseType(query) == FLAG_MAIL) {
				return new int[]{ 150, 50, 75 };
			}
				
			return new int[]{ 150, 75 };
		}
		
		public void dispose() {
			super.dispose();
		}
	}

	
	/**
	 * Cached search URL shared by all instances; it is set on first use and never cleared, even
	 * when the lookup returned empty.
	 */
	private static String _baseUrl = null;

	protected static String getBaseSearchURL() {
		if (_baseUrl == null) {
			_baseUrl = getRegistryURL();
		}
		return _baseUrl;
	}

	private static String getRegistryURL() {
		String entries = null;
		
		try {
			entries = Registry.getString("\\HKEY_CURRENT_USER\\Software\\Google\\Google Desktop\\API", "search_url"); //$NON-NLS-1$ //$NON-NLS-2$
		}catch(RegistryException ex) {
			//
			// Ignore this error -- it will happen if it was not found
			//
			return ""; //$NON-NLS-1$
		}
		
		if (entries == null) return ""; //$NON-NLS-1$
		
		int pos = entries.indexOf("http:"); //$NON-NLS-1$
		if (pos < 0) return ""; //$NON-NLS-1$
		
		return entries.substring(pos);
		
	}
	
	
	/**
	 * These static helpers are shared with GoogleDesktopDriver and ViewLabelProvider to turn query
	 * fields into engine parameters.
	 */
	protected static int parseType(SearchQuery query) {
		 return typeFromLocation(query.getLocationID());
	}
	
	protected static int parseSort(SearchQuery query) {
		return sortFromKey(query.getSortKey());
	}
	
	/**
	 * Null when the query has no extra property; getUrl treats null and empty the same.
	 */
	protected static String parseExtra(SearchQuery query) {
		return query.getProperty(QUERY_PROP_EXTRA);
	}

	
	/**
	 * One driver per engine instance acts as both fetch and result driver; constructing it reads,
	 * and so caches, the base search URL.
	 */
	GoogleDesktopDriver driver = new GoogleDesktopDriver();
	
	protected IXMLFetchDriver getFetchDriver() {
		return driver;
	}	

	protected IXMLResultDriver getResultDriver() {
		return driver;
	}		
	
}
