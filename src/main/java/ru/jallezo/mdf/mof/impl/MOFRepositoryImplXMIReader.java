/*
 * Reads an XMI 1.1 stream into MOF model objects by filling in the hooks of the SAX2 base reader.
 * Each element of the "Model" namespace becomes a repository object through createMDFObject and
 * the name-to-interface switches. processElementAttributes then copies its XML attributes and
 * queues its reference ids. Property elements are turned into base-class states by
 * createStateByName, and the multiplicity fields and enum literals of those states are converted
 * by getStructObject and getEnumValue. The one state this class keeps itself is containerLinks:
 * startDocument empties it, referenceSetting fills it, and endDocument resolves it only after the
 * base class has finished the document, so every id can be looked up.
 */
package ru.jallezo.mdf.mof.impl;

import java.util.ArrayList;
import java.util.List;

import javax.jmi.model.AggregationKind;
import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AliasType;
import javax.jmi.model.AliasTypeClass;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationClass;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.AssociationEndClass;
import javax.jmi.model.Attribute;
import javax.jmi.model.AttributeClass;
import javax.jmi.model.AttributeKind;
import javax.jmi.model.AttributeKindEnum;
import javax.jmi.model.BehavioralFeature;
import javax.jmi.model.BehavioralFeatureClass;
import javax.jmi.model.Classifier;
import javax.jmi.model.ClassifierClass;
import javax.jmi.model.CollectionType;
import javax.jmi.model.CollectionTypeClass;
import javax.jmi.model.Constant;
import javax.jmi.model.ConstantClass;
import javax.jmi.model.Constraint;
import javax.jmi.model.ConstraintClass;
import javax.jmi.model.DataType;
import javax.jmi.model.DataTypeClass;
import javax.jmi.model.DirectionKind;
import javax.jmi.model.DirectionKindEnum;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.EnumerationTypeClass;
import javax.jmi.model.EvaluationKind;
import javax.jmi.model.EvaluationKindEnum;
import javax.jmi.model.Feature;
import javax.jmi.model.FeatureClass;
import javax.jmi.model.FileExtension;
import javax.jmi.model.FileExtensionClass;
import javax.jmi.model.GeneralizableElement;
import javax.jmi.model.GeneralizableElementClass;
import javax.jmi.model.Import;
import javax.jmi.model.ImportClass;
import javax.jmi.model.MOFContainerClass;
import javax.jmi.model.ModelElement;
import javax.jmi.model.ModelElementClass;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofClassClass;
import javax.jmi.model.MofContainer;
import javax.jmi.model.MofContainerElement;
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

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFStruct;
import ru.jallezo.mdf.impl.XMI11ReaderSAX2;
import ru.jallezo.mdf.mof.impl.model.MOFAttributeImpl;
import ru.jallezo.mdf.mof.impl.model.MOFModelElementImpl;
import ru.jallezo.mdf.mof.impl.model.MOFMultiplicityTypeImpl;

/**
 * XMI 1.1 reader of the MOF model package (MOFModelPackageImpl), the hand-kept counterpart of the
 * reader that GenMMImplXMIReaderSAX2 generates for a metamodel, and the reader of what
 * MOFRepositoryImplXMIWriter writes. Objects are elements of the namespace "Model" named by their
 * MOF class ("Model:Class", "Model:Attribute", ...). Their attributes are read from XML attributes
 * or from property elements ("Model:ModelElement.name"); the multiplicity structs from XMI.field
 * lists; the contents of a namespace from the composite property element
 * "Model:Namespace.contents". Of each MOF association the link is read from one reference (as
 * the generated reader chooses it): supertypes, type, referencedEnd, exceptions,
 * importedNamespace, constrainedElements and elements; they are set at the end of the document.
 * The links of the MofContainer extension (mofContainer, mofContainerRoot, mofContainerOwner,
 * fileExtensions, mofContainerOfExcluded) are set then as well. All MOF associations are carried
 * by references, so there are no link elements to read.
 */
public final class MOFRepositoryImplXMIReader extends XMI11ReaderSAX2
{
  /**
   * Only elements of this namespace URI get a property state in createStateByName; property
   * elements of any other namespace are passed over.
   */
  public static final String Model_NAMESPACE_URI = "org.omg.xmi.namespace.Model";

