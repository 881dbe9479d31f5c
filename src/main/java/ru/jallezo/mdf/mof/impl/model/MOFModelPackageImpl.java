/*
 * Acts as the JMI ModelPackage for the MOF model. It maps JMI interfaces, class constants, plain
 * type names and RefObjects that name model elements to the objects that stand for them, and it
 * creates the model's enum and struct values. Name and RefObject lookups run through long
 * if-chains. Most end in lazy getter helpers, which ask the inherited repository's getMetaObject_2
 * once and keep the answer in a field. createMetaObject and create are the factories keyed by JMI
 * class constants. Both constructors fill the name-to-enum map that forName reads.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jmi.model.AggregationKind;
import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AliasType;
import javax.jmi.model.AliasTypeClass;
import javax.jmi.model.Aliases;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationClass;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.AssociationEndClass;
import javax.jmi.model.AttachesTo;
import javax.jmi.model.Attribute;
import javax.jmi.model.AttributeClass;
import javax.jmi.model.AttributeKindEnum;
import javax.jmi.model.BehavioralFeature;
import javax.jmi.model.BehavioralFeatureClass;
import javax.jmi.model.CanRaise;
import javax.jmi.model.Classifier;
import javax.jmi.model.ClassifierClass;
import javax.jmi.model.CollectionType;
import javax.jmi.model.CollectionTypeClass;
import javax.jmi.model.Constant;
import javax.jmi.model.ConstantClass;
import javax.jmi.model.Constrains;
import javax.jmi.model.Constraint;
import javax.jmi.model.ConstraintClass;
import javax.jmi.model.Contains;
import javax.jmi.model.DataType;
import javax.jmi.model.DataTypeClass;
import javax.jmi.model.DependsOn;
import javax.jmi.model.DirectionKind;
import javax.jmi.model.DirectionKindEnum;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.EnumerationTypeClass;
import javax.jmi.model.Exposes;
import javax.jmi.model.Feature;
import javax.jmi.model.FeatureClass;
import javax.jmi.model.FileExtension;
import javax.jmi.model.FileExtensionClass;
import javax.jmi.model.GeneralizableElement;
import javax.jmi.model.GeneralizableElementClass;
import javax.jmi.model.Generalizes;
import javax.jmi.model.Import;
import javax.jmi.model.ImportClass;
import javax.jmi.model.IsOfType;
import javax.jmi.model.MOFContainerClass;
import javax.jmi.model.ModelElement;
import javax.jmi.model.ModelElementClass;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofClassClass;
import javax.jmi.model.MofContainer;
import javax.jmi.model.MofException;
import javax.jmi.model.MofExceptionClass;
import javax.jmi.model.MofFile;
import javax.jmi.model.MofFileClass;
import javax.jmi.model.MofPackage;
import javax.jmi.model.MofPackageClass;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.Namespace;
import javax.jmi.model.NamespaceClass;
import javax.jmi.model.Operation;
import javax.jmi.model.OperationClass;
import javax.jmi.model.Parameter;
import javax.jmi.model.ParameterClass;
import javax.jmi.model.PrimitiveType;
import javax.jmi.model.PrimitiveTypeClass;
import javax.jmi.model.Reference;
import javax.jmi.model.ReferenceClass;
import javax.jmi.model.RefersTo;
import javax.jmi.model.ScopeKind;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.StructuralFeature;
import javax.jmi.model.StructuralFeatureClass;
import javax.jmi.model.StructureField;
import javax.jmi.model.StructureFieldClass;
import javax.jmi.model.StructureType;
import javax.jmi.model.StructureTypeClass;
import javax.jmi.model.Tag;
import javax.jmi.model.TagClass;
import javax.jmi.model.TypedElement;
import javax.jmi.model.TypedElementClass;
import javax.jmi.model.VisibilityKind;
import javax.jmi.model.VisibilityKindEnum;
import javax.jmi.primitivetypes.PrimitiveTypesPackage;
import javax.jmi.reflect.InvalidCallException;
import javax.jmi.reflect.RefAssociation;
import javax.jmi.reflect.RefBaseObject;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.RefStruct;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.ext.MDFBaseObject;
import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.xmi.XMIReader;
import ru.jallezo.mdf.ext.xmi.XMIWriter;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.mof.impl.MOFRepositoryImplXMIReader;
import ru.jallezo.mdf.mof.impl.MOFRepositoryImplXMIWriter;
import ru.jallezo.mdf.mof.impl.primitivetypes.MOFPrimitiveTypesPackageImpl;

/**
 * Serves both as an outermost package and as the model-level package object: for
 * ModelPackage.class, createMetaObject hands back this same instance. The four descriptive strings
 * below start as "not specified" and are reassigned only through the setMof... setters.
 */
public class MOFModelPackageImpl extends MDFOutermostPackageImpl implements ModelPackage {

	/**
	 * Read by mdfGetModelName. It keeps its default until setMofModelName stores a new value, null
	 * included. The next three fields follow the same pairing of a getter with a setter.
	 */
	private String modelName = "not specified";
	private String modelVersion = "not specified";
	private String metaModelName = "not specified";
	private String metaModelVersion = "not specified";

	/**
	 * Returns the stored reference as is; the value is a String, so callers cannot change it
	 * through the result.
	 */
	public String mdfGetModelName() {
		return modelName;
	}

	public String mdfGetModelVersion() {
		return modelVersion;
	}

	public String mdfGetMetaModelName() {
		return metaModelName;
	}

	public String mdfGetMetaModelVersion() {
		return metaModelVersion;
	}

	/**
	 * Stores the argument without checks, so a null passed here is what mdfGetModelName returns
	 * afterwards.
	 */
	public void setMofModelName(String modelName)
	{
		this.modelName = modelName;
	}

	public void setMofModelVersion(String modelVersion)
	{
		this.modelVersion = modelVersion;
	}

	public void setMofMetaModelName(String metaModelName)
	{
		this.metaModelName = metaModelName;
	}

	public void setMofMetaModelVersion(String metaModelVersion)
	{
		this.metaModelVersion = metaModelVersion;
	}

	/**
	 * Instance field initializers, _name2Enum among them, run before this body, so the map already
	 * exists when initNameToEnumMap fills it.
	 */
	public MOFModelPackageImpl()
	{
		initNameToEnumMap();
	}

	/**
	 * Order is super(proxied), then the field initializers, then the enum map fill. A wrapping
	 * package therefore resolves enum names through forName exactly as one built with the
	 * no-argument constructor.
	 */
	public MOFModelPackageImpl(MDFOutermostPackageImpl proxied)
	{
		super(proxied);
		initNameToEnumMap();
	}

