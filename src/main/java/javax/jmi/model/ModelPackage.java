/*
 * Gives access, from one package object, to the class proxy of each metaclass, the proxy of each
 * association, and factories for enumeration values and multiplicity structs. Callers get a proxy
 * here and then create instances through its create methods.
 */
package javax.jmi.model;

import javax.jmi.reflect.RefPackage;

/**
 * The package of the MOF model (Model): the class proxies and associations of the model and
 * the factories of its enumeration and struct values.
 */
public interface ModelPackage
                extends RefPackage
{
   /**
    * Proxies of abstract metaclasses, such as ModelElement, Namespace and Classifier, declare no
    * create methods.
    */
   ModelElementClass getModelElement();
   FileExtensionClass getFileExtension();
   NamespaceClass getNamespace();
   GeneralizableElementClass getGeneralizableElement();
   TypedElementClass getTypedElement();
   ClassifierClass getClassifier();
   MofClassClass getMofClass();
   MofFileClass getMofFile();
   DataTypeClass getDataType();
   PrimitiveTypeClass getPrimitiveType();
   EnumerationTypeClass getEnumerationType();
   CollectionTypeClass getCollectionType();
   StructureTypeClass getStructureType();
   StructureFieldClass getStructureField();
   AliasTypeClass getAliasType();
   FeatureClass getFeature();
   StructuralFeatureClass getStructuralFeature();
   AttributeClass getAttribute();
   ReferenceClass getReference();
   BehavioralFeatureClass getBehavioralFeature();
   OperationClass getOperation();
   MofExceptionClass getMofException();
   AssociationClass getAssociation();
   AssociationEndClass getAssociationEnd();
   MofPackageClass getMofPackage();
   ImportClass getImport();
   ParameterClass getParameter();
   ConstraintClass getConstraint();
   ConstantClass getConstant();
   TagClass getTag();
   /**
    * DependsOn declares only queries, while AttachesTo, Contains, Generalizes and IsOfType also
    * add and remove links.
    */
   AttachesTo getAttachesTo();
   DependsOn getDependsOn();
   Contains getContains();
   Generalizes getGeneralizes();
   Aliases getAliases();
   Constrains getConstrains();
   CanRaise getCanRaise();
   Exposes getExposes();
   RefersTo getRefersTo();
   IsOfType getIsOfType();
   /**
    * These take a literal name, e.g. createAggregationKind("shared") names the literal of
    * AggregationKindEnum.SHARED.
    */
   VisibilityKind createVisibilityKind(String name);
   ScopeKind createScopeKind(String name);
   AggregationKind createAggregationKind(String name);
   DirectionKind createDirectionKind(String name);
   /**
    * An upper bound of -1 means unbounded, so (0, -1, false, true) is zero or more, unordered and
    * unique.
    */
   MultiplicityType createMultiplicityType(int lower, int upper, boolean isOrdered, boolean isUnique);
}
