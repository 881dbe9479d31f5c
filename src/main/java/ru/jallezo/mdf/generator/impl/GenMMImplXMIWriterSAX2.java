/*
 * Generates the Java source of a model-specific XMI writer. The constructor opens an output file
 * named from the impl.repository.* properties and writes a class extending XMI11WriterSAX2. It
 * fills that class's body by walking every class, association, enumeration and struct type that
 * the GenMM generator reports, printing code through the inherited line, sblock, sif and eif
 * printing helpers. Each structural feature becomes a call on a base-class helper, chosen by the
 * feature's kind, multiplicity, scope and data type. Three sets are shared between the steps:
 * extentClasses is filled by generateAssociations and read by the collectAttributes parts;
 * structTypes is filled while processContentAsElements is generated and read by
 * generateProcessStructs; and xmiNamespaces gathers every prefix that getXMINamespace resolves,
 * for the two namespace emitters. The constructor's call order is therefore required, not
 * cosmetic.
 */
package ru.jallezo.mdf.generator.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.Classifier;
import javax.jmi.model.DataType;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.Reference;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.StructuralFeature;
import javax.jmi.model.StructureField;
import javax.jmi.model.StructureType;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.NameUtil;
import ru.jallezo.mdf.generator.jmi.JMIUtil;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFRichText;
import ru.jallezo.mdf.impl.XMI11WriterSAX2;
import ru.jallezo.mdf.impl.xmi.writers.XMLWriter;
import ru.jallezo.mdf.mof.MOF;

/**
 * All output is produced inside the constructor. The public generate methods depend on the shared
 * sets at the bottom of the class having been filled in the constructor's order, so calling them
 * alone can emit incomplete code.
 */
public class GenMMImplXMIWriterSAX2 extends GenMMImplWriter
{
  /**
   * Opens the output file through the superclass, writes the package, imports and class header,
   * then the members in a fixed order. An IOException can only come from opening the file; a
   * RuntimeException from any generate step, for an unhandled data type or a missing namespace
   * URI, propagates after the file has been closed.
   */
  public GenMMImplXMIWriterSAX2( GenMM generator, MDFOutermostPackage op, JMIUtil jmi )
    throws IOException
  {
    // The file name and the generated class name share the impl.repository.name prefix: with a
    // prefix of Foo the file is FooXMIWriter.java and holds class FooXMIWriter. The fields
    // declared at the bottom are already initialised here, because Java runs field initialisers as
    // soon as the super call returns.
    super( generator, generator.getProperty( "impl.repository.package" ), generator.getProperty( "impl.repository.name" ) + "XMIWriter.java", jmi );
    String className = generator.getProperty( "impl.repository.name" ) + "XMIWriter";
    try
    {
      prolog();
      line( "package " + generator.getProperty( "impl.repository.package" ) + ";" );
      // Import lines are derived from the packages of real runtime classes, so moving those
      // classes changes the generated imports with them.
      line( "import " + MDFObjectImpl.class.getPackage().getName() + ".*;" );
      line( "import javax.jmi.xmi.*;" );
      line( "import " + MDFObject.class.getPackage().getName() + ".*;" );
      line( "import " + XMLWriter.class.getPackage().getName() + ".*;" );
      line( "import org.xml.sax.*;" );
      line( "import org.xml.sax.helpers.*;" );
      line( "import java.util.*;" );
      println();
      // The generated class only adds model-specific members. Calls it emits to helpers not
      // generated here, such as processReference, startLink or getStringValue, must resolve
      // against this base class for the output to compile.
      line( "public final class " + className + " extends " + XMI11WriterSAX2.class.getCanonicalName() );
      sblock();
      {
        line( "public " + className + "()" );
        sblock();
        eblock();
        println();
        // Must run before generateProcessStructs, because generateProcessContentPart is the only
        // place that adds to structTypes.
        generateProcessContentAsElements();
        println();
        // Emits the extent_ Set fields while filling extentClasses. It must precede
        // generateCollectAttributes, whose per-class blocks add objects to those sets only for
        // classes already in extentClasses.
        generateAssociations();
        println();
        generateGetValueForEnum();
        println();
        generateCollectAttributes();
        println();
        getAttributes();
        println();
        generateLinkedWithAttributes();
        println();
        generateRichTextAttributes();
        println();
        generateGetElementName();
        println();
        generateProcessStructs();
        println();
        // Runs after every step that calls getXMINamespace (content parts, associations,
        // getElementName), so xmiNamespaces is complete. The constants are emitted as fields, so
        // methods generated earlier in the class may refer to them.
        generateNamespaceConstants();
        println();
        // Reads the same xmiNamespaces set, so it must also come after every namespace lookup.
        generateForceNSInfo();
      }
      eblock();
    }
    finally
    {
      // Closing in finally releases the output file even when a generate step throws part-way
      // through the class.
      close();
    }
  }

  /**
   * Emits getValueForEnum as a flat run of if statements, one for each label of every enumeration
   * type, each comparing val by reference with a generated enum constant. A value that matches
   * none falls through to the emitted RuntimeException.
   */
  public void generateGetValueForEnum()
  {
    println();
    line( "/**" );
    line( " * Returns string presentation of enumeration value." );
    line( " * " );
    line( " * @param val     enumeration value" );
    line( " * @return        string presentation of enumeration value" );
    line( " */" );
    line( "public String getValueForEnum( Object val )" );
    sblock();
    {
      Collection enums = getGenerator().getAllEnumerationTypes();
      for( Iterator iter = enums.iterator(); iter.hasNext(); )
      {
        EnumerationType et = (EnumerationType)iter.next();
        List labels = et.getLabels();
        for( Iterator lIter = labels.iterator(); lIter.hasNext(); )
        {
          String label = (String)lIter.next();
          // The constant is named by NameUtil.getId3 applied to the label after
          // _jmi.unprefixEnumLabel, on the <Interface>Enum class in the container's interface
          // package. The string returned at run time is that unprefixed label, not the raw label.
          String unspreffixedLabel = _jmi.unprefixEnumLabel( et, label );
          sif( "val == " + _jmi.javaInterfacePackage( et.getContainer() ) + "." + _jmi.nameOfInterface( et ) + "Enum." + NameUtil.getId3( unspreffixedLabel ) );
          line( "return \"" + unspreffixedLabel + "\";" );
          eif();
        }
      }
      line( "throw new RuntimeException(\"Enumeration constant: \" + val);" );
    }
    eblock();
  }