  /**
   * The links of the MofContainer extension, which have no name-based setter: element, reference
   * name and xmi.ids of the targets, in the order met.
   */
  private final List<Object[]> containerLinks = new ArrayList<Object[]>();

  public MOFRepositoryImplXMIReader()
  {
  }

  public void startDocument() throws SAXException
  {
    // Emptied before the base class starts, so a reader reused after a parse that stopped before
    // endDocument does not resolve stale ids against the new document.
    containerLinks.clear();
    super.startDocument();
  }

  /**
   * Sets the recorded references when every object of the document exists.
   */
  public void endDocument() throws SAXException
  {
    // The base class finishes first; only then are the container links resolved, when every
    // element of the document has been read and getElement can find any id it holds.
    super.endDocument();
    for( Object[] link : containerLinks )
    {
      // The casts follow the entry layout built in deferContainerLink: the element, the reference
      // name and the split ids.
      resolveContainerLink( (MDFObject)link[0], (String)link[1], (String[])link[2] );
    }
    // Cleared so that the same links are not applied a second time by a later document.
    containerLinks.clear();
  }

  /**
   * All MOF associations are carried by references; there are no link elements.
   */
  public boolean processAssociationAttributes( Attributes attrs, Class cl )
  {
    return false;
  }

  /**
   * All MOF associations are carried by references; no element names an association.
   */
  public Class getAssociationClass( String uri, String name )
  {
    return null;
  }

  public void processElementAttributes( MDFObject e, Attributes attrs )
  {
    // Both steps read the same attribute list; referenceSetting only records ids, so no link is
    // made here even when its target element appeared earlier in the document.
    attributeSetting( e, attrs );
    referenceSetting( e, attrs );
  }

