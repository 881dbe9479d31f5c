/*
 * Reads an XMI 1.1 document holding a MOF 1.3 model and builds the matching model objects in an
 * MDF repository, also recording the model and metamodel names and versions from the header. The
 * read overloads narrow a path, file, URL or stream down to a parsed DOM document, and
 * read(MDFOutermostPackage, Document) drives the work: it first adds a built-in PrimitiveTypes
 * package, then walks XMI.content twice. The first walk (createObjects) creates an object for each
 * recognised element carrying an xmi.id and records that id. This lets the second walk
 * (readElement and processElementContent) resolve every xmi.idref, forward ones included, while it
 * fills in names, flags, multiplicities, types and containment. CORBA type codes inside DataType
 * elements become alias, enumeration, structure or primitive types, and the ids of plain CORBA
 * primitives are remembered so that references to them land on the built-in primitive types.
 */
package ru.jallezo.mdf.impl;

import vellavex.log.Log;
import vellavex.utilities.uuid.UUIDUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.jmi.model.AggregationKind;
import javax.jmi.model.AliasType;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.AttributeKind;
import javax.jmi.model.BehavioralFeature;
import javax.jmi.model.Classifier;
import javax.jmi.model.CollectionType;
import javax.jmi.model.Constant;
import javax.jmi.model.Constraint;
import javax.jmi.model.DataType;
import javax.jmi.model.DirectionKind;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.EvaluationKind;
import javax.jmi.model.Feature;
import javax.jmi.model.FileExtension;
import javax.jmi.model.GeneralizableElement;
import javax.jmi.model.Import;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofContainer;
import javax.jmi.model.MofContainerElement;
import javax.jmi.model.MofException;
import javax.jmi.model.MofFile;
import javax.jmi.model.MofPackage;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.Namespace;
import javax.jmi.model.Operation;
import javax.jmi.model.Parameter;
import javax.jmi.model.PrimitiveType;
import javax.jmi.model.Reference;
import javax.jmi.model.ScopeKind;
import javax.jmi.model.StructuralFeature;
import javax.jmi.model.StructureField;
import javax.jmi.model.StructureType;
import javax.jmi.model.Tag;
import javax.jmi.model.TypedElement;
import javax.jmi.model.VisibilityKind;
import javax.jmi.reflect.RefPackage;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.generator.GGenException;
import ru.jallezo.mdf.mof.impl.model.MOFAttributeImpl;
import ru.jallezo.mdf.mof.impl.model.MOFModelElementImpl;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;
import ru.jallezo.mdf.mof.impl.model.MOFMultiplicityTypeImpl;

public class XMI11MOF13ReaderDOM {
	/**
	 * Built-in primitive types keyed by name, filled by addPrimitiveType; the CORBA type-code
	 * mappings and the fallback in toRef look types up here.
	 */
	private final Map<String, PrimitiveType> primitiveTypesByName = new HashMap<String, PrimitiveType>();
	/**
	 * Maps the xmi.id of a DataType whose type code is a plain CORBA primitive to the built-in
	 * primitive name it stands for, for example XMI.CorbaTcLong to Integer; toRef uses it when no
	 * repository object has that id. Entries are never removed, so they carry over between reads
	 * on the same instance.
	 */
	private final Map<String, String> xmiIdPrimitiveNames = new HashMap<String, String>();
	/**
	 * Target repository; rebound at the start of each document read and used for every create,
	 * every lookup by xmi id and every enum conversion.
	 */
	protected MDFOutermostPackage _repository;
	/**
	 * Set only by read(MOFModelPackageImpl, String), which copies the header values into it once
	 * the read has finished.
	 */
	protected MOFModelPackageImpl _mofModelPackage;
	/**
	 * Header values filled by readModelInfo from XMI.model and XMI.metamodel; the getters throw
	 * while they are unset or empty.
	 */
	private String _modelName;
	private String modelVersion;
	private String metaModelName;
	private String metaModelVersion;
	/**
	 * Namespace URI of MOF 1.3 Model elements; createMDFObject and processElementContent compare
	 * against the same literal.
	 */
	private static final String MOF_NAMESPACE_URI = "omg.org/mof.Model/1.3";

	public XMI11MOF13ReaderDOM() {
	}

	/**
	 * Reads mof file
	 * 
	 * @param file path of the mof file
	 */
	public final void read(MOFModelPackageImpl pkg, String file) throws GGenException {
		// The header values are copied only after the read returns, because readModelInfo fills
		// the fields during it; if the read throws, the package keeps its old values.
		_mofModelPackage = pkg;
		read(pkg.mdfGetOutermostPackage(), new File(file));
		_mofModelPackage.setMofModelName(_modelName);
		_mofModelPackage.setMofModelVersion(modelVersion);
		_mofModelPackage.setMofMetaModelName(metaModelName);
		_mofModelPackage.setMofMetaModelVersion(metaModelVersion);
	}

