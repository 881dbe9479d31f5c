/*
 * Writes a MOF model repository to XMI 1.1 as a SAX stream, filling in the hooks of the
 * XMI11WriterSAX2 base writer for the MOF classes. fillXMIHeader adds the model and metamodel
 * identity after the base header. For each object, collectAttributes puts its data values and
 * references into the XML attribute buffer, while processContentAsElements writes them as child
 * elements instead, along with the values that cannot fit in one attribute. getElementName,
 * getValueForEnum and forceNSInfo give the element names, enumeration literals and the single
 * "Model" namespace used by both paths. getAttributes returns the same kind of values as a map
 * keyed by qualified name.
 */
package ru.jallezo.mdf.mof.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AliasType;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.AttributeKindEnum;
import javax.jmi.model.BehavioralFeature;
import javax.jmi.model.Classifier;
import javax.jmi.model.CollectionType;
import javax.jmi.model.Constant;
import javax.jmi.model.Constraint;
import javax.jmi.model.DataType;
import javax.jmi.model.DirectionKindEnum;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.EvaluationKindEnum;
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
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.StructuralFeature;
import javax.jmi.model.StructureField;
import javax.jmi.model.StructureType;
import javax.jmi.model.Tag;
import javax.jmi.model.TypedElement;
import javax.jmi.model.VisibilityKindEnum;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFRichText;
import ru.jallezo.mdf.impl.XMI11WriterSAX2;
import ru.jallezo.mdf.mof.impl.model.MOFModelElementImpl;

/**
 * XMI 1.1 writer of the MOF model package (MOFModelPackageImpl), the hand-kept counterpart of the
 * writer that GenMMImplXMIWriterSAX2 generates for a metamodel. Objects are written as elements of
 * the namespace "Model" named by their MOF class ("Model:Class", "Model:Attribute", ...). Data
 * valued attributes and the references that carry the links of the MOF associations are written as
 * XML attributes (references as xmi.id lists); the composite contents of a namespace, the
 * multiplicity structs and the multi-valued string attributes are written as property elements
 * ("Model:Namespace.contents"). All MOF associations are carried by references, so no separate
 * link elements are written. The derived features (qualifiedName, requiredElements, exposedEnd)
 * are left out.
 */
public final class MOFRepositoryImplXMIWriter extends XMI11WriterSAX2
{
  /**
   * The prefix and URI are paired in forceNSInfo; the URI is also what getElementName puts in
   * vals[0] and what every element writer in processContentAsElements receives as its uri.
   */
  public static final String Model_NAMESPACE_PREFIX = "Model";
  /**
   * The same URI string is returned as the class uri by getElementName, so element names and the
   * declared namespace agree.
   */
  public static final String Model_NAMESPACE_URI = "org.omg.xmi.namespace.Model";

  /**
   * The Java package of the MOF interfaces, the prefix of the qualified attribute names of
   * getAttributes.
   */
  private static final String MODEL_PACKAGE = "javax.jmi.model";

  /**
   * Holds no state of its own; the repository read by fillXMIHeader is a field of the base writer.
   */
  public MOFRepositoryImplXMIWriter()
  {
  }

  /**
   * Writes the header and, when the writer was given the package, the XMI.model and XMI.metamodel
   * elements with the names and versions of the model it holds and of its metamodel.
   */
  @Override
  public void fillXMIHeader() throws SAXException
  {
    // The base header goes first, so XMI.model and XMI.metamodel follow its content inside the
    // header.
    super.fillXMIHeader();
    // With no repository, only the base header is written.
    if( repository != null )
    {
      // Attributes have an empty namespace URI and the declared type "String"; the values come
      // straight from the repository's model name and version getters.
      AttributesImpl atts = new AttributesImpl();
      atts.addAttribute( "", "xmi.name", "xmi.name", "String", repository.mdfGetModelName() );
      atts.addAttribute( "", "xmi.version", "xmi.version", "String", repository.mdfGetModelVersion() );
      getDw().emptyElement( "", "XMI.model", "", atts );
      // A fresh buffer is needed for the second element; reusing the first would append a second
      // xmi.name and xmi.version to the ones already there.
      atts = new AttributesImpl();
      atts.addAttribute( "", "xmi.name", "xmi.name", "String", repository.mdfGetMetaModelName() );
      atts.addAttribute( "", "xmi.version", "xmi.version", "String", repository.mdfGetMetaModelVersion() );
      getDw().emptyElement( "", "XMI.metamodel", "", atts );
    }
  }

