package ru.jallezo.mdf.impl;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.jallezo.mdf.ext.MDFFile2;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.MDFPackage;
import ru.jallezo.mdf.ext.SimpleDate;
import ru.jallezo.mdf.ext.xmi.XMIWriter;
import ru.jallezo.mdf.impl.xmi.writers.DataWriter;

/**
 * Abstract class for XMI 1.1 generating.
 */
public abstract class XMI11WriterSAX2 extends XMIWriter {

    /**
     * Chooses where primitive and reference values go: ATTR_AS_ATTR (0) enables only the process*
     * attribute helpers, and any other value enables only the …AsElement helpers, so for each
     * value exactly one of the two families writes. Both stream write methods reset it to
     * ATTR_AS_ATTR.
     */
    protected int attrKey = 0;
    /**
     * Assigned only by write(OutputStream, RefPackage), to the outermost package of the given
     * package; the other write paths leave whatever value it already had.
     */
    protected MDFOutermostPackage repository;
    /**
     * One writer is used by every method and for every document; each stream write call points it
     * at a new output, so all element calls between two write calls go to the same stream.
     */
    private DataWriter dw = new DataWriter();

    /**
     * Attributes will be generated as XML-attributes
     */
    public static final int ATTR_AS_ATTR = 0;

    /**
     * Attributes will be generated as XML-elements
     */
    public static final int ATTR_AS_ELEMENT = 1;