  /**
   * Sets the attributes given as XML attributes; an attribute that is absent keeps its value.
   */
  public void attributeSetting( MDFObject e, Attributes attrs )
  {
    // Holds an enum literal between its null test and the setter call in the branches below.
    String v;
    // The tests are separate ifs, not else-ifs, so an object matching several interfaces gets
    // every matching group; an Attribute, for example, also passes the ModelElement, Feature and
    // StructuralFeature tests and so reads name, scope, isChangeable and isDerived from the one
    // element.
    if( e instanceof ModelElement )
    {
      ((ModelElement)e).setName( processString(attrs, "name", ((ModelElement)e).getName()) );
      ((ModelElement)e).setAnnotation( processString(attrs, "annotation", ((ModelElement)e).getAnnotation()) );
      // Strings pass their current value as the default, so an absent attribute keeps it. Booleans
      // take no default, so each is set only when the attribute is present; otherwise an absent
      // flag would overwrite the existing value.
      if( value(attrs, "isReadOnly") != null ) ((MOFModelElementImpl)e).setReadOnly( processBoolean(attrs, "isReadOnly") );
      ((MOFModelElementImpl)e).setTimeStamp( processString(attrs, "timeStamp", ((MOFModelElementImpl)e).getTimeStamp()) );
    }
    if( e instanceof GeneralizableElement )
    {
      if( value(attrs, "isRoot") != null ) ((GeneralizableElement)e).setRoot( processBoolean(attrs, "isRoot") );
      if( value(attrs, "isLeaf") != null ) ((GeneralizableElement)e).setLeaf( processBoolean(attrs, "isLeaf") );
      if( value(attrs, "isAbstract") != null ) ((GeneralizableElement)e).setAbstract( processBoolean(attrs, "isAbstract") );
      // processEnum gives null for a missing literal, and the visibility is then left as it is;
      // Feature and Import read the same "visibility" attribute for their own setters.
      if( (v = processEnum(attrs, "visibility")) != null ) ((GeneralizableElement)e).setVisibility( VisibilityKindEnum.forName(v) );
    }
    if( e instanceof MofClass )
    {
      if( value(attrs, "isSingleton") != null ) ((MofClass)e).setSingleton( processBoolean(attrs, "isSingleton") );
      if( value(attrs, "isAttribute") != null ) ((MofClass)e).setAttribute( processBoolean(attrs, "isAttribute") );
    }
    if( e instanceof FileExtension )
    {
      ((FileExtension)e).setExtension( processString(attrs, "extension", ((FileExtension)e).getExtension()) );
      ((FileExtension)e).setMimeType( processString(attrs, "mimeType", ((FileExtension)e).getMimeType()) );
    }
    if( e instanceof Feature )
    {
      // An unknown scope literal is passed on to ScopeKindEnum.forName as it stands.
      if( (v = processEnum(attrs, "scope")) != null ) ((Feature)e).setScope( ScopeKindEnum.forName(v) );
      if( (v = processEnum(attrs, "visibility")) != null ) ((Feature)e).setVisibility( VisibilityKindEnum.forName(v) );
    }
    if( e instanceof StructuralFeature )
    {
      if( value(attrs, "isChangeable") != null ) ((StructuralFeature)e).setChangeable( processBoolean(attrs, "isChangeable") );
    }
    if( e instanceof Attribute )
    {
      // "isDerived" is read here for Attribute and again below for Association; the same XML name
      // feeds two different setters.
      if( value(attrs, "isDerived") != null ) ((Attribute)e).setDerived( processBoolean(attrs, "isDerived") );
      ((Attribute)e).setInitialValue( processString(attrs, "initialValue", ((Attribute)e).getInitialValue()) );
      if( value(attrs, "isVolatile") != null ) ((MOFAttributeImpl)e).setVolatile( processBoolean(attrs, "isVolatile") );
      // placementOrder is parsed as an int only when the attribute is present, so an absent value
      // leaves the order unchanged.
      if( value(attrs, "placementOrder") != null ) ((Attribute)e).setPlacementOrder( processInt(attrs, "placementOrder") );
      if( (v = processEnum(attrs, "attributeKind")) != null ) ((Attribute)e).setAttributeKind( AttributeKindEnum.forName(v) );
    }
    if( e instanceof Operation )
    {
      if( value(attrs, "isQuery") != null ) ((Operation)e).setQuery( processBoolean(attrs, "isQuery") );
    }
    if( e instanceof Association )
    {
      if( value(attrs, "isDerived") != null ) ((Association)e).setDerived( processBoolean(attrs, "isDerived") );
    }
    if( e instanceof AssociationEnd )
    {
      // An AssociationEnd has its own isChangeable, read separately from the StructuralFeature one
      // above.
      if( value(attrs, "isNavigable") != null ) ((AssociationEnd)e).setNavigable( processBoolean(attrs, "isNavigable") );
      if( (v = processEnum(attrs, "aggregation")) != null ) ((AssociationEnd)e).setAggregation( AggregationKindEnum.forName(v) );
      if( value(attrs, "isChangeable") != null ) ((AssociationEnd)e).setChangeable( processBoolean(attrs, "isChangeable") );
    }
    if( e instanceof MofPackage )
    {
      ((MofPackage)e).setNsURI( processString(attrs, "nsURI", ((MofPackage)e).getNsURI()) );
    }
    if( e instanceof Import )
    {
      if( (v = processEnum(attrs, "visibility")) != null ) ((Import)e).setVisibility( VisibilityKindEnum.forName(v) );
      if( value(attrs, "isClustered") != null ) ((Import)e).setClustered( processBoolean(attrs, "isClustered") );
    }
    if( e instanceof Parameter )
    {
      if( (v = processEnum(attrs, "direction")) != null ) ((Parameter)e).setDirection( DirectionKindEnum.forName(v) );
    }
    if( e instanceof Constraint )
    {
      ((Constraint)e).setExpression( processString(attrs, "expression", ((Constraint)e).getExpression()) );
      ((Constraint)e).setLanguage( processString(attrs, "language", ((Constraint)e).getLanguage()) );
      if( (v = processEnum(attrs, "evaluationPolicy")) != null ) ((Constraint)e).setEvaluationPolicy( EvaluationKindEnum.forName(v) );
    }
    if( e instanceof Constant )
    {
      ((Constant)e).setValue( processString(attrs, "value", ((Constant)e).getValue()) );
    }
    if( e instanceof Tag )
    {
      ((Tag)e).setTagId( processString(attrs, "tagId", ((Tag)e).getTagId()) );
    }
  }