  /**
   * Processes element content and writes it as elements: the contents of a namespace, the
   * multiplicity structs and the multi-valued attributes; in element mode (ATTR_AS_ELEMENT) also
   * the single-valued attributes and the references.
   *
   * @param me      mdf element whose content need be processed.
   * @exception     SAXException
   */
  public void processContentAsElements( MDFObject me ) throws SAXException
  {
    // These are independent ifs, not else-ifs, so an object passes through the block of every MOF
    // interface it implements, in the order written. For example, an Attribute passes the
    // ModelElement, TypedElement, Feature, StructuralFeature and Attribute blocks, and its child
    // elements come out in that order.
    if( me instanceof ModelElement )
    {
      ModelElement ce = (ModelElement)me;
      stringValueAsElement( Model_NAMESPACE_URI, "ModelElement.name", ce.getName() );
      stringValueAsElement( Model_NAMESPACE_URI, "ModelElement.annotation", ce.getAnnotation() );
      // Casts to MOFModelElementImpl for isReadOnly and timeStamp, which the ModelElement
      // interface lacks; any ModelElement of another implementation raises ClassCastException
      // here.
      booleanValueAsElement( Model_NAMESPACE_URI, "ModelElement.isReadOnly", ((MOFModelElementImpl)me).isReadOnly() );
      stringValueAsElement( Model_NAMESPACE_URI, "ModelElement.timeStamp", ((MOFModelElementImpl)me).getTimeStamp() );
      refListValuesAsElements( Model_NAMESPACE_URI, "ModelElement.constraints", "Constraint", ce.getConstraints() );
    }
    if( me instanceof Namespace )
    {
      Namespace ce = (Namespace)me;
      // Unlike the reference blocks, which only cite other objects, a namespace's contents are
      // handed over whole as owned children under the Model:Namespace.contents wrapper.
      processOwnedElements( Model_NAMESPACE_URI, "Namespace.contents", "Model:Namespace.contents", ce.getContents() );
    }
    if( me instanceof GeneralizableElement )
    {
      GeneralizableElement ce = (GeneralizableElement)me;
      booleanValueAsElement( Model_NAMESPACE_URI, "GeneralizableElement.isRoot", ce.isRoot() );
      booleanValueAsElement( Model_NAMESPACE_URI, "GeneralizableElement.isLeaf", ce.isLeaf() );
      booleanValueAsElement( Model_NAMESPACE_URI, "GeneralizableElement.isAbstract", ce.isAbstract() );
      enumValueAsElement( Model_NAMESPACE_URI, "GeneralizableElement.visibility", ce.getVisibility() );
      // Supertypes are written as a list of references, not nested, because the supertypes are
      // owned elsewhere.
      refListValuesAsElements( Model_NAMESPACE_URI, "GeneralizableElement.supertypes", "GeneralizableElement", ce.getSupertypes() );
    }
    if( me instanceof TypedElement )
    {
      TypedElement ce = (TypedElement)me;
      // A single reference, unlike the list forms above; the type may be any Classifier.
      refValueAsElement( Model_NAMESPACE_URI, "TypedElement.type", "Classifier", ce.getType() );
    }
    if( me instanceof MofClass )
    {
      MofClass ce = (MofClass)me;
      booleanValueAsElement( Model_NAMESPACE_URI, "Class.isSingleton", ce.isSingleton() );
      booleanValueAsElement( Model_NAMESPACE_URI, "Class.isAttribute", ce.isAttribute() );
    }
    if( me instanceof MofContainerElement )
    {
      MofContainerElement ce = (MofContainerElement)me;
      // The same MOF container links are written as XML attributes by collectAttributes, under the
      // unqualified names mofContainer, mofContainerRoot and mofContainerOwner.
      refListValuesAsElements( Model_NAMESPACE_URI, "MofContainerElement.mofContainer", "MofContainer", ce.getMofContainer() );
    }
    if( me instanceof MofContainer )
    {
      MofContainer ce = (MofContainer)me;
      refValueAsElement( Model_NAMESPACE_URI, "MofContainer.mofContainerRoot", "Class", ce.getMofContainerRoot() );
      refListValuesAsElements( Model_NAMESPACE_URI, "MofContainer.mofContainerOwner", "MofContainer", ce.getMofContainerOwner() );
    }
    if( me instanceof MofFile )
    {
      MofFile ce = (MofFile)me;
      refListValuesAsElements( Model_NAMESPACE_URI, "MofFile.fileExtensions", "FileExtension", ce.getFileExtensions() );
    }
    if( me instanceof FileExtension )
    {
      FileExtension ce = (FileExtension)me;
      stringValueAsElement( Model_NAMESPACE_URI, "FileExtension.extension", ce.getExtension() );
      stringValueAsElement( Model_NAMESPACE_URI, "FileExtension.mimeType", ce.getMimeType() );
    }
    if( me instanceof EnumerationType )
    {
      EnumerationType ce = (EnumerationType)me;
      // Labels are a string collection, so they always go out as a property element;
      // collectAttributes has no counterpart for them.
      processStringCollection( Model_NAMESPACE_URI, "EnumerationType.labels", "Model:EnumerationType.labels", ce.getLabels() );
    }
    if( me instanceof CollectionType )
    {
      CollectionType ce = (CollectionType)me;
      // Goes through processStruct below, so a null multiplicity writes no element at all.
      processStruct( Model_NAMESPACE_URI, "CollectionType.multiplicity", "Model:CollectionType.multiplicity", ce.getMultiplicity() );
    }
    if( me instanceof Feature )
    {
      Feature ce = (Feature)me;
      enumValueAsElement( Model_NAMESPACE_URI, "Feature.scope", ce.getScope() );
      enumValueAsElement( Model_NAMESPACE_URI, "Feature.visibility", ce.getVisibility() );
    }
    if( me instanceof StructuralFeature )
    {
      StructuralFeature ce = (StructuralFeature)me;
      // Covers Attribute and Reference, which are StructuralFeatures; AssociationEnd and Parameter
      // carry their multiplicity in their own blocks further down.
      processStruct( Model_NAMESPACE_URI, "StructuralFeature.multiplicity", "Model:StructuralFeature.multiplicity", ce.getMultiplicity() );
      booleanValueAsElement( Model_NAMESPACE_URI, "StructuralFeature.isChangeable", ce.isChangeable() );
    }
    if( me instanceof Attribute )
    {
      Attribute ce = (Attribute)me;
      booleanValueAsElement( Model_NAMESPACE_URI, "Attribute.isDerived", ce.isDerived() );
      stringValueAsElement( Model_NAMESPACE_URI, "Attribute.initialValue", ce.getInitialValue() );
      booleanValueAsElement( Model_NAMESPACE_URI, "Attribute.isVolatile", ce.isVolatile() );
      // placementOrder is written as an int element, and getAttributes boxes it as an Integer.
      intValueAsElement( Model_NAMESPACE_URI, "Attribute.placementOrder", ce.getPlacementOrder() );
      enumValueAsElement( Model_NAMESPACE_URI, "Attribute.attributeKind", ce.getAttributeKind() );
    }
    if( me instanceof Reference )
    {
      Reference ce = (Reference)me;
      // A Reference has also passed the TypedElement, Feature and StructuralFeature blocks, so its
      // type, scope, visibility and multiplicity are already written before referencedEnd.
      refValueAsElement( Model_NAMESPACE_URI, "Reference.referencedEnd", "AssociationEnd", ce.getReferencedEnd() );
    }
    if( me instanceof Operation )
    {
      Operation ce = (Operation)me;
      booleanValueAsElement( Model_NAMESPACE_URI, "Operation.isQuery", ce.isQuery() );
      refListValuesAsElements( Model_NAMESPACE_URI, "Operation.exceptions", "Exception", ce.getExceptions() );
    }
    if( me instanceof Association )
    {
      Association ce = (Association)me;
      booleanValueAsElement( Model_NAMESPACE_URI, "Association.isDerived", ce.isDerived() );
      // A single reference to the container of excluded elements; when it is null, what
      // refValueAsElement writes is up to the base writer.
      refValueAsElement( Model_NAMESPACE_URI, "Association.mofContainerOfExcluded", "MofContainer", ce.getMofContainerOfExcluded() );
    }
    if( me instanceof AssociationEnd )
    {
      AssociationEnd ce = (AssociationEnd)me;
      booleanValueAsElement( Model_NAMESPACE_URI, "AssociationEnd.isNavigable", ce.isNavigable() );
      enumValueAsElement( Model_NAMESPACE_URI, "AssociationEnd.aggregation", ce.getAggregation() );
      processStruct( Model_NAMESPACE_URI, "AssociationEnd.multiplicity", "Model:AssociationEnd.multiplicity", ce.getMultiplicity() );
      booleanValueAsElement( Model_NAMESPACE_URI, "AssociationEnd.isChangeable", ce.isChangeable() );
    }
    if( me instanceof MofPackage )
    {
      MofPackage ce = (MofPackage)me;
      // The local name uses "Package", not the Java interface name MofPackage, matching the
      // "Package" that getElementName gives.
      stringValueAsElement( Model_NAMESPACE_URI, "Package.nsURI", ce.getNsURI() );
    }
    if( me instanceof Import )
    {
      Import ce = (Import)me;
      enumValueAsElement( Model_NAMESPACE_URI, "Import.visibility", ce.getVisibility() );
      booleanValueAsElement( Model_NAMESPACE_URI, "Import.isClustered", ce.isClustered() );
      refValueAsElement( Model_NAMESPACE_URI, "Import.importedNamespace", "Namespace", ce.getImportedNamespace() );
    }
    if( me instanceof Parameter )
    {
      Parameter ce = (Parameter)me;
      enumValueAsElement( Model_NAMESPACE_URI, "Parameter.direction", ce.getDirection() );
      processStruct( Model_NAMESPACE_URI, "Parameter.multiplicity", "Model:Parameter.multiplicity", ce.getMultiplicity() );
    }
    if( me instanceof Constraint )
    {
      Constraint ce = (Constraint)me;
      // expression and language are plain strings; the evaluation policy below is an enumeration
      // and goes through getValueForEnum.
      stringValueAsElement( Model_NAMESPACE_URI, "Constraint.expression", ce.getExpression() );
      stringValueAsElement( Model_NAMESPACE_URI, "Constraint.language", ce.getLanguage() );
      enumValueAsElement( Model_NAMESPACE_URI, "Constraint.evaluationPolicy", ce.getEvaluationPolicy() );
      refListValuesAsElements( Model_NAMESPACE_URI, "Constraint.constrainedElements", "ModelElement", ce.getConstrainedElements() );
    }
    if( me instanceof Constant )
    {
      Constant ce = (Constant)me;
      stringValueAsElement( Model_NAMESPACE_URI, "Constant.value", ce.getValue() );
    }
    if( me instanceof Tag )
    {
      Tag ce = (Tag)me;
      stringValueAsElement( Model_NAMESPACE_URI, "Tag.tagId", ce.getTagId() );
      // Tag values are strings written as a collection element, while the tagged elements on the
      // next line are references; collectAttributes can carry only the references.
      processStringCollection( Model_NAMESPACE_URI, "Tag.values", "Model:Tag.values", ce.getValues() );
      refListValuesAsElements( Model_NAMESPACE_URI, "Tag.elements", "ModelElement", ce.getElements() );
    }
  }