	/**
	 * Opens the file with a 32 KB buffer and delegates to the stream overload; a missing file and
	 * parser or I/O failures become a GGenException that names the file and keeps the cause. The
	 * stream is closed in every case, and an error while closing is ignored.
	 */
	public final void read(MDFOutermostPackage modelInfoPackage, File is) throws GGenException {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(is), 32 * 1024);
			read(modelInfoPackage, in);
		} catch (FileNotFoundException e) {
			throw new GGenException("can't read the MOF model. File is:" + is + " " + e.toString(), e);
		} catch (ParserConfigurationException e) {
			throw new GGenException("can't read the MOF model. File is:" + is + " " + e.toString(), e);
		} catch (SAXException e) {
			throw new GGenException("can't read the MOF model. File is:" + is + " " + e.toString(), e);
		} catch (IOException e) {
			throw new GGenException("can't read the MOF model. File is:" + is + " " + e.toString(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Works like the File overload, but the stream comes from URL.openStream and the message shows
	 * the URL.
	 */
	public final void read(MDFOutermostPackage modelInfoPackage, URL is) throws GGenException {
		InputStream in = null;
		try {
			in = new BufferedInputStream(is.openStream(), 32 * 1024);
			read(modelInfoPackage, in);

		} catch (FileNotFoundException e) {
			throw new GGenException("can't read the MOF model. File is:" + is + " " + e.toString(), e);
		} catch (ParserConfigurationException e) {
			throw new GGenException("can't read the MOF model. File is:" + is + " " + e.toString(), e);
		} catch (SAXException e) {
			throw new GGenException("can't read the MOF model. File is:" + is + " " + e.toString(), e);
		} catch (IOException e) {
			throw new GGenException("can't read the MOF model. File is:" + is + " " + e.toString(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Builds a new non-validating DOM parser on each call and parses the whole stream into memory
	 * before any model object is created.
	 */
	public final void read(MDFOutermostPackage mdfOutermostPackage, InputStream is) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
		df.setValidating(false);
		// Coalescing turns CDATA sections into text and merges adjacent text, so getTextValue,
		// which takes only the first text child, sees the whole value.
		df.setCoalescing(true);
		// Namespace awareness is needed because every lookup matches getLocalName and
		// getNamespaceURI, which a DOM built without it leaves null for elements.
		df.setNamespaceAware(true);
		// do not resolve external entities declared in the document
		df.setFeature("http://xml.org/sax/features/external-general-entities", false);
		df.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		final DocumentBuilder documentBuilder = df.newDocumentBuilder();
		Document doc = documentBuilder.parse(is);
		read(mdfOutermostPackage, doc);
	}

	/**
	 * Every other read overload ends here. It rebinds _repository and adds the PrimitiveTypes
	 * package before anything else, because the type-code handling and toRef depend on
	 * primitiveTypesByName.
	 */
	public final void read(MDFOutermostPackage mdfOutermostPackage, Document doc) {
		try {
			this._repository = mdfOutermostPackage;
			createPrimitiveTypes();
			final NodeList children = doc.getDocumentElement().getChildNodes();
			final int length = children.getLength();
			Element header = null;
			Element content = null;
			// Only the root's direct children are scanned, and the loop stops at XMI.content, so
			// XMI.header is picked up only if it comes before the content.
			for (int i = 0; i < length; i++) {
				Node node = children.item(i);
				if ("XMI.header".equals(node.getNodeName())) {
					header = (Element) node;
				}
				if ("XMI.content".equals(node.getNodeName())) {
					content = (Element) node;
					break;
				}
			}
			// The header is read before any model object is created, so a missing model or
			// metamodel name or version aborts the read early.
			readModelInfo(header);
			final Node first = content;
			// First pass: it creates and registers every identified object, so references in the
			// second pass resolve whatever their order in the document.
			createObjects(first);
			Iterable<Element> elements = getElementNodes(content);
			// Second pass, over the top-level content elements only; nested ones are reached
			// through containment fields such as Namespace.contents inside processElementContent.
			for (Element element : elements) {
				if (readElement(element) == null) {
					// A null result is accepted for a DataType, whose type code may be a plain
					// primitive that creates no object, and for the element named PrimitiveTypes,
					// which the first pass skipped; anything else goes to processAssociation,
					// which throws.
					if (!"DataType".equals(element.getLocalName()) && !"PrimitiveTypes".equals(element.getAttribute("name"))) {
						processAssociation(element);
					}
				}

			}

		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new RuntimeException(e.toString());
		}
	}

	/** ******** work with model */
	private void createPrimitiveTypes() {
		// Builds a MofPackage named PrimitiveTypes holding 27 PrimitiveType objects, then attaches
		// two tags. Each call creates a new package and new types, so reading twice into the same
		// repository adds a second PrimitiveTypes package.
		MofPackage mp = (MofPackage) _repository.create(MofPackage.class);
		mp.setName("PrimitiveTypes"); //$NON-NLS-1$
		mp.setUUID(UUIDUtility.getUUIDForName(mp.getName(), ""));
		for (int i = 0; i < 1; i++) {
			addPrimitiveType(mp, "Boolean"); //$NON-NLS-1$ 
			addPrimitiveType(mp, "Byte"); //$NON-NLS-1$ 
			addPrimitiveType(mp, "String"); //$NON-NLS-1$ 
			addPrimitiveType(mp, "Text"); //$NON-NLS-1$ 
			addPrimitiveType(mp, "Integer"); //$NON-NLS-1$ 
			addPrimitiveType(mp, "Short"); //$NON-NLS-1$ 
			addPrimitiveType(mp, "Long"); //$NON-NLS-1$
			addPrimitiveType(mp, "Float"); //$NON-NLS-1$
			addPrimitiveType(mp, "Double"); //$NON-NLS-1$

			addPrimitiveType(mp, "Hexadecimal"); //$NON-NLS-1$
			addPrimitiveType(mp, "Number"); //$NON-NLS-1$
			addPrimitiveType(mp, "File"); //$NON-NLS-1$
			addPrimitiveType(mp, "RGB"); //$NON-NLS-1$
			addPrimitiveType(mp, "Octal"); //$NON-NLS-1$
			addPrimitiveType(mp, "Binary"); //$NON-NLS-1$
			addPrimitiveType(mp, "Date"); //$NON-NLS-1$
			addPrimitiveType(mp, "SimpleDate"); //$NON-NLS-1$
			addPrimitiveType(mp, "RichText"); //$NON-NLS-1$

			addPrimitiveType(mp, "BoxedBoolean"); //$NON-NLS-1$
			addPrimitiveType(mp, "BoxedByte"); //$NON-NLS-1$
			addPrimitiveType(mp, "BoxedShort"); //$NON-NLS-1$
			addPrimitiveType(mp, "BoxedInteger"); //$NON-NLS-1$
			addPrimitiveType(mp, "BoxedLong"); //$NON-NLS-1$

			addPrimitiveType(mp, "BoxedFloat"); //$NON-NLS-1$
			addPrimitiveType(mp, "BoxedDouble"); //$NON-NLS-1$

			addPrimitiveType(mp, "BigInteger"); //$NON-NLS-1$
			addPrimitiveType(mp, "BigDecimal"); //$NON-NLS-1$
		}

		// Both tags list the package among their elements and are contained by it: one sets
		// org.omg.mof.idl_prefix to javax.jmi, the other sets preventGeneration to true.
		Tag tag = (Tag) _repository.create(Tag.class);
		tag.setTagId("org.omg.mof.idl_prefix");
		tag.getValues().add("javax.jmi");
		tag.getElements().add(mp);
		tag.setContainer(mp);

		Tag preventGenerationTag = (Tag) _repository.create(Tag.class);
		preventGenerationTag.setTagId("preventGeneration");
		preventGenerationTag.getValues().add("true");
		preventGenerationTag.getElements().add(mp);
		preventGenerationTag.setContainer(mp);

	}

	/**
	 * Uses the name both as the map key and as the type's xmi id, then places the type in the
	 * package; a repeated name replaces the earlier map entry.
	 */
	private void addPrimitiveType(MofPackage mp, String name) {
		PrimitiveType pt = (PrimitiveType) _repository.create(PrimitiveType.class);
		pt.setName(name);
		((MDFObjectImpl) pt).mdfSetXmiId(name);
		pt.setContainer(mp);
		primitiveTypesByName.put(name, pt);
	}

	/** *** helpers */

	protected final List<Element> getFieldElements(Element element, String nsUri, String className, String fieldName) {
		// Collects, in document order, every direct child element whose local name is
		// className.fieldName in the given namespace; for example, ModelElement and name match
		// <Model:ModelElement.name>. Grandchildren are not searched.
		List<Element> result = new ArrayList<Element>();
		final String tagName = className + "." + fieldName;
		for (Element e : getElementNodes(element)) {
			if (tagName.equals(e.getLocalName()) && nsUri.equals(e.getNamespaceURI())) {
				result.add(e);
			}
		}
		return result;
	}

	/**
	 * Same match as getFieldElements, but it returns the first hit, or null when there is none.
	 */
	protected final Element getFieldElement(Element element, String nsUri, String className, String fieldName) {
		final String tagName = className + "." + fieldName;
		for (Element e : getElementNodes(element)) {
			if (tagName.equals(e.getLocalName()) && nsUri.equals(e.getNamespaceURI())) {
				return e;
			}
		}
		return null;
	}

	/**
	 * XMI 1.1 lets a property appear either as an XML attribute named after the field or as a
	 * Class.field child element, and the attribute wins. In the element form, xmi.value is
	 * preferred over the text content. Example: name="Person" yields Person, and so does
	 * <Model:ModelElement.name>Person</Model:ModelElement.name>. The result is null only when
	 * neither form is present.
	 */
	protected final String getFieldValue(Element element, String nsUri, String className, String fieldName) {
		String attribute = element.getAttribute(fieldName);
		if (!"".equals(attribute)) {
			return attribute;
		}

		final Element fieldElement = getFieldElement(element, nsUri, className, fieldName);
		if (fieldElement == null) {
			return null;
		}
		attribute = fieldElement.getAttribute("xmi.value"); //$NON-NLS-1$
		if (!"".equals(attribute)) {
			return attribute;
		}
		return fieldElement.getTextContent();
	}

	protected final String processString(Element element, String nsUri, String className, String fieldName) {
		return getFieldValue(element, nsUri, className, fieldName);
	}

	/**
	 * Returns the raw text, like processString; callers turn it into a kind object with
	 * _repository.forName.
	 */
	protected final String processEnum(Element element, String nsUri, String className, String fieldName) {
		return getFieldValue(element, nsUri, className, fieldName);
	}

	protected final Collection processStringCollection(Element element, String nsUri, String className, String fieldName, Collection result) {
		for (Element subfield : getFieldElements(element, nsUri, className, fieldName)) {
			result.add(subfield.getNodeValue());
		}
		return result;
	}

	/**
	 * pattern Namespace.contents
	 */
	protected Collection processOwnedElements(Element element, String nsUri, String className, String fieldName, Collection collection) {
		// Reads each child of the Class.field wrapper as a model object and adds it; without a
		// wrapper the collection comes back unchanged. A child that yields no object is skipped
		// only if it is a DataType, as happens for a plain CORBA primitive; any other unrecognised
		// child throws.
		Element contents = getFieldElement(element, nsUri, className, fieldName);
		if (contents == null) {
			return collection;
		}
		for (Element newElement : getElementNodes(contents)) {
			MDFObject value = readElement(newElement);
			if (value != null) {
				collection.add(value);
			} else {
				if (!"DataType".equals(newElement.getLocalName())) {
					throw new RuntimeException("element is not recognized " + newElement);
				}
			}

		}
		return collection;
	}

	protected final MDFObject processOwnedElement(Element element, String nsUri, String className, String fieldName) {
		// Reads the one object inside the wrapper; it returns null when the wrapper or its child
		// is absent, and getSingleChildElement throws when there is more than one child.
		Element contents = getFieldElement(element, nsUri, className, fieldName);
		if (contents == null) {
			return null;
		}
		final Element newElement = getSingleChildElement(contents);
		if (newElement == null) {
			return null;
		}
		return readElement(newElement);
	}

	protected final Collection processAnyCollection(Element element, String nsUri, String className, String fieldName, Collection collection) {
		// For each matching field element, adds the text of every child element, such as each
		// XMI.any inside Tag.values; a child without a direct text node makes getTextValue throw.
		for (Element field : getFieldElements(element, nsUri, className, fieldName)) {
			collection.addAll(collectTextValues(field));
		}
		return collection;
	}

	protected final int processInt(Element element, String nsUri, String className, String fieldName) {
		// An absent field reads as 0 through toInt; text that is not a decimal int throws.
		return toInt(getFieldValue(element, nsUri, className, fieldName));
	}

	protected final boolean processBoolean(Element element, String nsUri, String className, String fieldName) {
		// An absent field reads as false.
		return toBoolean(getFieldValue(element, nsUri, className, fieldName));
	}

	protected final boolean processBoolean(Element element, String nsUri, String className, String fieldName, boolean exceptionVal) {
		final String fieldValue = getFieldValue(element, nsUri, className, fieldName);
		// Returns the caller's default only when the field is absent in both forms;
		// processElementContent uses this to default isReadOnly to true.
		if (fieldValue == null) {
			return exceptionVal;
		}
		return toBoolean(fieldValue);
	}

	// process single <container.field ><value><Classifier xmi.idref="14"/></value></container.field >
	protected final MDFObject processReference(Element element, String nsUri, String className, String fieldName) {
		// In attribute form the attribute holds one xmi id. In element form the wrapper must hold
		// exactly one child, whose xmi.idref names the target. The result is null for an absent or
		// empty wrapper and for a child without xmi.idref; more than one child throws.
		String refAtr = element.getAttribute(fieldName);
		if (!"".equals(refAtr)) {
			return toRef(refAtr);
		} else {
			Element contents = getFieldElement(element, nsUri, className, fieldName);
			if (contents != null) {
				Element newElement = getSingleChildElement(contents);
				if (newElement == null) {
					return null;
				}
				refAtr = newElement.getAttribute("xmi.idref");
				if (!"".equals(refAtr)) {
					return toRef(refAtr);
				}
			}
		}
		return null;
	}

	protected final Collection processReferenceList(Element element, String nsUri, String className, String fieldName, Collection collection) {
		// The attribute form is a whitespace-separated id list, so supertypes="a1 a2" adds two
		// objects. The element form then adds the target of each child's xmi.idref, and both forms
		// may contribute to one collection. An id that cannot be resolved throws in toRef rather
		// than being skipped.
		toRefList(element.getAttribute(fieldName), collection);
		for (Element field : getFieldElements(element, nsUri, className, fieldName)) {
			for (Element newElement : getElementNodes(field)) {
				MDFObject ref = toRef(newElement.getAttribute("xmi.idref"));
				if (ref != null) {
					collection.add(ref);
				}
			}
		}
		return collection;
	}

	protected final String processAny(Element element, String nsUri, String className, String fieldName) {
		// Returns the text content of the single child of the field wrapper, such as the XMI.any
		// inside Constraint.expression.
		Element value = getFieldElement(element, nsUri, className, fieldName);
		value = getSingleChildElement(value);
		if (value == null) {
			return null;
		} else {
			return value.getTextContent();
		}
	}

	protected final String processXmiField(Element element) {
		// XMI.field
		if (!"XMI.field".equals(element.getLocalName())) {
			throw new RuntimeException("XMI.field is expected and found: " + element);
		}
		return element.getChildNodes().item(0).getNodeValue();
	}

	protected int processXmiFieldInt(Element element) {
		return toInt(processXmiField(element));
	}

	protected boolean processXmiFieldBoolean(Element element) {
		// Used by processStruct for the ordering and uniqueness flags of the positional layout.
		return toBoolean(processXmiField(element));
	}

	protected final boolean toBoolean(String s) {
		// Boolean(String) yields true only for "true" in any letter case; any other text,
		// including yes or 1, reads as false, and null reads as false too.
		if (s == null) {
			return false;
		}
		try {
			return new Boolean(s).booleanValue();
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new RuntimeException(e.toString());

		}
	}

	protected final MDFObject toRef(String refAtr) {
		// An xmi id is resolved first against the repository and then through xmiIdPrimitiveNames
		// to a built-in primitive. Example: a DataType with xmi.id a7 and type code
		// XMI.CorbaTcLong creates no object, but registerCorbaDataType mapped a7 to Integer, so
		// toRef("a7") returns the Integer primitive. An id found in neither place is logged and
		// throws.
		MDFObject result = _repository.getElementByXmiId(refAtr);
		if (result == null) {
			result = (MDFObject) primitiveTypesByName.get(xmiIdPrimitiveNames.get(refAtr));
			if (result == null) {
				final String message = "unrecognized xmi.id = " + refAtr + '\n' + "Hint: probably the type of an attribute is not specified!";
				Log.errorMessage(message);
				throw new RuntimeException(message);
			}
		}
		return result;
	}

	protected final Collection toRefList(String refAtr, Collection result) {
		// Splits on StringTokenizer's default whitespace delimiters and appends each resolved
		// object in order, keeping duplicates when the collection allows them.
		if (refAtr == null) {
			return result;
		}
		StringTokenizer st = new StringTokenizer(refAtr);
		while (st.hasMoreTokens()) {
			result.add(toRef(st.nextToken()));
		}
		return result;
	}

	private Element getSingleChildElement(Element element) {
		// Returns null when there is no child element and throws when there is more than one; text
		// and comment nodes are not counted.
		Iterator<Element> iterator = getElementNodes(element).iterator();
		if (!iterator.hasNext()) {
			return null;
		}
		Element child = iterator.next();
		if (iterator.hasNext()) {
			throw new RuntimeException("too many children: " + element);
		}
		return child;
	}

	private MDFObject resolveElement(Element inElement) {
		// Elements with an xmi.id were handled in the first pass and are only looked up here, so
		// they are not created again. Elements without an id are created now, which is how
		// anonymous nested objects come into being.
		final String id = inElement.getAttribute("xmi.id");
		if ("".equals(id)) {
			return createMDFObject(inElement);
		}
		return _repository.getElementByXmiId(id);
	}

	private int toInt(String s) {
		// An absent value reads as 0; unparsable text is printed and rethrown as a
		// RuntimeException.
		if (s == null) {
			return 0;
		}

		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new RuntimeException(e.toString());

		}
	}

	/**
	 * The walk is depth-first and post-order: children come before their parent, so nested objects
	 * exist before the enclosing one. A subtree whose root element has the name attribute
	 * PrimitiveTypes is not entered at all, so no objects come from it. Non-element children are
	 * recursed too, but nothing below them is an element.
	 */
	private void createObjects(Node n) {
		for (Node child = n.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				final Element childElement = (Element) child;
				if (!childElement.getAttribute("name").equals("PrimitiveTypes")) { //$NON-NLS-1$
					createObjects(child);
				}
			} else {
				createObjects(child);
			}
		}

		if (n.getNodeType() == Node.ELEMENT_NODE) {

			Element element = (Element) n;
			String xmiId = element.getAttribute("xmi.id"); //$NON-NLS-1$
			// Only elements with an xmi.id get an object in this pass; the rest are created by
			// resolveElement in the second pass.
			if ("".equals(xmiId)) {
				return;
			}
			// Here the attribute is uuid, set through setUUID; readElement later reads xmi.uuid
			// through mdfSetUUID.
			String xmiUuid = element.getAttribute("uuid"); //$NON-NLS-1$
			if ("DataType".equals(element.getLocalName())) {
				// before createMDFObject, whose processDataType takes the DataType.typeCode element out
				registerCorbaDataType(element);
			}
			MDFObject object = createMDFObject((Element) n);
			// createMDFObject returns null for unrecognised elements, for a DataType over a plain
			// CORBA primitive and for a PrimitiveType whose id already resolves; such elements get
			// no id registered.
			if (object != null) {
				object.mdfSetXmiId(xmiId);
				if ((xmiUuid != null) && (!xmiUuid.isEmpty())) {
					object.setUUID(xmiUuid);
				}
			}

		}

	}

	/**
	 * Reads only the model information of the header (XMI.model, XMI.metamodel) of a file, e.g. of
	 * a MOF 1.4 metamodel in XMI 1.1
	 */
	public final void readModelInfo(String file) throws Exception {
		// Parses the file on its own, without coalescing, and searches the whole document tree
		// rather than only XMI.header; the values land in the fields that the getters read.
		DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
		df.setNamespaceAware(true);
		// do not resolve external entities declared in the document
		df.setFeature("http://xml.org/sax/features/external-general-entities", false);
		df.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		readModelInfo(df.newDocumentBuilder().parse(new File(file)).getDocumentElement());
	}

	/**
	 * The subtree is walked children first, so if several XMI.model or XMI.metamodel elements
	 * exist, the last one in document order wins. Each needs a non-empty xmi.name and xmi.version,
	 * or GGenException is thrown.
	 */
	private void readModelInfo(Node header) throws GGenException {
		NodeList children = header.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			readModelInfo(children.item(i));
		}

		if (header.getNodeType() == Node.ELEMENT_NODE) {
			Element element = (Element) header;
			String elementName = element.getLocalName();
			if ("XMI.model".equals(elementName)) {
				_modelName = element.getAttribute("xmi.name"); //$NON-NLS-1$
				modelVersion = element.getAttribute("xmi.version"); //$NON-NLS-1$
				if ("".equals(_modelName)) {
					throw new GGenException("no <XMI.model xmi.model=??? > value");
				}
				if ("".equals(modelVersion)) {
					throw new GGenException("no <XMI.model xmi.version=??? > value");
				}

			} else {
				if ("XMI.metamodel".equals(elementName)) {
					metaModelName = element.getAttribute("xmi.name"); //$NON-NLS-1$
					metaModelVersion = element.getAttribute("xmi.version"); //$NON-NLS-1$
					if ("".equals(metaModelName)) {
						throw new GGenException("no <XMI.metamodel xmi.model=??? > value");
					}
					if ("".equals(metaModelVersion)) {
						throw new GGenException("no <XMI.metamodel xmi.version=??? > value");
					}
				}
			}
		}
	};

	/**
	 * Records an entry only when the first child of XMI.CorbaTypeCode is a plain CORBA primitive:
	 * String and Any map to String, Boolean to Boolean, Float to Float, Double to Double, Long to
	 * Integer and ULong to Long. A CORBA long is 32 bits, hence Integer, while an unsigned long
	 * needs Long. Alias, enum and struct codes get no entry, since processDataType creates an
	 * object for them.
	 */
	private void registerCorbaDataType(Element element) {
		final String xmiId = element.getAttribute("xmi.id"); //$NON-NLS-1$
		Iterable<Element> children = getElementNodes(element);
		for (Element el : children) {
			if ("DataType.typeCode".equals(el.getLocalName())) {
				for (Element element2 : getElementNodes(el)) {
					if ("XMI.CorbaTypeCode".equals(element2.getLocalName())) {
						Element cls = getElementNodes(element2).iterator().next();
						String name = cls.getLocalName();
						if ("XMI.CorbaTcString".equals(name)) {
							xmiIdPrimitiveNames.put(xmiId, "String");
						} else {
							if ("XMI.CorbaTcBoolean".equals(name)) {
								xmiIdPrimitiveNames.put(xmiId, "Boolean");
							} else {
								if ("XMI.CorbaTcFloat".equals(name)) {
									xmiIdPrimitiveNames.put(xmiId, "Float");
								} else {
									if ("XMI.CorbaTcDouble".equals(name)) {
										xmiIdPrimitiveNames.put(xmiId, "Double");
									} else {
										if ("XMI.CorbaTcLong".equals(name)) {
											xmiIdPrimitiveNames.put(xmiId, "Integer");
										} else {
											if ("XMI.CorbaTcULong".equals(name)) {
												xmiIdPrimitiveNames.put(xmiId, "Long");
											} else {
												if ("XMI.CorbaTcAny".equals(name)) {
													xmiIdPrimitiveNames.put(xmiId, "String");

												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Yields one string per child element, taken from that element's first text node.
	 */
	private Collection collectTextValues(Element field) {
		final Collection collection = new ArrayList();
		for (Element e : getElementNodes(field)) {
			collection.add(getTextValue(e));
		}
		return collection;
	}

	private String getTextValue(Element e) {
		// Only the first direct text node counts; an element with no direct text child throws.
		final NodeList childNodes = e.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			final Node item = childNodes.item(i);
			if (item.getNodeType() == Node.TEXT_NODE) {
				return item.getNodeValue();
			}
		}
		throw new RuntimeException();
	}

	private MDFObject readElement(Element element) {
		// Resolution comes first, then an xmi.uuid attribute overrides the UUID, then every
		// property is filled; a null result means the element is not a recognised model object,
		// and the caller decides what that means.
		MDFObject result = resolveElement(element);
		String uuidAtr = element.getAttribute("xmi.uuid");
		if (result != null) {
			if (!"".equals(uuidAtr)) {
				result.mdfSetUUID(uuidAtr);
			}
			processElementContent(result, element);
		}
		return result;
	}

	private Element removeTypeCodeElement(Iterable<Element> elements) {
		// Finds the first DataType.typeCode child with the literal prefix Model and detaches it
		// from the DOM through the iterator's remove; a type code written with any other prefix is
		// not found, and this throws.
		for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
			Element element = (Element) iterator.next();
			if ("DataType.typeCode".equals(element.getLocalName()) && "Model".equals(element.getPrefix())) {
				iterator.remove();
				return element;
			}
		}
		throw new RuntimeException("there is not any 'DataType.typeCode' element");
	}

	/**
	 * Turns a DataType element into a model object from its CORBA type code, which is first taken
	 * out of the DOM. An alias becomes an AliasType typed with the aliased enum, struct or
	 * primitive, following nested aliases to the end. An enum or struct without an alias becomes
	 * an EnumerationType or StructureType, and a plain primitive without an alias yields null.
	 * Example: typeCode, XMI.CorbaTypeCode, XMI.CorbaTcAlias, one wrapper, then XMI.CorbaTcString
	 * gives an AliasType typed String.
	 */
	public MDFObject processDataType(Element element) {
		MDFObject result = null;
		// remove 'DataType.typeCode'
		Element elementForProcess = removeTypeCodeElement(getElementNodes(element));
		// first child of XMI.CorbaTypeCode:
		// XMI.CorbaTcAlias
		// XMI.CorbaTcStruct
		// XMI.CorbaTcEnum
		// XMI.CorbaTcString
		// XMI.CorbaTcBoolean
		Element element2 = getElementNodes(getElementNodes(elementForProcess).iterator().next()).iterator().next();
		Element theSameElement2 = element2;
		if ("XMI.CorbaTcAlias".equals(theSameElement2.getLocalName())) {
			result = _repository.create(AliasType.class);
			Element aliasReferencedElement = getElementNodes(theSameElement2).iterator().next();
			theSameElement2 = getElementNodes(aliasReferencedElement).iterator().next();
			if ("XMI.CorbaTcAlias".equals(theSameElement2.getLocalName())) {
				theSameElement2 = processCorbaTcAlias(theSameElement2);
			}
		}
		String name = theSameElement2.getLocalName();
		if ("XMI.CorbaTcEnum".equals(name)) {
			result = processCorbaTcEnum(result, theSameElement2);
		} else {
			if ("XMI.CorbaTcStruct".equals(name)) {
				result = processCorbaTcStruct(result, theSameElement2);
			}
		}
		// set primitive
		if (result != null) {
			if ("XMI.CorbaTcString".equals(name)) {
				processPrimitiveType(result, "String");
			} else {
				if ("XMI.CorbaTcBoolean".equals(name)) {
					processPrimitiveType(result, "Boolean");
				} else {
					if ("XMI.CorbaTcLong".equals(name)) {
						processPrimitiveType(result, "Integer");
					} else {
						if ("XMI.CorbaTcULong".equals(name)) {
							processPrimitiveType(result, "Long");
						} else {
							if ("XMI.CorbaTcFloat".equals(name)) {
								processPrimitiveType(result, "Float");
							} else {
								if ("XMI.CorbaTcDouble".equals(name)) {
									processPrimitiveType(result, "Double");
								}
							}
						}
					}
				}
			}
			DataType dataType = (DataType) result;
			// Only the first of these attributes present, in the order tested, is copied; an
			// element with both visibility and name gets only its visibility here. When the
			// DataType is reached in the second pass, processElementContent sets its name and the
			// other ModelElement and GeneralizableElement fields from the element.
			if (!element.getAttribute("xmi.uuid").equals("")) {
				((MDFObjectImpl) dataType).mdfSetUUID(element.getAttribute("xmi.uuid"));
			} else if (!element.getAttribute("visibility").equals("")) {
				dataType.setVisibility((VisibilityKind) this._repository.forName("VisibilityKind", element.getAttribute("visibility")));
			} else if (!element.getAttribute("name").equals("")) {
				dataType.setName(element.getAttribute("name"));
			} else if (!element.getAttribute("isAbstract").equals("")) {
				dataType.setAbstract(Boolean.valueOf(element.getAttribute("isAbstract")));
			} else if (!element.getAttribute("isLeaf").equals("")) {
				dataType.setLeaf(Boolean.valueOf(element.getAttribute("isLeaf")));
			} else if (!element.getAttribute("isRoot").equals("")) {
				dataType.setRoot(Boolean.valueOf(element.getAttribute("isRoot")));
			} else if (!element.getAttribute("annotation").equals("")) {
				dataType.setAnnotation(element.getAttribute("annotation"));
			}

			return result;
		} else {
			return null;
		}
	}

	public final MDFObject processPrimitiveType(MDFObject dataType, String primitive) {
		// Sets the named built-in primitive as the object's type; the object must be a
		// TypedElement.
		PrimitiveType primitiveType = primitiveTypesByName.get(primitive);
		((TypedElement) dataType).setType(primitiveType);
		return dataType;
	}

	public Element processCorbaTcAlias(Element element) {
		// From an alias element, the aliased code is its first child's first child, and this
		// repeats while that code is again an alias. Example: Alias, X, Alias, Y, XMI.CorbaTcLong
		// returns the XMI.CorbaTcLong element.
		Element simpleType = getElementNodes(element).iterator().next();
		Element aliasReferencedElement = getElementNodes(simpleType).iterator().next();
		if ("XMI.CorbaTcAlias".equals(aliasReferencedElement.getLocalName())) {
			// second alias
			return processCorbaTcAlias(aliasReferencedElement);
		}
		return aliasReferencedElement;
	}

	public MDFObject processCorbaTcEnum(MDFObject result, Element theSameElement2) {
		// Creates an EnumerationType named by the xmi.tcName attribute, with one label per child
		// element in document order. Each label is the value of the first attribute in the child's
		// attribute map, so a label element with a single attribute gives that attribute's value.
		// When result is an alias, the enumeration becomes its type and the alias is returned
		// instead.
		EnumerationType enumerationType = (EnumerationType) _repository.create(EnumerationType.class);
		Node nameAttribute = findTcNameAttribute(theSameElement2.getAttributes());
		enumerationType.setName(nameAttribute.getNodeValue());
		for (Element enumElement : getElementNodes(theSameElement2)) {
			Node child = enumElement.getAttributes().item(0);
			enumerationType.getLabels().add(child.getNodeValue());
		}
		if (result == null) {
			return (MDFObjectImpl) enumerationType;
		} else {
			((AliasType) result).setType(enumerationType);
			return result;
		}
	}

	private Node findTcNameAttribute(NamedNodeMap attributes) {
		// Throws when xmi.tcName is absent, so every enum, struct and field code read here must
		// carry it.
		for (int i = 0; i < attributes.getLength(); i++) {
			final Node attribute = attributes.item(i);
			if ("xmi.tcName".equals(attribute.getLocalName())) {
				return attribute;
			}
		}
		throw new RuntimeException("Must be attribute xmi.tcName");

	}

	public MDFObject processCorbaTcStruct(MDFObject result, Element theSameElement2) {
		// Creates a StructureType named by xmi.tcName, with one StructureField per child element,
		// each contained by the structure; when result is an alias, the structure becomes the
		// alias's type.
		StructureType structureType = (StructureType) _repository.create(StructureType.class);
		Node nameAttribute = findTcNameAttribute(theSameElement2.getAttributes());
		structureType.setName(nameAttribute.getNodeValue());
		Iterable<Element> elementNodes = getElementNodes(theSameElement2);
		for (Element structElement : elementNodes) {
			StructureField field = processCorbaTcField(structElement);
			field.setContainer(structureType);
		}
		if (result == null) {
			return (MDFObjectImpl) structureType;
		} else {
			((TypedElement) result).setType(structureType);
			return result;
		}

	}

	public StructureField processCorbaTcField(Element theSameElement2) {
		// The field type comes from the first child's first child. Only the six CORBA primitives
		// below are mapped; any other code, such as a nested struct, leaves the field untyped.
		Node nameAttribute = findTcNameAttribute(theSameElement2.getAttributes());
		StructureField field = (StructureField) _repository.create(StructureField.class);
		field.setName(nameAttribute.getNodeValue());
		Element fieldTypeHost = getElementNodes(theSameElement2).iterator().next();
		fieldTypeHost = getElementNodes(fieldTypeHost).iterator().next();
		String name = fieldTypeHost.getLocalName();
		if ("XMI.CorbaTcString".equals(name)) {
			field.setType(primitiveTypesByName.get("String"));
		} else if ("XMI.CorbaTcBoolean".equals(name)) {
			field.setType(primitiveTypesByName.get("Boolean"));
		} else if ("XMI.CorbaTcLong".equals(name)) {
			field.setType(primitiveTypesByName.get("Integer"));
		} else if ("XMI.CorbaTcULong".equals(name)) {
			field.setType(primitiveTypesByName.get("Long"));
		} else if ("XMI.CorbaTcFloat".equals(name)) {
			field.setType(primitiveTypesByName.get("Float"));
		} else if ("XMI.CorbaTcDouble".equals(name)) {
			field.setType(primitiveTypesByName.get("Double"));
		}
		return field;
	}

	/**
	 * Returns a lazy view of the direct element children that skips text, comments and other node
	 * kinds; each iterator() call starts again from the first child, so the view can be walked
	 * more than once.
	 */
	protected Iterable<Element> getElementNodes(final Element element) {
		return new Iterable<Element>() {
			public Iterator<Element> iterator() {
				return new Iterator() {
					private Element upcomingElement = firstElementFrom(element.getFirstChild());
					private Element _currentElement;

					private Element firstElementFrom(Node node) {
						while (node != null) {
							if (node.getNodeType() == Node.ELEMENT_NODE) {
								return (Element) node;
							}
							node = node.getNextSibling();
						}
						return null;
					}

					public boolean hasNext() {
						if (upcomingElement != null) {
							return true;
						}
						return false;
					}

					public Element nextElement() {
						if (upcomingElement == null) {
							throw new NoSuchElementException();
						}
						Element oldUpcomingElement = upcomingElement;
						_currentElement = upcomingElement;
						// The following element is found before the current one is handed out, so
						// remove() can detach the current element without breaking the walk.
						upcomingElement = firstElementFrom(upcomingElement.getNextSibling());
						return oldUpcomingElement;
					}

					// Detaches the element last returned by next from its parent; calling it
					// before any next throws NoSuchElementException.
					public void remove() {
						if (_currentElement == null) {
							throw new NoSuchElementException();
						}
						_currentElement.getParentNode().removeChild(_currentElement);
					}

					public Object next() {
						return nextElement();
					}

				};
			}

		};

	}

	/**
	 * Always throws, reporting the element, its namespace and its xmi.id; read reaches it for
	 * every top-level content element that yields no object and is neither a DataType nor named
	 * PrimitiveTypes.
	 */
	protected void processAssociation(Element element) {
		final String nsUri = element.getNamespaceURI();
		final String className = element.getLocalName();
		throw new RuntimeException("Unknown xml element: " + element + " uri=" + nsUri + " xmi.id = " + element.getAttribute("xmi.id"));

	}

	/**
	 * Fills the object's properties by running one block for each MOF interface it implements, so
	 * it also gets the blocks of all its supertypes; a MofClass, for example, passes the
	 * Namespace, ModelElement and GeneralizableElement blocks. Every value goes through the field
	 * helpers, so each property may appear in attribute or element form, and enum text becomes a
	 * kind object through _repository.forName.
	 */
	protected void processElementContent(final MDFObject result, final Element element) {
		String nsUri;
		if (result instanceof Import) {
			nsUri = "omg.org/mof.Model/1.3";
			((Import) result).setVisibility((VisibilityKind) _repository.forName("VisibilityKind", processEnum(element, nsUri, "Import", "visibility")));
			((Import) result).setClustered(processBoolean(element, nsUri, "Import", "isClustered"));
			((Import) result).setImportedNamespace((Namespace) processReference(element, nsUri, "Import", "importedNamespace"));
		}
		final boolean is_Exception = result instanceof MofException;
		if (result instanceof AssociationEnd) {
			nsUri = "omg.org/mof.Model/1.3";
			((AssociationEnd) result).setNavigable(processBoolean(element, nsUri, "AssociationEnd", "isNavigable"));
			((AssociationEnd) result).setAggregation((AggregationKind) _repository.forName("AggregationKind", processEnum(element, nsUri, "AssociationEnd", "aggregation")));
			((AssociationEnd) result).setMultiplicity(processStruct(element, nsUri, "AssociationEnd", "multiplicity"));
			((AssociationEnd) result).setChangeable(processBoolean(element, nsUri, "AssociationEnd", "isChangeable"));
		}
		if (result instanceof Tag) {
			nsUri = "omg.org/mof.Model/1.3";
			((Tag) result).setTagId(processString(element, nsUri, "Tag", "tagId"));
			((Tag) result).getValues().addAll(processAnyCollection(element, nsUri, "Tag", "values", new ArrayList()));
			((Tag) result).getElements().addAll(processReferenceList(element, nsUri, "Tag", "elements", new ArrayList()));
		}
		if (result instanceof MofContainerElement) {
			nsUri = "omg.org/mof.Model/1.3";
			((MofContainerElement) result).getMofContainer().addAll(processReferenceList(element, nsUri, "MofContainerElement", "mofContainer", new ArrayList()));
		}
		if (result instanceof FileExtension) {
			nsUri = "omg.org/mof.Model/1.3";
			((FileExtension) result).setExtension(processString(element, nsUri, "FileExtension", "extension"));
			((FileExtension) result).setMimeType(processString(element, nsUri, "FileExtension", "mimeType"));
		}
		if (result instanceof MofClass) {
			nsUri = "omg.org/mof.Model/1.3";
			((MofClass) result).setSingleton(processBoolean(element, nsUri, "Class", "isSingleton"));
			((MofClass) result).setAttribute(processBoolean(element, nsUri, "Class", "isAttribute"));
		}
		if (result instanceof MofFile) {
			nsUri = "omg.org/mof.Model/1.3";
			((MofFile) result).getFileExtensions().addAll(processReferenceList(element, nsUri, "MofFile", "fileExtensions", new ArrayList()));
		}
		if (result instanceof MofContainer) {
			nsUri = "omg.org/mof.Model/1.3";
			((MofContainer) result).setMofContainerRoot((MofClass) processReference(element, nsUri, "MofContainer", "mofContainerRoot"));
			((MofContainer) result).getMofContainerOwner().addAll(processReferenceList(element, nsUri, "MofContainer", "mofContainerOwner", new ArrayList()));
		}
		if (result instanceof Parameter) {
			nsUri = "omg.org/mof.Model/1.3";
			((Parameter) result).setDirection((DirectionKind) _repository.forName("DirectionKind", processEnum(element, nsUri, "Parameter", "direction")));
			((Parameter) result).setMultiplicity(processStruct(element, nsUri, "Parameter", "multiplicity"));
		}
		if (result instanceof Operation) {
			nsUri = "omg.org/mof.Model/1.3";
			((Operation) result).setQuery(processBoolean(element, nsUri, "Operation", "isQuery"));
			((Operation) result).getExceptions().addAll(processReferenceList(element, nsUri, "Operation", "exceptions", new ArrayList()));
		}
		final boolean is_BehavioralFeature = result instanceof BehavioralFeature;
		// Contents are read before this object's own ModelElement fields, and readElement recurses
		// fully into each contained element, so nested objects are complete before their
		// container's name is set.
		if (result instanceof Namespace) {
			nsUri = "omg.org/mof.Model/1.3";
			((Namespace) result).getContents().addAll(processOwnedElements(element, nsUri, "Namespace", "contents", new ArrayList()));
		}
		if (result instanceof Constraint) {
			nsUri = "omg.org/mof.Model/1.3";
			((Constraint) result).setExpression(processAny(element, nsUri, "Constraint", "expression"));
			((Constraint) result).setLanguage(processString(element, nsUri, "Constraint", "language"));
			((Constraint) result).setEvaluationPolicy((EvaluationKind) _repository.forName("EvaluationKind", processEnum(element, nsUri, "Constraint", "evaluationPolicy")));
			((Constraint) result).getConstrainedElements().addAll(processReferenceList(element, nsUri, "Constraint", "constrainedElements", new HashSet()));
		}
		final boolean is_DataType = result instanceof DataType;
		if (result instanceof EnumerationType) {
			nsUri = "omg.org/mof.Model/1.3";
			((EnumerationType) result).getLabels().addAll(processAnyCollection(element, nsUri, "EnumerationType", "labels", new ArrayList()));
		}
		if (result instanceof MofPackage) {
			nsUri = "omg.org/mof.Model/1.3";
			((MofPackage) result).setNsURI(processString(element, nsUri, "Package", "nsURI"));
		}
		// Unlike the other flags, which default to false, isReadOnly defaults to true when it is
		// absent.
		if (result instanceof ModelElement) {
			nsUri = "omg.org/mof.Model/1.3";
			((ModelElement) result).setName(processString(element, nsUri, "ModelElement", "name"));
			((ModelElement) result).setAnnotation(processString(element, nsUri, "ModelElement", "annotation"));
			((MOFModelElementImpl) result).setReadOnly(processBoolean(element, nsUri, "ModelElement", "isReadOnly", true));
			((MOFModelElementImpl) result).setTimeStamp(processString(element, nsUri, "ModelElement", "timeStamp"));
		}
		if (result instanceof Association) {
			nsUri = "omg.org/mof.Model/1.3";
			((Association) result).setDerived(processBoolean(element, nsUri, "Association", "isDerived"));
			((Association) result).setMofContainerOfExcluded((MofContainer) processReference(element, nsUri, "Association", "mofContainerOfExcluded"));
		}
		if (result instanceof GeneralizableElement) {
			nsUri = "omg.org/mof.Model/1.3";
			((GeneralizableElement) result).setRoot(processBoolean(element, nsUri, "GeneralizableElement", "isRoot"));
			((GeneralizableElement) result).setLeaf(processBoolean(element, nsUri, "GeneralizableElement", "isLeaf"));
			((GeneralizableElement) result).setAbstract(processBoolean(element, nsUri, "GeneralizableElement", "isAbstract"));
			((GeneralizableElement) result).setVisibility((VisibilityKind) _repository.forName("VisibilityKind", processEnum(element, nsUri, "GeneralizableElement", "visibility")));
			((GeneralizableElement) result).getSupertypes().addAll(processReferenceList(element, nsUri, "GeneralizableElement", "supertypes", new ArrayList()));
		}
		final boolean is_Classifier = result instanceof Classifier;
		if (result instanceof Attribute) {
			nsUri = "omg.org/mof.Model/1.3";
			((Attribute) result).setDerived(processBoolean(element, nsUri, "Attribute", "isDerived"));
			((Attribute) result).setInitialValue(processString(element, nsUri, "Attribute", "initialValue"));
			((MOFAttributeImpl) result).setVolatile(processBoolean(element, nsUri, "Attribute", "isVolatile"));
			((Attribute) result).setPlacementOrder(processInt(element, nsUri, "Attribute", "placementOrder"));
			((Attribute) result).setAttributeKind((AttributeKind) _repository.forName("AttributeKind", processEnum(element, nsUri, "Attribute", "attributeKind")));
		}
		if (result instanceof Feature) {
			nsUri = "omg.org/mof.Model/1.3";
			((Feature) result).setScope((ScopeKind) _repository.forName("ScopeKind", processEnum(element, nsUri, "Feature", "scope")));
			((Feature) result).setVisibility((VisibilityKind) _repository.forName("VisibilityKind", processEnum(element, nsUri, "Feature", "visibility")));
		}
		if (result instanceof Constant) {
			nsUri = "omg.org/mof.Model/1.3";
			((Constant) result).setValue(processAny(element, nsUri, "Constant", "value"));
		}
		if (result instanceof Reference) {
			nsUri = "omg.org/mof.Model/1.3";
			((Reference) result).setReferencedEnd((AssociationEnd) processReference(element, nsUri, "Reference", "referencedEnd"));
		}
		// The type is read only when none is set yet, which keeps the type that processDataType
		// gave an AliasType from its type code.
		if (result instanceof TypedElement && ((TypedElement) result).getType() == null) {
			nsUri = "omg.org/mof.Model/1.3";
			((TypedElement) result).setType((Classifier) processReference(element, nsUri, "TypedElement", "type"));
		}
		if (result instanceof StructuralFeature) {
			nsUri = "omg.org/mof.Model/1.3";
			((StructuralFeature) result).setMultiplicity(processStruct(element, nsUri, "StructuralFeature", "multiplicity"));
			((StructuralFeature) result).setChangeable(processBoolean(element, nsUri, "StructuralFeature", "isChangeable"));
		}
	}

	/**
	 * Maps element names in the Model namespace to repository types: Class to MofClass, Exception
	 * to MofException, Package to MofPackage, and the rest by the same name. Anything else,
	 * including elements from another namespace, yields null. DataType goes through
	 * processDataType rather than a plain create.
	 */
	protected MDFObject createMDFObject(final Element element) {
		final String className = element.getLocalName();
		final String namespaceURI = element.getNamespaceURI();
		if ("DataType".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return processDataType(element);
		} else if ("Import".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(Import.class);
		} else if ("Exception".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(MofException.class);
		} else if ("AliasType".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {

			return _repository.create(AliasType.class);
		} else if ("AssociationEnd".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(AssociationEnd.class);
		} else if ("StructureField".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(StructureField.class);
		} else if ("Tag".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(Tag.class);
		} else if ("StructureType".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(StructureType.class);
		} else if ("MofContainer".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(MofContainer.class);
		} else if ("FileExtension".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(FileExtension.class);
		} else if ("Class".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(MofClass.class);
		} else if ("MofFile".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(MofFile.class);
		} else if ("Parameter".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(Parameter.class);
		} else if ("Operation".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(Operation.class);
		} else if ("Constraint".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(Constraint.class);
		} else if ("Package".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(MofPackage.class);
		} else if ("Association".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(Association.class);
		} else if ("PrimitiveType".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI) && _repository.getElementByXmiId(element.getAttribute("xmi.id")) == null) {
			return _repository.create(PrimitiveType.class);
		} else if ("Attribute".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(Attribute.class);
		} else if ("CollectionType".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(CollectionType.class);
		} else if ("Constant".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(Constant.class);
		} else if ("EnumerationType".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(EnumerationType.class);
		} else if ("Reference".equals(className) && "omg.org/mof.Model/1.3".equals(namespaceURI)) {
			return _repository.create(Reference.class);
		} 
		else {
			return null;
		}
	}

	protected MultiplicityType processStruct(Element element, String nsUri, String className, String fieldName) {
		// Reads a multiplicity in one of two layouts. A single Model:MultiplicityType child has
		// its lower, upper, is_ordered and is_unique read as fields. Otherwise the wrapper holds
		// four positional XMI.field children, so 1, -1, false, true gives lower 1, upper -1, not
		// ordered, unique. Without a wrapper the result is null, and an empty wrapper throws
		// NoSuchElementException.
		Element content = getFieldElement(element, nsUri, className, fieldName);
		if (content == null) {
			return null;
		}
		Iterator<Element> iterator = getElementNodes(content).iterator();
		final Element lower = iterator.next();
		final Element last = iterator.hasNext() ? iterator.next() : null;
		final Element isOrdered = iterator.hasNext() ? iterator.next() : null;
		final Element isUnique = iterator.hasNext() ? iterator.next() : null;

		// The MultiplicityType layout is chosen only when that element is the sole child and lies
		// in the MOF namespace.
		if (last == null && lower.getNamespaceURI().equals(MOF_NAMESPACE_URI) && lower.getLocalName().equals("MultiplicityType")) {
			return new MOFMultiplicityTypeImpl(
				processInt(lower, MOF_NAMESPACE_URI, "MultiplicityType", "lower"),
				processInt(lower, MOF_NAMESPACE_URI, "MultiplicityType", "upper"),
				processBoolean(lower, MOF_NAMESPACE_URI, "MultiplicityType", "is_ordered"),
				processBoolean(lower, MOF_NAMESPACE_URI, "MultiplicityType", "is_unique")				
				);
		}

		return new MOFMultiplicityTypeImpl(
			processXmiFieldInt(lower),
			processXmiFieldInt(last),
			processXmiFieldBoolean(isOrdered),
			processXmiFieldBoolean(isUnique)
		);

	}

	/**
	 * Reads the XMI file named by args[0] into a newly created MOFModelPackageImpl and writes the
	 * repository back as XMI 1.1 to args[1]; any other argument count throws.
	 */
	public static void main(String[] args) {
		try {
			if (args.length != 2) {
				throw new RuntimeException("need 2 parameters");
			}
			final String from = args[0];
			final String to = args[1];
			Class repositoryImplClass = Class.forName("ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl");
			XMI11MOF13ReaderDOM reader = new XMI11MOF13ReaderDOM();
			MDFOutermostPackage repository = (MDFOutermostPackage) repositoryImplClass.newInstance();
			reader.read((MOFModelPackageImpl) repository, from);
			// given the package, the writer carries the XMI.model and XMI.metamodel header over
			repository.getXMIWriter("1.1").write(new FileOutputStream(new File(to)), (RefPackage) repository);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new RuntimeException(e.toString());

		}
	}

	/**
	 * Return name model name of mof model file
	 */
	public String getModelName() throws GGenException {
		// Throws until a read or readModelInfo has stored a non-empty model name.
		if (_modelName == null || _modelName.equals("")) {
			throw new GGenException("no model name specfied in the mof file. See: <XMI.model xmi.model=??? > value");
		}
		return _modelName;
	}

	/**
	 * Return name model version of mof model file
	 */
	public String getModelVersion() throws GGenException {
		// Throws until a non-empty model version has been read.
		if (modelVersion == null || modelVersion.equals("")) {
			throw new GGenException("no model version specfied in the mof file. See: <XMI.model xmi.model=??? > value");
		}
		return modelVersion;
	}

	/** 
	 * Return name meta model name of mof model file
	 */
	public String getMetaModelName() throws GGenException {
		// Throws until a non-empty metamodel name has been read.
		if (metaModelName == null || metaModelName.equals("")) {
			throw new GGenException("no meta model name specfied in the mof file. See: <XMI.model xmi.metamodel=??? > value");
		}
		return metaModelName;
	}

	/**
	 * Return name meta model version of mof model file
	 */
	public String getMetaModelVersion() throws GGenException {
		// Throws until a non-empty metamodel version has been read.
		if (metaModelVersion == null || metaModelVersion.equals("")) {
			throw new GGenException("no meta model version specfied in the mof file. See: <XMI.model xmi.metamodel=??? > value");
		}
		return metaModelVersion;
	}

}
