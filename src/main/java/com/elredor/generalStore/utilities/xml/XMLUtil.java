package com.elredor.generalStore.utilities.xml;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Small helpers for reading DOM nodes.
 */
public class XMLUtil {

	private XMLUtil() {
	}

	/**
	 * Returns the value of the attribute of the node with the given (qualified) name, or null if
	 * the node has no such attribute.
	 */
	public static String getValueFromAttribute(Node node, String attributeName) {
		NamedNodeMap attributes = node.getAttributes();
		// Only element nodes carry attributes; for other node kinds getAttributes gives null, so
		// the result is null rather than an exception.
		if (attributes == null) {
			return null;
		}
		Node attribute = attributes.getNamedItem(attributeName);
		return attribute == null ? null : attribute.getNodeValue();
	}
}