	/**
	 * Resolves a JMI instance interface to its class proxy. It compares Class objects by identity
	 * and asks getMetaObject_2 for the matching ...Class interface. For example, Attribute.class
	 * leads to getMetaObject_2(AttributeClass.class), whose result is cast to MDFClass. Only the
	 * listed interfaces themselves match. A subinterface, an implementation class or an interface
	 * of another package falls through to the RuntimeException at the end.
	 */
	public MDFClass getMetaObjectProxyFromInterface(Class<? extends MDFObject> interfaceClass)
	{
		Class jmiInterfaceClass = interfaceClass; // raw: the MOF interfaces are not declared as MDFObject
		// Identity comparison is enough here because a class loader holds one Class object per
		// interface.
		if (jmiInterfaceClass == MofContainer.class)
			return (MDFClass) getMetaObject_2(MOFContainerClass.class);
		if (jmiInterfaceClass == StructureField.class)
			return (MDFClass) getMetaObject_2(StructureFieldClass.class);
		if (jmiInterfaceClass == AssociationEnd.class)
			return (MDFClass) getMetaObject_2(AssociationEndClass.class);
		if (jmiInterfaceClass == TypedElement.class)
			return (MDFClass) getMetaObject_2(TypedElementClass.class);
		if (jmiInterfaceClass == StructuralFeature.class)
			return (MDFClass) getMetaObject_2(StructuralFeatureClass.class);
		if (jmiInterfaceClass == MofException.class)
			return (MDFClass) getMetaObject_2(MofExceptionClass.class);
		if (jmiInterfaceClass == Reference.class)
			return (MDFClass) getMetaObject_2(ReferenceClass.class);
		if (jmiInterfaceClass == Parameter.class)
			return (MDFClass) getMetaObject_2(ParameterClass.class);
		if (jmiInterfaceClass == Namespace.class)
			return (MDFClass) getMetaObject_2(NamespaceClass.class);
		if (jmiInterfaceClass == MofClass.class)
			return (MDFClass) getMetaObject_2(MofClassClass.class);
		if (jmiInterfaceClass == MofFile.class)
			return (MDFClass) getMetaObject_2(MofFileClass.class);
		if (jmiInterfaceClass == DataType.class)
			return (MDFClass) getMetaObject_2(DataTypeClass.class);
		if (jmiInterfaceClass == GeneralizableElement.class)
			return (MDFClass) getMetaObject_2(GeneralizableElementClass.class);
		if (jmiInterfaceClass == StructureType.class)
			return (MDFClass) getMetaObject_2(StructureTypeClass.class);
		if (jmiInterfaceClass == CollectionType.class)
			return (MDFClass) getMetaObject_2(CollectionTypeClass.class);
		if (jmiInterfaceClass == Operation.class)
			return (MDFClass) getMetaObject_2(OperationClass.class);
		if (jmiInterfaceClass == PrimitiveType.class)
			return (MDFClass) getMetaObject_2(PrimitiveTypeClass.class);
		if (jmiInterfaceClass == AliasType.class)
			return (MDFClass) getMetaObject_2(AliasTypeClass.class);
		if (jmiInterfaceClass == EnumerationType.class)
			return (MDFClass) getMetaObject_2(EnumerationTypeClass.class);
		if (jmiInterfaceClass == Attribute.class)
			return (MDFClass) getMetaObject_2(AttributeClass.class);
		if (jmiInterfaceClass == BehavioralFeature.class)
			return (MDFClass) getMetaObject_2(BehavioralFeatureClass.class);
		if (jmiInterfaceClass == Association.class)
			return (MDFClass) getMetaObject_2(AssociationClass.class);
		if (jmiInterfaceClass == Constant.class)
			return (MDFClass) getMetaObject_2(ConstantClass.class);
		if (jmiInterfaceClass == Feature.class)
			return (MDFClass) getMetaObject_2(FeatureClass.class);
		if (jmiInterfaceClass == Constraint.class)
			return (MDFClass) getMetaObject_2(ConstraintClass.class);
		if (jmiInterfaceClass == Tag.class)
			return (MDFClass) getMetaObject_2(TagClass.class);
		if (jmiInterfaceClass == Classifier.class)
			return (MDFClass) getMetaObject_2(ClassifierClass.class);
		if (jmiInterfaceClass == ModelElement.class)
			return (MDFClass) getMetaObject_2(ModelElementClass.class);
		if (jmiInterfaceClass == FileExtension.class)
			return (MDFClass) getMetaObject_2(FileExtensionClass.class);
		if (jmiInterfaceClass == MofPackage.class)
			return (MDFClass) getMetaObject_2(MofPackageClass.class);
		if (jmiInterfaceClass == Import.class)
			return (MDFClass) getMetaObject_2(ImportClass.class);
		// Reached by any interface not listed above. A null argument passes every == test and then
		// fails here with NullPointerException when getName is called for the message.
		throw new RuntimeException("Unknow type: " + jmiInterfaceClass.getName()); 
	}

	/**
	 * Factory for the objects that stand for the model's classes, associations and packages, keyed
	 * by the JMI class constant. Each branch except ModelPackage builds a new object and passes
	 * this package to its constructor, so repeated calls with the same constant give distinct
	 * objects. Class proxies are keyed by their ...Class interface.
	 */
	protected MDFBaseObject createMetaObject(Class metaClass)
	{
		if (metaClass == MOFContainerClass.class)
			return new MOFContainerClassImpl(this);
		if (metaClass == StructureFieldClass.class)
			return new MOFStructureFieldClassImpl(this);
		if (metaClass == AssociationEndClass.class)
			return new MOFAssociationEndClassImpl(this);
		if (metaClass == TypedElementClass.class)
			return new MOFTypedElementClassImpl(this);
		if (metaClass == StructuralFeatureClass.class)
			return new MOFStructuralFeatureClassImpl(this);
		if (metaClass == MofExceptionClass.class)
			return new MOFMofExceptionClassImpl(this);
		if (metaClass == ReferenceClass.class)
			return new MOFReferenceClassImpl(this);
		if (metaClass == ParameterClass.class)
			return new MOFParameterClassImpl(this);
		if (metaClass == NamespaceClass.class)
			return new MOFNamespaceClassImpl(this);
		if (metaClass == MofClassClass.class)
			return new MOFMofClassClassImpl(this);
		if (metaClass == MofFileClass.class)
			return new MOFMofFileClassImpl(this);
		if (metaClass == DataTypeClass.class)
			return new MOFDataTypeClassImpl(this);
		if (metaClass == GeneralizableElementClass.class)
			return new MOFGeneralizableElementClassImpl(this);
		if (metaClass == StructureTypeClass.class)
			return new MOFStructureTypeClassImpl(this);
		if (metaClass == CollectionTypeClass.class)
			return new MOFCollectionTypeClassImpl(this);
		if (metaClass == OperationClass.class)
			return new MOFOperationClassImpl(this);
		if (metaClass == PrimitiveTypeClass.class)
			return new MOFPrimitiveTypeClassImpl(this);
		if (metaClass == AliasTypeClass.class)
			return new MOFAliasTypeClassImpl(this);
		if (metaClass == EnumerationTypeClass.class)
			return new MOFEnumerationTypeClassImpl(this);
		if (metaClass == AttributeClass.class)
			return new MOFAttributeClassImpl(this);
		if (metaClass == BehavioralFeatureClass.class)
			return new MOFBehavioralFeatureClassImpl(this);
		if (metaClass == AssociationClass.class)
			return new MOFAssociationClassImpl(this);
		if (metaClass == ConstantClass.class)
			return new MOFConstantClassImpl(this);
		if (metaClass == FeatureClass.class)
			return new MOFFeatureClassImpl(this);
		if (metaClass == ConstraintClass.class)
			return new MOFConstraintClassImpl(this);
		if (metaClass == TagClass.class)
			return new MOFTagClassImpl(this);
		if (metaClass == ClassifierClass.class)
			return new MOFClassifierClassImpl(this);
		if (metaClass == ModelElementClass.class)
			return new MOFModelElementClassImpl(this);
		if (metaClass == FileExtensionClass.class)
			return new MOFFileExtensionClassImpl(this);
		if (metaClass == MofPackageClass.class)
			return new MOFMofPackageClassImpl(this);
		if (metaClass == ImportClass.class)
			return new MOFImportClassImpl(this);

		// From here on, association objects are keyed by the association interface itself, such as
		// CanRaise.class, rather than by a ...Class interface.
		if (metaClass == CanRaise.class)
			return new MOFCanRaiseImpl(this);
		if (metaClass == Constrains.class)
			return new MOFConstrainsImpl(this);
		if (metaClass == RefersTo.class)
			return new MOFRefersToImpl(this);
		if (metaClass == AttachesTo.class)
			return new MOFAttachesToImpl(this);
		if (metaClass == IsOfType.class)
			return new MOFIsOfTypeImpl(this);
		if (metaClass == Exposes.class)
			return new MOFExposesImpl(this);
		if (metaClass == DependsOn.class)
			return new MOFDependsOnImpl(this);
		if (metaClass == Aliases.class)
			return new MOFAliasesImpl(this);
		if (metaClass == Contains.class)
			return new MOFContainsImpl(this);
		if (metaClass == Generalizes.class)
			return new MOFGeneralizesImpl(this);
		// Returning this instead of a new object makes the package its own meta-object for the
		// ModelPackage constant.
		if (metaClass == ModelPackage.class)
			return this;
		// The primitive-types package is built around this package anew on every call that reaches
		// this branch.
		if (metaClass == PrimitiveTypesPackage.class)
			return new MOFPrimitiveTypesPackageImpl(this);
		// Any other constant ends here, including instance interfaces such as Attribute.class,
		// which only create accepts.
		throw new RuntimeException("Unknown class: " + metaClass.getName()); 
	}