  /**
   * Processes associations. It's invoked only after all model elements was processed. Every MOF
   * association is carried by a reference of one of its ends (written with the objects), and the
   * derived ones (DependsOn, Exposes) are not written, so there are no link elements.
   *
   * @exception     SAXException
   */
  public void processAssociations() throws SAXException
  {
  }

  /**
   * Returns string presentation of enumeration value: the MOF literal of the MOF enumerations.
   *
   * @param val     enumeration value
   * @return        string presentation of enumeration value
   */
  public String getValueForEnum( Object val )
  {
    // Only the six MOF enumeration interfaces are accepted; their JMI toString gives the
    // enumeration literal, which is what is written.
    if( val instanceof VisibilityKindEnum || val instanceof ScopeKindEnum
        || val instanceof AggregationKindEnum || val instanceof DirectionKindEnum
        || val instanceof EvaluationKindEnum || val instanceof AttributeKindEnum )
    {
      return val.toString();
    }
    // Any other value, null included since null fails every instanceof, stops the writing with an
    // unchecked RuntimeException rather than a SAXException.
    throw new RuntimeException("Enumeration constant: " + val);
  }

  /**
   * Perform collecting all element references and attributes. It's added into 'xe' parameter.
   *
   * @param me      element whose references and attributes are collecting.
   * @param xe      attributes buffer where element references and attributes are added.
   * @exception     SAXException
   */
  public void collectAttributes( MDFObject me, AttributesImpl xe ) throws SAXException
  {
    // Mirrors processContentAsElements but leaves out Namespace.contents, EnumerationType.labels,
    // Tag.values and all multiplicity structs, which are only written as elements. XML attribute
    // names here are unqualified, so "visibility" comes from three blocks and "isDerived" and
    // "isChangeable" from two each.
    if( me instanceof ModelElement )
    {
      processString(xe, "name", ((ModelElement)me).getName() );
      processString(xe, "annotation", ((ModelElement)me).getAnnotation() );
      // Same MOFModelElementImpl cast as in processContentAsElements, with the same
      // ClassCastException for other implementations.
      processBoolean(xe, "isReadOnly", ((MOFModelElementImpl)me).isReadOnly() );
      processString(xe, "timeStamp", ((MOFModelElementImpl)me).getTimeStamp() );
      processReferenceList(xe, "constraints", ((ModelElement)me).getConstraints() );
    }
    if( me instanceof GeneralizableElement )
    {
      processBoolean(xe, "isRoot", ((GeneralizableElement)me).isRoot() );
      processBoolean(xe, "isLeaf", ((GeneralizableElement)me).isLeaf() );
      processBoolean(xe, "isAbstract", ((GeneralizableElement)me).isAbstract() );
      processEnum(xe, "visibility", ((GeneralizableElement)me).getVisibility() );
      // Supertypes go into one attribute as an xmi.id list, built by processReferenceList.
      processReferenceList(xe, "supertypes", ((GeneralizableElement)me).getSupertypes() );
    }
    if( me instanceof TypedElement )
    {
      // type is a single reference, so processReference writes one id, not a list.
      processReference(xe, "type", ((TypedElement)me).getType() );
    }
    if( me instanceof MofClass )
    {
      processBoolean(xe, "isSingleton", ((MofClass)me).isSingleton() );
      processBoolean(xe, "isAttribute", ((MofClass)me).isAttribute() );
    }
    if( me instanceof MofContainerElement )
    {
      processReferenceList(xe, "mofContainer", ((MofContainerElement)me).getMofContainer() );
    }
    if( me instanceof MofContainer )
    {
      processReference(xe, "mofContainerRoot", ((MofContainer)me).getMofContainerRoot() );
      processReferenceList(xe, "mofContainerOwner", ((MofContainer)me).getMofContainerOwner() );
    }
    if( me instanceof MofFile )
    {
      processReferenceList(xe, "fileExtensions", ((MofFile)me).getFileExtensions() );
    }
    if( me instanceof FileExtension )
    {
      processString(xe, "extension", ((FileExtension)me).getExtension() );
      processString(xe, "mimeType", ((FileExtension)me).getMimeType() );
    }
    if( me instanceof Feature )
    {
      processEnum(xe, "scope", ((Feature)me).getScope() );
      processEnum(xe, "visibility", ((Feature)me).getVisibility() );
    }
    if( me instanceof StructuralFeature )
    {
      // Only isChangeable appears here; the multiplicity of a StructuralFeature can only be
      // written as an element.
      processBoolean(xe, "isChangeable", ((StructuralFeature)me).isChangeable() );
    }
    if( me instanceof Attribute )
    {
      processBoolean(xe, "isDerived", ((Attribute)me).isDerived() );
      processString(xe, "initialValue", ((Attribute)me).getInitialValue() );
      processBoolean(xe, "isVolatile", ((Attribute)me).isVolatile() );
      // processInt writes placementOrder as attribute text; getAttributes stores the same value
      // boxed as an Integer.
      processInt(xe, "placementOrder", ((Attribute)me).getPlacementOrder() );
      processEnum(xe, "attributeKind", ((Attribute)me).getAttributeKind() );
    }
    if( me instanceof Reference )
    {
      processReference(xe, "referencedEnd", ((Reference)me).getReferencedEnd() );
    }
    if( me instanceof Operation )
    {
      processBoolean(xe, "isQuery", ((Operation)me).isQuery() );
      processReferenceList(xe, "exceptions", ((Operation)me).getExceptions() );
    }
    if( me instanceof Association )
    {
      processBoolean(xe, "isDerived", ((Association)me).isDerived() );
      processReference(xe, "mofContainerOfExcluded", ((Association)me).getMofContainerOfExcluded() );
    }
    if( me instanceof AssociationEnd )
    {
      processBoolean(xe, "isNavigable", ((AssociationEnd)me).isNavigable() );
      processEnum(xe, "aggregation", ((AssociationEnd)me).getAggregation() );
      processBoolean(xe, "isChangeable", ((AssociationEnd)me).isChangeable() );
    }
    if( me instanceof MofPackage )
    {
      processString(xe, "nsURI", ((MofPackage)me).getNsURI() );
    }
    if( me instanceof Import )
    {
      processEnum(xe, "visibility", ((Import)me).getVisibility() );
      processBoolean(xe, "isClustered", ((Import)me).isClustered() );
      // importedNamespace is a single reference; the imported namespace itself is not nested here.
      processReference(xe, "importedNamespace", ((Import)me).getImportedNamespace() );
    }
    if( me instanceof Parameter )
    {
      // Parameter direction is the only attribute written; its multiplicity is, again,
      // element-only.
      processEnum(xe, "direction", ((Parameter)me).getDirection() );
    }
    if( me instanceof Constraint )
    {
      processString(xe, "expression", ((Constraint)me).getExpression() );
      processString(xe, "language", ((Constraint)me).getLanguage() );
      processEnum(xe, "evaluationPolicy", ((Constraint)me).getEvaluationPolicy() );
      // constrainedElements is a list of references to any ModelElement, written as an xmi.id
      // list.
      processReferenceList(xe, "constrainedElements", ((Constraint)me).getConstrainedElements() );
    }
    if( me instanceof Constant )
    {
      processString(xe, "value", ((Constant)me).getValue() );
    }
    if( me instanceof Tag )
    {
      processString(xe, "tagId", ((Tag)me).getTagId() );
      // Only the references of a Tag fit here; its tagId is a string, and its values, a string
      // collection, have no attribute form.
      processReferenceList(xe, "elements", ((Tag)me).getElements() );
    }
  }