  /**
   * Splits all classes into numbered part methods and then emits collectAttributes, which calls
   * each part in order, so that no single generated method has to hold the blocks for every class.
   */
  public void generateCollectAttributes()
  {
    List part = new ArrayList();
    int partCount = 0;
    for( Iterator iter = getGenerator().getAllClasses().iterator(); iter.hasNext(); )
    {
      MofClass mc = (MofClass)iter.next();
      part.add( mc );
      // A part is flushed once it holds 21 classes, because the test is > 20. With 42 classes,
      // parts 0 and 1 get 21 each, the list is empty after the loop, and part 2 is still emitted
      // with no class blocks.
      if( part.size() > 20 )
      {
        generateCollectAttributesPart( part, partCount++ );
        part.clear();
      }
    }
    // Always called, even with an empty list, so partCount is at least 1, and the dispatcher below
    // calls every part number from 0 to partCount-1 exactly once.
    generateCollectAttributesPart( part, partCount++ );

    println();
    line( "/**" );
    line( " * Perform collecting all element references and attributes. It's added into 'xe'" );
    line( " * parameter." );
    line( " * " );
    line( " * @param me      element whose references and attributes are collecting." );
    line( " * @param xe      attributes buffer where element references and attributes are added." );
    line( " * @exception     SAXException" );
    line( " * @author        jdoe" );
    line( " */" );
    line( "public void collectAttributes( MDFObject me, AttributesImpl xe ) throws SAXException" );
    sblock();
    {
      for( int i = 0; i < partCount; i++ )
      {
        line( "collectAttributesPart_" + i + "(me, xe);" );
      }
    }
    eblock();
  }

  /**
   * Emits one part method holding a separate, non-chained if block per class. An object that
   * passes several instanceof tests runs every matching block, so its inherited features can be
   * collected from each class that declares them.
   */
  private void generateCollectAttributesPart( List part, int partNumber )
  {
    println();
    line( "protected void collectAttributesPart_" + partNumber + "( MDFObject me, AttributesImpl xe ) throws SAXException" );
    sblock();
    {
      // One proxy local per part method, reassigned inside each extent block and read by
      // classifier-level features through the <Type>Class cast.
      line( MDFClass.class.getCanonicalName() + " proxy = null;" );
      for( Iterator citer = part.iterator(); citer.hasNext(); )
      {
        MofClass mc = (MofClass)citer.next();
        String className = _jmi.type( mc );
        boolean first = true;
        // Classes listed by generateAssociations, which the constructor runs earlier, get their
        // block opened here. The object is added to that class's extent set so that the generated
        // processAssociations can later iterate every object written for that class.
        if( extentClasses.contains( mc ) )
        {
          first = false;
          sif( "me instanceof " + className );
          line( "proxy = (" + MDFClass.class.getCanonicalName() + ")me.refGetClass();" );
          line( extentName( mc ) + ".add(me);" );
        }
        for( Iterator iter = mc.getContents().iterator(); iter.hasNext(); )
        {
          MDFObject feature = (MDFObject)iter.next();
          if( feature instanceof StructuralFeature )
          {
            StructuralFeature sf = (StructuralFeature)feature;
            boolean reference = sf.getType() instanceof MofClass;
            boolean composite = false;
            if( feature instanceof Reference )
            {
              Reference ref = (Reference)feature;
              // References are judged by the association behind them: if that association is
              // derived the feature is skipped entirely; otherwise it is composite when either end
              // has composite aggregation.
              AssociationEnd opp = _jmi.oppositeEnd( ref.getReferencedEnd() );
              if( ((Association)opp.getContainer()).isDerived() )
              {
                continue;
              }
              composite = AggregationKindEnum.COMPOSITE == opp.getAggregation()
                          || AggregationKindEnum.COMPOSITE == ref.getReferencedEnd().getAggregation();
            }
            else if( feature instanceof Attribute )
            {
              Attribute attr = (Attribute)feature;
              // Derived attributes and attributes tagged INTERNAL never reach the XML attribute
              // list.
              if( attr.isDerived() || _generator.hasTag( attr, MDFTag.INTERNAL ) )
                continue;
              // An attribute whose type is a MofClass counts as composite, so class-typed
              // attributes never produce an XML attribute here.
              composite = reference;
            }
            else
              continue;
            // Any upper bound other than 1 counts as a collection, so both unbounded (-1) and
            // fixed bounds such as 3 take the collection path.
            boolean collection = sf.getMultiplicity().getUpper() != 1;
            if( composite )
            {
            }
            else if( reference )
            {
              // beginInstanceCheck opens the me instanceof block only on the first statement
              // emitted for a class, so a class with no collectable feature and no extent gets no
              // block at all.
              first = beginInstanceCheck( first, className );
              // A non-composite reference becomes processReferenceList when multi-valued and
              // processReference when single-valued. It is read through the getter derived from
              // the feature's name rather than through _jmi.accessor.
              String m = collection ? "processReferenceList" : "processReference";
              sline( m + "(xe, \""
                     + getName( sf ) + "\", ((" + className );
              // Instance-level features are read from me cast to the class interface.
              // Classifier-level ones are read from proxy cast to the matching <Type>Class
              // interface.
              print( isInstanceLevel( sf ) ? ")me)." : "Class)proxy)." );
              println( _jmi.getter( getName( sf ) ) + " );" );
            }
            else
            {
              // The feature type is dereferenced first so that an alias-style type is classified
              // by its underlying data type. Multi-valued data attributes emit nothing in this
              // method.
              DataType dt = (DataType)_jmi.dereference( sf.getType() );
              if( collection )
              {
              }
              else
              {
                first = beginInstanceCheck( first, className );
                // The predicates are tested in this order and the first match wins. Rich text,
                // struct, BigInteger, BigDecimal and boxed types are recognised but emit nothing,
                // and any other type aborts generation with a RuntimeException naming it.
                if( _jmi.isString( dt ) )
                {
                  {
                    sline( "processString(xe, \""
                           + getName( sf ) + "\", ((" + className );
                    print( isInstanceLevel( sf ) ? ")me)." : "Class)proxy)." );
                    println( _jmi.accessor( sf ) + " );" );
                  }
                }
                else if( _jmi.isBoolean( dt ) )
                {
                  {
                    sline( "processBoolean(xe, \""
                           + getName( sf ) + "\", ((" + className );
                    print( isInstanceLevel( sf ) ? ")me)." : "Class)proxy)." );
                    println( _jmi.accessor( sf ) + " );" );
                  }
                }
                else if( _jmi.isInteger( dt ) )
                {
                  {
                    sline( "processInt(xe, \""
                           + getName( sf ) + "\", ((" + className );
                    print( isInstanceLevel( sf ) ? ")me)." : "Class)proxy)." );
                    println( _jmi.accessor( sf ) + " );" );
                  }
                }
                else if( _jmi.isLong( dt ) )
                {
                  {
                    sline( "processLong(xe, \""
                           + getName( sf ) + "\", ((" + className );
                    print( isInstanceLevel( sf ) ? ")me)." : "Class)proxy)." );
                    println( _jmi.accessor( sf ) + " );" );
                  }
                }
                else if( _jmi.isFloat( dt ) )
                {
                  {
                    sline( "processFloat(xe, \""
                           + getName( sf ) + "\", ((" + className );
                    print( isInstanceLevel( sf ) ? ")me)." : "Class)proxy)." );
                    println( _jmi.accessor( sf ) + " );" );
                  }
                }
                else if( _jmi.isDouble( dt ) )
                {
                  {
                    sline( "processDouble(xe, \""
                           + getName( sf ) + "\", ((" + className );
                    print( isInstanceLevel( sf ) ? ")me)." : "Class)proxy)." );
                    println( _jmi.accessor( sf ) + " );" );
                  }
                }
                else if( _jmi.isEnum( dt ) )
                {
                  {
                    sline( "processEnum(xe, \""
                           + getName( sf ) + "\", ((" + className );
                    print( isInstanceLevel( sf ) ? ")me)." : "Class)proxy)." );
                    println( _jmi.accessor( sf ) + " );" );
                  }
                }
                else if( _jmi.isDate( dt ) )
                {
                  {
                    sline( "processDate(xe, \""
                           + getName( sf ) + "\", ((" + className );
                    print( isInstanceLevel( sf ) ? ")me)." : "Class)proxy)." );
                    println( _jmi.accessor( sf ) + " );" );
                  }
                }
                else if( _jmi.isSimpleDate( dt ) )
                {
                  {
                    sline( "processSimpleDate(xe, \""
                           + getName( sf ) + "\", ((" + className );
                    print( isInstanceLevel( sf ) ? ")me)." : "Class)proxy)." );
                    println( _jmi.accessor( sf ) + " );" );
                  }
                }
                else if( _jmi.isRichText( dt ) )
                {
                  //SKIP IT
                }
                else if( _jmi.isStruct( dt ) )
                {
                  //skip it
                }
                else if( _jmi.isBigInteger( dt ) )
                {
                  //skip it
                }
                else if( _jmi.isBigDecimal( dt ) )
                {
                  //skip it
                }
                else if( _jmi.isBoxed( dt ) )
                {
                  //skip it
                }
                else
                  throw new RuntimeException( "do not know how to handle " + dt );
              }
            }
          }
        }
        // Closes the class block only when one was opened, either by the extent branch or by
        // beginInstanceCheck.
        if( !first )
          eif();
      }
    }
    eblock();
  }

