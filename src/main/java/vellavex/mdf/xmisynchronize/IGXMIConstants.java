package vellavex.mdf.xmisynchronize;

/**
* Some constants regarding XMI export.
* 
*/
public interface IGXMIConstants 
{

	public static final int CONT_EMPTY = 0;
	public static final int CONT_ANY = 1;
	public static final int CONT_MIXED = 2;
	public static final int CONT_CHILDREN = 3;
	
	/**
	 * These type codes are indices into XMI_TYPE, so XMI_TYPE[XMI_ATTRIBUTE] is "XMI_ATTRIBUTE". A
	 * new code needs a name at the same position.
	 */
	public static final int XMI_UNKNOWN = 0;
	public static final int XMI_CLASS = 1;
	public static final int XMI_ASSOCIATION = 2;
	public static final int XMI_ATTRIBUTE = 3;
	public static final int XMI_META = 4;

	public static final String [] XMI_TYPE =
	{
		"XMI_UNKNOWN",
		"XMI_CLASS",
		"XMI_ASSOCIATION",
		"XMI_ATTRIBUTE",
		"XMI_META"
	};
	
	public static final String XMI_ATTR_ID = "xmi.id";
	public static final String XMI_ATTR_HREF = "href";
	public static final String XMI_ATTR_WRITE_XMIID = "isWriteXMIID";
	public static final String XMI_ATTR_WRITE_XMIUUID = "isWriteXMIUUID";
	public static final String XMI_ATTR_LABEL = "xmi.label";
	public static final String XMI_ATTR_UUID = "xmi.uuid";
	public static final String XMI_ATTR_VALUE = "xmi.value";
	public static final String XMI_ATTR_EXTENDER = "xmi.extender";
	public static final String XMI_ATTR_EXTENDERID = "xmi.extenderID";
	public static final String XMI_ATTR_VERSION = "xmi.version";
	public static final String XMI_ATTR_NAME = "xmi.name";
	public static final String XMI_ATTR_MAJOR_VERSION = "xmi.majorVersion";
	public static final String XMI_ATTR_MINOR_VERSION = "xmi.minorVersion";
 
	public static final String XMI_ELEM_XMI = "XMI"; 
	
	/**
	 * MDFXMIFileReader compares SAX local names against XMI_ELEM_HEADER, XMI_ELEM_CONTENT and
	 * XMI_ELEM_EXTENSIONS to switch section handlers. Changing these strings changes which handler
	 * receives which part of the file.
	 */
	public static final String XMI_ELEM_HEADER="XMI.header"; 
	
	public static final String XMI_ELEM_CONTENT="XMI.content"; 
	
	public static final String XMI_ELEM_EXTENSIONS = "XMI.extensions";
	
	public static final String XMI_ELEM_EXTENSION = "XMI.extension";
	
	public static final String XMI_ELEM_DOCUMENTATION="XMI.documentation"; 
	
	public static final String XMI_ELEM_OWNER="XMI.owner";
	public static final String XMI_ELEM_CONTACT="XMI.contact";
	public static final String XMI_ELEM_LONGDESCRIPTION="XMI.longDescription";
	public static final String XMI_ELEM_SHORTDESCRIPTION="XMI.shortDescription";

	public static final String XMI_ELEM_EXPORTER="XMI.exporter";
	public static final String XMI_ELEM_EXPORTERVERSION="XMI.exporterVersion";
	public static final String XMI_ELEM_EXPORTERID="XMI.exporterID";
	public static final String XMI_ELEM_NOTICE = "XMI.notice";

	public static final String XMI_ELEM_MODEL = "XMI.model";
	public static final String XMI_ELEM_METAMODEL = "XMI.metamodel";
	public static final String XMI_ELEM_DBMODEL = "XMI.dbmodel";
	
	public static final String XMI_ELEM_METAMETAMODEL = "XMI.metametamodel";
	public static final String XMI_ELEM_IMPORT = "XMI.import";

	public static final String XMI_ELEM_DIFFERENCE = "XMI.difference";
	
	public static final String XMI_ELEM_DELETE = "XMI.delete";
	public static final String XMI_ELEM_ADD = "XMI.add";
	public static final String XMI_ELEM_REPLACE = "XMI.replace";
	public static final String XMI_ELEM_REFERENCE = "XMI.reference";
	public static final String XMI_ELEM_FIELD = "XMI.field";
	public static final String XMI_ELEM_STRUCT = "XMI.struct";
	public static final String XMI_ELEM_SEQITEM = "XMI.seqItem";
	public static final String XMI_ELEM_SEQUENCE = "XMI.sequence";
	public static final String XMI_ELEM_ARRAYLEN = "XMI.arrayLen";
	public static final String XMI_ELEM_ARRAY = "XMI.array";
	public static final String XMI_ELEM_ENUM = "XMI.enum";
	public static final String XMI_ELEM_DISCRIM = "XMI.discrim";
	public static final String XMI_ELEM_UNION = "XMI.union";
	public static final String XMI_ELEM_ANY = "XMI.any";

	/**
	 * These repeat the values of XMI_ATTR_EXTENDER and XMI_ATTR_EXTENDERID. Both pairs of names
	 * must keep the same string.
	 */
	public static final String XMI_EXTENDER = "xmi.extender";
	public static final String XMI_EXTENDER_ID = "xmi.extenderID";
	
	/**
	 * These repeat XMI_ELEM_EXTENSION and XMI_ELEM_EXTENSIONS. The reader switches handlers on the
	 * XMI_ELEM_ form.
	 */
	public static final String XMI_EXTENSION = "XMI.extension";