  /**
   * The values of the data valued attributes (multi-valued ones as their list text), by qualified
   * attribute name ("javax.jmi.model.ModelElement.name"). Only attributes the objects also give and
   * take by their name (mdfGetValue, mdfSetValue) are listed, since the callers of
   * mdfGetAttributes set them back by name; isReadOnly, timeStamp, isAttribute, isVolatile and
   * initialValue are written to XMI only.
   */
  public Map getAttributes( MDFObject me ) throws SAXException
  {
    // Starts from the base writer's map and adds to it; putValue replaces any entry with the same
    // key, so these values win over base values of the same name.
    Map result = super.getAttributes(me);
    if( me instanceof ModelElement )
    {
      putValue(result, "ModelElement.name", ((ModelElement)me).getName() );
      putValue(result, "ModelElement.annotation", ((ModelElement)me).getAnnotation() );
    }
    if( me instanceof GeneralizableElement )
    {
      // Booleans and ints are boxed because putValue takes an Object, which getStringValue turns
      // into text.
      putValue(result, "GeneralizableElement.isRoot", Boolean.valueOf( ((GeneralizableElement)me).isRoot() ) );
      putValue(result, "GeneralizableElement.isLeaf", Boolean.valueOf( ((GeneralizableElement)me).isLeaf() ) );
      putValue(result, "GeneralizableElement.isAbstract", Boolean.valueOf( ((GeneralizableElement)me).isAbstract() ) );
      putValue(result, "GeneralizableElement.visibility", ((GeneralizableElement)me).getVisibility() );
    }
    if( me instanceof MofClass )
    {
      // Class.isAttribute is left out on purpose, as the method's comment explains; only
      // isSingleton is listed for a class.
      putValue(result, "Class.isSingleton", Boolean.valueOf( ((MofClass)me).isSingleton() ) );
    }
    if( me instanceof FileExtension )
    {
      putValue(result, "FileExtension.extension", ((FileExtension)me).getExtension() );
      putValue(result, "FileExtension.mimeType", ((FileExtension)me).getMimeType() );
    }
    if( me instanceof EnumerationType )
    {
      // The label list is passed as one value and becomes a single list-text string through
      // getStringValue.
      putValue(result, "EnumerationType.labels", ((EnumerationType)me).getLabels() );
    }
    if( me instanceof Feature )
    {
      putValue(result, "Feature.scope", ((Feature)me).getScope() );
      putValue(result, "Feature.visibility", ((Feature)me).getVisibility() );
    }
    if( me instanceof StructuralFeature )
    {
      putValue(result, "StructuralFeature.isChangeable", Boolean.valueOf( ((StructuralFeature)me).isChangeable() ) );
    }
    if( me instanceof Attribute )
    {
      putValue(result, "Attribute.isDerived", Boolean.valueOf( ((Attribute)me).isDerived() ) );
      putValue(result, "Attribute.placementOrder", Integer.valueOf( ((Attribute)me).getPlacementOrder() ) );
      putValue(result, "Attribute.attributeKind", ((Attribute)me).getAttributeKind() );
    }
    if( me instanceof Operation )
    {
      putValue(result, "Operation.isQuery", Boolean.valueOf( ((Operation)me).isQuery() ) );
    }
    if( me instanceof Association )
    {
      // The qualified keys keep Association.isDerived apart from Attribute.isDerived, which the
      // unqualified XML attributes do not.
      putValue(result, "Association.isDerived", Boolean.valueOf( ((Association)me).isDerived() ) );
    }
    if( me instanceof AssociationEnd )
    {
      putValue(result, "AssociationEnd.isNavigable", Boolean.valueOf( ((AssociationEnd)me).isNavigable() ) );
      putValue(result, "AssociationEnd.aggregation", ((AssociationEnd)me).getAggregation() );
      putValue(result, "AssociationEnd.isChangeable", Boolean.valueOf( ((AssociationEnd)me).isChangeable() ) );
    }
    if( me instanceof MofPackage )
    {
      putValue(result, "Package.nsURI", ((MofPackage)me).getNsURI() );
    }
    if( me instanceof Import )
    {
      putValue(result, "Import.visibility", ((Import)me).getVisibility() );
      putValue(result, "Import.isClustered", Boolean.valueOf( ((Import)me).isClustered() ) );
    }
    if( me instanceof Parameter )
    {
      putValue(result, "Parameter.direction", ((Parameter)me).getDirection() );
    }
    if( me instanceof Constraint )
    {
      putValue(result, "Constraint.expression", ((Constraint)me).getExpression() );
      putValue(result, "Constraint.language", ((Constraint)me).getLanguage() );
      putValue(result, "Constraint.evaluationPolicy", ((Constraint)me).getEvaluationPolicy() );
    }
    if( me instanceof Constant )
    {
      putValue(result, "Constant.value", ((Constant)me).getValue() );
    }
    if( me instanceof Tag )
    {
      putValue(result, "Tag.tagId", ((Tag)me).getTagId() );
      // Tag.values, like the labels, is stored as one list-text string; Tag.elements holds
      // references and is not listed.
      putValue(result, "Tag.values", ((Tag)me).getValues() );
    }
    return result;
  }