  /**
   * Emits getAttributes, which starts from the superclass map and adds string values keyed by
   * fully qualified feature name. Classes without any non-INTERNAL attribute are skipped before
   * any code is emitted for them.
   */
  public void getAttributes()
  {
    println();
    line( "public Map getAttributes( MDFObject me) throws SAXException" );
    sblock();
    {
      line( "Map result = super.getAttributes(me);" );
      for( Iterator iter = getGenerator().getAllClasses().iterator(); iter.hasNext(); )
      {
        MofClass mc = (MofClass)iter.next();
        String className = _jmi.type( mc );
        boolean first = true;
        boolean atLeastOneAttribute = false;
        for( Iterator iterIter = mc.getContents().iterator(); iterIter.hasNext(); )
        {
          Object feature = iterIter.next();
          if( feature instanceof Attribute && !_generator.hasTag( (Attribute)feature, MDFTag.INTERNAL ) )
          {
            atLeastOneAttribute = true;
            break;
          }
        }
        // The pre-scan only decides whether the class is visited. The loop below still walks
        // references too, which then open the block but emit no put.
        if( atLeastOneAttribute )
        {
          for( Iterator iterIter = mc.getContents().iterator(); iterIter.hasNext(); )
          {
            MDFObject feature = (MDFObject)iterIter.next();
            if( feature instanceof StructuralFeature )
            {
              // Unlike the collectAttributes parts, the block is opened on the first structural
              // feature before any filtering, so a class whose features are all skipped still gets
              // an empty if block.
              first = beginInstanceCheck( first, className );
              StructuralFeature sf = (StructuralFeature)feature;
              boolean reference = sf.getType() instanceof MofClass;
              boolean composite = false;
              if( feature instanceof Reference )
              {
                Reference ref = (Reference)feature;
                AssociationEnd opp = _jmi.oppositeEnd( ref.getReferencedEnd() );
                if( ((Association)opp.getContainer()).isDerived() )
                {
                  continue;
                }
                composite = AggregationKindEnum.COMPOSITE == opp.getAggregation()
                            || AggregationKindEnum.COMPOSITE == ref.getReferencedEnd().getAggregation();
              }
              else if( feature instanceof Attribute )
              {
                Attribute attr = (Attribute)feature;
                if( attr.isDerived() || _generator.hasTag( attr, MDFTag.INTERNAL ) )
                  continue;
                // Writes a descriptive comment line into the generated code for each attribute
                // kept, showing its name, fully qualified name, type name and lower:upper
                // multiplicity.
                line( "// attribute Re = " + attr.getName() + " fully:" + _jmi.getFullyQualifiedName( sf ) + " type=" + attr.getType().getName() + " multi=" + attr.getMultiplicity().getLower() + ":" + attr.getMultiplicity().getUpper() );
                // Only an unbounded upper bound of -1 emits a put here, converting the whole
                // accessor value through getStringValue. Since the collection branch below is
                // empty, that is the only put such an attribute gets.
                if( attr.getMultiplicity().getUpper() == -1 )
                {
                  putStringValueAttribute( sf, className, _jmi.getFullyQualifiedName( sf ), "// todo: check if attribute is correct Re 20030812" );
                }
              }
              else
                continue;
              // A bounded multi-valued attribute such as upper 3 is a collection but not -1, so it
              // gets no put at all. References, composite or not, emit nothing.
              boolean collection = sf.getMultiplicity().getUpper() != 1;
              if( composite )
              {
              }
              else if( reference )
              {
              }
              else
              {
                DataType dt = (DataType)_jmi.dereference( sf.getType() );
                if( collection )
                {
                }
                else
                {
                  // Every supported single-valued type, rich text included, emits the same put
                  // through getStringValue. Only structs are left out, and an unrecognised type
                  // throws at generation time.
                  if( _jmi.isString( dt ) )
                  {
                    putStringValueAttribute( sf, className, _jmi.getFullyQualifiedName( sf ), "" );
                  }
                  else if( _jmi.isBoolean( dt ) )
                  {
                    putStringValueAttribute( sf, className, _jmi.getFullyQualifiedName( sf ), "" );
                  }
                  else if( _jmi.isInteger( dt ) )
                  {
                    putStringValueAttribute( sf, className, _jmi.getFullyQualifiedName( sf ), "" );
                  }
                  else if( _jmi.isLong( dt ) )
                  {
                    putStringValueAttribute( sf, className, _jmi.getFullyQualifiedName( sf ), "" );
                  }
                  else if( _jmi.isFloat( dt ) )
                  {
                    putStringValueAttribute( sf, className, _jmi.getFullyQualifiedName( sf ), "" );
                  }
                  else if( _jmi.isDouble( dt ) )
                  {
                    putStringValueAttribute( sf, className, _jmi.getFullyQualifiedName( sf ), "" );
                  }
                  else if( _jmi.isEnum( dt ) )
                  {
                    putStringValueAttribute( sf, className, _jmi.getFullyQualifiedName( sf ), "" );
                  }
                  else if( _jmi.isDate( dt ) )
                  {
                    putStringValueAttribute( sf, className, _jmi.getFullyQualifiedName( sf ), "" );
                  }
                  else if( _jmi.isSimpleDate( dt ) )
                  {
                    putStringValueAttribute( sf, className, _jmi.getFullyQualifiedName( sf ), "" );
                  }
                  else if( _jmi.isRichText( dt ) )
                  {
                    putStringValueAttribute( sf, className, _jmi.getFullyQualifiedName( sf ), "" );
                  }
                  else if( _jmi.isStruct( dt ) )
                  {
                    //skip it
                  }
                  else if( _jmi.isBigInteger( dt ) )
                  {
                    putStringValueAttribute( sf, className, _jmi.getFullyQualifiedName( sf ), "" );
                  }
                  else if( _jmi.isBigDecimal( dt ) )
                  {
                    putStringValueAttribute( sf, className, _jmi.getFullyQualifiedName( sf ), "" );
                  }
                  else if( _jmi.isBoxed( dt ) )
                  {
                    putStringValueAttribute( sf, className, _jmi.getFullyQualifiedName( sf ), "" );
                  }
                  else
                    throw new RuntimeException( "do not know how to handle " + dt );
                }
              }
            }
          }
        }
        if( !first )
          eif();
      }
      line( "return result;" );
    }
    eblock();
  }