    /**
     * Orders MDFObjects by their generated XMI id string, so a TreeSet built with it iterates in
     * id order. Elements that are not MDFObjects cause a ClassCastException. Two objects with the
     * same id compare as equal, so the set keeps only the first one added.
     */
    public static final Comparator xmiIdComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return ((MDFObject) o1).mdfGenXmiId().compareTo(((MDFObject) o2).mdfGenXmiId());
        }
    };

    /**
     * Indent step handed to the DataWriter by both stream write methods.
     */
    public static final int IDENT_STEP = 2;

    /**
     * The stream write methods overwrite this with ATTR_AS_ATTR, so a value set before calling
     * them does not take effect for that document.
     */
    public void setAttrKey(int attrKey) {
        this.attrKey = attrKey;
    }

    /**
     * Generate document
     */
    @Override
    public void write(MDFOutermostPackage mdfop, String fileName) {
        // The file stream is opened here and closed when this method is done with it.
        try (FileOutputStream fos = new FileOutputStream(new File(fileName))) {
            write(mdfop, fos);
        } catch (Exception e) {
            // Any failure, whether opening the file or generating, is printed and rethrown as an
            // unchecked RuntimeException built from the message alone.
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Generate document
     */
    @Override
    public void write(MDFOutermostPackage mdfop, OutputStream os) {
        // Writes the package's roots through the Collection overload, so repository is not
        // assigned on this path.
        Collection roots = mdfop.getRoots();
        write(os, roots);
    }

    /**
     * Generate document
     */
    @Override
    public final void write(OutputStream os, RefPackage rp) {
        dw.setIndentStep(IDENT_STEP);
        setAttrKey(ATTR_AS_ATTR);
        // OutputStreamWriter built from a bare stream encodes with the platform default charset.
        dw.setOutput(new OutputStreamWriter(os));

        try {
            // rp must be an MDFPackage; a ClassCastException here is caught below and rethrown as
            // a RuntimeException. The roots of the outermost package are written, not only rp's
            // own contents.
            repository = ((MDFPackage) rp).mdfGetOutermostPackage();
            processModel(repository.getRoots());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Generate document
     */
    @Override
    public final void write(OutputStream os, Collection objects) {
        setAttrKey(ATTR_AS_ATTR);
        dw.setIndentStep(IDENT_STEP);
        dw.setOutput(new OutputStreamWriter(os));

        try {
            // Objects are written exactly as passed, without looking up any package.
            processModel(objects);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Generates document
     */
    public final void processModel(Collection objects) throws SAXException {
        dw.startDocument();

        AttributesImpl atts = new AttributesImpl();

        // Namespace declarations are registered before the root XMI element is opened.
        forceNS();

        atts.addAttribute("", "xmi.version", "xmi.version", "String", "1.1");

        dw.startElement("", "XMI", "", atts);

        dw.startElement("", "XMI.header");
        // Overridable; the default adds an XMI.documentation block naming the exporter.
        fillXMIHeader();
        dw.endElement("","XMI.header");

        dw.startElement("", "XMI.content");

        // Owned elements come first, then associations, both inside XMI.content; the closing tags
        // below must follow in reverse order of opening.
        processOwnedElements(objects);

        processAssociations();

        dw.endElement("","XMI.content");

        dw.endElement("", "XMI", "");

        dw.endDocument();
    }

    /**
     * The same generated id is written as xmi.id on the element and as the value of references to
     * it, so a reference matches its target only while mdfGenXmiId returns the same string for the
     * same object. rob must be an MDFObject.
     */
    protected final String getXMIId(RefObject rob) {
        return ((MDFObject) rob).mdfGenXmiId();
    }

    /**
     * Lookup for correct value for enumeration
     */
    public abstract String getValueForEnum(Object enumObj);

    /**
     * Get name of XML element
     * names[0] - must contains namespace alias
     * names[1] - must contains name of element
     */
    public abstract void getElementName(Class ifc, String[] names);

    protected void forceNS() {
        // Each row is {prefix, uri}, passed on to forceNSDecl in (uri, prefix) order; an empty
        // array declares nothing.
        String[][] ns = forceNSInfo();
        for (String[] n : ns) {
            String prefix = n[0];
            String uri = n[1];
            dw.forceNSDecl(uri, prefix);
        }
    }

    protected AttributesImpl prepareAttributes(AttributesImpl atts) {
        // Keeps only xmi.id, xmi.uuid, xmi.label and xmi.idref, in that order, looked up under an
        // empty namespace URI; every other attribute that collectAttributes added is dropped from
        // the start tag.
        AttributesImpl prepAtts = new AttributesImpl();
        String value = atts.getValue("", "xmi.id");
        if (value != null)
            prepAtts.addAttribute("", "xmi.id", "", "String", value);

        value = atts.getValue("", "xmi.uuid");
        if (value != null)
            prepAtts.addAttribute("", "xmi.uuid", "", "String", value);

        value = atts.getValue("", "xmi.label");
        if (value != null)
            prepAtts.addAttribute("", "xmi.label", "", "String", value);

        value = atts.getValue("", "xmi.idref");
        if (value != null)
            prepAtts.addAttribute("", "xmi.idref", "", "String", value);
        return prepAtts;
    }

    /**
     * Generate associations between objects as hrefs
     */
    public abstract void processAssociations() throws SAXException;

    /**
     * Get namespace information for xmlns attributes
     */
    public abstract String[][] forceNSInfo();

    /**
     * Generate objects as XML-elements
     */
    protected final void processOwnedElements(Collection objects)
            throws SAXException {
        // A List keeps its order; any other collection is sorted by XMI id, which casts each
        // element, so the instanceof check below only skips non-MDFObject entries that arrive in a
        // List.
        if (!(objects instanceof List)) {
            TreeSet ts = new TreeSet(xmiIdComparator);
            ts.addAll(objects);
            objects = ts;
        }

        for (Object obj : objects) {
            if (obj instanceof MDFObject) {
                processElement((MDFObject) obj);
            }
        }
    }

    /**
     * Strategy pattern implementation
     */
    public final void processEnum(AttributesImpl atts, String name, Object value)
            throws SAXException {
        // Writes value.toString() rather than looking up getValueForEnum; a null value adds no
        // attribute.
        if (attrKey == ATTR_AS_ATTR) {
            if (value != null) {
                atts.addAttribute("", name, name, "String", value.toString());
            }
        }
    }

    /**
     * Strategy pattern implementation
     */
    public final void processBoolean(AttributesImpl atts, String name, boolean value)
            throws SAXException {
        if (attrKey == ATTR_AS_ATTR) {
            // A primitive cannot be null, so in attribute mode the attribute is always added; the
            // type string names the wrapper class and the text is Java's string form, e.g. true
            // gives "true".
            atts.addAttribute("", name, name, "Boolean", value + "");
        }
    }

    /**
     * Strategy pattern implementation
     */
    public final void processInt(AttributesImpl atts, String name, int value)
            throws SAXException {
        if (attrKey == ATTR_AS_ATTR) {
            atts.addAttribute("", name, name, "Integer", value + "");
        }
    }

    /**
     * Strategy pattern implementation
     */
    protected final void processLong(AttributesImpl atts, String name, long value)
            throws SAXException {
        if (attrKey == ATTR_AS_ATTR) {
            atts.addAttribute("", name, name, "Long", value + "");
        }
    }

    /**
     * Strategy pattern implementation
     */
    protected final void processFloat(AttributesImpl atts, String name, float value)
            throws SAXException {
        if (attrKey == ATTR_AS_ATTR) {
            // Float concatenation uses Float.toString, e.g. 1.5f gives "1.5" and 1e10f gives
            // "1.0E10".
            atts.addAttribute("", name, name, "Float", value + "");
        }
    }

    /**
     * Strategy pattern implementation
     */
    protected final void processDouble(AttributesImpl atts, String name, double value)
            throws SAXException {
        if (attrKey == ATTR_AS_ATTR) {
            atts.addAttribute("", name, name, "Double", value + "");
        }
    }

    /**
     * Strategy pattern implementation
     */

    protected final void processDate(AttributesImpl atts, String name, Date value) throws SAXException {
        if (attrKey == ATTR_AS_ATTR) {
            // The text comes from MDFObjectUtil.convertToString; no null check is made here.
            atts.addAttribute("", name, name, "Date", MDFObjectUtil.convertToString(value));
        }
    }

    /**
     * Strategy pattern implementation
     */
    protected final void processSimpleDate(AttributesImpl atts, String name, SimpleDate value) throws SAXException {
        if (attrKey == ATTR_AS_ATTR) {
            atts.addAttribute("", name, name, "SimpleDate", MDFObjectUtil.convertToString(value));
        }
    }

    /**
     * Strategy pattern implementation
     */
    public final void processString(AttributesImpl atts, String name, String value)
            throws SAXException {
        if (attrKey == ATTR_AS_ATTR) {
            // Only null is skipped; an empty string is still added as an attribute, unlike
            // stringValueAsElement, which skips it.
            if (value != null) {
                atts.addAttribute("", name, name, "String", value);
            }
        }
    }

    /**
     * Generate start element tag
     */
    public final void createStartFieldElement(String nsUri, String localName, String name) throws SAXException {
        // Opens an element with no attributes; each call must be matched by createEndFieldElement
        // with the same names.
        AttributesImpl attrs = new AttributesImpl();
        dw.startElement(nsUri, localName, name, attrs);
    }

    /**
     * Generate end element tag
     */
    public final void createEndFieldElement(String nsUri, String localName, String name) throws SAXException {
        dw.endElement(nsUri, localName, name);
    }

    public void processStringCollection(String nsUriForAttributes, String localNameForAttributes, String qNameForAttributes, Collection colStr) throws SAXException {

        // A non-List collection is sorted by natural order, so elements must be mutually
        // comparable and non-null (TreeSet throws on null), and equal strings are written once.
        // Example: {"b", "a"} gives one element with text a, then one with text b.
        if (!(colStr instanceof List)) {
            TreeSet ts = new TreeSet(colStr);
            colStr = ts;
        }

        for (Iterator it = colStr.iterator(); it.hasNext();) {
            // Elements must be Strings; any other type throws ClassCastException.
            String value = (String) it.next();
            createStartFieldElement(nsUriForAttributes, localNameForAttributes, qNameForAttributes);
            dw.characters(value);
            createEndFieldElement(nsUriForAttributes, localNameForAttributes, qNameForAttributes);
        }
    }

    protected final void processFloatCollection(String nsUriForAttributes, String localNameForAttributes, String qNameForAttributes, Collection colFloat) throws SAXException {


        if (!(colFloat instanceof List)) {
            // Natural ordering requires all elements to be of one comparable type; mixing Float
            // and Double in a non-List throws ClassCastException.
            TreeSet ts = new TreeSet(colFloat);
            colFloat = ts;
        }

        for (Iterator it = colFloat.iterator(); it.hasNext();) {
            Object value = it.next();
            createStartFieldElement(nsUriForAttributes, localNameForAttributes, qNameForAttributes);
            // Concatenation turns a null element of a List into the text "null".
            dw.characters(value+"");
           createEndFieldElement(nsUriForAttributes, localNameForAttributes, qNameForAttributes);
        }
    }

    protected final void processDoubleCollection(String nsUriForAttributes, String localNameForAttributes, String qNameForAttributes, Collection colDouble) throws SAXException {


        if (!(colDouble instanceof List)) {
            // Same sorting and writing rules as processFloatCollection.
            TreeSet ts = new TreeSet(colDouble);
            colDouble = ts;
        }

        for (Iterator it = colDouble.iterator(); it.hasNext();) {
            Object value = it.next();
            createStartFieldElement(nsUriForAttributes, localNameForAttributes, qNameForAttributes);
            dw.characters(value+"");
            createEndFieldElement(nsUriForAttributes, localNameForAttributes, qNameForAttributes);
        }
    }

    protected final void processBooleanCollection(String nsUriForAttributes, String localNameForAttributes, String qNameForAttributes, Collection colBoolean) throws SAXException {


        if (!(colBoolean instanceof List)) {
            // Same sorting and writing rules as processFloatCollection; Boolean's natural order
            // puts false before true.
            TreeSet ts = new TreeSet(colBoolean);
            colBoolean = ts;
        }

        for (Iterator it = colBoolean.iterator(); it.hasNext();) {
            Object value = it.next();
            createStartFieldElement(nsUriForAttributes, localNameForAttributes, qNameForAttributes);
            dw.characters(value+"");
            createEndFieldElement(nsUriForAttributes, localNameForAttributes, qNameForAttributes);
        }
    }

    protected final void processIntegerCollection(String nsUriForAttributes, String localNameForAttributes, String qNameForAttributes, Collection colInteger) throws SAXException {


        if (!(colInteger instanceof List)) {
            // Same sorting and writing rules as processFloatCollection.
            TreeSet ts = new TreeSet(colInteger);
            colInteger = ts;
        }

        for (Iterator it = colInteger.iterator(); it.hasNext();) {
            Object value = it.next();
            createStartFieldElement(nsUriForAttributes, localNameForAttributes, qNameForAttributes);
            dw.characters(value+"");
            createEndFieldElement(nsUriForAttributes, localNameForAttributes, qNameForAttributes);
        }
    }

    protected final void processLongCollection(String nsUriForAttributes, String localNameForAttributes, String qNameForAttributes, Collection colLong) throws SAXException {


        if (!(colLong instanceof List)) {
            // Same sorting and writing rules as processFloatCollection.
            TreeSet ts = new TreeSet(colLong);
            colLong = ts;
        }

        for (Iterator it = colLong.iterator(); it.hasNext();) {
            Object value = it.next();
            createStartFieldElement(nsUriForAttributes, localNameForAttributes, qNameForAttributes);
            dw.characters(value+"");
            createEndFieldElement(nsUriForAttributes, localNameForAttributes, qNameForAttributes);
        }
    }

    public final void processOwnedElements(String nsUriForHeader, String localNameForHeader, String qNameForHeader, Collection col)
            throws SAXException {

        if (!(col instanceof List)) {
            TreeSet ts = new TreeSet(xmiIdComparator);
            ts.addAll(col);
            col = ts;
        }

        // The wrapper element is written only when at least one element remains after sorting, so
        // an empty collection produces no output at all.
        if (col.size() > 0) {
            createStartFieldElement(nsUriForHeader, localNameForHeader, qNameForHeader);
            processOwnedElements(col);
            createEndFieldElement(nsUriForHeader, localNameForHeader, qNameForHeader);
        }
    }

    protected final void processOwnedElement(String nsUriForHeader, String localNameForHeader, String qNameForHeader, RefObject rob)
            throws SAXException {
        // A null object produces neither the wrapper nor its content.
        if (rob != null) {
            createStartFieldElement(nsUriForHeader, localNameForHeader, qNameForHeader);
            processElement(rob);
            createEndFieldElement(nsUriForHeader, localNameForHeader, qNameForHeader);
        }
    }

    /**
     * Generate reference
     */
    public final void processReference(AttributesImpl atts, String name, RefObject rob)
            throws SAXException {
        if (attrKey == ATTR_AS_ATTR) {
            if (rob != null) {
                // The attribute value is the referenced object's XMI id; a null reference adds
                // nothing.
                atts.addAttribute("", name, "", "String", getXMIId(rob));
            }
        }
    }

    /**
     * Generate reference list
     */
    public final void processReferenceList(AttributesImpl atts, String name, Collection c)
            throws SAXException {
        if (attrKey == ATTR_AS_ATTR) {
            // Non-List collections are sorted by XMI id first, so objects with the same id appear
            // once.
            if (!(c instanceof List)) {
                TreeSet ts = new TreeSet(xmiIdComparator);
                ts.addAll(c);
                c = ts;
            }

            StringBuffer sb = new StringBuffer();
            boolean first = true;
            for (Iterator i = c.iterator(); i.hasNext();) {
                if (first) {
                    first = false;
                } else {
                    sb.append(' ');
                }
                // Ids are joined with single spaces, e.g. ids a1 and b2 give "a1 b2"; an empty
                // collection leaves the buffer empty, so no attribute is added.
                sb.append(getXMIId((MDFObject) i.next()));
            }

            if (sb.length() != 0) {
                atts.addAttribute("", name, "", "String", sb.toString());
            }
        }
    }

    /**
     * Generate primitive field in header
     */
    public final void processField(int value) throws SAXException {
        // Writes one XMI.field element whose text is the value's string form.
        dw.startElement("", "XMI.field");
        dw.characters(value+"");
        dw.endElement("", "XMI.field");
    }

    /**
     * Generate primitive field in header
     */
    public final void processField(boolean b) throws SAXException {
        dw.startElement("", "XMI.field");
        dw.characters(b+"");
        dw.endElement("", "XMI.field");
    }

    /**
     * Generate primitive field in header
     */
    protected final void processField(String string) throws SAXException {
        dw.startElement("", "XMI.field");
        dw.characters(string);
        dw.endElement("", "XMI.field");
    }

    /**
     * Generate primitive field in header
     */
    protected final void processField(double d) throws SAXException {
        dw.startElement("", "XMI.field");
        dw.characters(d+"");
        dw.endElement("", "XMI.field");
    }

    /**
     * Strategy pattern implementation
     */
    public void intValueAsElement(String nsURI, String name, int value)
            throws SAXException {
        // Writes only when attrKey is anything other than ATTR_AS_ATTR, mirroring processInt.
        if (attrKey != ATTR_AS_ATTR) {
            dw.dataElement(nsURI, name, value + "");
        }
    }

    /**
     * Strategy pattern implementation
     */
    public void booleanValueAsElement(String nsURI, String name, boolean value)
            throws SAXException {
        if (attrKey != ATTR_AS_ATTR) {
            dw.dataElement(nsURI, name, value + "");
        }
    }

    /**
     * Strategy pattern implementation
     */
    protected void longValueAsElement(String nsURI, String name, long value)
            throws SAXException {
        if (attrKey != ATTR_AS_ATTR) {
            dw.dataElement(nsURI, name, value + "");
        }
    }

    /**
     * Strategy pattern implementation
     */
    protected void floatValueAsElement(String nsURI, String name, double value)
            throws SAXException {
        if (attrKey != ATTR_AS_ATTR) {
            // The parameter is a double, so a float argument is widened first, e.g. 0.1f is
            // written as 0.10000000149011612.
            dw.dataElement(nsURI, name, value + "");
        }
    }

    /**
     * Strategy pattern implementation
     */
    protected void doubleValueAsElement(String nsURI, String name, double value)
            throws SAXException {
        if (attrKey != ATTR_AS_ATTR) {
            dw.dataElement(nsURI, name, value + "");
        }
    }

    /**
     * Strategy pattern implementation
     */
    protected void dateValueAsElement(String nsURI, String name, Date value)
            throws SAXException {
        if (attrKey != ATTR_AS_ATTR) {
            dw.dataElement(nsURI, name, MDFObjectUtil.convertToString(value));
        }
    }

    /**
     * Strategy pattern implementation
     */
    public void stringValueAsElement(String nsURI, String name, String value)
            throws SAXException {
        if (attrKey != ATTR_AS_ATTR) {
            // Both null and empty strings are skipped, so an empty value writes no element.
            if (value != null && !"".equals(value)) {
                dw.dataElement(nsURI, name, value);
            }
        }
    }

    /**
     * Strategy pattern implementation
     */
    public void enumValueAsElement(String nsURI, String name, Object value)
            throws SAXException {
        if (attrKey != ATTR_AS_ATTR) {
            if (value != null) {
                // Writes an empty element carrying the value's toString as xmi.value; a null value
                // writes nothing.
                AttributesImpl atts = new AttributesImpl();
                atts.addAttribute("", "xmi.value", "", "String", value.toString());
                dw.emptyElement(nsURI, name, "", atts);
            }
        }
    }

    /**
     * Strategy pattern implementation
     */
        public void refValueAsElement(String nsURI, String name, String localName, RefObject value)
            throws SAXException {
        if (attrKey != ATTR_AS_ATTR) {
            if (value != null) {
                // Produces a wrapper element holding one empty element that points at the target,
                // e.g. name owner and localName Class give <owner><Class xmi.idref="id"/></owner>.
                AttributesImpl atts = new AttributesImpl();
                atts.addAttribute("", "xmi.idref", "", "String", ((MDFObject) value).mdfGenXmiId());
                dw.startElement(nsURI, name);
                dw.emptyElement(nsURI, localName, "", atts);
                dw.endElement(nsURI, name);

            }
        }
    }

    /**
     * Strategy pattern implementation
     */
    public void refListValuesAsElements(String nsURI, String name, String localName, Collection c)
            throws SAXException {
        if (attrKey != ATTR_AS_ATTR) {

            if (!(c instanceof List)) {
                TreeSet ts = new TreeSet(xmiIdComparator);
                ts.addAll(c);
                c = ts;
            }

            // Each reference gets its own wrapper element rather than sharing one.
            for (Object o : c) {
                refValueAsElement(nsURI, name, localName, (MDFObject) o);
            }
        }
    }

    /**
     * Add attributes to element
     */
    public abstract void collectAttributes(MDFObject obj, AttributesImpl atts) throws SAXException;

    /**
     * Generate inner XML elements
     */
    public abstract void processContentAsElements(MDFObject obj) throws SAXException;

    protected final void processElement(RefObject robj) {
        try {
            AttributesImpl atts = new AttributesImpl();
            // xmi.id is added first, so collectAttributes can only add after it, and in element
            // mode prepareAttributes keeps it.
            atts.addAttribute("", "xmi.id", "", "String", getXMIId(robj));
            collectAttributes((MDFObject) robj, atts);

            if (attrKey == ATTR_AS_ELEMENT) {
                atts = prepareAttributes(atts);
            }

            String[] names = new String[2];
            // names[0] is passed to the writer in the namespace URI position and names[1] as the
            // element name.
            getElementName(((MDFObject) robj).mdfGetInterfaceClass(), names);
            String nsURI = names[0];
            String name = names[1];
            dw.startElement(nsURI, name, "", atts);

            // Content comes between the start and end tags; subclasses that call
            // processOwnedElement(s) from here nest child elements through this method again.
            processContentAsElements((MDFObject) robj);

            dw.endElement(nsURI, name);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Generate start tag of a link element with references to both ends
     */
    protected void startLink(String ns, String type, String attr1, RefObject value1, String attr2, RefObject value2) {
        try {
            AttributesImpl atts = new AttributesImpl();
            // References are added through processReference, so only in attribute mode does the
            // link tag carry them; in element mode it starts with no attributes.
            processReference(atts, attr1, value1);
            processReference(atts, attr2, value2);
            dw.startElement(ns, type, "", atts);
        } catch (Exception ex) {
            // Exceptions are printed and not rethrown, so the caller carries on writing.
            ex.printStackTrace();
        }
    }

    /**
     * Generate closing tag of a link element
     */
    protected void endLink(String ns, String name) {
        try {
            // ns and name must match the startLink call being closed; exceptions are printed and
            // not rethrown.
            dw.endElement(ns, name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Generate elements in xmi.header
     */
    public void fillXMIHeader() throws SAXException {
        dw.startElement("","XMI.documentation");

        // The exporter text is the runtime class name, so it names the concrete subclass.
        dw.dataElement("XMI.exporter", this.getClass().getName());

        dw.endElement("","XMI.documentation");
    }

    /**
     * returns map with all mdf attributes of MDFObject
     */
    @Deprecated
    public Map getAttributes(MDFObject obj) throws SAXException {
        // Keys are fully qualified attribute names and values come from getStringValue, so a null
        // attribute is stored as a null value. A null obj fails both instanceof checks and yields
        // an empty map.
        Map m = new HashMap();

        if (obj instanceof MDFFile2) {
            m.put("vellavex.mm.commoncore.AbstractFile.fileID", getStringValue(((MDFFile2) obj).getFileID()));
            m.put("vellavex.mm.commoncore.AbstractFile.origFileName", getStringValue(((MDFFile2) obj).getOrigFileName()));
            m.put("vellavex.mm.commoncore.AbstractFile.fileSize", getStringValue(((MDFFile2) obj).getFileSize()));
            m.put("vellavex.mm.commoncore.AbstractFile.checkSum", getStringValue(((MDFFile2) obj).getCheckSum()));
            m.put("vellavex.mm.commoncore.AbstractFile.fileCreationTime", getStringValue(((MDFFile2) obj).getFileCreationTime()));
            m.put("vellavex.mm.commoncore.AbstractFile.fileLastModificationTime", getStringValue(((MDFFile2) obj).getFileLastModificationTime()));
        }

        if (obj instanceof MDFObject) {
            m.put("ru.jallezo.mdf.ext.MDFObject.globalWorkingDirectory", getStringValue(obj.getGlobalWorkingDirectory()));
            m.put("ru.jallezo.mdf.ext.MDFObject.nameUniquenessSuffix", getStringValue(obj.getNameUniquenessSuffix()));
        }

        return m;
    }

    /**
     * Exposes the shared writer; what it writes goes to the output set by the most recent stream
     * write call.
     */
    public DataWriter getDw() {
        return dw;
    }

    protected String getStringValue(Object obj) {
        // Dates are formatted by MDFObjectUtil, other objects by toString, and null stays null.
        String v = null;

        if (obj instanceof Date)
            v = MDFObjectUtil.convertToString((Date) obj);
        else if (obj != null)
            v = obj.toString();

        return v;
    }

    /**
     * Returns the rich text attributes of the mdf object, keyed by name.<br>
     * <br>
     * The flag marks if the method should check rich text recursively what means that
     * it will check a rich text attribute in an attribute object that is referenced by
     * mdf object. This implementation throws; subclasses provide the behaviour.
     */
    public Map<String, MDFRichText> getMDFRichTextAttributes(MDFObject object, boolean recursive) throws SAXException {
        // Always throws here.
        throw new SAXException("not implemented here ... use sub class");
    }

    /**
     * Method that collects all the linked with attribute values for mdf linked with attributes.
     * This implementation returns an empty map; subclasses that support linked with attributes override it.
     */
    public Map<String, MDFObject> getLinkedWithAttributeValues(MDFObject mdfObject, boolean recurseNested) {
        // Collections.emptyMap is immutable, so callers cannot add entries to the returned map.
        return Collections.emptyMap();
    }
}