  /**
   * Records the references given as XML attributes (xmi.ids separated by spaces); they are set at
   * the end of the document.
   */
  public void referenceSetting( MDFObject e, Attributes attrs )
  {
    // Each reference goes to one of three deferral helpers of the base class: supertypes and
    // exceptions use the list form, constrainedElements and elements the set form, and the
    // remaining ones the single-reference form.
    if( e instanceof GeneralizableElement )
    {
      deferLinkingList(e, attrs, "supertypes");
    }
    if( e instanceof TypedElement )
    {
      deferLinkingRef(e, attrs, "type");
    }
    if( e instanceof Reference )
    {
      deferLinkingRef(e, attrs, "referencedEnd");
    }
    if( e instanceof Operation )
    {
      deferLinkingList(e, attrs, "exceptions");
    }
    if( e instanceof Import )
    {
      deferLinkingRef(e, attrs, "importedNamespace");
    }
    if( e instanceof Constraint )
    {
      deferLinkingSet(e, attrs, "constrainedElements");
    }
    if( e instanceof Tag )
    {
      deferLinkingSet(e, attrs, "elements");
    }
    // The MofContainer extension links go to the local queue instead of the base deferral helpers,
    // and are set by resolveContainerLink.
    if( e instanceof MofContainerElement )
    {
      deferContainerLink(e, attrs, "mofContainer");
    }
    if( e instanceof MofContainer )
    {
      // A MofContainer can carry both its root and its owners on the same element; each name is
      // queued as a separate entry.
      deferContainerLink(e, attrs, "mofContainerRoot");
      deferContainerLink(e, attrs, "mofContainerOwner");
    }
    if( e instanceof MofFile )
    {
      deferContainerLink(e, attrs, "fileExtensions");
    }
    // Only an Association carries mofContainerOfExcluded, a single-valued link resolved by its own
    // branch.
    if( e instanceof Association )
    {
      deferContainerLink(e, attrs, "mofContainerOfExcluded");
    }
  }

  private void deferContainerLink( MDFObject e, Attributes attrs, String name )
  {
    // Looked up with or without namespace, so the same attribute name works in both spellings the
    // value helper accepts.
    String ids = value(attrs, name);
    // A missing, empty or blank value queues nothing. Trimming before the split keeps a leading
    // space from yielding an empty first id: " a1  b2 " splits into "a1" and "b2".
    if( ids != null && ids.trim().length() != 0 )
    {
      containerLinks.add( new Object[]{ e, name, ids.trim().split("\\s+") } );
    }
  }

  /**
   * Sets a link of the MofContainer extension; ids that neither the document nor the repository
   * knows are left out, as are targets the element holds already.
   */
  private void resolveContainerLink( MDFObject e, String name, String[] ids )
  {
    for( String id : ids )
    {
      // The literal id "null" and any id that getElement cannot find are both skipped without an
      // error.
      MDFObject target = "null".equals(id) ? null : getElement(id);
      if( target == null )
      {
        continue;
      }
      // The two single-valued links are set once per known id, so with ids "r1 r2" the link ends
      // up on r2, the last id that resolves.
      if( "mofContainerRoot".equals(name) )
      {
        ((MofContainer)e).setMofContainerRoot( (MofClass)target );
      }
      else if( "mofContainerOfExcluded".equals(name) )
      {
        ((Association)e).setMofContainerOfExcluded( (MofContainer)target );
      }
      else
      {
        // The other three names are list-valued; the final else takes fileExtensions, the only
        // remaining name deferContainerLink queues.
        List targets;
        if( "mofContainer".equals(name) ) targets = ((MofContainerElement)e).getMofContainer();
        else if( "mofContainerOwner".equals(name) ) targets = ((MofContainer)e).getMofContainerOwner();
        else targets = ((MofFile)e).getFileExtensions();
        // The contains test keeps an id listed twice, or a target already linked, from being added
        // a second time.
        if( !targets.contains(target) )
        {
          // The target is added without a type check on the list element; the casts to MofClass or
          // MofContainer above throw ClassCastException when an id names an object of another
          // kind.
          targets.add( target );
        }
      }
    }
  }