  /**
   * Emits getLinkedWithAttributeValues, which maps attribute names to the objects returned by the
   * linked-with accessor of each attribute tagged LINKED_WITH. Such attributes are not filtered by
   * the derived or INTERNAL checks.
   */
  private void generateLinkedWithAttributes()
  {
    line( "public Map<String," + MDFObject.class.getCanonicalName() + "> getLinkedWithAttributeValues( MDFObject me, boolean includeEmpty)" );
    sblock();
    {
      line( "Map<String," + MDFObject.class.getCanonicalName() + "> result = new HashMap<String," + MDFObject.class.getCanonicalName() + ">();" );
      for( Iterator iter = getGenerator().getAllClasses().iterator(); iter.hasNext(); )
      {
        MofClass mc = (MofClass)iter.next();
        String className = _jmi.type( mc );
        boolean first = true;
        for( Iterator iterIter = mc.getContents().iterator(); iterIter.hasNext(); )
        {
          Object feature = iterIter.next();
          if( feature instanceof Attribute && _generator.hasTag( (ModelElement)feature, MDFTag.LINKED_WITH ) )
          {
            Attribute att = (Attribute)feature;
            // The first tagged attribute of a class opens the block and declares linkedWith. Later
            // ones reassign it, and each class block declares its own variable inside its own
            // scope.
            if( first )
            {
              sif( "me instanceof " + className );
              first = false;
              line( "MDFObject linkedWith =  ((" + className + ")me)." + _jmi.getLinkedWithMethodName( att ) + ";" );
            }
            else
            {
              line( "linkedWith =  ((" + className + ")me)." + _jmi.getLinkedWithMethodName( att ) + ";" );
            }
            // With includeEmpty false, only non-null values are stored. Keys are simple attribute
            // names, so when an object matches several class blocks, a later put with the same
            // name replaces the earlier entry.
            sif( "includeEmpty || linkedWith != null" );
            {
              line( "result.put(\"" + att.getName() + "\", linkedWith);" );
            }
            eif();
          }
        }
        if( !first )
        {
          eif();
        }
      }
      line( "return result;" );
    }
    eblock();
  }

  /**
   * Emits getMDFRichTextAttributes, which maps simple attribute names to the rich-text values of
   * non-derived attributes. Unlike getAttributes, attributes tagged INTERNAL are not excluded
   * here.
   */
  private void generateRichTextAttributes()
  {
    line( "public Map<String," + MDFRichText.class.getCanonicalName() + "> getMDFRichTextAttributes(" + MDFObject.class.getSimpleName() + " me, boolean includeEmptyAttributes) throws SAXException" );
    sblock();
    {
      line( "Map<String," + MDFRichText.class.getCanonicalName() + "> result = new HashMap<String," + MDFRichText.class.getCanonicalName() + ">();" );
      for( Iterator iter = getGenerator().getAllClasses().iterator(); iter.hasNext(); )
      {
        MofClass mc = (MofClass)iter.next();
        String className = _jmi.type( mc );
        boolean first = true;
        boolean firstAttribute = true;
        for( Iterator iterIter = mc.getContents().iterator(); iterIter.hasNext(); )
        {
          MDFObject feature = (MDFObject)iterIter.next();
          if( feature instanceof StructuralFeature && feature instanceof Attribute )
          {
            Attribute attr = (Attribute)feature;
            StructuralFeature sf = (StructuralFeature)feature;
            if( !attr.isDerived() )
            {
              if( _jmi.isRichText( attr.getType() ) )
              {
                // The block is opened only when the class has at least one rich-text attribute, so
                // classes without one produce no code.
                if( firstAttribute )
                {
                  first = beginInstanceCheck( first, className );
                  firstAttribute = false;
                }
                line( "// attribute Re = " + attr.getName() + " fully:" + _jmi.getFullyQualifiedName( sf ) + " type=" + attr.getType().getName() + " multi=" + attr.getMultiplicity().getLower() + ":" + attr.getMultiplicity().getUpper() );
                // The accessor is emitted twice, once for the null test and once for the put. With
                // includeEmptyAttributes true, null values are stored as well.
                sif( "includeEmptyAttributes || ((" + className + ")me)." + _jmi.accessor( sf ) + " != null" );
                line( "result.put(\"" + attr.getName() + "\",((" + className + ")me)." + _jmi.accessor( sf ) + ");" );
                eif();
              }
            }
          }
        }
        if( !first )
          eif();
      }
      line( "return result;" );
    }
    eblock();
  }

