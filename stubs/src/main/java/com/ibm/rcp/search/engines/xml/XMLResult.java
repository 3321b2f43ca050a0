package com.ibm.rcp.search.engines.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the host client's view of one XML element of an answer.
 */
public class XMLResult {

	private Element element;

	public XMLResult(Element element) {
		this.element = element;
	}

	/**
	 * The text of the first element with this tag inside, or "" when there is none.
	 */
	public String getTagValue(String tag) {
		NodeList nodes = element.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent(); //$NON-NLS-1$
	}

	/**
	 * The attribute's value, or "" when it is absent.
	 */
	public String getAttributeValue(String name) {
		return element.getAttribute(name);
	}
}