  /**
   * Pushes the state for the property element "Class.property" of the namespace "Model"; does
   * nothing for an unknown property or another namespace.
   */
  public void createStateByName( String uri, String name, Attributes attrs )
  {
    // A property element outside the "Model" namespace returns without pushing a state.
    if( !Model_NAMESPACE_URI.equals(uri) )
    {
      return;
    }
    // The local name is split at its first dot: "Namespace.contents" gives class "Namespace" and
    // property "contents". A name without a dot makes substring(0, -1) throw
    // StringIndexOutOfBoundsException.
    int dotPos = name.indexOf('.');
    String clsName = name.substring(0, dotPos);
    String propName = name.substring(dotPos + 1);

    if( "ModelElement".equals(clsName) )
    {
      // Each branch names the property a state is made for; a known class with an unknown
      // property, like an unknown class, pushes nothing.
      if( "name".equals(propName) || "annotation".equals(propName) )
        createSimpleAttrStringState( true, propName, attrs );
    }
    else if( "Namespace".equals(clsName) )
    {
      // The contents are read as a composition of LIST_KIND, so the nested objects become owned
      // children in the order they appear.
      if( "contents".equals(propName) )
        createCompositionState( "contents", LIST_KIND );
    }
    else if( "GeneralizableElement".equals(clsName) )
    {
      // The three flags share one branch, and propName is passed on unchanged as the attribute
      // name.
      if( "isRoot".equals(propName) || "isLeaf".equals(propName) || "isAbstract".equals(propName) )
        createSimpleAttrBooleanState( true, propName, attrs );
      else if( "visibility".equals(propName) )
        createEnumState( "visibility", attrs, VisibilityKind.class );
      else if( "supertypes".equals(propName) )
        createRefAsElemState( "supertypes" );
    }
    else if( "TypedElement".equals(clsName) )
    {
      if( "type".equals(propName) )
        createRefAsElemState( "type" );
    }
    else if( "Class".equals(clsName) )
    {
      // Only isSingleton is accepted as a property element here; isAttribute is read from the XML
      // attribute alone.
      if( "isSingleton".equals(propName) )
        createSimpleAttrBooleanState( true, "isSingleton", attrs );
    }
    else if( "MofContainerElement".equals(clsName) )
    {
      // References given as property elements go through createRefAsElemState, the element form of
      // the ids that referenceSetting reads from attributes.
      if( "mofContainer".equals(propName) )
        createRefAsElemState( "mofContainer" );
    }
    else if( "MofContainer".equals(clsName) )
    {
      if( "mofContainerRoot".equals(propName) || "mofContainerOwner".equals(propName) )
        createRefAsElemState( propName );
    }
    else if( "MofFile".equals(clsName) )
    {
      if( "fileExtensions".equals(propName) )
        createRefAsElemState( "fileExtensions" );
    }
    else if( "FileExtension".equals(clsName) )
    {
      if( "extension".equals(propName) || "mimeType".equals(propName) )
        createSimpleAttrStringState( true, propName, attrs );
    }
    else if( "EnumerationType".equals(clsName) )
    {
      // labels here and Tag values below are the only string properties created with false as the
      // first argument; all the others pass true.
      if( "labels".equals(propName) )
        createSimpleAttrStringState( false, "labels", attrs );
    }
    else if( "CollectionType".equals(clsName) )
    {
      // The multiplicity states name MultiplicityType, the one struct class getStructObject can
      // build.
      if( "multiplicity".equals(propName) )
        createStructAttrState( "multiplicity", MultiplicityType.class );
    }
    else if( "Feature".equals(clsName) )
    {
      if( "scope".equals(propName) )
        createEnumState( "scope", attrs, ScopeKind.class );
      else if( "visibility".equals(propName) )
        createEnumState( "visibility", attrs, VisibilityKind.class );
    }
    else if( "StructuralFeature".equals(clsName) )
    {
      if( "multiplicity".equals(propName) )
        createStructAttrState( "multiplicity", MultiplicityType.class );
      else if( "isChangeable".equals(propName) )
        createSimpleAttrBooleanState( true, "isChangeable", attrs );
    }
    else if( "Attribute".equals(clsName) )
    {
      // placementOrder is read by a long state as a property element, while the XML attribute form
      // is parsed with processInt.
      if( "isDerived".equals(propName) )
        createSimpleAttrBooleanState( true, "isDerived", attrs );
      else if( "placementOrder".equals(propName) )
        createSimpleAttrLongState( true, "placementOrder", attrs );
      else if( "attributeKind".equals(propName) )
        createEnumState( "attributeKind", attrs, AttributeKind.class );
    }
    else if( "Reference".equals(clsName) )
    {
      if( "referencedEnd".equals(propName) )
        createRefAsElemState( "referencedEnd" );
    }
    else if( "Operation".equals(clsName) )
    {
      if( "isQuery".equals(propName) )
        createSimpleAttrBooleanState( true, "isQuery", attrs );
      else if( "exceptions".equals(propName) )
        createRefAsElemState( "exceptions" );
    }
    else if( "Association".equals(clsName) )
    {
      // Association uses the property element for mofContainerOfExcluded, which the attribute form
      // sends through containerLinks.
      if( "isDerived".equals(propName) )
        createSimpleAttrBooleanState( true, "isDerived", attrs );
      else if( "mofContainerOfExcluded".equals(propName) )
        createRefAsElemState( "mofContainerOfExcluded" );
    }
    else if( "AssociationEnd".equals(clsName) )
    {
      if( "isNavigable".equals(propName) || "isChangeable".equals(propName) )
        createSimpleAttrBooleanState( true, propName, attrs );
      else if( "aggregation".equals(propName) )
        createEnumState( "aggregation", attrs, AggregationKind.class );
      else if( "multiplicity".equals(propName) )
        createStructAttrState( "multiplicity", MultiplicityType.class );
    }
    else if( "Package".equals(clsName) )
    {
      if( "nsURI".equals(propName) )
        createSimpleAttrStringState( true, "nsURI", attrs );
    }
    else if( "Import".equals(clsName) )
    {
      if( "visibility".equals(propName) )
        createEnumState( "visibility", attrs, VisibilityKind.class );
      else if( "isClustered".equals(propName) )
        createSimpleAttrBooleanState( true, "isClustered", attrs );
      else if( "importedNamespace".equals(propName) )
        createRefAsElemState( "importedNamespace" );
    }
    else if( "Parameter".equals(clsName) )
    {
      if( "direction".equals(propName) )
        createEnumState( "direction", attrs, DirectionKind.class );
      else if( "multiplicity".equals(propName) )
        createStructAttrState( "multiplicity", MultiplicityType.class );
    }
    else if( "Constraint".equals(clsName) )
    {
      if( "expression".equals(propName) || "language".equals(propName) )
        createSimpleAttrStringState( true, propName, attrs );
      else if( "evaluationPolicy".equals(propName) )
        createEnumState( "evaluationPolicy", attrs, EvaluationKind.class );
      else if( "constrainedElements".equals(propName) )
        createRefAsElemState( "constrainedElements" );
    }
    else if( "Constant".equals(clsName) )
    {
      if( "value".equals(propName) )
        createSimpleAttrStringState( true, "value", attrs );
    }
    else if( "Tag".equals(clsName) )
    {
      if( "tagId".equals(propName) )
        createSimpleAttrStringState( true, "tagId", attrs );
      else if( "values".equals(propName) )
        createSimpleAttrStringState( false, "values", attrs );
      else if( "elements".equals(propName) )
        createRefAsElemState( "elements" );
    }
  }

