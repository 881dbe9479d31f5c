// Stand-in for the outside library vellavex.modelbridge (not served by any registry): the model bridge to an MDF repository, written from its callers.
package vellavex.modelbridge;

import vellavex.log.Log;
import vellavex.mdf.bridge.IMDFMetaModelInfo;
import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.mdf.bridge.IModelTransformationDetailResult.DETAILEDTRANSFORMATIONRESULTKIND;
import vellavex.mdf.util.UUIDFactory;
import vellavex.mdf.xmisynchronize.XMIExporterVersion;
import vellavex.mmregistry.IMetamodelIdentifier;
import vellavex.mmregistry.MetamodelIdentifier;

import com.elredor.generalStore.model.GModelBridgeException;
import com.elredor.generalStore.model.IMetaModelInfo;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.Namespace;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.ext.MDFFile;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.SimpleDate;
import ru.jallezo.mdf.ext.xmi.XMIReader;
import ru.jallezo.mdf.ext.xmi.XMIWriter;
import ru.jallezo.mdf.impl.MDFInputOutputUtils;
import ru.jallezo.mdf.impl.MDFRichText;
import ru.jallezo.mdf.impl.XMI11ReaderSAX2;

/**
 * The bridge to one MDF repository (an {@link MDFOutermostPackage}). Classes are named by the
 * fully qualified name of their JMI instance interface (e.g. "javax.jmi.model.MofClass") and
 * created through the repository; attributes and relations are named "Qualifier.Class.feature",
 * of which the last part is the feature name the repository objects understand. What the bridge
 * tells about relations (multiplicity, order, composition, opposite end) comes from the metamodel
 * of the repository ({@link MDFRepositoryMetaModelInfo}).
 */
public class MDFRepositoryBridge implements IMDFModelBridge<MDFObject, String, String> {

	private final MDFOutermostPackage repository;
	private final MDFRepositoryMetaModelInfo metaModelInfo;

	/**
	 * A bridge to the repository; it becomes the bridge of the repository.
	 */
	public MDFRepositoryBridge(MDFOutermostPackage repository) {
		this.repository = repository;
		this.metaModelInfo = new MDFRepositoryMetaModelInfo(repository);
		repository.setBridge(this);
	}

	@Override
	public MDFOutermostPackage getGenericExtend() {
		return repository;
	}

	/**
	 * A bridge to a new repository of the same kind (and the same metamodel) holding a new model:
	 * when this model has a model root, the new one has a model root of the same class (with a new
	 * UUID) and nothing else; otherwise it is empty.
	 */
	@Override
	public IMDFModelBridge<MDFObject, String, String> createNewInstance() {
		try {
			MDFOutermostPackage other = repository.getClass().getDeclaredConstructor().newInstance();
			if (repository.getMetaModel() != null) {
				other.setMetaModel(repository.getMetaModel());
			}
			for (MDFObject root : repository.getRoots()) {
				if (root.mdfIsModelRoot()) {
					other.create(root.mdfGetInterfaceClass()).setUUID(UUIDFactory.createUUID());
					break;
				}
			}
			return new MDFRepositoryBridge(other);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create a repository of " + repository.getClass().getName(), e);
		}
	}

	/**
	 * The last part of a qualified feature name ("javax.jmi.model.ModelElement.name" gives "name").
	 */
	@Override
	public String extractMethodName(String pMethodName) {
		if (pMethodName == null) {
			return null;
		}
		return pMethodName.substring(pMethodName.lastIndexOf('.') + 1);
	}

	@Override
	public String getUMLFullyQualifiedName(MDFObject pClass) {
		return pClass.mdfGetInterfaceClass().getName();
	}

	/**
	 * The interface class by its Java name, else by the metaclass name the repository's XMI reader
	 * knows (e.g. "Class" for MofClass); null when neither knows it.
	 */
	@Override
	public Class<?> getClassFromLocalName(String localName) {
		try {
			return getClassForName(localName);
		} catch (ClassNotFoundException e) {
			XMIReader reader = getXMIReader();
			return reader instanceof XMI11ReaderSAX2 ? ((XMI11ReaderSAX2) reader).getClass4LocalName(localName) : null;
		}
	}

	@Override
	public Class<?> getClassFromLocalName(String localName, String nsURI) {
		return getClassFromLocalName(localName);
	}

	/**
	 * A fully qualified interface name is loaded as it is; a simple name is looked for in the Java
	 * package of the repository's own interfaces.
	 */
	@Override
	public Class<?> getClassForName(String argClassName) throws ClassNotFoundException {
		String name = argClassName;
		if (name.indexOf('.') < 0) {
			name = repository.mdfGetInterfaceClass().getPackage().getName() + "." + name;
		}
		return Class.forName(name, true, repository.getClass().getClassLoader());
	}

	@Override
	public MDFObject createMDFObjectByName(String pFullQualifiedName) throws GModelBridgeException {
		Class<?> interfaceClass = getClassFromLocalName(pFullQualifiedName);
		if (interfaceClass == null) {
			throw new GModelBridgeException("unknown class " + pFullQualifiedName);
		}
		try {
			return repository.create(interfaceClass);
		} catch (RuntimeException e) {
			throw new GModelBridgeException("cannot create an object of class " + pFullQualifiedName, e);
		}
	}