	/**
	 * Builds a new model element for a JMI instance interface and passes this package to its
	 * constructor. Only the listed interfaces are accepted. ModelElement, Namespace, Classifier,
	 * TypedElement and the other unlisted interfaces reach the RuntimeException, as does every
	 * ...Class interface. A null argument fails with NullPointerException while the message is
	 * built.
	 */
	public MDFObject create(Class interfaceType)
	{
		if (interfaceType == MofContainer.class)
			return new MOFContainerImpl(this);
		if (interfaceType == StructureField.class)
			return new MOFStructureFieldImpl(this);
		if (interfaceType == AssociationEnd.class)
			return new MOFAssociationEndImpl(this);
		if (interfaceType == MofException.class)
			return new MOFMofExceptionImpl(this);
		if (interfaceType == Reference.class)
			return new MOFReferenceImpl(this);
		if (interfaceType == Parameter.class)
			return new MOFParameterImpl(this);
		if (interfaceType == MofClass.class)
			return new MOFMofClassImpl(this);
		if (interfaceType == MofFile.class)
			return new MOFMofFileImpl(this);
		if (interfaceType == StructureType.class)
			return new MOFStructureTypeImpl(this);
		if (interfaceType == CollectionType.class)
			return new MOFCollectionTypeImpl(this);
		if (interfaceType == Operation.class)
			return new MOFOperationImpl(this);
		if (interfaceType == PrimitiveType.class)
			return new MOFPrimitiveTypeImpl(this);
		if (interfaceType == AliasType.class)
			return new MOFAliasTypeImpl(this);
		if (interfaceType == EnumerationType.class)
			return new MOFEnumerationTypeImpl(this);
		if (interfaceType == Attribute.class)
			return new MOFAttributeImpl(this);
		if (interfaceType == FileExtension.class)
			return new MOFFileExtensionImpl(this);
		if (interfaceType == Association.class)
			return new MOFAssociationImpl(this);
		if (interfaceType == Constant.class)
			return new MOFConstantImpl(this);
		if (interfaceType == Constraint.class)
			return new MOFConstraintImpl(this);
		if (interfaceType == Tag.class)
			return new MOFTagImpl(this);
		if (interfaceType == MofPackage.class)
			return new MOFMofPackageImpl(this);
		if (interfaceType == Import.class)
			return new MOFImportImpl(this);
		throw new RuntimeException("Unknown class: " + interfaceType.getName()); 
	}

