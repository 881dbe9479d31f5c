package ru.jallezo.mdf.impl.xmi.writers;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Writes SAX-style events as XML text to a {@link Writer}: the XML declaration, start, end and
 * empty element tags with escaped attribute values, and escaped character data.
 * <p>
 * Elements and attributes are named by namespace URI and local name. An element of a namespace
 * gets the prefix declared for that URI: a prefix forced with {@link #forceNSDecl(String, String)}
 * is declared on the root element, other namespaces are declared on the element that first uses
 * them (with the prefix of its qualified name, or a generated one). Characters that the output
 * encoding cannot hold are written as character references.
 */
public class XMLWriter {

    private Writer output;
    private CharsetEncoder encoder;
    private String encodingName;

    /** Prefixes forced for the root element, by URI, in the order they were forced. */
    private final Map<String, String> forcedDecls = new HashMap<String, String>();
    /**
     * HashMap keeps no order, so the URIs are listed here as first forced. Forcing a URI again
     * changes its prefix but not its place.
     */
    private final List<String> forcedOrder = new ArrayList<String>();

    /** Declarations in scope: one map (URI to prefix) per open element. */
    private final List<Map<String, String>> nsContexts = new ArrayList<Map<String, String>>();
    /** Names of the open elements as written. */
    private final List<String> openNames = new ArrayList<String>();

    /**
     * Numbers the generated prefixes __NS1, __NS2, ... It restarts at 0 with each document.
     */
    private int prefixCounter = 0;

    public XMLWriter() {
    }

    /**
     * Sets the writer the XML text goes to. The encoding of an {@link OutputStreamWriter} is named
     * in the XML declaration; with any other writer the declaration names none and every
     * character beyond ASCII is written as a character reference.
     */
    public void setOutput(Writer writer) {
        this.output = writer;
        this.encoder = null;
        this.encodingName = null;
        // The encoding name is mapped to the canonical charset name for the declaration.
        // getEncoding gives null on a closed writer, and Charset.forName then throws
        // IllegalArgumentException, caught below.
        if (writer instanceof OutputStreamWriter) {
            try {
                Charset charset = Charset.forName(((OutputStreamWriter) writer).getEncoding());
                this.encoder = charset.newEncoder();
                this.encodingName = charset.name();
            } catch (RuntimeException e) {
                // unknown encoding name: fall back to plain ASCII output
                this.encoder = null;
            }
        }
        // Plain ASCII output: writeEscaped turns every character above 0x7f into a character
        // reference.
        if (this.encoder == null) {
            this.encoder = Charset.forName("US-ASCII").newEncoder();
        }
    }

    /**
     * Declares the prefix for the namespace URI on the root element of the next document.
     */
    public void forceNSDecl(String uri, String prefix) {
        if (!forcedDecls.containsKey(uri)) {
            forcedOrder.add(uri);
        }
        forcedDecls.put(uri, prefix);
    }

    /**
     * Writes the XML declaration.
     */
    public void startDocument() throws SAXException {
        checkOutput();
        // Clears the scopes left by the previous document so the writer can be reused. Forced
        // declarations are kept for every document.
        nsContexts.clear();
        openNames.clear();
        prefixCounter = 0;
        if (encodingName != null) {
            write("<?xml version=\"1.0\" encoding=\"" + encodingName + "\"?>\n");
        } else {
            write("<?xml version=\"1.0\"?>\n");
        }
    }

    /**
     * Ends the document and flushes the output; the output is not closed.
     */
    public void endDocument() throws SAXException {
        // Ends the output with a line break after the root end tag. Elements still open are not
        // closed.
        write("\n");
        try {
            output.flush();
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    public void startElement(String uri, String localName) throws SAXException {
        // With an empty qName, the prefix comes from a declaration in scope or is generated.
        startElement(uri, localName, "", EMPTY_ATTS);
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        writeStartTag(uri, localName, qName, atts, false);
    }

    public void endElement(String uri, String localName) throws SAXException {
        endElement(uri, localName, "");
    }

    /**
     * Writes the end tag of the innermost open element.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (openNames.isEmpty()) {
            throw new SAXException("end of element " + localName + " without open element");
        }
        // The end tag repeats the name stored at the start tag, so uri and localName only serve
        // the message above.
        String name = openNames.remove(openNames.size() - 1);
        // Declarations made on this element go out of scope with it.
        nsContexts.remove(nsContexts.size() - 1);
        write("</");
        write(name);
        write(">");
    }

    /**
     * Writes an element without content as one empty tag.
     */
    public void emptyElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        writeStartTag(uri, localName, qName, atts, true);
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        writeEscaped(ch, start, length, false);
    }

    public void characters(String data) throws SAXException {
        if (data != null) {
            char[] ch = data.toCharArray();
            characters(ch, 0, ch.length);
        }
    }

    public void dataElement(String localName, String content) throws SAXException {
        dataElement("", localName, content);
    }

    /**
     * Writes an element that holds only the given text.
     */
    public void dataElement(String uri, String localName, String content) throws SAXException {
        startElement(uri, localName, "", EMPTY_ATTS);
        characters(content);
        endElement(uri, localName, "");
    }

    /**
     * Number of open elements.
     */
    protected int getDepth() {
        return openNames.size();
    }

    private void writeStartTag(String uri, String localName, String qName, Attributes atts, boolean empty)
            throws SAXException {
        checkOutput();
        Map<String, String> context = new HashMap<String, String>();
        StringBuilder decls = new StringBuilder();
        // With no element open, this is a root element. Forced prefixes go into its context first,
        // so its own name and attributes use them instead of generated ones.
        if (openNames.isEmpty()) {
            for (String forcedUri : forcedOrder) {
                String prefix = forcedDecls.get(forcedUri);
                context.put(forcedUri, prefix);
                appendDecl(decls, prefix, forcedUri);
            }
        }
        // The element name is qualified before the attributes, so an attribute of the same
        // namespace reuses its prefix.
        String name = qualify(uri, localName, qName, context, decls, true);

        StringBuilder tag = new StringBuilder();
        tag.append('<').append(name);
        if (atts != null) {
            for (int i = 0; i < atts.getLength(); i++) {
                String attName = qualify(atts.getURI(i), atts.getLocalName(i), atts.getQName(i), context, decls, false);
                tag.append(' ').append(attName).append("=\"");
                // The name and opening quote are written now because the value is escaped straight
                // to the output. The closing quote stays in tag for the next write.
                write(tag.toString());
                tag.setLength(0);
                String value = atts.getValue(i);
                if (value != null) {
                    char[] ch = value.toCharArray();
                    writeEscaped(ch, 0, ch.length, true);
                }
                tag.append('"');
            }
        }
        // Declarations go after all attributes, since qualifying an attribute can add one after
        // the element name was built.
        tag.append(decls);
        tag.append(empty ? "/>" : ">");
        write(tag.toString());
        // An empty tag opens no scope; its declarations apply only to itself.
        if (!empty) {
            openNames.add(name);
            nsContexts.add(context);
        }
    }

    /**
     * Gives the name to write for an element or attribute, declaring its namespace in context and
     * decls when no prefix is in scope for it yet.
     */
    private String qualify(String uri, String localName, String qName, Map<String, String> context,
            StringBuilder decls, boolean isElement) {
        // Without a local name, the part of qName after the colon is used, e.g. "a:b" gives "b".
        String local = (localName == null || localName.length() == 0) ? localNameOf(qName) : localName;
        // An unqualified name is written without prefix. qName is the last resort when no local
        // name can be found.
        if (uri == null || uri.length() == 0) {
            if (local == null || local.length() == 0) {
                return qName;
            }
            return local;
        }
        // Searches the context being built first, then the open elements from innermost outward.
        String prefix = lookupPrefix(uri, context);
        if (prefix == null) {
            prefix = prefixOf(qName);
            // "xmlns" is reserved, and an unprefixed qName would need a default declaration, so
            // both get a generated prefix such as "__NS1".
            if (prefix == null || prefix.length() == 0 || prefix.equals("xmlns")) {
                prefix = "__NS" + (++prefixCounter);
            }
            context.put(uri, prefix);
            appendDecl(decls, prefix, uri);
        }
        // An empty prefix, possible only when forced, stands for the default namespace, so the
        // name is written bare.
        if (prefix.length() == 0) {
            return local;
        }
        return prefix + ":" + local;
    }

    private String lookupPrefix(String uri, Map<String, String> context) {
        String prefix = context.get(uri);
        for (int i = nsContexts.size() - 1; prefix == null && i >= 0; i--) {
            prefix = nsContexts.get(i).get(uri);
        }
        return prefix;
    }

    private void appendDecl(StringBuilder decls, String prefix, String uri) {
        decls.append(' ');
        // A null or empty prefix declares the default namespace.
        if (prefix == null || prefix.length() == 0) {
            decls.append("xmlns");
        } else {
            decls.append("xmlns:").append(prefix);
        }
        decls.append("=\"");
        appendEscaped(decls, uri);
        decls.append('"');
    }

    /**
     * Only &, < and " need escaping inside a double-quoted declaration value.
     */
    private void appendEscaped(StringBuilder buf, String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    buf.append("&amp;");
                    break;
                case '<':
                    buf.append("&lt;");
                    break;
                case '"':
                    buf.append("&quot;");
                    break;
                default:
                    buf.append(c);
            }
        }
    }

    private static String prefixOf(String qName) {
        if (qName == null) {
            return null;
        }
        int colon = qName.indexOf(':');
        return colon < 0 ? null : qName.substring(0, colon);
    }

    private static String localNameOf(String qName) {
        if (qName == null) {
            return null;
        }
        int colon = qName.indexOf(':');
        return colon < 0 ? qName : qName.substring(colon + 1);
    }

    /**
     * Escapes markup characters, and in attribute values also quotes and line breaks; characters
     * the encoding cannot hold become character references.
     */
    private void writeEscaped(char[] ch, int start, int length, boolean inAttribute) throws SAXException {
        // 16 extra chars leave room for a few entities before the buffer grows.
        StringBuilder buf = new StringBuilder(length + 16);
        for (int i = start; i < start + length; i++) {
            char c = ch[i];
            switch (c) {
                case '&':
                    buf.append("&amp;");
                    break;
                case '<':
                    buf.append("&lt;");
                    break;
                case '>':
                    buf.append("&gt;");
                    break;
                case '"':
                    // A quote needs escaping only where it would end the attribute value.
                    buf.append(inAttribute ? "&quot;" : "\"");
                    break;
                case '\n':
                    // In attribute values, newline and tab become references, since XML attribute
                    // value normalization would turn them into spaces on reading.
                    buf.append(inAttribute ? "&#10;" : "\n");
                    break;
                case '\r':
                    // CR is always a reference; XML parsers would otherwise turn it into a
                    // newline.
                    buf.append("&#13;");
                    break;
                case '\t':
                    buf.append(inAttribute ? "&#9;" : "\t");
                    break;
                default:
                    // A surrogate pair is checked and written as one character, e.g. the pair for
                    // U+1F600 becomes "&#128512;" if the encoding cannot hold it. The low half is
                    // then skipped.
                    if (Character.isHighSurrogate(c) && i + 1 < start + length && Character.isLowSurrogate(ch[i + 1])) {
                        String pair = new String(ch, i, 2);
                        if (encoder.canEncode(pair)) {
                            buf.append(pair);
                        } else {
                            buf.append("&#").append(Character.toCodePoint(c, ch[i + 1])).append(';');
                        }
                        i++;
                    } else if (c > 0x7f && !encoder.canEncode(c)) {
                        buf.append("&#").append((int) c).append(';');
                    } else {
                        buf.append(c);
                    }
            }
        }
        write(buf.toString());
    }

    /**
     * Writes raw text to the output.
     */
    protected void write(String s) throws SAXException {
        try {
            output.write(s);
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    private void checkOutput() throws SAXException {
        if (output == null) {
            throw new SAXException("no output set");
        }
    }

    /**
     * Shared by the calls that pass no attributes.
     */
    private static final Attributes EMPTY_ATTS = new org.xml.sax.helpers.AttributesImpl();
}