  /**
   * Qualifies the name and converts the value to a string. For example, "ModelElement.name" with
   * value "Foo" becomes the key "javax.jmi.model.ModelElement.name" mapped to
   * getStringValue("Foo").
   */
  private void putValue( Map result, String attribute, Object value )
  {
    // Map.put replaces an earlier value of the same key, so a later call for one attribute
    // overrides an earlier one.
    result.put(MODEL_PACKAGE + "." + attribute, getStringValue(value) );
  }

  /**
   * The MOF has no rich text attributes.
   */
  public Map<String, MDFRichText> getMDFRichTextAttributes( MDFObject me, boolean includeEmptyAttributes ) throws SAXException
  {
    // Returns a fresh mutable HashMap on each call, so callers may add to it.
    return new HashMap<String, MDFRichText>();
  }

  /**
   * The MOF has no linked-with attributes.
   */
  public Map<String, MDFObject> getLinkedWithAttributeValues( MDFObject me, boolean includeEmpty )
  {
    // The returned map is immutable; a caller that puts into it gets an
    // UnsupportedOperationException, unlike the rich-text map above.
    return Collections.emptyMap();
  }

  /**
   * Initialize string array 'vals' by two values: class uri and class name (the MOF name, e.g.
   * "Class" for MofClass). An unknown class leaves 'vals' unchanged.
   *
   * @param cls      interface of the object
   * @param vals     string array that must be initialized.
   */
  public void getElementName( Class cls, String[] vals )
  {
    // Matches with ==, so only the exact interface is found. An implementation class or any other
    // subtype matches nothing and leaves vals unchanged. "Class", "Package" and "Exception" drop
    // the Mof prefix of the Java interfaces, and the abstract interfaces such as ModelElement get
    // names too.
    String name = null;
    if( cls == MofClass.class ) name = "Class";
    else if( cls == MofPackage.class ) name = "Package";
    else if( cls == MofException.class ) name = "Exception";
    else if( cls == Attribute.class ) name = "Attribute";
    else if( cls == Reference.class ) name = "Reference";
    else if( cls == Operation.class ) name = "Operation";
    else if( cls == Association.class ) name = "Association";
    else if( cls == AssociationEnd.class ) name = "AssociationEnd";
    else if( cls == PrimitiveType.class ) name = "PrimitiveType";
    else if( cls == EnumerationType.class ) name = "EnumerationType";
    else if( cls == CollectionType.class ) name = "CollectionType";
    else if( cls == StructureType.class ) name = "StructureType";
    else if( cls == StructureField.class ) name = "StructureField";
    else if( cls == AliasType.class ) name = "AliasType";
    else if( cls == Import.class ) name = "Import";
    else if( cls == Parameter.class ) name = "Parameter";
    else if( cls == Constraint.class ) name = "Constraint";
    else if( cls == Constant.class ) name = "Constant";
    else if( cls == Tag.class ) name = "Tag";
    else if( cls == MofContainer.class ) name = "MofContainer";
    else if( cls == MofFile.class ) name = "MofFile";
    else if( cls == FileExtension.class ) name = "FileExtension";
    else if( cls == ModelElement.class ) name = "ModelElement";
    else if( cls == Namespace.class ) name = "Namespace";
    else if( cls == GeneralizableElement.class ) name = "GeneralizableElement";
    else if( cls == TypedElement.class ) name = "TypedElement";
    else if( cls == Classifier.class ) name = "Classifier";
    else if( cls == DataType.class ) name = "DataType";
    else if( cls == Feature.class ) name = "Feature";
    else if( cls == StructuralFeature.class ) name = "StructuralFeature";
    else if( cls == BehavioralFeature.class ) name = "BehavioralFeature";
    // When no interface matches, vals keeps whatever the caller put in it, so the caller has to
    // preset it or check it.
    if( name != null )
    {
      // Writes two slots, so vals must have a length of at least two; vals[0] is the URI and
      // vals[1] the MOF class name.
      vals[0] = Model_NAMESPACE_URI;
      vals[1] = name;
    }
  }

