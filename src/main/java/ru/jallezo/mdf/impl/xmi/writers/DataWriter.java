package ru.jallezo.mdf.impl.xmi.writers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An {@link XMLWriter} for data documents, in which an element holds either text or elements but
 * not both (as XMI does): every element that holds elements starts on its own line, indented by
 * the indent step per level, and its end tag goes on a line of its own; text stays on the line of
 * its element, so no whitespace is added to any value.
 */
public class DataWriter extends XMLWriter {

    /**
     * Markers compared by identity. They record what the open element has held so far: nothing,
     * elements or text.
     */
    private static final Object SEEN_NOTHING = new Object();
    private static final Object SEEN_ELEMENT = new Object();
    private static final Object SEEN_DATA = new Object();

    private int indentStep = 0;
    private Object state = SEEN_NOTHING;
    private final List<Object> stateStack = new ArrayList<Object>();

    public DataWriter() {
        super();
    }

    /**
     * Number of spaces per nesting level; 0 writes no line breaks between elements.
     */
    public void setIndentStep(int indentStep) {
        this.indentStep = indentStep;
    }

    @Override
    public void startDocument() throws SAXException {
        state = SEEN_NOTHING;
        stateStack.clear();
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // The parent now holds an element, so its marker saved here is SEEN_ELEMENT. It comes back
        // when this element ends, and this element starts with SEEN_NOTHING.
        stateStack.add(SEEN_ELEMENT);
        state = SEEN_NOTHING;
        // getDepth counts the open elements before this one opens. The root gets no line break and
        // follows the declaration directly. With step 2, an element under two open ones starts on
        // a new line after 4 spaces.
        if (getDepth() > 0) {
            indentLine(getDepth());
        }
        super.startElement(uri, localName, qName, atts);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The end tag gets its own line only when the element held elements; after text or nothing
        // it stays on the same line. The element is still open here, so depth-1 lines it up with
        // its start tag.
        if (state == SEEN_ELEMENT) {
            indentLine(getDepth() - 1);
        }
        super.endElement(uri, localName, qName);
        // If nothing was pushed, the enclosing content is taken to hold an element.
        state = stateStack.isEmpty() ? SEEN_ELEMENT : stateStack.remove(stateStack.size() - 1);
    }

    @Override
    public void emptyElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // An empty element opens no level, so nothing is pushed; only the parent is marked as
        // holding an element.
        state = SEEN_ELEMENT;
        if (getDepth() > 0) {
            indentLine(getDepth());
        }
        super.emptyElement(uri, localName, qName, atts);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        state = SEEN_DATA;
        super.characters(ch, start, length);
    }

    private void indentLine(int level) throws SAXException {
        if (indentStep > 0) {
            // One line break plus level * indentStep spaces, e.g. level 3 and step 2 give 7 chars.
            StringBuilder buf = new StringBuilder(1 + level * indentStep);
            buf.append('\n');
            for (int i = 0; i < level * indentStep; i++) {
                buf.append(' ');
            }
            write(buf.toString());
        }
    }
}