	/**
	 * Maps each RefObject passed to getMetaObject to the object it resolved to. Keys compare by
	 * the RefObject's equals and hashCode, so two distinct RefObjects naming the same element get
	 * separate entries unless they are equal. A lookup that throws stores nothing.
	 */
	Map _metaObject2BaseObject = new HashMap();
	/**
	 * Resolves a RefObject that names a MOF class, association or package. A cache hit returns at
	 * once. On a miss, the qualified name is tested against each known name in turn, the chosen
	 * JMI class constant goes to getMetaObject_2, and the result is cached under the same key. For
	 * example, a RefObject that checkQualifiedName matches with "Model" and "Attribute" selects
	 * AttributeClass.class.
	 */
	public RefBaseObject getMetaObject(RefObject jmiMofClass)
	{
		RefBaseObject result = (RefBaseObject) _metaObject2BaseObject.get(jmiMofClass); 
		// A stored null looks the same as a missing key, so a null from getMetaObject_2 is looked
		// up again on every call.
		if (result != null)	return result;
		Class metaClass = null;

		// Class names map to their ...Class proxy interface and association names to the
		// association interface itself, the same constants that createMetaObject handles. The
		// one-part names "Model" and "PrimitiveTypes" are tested only after every two-part name
		// has failed. A name that matches nothing throws TypeMismatchException with null
		// arguments.
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "StructureField"))
			metaClass = StructureFieldClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "AssociationEnd"))
			metaClass = AssociationEndClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "TypedElement"))
			metaClass = TypedElementClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "StructuralFeature"))
			metaClass = StructuralFeatureClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "MofException"))
			metaClass = MofExceptionClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "Reference"))
			metaClass = ReferenceClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "Parameter"))
			metaClass = ParameterClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "Namespace"))
			metaClass = NamespaceClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "MofClass"))
			metaClass = MofClassClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "MofFile"))
			metaClass = MofFileClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "DataType"))
			metaClass = DataTypeClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "GeneralizableElement"))
			metaClass = GeneralizableElementClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "StructureType"))
			metaClass = StructureTypeClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "CollectionType"))
			metaClass = CollectionTypeClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "Operation"))
			metaClass = OperationClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "PrimitiveType"))
			metaClass = PrimitiveTypeClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "AliasType"))
			metaClass = AliasTypeClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "EnumerationType"))
			metaClass = EnumerationTypeClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "Attribute"))
			metaClass = AttributeClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "BehavioralFeature"))
			metaClass = BehavioralFeatureClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "Association"))
			metaClass = AssociationClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "Constant"))
			metaClass = ConstantClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "Feature"))
			metaClass = FeatureClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "Constraint"))
			metaClass = ConstraintClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "Tag"))
			metaClass = TagClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "Classifier"))
			metaClass = ClassifierClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "ModelElement"))
			metaClass = ModelElementClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "FileExtension"))
			metaClass = FileExtensionClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "MofPackage"))
			metaClass = MofPackageClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "Import"))
			metaClass = ImportClass.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "CanRaise"))
			metaClass = CanRaise.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "Constrains"))
			metaClass = Constrains.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "RefersTo"))
			metaClass = RefersTo.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "AttachesTo"))
			metaClass = AttachesTo.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "IsOfType"))
			metaClass = IsOfType.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "Exposes"))
			metaClass = Exposes.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "DependsOn"))
			metaClass = DependsOn.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "Aliases"))
			metaClass = Aliases.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "Contains"))
			metaClass = Contains.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model", "Generalizes"))
			metaClass = Generalizes.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "Model"))
			metaClass = ModelPackage.class;
		else
		if (MDFBaseObjectImpl.checkQualifiedName(jmiMofClass, "PrimitiveTypes"))
			metaClass = PrimitiveTypesPackage.class;
		else throw new TypeMismatchException(null, null, null);

		// The repository call runs first. Its result, whatever it is, is stored for this key
		// before being returned, so later calls with an equal RefObject skip the name chain.
		result = getMetaObject_2(metaClass); _metaObject2BaseObject.put(jmiMofClass, result);
		return result;
	}


	/**
	 * Method returns XMIReader implementation for this repository
	 * implementation
	 */
	public XMIReader getXMIReader(String xmiVersion)
	{
		// xmiVersion is ignored, and each call builds its own reader object.
		return new MOFRepositoryImplXMIReader();
	}

	/**
	 * Method returns XMIWriter implementation for this repository
	 * implementation
	 */
	public XMIWriter getXMIWriter(String xmiVersion)
	{
		// As with the reader, the version argument plays no part, and each call returns a fresh
		// writer object.
		return new MOFRepositoryImplXMIWriter();
	}

	/**
	 * Each key is the enum literal name directly followed by its type name, the format forName
	 * relies on. Both constructors fill this map.
	 */
	Map<String, RefEnum> _name2Enum = new HashMap<String, RefEnum>();
	/**
	 * Registers every literal of the five enumeration kinds under its joined key. Each key is
	 * distinct, because a second put with the same key would silently replace the first literal.
	 */
	private void initNameToEnumMap()
	{
		// VisibilityKind
		_name2Enum.put("public_visVisibilityKind", VisibilityKindEnum.PUBLIC_VIS);
		// Visibility literals keep their _vis suffix in the key, so protected_vis joined with
		// VisibilityKind gives protected_visVisibilityKind.
		_name2Enum.put("protected_visVisibilityKind", VisibilityKindEnum.PROTECTED_VIS);
		_name2Enum.put("private_visVisibilityKind", VisibilityKindEnum.PRIVATE_VIS);

		// ScopeKind
		_name2Enum.put("instance_levelScopeKind", ScopeKindEnum.INSTANCE_LEVEL);
		// The ScopeKind keys end in ScopeKind, so instance_level and classifier_level become
		// instance_levelScopeKind and classifier_levelScopeKind.
		_name2Enum.put("classifier_levelScopeKind", ScopeKindEnum.CLASSIFIER_LEVEL);

		// AggregationKind
		_name2Enum.put("noneAggregationKind", AggregationKindEnum.NONE);
		// Aggregation literals have no suffix of their own, so "shared" plus the type name is
		// simply sharedAggregationKind.
		_name2Enum.put("sharedAggregationKind", AggregationKindEnum.SHARED);
		_name2Enum.put("compositeAggregationKind", AggregationKindEnum.COMPOSITE);

		// DirectionKind
		_name2Enum.put("in_dirDirectionKind", DirectionKindEnum.IN_DIR);
		_name2Enum.put("out_dirDirectionKind", DirectionKindEnum.OUT_DIR);
		_name2Enum.put("inout_dirDirectionKind", DirectionKindEnum.INOUT_DIR);
		_name2Enum.put("return_dirDirectionKind", DirectionKindEnum.RETURN_DIR);

		// AttributeKind
		_name2Enum.put("configurationAttributeAttributeKind", AttributeKindEnum.CONFIGURATION_ATTRIBUTE);
		// AttributeKind literals are camel-case. forName("AttributeKind", "elementAttribute")
		// builds elementAttributeAttributeKind and returns ELEMENT_ATTRIBUTE.
		_name2Enum.put("elementAttributeAttributeKind", AttributeKindEnum.ELEMENT_ATTRIBUTE);
		_name2Enum.put("versionAttributeAttributeKind", AttributeKindEnum.VERSION_ATTRIBUTE);
		_name2Enum.put("nonFinalizableContextAttributeAttributeKind", AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE);
		_name2Enum.put("nonFinalizableVersionAttributeAttributeKind", AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE);
	}
	
	// keys are the value name followed by the enum type name
	public RefEnum forName(String typeName, String name)
	{
		// Joins name then typeName and looks up the result. forName("ScopeKind", "instance_level")
		// forms instance_levelScopeKind and returns INSTANCE_LEVEL. Unknown pairs give null rather
		// than an exception, and a null argument becomes the text "null" in the join and simply
		// misses. Because there is no separator, only the joined text counts: forName("Kind",
		// "instance_levelScope") finds the same literal.
		return _name2Enum.get(name + typeName);
	}
	
	/**
	 * Looks up a literal with chained equals tests on separate type and value names instead of the
	 * map. It covers VisibilityKind, ScopeKind, AggregationKind and DirectionKind. AttributeKind
	 * names, unknown values and null arguments all end at return null.
	 */
	public RefEnum forNameOld(String jmiEnumName, String enumValueName)
	{
		if ("VisibilityKind".equals(jmiEnumName))
		{
			if ("public_vis".equals(enumValueName)) return VisibilityKindEnum.PUBLIC_VIS;
			if ("protected_vis".equals(enumValueName)) return VisibilityKindEnum.PROTECTED_VIS;
			if ("private_vis".equals(enumValueName)) return VisibilityKindEnum.PRIVATE_VIS;
		}

		// If the type name matched above but the value did not, control still reaches this and the
		// later type tests. None of them can match, so the method returns null.
		if ("ScopeKind".equals(jmiEnumName))
		{
			if ("instance_level".equals(enumValueName)) return ScopeKindEnum.INSTANCE_LEVEL;
			if ("classifier_level".equals(enumValueName)) return ScopeKindEnum.CLASSIFIER_LEVEL;
		}

		if ("AggregationKind".equals(jmiEnumName))
		{
			if ("none".equals(enumValueName)) return AggregationKindEnum.NONE;
			if ("shared".equals(enumValueName)) return AggregationKindEnum.SHARED;
			if ("composite".equals(enumValueName)) return AggregationKindEnum.COMPOSITE;
		}

		if ("DirectionKind".equals(jmiEnumName))
		{
			if ("in_dir".equals(enumValueName)) return DirectionKindEnum.IN_DIR;
			if ("out_dir".equals(enumValueName)) return DirectionKindEnum.OUT_DIR;
			if ("inout_dir".equals(enumValueName)) return DirectionKindEnum.INOUT_DIR;
			if ("return_dir".equals(enumValueName)) return DirectionKindEnum.RETURN_DIR;
		}
		return null;
	}

	// helper
    ModelElementClass modelElementClass = null;
	/**
	 * Resolves the ModelElement class proxy through the inherited repository on first use and
	 * keeps it in modelElementClass, so later calls skip the repository. A null answer is asked
	 * for again on the next call. An answer of another type fails the cast with
	 * ClassCastException. The getters below for other classes and associations repeat this pattern
	 * with their own fields.
	 */
	public ModelElementClass getModelElement()
	{
		if (modelElementClass == null) modelElementClass = (ModelElementClass)
			repository.getMetaObject_2(ModelElementClass.class);
		return modelElementClass;
	}

	// helper
    FileExtensionClass fileExtensionClass = null;
	/**
	 * Backs refGetClass for FileExtension. refGetAllClasses asks the repository directly instead
	 * of reading this field.
	 */
	public FileExtensionClass getFileExtension()
	{
		if (fileExtensionClass == null) fileExtensionClass = (FileExtensionClass)
			repository.getMetaObject_2(FileExtensionClass.class);
		return fileExtensionClass;
	}

	// factory
	public VisibilityKind createVisibilityKind(String name)
	{
		// Maps an exact, case-sensitive literal name to the shared enum constant. Any other name,
		// null included, reaches the RuntimeException, which carries no message. refCreateEnum
		// sends VisibilityKind requests here.
		if ("public_vis".equals(name)) return VisibilityKindEnum.PUBLIC_VIS;
		if ("protected_vis".equals(name)) return VisibilityKindEnum.PROTECTED_VIS;
		if ("private_vis".equals(name)) return VisibilityKindEnum.PRIVATE_VIS;
		throw new RuntimeException();
	}

	// helper
    NamespaceClass namespaceClass = null;
	/**
	 * refGetClass returns this cached proxy both for a RefObject naming Model Namespace and for
	 * the plain name "Namespace".
	 */
	public NamespaceClass getNamespace()
	{
		if (namespaceClass == null) namespaceClass = (NamespaceClass)
			repository.getMetaObject_2(NamespaceClass.class);
		return namespaceClass;
	}

	// helper
    GeneralizableElementClass generalizableElementClass = null;
	/**
	 * Cached in generalizableElementClass after the first repository answer that is not null.
	 */
	public GeneralizableElementClass getGeneralizableElement()
	{
		if (generalizableElementClass == null) generalizableElementClass = (GeneralizableElementClass)
			repository.getMetaObject_2(GeneralizableElementClass.class);
		return generalizableElementClass;
	}

	// helper
    TypedElementClass typedElementClass = null;
	/**
	 * Same lazy lookup, keyed by TypedElementClass.class.
	 */
	public TypedElementClass getTypedElement()
	{
		if (typedElementClass == null) typedElementClass = (TypedElementClass)
			repository.getMetaObject_2(TypedElementClass.class);
		return typedElementClass;
	}

	// helper
    ClassifierClass classifierClass = null;
	/**
	 * Cached once resolved; a RefObject naming Classifier or the string "Classifier" both lead
	 * here.
	 */
	public ClassifierClass getClassifier()
	{
		if (classifierClass == null) classifierClass = (ClassifierClass)
			repository.getMetaObject_2(ClassifierClass.class);
		return classifierClass;
	}

	// helper
    MofClassClass mofClassClass = null;
	/**
	 * Returns the MofClass proxy, the same object on every call once the repository has answered.
	 */
	public MofClassClass getMofClass()
	{
		if (mofClassClass == null) mofClassClass = (MofClassClass)
			repository.getMetaObject_2(MofClassClass.class);
		return mofClassClass;
	}

	// helper
    MofFileClass mofFileClass = null;
	/**
	 * Lazy like the helpers above; refGetClass uses it for MofFile names.
	 */
	public MofFileClass getMofFile()
	{
		if (mofFileClass == null) mofFileClass = (MofFileClass)
			repository.getMetaObject_2(MofFileClass.class);
		return mofFileClass;
	}


	// factory
	public MultiplicityType createMultiplicityType(int lower, int upper, boolean isOrdered, boolean isUnique)
	{
		// Each call builds a new MOFMultiplicityTypeImpl from the four values in parameter order.
		// refCreateStruct fills them from a list, so [0, 5, true, false] gives lower 0, upper 5,
		// isOrdered true and isUnique false.
		return new MOFMultiplicityTypeImpl(lower, upper, isOrdered, isUnique);
	}

	// helper
    DataTypeClass dataTypeClass = null;
	/**
	 * Cached DataType proxy, fetched with DataTypeClass.class on first use.
	 */
	public DataTypeClass getDataType()
	{
		if (dataTypeClass == null) dataTypeClass = (DataTypeClass)
			repository.getMetaObject_2(DataTypeClass.class);
		return dataTypeClass;
	}
	
	// helper
    PrimitiveTypeClass primitiveTypeClass = null;
	/**
	 * PrimitiveType proxy, resolved once through getMetaObject_2 and then returned from its field.
	 */
	public PrimitiveTypeClass getPrimitiveType()
	{
		if (primitiveTypeClass == null) primitiveTypeClass = (PrimitiveTypeClass)
			repository.getMetaObject_2(PrimitiveTypeClass.class);
		return primitiveTypeClass;
	}

	// helper
    EnumerationTypeClass enumerationTypeClass = null;
	/**
	 * EnumerationType proxy; the enum values themselves come from forName and the create...
	 * factories, not from this object.
	 */
	public EnumerationTypeClass getEnumerationType()
	{
		if (enumerationTypeClass == null) enumerationTypeClass = (EnumerationTypeClass)
			repository.getMetaObject_2(EnumerationTypeClass.class);
		return enumerationTypeClass;
	}

	// helper
    CollectionTypeClass collectionTypeClass = null;
	/**
	 * Lazily cached CollectionType proxy.
	 */
	public CollectionTypeClass getCollectionType()
	{
		if (collectionTypeClass == null) collectionTypeClass = (CollectionTypeClass)
			repository.getMetaObject_2(CollectionTypeClass.class);
		return collectionTypeClass;
	}

	// helper
    StructureTypeClass structureTypeClass = null;
	/**
	 * Lazily cached StructureType proxy, the object refGetClass returns for "StructureType".
	 */
	public StructureTypeClass getStructureType()
	{
		if (structureTypeClass == null) structureTypeClass= (StructureTypeClass)
			repository.getMetaObject_2(StructureTypeClass.class);
		return structureTypeClass;
	}

	// helper
    StructureFieldClass structureFieldClass = null;
	/**
	 * StructureField proxy, cached like the others.
	 */
	public StructureFieldClass getStructureField()
	{
		if (structureFieldClass == null) structureFieldClass = (StructureFieldClass)
			repository.getMetaObject_2(StructureFieldClass.class);
		return structureFieldClass;
	}

	// helper
    AliasTypeClass aliasTypeClass = null;
	/**
	 * AliasType proxy, resolved on the first call only.
	 */
	public AliasTypeClass getAliasType()
	{
		if (aliasTypeClass == null) aliasTypeClass = (AliasTypeClass)
			repository.getMetaObject_2(AliasTypeClass.class);
		return aliasTypeClass;
	}

	// factory
	public ScopeKind createScopeKind(String name)
	{
		// Accepts only instance_level and classifier_level. forName knows the same two literals
		// but returns null where this method throws a RuntimeException without message.
		if ("instance_level".equals(name)) return ScopeKindEnum.INSTANCE_LEVEL;
		if ("classifier_level".equals(name)) return ScopeKindEnum.CLASSIFIER_LEVEL;
		throw new RuntimeException();
	}

	// helper
    FeatureClass featureClass = null;
	/**
	 * Feature proxy, cached after the first repository answer.
	 */
	public FeatureClass getFeature()
	{
		if (featureClass == null) featureClass = (FeatureClass)
			repository.getMetaObject_2(FeatureClass.class);
		return featureClass;
	}

	// helper
    StructuralFeatureClass structuralFeatureClass = null;
	/**
	 * StructuralFeature proxy, same caching pattern.
	 */
	public StructuralFeatureClass getStructuralFeature()
	{
		if (structuralFeatureClass == null) structuralFeatureClass = (StructuralFeatureClass)
			repository.getMetaObject_2(StructuralFeatureClass.class);
		return structuralFeatureClass;
	}

	// helper
    AttributeClass attributeClass = null;
	/**
	 * Attribute proxy; also the object that getMetaObjectProxyFromInterface obtains for
	 * Attribute.class through the repository, provided getMetaObject_2 returns one object per
	 * constant.
	 */
	public AttributeClass getAttribute()
	{
		if (attributeClass == null) attributeClass = (AttributeClass)
			repository.getMetaObject_2(AttributeClass.class);
		return attributeClass;
	}

	// helper
    ReferenceClass referenceClass = null;
	/**
	 * Reference proxy, cached in referenceClass.
	 */
	public ReferenceClass getReference()
	{
		if (referenceClass == null) referenceClass = (ReferenceClass)
			repository.getMetaObject_2(ReferenceClass.class);
		return referenceClass;
	}

	// helper
    BehavioralFeatureClass behavioralFeatureClass = null;
	/**
	 * BehavioralFeature proxy, cached on first use.
	 */
	public BehavioralFeatureClass getBehavioralFeature()
	{
		if (behavioralFeatureClass == null) behavioralFeatureClass = (BehavioralFeatureClass)
			repository.getMetaObject_2(BehavioralFeatureClass.class);
		return behavioralFeatureClass;
	}

	// helper
    OperationClass operationClass = null;
	/**
	 * Operation proxy, cached on first use.
	 */
	public OperationClass getOperation()
	{
		if (operationClass == null) operationClass = (OperationClass)
			repository.getMetaObject_2(OperationClass.class);
		return operationClass;
	}

	// helper
    MofExceptionClass mofExceptionClass = null;
	/**
	 * MofException proxy, cached in mofExceptionClass.
	 */
	public MofExceptionClass getMofException()
	{
		if (mofExceptionClass == null) mofExceptionClass = (MofExceptionClass)
			repository.getMetaObject_2(MofExceptionClass.class);
		return mofExceptionClass;
	}

	// helper
    AssociationClass associationClass = null;
	/**
	 * Association class proxy, distinct from the association objects such as Contains returned by
	 * the association getters further down.
	 */
	public AssociationClass getAssociation()
	{
		if (associationClass == null) associationClass = (AssociationClass)
			repository.getMetaObject_2(AssociationClass.class);
		return associationClass;
	}

	// factory
	public AggregationKind createAggregationKind(String name)
	{
		// Only none, shared and composite are accepted. A different case, an unknown word or null
		// throws a RuntimeException without message.
		if ("none".equals(name)) return AggregationKindEnum.NONE;
		if ("shared".equals(name)) return AggregationKindEnum.SHARED;
		if ("composite".equals(name)) return AggregationKindEnum.COMPOSITE;
		throw new RuntimeException();
	}

	// helper
    AssociationEndClass associationEndClass = null;
	/**
	 * AssociationEnd proxy, cached after the first lookup.
	 */
	public AssociationEndClass getAssociationEnd()
	{
		if (associationEndClass == null) associationEndClass = (AssociationEndClass)
			repository.getMetaObject_2(AssociationEndClass.class);
		return associationEndClass;
	}

	// helper
    MofPackageClass mofPackageClass = null;
	/**
	 * MofPackage proxy, the class of package elements; it is not this package object.
	 */
	public MofPackageClass getMofPackage()
	{
		if (mofPackageClass == null) mofPackageClass = (MofPackageClass)
			repository.getMetaObject_2(MofPackageClass.class);
		return mofPackageClass;
	}

	// helper
    ImportClass importClass = null;
	/**
	 * Import proxy, cached in importClass.
	 */
	public ImportClass getImport()
	{
		if (importClass == null) importClass = (ImportClass)
			repository.getMetaObject_2(ImportClass.class);
		return importClass;
	}

	// factory
	public DirectionKind createDirectionKind(String name)
	{
		// The four direction literals map to shared constants. forNameOld holds the same four
		// names but answers null where this method throws.
		if ("in_dir".equals(name)) return DirectionKindEnum.IN_DIR;
		if ("out_dir".equals(name)) return DirectionKindEnum.OUT_DIR;
		if ("inout_dir".equals(name)) return DirectionKindEnum.INOUT_DIR;
		if ("return_dir".equals(name)) return DirectionKindEnum.RETURN_DIR;
		throw new RuntimeException();
	}

	// helper
    ParameterClass parameterClass = null;
	/**
	 * Parameter proxy, lazily cached.
	 */
	public ParameterClass getParameter()
	{
		if (parameterClass == null) parameterClass = (ParameterClass)
			repository.getMetaObject_2(ParameterClass.class);
		return parameterClass;
	}

	// helper
    ConstraintClass constraintClass = null;
	/**
	 * Constraint proxy, lazily cached.
	 */
	public ConstraintClass getConstraint()
	{
		if (constraintClass == null) constraintClass = (ConstraintClass)
			repository.getMetaObject_2(ConstraintClass.class);
		return constraintClass;
	}

	// helper
    ConstantClass constantClass = null;
	/**
	 * Constant proxy, lazily cached.
	 */
	public ConstantClass getConstant()
	{
		if (constantClass == null) constantClass = (ConstantClass)
			repository.getMetaObject_2(ConstantClass.class);
		return constantClass;
	}

	// helper
    TagClass tagClass = null;
	/**
	 * Tag proxy, the last class helper; refGetClass tests it last.
	 */
	public TagClass getTag()
	{
		if (tagClass == null) tagClass = (TagClass)
			repository.getMetaObject_2(TagClass.class);
		return tagClass;
	}

	// helper
    AttachesTo attachesToAssociation = null;
	/**
	 * Association getters cache the association interface object itself, not a ...Class proxy, and
	 * back refGetAssociation. The lookup is keyed by AttachesTo.class.
	 */
	public AttachesTo getAttachesTo()
	{
		if (attachesToAssociation == null) attachesToAssociation = (AttachesTo)
			repository.getMetaObject_2(AttachesTo.class);
		return attachesToAssociation;
	}

	// helper
    DependsOn dependsOnAssociation = null;
	/**
	 * DependsOn association object, cached after the first non-null answer.
	 */
	public DependsOn getDependsOn()
	{
		if (dependsOnAssociation == null) dependsOnAssociation = (DependsOn)
			repository.getMetaObject_2(DependsOn.class);
		return dependsOnAssociation;
	}

	// helper
    Contains containsAssociation = null;
	/**
	 * Contains association object, cached in containsAssociation.
	 */
	public Contains getContains()
	{
		if (containsAssociation == null) containsAssociation = (Contains)
			repository.getMetaObject_2(Contains.class);
		return containsAssociation;
	}

	// helper
    Generalizes generalizesAssociation = null;
	/**
	 * Generalizes association object, resolved once.
	 */
	public Generalizes getGeneralizes()
	{
		if (generalizesAssociation == null) generalizesAssociation = (Generalizes)
			repository.getMetaObject_2(Generalizes.class);
		return generalizesAssociation;
	}

	// helper
    Aliases aliasesAssociation = null;
	/**
	 * Aliases association object, resolved once.
	 */
	public Aliases getAliases()
	{
		if (aliasesAssociation == null) aliasesAssociation = (Aliases)
			repository.getMetaObject_2(Aliases.class);
		return aliasesAssociation;
	}

	// helper
    Constrains constrainsAssociation = null;
	/**
	 * Constrains association object, resolved once.
	 */
	public Constrains getConstrains()
	{
		if (constrainsAssociation == null) constrainsAssociation = (Constrains)
			repository.getMetaObject_2(Constrains.class);
		return constrainsAssociation;
	}

	// helper
    CanRaise canRaiseAssociation = null;
	/**
	 * CanRaise association object, resolved once.
	 */
	public CanRaise getCanRaise()
	{
		if (canRaiseAssociation == null) canRaiseAssociation = (CanRaise)
			repository.getMetaObject_2(CanRaise.class);
		return canRaiseAssociation;
	}

	// helper
    Exposes exposesAssociation = null;
	/**
	 * Exposes association object, resolved once.
	 */
	public Exposes getExposes()
	{
		if (exposesAssociation == null) exposesAssociation = (Exposes)
			repository.getMetaObject_2(Exposes.class);
		return exposesAssociation;
	}

	// helper
    RefersTo refersToAssociation = null;
	/**
	 * RefersTo association object, resolved once.
	 */
	public RefersTo getRefersTo()
	{
		if (refersToAssociation == null) refersToAssociation = (RefersTo)
			repository.getMetaObject_2(RefersTo.class);
		return refersToAssociation;
	}

	// helper
    IsOfType isOfTypeAssociation = null;
	/**
	 * IsOfType association object, the last of the ten association helpers.
	 */
	public IsOfType getIsOfType()
	{
		if (isOfTypeAssociation == null) isOfTypeAssociation = (IsOfType)
			repository.getMetaObject_2(IsOfType.class);
		return isOfTypeAssociation;
	}

	
	
	// refBaseObject implementation

	/**
	 * Return metaobject corresponding to current refObject
	 * 
	 * @return metaobject corresponding to current refObject
	 *
	 * @throws InvalidCallException
	 *             if refObject names no class of this package
	 */
	public RefClass refGetClass(RefObject refObject)
	{
		// A null argument is rejected before any name test. Each class name is then tested in turn
		// and answered through its caching getter, so repeated calls return the same object once
		// the repository has produced one. Associations and packages are not matched here.
		if (refObject == null)  throw new NullPointerException();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "ModelElement")) return getModelElement();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "FileExtension")) return getFileExtension();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "Namespace")) return getNamespace();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "GeneralizableElement")) return getGeneralizableElement();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "TypedElement")) return getTypedElement();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "Classifier")) return getClassifier();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "MofClass")) return getMofClass();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "MofFile")) return getMofFile();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "DataType")) return getDataType();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "PrimitiveType")) return getPrimitiveType();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "EnumerationType")) return getEnumerationType();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "CollectionType")) return getCollectionType();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "StructureType")) return getStructureType();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "StructureField")) return getStructureField();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "AliasType")) return getAliasType();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "Feature")) return getFeature();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "StructuralFeature")) return getStructuralFeature();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "Attribute")) return getAttribute();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "Reference")) return getReference();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "BehavioralFeature")) return getBehavioralFeature();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "Operation")) return getOperation();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "MofException")) return getMofException();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "Association")) return getAssociation();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "AssociationEnd")) return getAssociationEnd();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "MofPackage")) return getMofPackage();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "Import")) return getImport();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "Parameter")) return getParameter();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "Constraint")) return getConstraint();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "Constant")) return getConstant();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "Tag")) return getTag();
		// Association names such as Contains also end here; refGetAssociation is the method that
		// handles them.
		throw new InvalidCallException(null);
	}

	/**
	 * Return metaobject corresponding to current refObject
	 * 
	 * @return metaobject corresponding to current refObject
	 */
	public RefClass refGetClass(String typeName)
	{
		// Same mapping keyed by the simple name, compared exactly and case-sensitively, so
		// "attribute" in lower case does not match.
		if (typeName == null)  throw new NullPointerException();
		if ("ModelElement".equals(typeName)) return getModelElement();
		if ("FileExtension".equals(typeName)) return getFileExtension();
		if ("Namespace".equals(typeName)) return getNamespace();
		if ("GeneralizableElement".equals(typeName)) return getGeneralizableElement();
		if ("TypedElement".equals(typeName)) return getTypedElement();
		if ("Classifier".equals(typeName)) return getClassifier();
		if ("MofClass".equals(typeName)) return getMofClass();
		if ("MofFile".equals(typeName)) return getMofFile();
		if ("DataType".equals(typeName)) return getDataType();
		if ("PrimitiveType".equals(typeName)) return getPrimitiveType();
		if ("EnumerationType".equals(typeName)) return getEnumerationType();
		if ("CollectionType".equals(typeName)) return getCollectionType();
		if ("StructureType".equals(typeName)) return getStructureType();
		if ("StructureField".equals(typeName)) return getStructureField();
		if ("AliasType".equals(typeName)) return getAliasType();
		if ("Feature".equals(typeName)) return getFeature();
		if ("StructuralFeature".equals(typeName)) return getStructuralFeature();
		if ("Attribute".equals(typeName)) return getAttribute();
		if ("Reference".equals(typeName)) return getReference();
		if ("BehavioralFeature".equals(typeName)) return getBehavioralFeature();
		if ("Operation".equals(typeName)) return getOperation();
		if ("MofException".equals(typeName)) return getMofException();
		if ("Association".equals(typeName)) return getAssociation();
		if ("AssociationEnd".equals(typeName)) return getAssociationEnd();
		if ("MofPackage".equals(typeName)) return getMofPackage();
		if ("Import".equals(typeName)) return getImport();
		if ("Parameter".equals(typeName)) return getParameter();
		if ("Constraint".equals(typeName)) return getConstraint();
		if ("Constant".equals(typeName)) return getConstant();
		if ("Tag".equals(typeName)) return getTag();
		// Unknown names throw InvalidCallException here, unlike refGetPackage and refCreateEnum,
		// which throw TypeMismatchException.
		throw new InvalidCallException(null);
	}

	/**
	 * Return metaobject corresponding to current refObject
	 * 
	 * @return metaobject corresponding to current refObject
	 *
	 * @throws InvalidCallException
	 *             if refObject names no association of this package
	 */
	public RefAssociation refGetAssociation(RefObject refObject)
	{
		// Tests the ten associations of the model in turn and answers each through its caching
		// getter. A class or package name falls through to InvalidCallException.
		if (refObject == null)  throw new NullPointerException();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "AttachesTo")) return getAttachesTo();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "DependsOn")) return getDependsOn();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "Contains")) return getContains();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "Generalizes")) return getGeneralizes();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "Aliases")) return getAliases();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "Constrains")) return getConstrains();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "CanRaise")) return getCanRaise();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "Exposes")) return getExposes();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "RefersTo")) return getRefersTo();
		if (MDFBaseObjectImpl.checkQualifiedName(refObject, "Model", "IsOfType")) return getIsOfType();
		throw new InvalidCallException(null);
	}

	/**
	 * Return metaobject corresponding to current refObject
	 * 
	 * @return metaobject corresponding to current refObject
	 */
	public RefAssociation refGetAssociation(String typeName)
	{
		// Simple-name variant. Each name can match only one test, so the order of tests has no
		// effect on the result.
		if (typeName == null)  throw new NullPointerException();
		if ("AttachesTo".equals(typeName)) return getAttachesTo();
		if ("DependsOn".equals(typeName)) return getDependsOn();
		if ("Contains".equals(typeName)) return getContains();
		if ("Generalizes".equals(typeName)) return getGeneralizes();
		if ("Aliases".equals(typeName)) return getAliases();
		if ("Constrains".equals(typeName)) return getConstrains();
		if ("CanRaise".equals(typeName)) return getCanRaise();
		if ("Exposes".equals(typeName)) return getExposes();
		if ("RefersTo".equals(typeName)) return getRefersTo();
		if ("IsOfType".equals(typeName)) return getIsOfType();
		throw new InvalidCallException(null);		
	}

	/**
	 * This package has no nested packages: always throws
	 * TypeMismatchException for a non-null argument
	 */
	public RefPackage refGetPackage(RefObject refObject)
	{
		// The null check runs first, so null gives NullPointerException rather than
		// TypeMismatchException.
		if (refObject == null) throw new NullPointerException(); 
		throw new TypeMismatchException(null, null, null);
	}

	/**
	 * This package has no nested packages: always throws
	 * TypeMismatchException for a non-null argument
	 */
	public RefPackage refGetPackage(String packageName)
	{
		// Same two outcomes for a package name: NullPointerException for null,
		// TypeMismatchException for every other value.
		if (packageName == null) throw new NullPointerException(); 
		throw new TypeMismatchException(null, null, null);
	}

	/**
	 * Returns collection of all package objects (empty here)
	 * 
	 * @return collection of 'RefPackage's
	 */
	private Collection allPackages;
	public Collection refGetAllPackages()
	{
		// Built on the first call and kept. The unmodifiable wrapper makes add or remove on the
		// returned collection throw UnsupportedOperationException.
		if (allPackages == null)
			allPackages = Collections.unmodifiableList(new ArrayList());
		return allPackages;
	}

	/**
	 * Returns colection of all associations declared in package
	 * 
	 * @return colection of 'RefAssociation's
	 */
	private Collection allAssociations;
	public Collection refGetAllAssociations()
	{
		// Filled on the first call only, by asking the repository for each association in the same
		// order that refGetAssociation tests them. Later calls return the stored view. The objects
		// come straight from getMetaObject_2, not from the getter helpers' fields.
		if (allAssociations == null)
		{
			Collection c = new ArrayList();
			c.add(repository.getMetaObject_2(AttachesTo.class));
			c.add(repository.getMetaObject_2(DependsOn.class));
			c.add(repository.getMetaObject_2(Contains.class));
			c.add(repository.getMetaObject_2(Generalizes.class));
			c.add(repository.getMetaObject_2(Aliases.class));
			c.add(repository.getMetaObject_2(Constrains.class));
			c.add(repository.getMetaObject_2(CanRaise.class));
			c.add(repository.getMetaObject_2(Exposes.class));
			c.add(repository.getMetaObject_2(RefersTo.class));
			c.add(repository.getMetaObject_2(IsOfType.class));

			// c is a local list and is not kept anywhere else, so the wrapped view can no longer
			// change after this point.
			allAssociations = Collections.unmodifiableCollection(c);
		}
		return allAssociations;
	}

	/**
	 * Returns colection of all classes declared in package
	 * 
	 * @return colection of 'RefClass's
	 */
	private Collection allClasses;
	public Collection refGetAllClasses()
	{
		// On the first call, collects the thirty class proxies that refGetClass can return, in the
		// same order, then keeps the unmodifiable view for later calls.
		if (allClasses == null)
		{
			Collection c = new ArrayList();
			c.add(repository.getMetaObject_2(ModelElementClass.class));
			c.add(repository.getMetaObject_2(FileExtensionClass.class));
			c.add(repository.getMetaObject_2(NamespaceClass.class));
			c.add(repository.getMetaObject_2(GeneralizableElementClass.class));
			c.add(repository.getMetaObject_2(TypedElementClass.class));
			c.add(repository.getMetaObject_2(ClassifierClass.class));
			c.add(repository.getMetaObject_2(MofClassClass.class));
			c.add(repository.getMetaObject_2(MofFileClass.class));
			c.add(repository.getMetaObject_2(DataTypeClass.class));
			c.add(repository.getMetaObject_2(PrimitiveTypeClass.class));
			c.add(repository.getMetaObject_2(EnumerationTypeClass.class));
			c.add(repository.getMetaObject_2(CollectionTypeClass.class));
			c.add(repository.getMetaObject_2(StructureTypeClass.class));
			c.add(repository.getMetaObject_2(StructureFieldClass.class));
			c.add(repository.getMetaObject_2(AliasTypeClass.class));
			c.add(repository.getMetaObject_2(FeatureClass.class));
			c.add(repository.getMetaObject_2(StructuralFeatureClass.class));
			c.add(repository.getMetaObject_2(AttributeClass.class));
			c.add(repository.getMetaObject_2(ReferenceClass.class));
			c.add(repository.getMetaObject_2(BehavioralFeatureClass.class));
			c.add(repository.getMetaObject_2(OperationClass.class));
			c.add(repository.getMetaObject_2(MofExceptionClass.class));
			c.add(repository.getMetaObject_2(AssociationClass.class));
			c.add(repository.getMetaObject_2(AssociationEndClass.class));
			c.add(repository.getMetaObject_2(MofPackageClass.class));
			c.add(repository.getMetaObject_2(ImportClass.class));
			c.add(repository.getMetaObject_2(ParameterClass.class));
			c.add(repository.getMetaObject_2(ConstraintClass.class));
			c.add(repository.getMetaObject_2(ConstantClass.class));
			c.add(repository.getMetaObject_2(TagClass.class));
			allClasses = Collections.unmodifiableCollection(c);
		}
		return allClasses;
	}

	/**
	 * Creates in-memory struct object
	 * 
	 * @param structTypeName
	 *            name of struct
	 * @param structValues
	 *            list of field values
	 * 
	 * @return created struct
	 */
	public RefStruct refCreateStruct(RefObject structTypeName, List structValues)
	{
		// Only MultiplicityType is known. structValues needs at least four elements in field order
		// lower, upper, isOrdered and isUnique, typed Integer, Integer, Boolean, Boolean. A wrong
		// element type gives ClassCastException, a short list IndexOutOfBoundsException, and a
		// null list or element NullPointerException. Extra elements are ignored.
		if (structTypeName == null) throw new NullPointerException(); 
		if (checkQualifiedName(structTypeName, "Model", "MultiplicityType")) return createMultiplicityType(((Integer) structValues.get(0)).intValue(),
			((Integer) structValues.get(1)).intValue(),
			((Boolean) structValues.get(2)).booleanValue(),
			((Boolean) structValues.get(3)).booleanValue()
			);
		// Any other struct name, including the name of a class, throws TypeMismatchException with
		// null details.
		throw new TypeMismatchException(null, null, null);
	}

	/**
	 * Creates in-memory struct object
	 * 
	 * @param structTypeName
	 *            name of struct
	 * @param structValues
	 *            list of field values
	 * 
	 * @return created struct
	 */
	
	public RefStruct refCreateStruct(String structTypeName, List structValues)
	{
		// Same unpacking keyed by the simple name. ("MultiplicityType", [1, 1, false, false])
		// returns a struct with lower and upper both 1, unordered and not unique.
		if (structTypeName == null) throw new NullPointerException(); 
		if ("MultiplicityType".equals(structTypeName)) return createMultiplicityType(((Integer) structValues.get(0)).intValue(),
			((Integer) structValues.get(1)).intValue(),
			((Boolean) structValues.get(2)).booleanValue(),
			((Boolean) structValues.get(3)).booleanValue()
			);
		throw new TypeMismatchException(null, null, null);
	}

	/**
	 * Creates in-memory enum object
	 * 
	 * @param enumTypeName
	 *            name of enum type
	 * @param enumValueName
	 *            name of enum value
	 * 
	 * @return created enum
	 */
	public RefEnum refCreateEnum(RefObject enumTypeName, String enumValueName)
	{
		// Dispatches on the enum type to the matching create... method, so failures come in two
		// kinds. An unknown type throws TypeMismatchException here, and a known type with an
		// unknown value throws the create method's RuntimeException. AttributeKind literals are
		// reachable through forName only.
		if (enumTypeName == null) throw new NullPointerException(); 
		if (checkQualifiedName(enumTypeName, "Model", "VisibilityKind")) return createVisibilityKind(enumValueName);
		if (checkQualifiedName(enumTypeName, "Model", "ScopeKind")) return createScopeKind(enumValueName);
		if (checkQualifiedName(enumTypeName, "Model", "AggregationKind")) return createAggregationKind(enumValueName);
		if (checkQualifiedName(enumTypeName, "Model", "DirectionKind")) return createDirectionKind(enumValueName);
		throw new TypeMismatchException(null, null, null);
	}

	/**
	 * Creates in-memory enum object
	 * 
	 * @param enumTypeName
	 *            name of enum type
	 * @param enumValueName
	 *            name of enum value
	 * 
	 * @return created enum
	 */
	public RefEnum refCreateEnum(String enumTypeName, String enumValueName)
	{
		// String form of the same dispatch. "ScopeKind" with "classifier_level" yields
		// CLASSIFIER_LEVEL, while "ScopeKind" with "none" throws from createScopeKind.
		if (enumTypeName == null) throw new NullPointerException(); 
		if ("VisibilityKind".equals(enumTypeName)) return createVisibilityKind(enumValueName);
		if ("ScopeKind".equals(enumTypeName)) return createScopeKind(enumValueName);
		if ("AggregationKind".equals(enumTypeName)) return createAggregationKind(enumValueName);
		if ("DirectionKind".equals(enumTypeName)) return createDirectionKind(enumValueName);
		throw new TypeMismatchException(null, null, null);
	}

	/**
	 * Deleting is not supported: always throws RuntimeException
	 */
	public void refDelete()
	{
		throw new RuntimeException("NOT SUPPORTED");
	}

    /**
     * Filled by refOutermostPackage on its first call that gets a non-null answer.
     */
    private ModelPackage outermostPackage = null;

    /**
	 * Returns the repository's model package
	 * 
	 * @return outermost package
	 */
	public RefPackage refOutermostPackage() {
		// Asks the repository for the ModelPackage meta-object instead of returning this, and
		// keeps the answer. Whether that is this instance depends on what getMetaObject_2 returns.
		if (outermostPackage == null) outermostPackage = (ModelPackage)
			        repository.getMetaObject_2(ModelPackage.class);
		return outermostPackage;
	}
	
    /**
	 * Return immediate package. For model-level it returns null
	 * 
	 * @return immediate package
	 */
	public RefPackage refImmediatePackage()
	{
		return null;
	}

	/**
	 * Return mofname as string
	 * 
	 * @return mofname
	 */
	public String mdfGetMofName()
	{
		// The same package name that every qualified-name test in this class uses as its first
		// part.
		return "Model";
	}

	/**
	 * Not implemented: always throws RuntimeException
	 */
	public String refMofId()
	{
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	/**
	 * Return JMI interface class object corresponding to MOF's class
	 * 
	 * @return JMI interface class object corresponding to MOF's class
	 */
	public Class mdfGetInterfaceClass()
	{
		// The same constant for which createMetaObject returns this package itself.
		return ModelPackage.class;
	}

	/**
	 * Rights management is never active for this package
	 * 
	 * @return false
	 */
	public boolean isRightsManagementActive()
	{
		return false;
	}

	public String getNsURI()
	{
		// Every call throws, as refMofId does, so no caller can obtain a namespace URI from this
		// package.
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

}