  /**
   * Emits one put of the accessor value converted through getStringValue. The comment text is
   * appended after the statement on the same line, and an empty string leaves the statement bare.
   */
  private void putStringValueAttribute( StructuralFeature sf, String className, String attrName, String comment )
  {
    line( "result.put(\"" + attrName + "\", getStringValue(((" + className + ")me)." + _jmi.accessor( sf ) + ") );" + comment );
  }

  /**
   * Emits forceNSInfo, which returns one {prefix, uri} pair of constant references for each prefix
   * gathered in xmiNamespaces. Their order follows the HashSet iteration order.
   */
  public void generateForceNSInfo()
  {
    line( "/**" );
    line( " * Returns element_prefix/element_uri string pair array. This values" );
    line( " * are given in the config.prp file and read from it as properties." );
    line( " * " );
    line( " * @return     prefix/uri string pair array." );
    line( " * @author     jdoe" );
    line( " */" );
    line( "public String[][] forceNSInfo()" );
    sblock();
    {
      line( "return new String[][]{" );
      for( Iterator iter = xmiNamespaces.iterator(); iter.hasNext(); )
      {
        String name = (String)iter.next();
        // A comma follows every pair except the last. Prefixes A and B give {A_NAMESPACE_PREFIX,
        // A_NAMESPACE_URI}, followed by {B_NAMESPACE_PREFIX, B_NAMESPACE_URI}, and an empty set
        // gives an empty array literal.
        if( iter.hasNext() )
        {
          line( "{" + name + "_NAMESPACE_PREFIX, " + name + "_NAMESPACE_URI}, " );
        }
        else
        {
          line( "{" + name + "_NAMESPACE_PREFIX, " + name + "_NAMESPACE_URI}" );
        }
      }
      line( "};" );
    }
    eblock();
  }

  /**
   * Uses the same 21-class chunking as generateCollectAttributes, including a final part that may
   * be empty, and then emits processContentAsElements, which calls every part in order.
   */
  public void generateProcessContentAsElements()
  {
    List part = new ArrayList();
    int partCount = 0;
    for( Iterator iter = getGenerator().getAllClasses().iterator(); iter.hasNext(); )
    {
      MofClass mc = (MofClass)iter.next();
      part.add( mc );
      if( part.size() > 20 )
      {
        generateProcessContentPart( part, partCount++ );
        part.clear();
      }
    }
    generateProcessContentPart( part, partCount++ );
    println();
    line( "/**" );
    line( " * Processes element content and writes it as element." );
    line( " * " );
    line( " * @param me      mdf element whose content need be processed." );
    line( " * @exception     SAXException" );
    line( " * @author        jdoe" );
    line( " */" );
    line( "public void processContentAsElements( MDFObject me) throws SAXException" );
    sblock();
    {
      for( int i = 0; i < partCount; i++ )
      {
        line( "processContentAsElementsPart_" + i + "(me);" );
      }
    }
    eblock();
  }