  /**
   * The MOF has no link elements, so no association end has a collection kind here.
   */
  public int getCollectionKind( Class e, String name )
  {
    // Throws for every class and name passed in; it never returns a kind.
    throw new RuntimeException("<Error>: <-- Unknown kind -->");
  }

  public MDFObject createMDFObject( String uri, String localName )
  {
    // A name with no MOF class ends in NotFoundException rather than a null object.
    Class clazz = getClass4LocalName(localName);
    if( clazz == null )
    {
      throw new javax.jmi.reflect.NotFoundException(localName, null, "element with name:" + localName + " not found");
    }
    // The object is made by the repository from the interface returned by the name lookup.
    return repository.create(clazz);
  }

  /**
   * The multiplicity struct from its fields lower, upper, isOrdered, isUnique.
   */
  public MDFStruct getStructObject( Class cl, List fields )
  {
    if( cl == MultiplicityType.class )
    {
      // The fields are taken by position: lower, upper, isOrdered, isUnique. For "1", "1",
      // "false", "true" the result has lower 1, upper 1, unordered and unique. Boolean.valueOf
      // treats any text but "true" (in any case) as false, a non-numeric bound throws
      // NumberFormatException, and fewer than four fields throw IndexOutOfBoundsException.
      return new MOFMultiplicityTypeImpl(
        Integer.parseInt( ((String)fields.get(0)).trim() ),
        Integer.parseInt( ((String)fields.get(1)).trim() ),
        Boolean.valueOf( ((String)fields.get(2)).trim() ).booleanValue(),
        Boolean.valueOf( ((String)fields.get(3)).trim() ).booleanValue() );
    }
    // Any class other than MultiplicityType ends here with an exception.
    throw new RuntimeException("XMIReaderSAX2:getStructObject(); Unknown struct.");
  }