	@Override
	public MDFObject createMDFObjectByName(String pFullQualifiedName, String pPackage) throws GModelBridgeException {
		return createMDFObjectByName(pFullQualifiedName);
	}

	/**
	 * Sets the attribute named by the last part of pAttributeName from its string form, converted
	 * to the feature type the object gives for it.
	 */
	@Override
	public void writeAttributeOnObject(String pAttributeName, String pValue1, MDFObject pMDFClass) throws GModelBridgeException {
		Class<?> type;
		try {
			type = pMDFClass.mdfGetFeatureType(extractMethodName(pAttributeName));
		} catch (IllegalArgumentException e) {
			throw new GModelBridgeException("unknown attribute " + pAttributeName + " of " + getUMLFullyQualifiedName(pMDFClass), e);
		}
		writeAttributeOnObject(pAttributeName, pValue1, pMDFClass, type);
	}

	@Override
	public void writeAttributeOnObject(String pAttributeName, String pValue, MDFObject pMDFClass, Class<?> neededClasses) {
		pMDFClass.mdfSetValue(extractMethodName(pAttributeName), convert(pValue, neededClasses));
	}

	/**
	 * The value of the type from its string form: strings, booleans, numbers, enumeration
	 * literals (through the forName method of the enumeration class "TypeEnum"), and dates (also
	 * SimpleDates) and rich texts as the MDF XMI writer writes them.
	 */
	private Object convert(String value, Class<?> type) {
		if (value == null || type == null || type == String.class || type == Object.class) {
			return value;
		}
		if (type == Boolean.class || type == boolean.class) {
			return Boolean.valueOf(value);
		}
		if (type == Integer.class || type == int.class) {
			return "*".equals(value) ? Integer.valueOf(-1) : Integer.valueOf(value);
		}
		if (type == Long.class || type == long.class) {
			return Long.valueOf(value);
		}
		if (type == Short.class || type == short.class) {
			return Short.valueOf(value);
		}
		if (type == Double.class || type == double.class) {
			return Double.valueOf(value);
		}
		if (type == Float.class || type == float.class) {
			return Float.valueOf(value);
		}
		if (RefEnum.class.isAssignableFrom(type)) {
			return createKindMDFObject(type.getName(), value);
		}
		if (type == Date.class) {
			return MDFObjectUtil.convertToDate(value);
		}
		if (type == SimpleDate.class) {
			Date date = MDFObjectUtil.convertToDate(value);
			return date != null ? new SimpleDate(date.getTime()) : null;
		}
		if (type == MDFRichText.class) {
			return MDFInputOutputUtils.convertExpressionToRichText(value);
		}
		throw new IllegalArgumentException("no string form for values of " + type.getName());
	}