  /**
   * Emits one part method that writes each class's non-attribute content (composites, references,
   * multi-valued and struct data) as child elements, with one independent if block per class.
   */
  private void generateProcessContentPart( List part, int partNumber )
  {
    println();
    line( "protected void processContentAsElementsPart_" + partNumber + "( MDFObject me) throws SAXException" );
    sblock();
    {
      line( MDFClass.class.getCanonicalName() + " proxy = null;" );
      for( Iterator citer = part.iterator(); citer.hasNext(); )
      {
        MofClass mc = (MofClass)citer.next();
        // Resolving the namespace here also records its prefix in xmiNamespaces for the constant
        // emitters.
        String xmiNS = getXMINamespace( mc );
        String nsName = xmiNS + "_NAMESPACE_URI";
        String className = _jmi.type( mc );
        boolean first = true;
        if( extentClasses.contains( mc ) )
        {
          first = false;
          sif( "me instanceof " + className );
          line( "proxy = (" + MDFClass.class.getCanonicalName() + ")me.refGetClass();" );
          line( extentName( mc ) + ".add(me);" );
        }
        for( Iterator iter = mc.getContents().iterator(); iter.hasNext(); )
        {
          // The block opens on the first content element, before any filtering, and declares ce,
          // the me cast used by reference and scalar calls. So any class with contents gets a
          // block, even if every item is later skipped.
          if( first )
          {
            first = false;
            sif( "me instanceof " + className );
            line( "proxy = (" + MDFClass.class.getCanonicalName() + ")me.refGetClass();" );
            line( className + " ce = (" + className + ")me;" );
          }
          MDFObject feature = (MDFObject)iter.next();
          if( !( feature instanceof StructuralFeature ) )
            continue;
          StructuralFeature sf = (StructuralFeature)feature;
          // For namespace prefix UML, class Package and feature ownedElement, xName is
          // "Package.ownedElement" and qnName is "UML:Package.ownedElement".
          String xName = "\"" + mc.getName() + "." + getName( sf ) + "\"";
          String qnName = "\"" + xmiNS + ":" + mc.getName() + "." + getName( sf ) + "\"";
          String accessor = _jmi.accessor( sf );
          boolean reference = sf.getType() instanceof MofClass;
          boolean composite = false;
          if( feature instanceof Reference )
          {
            Reference ref = (Reference)feature;
            AssociationEnd opp = _jmi.oppositeEnd( ref.getReferencedEnd() );
            if( ((Association)opp.getContainer()).isDerived() )
            {
              continue;
            }
            // Here only the opposite end's aggregation decides composition, whereas the
            // collectAttributes parts also accept a composite referenced end.
            composite = AggregationKindEnum.COMPOSITE == opp.getAggregation();
          }
          else if( feature instanceof Attribute )
          {
            Attribute attr = (Attribute)feature;
            if( attr.isDerived() || _generator.hasTag( attr, MDFTag.INTERNAL ) )
              continue;
            composite = reference;
          }
          else
            continue;
          boolean collection = sf.getMultiplicity().getUpper() != 1;
          if( composite )
          {
            // Composite values are written as nested owned elements, using the plural helper for
            // multi-valued features.
            String m = collection ? "processOwnedElements" : "processOwnedElement";
            sline( m + "("
                   + nsName + ", " + xName + ", " + qnName + ", ((" + className );
            print( isInstanceLevel( sf ) ? ")me)." : "Class)proxy)." );
            println( _jmi.getter( getName( sf ) ) + " );" );
          }
          else if( reference )
          {
            // Only a Reference can reach this branch, because attributes typed by a MofClass are
            // already composite, so the cast holds. The referenced end's type name is passed as a
            // quoted string.
            Reference ref = (Reference)feature;
            Classifier classifier = ref.getReferencedEnd().getType();
            String refClassName = "\"" + getName( classifier ) + "\"";
            if( collection )
            {
              line( "refListValuesAsElements(" + nsName + ", " + xName + ", " + refClassName + ", ce." + accessor + ");" );
            }
            else
            {
              line( "refValueAsElement(" + nsName + ", " + xName + ", " + refClassName + ", ce." + accessor + ");" );
            }
          }
          else
          {
            DataType dt = (DataType)_jmi.dereference( sf.getType() );
            // Multi-valued data attributes support only string, float, double, integer, long and
            // boolean. Any other element type, such as an enum, aborts generation with its name.
            if( collection )
            {
              if( _jmi.isString( dt ) )
              {
                line( "processStringCollection(" + nsName
                      + ", " + xName + ", " + qnName + ", ((" + className + ")me)." + _jmi.getter( getName( sf ) ) + " );" );
              }
              else if( _jmi.isFloat( dt ) )
              {
                line( "processFloatCollection(" + nsName
                      + ", " + xName + ", " + qnName + ", ((" + className + ")me)." + _jmi.getter( getName( sf ) ) + " );" );
              }
              else if( _jmi.isDouble( dt ) )
              {
                line( "processDoubleCollection(" + nsName
                      + ", " + xName + ", " + qnName + ", ((" + className + ")me)." + _jmi.getter( getName( sf ) ) + " );" );
              }
              else if( _jmi.isInteger( dt ) )
              {
                line( "processIntegerCollection(" + nsName
                      + ", " + xName + ", " + qnName + ", ((" + className + ")me)." + _jmi.getter( getName( sf ) ) + " );" );
              }
              else if( _jmi.isLong( dt ) )
              {
                line( "processLongCollection(" + nsName
                      + ", " + xName + ", " + qnName + ", ((" + className + ")me)." + _jmi.getter( getName( sf ) ) + " );" );
              }
              else if( _jmi.isBoolean( dt ) )
              {
                line( "processBooleanCollection(" + nsName
                      + ", " + xName + ", " + qnName + ", ((" + className + ")me)." + _jmi.getter( getName( sf ) ) + " );" );
              }
              else
                throw new RuntimeException( "do not know how to handle collecion of " + dt.getName() + " :: " + dt );
            }
            else
            {
              // Both suffixes end the emitted call. insSufix reads the value through ce, while
              // clsSufix reads it through proxy cast to the <Type>Class interface, chosen by the
              // feature's scope.
              String insSufix = ", ce." + accessor + ");";
              String clsSufix = ", ((" + _jmi.type( mc ) + "Class)proxy)." + accessor + ");";
              {
                dt = (DataType)_jmi.dereference( dt );
                if( _jmi.isString( dt ) )
                {
                  {
                    sline( "stringValueAsElement(" + nsName
                           + ", " + xName );
                    println( isInstanceLevel( sf ) ? insSufix : clsSufix );
                  }
                }
                else if( _jmi.isBoolean( dt ) )
                {
                  {
                    sline( "booleanValueAsElement(" + nsName
                           + ", " + xName );
                    println( isInstanceLevel( sf ) ? insSufix : clsSufix );
                  }
                }
                else if( _jmi.isInteger( dt ) )
                {
                  {
                    sline( "intValueAsElement(" + nsName
                           + ", " + xName );
                    println( isInstanceLevel( sf ) ? insSufix : clsSufix );
                  }
                }
                else if( _jmi.isLong( dt ) )
                {
                  {
                    sline( "longValueAsElement(" + nsName
                           + ", " + xName );
                    println( isInstanceLevel( sf ) ? insSufix : clsSufix );
                  }
                }
                else if( _jmi.isFloat( dt ) )
                {
                  {
                    sline( "floatValueAsElement(" + nsName
                           + ", " + xName );
                    println( isInstanceLevel( sf ) ? insSufix : clsSufix );
                  }
                }
                else if( _jmi.isDouble( dt ) )
                {
                  {
                    sline( "doubleValueAsElement(" + nsName
                           + ", " + xName );
                    println( isInstanceLevel( sf ) ? insSufix : clsSufix );
                  }
                }
                else if( _jmi.isEnum( dt ) )
                {
                  {
                    sline( "enumValueAsElement(" + nsName
                           + ", " + xName );
                    println( isInstanceLevel( sf ) ? insSufix : clsSufix );
                  }
                }
                else if( _jmi.isStruct( dt ) )
                {
                  // Recording the struct type makes generateProcessStructs emit a matching
                  // processStruct overload, so this emitted call has a target.
                  structTypes.add( dt );
                  sline( "processStruct(" + nsName
                         + ", " + xName + ", " + qnName + ", ((" + className );
                  print( isInstanceLevel( sf ) ? ")me)." : "Class)proxy)." );
                  println( _jmi.accessor( sf ) + " );" );
                }
                else if( _jmi.isDate( dt ) )
                {
                  {
                    sline( "dateValueAsElement(" + nsName
                           + ", " + xName );
                    println( isInstanceLevel( sf ) ? insSufix : clsSufix );
                  }
                }
                else if( _jmi.isSimpleDate( dt ) )
                {
                  {
                    // Simple dates go through the same dateValueAsElement helper as dates.
                    sline( "dateValueAsElement(" + nsName
                           + ", " + xName );
                    println( isInstanceLevel( sf ) ? insSufix : clsSufix );
                  }
                }
                else if( _jmi.isRichText( dt ) )
                {
                  //SKIP IT
                }
                else if( _jmi.isBigInteger( dt ) )
                {
                  //skip it
                }
                else if( _jmi.isBigDecimal( dt ) )
                {
                  //skip it
                }
                else if( _jmi.isBoxed( dt ) )
                {
                  //skip it
                }
                else
                  throw new RuntimeException( "do not know how to handle " + dt );
              }
            }
          }
        }
        if( !first )
          eif();
      }
    }
    eblock();
  }