  /**
   * The value of the MOF enumeration with the literal; null for an unknown literal or enumeration.
   */
  public final Object getEnumValue( Class cl, String enumValue )
  {
    // The literal is trimmed so that whitespace around it in the XMI does not affect the lookup; a
    // null literal stays null.
    String literal = enumValue == null ? null : enumValue.trim();
    if( cl == VisibilityKind.class ) return VisibilityKindEnum.forName(literal);
    if( cl == ScopeKind.class ) return ScopeKindEnum.forName(literal);
    if( cl == AggregationKind.class ) return AggregationKindEnum.forName(literal);
    if( cl == DirectionKind.class ) return DirectionKindEnum.forName(literal);
    if( cl == EvaluationKind.class ) return EvaluationKindEnum.forName(literal);
    if( cl == AttributeKind.class ) return AttributeKindEnum.forName(literal);
    return null;
  }

  /**
   * The MOF class of the element name (its last dotted part, e.g. "Class" or "Model.Class"); null
   * if the MOF has no such class. The MOF class names are unique, so the last part is enough.
   */
  public Class<? extends MDFObject> internalGetClass4LocalName( String className )
  {
    // Splitting at dots and switching on the last part means "Class" and "Model.Class" both give
    // MofClass. An empty name splits into one empty string, matches no case and gives null.
    String[] classNameSplit = className.split("\\.");
    switch( classNameSplit[classNameSplit.length - 1] )
    {
      case "ModelElement": return objectClass(ModelElement.class);
      case "Namespace": return objectClass(Namespace.class);
      case "GeneralizableElement": return objectClass(GeneralizableElement.class);
      case "TypedElement": return objectClass(TypedElement.class);
      case "Classifier": return objectClass(Classifier.class);
      // The XML names are the MOF names, so "Class", "Exception" and "Package" map to MofClass,
      // MofException and MofPackage.
      case "Class": return objectClass(MofClass.class);
      case "MofContainer": return objectClass(MofContainer.class);
      case "MofFile": return objectClass(MofFile.class);
      case "FileExtension": return objectClass(FileExtension.class);
      case "DataType": return objectClass(DataType.class);
      case "PrimitiveType": return objectClass(PrimitiveType.class);
      case "EnumerationType": return objectClass(EnumerationType.class);
      case "CollectionType": return objectClass(CollectionType.class);
      case "StructureType": return objectClass(StructureType.class);
      case "StructureField": return objectClass(StructureField.class);
      case "AliasType": return objectClass(AliasType.class);
      case "Feature": return objectClass(Feature.class);
      case "StructuralFeature": return objectClass(StructuralFeature.class);
      case "Attribute": return objectClass(Attribute.class);
      case "Reference": return objectClass(Reference.class);
      case "BehavioralFeature": return objectClass(BehavioralFeature.class);
      case "Operation": return objectClass(Operation.class);
      case "Exception": return objectClass(MofException.class);
      case "Association": return objectClass(Association.class);
      case "AssociationEnd": return objectClass(AssociationEnd.class);
      case "Package": return objectClass(MofPackage.class);
      case "Import": return objectClass(Import.class);
      case "Parameter": return objectClass(Parameter.class);
      case "Constraint": return objectClass(Constraint.class);
      case "Constant": return objectClass(Constant.class);
      case "Tag": return objectClass(Tag.class);
    }
    return null;
  }

