package ru.jallezo.mdf.impl;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.jmi.reflect.RefPackage;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.jallezo.mdf.ext.MDFBaseObject;
import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFStruct;
import ru.jallezo.mdf.ext.SimpleDate;
import ru.jallezo.mdf.ext.xmi.XMIReader;
import ru.jallezo.mdf.impl.xmi.State;
import ru.jallezo.mdf.impl.xmi.XMIAttrAsElemState;
import ru.jallezo.mdf.impl.xmi.XMIAttrEnumAsElemState;
import ru.jallezo.mdf.impl.xmi.XMICompositionState;
import ru.jallezo.mdf.impl.xmi.XMIElementState;
import ru.jallezo.mdf.impl.xmi.XMIRefAsElemState;
import ru.jallezo.mdf.impl.xmi.XMISimpleAttrBooleanState;
import ru.jallezo.mdf.impl.xmi.XMISimpleAttrEnumState;
import ru.jallezo.mdf.impl.xmi.XMISimpleAttrFloatState;
import ru.jallezo.mdf.impl.xmi.XMISimpleAttrLongState;
import ru.jallezo.mdf.impl.xmi.XMISimpleAttrStringState;
import ru.jallezo.mdf.impl.xmi.XMISimpleAttrULongState;
import ru.jallezo.mdf.impl.xmi.XMIState;
import ru.jallezo.mdf.impl.xmi.XMIStructAttrState;

/**
 * Abstract class for XMI 1.1 reading, the counterpart of {@link XMI11WriterSAX2}.
 * <p>
 * A SAX parser (namespace aware) hands the document to the current state, starting with an
 * {@link XMIState} for the document. Every object element creates an object in the repository
 * (createMDFObject), registers it under its xmi.id (and xmi.uuid), sets the values given as XML
 * attributes (processElementAttributes) and pushes an {@link XMIElementState} that reads the
 * property elements "Class.property" through the states created by createStateByName: values as
 * element text or xmi.value, structs as XMI.field lists, nested (composite) objects, and
 * references as child elements with xmi.idref. Association links in XMI.content are read by
 * processAssociationAttributes.
 * <p>
 * References (xmi.idref lists in XML attributes or child elements) are collected while reading and
 * set at the end of the document, when every object of the document exists; ids that the document
 * does not define are looked up in the repository.
 * <p>
 * The generated reader of a metamodel extends this class and supplies the metamodel specific
 * abstract methods.
 */
public abstract class XMI11ReaderSAX2 extends DefaultHandler implements XMIReader {

    /**
     * Collection kinds of multi-valued properties, as the content states take them: a list is set
     * as collected, a set without duplicates, a reference as its first value.
     */
    public static final int LIST_KIND = 0;
    /**
     * LIST_KIND, SET_KIND and REF_KIND decide how deferLinking collects ids and how
     * resolveDeferredLinks sets them, so their values must stay distinct.
     */
    public static final int SET_KIND = 1;
    public static final int REF_KIND = 2;
    public static final int COLLECTION_KIND = 3;

    /**
     * The repository the document is read into.
     */
    protected MDFOutermostPackageImpl repository;

    /**
     * The objects read from the document, by xmi.id.
     */
    protected Map id2obj = new HashMap();

    /**
     * The state that receives the next SAX event; null outside a read.
     */
    private State state;
    /**
     * Finished element states kept for reuse. The last one added is handed out first.
     */
    private final List<XMIElementState> elementStatePool = new ArrayList<XMIElementState>();
    /** The attributes of the element whose start event is being handled. */
    private Attributes currentAttributes;
    /**
     * Null results are cached as well (containsKey is checked, not the value), so an unknown
     * element name is looked up in the metamodel only once.
     */
    private final Map<String, Class<? extends MDFObject>> classCache = new HashMap<String, Class<? extends MDFObject>>();