	/**
	 * The enumeration literal of the type (simple or qualified interface name) with the given name:
	 * what the forName method of the class "TypeEnum" gives, or, for a Java enum "TypeEnum" without
	 * it (as GenMM generates them), the constant whose text is the name.
	 */
	@Override
	public Object createKindMDFObject(String typeName, String value) {
		try {
			Class<?> enumClass = getClassForName(getClassForName(typeName).getName() + "Enum");
			Method forName;
			try {
				forName = enumClass.getMethod("forName", String.class);
			} catch (NoSuchMethodException e) {
				if (!enumClass.isEnum()) {
					throw e;
				}
				for (Object literal : enumClass.getEnumConstants()) {
					if (literal.toString().equals(value)) {
						return literal;
					}
				}
				throw new IllegalArgumentException("no literal " + value + " of " + typeName);
			}
			return forName.invoke(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("no literal " + value + " of " + typeName, e);
		}
	}

	@Override
	public boolean isOrdered(RefObject pObject, String pAttr) {
		return metaModelInfo.isRelationOrdered((MDFObject) pObject, extractMethodName(pAttr));
	}

	@Override
	public boolean isComposite(String relationName) {
		return metaModelInfo.isRelationComposite(relationName);
	}

	@Override
	public boolean isOppositeComposite(String relationName) {
		return metaModelInfo.isOppositeRelationComposite(relationName);
	}

	/**
	 * Volatile attributes are those the metamodel marks so; none without a metamodel.
	 */
	@Override
	public boolean isVolatileAttribute(String attributeName) {
		return metaModelInfo.isVolatileAttribute(attributeName);
	}

	@Override
	public IMDFMetaModelInfo getMetamodelDependantStorage() {
		return metaModelInfo;
	}

	@Override
	public IMetaModelInfo getMetamodelInfo() {
		return metaModelInfo;
	}

	@Override
	public String getMetaModelDefinition() {
		return repository.getMetaModelName();
	}

	@Override
	public IMetamodelIdentifier getMetamodelIdentifier() {
		return new MetamodelIdentifier(repository.getMetaModelName(), repository.getMetaModelVersion());
	}

	@Override
	public XMIWriter getXMIWriter() {
		return repository.getXMIWriter(repository.getMetaModelName());
	}

	@Override
	public XMIReader getXMIReader() {
		return repository.getXMIReader(repository.getMetaModelName());
	}

	/**
	 * No exporter name of its own: the XMI writer names its application.
	 */
	@Override
	public String getExporter() {
		return null;
	}

	/**
	 * No exporter version of its own: the XMI writer writes its current version.
	 */
	@Override
	public XMIExporterVersion getExporterVersion() {
		return null;
	}

	/**
	 * The attribute "name"; an object whose class has none is labelled by what it has: its class
	 * name and UUID (refGetElementName).
	 */
	@Override
	public String getNameOfElement(MDFObject element) {
		try {
			return element instanceof ModelElement ? ((ModelElement) element).getName() : (String) element.mdfGetValue("name");
		} catch (IllegalArgumentException e) {
			return element.refGetElementName();
		}
	}

	@Override
	public void setNameOfElement(MDFObject element, String name) {
		element.mdfSetValue("name", name);
	}

	/**
	 * The class proxies of the repository for the classes of its metamodel (the MofClasses among
	 * the contents, and nested namespaces, of the metamodel roots); none without a metamodel.
	 */
	@Override
	public Collection<?> getAllUMLClasses() {
		List<RefClass> proxies = new ArrayList<RefClass>();
		MDFOutermostPackage metaModel = repository.getMetaModel();
		if (metaModel != null) {
			collectClassProxies(metaModel.getRoots(), proxies);
		}
		return proxies;
	}

	private void collectClassProxies(Collection<?> elements, List<RefClass> proxies) {
		for (Object element : elements) {
			if (element instanceof MofClass) {
				proxies.add(((RefPackage) repository).refGetClass((RefObject) element));
			} else if (element instanceof Namespace) {
				collectClassProxies(((Namespace) element).getContents(), proxies);
			}
		}
	}

	/**
	 * Links the object with the XMI id pInstanceOfName into the relation of the object with the
	 * XMI id pTypeOfName (the container); ERROR when one of them is not in the repository.
	 */
	@Override
	public DETAILEDTRANSFORMATIONRESULTKIND createMDFRelation(String pRelationName, String pTypeOfName, String pInstanceOfName) {
		return link(repository.getElementByXmiId(pTypeOfName), repository.getElementByXmiId(pInstanceOfName), pRelationName);
	}

	@Override
	public DETAILEDTRANSFORMATIONRESULTKIND makeNonCompositeRelation(MDFObject pFrom, MDFObject pTo, String pRelName) {
		return link(pFrom, pTo, pRelName);
	}

	/**
	 * Adds the target to a multi-valued relation of the source (unless it is there already) or
	 * sets a single-valued one.
	 */
	@SuppressWarnings("unchecked")
	private DETAILEDTRANSFORMATIONRESULTKIND link(MDFObject source, MDFObject target, String relationName) {
		if (source == null || target == null) {
			return DETAILEDTRANSFORMATIONRESULTKIND.ERROR;
		}
		String feature = extractMethodName(relationName);
		Object value = source.mdfGetValue(feature);
		if (value instanceof Collection) {
			if (!((Collection<Object>) value).contains(target)) {
				((Collection<Object>) value).add(target);
			}
		} else if (value != target) {
			source.mdfSetValue(feature, target);
		}
		return DETAILEDTRANSFORMATIONRESULTKIND.OK;
	}

	// What no caller of this stand-in uses.

	@Override
	public boolean saveModel(File pModelFile, MDFObject pModel, boolean pSetUUIDMode) {
		throw unsupported("saveModel");
	}

	@Override
	public boolean saveModel(File pModelFile, MDFObject pModel, Set<MDFFile> pMergeModels, boolean pSetUUIDMode) {
		throw unsupported("saveModel");
	}

	@Override
	public boolean saveModel(File pModelFile, MDFObject pModel, Set<MDFFile> pMergeModels, boolean pSetUUIDMode, boolean pZipFiles) {
		throw unsupported("saveModel");
	}

	@Override
	public MDFObject createDefaultModel() throws GModelBridgeException {
		throw unsupported("createDefaultModel");
	}

	@Override
	public Class<? extends RefClass> getClassClassFromInterface(Class<?> interfaceClass) throws ClassNotFoundException {
		throw unsupported("getClassClassFromInterface");
	}

	@Override
	public String getUMLFullyQualifiedName(String pName, String pPackageRestraint) {
		throw unsupported("getUMLFullyQualifiedName(String, String)");
	}

	@Override
	public String getShort2FullyName(String qualifiedName) {
		throw unsupported("getShort2FullyName");
	}


	@Override
	public List<?> getAllEnumerations() {
		throw unsupported("getAllEnumerations");
	}

	private static UnsupportedOperationException unsupported(String member) {
		Log.warning("the MDF repository bridge stand-in has no " + member);
		return new UnsupportedOperationException(member + " is not part of the MDF repository bridge stand-in");
	}
}