	public static final String XMI_EXTENSIONS = "XMI.extensions";
	
	/**
	 * Name of the element that describes the Extension, that GSModeler added to XMI.
	 */
	public static final String GSOWNEDELEMENT = "GSExtension.GSExtendedNamespace.gsownedElement";
	/**
	 * Name of the element that describes the Extension, that GSModeler added to XMI.
	 */
	public static final String GSEXTENSIONS = "GSExtension.GSExtensions";
	
	/**
	 * Evaluates to "Element.extension".
	 */
	public static final String XMI_EXTENSION_REL = "Element" + "." + "extension";
	
	/**
	 * The new XMIExtensions are different from the predecessor: All Extension information is now stored in one XMIObject.
	 * Under Root object of the namespace.<br> 
	 * GSMODEL: meaning the local name without namespace.
	 */
	public static final String XMI_GSROOT_NODE = "GSExtension.GSRoot";
	/**
	 * Evaluates to "GSExtension.GSRoot.xmicontent". The next constant evaluates to
	 * "GSExtension.GSRoot.xmiextensions".
	 */
	public static final String XMI_GSROOT_CONTENT = XMI_GSROOT_NODE + "." + "xmicontent";
	public static final String XMI_GSROOT_EXTENSIONS = XMI_GSROOT_NODE + "." + "xmiextensions";

	/**
	 * Old way information to load data for regeneration of changes of read in revisions 
	 */
	public static final String XMI_EXTENSIONS_UUID2BRANCH_LOCAL_NAME = "Branch2UUID";
	/**
	 * Equal to the local name itself, without a prefix.
	 */
	public static final String XMI_EXTENSIONS_UUID2BRANCH = XMI_EXTENSIONS_UUID2BRANCH_LOCAL_NAME;
	public static final String XMI_EXTENSIONS_UUID2BRANCH_UUID_ATTRIBUTE = "uuid";
	public static final String XMI_EXTENSIONS_UUID2BRANCH_BRANCH_ATTRIBUTE = "branch";
	
	/**
	 * Contains all contexts, relevant to the model in that file, with a list of all replaced UUIDs in this context
	 * with direction from original UUID to replacement UUID. For merging purposes.
	 */	
	public static final String XMI_EXTENSIONS_CONTEXT_UUID_REPLACEMENTS_LOCAL_NAME = "ContextUUIDReplacements";
	/**
	 * Equal to the local name, with no prefix added.
	 */
	public static final String XMI_EXTENSIONS_CONTEXT_UUID_REPLACEMENTS =  XMI_EXTENSIONS_CONTEXT_UUID_REPLACEMENTS_LOCAL_NAME;
	public static final String XMI_EXTENSIONS_CONTEXT_UUID_REPLACEMENT_ORIGINAL_UUID_ATTRIBUTE = "originaluuid";
	public static final String XMI_EXTENSIONS_CONTEXT_UUID_REPLACEMENT_TARGET_UUID_ATTRIBUTE = "replacementuuid";
	

	
	/**
	 * New information on uuid to checkout state. This information is watched from ImportManager to proof if checkouts may be
	 * deleted, because they are irrelevant, since not real changes to checkin branch were recognized and CheckoutManager to register
	 * export files.
	 * GSMODEL: We remove the prefix for local names of store information. They will be attached, when creating object instances and
	 * elements.
	 */
	public static final String XMI_EXTENSIONS_UUID2CHECKOUT_LOCAL_NAME = "UUID2CheckoutStatus";
	/**
	 * Unlike the other mapping names, this one carries a prefix: "UML:UUID2CheckoutStatus". The
	 * prefix text matches UML_NS_PREFIX.
	 */
	public static final String XMI_EXTENSIONS_UUID2CHECKOUT = "UML:" + XMI_EXTENSIONS_UUID2CHECKOUT_LOCAL_NAME;
	public static final String XMI_EXTENSIONS_UUID2CHECKOUT_UUID_ATTRIBUTE = "uuid";
	public static final String XMI_EXTENSIONS_UUID2CHECKOUT_CHECKEDOUT_ATTRIBUTE = "checkedOut";
	
	public static final String XMI_EXTENSIONS_XMIID2CHECKOUT_LOCAL_NAME = "XMIID2CheckoutStatus";
	public static final String XMI_EXTENSIONS_XMIID2CHECKOUT = XMI_EXTENSIONS_XMIID2CHECKOUT_LOCAL_NAME;
	/**
	 * This mapping keys on "xmiid", while the UUID mappings key on "uuid". Both checkout mappings
	 * share the "checkedOut" attribute.
	 */
	public static final String XMI_EXTENSIONS_XMIID2CHECKOUT_UUID_ATTRIBUTE = "xmiid";
	public static final String XMI_EXTENSIONS_XMIID2CHECKOUT_CHECKEDOUT_ATTRIBUTE = "checkedOut";

	/**
	 * Old extension, still needed for reading information of XMI files, since Structured Synchronization.
	 */
	public static final String UML_NS_URI = "omg.org/UML/1.4";
	/**
	 * Must stay equal to the "UML:" prefix built into XMI_EXTENSIONS_UUID2CHECKOUT.
	 */
	public static final String UML_NS_PREFIX = "UML";
	
	/**
	 * Extender name, namespace URI and prefix are used as one set. Change them together.
	 */
	public static final String XMI_EXTENDER_VECTOR = "Example Tools GmbH";
	public static final String XMI_EXTENDER_NS_URI_VECTOR = "http://exampletools.example/";
	public static final String XMI_EXTENDER_NS_PREFIX_VECTOR = "exampletools";
	
}
