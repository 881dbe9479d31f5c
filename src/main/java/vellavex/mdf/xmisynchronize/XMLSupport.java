package vellavex.mdf.xmisynchronize;

import vellavex.log.Log;
import vellavex.mdf.util.UUIDFactory;

import java.io.IOException;
import java.io.Writer;
import java.text.StringCharacterIterator;
import java.util.Iterator;
import java.util.Map;

/**
 * supports the writing of pretty formated xml-files.
 */

public class XMLSupport {

	/**
	 * Starts with a line break, so writing the indent also begins a new line.
	 */
	private StringBuffer indent;
	private String indentString;
	private static String EMPTY_STRING = new String();
	private boolean logMissingValues;

	/**
	 * Creates a new instance of XMLSupport
	 * 
	 * @param logMissingValues
	 *            iff <code>true</code> an info message is logged when a generated value is
	 *            substituted for a missing (null) value.
	 */
	public XMLSupport(boolean logMissingValues) {
		resetIndent();
		// With an empty indent string nesting adds no spaces, only the leading line break.
		setIndentString(""); //$NON-NLS-1$
		this.logMissingValues = logMissingValues;
	}

	/**
	 * writes a open (no ending "/") element to the writer, with the attributes
	 * 
	 * @param writer
	 *            the output writer
	 * @param elementName
	 *            the element tag
	 * @param attributes
	 *            a Map of attribute name-value pairs
	 * @param indent
	 *            if true, the indent is written at the beginning and increased afterwards
	 * 
	 * @throws IOException
	 *             when writing to the writer fails
	 */
	public void appendOpenElement(Writer writer, String elementName, Map<String, CharSequence> attributes, boolean indent) throws IOException {
		if (indent) {
			writer.write(getIndent());
		}

		writer.write('<');
		writer.write(elementName);

		// attributes
		if (attributes != null) {
			for (Map.Entry<String, CharSequence> entry : attributes.entrySet()) {
				String key = entry.getKey();
				CharSequence value = entry.getValue();
				if (value == null) {
					// A null value is replaced by a fresh "GSUUID_" id, so every call writes a
					// different value; attribute values are not escaped here, the caller escapes them.
					value = new StringBuilder("GSUUID_").append(UUIDFactory.createUUID()).toString(); //$NON-NLS-1$
					if (logMissingValues) {
						Log.printInfoText("the attribute {0} has no value (=null) on tag {1} set to {2}", new Object[] { key, elementName, value }); //$NON-NLS-1$
					}
				}
				writer.write(' ');
				writer.write(key);
				writer.write('=');
				writer.write('\"');
				writer.write(value.toString());
				writer.write('\"');
			}

		}
		writer.write(">"); //$NON-NLS-1$

		if (indent) {
			increaseIndent();
		}
	}

	/**
	 * writes a close element to the writer
	 * 
	 * @param writer
	 *            the output writer
	 * @param elementName
	 *            the element tag
	 * @param indent
	 *            if true, the indent is decreased and written before the tag
	 */
	public void appendCloseElement(Writer writer, String elementName, boolean indent) throws IOException {

		if (indent) {
			// Decreasing before writing puts the close tag at the level of its open tag.
			decreaseIndent();
		}
		if (indent) {
			writer.write(getIndent());
		}
		writer.write("</"); //$NON-NLS-1$
		writer.write(elementName);
		writer.write(">"); //$NON-NLS-1$
	}

	/**
	 * writes an empty (self-closing) element to the writer, with the attributes and no data
	 * 
	 * @param writer
	 *            the output writer
	 * @param elementName
	 *            the element tag
	 * @param attributes
	 *            a Map of attribute name-value pairs
	 * @param indent
	 *            if true, the indent is written at the beginning
	 * 
	 * @throws IOException
	 *             when writing fails
	 */
	public void appendEmptyElement(Writer writer, String elementName, Map attributes, boolean indent) throws IOException {
		appendEmptyElement(writer, elementName, false, attributes, indent);
	}

	/**
	 * writes an empty (self-closing) element to the writer, with the attributes and no data
	 * 
	 * @param writer
	 *            the output writer
	 * @param elementName
	 *            the element tag
	 * @param nullAsEmpty
	 *            if an attribute value is null, it is written as an empty string
	 * @param attributes
	 *            a Map of attribute name-value pairs
	 * @param indent
	 *            if true, the indent is written at the beginning
	 * 
	 * @throws IOException
	 *             when writing fails
	 */
	public void appendEmptyElement(Writer writer, String elementName, boolean nullAsEmpty, Map attributes, boolean indent) throws IOException {

		if (indent) {
			writer.write(getIndent());
		}

		writer.write("<"); //$NON-NLS-1$
		writer.write(elementName);

		// attributes
		if (attributes != null) {
			Iterator attribIter = attributes.keySet().iterator();
			while (attribIter.hasNext()) {
				String key = (String) attribIter.next();
				String value = (String) attributes.get(key);
				// With nullAsEmpty false a null value is passed to Writer.write(String), which
				// throws NullPointerException.
				if (value == null && nullAsEmpty) {
					value = EMPTY_STRING;
				}
				writer.write(" "); //$NON-NLS-1$
				writer.write(key);
				writer.write('=');
				writer.write('\"');
				writer.write(xmlEscape(value));
				writer.write('\"');
			}
		}
		writer.write("/>"); //$NON-NLS-1$
	}