  /**
   * Emits getElementName, an if chain that matches cls by exact class identity, not instanceof. A
   * class with no entry leaves vals unchanged.
   */
  public void generateGetElementName()
  {
    line( "/**" );
    line( " * Initialize string array 'vals' by two values: class uri and class name." );
    line( " * " );
    line( " * @param cls      class, information about whose must be contains in 'vals'" );
    line( " *                 after method performed." );
    line( " * @param vals     string array that must be initialized." );
    line( " * @author         jdoe" );
    line( " */" );
    line( "public void getElementName(Class cls, String[] vals)" );
    sblock();
    {
      for( Iterator iter = getGenerator().getAllClasses().iterator(); iter.hasNext(); )
      {
        MofClass mc = (MofClass)iter.next();
        String nsName = getXMINamespace( mc ) + "_NAMESPACE_URI";
        sif( "cls == " + _jmi.type( mc ) + ".class" );
        line( "vals[0] = " + nsName + ";" );
        // vals[1] receives the MOF class name, not the Java type name returned by _jmi.type.
        line( "vals[1] = \"" + mc.getName() + "\";" );
        line( "return;" );
        eif();
      }
    }
    eblock();
  }

  /**
   * Builds a field name from the Java type by turning dots into underscores, e.g. type a.b.Foo
   * gives extent_a_b_Foo. It is shared between the field declarations and the code that fills and
   * reads those fields.
   */
  String extentName( Classifier cls )
  {
    return "extent_" + _jmi.type( cls ).replace( '.', '_' );
  }

  /**
   * Resolves the XMI prefix for an element: the element's own org.omg.xmi.namespace tag first,
   * then the generator property org.omg.xmi.namespace.<name>, then the same lookup on each
   * container upward. Each prefix returned is recorded in xmiNamespaces.
   */
  public String getXMINamespace( ModelElement me )
  {
    String prefixs;
    prefixs = (String)_jmi.tagValue( me, "org.omg.xmi.namespace" );
    if( prefixs == null )
    {
      prefixs = getGenerator().getProperty( "org.omg.xmi.namespace." + getName( me ) );
    }
    if( prefixs != null )
    {
      xmiNamespaces.add( prefixs );
      return prefixs;
    }
    // When an element has neither a tag nor a property, the result is that of its nearest ancestor
    // that has one.
    if( me.getContainer() != null )
    {
      return getXMINamespace( (ModelElement)me.getContainer() );
    }
    else if( me.getContainer() == null )
    {
      // The outermost container with no tag or property falls back to the prefix UML, which then
      // also needs a URI property for generateNamespaceConstants to succeed.
      prefixs = "UML";
      xmiNamespaces.add( prefixs );
      return prefixs;
    }
    throw new RuntimeException( "Model is possibly incomplete, no namespace for package: " + getName( (ModelElement)me.getContainer() ) );
  }

  /**
   * First pass: picks which non-derived associations need explicit handling and emits the extent_
   * Set fields their types need. Second pass: emits processAssociations, which iterates those
   * extents to write owned elements or link elements.
   */
  public void generateAssociations()
  {
    Set allAssociations = getGenerator().getAllAssociations();
    HashSet processedEnds = new HashSet();
    HashSet processedCompositeEnds = new HashSet();
    for( Iterator iter = allAssociations.iterator(); iter.hasNext(); )
    {
      Association assoc = (Association)iter.next();
      if( assoc.isDerived() )
        continue;
      // Only the first two ends returned are used, so every association is treated as binary.
      AssociationEnd[] ends = MOF.getAssociationEnds( assoc );
      AssociationEnd end1 = ends[0];
      AssociationEnd end2 = ends[1];

      Reference ref1 = _jmi.primaryReferenceTo( end1 );
      Reference ref2 = _jmi.primaryReferenceTo( end2 );
      // When neither end has a primary reference, the end recorded is chosen in this order: an
      // ordered end1, else an ordered end2, else the end opposite a composite one, else end1. For
      // example, with neither end ordered and end1 composite, end2 is chosen.
      if( ref1 == null && ref2 == null )
      {
        // neither end has a primary reference: links are written explicitly
        AssociationEnd chosen = null;
        if( MOF.isOrdered( end1 ) )
        {
          chosen = end1;
        }
        else if( MOF.isOrdered( end2 ) )
        {
          chosen = end2;
        }
        else if( isComposite( end1 ) )
        {
          chosen = end2;
        }
        else if( isComposite( end2 ) )
        {
          chosen = end1;
        }
        else
        {
          chosen = end1;
        }
        processedEnds.add( chosen );
        // The extent is kept for the type at the other end, because processAssociations walks that
        // type's objects and reads the chosen end from each one.
        chosen = _jmi.oppositeEnd( chosen );
        if( !extentClasses.contains( chosen.getType() ) )
        {
          extentClasses.add( chosen.getType() );
          // Printed at class level before the processAssociations header, so each extent set
          // becomes a field, declared once per type even if several associations share it.
          line( "Set " + extentName( chosen.getType() ) + " = new HashSet();" );
        }
      }
      else if( isComposite( end1 ) && ref2 == null
               || isComposite( end2 ) && ref1 == null )
      {
        // Here the composite end's own type gets the extent, and its objects' opposite-end values
        // are later written as owned content.
        AssociationEnd chosen = isComposite( end1 ) ? end1 : end2;
        if( !extentClasses.contains( chosen.getType() ) )
        {
          extentClasses.add( chosen.getType() );
          line( "Set " + extentName( chosen.getType() ) + " = new HashSet();" );
        }
        processedCompositeEnds.add( chosen ); //process compositions
      }
    }
    line( "/**" );
    line( " * Processes associations. It's invoked only after all model elements was processed." );
    line( " * " );
    line( " * @exception     SAXException" );
    line( " * @author        asmith & jdoe" );
    line( " */" );
    line( "public void processAssociations() throws SAXException" );
    sblock();
    {
      for( Iterator iter = processedCompositeEnds.iterator(); iter.hasNext(); )
      {
        AssociationEnd end1 = (AssociationEnd)iter.next();
        AssociationEnd end2 = _jmi.oppositeEnd( end1 );

        Classifier type1 = end1.getType();
        Classifier type2 = end2.getType();

        // roEnd reads the end2 value from each extent object through its implementation type,
        // using the getter named by _jmi.genName.
        String roEnd = "((" + _jmi.implType( type1 ) + ")obj)." + _jmi.getter( _jmi.genName( end2 ) );

        // Each association's loop sits in its own block, so the repeated locals obj and m never
        // clash between associations.
        sblock();
        {
          sforeach( extentName( type1 ), _jmi.type( type1 ), "obj" );
          {
            // A single-valued end is written as one element only when non-null. A multi-valued end
            // goes to processOwnedElements.
            if( end2.getMultiplicity().getUpper() == 1 )
            {
              line( _jmi.type( type2 ) + " m  = " + roEnd + ";" );
              sif( "m != null" );
              {
                line( "xc.addContent(processElement(m));" );
              }
              eif();
            }
            else
            {
              line( "processOwnedElements(" + roEnd + ");" );
            }
          }
          eforeach();
        }
        eblock();
      }
      for( Iterator iter = processedEnds.iterator(); iter.hasNext(); )
      {
        AssociationEnd end1 = (AssociationEnd)iter.next();
        AssociationEnd end2 = _jmi.oppositeEnd( end1 );

        Classifier type1 = end1.getType();
        Classifier type2 = end2.getType();
        Association assoc = (Association)end1.getContainer();

        // Objects of the extent type (type2) are asked for their end1 value, so each link pairs an
        // extent object obj with a value m.
        String roAccessor = "((" + _jmi.implType( type2 ) + ")obj)." + _jmi.getter( _jmi.genName( end1 ) );

        String uri = getXMINamespace( assoc ) + "_NAMESPACE_URI";
        // For association Owns with end1 owner and end2 item: xName is "Owns", endiName is
        // "owner", endRefName is "item", fullEndIName is "Owns.item" and fullRefName is
        // "Owns.owner".
        String xName = "\"" + getName( assoc ) + "\"";
        String endiName = "\"" + getName( end1 ) + "\"";
        String endRefName = "\"" + getName( end2 ) + "\"";
        String fullEndIName = "\"" + getName( assoc ) + "." + getName( end2 ) + "\"";
        String fullRefName = "\"" + getName( assoc ) + "." + getName( end1 ) + "\"";

        sblock();
        {
          sforeach( extentName( type2 ), _jmi.type( type2 ), "obj" );
          {
            // Each link is written as a start, two reference elements and an end. A single-valued
            // end skips null values, and a multi-valued end writes one link for each member.
            if( end1.getMultiplicity().getUpper() == 1 )
            {
              line( _jmi.type( type1 ) + " m = " + roAccessor + ";" );
              sif( "m != null" );
              line( "startLink(" + uri
                    + ", " + xName + ", " + endRefName + ", obj, " + endiName + ", m);" );
              line( "refValueAsElement(" + uri
                    + ", " + fullEndIName + ", " + endiName + ", obj);" );
              line( "refValueAsElement(" + uri
                    + ", " + fullRefName + ", " + endRefName + ", m);" );
              line( "endLink(" + uri + ", " + xName + ");" );
              eif();
            }
            else
            {
              sforeach( roAccessor, _jmi.type( type1 ), "m" );
              {
                line( "startLink(" + uri
                      + ", " + xName + ", " + endRefName + ", obj, " + endiName + ", m);" );
                line( "refValueAsElement(" + uri
                      + ", " + fullEndIName + ", " + endiName + ", obj);" );
                line( "refValueAsElement(" + uri
                      + ", " + fullRefName + ", " + endRefName + ", m);" );
                line( "endLink(" + uri + ", " + xName + ");" );
              }
              eforeach();
            }
          }
          eforeach();
        }
        eblock();
      }
    }
    eblock();
  }