    /** References to set at the end of the document, in the order they were met. */
    private final List<DeferredLink> deferredLinks = new ArrayList<DeferredLink>();
    /**
     * Keyed by object identity, not equals(), so two objects that compare equal still keep
     * separate links. For each object there is at most one DeferredLink per reference name.
     */
    private final Map<MDFObject, Map<String, DeferredLink>> deferredLinkIndex = new IdentityHashMap<MDFObject, Map<String, DeferredLink>>();

    public XMI11ReaderSAX2() {
    }

    //============================ reading =============================

    /**
     * Reads the XMI document from the stream into the repository of the given package. The
     * stream is not closed.
     */
    @Override
    public void read(InputStream is, RefPackage extent) throws Exception {
        // Throws ClassCastException unless the extent is an MDFBaseObject whose outermost package
        // is an MDFOutermostPackageImpl.
        repository = (MDFOutermostPackageImpl) ((MDFBaseObject) extent).mdfGetOutermostPackage();

        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes SAX fill localName. localName() falls back on the qName when a
        // parser leaves it empty.
        factory.setNamespaceAware(true);
        factory.setValidating(false);
        try {
            // This feature is specific to Xerces. Other parsers may reject it, which is why the
            // exception is swallowed.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (Exception e) {
            // the parser does not know the feature; resolveEntity keeps the DTD from being read
        }
        // The per-read fields are cleared even when parsing throws, so a reader can be reused for
        // another stream. id2obj is kept after the read and is cleared by the next startDocument.
        SAXParser parser = factory.newSAXParser();
        try {
            parser.parse(new InputSource(is), this);
        } finally {
            state = null;
            currentAttributes = null;
            elementStatePool.clear();
            deferredLinks.clear();
            deferredLinkIndex.clear();
        }
    }

    //============================ SAX events ==========================

    @Override
    public void startDocument() throws SAXException {
        // Each document starts with an empty id map. Ids from an earlier document are found only
        // through the repository.
        id2obj.clear();
        deferredLinks.clear();
        deferredLinkIndex.clear();
        elementStatePool.clear();
        state = new XMIState(this);
    }

