package com.ibm.rcp.search.engines.results;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host client's search result. A helper result (such as "search the Web for")
 * is shown with the hits but is not one of them.
 */
public class SearchResult {

	private String type;
	private String title;
	private String description;
	private String url;
	private Date date;
	private String author;
	private boolean helperResult = false;
	private Map<String, String> properties = new HashMap<String, String>();

	public SearchResult(String type, String title, String description, String url, Date date, String author) {
		this.type = type;
		this.title = title;
		this.description = description;
		this.url = url;
		this.date = date;
		this.author = author;
	}

	/**
	 * Gives "file." and the extension of the path's last segment, or null when it has none.
	 */
	public static String getTypeFromPath(String path) {
		if (path == null) return null;
		String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1) return null;
		return "file." + name.substring(dot + 1); //$NON-NLS-1$
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public void setHelperResult(boolean helperResult) {
		this.helperResult = helperResult;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public Date getDate() {
		return date;
	}

	public String getAuthor() {
		return author;
	}
}
