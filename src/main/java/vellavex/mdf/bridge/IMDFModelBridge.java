package vellavex.mdf.bridge;

import vellavex.mdf.xmisynchronize.XMIExporterVersion;

import com.elredor.generalStore.model.GModelBridgeException;
import com.elredor.generalStore.model.IModelBridge;

import java.io.File;
import java.util.Set;

import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFFile;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.xmi.XMIReader;
import ru.jallezo.mdf.ext.xmi.XMIWriter;

/**
 * Bridge between the generic model store and MDF models. The store-side object type is always
 * MDFObject; the type parameters give the representation of objects, attributes and relations
 * exposed to callers.
 */
public interface IMDFModelBridge<T_Object, T_Attribute, T_Relation>
	extends
	IModelBridge<MDFObject, T_Object, T_Attribute, T_Relation> {
	
	/**
	 * Returns the outermost MDF package of the bridged model, the root through which its classes
	 * and instances are reached.
	 */
	public MDFOutermostPackage getGenericExtend();

	/**
	 * This method extracts the method name from a String.
	 *
	 * @param pMethodName
	 *            The string to extract the method name from
	 * @return The extracted method name
	 */
	public String extractMethodName(String pMethodName);

	/**
	 * This function creates a relation between two objects.
	 * 
	 * @param pRelationName
	 *            Relation name to create
	 * @param pTypeOfName
	 *            Type of relationship name (Element)
	 * @param pInstanceOfName
	 *            Type of instance name (ElementContainer)
	 * @return DETAILEDTRANSFORMATIONRESULTKIND
	 */
	public IModelTransformationDetailResult.DETAILEDTRANSFORMATIONRESULTKIND createMDFRelation(
		String pRelationName, String pTypeOfName, String pInstanceOfName);
	
	/**
	 * This method solves a composite relation and leaves a non-composite one
	 * (vice versa).
	 *
	 * @param pFrom
	 *            Element in relation
	 * @param pTo
	 *            Element in relation
	 * @param pRelName
	 *            Name of relation
	 * @return the detailed transformation result kind
	 */
	public IModelTransformationDetailResult.DETAILEDTRANSFORMATIONRESULTKIND makeNonCompositeRelation(
		MDFObject pFrom, MDFObject pTo, String pRelName);

	/**
	 * Creates an MDFObject by the given full qualified name if possible.
	 *
	 * @param pFullQualifiedName
	 *            The full qualified name of the MDFObject to get or create
	 * @return The MDFObject if it could be fetched. Null if not possible.
	 * @throws GModelBridgeException
	 *             maybe there was no UUID-File exported (maybe not existing for
	 *             that model.)
	 */
	public MDFObject createMDFObjectByName(String pFullQualifiedName)
		throws GModelBridgeException;

	/**
	 * Gets the classes' instances that have the same name as the given entry,
	 * except when a package is explicitly expected.
	 *
	 * @param pFullQualifiedName
	 *            The full qualified name of the MDFObject to get or create
	 * @param pPackage
	 *            The scope to search in
	 * @return the MDFObject
	 * @throws GModelBridgeException
	 *             maybe there was no UUID-File exported (maybe not existing for
	 *             that model.)
	 */
	public MDFObject createMDFObjectByName(String pFullQualifiedName,
		String pPackage) throws GModelBridgeException;
	
	/**
	 * Gets the instance of XMIWriter.
	 *
	 * @return the xMI writer
	 */
	public XMIWriter getXMIWriter();

	/**
	 * Gets the instance of XMIReader.
	 *
	 * @return the xMI reader
	 */
	public XMIReader getXMIReader();

	/**
	 * Save mDF model.
	 *
	 * @param pModelFile
	 *            the p model file
	 * @param pModel
	 *            the p model
	 * @param pSetUUIDMode
	 *            the p set uuid mode
	 * @return true, if successful
	 */
	public boolean saveModel(final File pModelFile, final MDFObject pModel,
		final boolean pSetUUIDMode);

	/**
	 * Save mDF model.
	 *
	 * @param pModelFile
	 *            the p model file
	 * @param pModel
	 *            the p model
	 * @param pMergeModels
	 *            the p merge models
	 * @param pSetUUIDMode
	 *            the p set uuid mode
	 * @return true, if successful
	 */
	public boolean saveModel(final File pModelFile, final MDFObject pModel,
		final Set<MDFFile> pMergeModels, final boolean pSetUUIDMode);

	/**
	 * Save mDF model.
	 *
	 * @param pModelFile
	 *            the p model file
	 * @param pModel
	 *            the p model
	 * @param pMergeModels
	 *            the p merge models
	 * @param pSetUUIDMode
	 *            the p set uuid mode
	 * @param pZipFiles
	 *            the p zip files
	 * @return true, if successful
	 */
	public boolean saveModel(final File pModelFile, final MDFObject pModel,
		final Set<MDFFile> pMergeModels, final boolean pSetUUIDMode,
		final boolean pZipFiles);

	/**
	 * Creates the default model.
	 *
	 * @return the model
	 * @throws GModelBridgeException
	 *             The dependant model does not exist
	 */
	public T_Object createDefaultModel() throws GModelBridgeException;

	/**
	 * Maps a JMI instance interface (a RefObject subtype) to the RefClass proxy class that creates
	 * and lists its instances. Throws ClassNotFoundException when no matching class can be loaded.
	 */
	public Class<? extends RefClass> getClassClassFromInterface(
		Class<?> interfaceClass)
		throws ClassNotFoundException;

	/**
	 * Gets the class for the name.
	 *
	 * @param argClassName
	 *            the arg class name
	 * @return the class for the name
	 * @throws ClassNotFoundException
	 *             the class not found exception
	 */
	Class<?> getClassForName(String argClassName)
		throws ClassNotFoundException;

	/**
	 * Write a specific value for an attribute.
	 *
	 * @param pAttributeName
	 *            the attribute name
	 * @param pValue1
	 *            the value to write without
	 *            serialization/deserialization
	 * @param pMDFClass
	 *            the model element
	 * @throws GModelBridgeException
	 *             There was an error (e.g. unexpected format)
	 */
	public void writeAttributeOnObject(String pAttributeName, String pValue1,
		MDFObject pMDFClass) throws GModelBridgeException;

	/**
	 * Write a specific value for an attribute.
	 *
	 * @param pAttributeName
	 *            the attribute name
	 * @param pValue
	 *            the value (may be serialized/deserialized)
	 * @param pMDFClass
	 *            the model element
	 * @param neededClasses
	 *            the classes that pValue should be casted to (and serialized
	 *            from)
	 */
	public void writeAttributeOnObject(final String pAttributeName,
		final String pValue, final MDFObject pMDFClass,
		final Class<?> neededClasses);

	/**
	 * Gets the fully qualified name of a model element.
	 *
	 * @param pClass
	 *            the model element to get the fully qualified name of
	 * @return The fully qualified name
	 */
	public String getUMLFullyQualifiedName(MDFObject pClass);

	/**
	 * Gets exactly one full fully qualified name of a model element.
	 *
	 * @param pName
	 *            The short name to get full fully qualified name from.
	 * @param pPackageRestraint
	 *            A package restraint (if you want to expect an element on a
	 *            special package or or packages).
	 * @return The full fully qualified name
	 */
	public String getUMLFullyQualifiedName(String pName,
		String pPackageRestraint);

	/**
	 * Gets the short 2 full name.
	 *
	 * @param qualifiedName
	 *            the qualified name
	 * @return the short 2 full name
	 */
	public String getShort2FullyName(final String qualifiedName);

	/**
	 * Retrieves the exporter identifier.
	 *
	 * @return The exporter identifier.
	 */
	public String getExporter();

	/**
	 * Retrieves the exporter version.
	 *
	 * @return The exporter version.
	 */
	public XMIExporterVersion getExporterVersion();

	/**
	 * Gets if the attribute of a specific
	 * instance is ordered or not.
	 *
	 * @param pObject
	 *            the object to get the information for the attribute from
	 *            (JMI)
	 * @param pAttr
	 *            the object attribute path string
	 * @return true if ordered, false otherwise
	 */
	public boolean isOrdered(final RefObject pObject, final String pAttr);
	
	/**
	 * Gets the meta model dependant storage for this bridge.
	 *
	 * @return the metamodel dependant storage
	 */
	public IMDFMetaModelInfo getMetamodelDependantStorage();

	/**
	 * Creates a further bridge of the same kind with the same type parameters, so that a second
	 * model can be handled without sharing this bridge's state.
	 */
	public IMDFModelBridge<T_Object, T_Attribute, T_Relation> createNewInstance();
}