    @Override
    public void endDocument() throws SAXException {
        // References are set only here, so an idref may point to an element later in the document.
        // If parsing fails before this point, read() drops the recorded links unresolved.
        resolveDeferredLinks();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // currentAttributes is set only during the start event, so putElement can read the
        // xmi.uuid of the element being started.
        currentAttributes = atts;
        try {
            // The state gets the name without its prefix. For example, "UML:Class" arrives as
            // "Class".
            state.startElement(uri, localName(localName, qName), qName, atts);
        } finally {
            currentAttributes = null;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        state.endElement(uri, localName(localName, qName), qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        state.characters(ch, start, length);
    }

    /**
     * External entities (the XMI DTD) are not read.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // Every external entity, the DTD included, resolves to empty input, so nothing is fetched
        // and external entities expand to nothing.
        return new InputSource(new StringReader(""));
    }

    private static String localName(String localName, String qName) {
        if (localName != null && localName.length() != 0) {
            return localName;
        }
        // No colon means the qName is already local. "UML:Class" gives "Class".
        int colon = qName.indexOf(':');
        return colon < 0 ? qName : qName.substring(colon + 1);
    }

    //============================ states ==============================

    /**
     * The state that receives the next SAX event.
     */
    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * Pushes an element state for the object on the current state and makes it current.
     */
    public void createElementState(MDFObject mdfobj) {
        XMIElementState elementState;
        if (elementStatePool.isEmpty()) {
            elementState = new XMIElementState(this);
        } else {
            // cleanup() runs here and not on release. XMIElementState.endElement calls
            // getUpperState() after pop() has released it, so outer must stay set until the state
            // is reused.
            elementState = (XMIElementState) elementStatePool.remove(elementStatePool.size() - 1).cleanup();
        }
        elementState.element = mdfobj;
        pushState(elementState);
    }

    /**
     * Takes back an element state that is done, for reuse by createElementState. The state is
     * cleaned up when it is reused, since its caller may still read it after the pop.
     */
    public void insertElementState(XMIElementState elementState) {
        elementStatePool.add(elementState);
    }

    /**
     * Takes back a state that is done. Element states are reused; other states are dropped.
     */
    public void releaseState(State done) {
        // Only element states are pooled. Other states are left for the garbage collector.
        if (done instanceof XMIElementState) {
            insertElementState((XMIElementState) done);
        }
    }

    private void pushState(State child) {
        // push() sets child.outer to the state that is current now, so it must run before the
        // current state changes.
        state.push(child);
        state = child;
    }

    protected void createSimpleAttrStringState(boolean isSingle, String attrName, Attributes attrs) {
        XMISimpleAttrStringState s = new XMISimpleAttrStringState(this);
        s.setIsSingle(isSingle);
        s.setAttrName(attrName);
        s.setXmiValue(xmiValue(attrs));
        pushState(s);
    }

    protected void createSimpleAttrBooleanState(boolean isSingle, String attrName, Attributes attrs) {
        XMISimpleAttrBooleanState s = new XMISimpleAttrBooleanState(this);
        s.setIsSingle(isSingle);
        s.setAttrName(attrName);
        s.setXmiValue(xmiValue(attrs));
        pushState(s);
    }

    /**
     * Reads an Integer value.
     */
    protected void createSimpleAttrLongState(boolean isSingle, String attrName, Attributes attrs) {
        XMISimpleAttrLongState s = new XMISimpleAttrLongState(this);
        s.setIsSingle(isSingle);
        s.setAttrName(attrName);
        s.setXmiValue(xmiValue(attrs));
        pushState(s);
    }

    /**
     * Reads a Long value.
     */
    protected void createSimpleAttrULongState(boolean isSingle, String attrName, Attributes attrs) {
        XMISimpleAttrULongState s = new XMISimpleAttrULongState(this);
        s.setIsSingle(isSingle);
        s.setAttrName(attrName);
        s.setXmiValue(xmiValue(attrs));
        pushState(s);
    }

    /**
     * Reads a Float value.
     */
    protected void createSimpleAttrFloatState(boolean isSingle, String attrName, Attributes attrs) {
        XMISimpleAttrFloatState s = new XMISimpleAttrFloatState(this);
        s.setIsSingle(isSingle);
        s.setAttrName(attrName);
        s.setXmiValue(xmiValue(attrs));
        pushState(s);
    }

    /**
     * Reads a Double value.
     */
    protected void createSimpleAttrDoubleState(boolean isSingle, String attrName, Attributes attrs) {
        // XMISimpleAttrFloatState reads a double once setIsDouble(true) is set.
        XMISimpleAttrFloatState s = new XMISimpleAttrFloatState(this);
        s.setIsDouble(true);
        s.setIsSingle(isSingle);
        s.setAttrName(attrName);
        s.setXmiValue(xmiValue(attrs));
        pushState(s);
    }

    /**
     * Reads an enumeration value given as xmi.value, as element text or as a child element.
     */
    protected void createEnumState(String attrName, Attributes attrs, Class enumClass) {
        String value = xmiValue(attrs);
        // With xmi.value the label is resolved at once. Otherwise the value comes from the
        // element's content.
        if (value != null) {
            XMISimpleAttrEnumState s = new XMISimpleAttrEnumState(this);
            s.setAttrName(attrName);
            s.setEnumValue(getEnumValue(enumClass, value));
            pushState(s);
        } else {
            XMIAttrEnumAsElemState s = new XMIAttrEnumAsElemState(this);
            s.setAttrName(attrName);
            s.setEnumClass(enumClass);
            pushState(s);
        }
    }

    protected void createStructAttrState(String propName, Class structClass) {
        XMIStructAttrState s = new XMIStructAttrState(this);
        s.setPropName(propName);
        s.setStructClass(structClass);
        pushState(s);
    }

    /**
     * Reads objects given as child elements into an attribute.
     */
    protected void createAttrAsElemState(String propName, int colKind) {
        XMIAttrAsElemState s = new XMIAttrAsElemState(this);
        s.setPropName(propName);
        s.setColKind(colKind);
        pushState(s);
    }

    /**
     * Reads references given as child elements with xmi.idref.
     */
    protected void createRefAsElemState(String refName) {
        XMIRefAsElemState s = new XMIRefAsElemState(this);
        s.setRefName(refName);
        pushState(s);
    }

    /**
     * Reads the objects owned through a composite reference.
     */
    protected void createCompositionState(String propName, int colKind) {
        XMICompositionState s = new XMICompositionState(this);
        s.setPropName(propName);
        s.setColKind(colKind);
        pushState(s);
    }

    private static String xmiValue(Attributes attrs) {
        // Returns null when there are no attributes or no xmi.value attribute.
        return attrs == null ? null : attrs.getValue("xmi.value");
    }

    //============================ objects and ids =====================

    /**
     * Registers an object read from the document under its xmi.id. The object takes the id (and
     * the xmi.uuid of its element) unless it has one already or the repository holds another
     * object with it; references in the document reach it by the id either way.
     */
    public void putElement(MDFObject mdfobj, String xmiId) {
        if (xmiId != null) {
            // A later element with the same id replaces the earlier one in id2obj.
            id2obj.put(xmiId, mdfobj);
            // mdfGetXMIID, not getXMIID: that one hands out a generated id when there is none
            if (((MDFObjectImpl) mdfobj).mdfGetXMIID() == null && repository.getElementByXmiId(xmiId) == null) {
                mdfobj.mdfSetXmiId(xmiId);
            }
        }
        // Outside a start event currentAttributes is null, so no uuid is taken.
        String uuid = currentAttributes == null ? null : currentAttributes.getValue("xmi.uuid");
        if (uuid != null && mdfobj.mdfGetUUID() == null && repository.getElementByUUID(uuid) == null) {
            mdfobj.mdfSetUUID(uuid);
        }
    }

    /**
     * The object with the given xmi.id: read from this document or else already in the
     * repository; null if neither.
     */
    protected MDFObject getElement(String xmiId) {
        // Objects of this document take precedence over repository objects with the same id.
        Object obj = id2obj.get(xmiId);
        if (obj == null && repository != null) {
            obj = repository.getElementByXmiId(xmiId);
        }
        return (MDFObject) obj;
    }

    //============================ XML attribute values ================

    private static String attributeValue(Attributes attrs, String name) {
        // The lookup is first as an unqualified attribute by local name, then by qualified name.
        String value = attrs.getValue("", name);
        if (value == null) {
            value = attrs.getValue(name);
        }
        return value;
    }

    /**
     * The boolean value of the XML attribute; false if it is absent.
     */
    protected boolean processBoolean(Attributes attrs, String name) {
        String value = attributeValue(attrs, name);
        // Boolean.valueOf is true only for "true" in any case. Every other text gives false.
        return value != null && Boolean.valueOf(value.trim()).booleanValue();
    }

    /**
     * The value of the XML attribute; the current value if it is absent.
     */
    protected String processString(Attributes attrs, String name, String currentValue) {
        String value = attributeValue(attrs, name);
        return value != null ? value : currentValue;
    }

    /**
     * The int value of the XML attribute; 0 if it is absent.
     */
    protected int processInt(Attributes attrs, String name) {
        String value = attributeValue(attrs, name);
        // A present value that is not a number throws NumberFormatException. The same holds for
        // the other numeric readers.
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    /**
     * The long value of the XML attribute; 0 if it is absent.
     */
    protected long processLong(Attributes attrs, String name) {
        String value = attributeValue(attrs, name);
        return value == null ? 0L : Long.parseLong(value.trim());
    }

    /**
     * The float value of the XML attribute; 0 if it is absent.
     */
    protected float processFloat(Attributes attrs, String name) {
        String value = attributeValue(attrs, name);
        return value == null ? 0f : Float.parseFloat(value.trim());
    }

    /**
     * The double value of the XML attribute; 0 if it is absent.
     */
    protected double processDouble(Attributes attrs, String name) {
        String value = attributeValue(attrs, name);
        return value == null ? 0d : Double.parseDouble(value.trim());
    }

    /**
     * The date of the XML attribute, in the form the writer gives it; null if it is absent or empty.
     */
    protected Date processDate(Attributes attrs, String name) {
        return MDFObjectUtil.convertToDate(attributeValue(attrs, name));
    }

    /**
     * The date of the XML attribute as a SimpleDate; null if it is absent or empty.
     */
    protected SimpleDate processSimpleDate(Attributes attrs, String name) {
        Date date = processDate(attrs, name);
        // Only the millisecond time is carried over into the SimpleDate.
        return date != null ? new SimpleDate(date.getTime()) : null;
    }

    /**
     * The enumeration label of the XML attribute; null if it is absent.
     */
    protected String processEnum(Attributes attrs, String name) {
        String value = attributeValue(attrs, name);
        return value == null ? null : value.trim();
    }

    //============================ references ==========================

    /**
     * Records the reference given by the XML attribute name (an xmi.id) for the single-valued
     * reference of that name; it is set at the end of the document.
     */
    protected void deferLinkingRef(MDFObject e, Attributes attrs, String name) {
        deferLinking(e, attrs, name, REF_KIND);
    }

    /**
     * Records the references given by the XML attribute name (xmi.ids separated by spaces) for
     * the ordered reference of that name; they are set, in their order, at the end of the
     * document.
     */
    protected void deferLinkingList(MDFObject e, Attributes attrs, String name) {
        deferLinking(e, attrs, name, LIST_KIND);
    }

    /**
     * As deferLinkingList, for an unordered reference without duplicates.
     */
    protected void deferLinkingSet(MDFObject e, Attributes attrs, String name) {
        deferLinking(e, attrs, name, SET_KIND);
    }

    private void deferLinking(MDFObject e, Attributes attrs, String name, int kind) {
        String value = attributeValue(attrs, name);
        if (value == null) {
            return;
        }
        // A second attribute for the same object and name adds to the existing link instead of
        // creating another. The kind of the first call is kept.
        Map<String, DeferredLink> links = deferredLinkIndex.get(e);
        if (links == null) {
            links = new HashMap<String, DeferredLink>();
            deferredLinkIndex.put(e, links);
        }
        DeferredLink link = links.get(name);
        if (link == null) {
            link = new DeferredLink(e, name, kind);
            links.put(name, link);
            deferredLinks.add(link);
        }
        // Single-valued reference.
        if (kind == REF_KIND) {
            // a later value replaces an earlier one
            link.ids.clear();
        }
        // The ids are split on whitespace, and "null" tokens are dropped. For example, " a1  b2
        // null" gives [a1, b2]. The trim prevents an empty first token.
        for (String id : value.trim().split("\\s+")) {
            if (id.length() != 0 && !"null".equals(id)) {
                link.ids.add(id);
            }
        }
    }

    /**
     * Sets the recorded references. Ids that neither the document nor the repository knows are
     * left out.
     */
    private void resolveDeferredLinks() {
        for (DeferredLink link : deferredLinks) {
            // Only the first id counts. If it is unknown, the reference is left as it was.
            if (link.kind == REF_KIND) {
                if (!link.ids.isEmpty()) {
                    MDFObject target = getElement(link.ids.get(0));
                    if (target != null) {
                        link.element.mdfSetValue(link.feature, target);
                    }
                }
            } else {
                // A LinkedHashSet drops duplicates by equals() and keeps the order of first
                // occurrence.
                Collection<MDFObject> targets = link.kind == SET_KIND ? new LinkedHashSet<MDFObject>() : new ArrayList<MDFObject>();
                for (String id : link.ids) {
                    MDFObject target = getElement(id);
                    if (target != null) {
                        targets.add(target);
                    }
                }
                // The value is always set, even when empty. If no id resolves, the property
                // becomes an empty list.
                link.element.mdfSetValue(link.feature, new ArrayList<MDFObject>(targets));
            }
        }
        // Clearing keeps a second endDocument from setting the same links again.
        deferredLinks.clear();
        deferredLinkIndex.clear();
    }

    /**
     * A reference of an object read from the document, with the xmi.ids of its targets.
     */
    private static final class DeferredLink {
        final MDFObject element;
        final String feature;
        final int kind;
        final List<String> ids = new ArrayList<String>();

        DeferredLink(MDFObject element, String feature, int kind) {
            this.element = element;
            this.feature = feature;
            this.kind = kind;
        }
    }

    //============================ names ===============================

    /**
     * The metamodel class of the element name, qualified as far as needed ("Class" or
     * "Package.Class"); null if the metamodel has no such class.
     */
    public Class<? extends MDFObject> getClass4LocalName(String localName) {
        // Unknown names are cached as null too.
        if (classCache.containsKey(localName)) {
            return classCache.get(localName);
        }
        Class<? extends MDFObject> result = internalGetClass4LocalName(localName);
        classCache.put(localName, result);
        return result;
    }

    /**
     * The qualified name of the class with the short name in the namespace URI; null if unknown.
     */
    public String getQualifiedName(String nsURI, String shortName) {
        return internalGetQualifiedName(nsURI, shortName);
    }

    /**
     * The association class of the element name, null if the element names no association.
     */
    public Class findAssociationClass(String nsURI, String localName) {
        // A RuntimeException counts the same as a null result: the name is no association.
        try {
            return getAssociationClass(nsURI, localName);
        } catch (RuntimeException e) {
            // the generated lookup throws for names that are no association
            return null;
        }
    }

    //============================ metamodel specific ==================

    /**
     * Creates the object for the element name in the repository.
     */
    public abstract MDFObject createMDFObject(String uri, String localName);

    /**
     * Sets the attributes and records the references that the element gives as XML attributes.
     */
    public abstract void processElementAttributes(MDFObject e, Attributes attrs);

    /**
     * Sets the attributes that the element gives as XML attributes.
     */
    public abstract void attributeSetting(MDFObject e, Attributes attrs);

    /**
     * Records the references that the XML attributes give (xmi.ids separated by spaces).
     */
    public abstract void referenceSetting(MDFObject e, Attributes attrs);

    /**
     * Pushes the state for the property element name ("Class.property"); does nothing for an
     * unknown property.
     */
    public abstract void createStateByName(String uri, String name, Attributes attrs);

    /**
     * The collection kind of the association end name of the association class.
     */
    public abstract int getCollectionKind(Class e, String name);

    /**
     * The association class of the element name; null or an exception for other names.
     */
    public abstract Class getAssociationClass(String uri, String name);

    /**
     * Adds the link that the XML attributes give (the xmi.ids of both ends by end name); false if
     * the ends could not be found.
     */
    public abstract boolean processAssociationAttributes(Attributes attrs, Class cl);

    /**
     * Creates the struct value of the struct class from its fields (strings, in field order).
     */
    public abstract MDFStruct getStructObject(Class cl, List fields);

    /**
     * The value of the enumeration class with the label.
     */
    public abstract Object getEnumValue(Class cl, String enumValue);

    public abstract Class<? extends MDFObject> internalGetClass4LocalName(String className);

    public abstract Class<? extends MDFClass> internalGetClassClass4LocalName(String className);

    public abstract Class<? extends MDFObject> internalGetClass(String nsURI, String shortName);

    public abstract Class<? extends MDFClass> internalGetClassClass(String nsURI, String shortName);

    public abstract String internalGetQualifiedName(String nsURI, String shortName);
}