	/**
	 * writes an open element plus a close element to the writer, with the attributes and the data
	 * 
	 * @param writer
	 *            the output writer
	 * @param elementName
	 *            the element tag
	 * @param attributes
	 *            a Map of attribute name-value pairs
	 * @param text
	 *            a String representing the data between the open and close elements
	 * @param indent
	 *            if true, the indent is written at the beginning
	 * 
	 * @throws IOException
	 *             when writing fails
	 */
	public void appendValueElement(Writer writer, String elementName, Map attributes, String text, boolean indent) throws IOException {

		if (indent) {
			writer.write(getIndent());
		}

		writer.write("<"); //$NON-NLS-1$
		writer.write(elementName);

		// attributes
		if (attributes != null) {
			Iterator attribIter = attributes.keySet().iterator();
			while (attribIter.hasNext()) {
				String key = (String) attribIter.next();
				String value = (String) attributes.get(key);
				writer.write(" "); //$NON-NLS-1$
				writer.write(key);
				writer.write('=');
				writer.write('\"');
				writer.write(value == null ? EMPTY_STRING : xmlEscape(value));
				writer.write('\"');
			}
		}
		writer.write(">"); //$NON-NLS-1$

		// The element text is escaped like the attribute values.
		writer.write(xmlEscape(text));

		writer.write("</"); //$NON-NLS-1$
		writer.write(elementName);
		writer.write(">"); //$NON-NLS-1$

	}

	/**
	 * replaces the <, >, ", &, ', \t, \r and \n characters (and all characters>=127) by their XML character entity;
	 * other control characters are removed with a warning
	 * 
	 * @param text
	 *            the String to convert
	 * @return replaced String
	 */
	public static String xmlEscape(String text) {
		StringCharacterIterator ite = new StringCharacterIterator(text);
		StringBuffer back = new StringBuffer();
		char ch = ite.first();
		while (ch != '\uFFFF') {
			switch (ch) {
				case '<':
					back.append("&lt;"); //$NON-NLS-1$
					break;
				case '>':
					back.append("&gt;"); //$NON-NLS-1$
					break;
				case '"':
					back.append("&quot;"); //$NON-NLS-1$
					break;
				case '\'':
					back.append("&apos;"); //$NON-NLS-1$
					break;
				case '&':
					back.append("&amp;"); //$NON-NLS-1$
					break;
				case '\r':
					back.append("&#xD;");
					break;
				case '\n':
					back.append("&#xA;");
					break;
				case '\t':
					back.append("&#x9;");
					break;
				default:
					// Characters from 127 up are written as decimal references, e.g. 'é' (233)
					// becomes "&#233;".
					if (ch >= '\177') {
						int code = ch;
						if (Character.isHighSurrogate(ch) && ite.getIndex() + 1 < text.length() && Character.isLowSurrogate(text.charAt(ite.getIndex() + 1))) {
							code = Character.toCodePoint(ch, ite.next());
						}
						back.append("&#");
						back.append(Integer.toString(code));
						back.append(';');
					} else if (ch <= '\037') {
						Log.warning(Messages.getString("XMLSupport.specialCharacterRemoved") + Integer.toHexString(ch), new Object[0]); //$NON-NLS-1$
					} else {
						back.append(ch);
					}
					break;
			}
			ch = ite.next();
		}
		return back.toString();
	}

	/**
	 * Sets the indent string to use, this is appended/removed/repeat when the indent is changed.
	 * 
	 * @param indentString
	 *            the indentString
	 */
	public void setIndentString(String indentString) {
		this.indentString = indentString;
	}

	/**
	 * returns the current indent
	 * 
	 * @return the current indent
	 */
	public String getIndent() {
		return indent.toString();
	}

	/**
	 * increaseze the indent with the indent string
	 */
	public void increaseIndent() {
		indent.append(indentString);

	}

	/**
	 * decreaseze the indent with the indent string
	 */
	public void decreaseIndent() {
		// Assumes the indent string is unchanged since increasing; more decreases than increases
		// eat the leading line break and then go below zero length and throw.
		indent.delete(indent.length() - indentString.length(), indent.length());

	}

	/**
	 * resets the indent to a single line-break
	 */
	public void resetIndent() {
		indent = new StringBuffer("\n"); //$NON-NLS-1$
	}
}