  /**
   * Emits one processStruct overload for each struct type recorded during content generation. Java
   * picks the overload from the argument's static type, so the emitted calls resolve to the right
   * one.
   */
  void generateProcessStructs()
  {
    for( Iterator iter = structTypes.iterator(); iter.hasNext(); )
    {
      DataType thisType = (DataType)iter.next();
      StructureType _structureType = (StructureType)thisType;
      println();
      line( "/**" );
      line( " * Processes structs." );
      line( " * " );
      line( " * @param uri           struct owner element uri" );
      line( " * @param localName     struct name in form 'class_name.struct_name'" );
      line( " * @param qName         full struct name in form 'prefix:local_name'" );
      line( " * @param arg           struct value" );
      line( " * @exception           SAXException" );
      line( " */" );
      line( "protected void processStruct( String uri, String localName, String qName, " + _jmi.type( _structureType ) + " arg) throws SAXException" );
      sblock();
      {
        // The struct is wrapped in one start/end element pair, with one processField call per
        // field, in the order getFields returns them.
        line( "createStartFieldElement(uri, localName, qName);" );
        for( Iterator fIter = getFields( _structureType ).iterator(); fIter.hasNext(); )
        {
          StructureField f = (StructureField)fIter.next();
          String accessor = _jmi.accessor( f );
          line( "processField( arg." + accessor + ");" );
        }
        line( "createEndFieldElement(uri, localName, qName);" );
      }
      eblock();
    }
  }

  /**
   * Emits a prefix constant and a URI constant for each recorded prefix. For prefix UML this gives
   * UML_NAMESPACE_PREFIX = "UML" and UML_NAMESPACE_URI set to the value of property
   * impl.xmi.namespace.map.UML.
   */
  void generateNamespaceConstants()
  {
    for( Iterator iter = xmiNamespaces.iterator(); iter.hasNext(); )
    {
      String name = (String)iter.next();
      String uri = getGenerator().getProperty( "impl.xmi.namespace.map." + name );
      // A prefix with no URI property, or an empty one, aborts generation rather than emitting an
      // unusable constant.
      if( uri == null || uri.equals( "" ) )
      {
        throw new RuntimeException( "namespace is null or empty : " + name + "_NAMESPACE.put( \"uri\", \"" + uri + "\");" );
      }
      line( "public static final String " + name + "_NAMESPACE_PREFIX = \"" + name + "\";" );
      line( "public static final String " + name + "_NAMESPACE_URI = \"" + uri + "\";" );
    }
  }
  

  /**
   * Opens the me instanceof block only when first is true. It always returns false, so callers
   * assign the result back to first and the block is opened at most once per class.
   */
  private boolean beginInstanceCheck( boolean first, String className )
  {
    if( first )
    {
      sif( "me instanceof " + className );
      return false;
    }
    return false;
  }

  /**
   * True only for INSTANCE_LEVEL scope. Every other scope is read through the classifier proxy in
   * the emitted code.
   */
  private boolean isInstanceLevel( StructuralFeature sf )
  {
    if( ScopeKindEnum.INSTANCE_LEVEL == sf.getScope() )
    {
      return true;
    }
    return false;
  }

  /**
  * XMI namespace prefixes used by the generated writer
  */
  private Set<String> xmiNamespaces = new HashSet<String>();
  /**
   * Struct types met while generating content parts, each needing a processStruct overload. A set
   * keeps each overload to one copy.
   */
  private Set<DataType> structTypes = new HashSet<DataType>();
  /**
   * Classes that need an extent set, filled by generateAssociations and tested by the part
   * generators before they emit extent.add calls.
   */
  private Set<Classifier> extentClasses = new HashSet<Classifier>();
}