  /**
   * The class proxy interface of the MOF class of the element name; null if there is no such
   * class.
   */
  public Class<? extends MDFClass> internalGetClassClass4LocalName( String className )
  {
    // Uses the same names as internalGetClass4LocalName; when a class is added, both switches must
    // get the matching case.
    String[] classNameSplit = className.split("\\.");
    switch( classNameSplit[classNameSplit.length - 1] )
    {
      case "ModelElement": return proxyClass(ModelElementClass.class);
      case "Namespace": return proxyClass(NamespaceClass.class);
      case "GeneralizableElement": return proxyClass(GeneralizableElementClass.class);
      case "TypedElement": return proxyClass(TypedElementClass.class);
      case "Classifier": return proxyClass(ClassifierClass.class);
      case "Class": return proxyClass(MofClassClass.class);
      case "MofContainer": return proxyClass(MOFContainerClass.class);
      case "MofFile": return proxyClass(MofFileClass.class);
      case "FileExtension": return proxyClass(FileExtensionClass.class);
      case "DataType": return proxyClass(DataTypeClass.class);
      case "PrimitiveType": return proxyClass(PrimitiveTypeClass.class);
      case "EnumerationType": return proxyClass(EnumerationTypeClass.class);
      case "CollectionType": return proxyClass(CollectionTypeClass.class);
      case "StructureType": return proxyClass(StructureTypeClass.class);
      case "StructureField": return proxyClass(StructureFieldClass.class);
      case "AliasType": return proxyClass(AliasTypeClass.class);
      case "Feature": return proxyClass(FeatureClass.class);
      case "StructuralFeature": return proxyClass(StructuralFeatureClass.class);
      case "Attribute": return proxyClass(AttributeClass.class);
      case "Reference": return proxyClass(ReferenceClass.class);
      case "BehavioralFeature": return proxyClass(BehavioralFeatureClass.class);
      case "Operation": return proxyClass(OperationClass.class);
      case "Exception": return proxyClass(MofExceptionClass.class);
      case "Association": return proxyClass(AssociationClass.class);
      case "AssociationEnd": return proxyClass(AssociationEndClass.class);
      case "Package": return proxyClass(MofPackageClass.class);
      case "Import": return proxyClass(ImportClass.class);
      case "Parameter": return proxyClass(ParameterClass.class);
      case "Constraint": return proxyClass(ConstraintClass.class);
      case "Constant": return proxyClass(ConstantClass.class);
      case "Tag": return proxyClass(TagClass.class);
    }
    return null;
  }

  /**
   * The MOF interfaces are objects of the repository, but are not declared as MDFObject.
   */
  @SuppressWarnings("unchecked")
  private static Class<? extends MDFObject> objectClass( Class cls )
  {
    // Returns the same Class object; only its static type changes, so no check is made here that
    // the interface extends MDFObject.
    return cls;
  }

  /**
   * The MOF class proxy interfaces are class proxies of the repository, but are not declared as
   * MDFClass.
   */
  @SuppressWarnings("unchecked")
  private static Class<? extends MDFClass> proxyClass( Class cls )
  {
    // Likewise returns the argument unchanged, typed as a class proxy.
    return cls;
  }

  /**
   * Without namespace support the namespace URI is not consulted.
   */
  public Class<? extends MDFObject> internalGetClass( String nsURI, String shortName )
  {
    // The namespace URI is ignored, so names from any namespace resolve alike.
    return internalGetClass4LocalName(shortName);
  }

  public Class<? extends MDFClass> internalGetClassClass( String nsURI, String shortName )
  {
    // Ignores the namespace as internalGetClass does, so both lookups agree for any name.
    return internalGetClassClass4LocalName(shortName);
  }

  /**
   * All MOF classes are in the package Model: "Model.Class" for "Class"; null for an unknown name.
   */
  public String internalGetQualifiedName( String nsURI, String shortName )
  {
    // The qualified name is given only for a known class; for "Attribute" the result is
    // "Model.Attribute".
    if( internalGetClass4LocalName(shortName) == null )
    {
      return null;
    }
    return "Model." + shortName;
  }

  /**
   * The value of the XML attribute, with or without namespace; null if absent.
   */
  private static String value( Attributes attrs, String name )
  {
    // The empty-URI lookup finds an attribute by local name; the fallback looks it up by qualified
    // name, so an attribute reported only under its qName is still found.
    String value = attrs.getValue("", name);
    if( value == null )
    {
      value = attrs.getValue(name);
    }
    return value;
  }
}