  /**
   * Processes a multiplicity struct as its four XMI.field elements (lower, upper, isOrdered,
   * isUnique); nothing for a feature without multiplicity.
   *
   * @param uri           struct owner element uri
   * @param localName     struct name in form 'class_name.struct_name'
   * @param qName         full struct name in form 'prefix:local_name'
   * @param arg           struct value
   * @exception           SAXException
   */
  protected void processStruct( String uri, String localName, String qName, MultiplicityType arg ) throws SAXException
  {
    // A feature without multiplicity writes no field element at all, not an empty one.
    if( arg == null )
    {
      return;
    }
    // Fields are positional, so their order here (lower, upper, isOrdered, isUnique) is the order
    // a reader gets them in. For example, multiplicity 1..1, unordered and not unique, is written
    // as 1, 1, false, false between the start and end elements.
    createStartFieldElement(uri, localName, qName);
    processField( arg.getLower() );
    processField( arg.getUpper() );
    processField( arg.isOrdered() );
    processField( arg.isUnique() );
    createEndFieldElement(uri, localName, qName);
  }

  /**
   * Returns element_prefix/element_uri string pair array.
   *
   * @return     prefix/uri string pair array.
   */
  public String[][] forceNSInfo()
  {
    // One prefix and URI pair; this is the "Model" prefix in all the qualified names such as
    // "Model:Namespace.contents" passed above.
    return new String[][]{
      {Model_NAMESPACE_PREFIX, Model_NAMESPACE_URI}
    };
  }
}
