/*
 * Writes the Java source of a SAX2-based XMI reader for one metamodel, as a final subclass of
 * XMI11ReaderSAX2 named after the impl.repository.name property with an XMIReader suffix. The
 * constructor first runs three collection passes over the generator's model: used struct types,
 * the XMI namespace of every class, and the split of non-derived associations into
 * plainAssociations and linkedReferences. It then calls the generate methods in a fixed order, and
 * each one appends methods to the output through the inherited line, sblock and eblock writers.
 * The shared sets filled by the passes decide which branches get emitted. xmiNamespaces can still
 * grow while generateGetAssociationClass runs, so the namespace constants are written after every
 * method that uses them.
 */
package ru.jallezo.mdf.generator.impl;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.Classifier;
import javax.jmi.model.DataType;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.Reference;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.StructuralFeature;
import javax.jmi.model.StructureField;
import javax.jmi.model.StructureType;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.jmi.JMIUtil;
import ru.jallezo.mdf.generator.jmi.NameTree;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.XMI11ReaderSAX2;

/**
 * Each instance writes exactly one file, and all of the work happens inside the constructor.
 */
public class GenMMImplXMIReaderSAX2 extends GenMMImplWriter 
{  
  /**
   * Filled only as a side effect of getXMINamespace; each entry later becomes a <ns>_NAMESPACE_URI
   * constant and an if block in createStateByName and getAssociationClass.
   */
  Set<String> xmiNamespaces = new HashSet<String>(); //этот список для инициализации атрибутов типа namespaceURI
  /**
   * Structure types from the generator that _jmi.isStruct accepts, gathered by collectUsedStructs.
   */
  Set<StructureType> structTypes = new HashSet<StructureType>();
  /**
   * References whose links are read from element attributes through deferLinking calls;
   * collectReferencesAndAssociations adds one per non-derived association that has at least one
   * primary reference.
   */
  Set<Reference> linkedReferences = new HashSet<Reference>();
  /**
   * Non-derived associations with no primary reference on either end; they drive the generated
   * processAssociationAttributes, getAssociationClass and getCollectionKind.
   */
  Set<Association> plainAssociations = new HashSet<Association>();

  public GenMMImplXMIReaderSAX2( GenMM generator, JMIUtil jmi ) throws IOException 
  {
    // The superclass is given the target package and the file name
    // <impl.repository.name>XMIReader.java; the public class name built next must equal that file
    // name or the output will not compile.
    super( generator, generator.getProperty( "impl.repository.package" ),  generator.getProperty( "impl.repository.name" )+"XMIReader.java", jmi );
    
    final String implementationClassName = generator.getProperty( "impl.repository.name" )+"XMIReader";

    try
    {
      prolog();

      line( "package " + generator.getProperty( "impl.repository.package" ) + ";" );
      // Package names are taken from MDFObjectImpl and MDFObject at generation time rather than
      // written as literals.
      line( "import "+MDFObjectImpl.class.getPackage().getName() + ".*;" );
      line( "import "+MDFObject.class.getPackage().getName() + ".*;" );
      line( "import javax.jmi.xmi.*;");
      line( "import java.lang.reflect.*;");    
                                                                       
      line( "import org.xml.sax.*;" );
      line( "import org.xml.sax.helpers.*;" );
      line( "import java.util.*;" );
      
      println();
      // The emitted code declares none of repository, id2obj, deferLinkingRef or the process
      // methods, so it relies on inheriting them through this superclass.
      line( "public final class " + implementationClassName
      + " extends " + XMI11ReaderSAX2.class.getCanonicalName() );

      sblock();
      // The three collection passes must run before any generate call, because the generators
      // iterate plainAssociations, linkedReferences and xmiNamespaces; with an empty set, the
      // matching branches are silently left out.
      collectUsedStructs();
      collectClassNamespaces();
      collectReferencesAndAssociations();
      
      // From here on, each call appends one method or a group of methods to the class body, in the
      // order in which they appear in the output.
      generateConstructor( implementationClassName );
      generateProcessAssociationAttributes();      
      generateGetAssociationClass();
      generateProcessElementAttributes();
      generateAttributeSetting();
      generateReferenceSetting();
      generateCreateStateByName();
      generateAssociationGetCollectionKind();
      generateCreateMDFObject();
      generateGetStructObject();
      generateGetEnumValue();
      
      // Placed after all users of the constants, because generateGetAssociationClass can still add
      // association namespaces to xmiNamespaces; Java allows a static field to be referenced in a
      // method body before its declaration.
      generateNamespaceConstants();
      
      generateForNameMethod();
      generateGetClass4LocalName();
      generateGetClassClass4LocalName();
      generateThrowAmbiguousException();
      
      // These three outputs depend on _jmi.isNamespaceSupport(): with it, lookups go through maps
      // keyed by namespace URI; without it, they go by short or dotted name only.
      generateQualifiedNameLookup();
      generateClassLookup();
      generateClassClassLookup();
      
      eblock();
    }
    finally
    {
      // close runs even when a generator throws, for example on a missing namespace mapping.
      close();
    }
  }
  
  /**
   * Emits the private helper that the generated enum setters and getEnumValue use to resolve a
   * literal by enum type name and literal name through the repository.
   */
  private void generateForNameMethod()
  {
    line("private final javax.jmi.reflect.RefEnum forName(String enm, String lnm)" );
    sblock();
    line( "return repository.forName(enm, lnm);" );
    eblock();
  }
  
  /**
   * Emits getAssociationClass(uri, name), which maps an association element's namespace URI and
   * name to the generated association type. Without association meta access, or with no plain
   * associations, the generated body just returns null. Otherwise it holds one if per namespace,
   * each with one name test per plain association in that namespace, and ends in a
   * RuntimeException. Example: association A in namespace Model gives if
   * (Model_NAMESPACE_URI.equals(uri)) { if ("A".equals(name)) return <type of A>.class; }.
   */
  public void generateGetAssociationClass()
  {
    println();

    line( "public Class getAssociationClass(String uri, String name)" );
    sblock();

    if ( _jmi.isAssociationMetaAccess() ) 
    {
      if ( plainAssociations.size() == 0 )
      {
        line("return null;");
        eblock();
        return;
      }
      
      for( Association association : plainAssociations ) 
      {
        // registers the namespace of each standalone association before xmiNamespaces is iterated
        getXMINamespace( association );
      }
      
      // A namespace that has no plain association still gets an if block, which stays empty.
      for( String ns : xmiNamespaces ) 
      {
        final String namespaceUri = ns + "_NAMESPACE_URI";
        
        sif( namespaceUri + ".equals(uri)" );
        {
          for( Association association : plainAssociations ) 
          {
            if ( getXMINamespace( association ).equals(ns) ) 
            {
              sif( '\"' + getName( association ) + "\".equals(name)" );
              line( "return " + _jmi.type( association ) + ".class;" );
              eif();
            }
          }
        }
        eif();
      }
      line( "throw new RuntimeException(\"<ERROR> : <-- Unrecognized association -->  uri = \" + uri + \";  name = \" + name);" );
    }
    else
    {
      line( "return null;" );
    }
    
    eblock();
  }
  
  /**
   * Emits processAssociationAttributes(attrs, cl). When cl is a plain association class, the
   * generated code reads two XML attributes named after the association's ends, resolves each
   * value through id2obj, and adds the link to the association proxy. It returns true only when
   * the link is added; an unknown class, a missing attribute or an unresolved id gives false.
   */
  public void generateProcessAssociationAttributes()
  {
    println();

    line( "public boolean processAssociationAttributes(Attributes attrs, Class cl)" );
    sblock();
    for( Association association : plainAssociations )
    {
      final String assocTypeName = _jmi.type(association);
      sif( "cl == " + assocTypeName + ".class");

        // Only the first AssociationEnd found is used, and its opposite supplies the second
        // object, so the break leaves each association with a single pair of lookups.
        for( Object o : association.getContents() ){
          if( !(o instanceof AssociationEnd) ){continue;}
          AssociationEnd e1 = (AssociationEnd)o;
          AssociationEnd e2 = _jmi.oppositeEnd( e1 );
          String ns1 = getName(e1);
          String ns2 = getName(e2);
          String a1Type = _jmi.type( e1.getType() );
          String a2Type = _jmi.type( e2.getType() );
          // Each end object is looked up through the attribute carrying that end's name in the
          // empty namespace.
          line(a1Type+" teObj = ("+a1Type+")id2obj.get(attrs.getValue(\"\",\""+ns1+"\"));");
          line(a2Type+" oeObj = ("+a2Type+")id2obj.get(attrs.getValue(\"\",\""+ns2+"\"));");

          // The local variable name is the association type with dots turned into underscores, so
          // a.b.Assoc gives asc_a_b_Assoc.
          String aAsc = "asc_" + assocTypeName.replace('.', '_');
          // If either id does not resolve, the generated code skips the add and continues down to
          // the final return false.
          sif( "teObj != null && oeObj != null" );
          line( assocTypeName + " " + aAsc + " = (" + assocTypeName + ")repository.getMetaObject(cl);" );
          line( aAsc + ".add(teObj, oeObj);" );
          line( "return true;" );
          eif();
          break;
        }

      eif();
    }
    line( "return false;" );
    eblock();
  }

  
  public void collectUsedStructs()
  {
    Collection classes = getGenerator().getAllStructureTypes();
 
    for( Iterator iClasses = classes.iterator(); iClasses.hasNext(); )
    {
      StructureType structType = (StructureType)iClasses.next();
      if( _jmi.isStruct( structType ) )
      {
        structTypes.add(structType);
      }
    }
  }
  
  /**
   * Emits createMDFObject, which finds the class by local name only and never reads uri. It
   * creates an instance of that class in the repository, or throws NotFoundException when no class
   * matches.
   */
  public void generateCreateMDFObject()
  {
    println();
    line( "public MDFObject createMDFObject( String uri, String localName )" );
    sblock();
    line( "Class clazz = getClass4LocalName(localName);" );
    sif( "clazz == null" );
    line( "throw new javax.jmi.reflect.NotFoundException(localName,null,\"element with name:\"+localName+\" not found\");");
    eif();
    line( "return repository.create(clazz);" );
    eblock();
  }
  
  /**
   * Emits an empty public no-argument constructor.
   */
  public void generateConstructor( String className )
  {
    println();
    line( "public " + className + "()" );
    sblock();    
    eblock();
  }
  
  /**
   * Emits referenceSetting(e, attrs), with one instanceof block per class that defers linking of
   * each linked, non-composite reference the class declares itself. The container check skips
   * inherited references, because the blocks are separate ifs and a supertype's own block already
   * runs for subclass instances through instanceof.
   */
  public void generateReferenceSetting()
  {
    println();
    line( "public void referenceSetting(MDFObject e, Attributes attrs)" );
    sblock();
    for( MofClass cl : getGenerator().getAllClasses() )
    {
      final String elementName = _jmi.type( cl );
      
      // first lets the instanceof block open lazily, so a class with no qualifying reference
      // produces no empty if; the eif after the loop closes the block only when it was opened.
      boolean first = true;
      for( Object o : cl.getContents() )
      {
        if( o instanceof Reference )
        {
          Reference r = (Reference)o;
          if( r.getContainer() != cl ){continue;}
          if( !linkedReferences.contains(r) ){continue;}
          // Composite references are left to the composition states written by
          // generateReferenceState.
          if( isComposite(r) ){continue;}
          if( first )
          {
            sif( "e instanceof "+elementName );
            first = false;
          }
          
          final String elementProperty = getName(r);
          MultiplicityType mt = r.getReferencedEnd().getMultiplicity();
          int upp = mt.getUpper();
          // The deferred call depends on the referenced end's multiplicity: an upper bound of 0 or
          // 1 gives deferLinkingRef; a larger or unbounded upper gives deferLinkingList when
          // ordered and deferLinkingSet when unordered and unique; an unordered, non-unique end
          // gets no call.
          if( upp == 0 || upp == 1 )
          {                    
            line( "deferLinkingRef(e, attrs, \""+elementProperty+"\");" );
          }
          else
          {
            if( mt.isOrdered() )
            {      
              line( "deferLinkingList(e, attrs, \""+elementProperty+"\");" );          
            }
            else if( !mt.isOrdered() && mt.isUnique() )
            {
              line( "deferLinkingSet(e, attrs, \""+elementProperty+"\");" );                    
            }
          }
        }
      }
      if(!first){eif();}
    }
    eblock();
  }
  
  /**
   * Emits processElementAttributes(e, attrs), which does in one pass what attributeSetting and
   * referenceSetting do separately: attribute setters from generateAttributeSetter plus the
   * deferred reference calls. proxy is declared once at method level and reassigned inside each
   * instanceof block, so classifier-level setters in that block act on the element's class proxy.
   */
  public void generateProcessElementAttributes()
  {
    println();
    line( "public void processElementAttributes(MDFObject e, Attributes attrs)" );
    sblock();
    
    line( MDFClass.class.getCanonicalName() + " proxy = null;" );    
    
    for( MofClass cl : getGenerator().getAllClasses() )
    {
      final String elementName = _jmi.type( cl );
      
      boolean first = true;
      for( Object o : cl.getContents() )
      {
        if( o instanceof Attribute )
        {
          Attribute at = (Attribute)o;
          if( at.getContainer() != cl ){continue;}
          // Attributes tagged MDFTag.INTERNAL are never read from XMI.
          if( _generator.hasTag( at, MDFTag.INTERNAL ) ){continue;}
          if( first )
          {
            sif( "e instanceof "+elementName );
            
            line( "proxy = (" + MDFClass.class.getCanonicalName()
                              + ")e.refGetClass();" );
            
            first = false;
          }
          generateAttributeSetter( at, elementName );
        }
        else if( o instanceof Reference )
        {
          Reference r = (Reference)o;
          if( r.getContainer() != cl ){continue;}
          if( !linkedReferences.contains(r) ){continue;}
          if( isComposite(r) ){continue;}
          if( first )
          {
            sif( "e instanceof "+elementName );

            line( "proxy = (" + MDFClass.class.getCanonicalName()
                              + ")e.refGetClass();" );
            
            first = false;
          }
          
          final String elementProperty = getName(r);
          MultiplicityType mt = r.getReferencedEnd().getMultiplicity();
          int upp = mt.getUpper();
          if( upp == 0 || upp == 1 )
          {                    
            line( "deferLinkingRef(e, attrs, \""+elementProperty+"\");" );
          }
          else
          {
            if( mt.isOrdered() )
            {      
              line( "deferLinkingList(e, attrs, \""+elementProperty+"\");" );          
            }
            else if( !mt.isOrdered() && mt.isUnique() )
            {
              line( "deferLinkingSet(e, attrs, \""+elementProperty+"\");" );                    
            }
          }
        }
      }
      if(!first){eif();}
    }
    eblock();
  }

  /**
   * Emits getCollectionKind(e, name) for plain associations. For the association's class and one
   * of its two end names, the generated code returns REF_KIND when that end's upper bound is 1,
   * otherwise LIST_KIND if ordered, SET_KIND if unique, and COLLECTION_KIND in the remaining case.
   * Only the first end and its opposite are visited. A class or name that matches nothing reaches
   * the RuntimeException at the end.
   */
  public void generateAssociationGetCollectionKind()
  {
    println();
    line( "public int getCollectionKind(Class e, String name)" );
    sblock();
    
    for( Association a : plainAssociations )
    {
      sif( "e == " + _jmi.type(a) + ".class" );
      for( Object o : a.getContents() )
      {
        if( !(o instanceof AssociationEnd) ){continue;}
        AssociationEnd aEnd1 = (AssociationEnd)o;
        AssociationEnd aEnd2 = _jmi.oppositeEnd( aEnd1 );
        final String aeEnd1Name = getName(aEnd1);
        final String aeEnd2Name = getName(aEnd2);
        
        sif( "\"" + aeEnd1Name + "\".equals(name)" );
        MultiplicityType mult = (aEnd1).getMultiplicity();          
        if     ( mult.getUpper() == 1 ){ line("return REF_KIND;");}
        else if( mult.isOrdered()    ){ line("return LIST_KIND;");}
        else if( mult.isUnique()     ){ line("return SET_KIND;");}
        else                         { line("return COLLECTION_KIND;");}
        eif();
        
        sif( "\"" + aeEnd2Name + "\".equals(name)" );
        mult = (aEnd2).getMultiplicity();          
        if     ( mult.getUpper() == 1 ){ line("return REF_KIND;");}
        else if( mult.isOrdered()    ){ line("return LIST_KIND;");}
        else if( mult.isUnique()     ){ line("return SET_KIND;");}
        else                         { line("return COLLECTION_KIND;");}
        eif();
        
        break;
      }
      eif();
    }
    line("throw new RuntimeException(\"<Error>: <-- Unknown kind -->\");" );
    eblock();
  }
  
  /**
   * Emits createStateByName(uri, name, attrs), which dispatches a dotted property element name to
   * the chunk methods createStateByName_<ns>_<i>. collectCreateStateCounts runs first and writes
   * those chunk methods, so they come before this dispatcher in the output. For "Model.name",
   * clsName is "Model" and propName is "name". A name without a dot makes indexOf return -1, and
   * substring(0, -1) then throws StringIndexOutOfBoundsException.
   */
  public void generateCreateStateByName()
  {
    HashMap namespaceClassCount = collectCreateStateCounts();
    println();
    line( "public void createStateByName(String uri, String name, Attributes attrs)" );
    sblock();
    line( "int dotPos = name.indexOf('.');" );
    line( "String clsName = name.substring(0, dotPos);" );
    line( "String propName = name.substring(dotPos + 1);" );
    
    for( Iterator it = namespaceClassCount.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry me = (Map.Entry)it.next();
      String ns = (String)me.getKey();
      final String nsUri = ns + "_NAMESPACE_URI";
      sif( nsUri + ".equals(uri)" );
      int n = ((Integer)me.getValue()).intValue();
      for( int i = 0; i < n; i++ )
      {
        // Chunks are tried in order, and the first one to return true ends the dispatch; if none
        // matches, the generated void method simply falls off its end.
        sif( "createStateByName_" + ns + "_" + i + "(clsName, attrs, propName)" );
        line( "return;" );
        eif();
      }
      eif();
    }
    
    eblock();
  }
  
  /**
   * Groups each namespace's classes into chunks, writes one createStateByName_<ns>_<num> method
   * per chunk, and returns the chunk count per namespace. A chunk is flushed as soon as it holds
   * more than 50 classes, so 120 classes in one namespace give chunks of 51, 51 and 18 and a count
   * of 3. The final flush always runs, so exactly 51 classes also produce an empty trailing method
   * that only returns false.
   */
  private HashMap collectCreateStateCounts()
  {
    HashMap namespaceClassCount = new HashMap();
    for( Iterator it = xmiNamespaces.iterator(); it.hasNext(); )
    {
      String ns = (String)it.next();
      int num = 0;
      List classesForNS = new ArrayList();
      for( Iterator innerIt = getGenerator().getAllClasses().iterator(); innerIt.hasNext(); )
      {
        MofClass cls = (MofClass)innerIt.next();
        // Since collectClassNamespaces already recorded every class namespace, this call only
        // finds values already present in xmiNamespaces and does not enlarge the set being
        // iterated.
        if( getXMINamespace( cls ).equals(ns) )
        {
          classesForNS.add( cls );
          if( classesForNS.size() > 50 )
          {
            generateCreateStateByNameMethod( classesForNS, num++, ns );
            classesForNS.clear();
          }
        }
      }
      generateCreateStateByNameMethod( classesForNS, num++, ns );
      namespaceClassCount.put( ns, new Integer(num) );
    }
    return namespaceClassCount;
  }
  
  /**
   * Each class in the chunk gets one if on its simple name, with reference branches written before
   * attribute branches, so a reference and an attribute with the same name resolve to the
   * reference. The method returns true at the first matching property and false when the class or
   * property is not in this chunk.
   */
  private void generateCreateStateByNameMethod( List classes, int num, String namespace )
  {
    println();
    line( "public boolean createStateByName_" + namespace + "_" + num + "(String clsName, Attributes attrs, String propName)" );
    sblock();
    for( Iterator it = classes.iterator(); it.hasNext(); )
    {
      MofClass cls = (MofClass)it.next();
      sif( "\"" + cls.getName() + "\".equals(clsName)" );
      generateReferenceState( cls );
      generateAttributeState( cls );
      eif();
    }
    line( "return false;" );
    eblock();
  }
  
  /**
   * Emits getStructObject(cl, fields), which builds a struct value from string field values. Every
   * struct type used by a structural feature of some class gets one branch. Example: a struct with
   * fields flag of boolean and label of string yields return new
   * <impl>(Boolean.valueOf((String)fields.get(0)).booleanValue(), (String)fields.get(1));.
   */
  public void generateGetStructObject()
  {
    println();
    line("public MDFStruct getStructObject(Class cl, List fields)" );
    sblock();
    
    // This local set shadows the structTypes field and holds type names, so a struct shared by
    // several features is emitted only once.
    Set structTypes = new HashSet();
    for( Iterator crs = getGenerator().getAllClasses().iterator(); crs.hasNext(); )
    {
      MofClass cl = (MofClass)crs.next();
      for( Iterator contents = cl.getContents().iterator(); contents.hasNext(); )
      {
        Object o = contents.next();
        if( o instanceof StructuralFeature )
        {
          Classifier at = ((StructuralFeature)o).getType();
          if( at instanceof DataType )
          {
            final DataType dt = (DataType)_jmi.dereference( at );
            if( _jmi.isStruct( dt ) )
            {
              final StructureType st = (StructureType)dt;
              final String atName = _jmi.type(dt);
              if( !structTypes.add( atName ) )
              {continue;}

              sif("cl == "+atName+".class");

              sline( "return new "+_jmi.implType(dt)+"(" );
              List stFields = getFields( st );
              // Values are converted by position, so the fields list must hold the strings in the
              // order that getFields returns.
              for( int i = 0; i < stFields.size(); i++ )
              {
                StructureField field = (StructureField)stFields.get(i);
                if( _jmi.isBoolean( field.getType() ) )
                {
                  print( "Boolean.valueOf( (String)fields.get("+i+") ).booleanValue()" );
                }
                else if( _jmi.isString( field.getType() ) )
                {
                  print( "(String)fields.get("+i+")" );
                }
                else if( _jmi.isInteger( field.getType() ))
                {
                  print( "Integer.parseInt( (String)fields.get("+i+"))" );
                }
                else if( _jmi.isLong( field.getType() ))
                {
                  print( "Long.parseLong((String)fields.get("+i+"))" );
                }
                else if( _jmi.isFloat( field.getType() ))
                {
                  print( "Float.parseFloat((String)fields.get( "+i+" ))" );          
                }
                else if( _jmi.isDouble( field.getType() ))
                {
                  print( "Double.parseDouble((String)fields.get( "+i+" ))" );
                }
                // A separator is written after every argument except the last.
                if( i != stFields.size()-1 ){print( ", " );}
              }
              println( ");" );
              eif();
            }
          }
        }
      }
    }
    line( "throw new RuntimeException(\"XMIReaderSAX2:getStructObject(); Unknown struct.\");" );
    eblock();
  }
  
  /**
   * Emits attributeSetting(e, attrs), the attribute half of processElementAttributes, with one
   * lazily opened instanceof block for each class that declares at least one non-internal
   * attribute.
   */
  public void generateAttributeSetting()
  {
    println();
    line( "public void attributeSetting(MDFObject e, Attributes attrs)" );
    sblock();
    line( MDFClass.class.getCanonicalName() + " proxy = null;" );    
    for( MofClass cl : getGenerator().getAllClasses() )
    {
      final String elementName = _jmi.type( cl );
      
      boolean first = true;
      for( Object o : cl.getContents() )
      {
        if( o instanceof Attribute )
        {
          Attribute at = (Attribute)o;
          if( at.getContainer() != cl ){continue;}
          if( _generator.hasTag( at, MDFTag.INTERNAL ) ){continue;}
          if( first )
          {
            sif( "e instanceof "+elementName );

            line( "proxy = ( " + MDFClass.class.getCanonicalName()
                               + " )e.refGetClass();" );
            
            first = false;
          }
          generateAttributeSetter( at, elementName );
        }
      }
      if(!first){eif();}
    }
    eblock();
  }
  
  /**
   * Emits getIsTypeCodeWrapper, whose generated body returns false for any input.
   */
  public void generateGetIsTypeCodeWrapper()
  {
    println();
    line( "public boolean getIsTypeCodeWrapper(MDFObject e, String name)" );
    sblock();
    
    for( MofClass cl : getGenerator().getAllClasses() )
    {
      for( Object o : cl.getContents() )
      {
        if( o instanceof Attribute )
        {
          Attribute att = (Attribute)o;
          boolean isDataType = att.getType() instanceof DataType;
        }
      }
    }
    line( "return false;" );
    eblock();
  }
  
  /**
   * Emits getEnumValue(cl, value): the class of each enumeration type maps to forName with that
   * type's name, and any other class yields null.
   */
  public void generateGetEnumValue()
  {
    println();
    line( "public final Object getEnumValue(Class cl, String enumValue)" );
    sblock();
    for( EnumerationType et : getGenerator().getAllEnumerationTypes() )
    {
      final String elementName = _jmi.type( et );
      sif("cl == "+elementName+".class");
      line( "return forName(\"" + getName( et ) + "\", enumValue);" );
      eif();
    }
    line( "return null;" );
    eblock();
  }

  /**
   * Resolves the XMI namespace of a model element and records it in xmiNamespaces. The
   * org.omg.xmi.namespace tag on the element comes first, then a generator property named
   * org.omg.xmi.namespace.<element name>. If neither is set, the search moves up to the container,
   * and an element with no container gets "UML". Example: a class with neither tag nor property,
   * inside a package tagged "Model", returns "Model".
   */
  public String getXMINamespace( ModelElement me )
  {
    String s;

    s = (String)_jmi.tagValue( me, "org.omg.xmi.namespace" );
    if( s == null )
    {
      s = getGenerator().getProperty( "org.omg.xmi.namespace." + getName( me ) );
    }   
    if( s != null )
    {
      xmiNamespaces.add( s );
      return s;
    }
    if( me.getContainer() != null )
    {
      return getXMINamespace( me.getContainer() );
    }
    else if( me.getContainer() == null )//UML
    {     
      s = "UML";
      xmiNamespaces.add( s );
      return s;
    }
    throw new RuntimeException( "Model is possibly incomplete, no namespace for package: " + getName( me.getContainer() ) );
  }

  /**
   * Sorts the non-derived associations. Those whose first two ends have no primary reference go to
   * plainAssociations; every other association contributes exactly one reference to
   * linkedReferences. When both references exist, the order is: r2 if e1 is composite, r1 if e2 is
   * composite, then r1 if it is ordered, then r2 if it is ordered, and r2 by default. Example: two
   * unordered references with no composition give r2.
   */
  void collectReferencesAndAssociations()
  {
    for( Iterator asiti = getGenerator().getAllAssociations().iterator(); asiti.hasNext(); )
    {
      Association a = (Association)asiti.next();
      if( a.isDerived() ){continue;}

      AssociationEnd e1 = null;
      AssociationEnd e2 = null;

      for( Iterator iContents = a.getContents().iterator(); iContents.hasNext(); )
      {
        Object o = iContents.next();
        if( !(o instanceof AssociationEnd) ){continue;}

        // Only the first two AssociationEnds in the contents are taken, in content order.
        if( e1 == null ){e1 = (AssociationEnd)o; continue;}
        if( e2 == null ){e2 = (AssociationEnd)o; break;}
      }

      Reference r1 = _jmi.primaryReferenceTo( e1 );
      Reference r2 = _jmi.primaryReferenceTo( e2 );

      if( r1 == null && r2 == null )
      {
        plainAssociations.add(a);
      }
      else if( r1 != null && r2 == null )
      {
        linkedReferences.add( r1 );
      }
      else if( r2 != null && r1 == null )
      {
        linkedReferences.add( r2 );
      }
      else if( AggregationKindEnum.COMPOSITE == e1.getAggregation() ) 
      {
        linkedReferences.add( r2 );
      }
      else if( AggregationKindEnum.COMPOSITE == e2.getAggregation() ) 
      {
        linkedReferences.add( r1 );
      }
      else if( r1.getMultiplicity().isOrdered() )
      {
        linkedReferences.add( r1 );
      }
      else if( r2.getMultiplicity().isOrdered() )
      {
        linkedReferences.add( r2 );
      }
      else
      {
        linkedReferences.add( r2 );
      }
    }
  }
    
  /**
   * Writes one public static String constant <ns>_NAMESPACE_URI per collected namespace, with the
   * value of the property impl.xmi.namespace.map.<ns>. A missing or empty mapping stops
   * generation, so a namespace UML needs impl.xmi.namespace.map.UML.
   */
  void generateNamespaceConstants()
  {
    println();    
    for( Iterator it = xmiNamespaces.iterator(); it.hasNext(); )
    {
      String namespace = (String)it.next();
      String ns = getGenerator().getProperty( "impl.xmi.namespace.map." + namespace );
      if( ns == null || "".equals(ns) )
      {
        throw new RuntimeException( "namespace is null or empty: ns = " + ns + ";\n "
            + "property = impl.xmi.namespace.map." + namespace );
      }
      line( "public static final String " + namespace + "_NAMESPACE_URI = \"" + ns + "\";" );
    }
  }
  
  /**
   * Maps a multiplicity to the name of a collection-kind constant. Any upper bound other than 1,
   * including 0 or an unbounded one, counts as a collection: ordered gives LIST_KIND, unordered
   * and unique gives SET_KIND, and unordered and non-unique gives COLLECTION_KIND.
   */
  private String collectionKindOf( MultiplicityType mt )
  {
    final int  upp     = mt.getUpper();
    final boolean isUnique = mt.isUnique();
    final boolean isOrdered = mt.isOrdered();
    
    if( upp == 1 )
    {
      return "REF_KIND";
    }

    if( isOrdered )
    {
      return "LIST_KIND";
    }

    if( !isUnique && isOrdered == false )
    {
      return "COLLECTION_KIND";
    }

    if( isUnique && isOrdered == false )
    {
      return "SET_KIND";
    }      
    throw new RuntimeException( "Unknown collectionKind. ReaderGen:getCollectionKind()." );
  }
  
  /**
   * Must run before collectCreateStateCounts, which iterates xmiNamespaces and expects every class
   * namespace to be there already.
   */
  private void collectClassNamespaces()
  {
    for( MofClass cl : getGenerator().getAllClasses() )
    {
      // registers the namespace of each class in xmiNamespaces
      getXMINamespace(cl);
    }
  }
  
  /**
   * Writes one setter statement for a non-derived attribute inside an instanceof block. Data-type
   * attributes with an upper bound other than 1 return without output. Enums and structs go to
   * their own writers, and primitive kinds map to the matching process call on attrs.
   * Instance-level attributes are set on e cast to the element type, and classifier-level ones on
   * proxy cast to <element>Class. A data type that matches no kind writes nothing. A class-typed
   * attribute defers linking, and any other type stops generation.
   */
  private void generateAttributeSetter( Attribute at, String elementName )
  {
    if(at.isDerived() ){return;}
    
    final String atName = getName(at);
    Classifier atType = at.getType();
    if(  atType instanceof DataType )
    {
      final DataType dt = (DataType)_jmi.dereference( atType );
      final int upper = at.getMultiplicity().getUpper();
      if( upper != 1 ){return;}

      if( _jmi.isEnum( dt ))
      {
        generateEnumAttributeSetter( at, elementName );
        return;
      }

      if( _jmi.isStruct( dt ))
      {
        generateStructAttributeSetter( at, elementName );
        return;
      }

      String sbjName;          
      if( ScopeKindEnum.INSTANCE_LEVEL == at.getScope() )
      {
        sbjName = "((" + elementName + ")e).";
      }
      else
      {
        sbjName = "((" + elementName + "Class)proxy).";
      }

      if( _jmi.isBoolean( dt ))
      {
        line( sbjName + _jmi.mutator( at, "processBoolean(attrs, \""+atName+"\")" ) + ";" );
      }
      else if( _jmi.isString( dt ))
      {
        // The string setter also passes the attribute's current value, read through its getter, to
        // processString.
        line( sbjName + _jmi.mutator( at, "processString(attrs, \""+atName+"\", "+"((" + elementName + ")e)." + _jmi.getter(atName) ) + ");" );
      }
      else if( _jmi.isInteger( dt ))
      {
        line( sbjName + _jmi.mutator( at, "processInt(attrs, \""+atName+"\")" ) + ";" );
      }
      else if( _jmi.isFloat( dt ))
      {
        line( sbjName + _jmi.mutator( at, "processFloat(attrs, \""+atName+"\")" ) + ";" );
      }
      else if( _jmi.isDouble( dt ))
      {
        line( sbjName + _jmi.mutator( at, "processDouble(attrs, \""+atName+"\")" ) + ";" );
      }
      else if( _jmi.isLong( dt ))
      {
        line( sbjName + _jmi.mutator( at, "processLong(attrs, \""+atName+"\")" ) + ";" );
      }
      else if( _jmi.isDate( dt ))
      {
        line( sbjName + _jmi.mutator( at, "processDate(attrs, \""+atName+"\")" ) + ";" );
      }
      else if( _jmi.isSimpleDate( dt ))
      {
        line( sbjName + _jmi.mutator( at, "processSimpleDate(attrs, \""+atName+"\")" ) + ";" );
      }
      return;
    }
    
    if( atType instanceof MofClass )
    {
      final MofClass atTypeClass = (MofClass)atType;
      // The deferred link is keyed by the name of the attribute's type class, not by the attribute
      // name.
      line( "deferLinkingRef(e, attrs, \"" + getName(atTypeClass) + "\");" );
    }
    else
    {
      throw new RuntimeException( "GenMMImplXMIReaderSAX2::genAttrSetting(); atType = " + atType + ";  atTypeName = " + atType.getName() + "; atName = " + getName(at) );
    }
  }
  
  /**
   * Writes the enum setter: the text read by processEnum is resolved through forName with the enum
   * type's name and cast to its generated type. The full type name is used when the enum type
   * lives in a different container than the attribute; otherwise the nested name from
   * typeInnerDataType is used.
   */
  private void generateEnumAttributeSetter( Attribute at, String elementName )
  {
    final String atName= getName(at);
    final String atType = at.getType().getContainer() != at.getContainer()
                        ? _jmi.type( at.getType() )
                        : _jmi.typeInnerDataType( (DataType)at.getType() );

    String sbjName;

    if( ScopeKindEnum.INSTANCE_LEVEL == at.getScope() )
    {
      sbjName = "((" + elementName + ")e).";
    }
    else
    {
      sbjName = "((" + elementName + "Class)proxy).";
    }
    
    // sline starts the statement with the cast subject, and println completes it on the same
    // output line.
    sline( sbjName );
    
    println( _jmi.setter( atName, "("+atType+")forName(\"" + getName( at.getType() ) + "\", processEnum(attrs, \""+atName+"\"))" ) + ";" );
  }
  
  
  /**
   * Writes a setter call with the literal null for a struct-typed attribute; nothing is read from
   * attrs.
   */
  private void generateStructAttributeSetter( Attribute at, String elementName )
  {
    final String atName= getName(at);
    
    String sbjName;

    if( ScopeKindEnum.INSTANCE_LEVEL == at.getScope() )
    {
      sbjName = "((" + elementName + ")e).";
    }
    else
    {
      sbjName = "((" + elementName + "Class)proxy).";
    }
    
    sline( sbjName );
    
    println( _jmi.setter( atName, "null" )+";");
  }
  
  
  
  /**
   * Writes propName branches for the attributes returned by isClassAttributeNotEmpty; a null
   * result writes nothing. String, boolean, integer, long, float and double attributes create a
   * simple-attribute state. Integer maps to the Long state and long maps to the ULong state. Enum,
   * struct and other types get their own state calls, and every branch returns true.
   */
  private void generateAttributeState( MofClass cls )
  {
    List allAttributes = isClassAttributeNotEmpty( cls );
    if( allAttributes == null ){return;}

    for( Iterator itAttributes = allAttributes.iterator(); itAttributes.hasNext(); )
    {
      Attribute at = (Attribute)itAttributes.next();
      MultiplicityType atMult = at.getMultiplicity();
      Classifier atType = at.getType();

      if( atType instanceof DataType )
      {
        DataType dt = (DataType)_jmi.dereference( atType );

        final boolean dtStr = _jmi.isString(dt);
        final boolean dtBln = _jmi.isBoolean(dt);

        final boolean dtInt = _jmi.isInteger(dt);
        final boolean dtLng = _jmi.isLong(dt);

        final boolean dtFlt = _jmi.isFloat(dt);
        final boolean dtDbl = _jmi.isDouble(dt);

        if( dtStr || dtBln || dtInt || dtLng || dtFlt || dtDbl )
        {      
          sif( "\"" + getName(at) + "\".equals(propName)" );
          // isSingle is "true" only for an upper bound of 1, so an upper of 0, 5 or unbounded
          // gives "false".
          String isSingle = ( atMult.getUpper() == 1 ) ? "true" : "false";
          if( _jmi.isString(dt) )
          {
            line( "createSimpleAttrStringState( " + isSingle + ", \""+getName(at)+"\", attrs);" );
          }
          else if( _jmi.isBoolean(dt) )
          {
            line( "createSimpleAttrBooleanState( " + isSingle + ", \""+getName(at)+"\", attrs);" );
          }
          else if( _jmi.isInteger(dt) )
          {
            line( "createSimpleAttrLongState( " + isSingle + ", \""+getName(at)+"\", attrs);" );
          }
          else if( _jmi.isLong(dt) )
          {
            line( "createSimpleAttrULongState( " + isSingle + ", \""+getName(at)+"\", attrs);" );
          }
          else if( _jmi.isFloat(dt) )
          {
            line( "createSimpleAttrFloatState( " + isSingle + ", \""+getName(at)+"\", attrs);" );
          }
          else if( _jmi.isDouble(dt) )
          {
            line( "createSimpleAttrDoubleState( " + isSingle + ", \""+getName(at)+"\", attrs);" );
          }
          else
          {
            throw new RuntimeException( "Unsupported CorbaTcObjRef type code." +dt );
          }
          line( "return true;" );
          eif();
        }
        else if( _jmi.isEnum(dt) )
        {
          sif( "\"" + getName(at) + "\".equals(propName)" );
          line( "createEnumState(\"" + getName(at) + "\", attrs, "+_jmi.type(at)+".class);" );
          line( "return true;" );
          eif();
        }
        else if( _jmi.isStruct(dt) )
        {
          sif( "\"" + getName(at) + "\".equals(propName)" );
          line( "createStructAttrState(\"" + getName(at) + "\", "+_jmi.type(dt)+".class);" );
          line( "return true;" );
          eif();
        }
        else
        {
          sif( "\"" + getName(at) + "\".equals(propName)" );
          line( "createAttrAsElemState(\"" + getName(at) + "\", "+collectionKindOf(atMult)+");" );
          line( "return true;" );
          eif();
        }
      }
      else
      {
        sif( "\"" + getName(at) + "\".equals(propName)" );
        line( "createAttrAsElemState(\"" + getName(at) + "\", "+collectionKindOf(atMult)+");" );
        line( "return true;" );
        eif();
      }
    }
  }

  
  /**
   * Writes propName branches for the references returned by isClassReferenceNotEmpty, skipping
   * those whose association is derived. A non-composite reference creates an element state; a
   * composite one creates a composition state that carries the collection kind of the reference's
   * multiplicity.
   */
  private void generateReferenceState( MofClass cls )
  {
    List allReferences = isClassReferenceNotEmpty( cls );
    if( allReferences == null ){return;}

    for( Iterator itReferences = allReferences.iterator(); itReferences.hasNext(); )
    {
      Reference ref = (Reference) itReferences.next();
      if( ((Association)ref.getReferencedEnd().getContainer()).isDerived() ){continue;}
      
      if( !isComposite(ref) )
      {
        sif( "\"" + getName(ref) + "\".equals(propName)" );
       line( "createRefAsElemState(\"" + getName(ref) + "\");" );
        line( "return true;" );
        eif();
      }
      else
      {
        sif( "\"" + getName(ref) + "\".equals(propName)" );
       line( "createCompositionState(\"" + getName(ref) + "\", "+collectionKindOf( ref.getMultiplicity() )+");" );
        line( "return true;" );
        eif();
      }  
    }
  }
  
  /** 
   * Method creates a "internalGetClass4LocalName(String className)" which
   * finds Class with specified qualified name
   */
  private void generateGetClass4LocalName()
  {
    // The tree is built from reversed qualified names, so its first level is keyed by simple class
    // name and deeper levels by the enclosing names; ambiguous entries need more segments to pick
    // a class.
    NameTree<MofClass> nameTree = new NameTree<MofClass>();
    for( MofClass cl : getGenerator().getAllClasses() )
    {
      nameTree.add(cl, _jmi.getQualifiedNameAsRevertedArray(cl), 0);
    }
    
    generateClassSwitch(0,nameTree.getChildren().entrySet().iterator());
  }
  
  /**
   * Counts the case labels of the lookup method currently being written, nested branch cases
   * included; it is reset at the start of each method.
   */
  private int classCaseCount = 0;
  
  /**
   * Writes internalGetClass4LocalName, which switches on the last dot-separated segment. Once more
   * than 800 cases are counted, the switch ends with a call to the _<n+1> method, and this method
   * recurses with the same iterator. Because the recursion drains the iterator, only the frame
   * with accIndex 0 closes a switch at the end, and it closes whichever method is still open.
   * Example: 1,700 unambiguous names give 801 cases in the main method, 801 in _1 and 98 in _2.
   */
  private void generateClassSwitch(int accIndex, Iterator<Entry<String,NameTree<MofClass>>> iteratorIn) 
  {
    if (accIndex == 0)
    {
      line("public Class<? extends "+MDFObject.class.getCanonicalName()+"> internalGetClass4LocalName (String className)");
      sblock();
      // The escaped literal becomes the regex \. in the generated source, which splits on literal
      // dots.
      line("String[] classNameSplit = className.split(\"\\\\.\");");
    } 
    else
    {
      line("public Class<? extends "+MDFObject.class.getCanonicalName()+"> internalGetClass4LocalName_"+accIndex+"(String[] classNameSplit)");
      sblock();
    }
    line("int classNameSplitLength = classNameSplit.length;");
    
    classCaseCount = 0;
    sswitch("classNameSplit[classNameSplitLength - 1]");
    final Iterator<Entry<String,NameTree<MofClass>>> iterator = iteratorIn;
    while(iterator.hasNext())
    {
      Entry<String,NameTree<MofClass>> entry = iterator.next();
      String key = entry.getKey();
      NameTree<MofClass> nt = entry.getValue();
      scase("\"" + key + "\"");
      // An ambiguous simple name opens a nested switch on earlier segments instead of returning a
      // class.
      if(nt.isAmbiguous())
      {
        generateClassSwitchBranch(nt, 2);
      }
      else
      {
        ecaseReturn(_jmi.type(nt.getObject())+".class");
      }
      classCaseCount++;
      if (classCaseCount > 800)
      {
        eswitch();
        int nextIndex = accIndex + 1;
        String spawnedMethodName = "internalGetClass4LocalName_"+nextIndex;
        // The full switch hands the already split name on to the continuation method.
        line("return "+spawnedMethodName+"(classNameSplit);");
        eblock();
        line("");
        generateClassSwitch(nextIndex, iterator);
      }
    }
    
    if (accIndex == 0)
    {
      eswitch();
      line("return null;");
      eblock();
    } 
  }
  
  /**
   * Writes a nested switch on classNameSplit[length - classNameIndex], guarded by a length check,
   * and recurses one segment further for each child that is still ambiguous. For classNameIndex 2,
   * the guard is classNameSplitLength > 1 and the switch reads the second-to-last segment, such as
   * "pkg" in "pkg.Element". A name too short to tell the candidates apart goes to
   * throwAmbiguousClassNameException.
   */
  private void generateClassSwitchBranch(NameTree<MofClass> nt, int classNameIndex)
  {
    sif( "classNameSplitLength > " + (classNameIndex-1));
    sswitch("classNameSplit[classNameSplitLength - " + classNameIndex + "]");
    for( Entry<String,NameTree<MofClass>> me : nt.getChildren().entrySet())
    {
      String key = me.getKey();
      NameTree<MofClass> child = me.getValue();
      scase( "\"" + key + "\"" );
      if(child.isAmbiguous())
      {
        generateClassSwitchBranch(child, classNameIndex + 1);
      }
      else
      {
        ecaseReturn(_jmi.type(child.getObject())+".class");
      }
      classCaseCount++;
    }
    eswitch();
    pelse();
    line("throwAmbiguousClassNameException(classNameSplit);");
    eif();
    unindent();
    unindent();
  }
  
  /**
   * Emits the helper that the ambiguous-name branches call; the generated body always throws.
   */
  private void generateThrowAmbiguousException()
  {
    println();
    line( "public void throwAmbiguousClassNameException (String[] classNameSplit)" );
    sblock();
    line("throw new com.elredor.generalStore.model.MDFAmbiguousClassNameException(\"The class name is ambiguous. It has to be more qualified. \" + classNameSplit);");
    eblock();
  }
  
  /**
   * Uses the same name tree and method splitting as generateGetClass4LocalName, but each case
   * returns the generated <Type>Class proxy class.
   */
  private void generateGetClassClass4LocalName()
  {
    NameTree<MofClass> nameTree = new NameTree<MofClass>();
    for( MofClass cl : getGenerator().getAllClasses() )
    {
      nameTree.add(cl, _jmi.getQualifiedNameAsRevertedArray(cl), 0);
    }
    
    generateClassClassSwitch(0,nameTree.getChildren().entrySet().iterator());
  }

  /**
   * A separate case counter for the proxy-class lookup methods, kept apart from classCaseCount.
   */
  private int classClassCaseCount = 0;
  
  /**
   * Mirrors generateClassSwitch to write internalGetClassClass4LocalName and its _<n>
   * continuations.
   */
  private void generateClassClassSwitch(int accIndex, Iterator<Entry<String,NameTree<MofClass>>> iteratorIn) 
  {
    if (accIndex == 0)
    {
      line("public Class<? extends "+MDFClass.class.getCanonicalName()+"> internalGetClassClass4LocalName (String className)");
      sblock();
      line("String[] classNameSplit = className.split(\"\\\\.\");");
    } 
    else
    {
      line("public Class<? extends "+MDFClass.class.getCanonicalName()+"> internalGetClassClass4LocalName_"+accIndex+"(String[] classNameSplit)");
      sblock();
    }
    line("int classNameSplitLength = classNameSplit.length;");
    
    classClassCaseCount = 0;
    sswitch("classNameSplit[classNameSplitLength - 1]");
    final Iterator<Entry<String,NameTree<MofClass>>> iterator = iteratorIn;
    while(iterator.hasNext())
    {
      Entry<String,NameTree<MofClass>> entry = iterator.next();
      String key = entry.getKey();
      NameTree<MofClass> nt = entry.getValue();
      scase("\"" + key + "\"");
      if(nt.isAmbiguous())
      {
        generateClassClassSwitchBranch(nt, 2);
      }
      else
      {
        ecaseReturn(_jmi.type(nt.getObject())+"Class.class");
      }
      classClassCaseCount++;
      if (classClassCaseCount > 800)
      {
        eswitch();
        int nextIndex = accIndex + 1;
        String spawnedMethodName = "internalGetClassClass4LocalName_"+nextIndex;
        line("return "+spawnedMethodName+"(classNameSplit);");
        eblock();
        line("");
        generateClassClassSwitch(nextIndex, iterator);
      }
    }
    
    if (accIndex == 0)
    {
      eswitch();
      line("return null;");
      eblock();
    } 
  }
  
  /**
   * Mirrors generateClassSwitchBranch for the proxy-class lookup.
   */
  private void generateClassClassSwitchBranch(NameTree<MofClass> nt, int classNameIndex)
  {
    sif( "classNameSplitLength > " + (classNameIndex-1));
    sswitch("classNameSplit[classNameSplitLength - " + classNameIndex + "]");
    for( Entry<String,NameTree<MofClass>> me : nt.getChildren().entrySet())
    {
      String key = me.getKey();
      NameTree<MofClass> child = me.getValue();
      scase( "\"" + key + "\"" );
      if(child.isAmbiguous())
      {
        generateClassClassSwitchBranch(child, classNameIndex + 1);
      }
      else
      {
        ecaseReturn(_jmi.type(child.getObject())+"Class.class");
      }
      classClassCaseCount++;
    }
    eswitch();
    pelse();
    line("throwAmbiguousClassNameException(classNameSplit);");
    eif();
    unindent();
    unindent();
  }
  
  /**
   * Both variants write internalGetQualifiedName(nsURI, shortName) with the same signature, so
   * callers do not depend on which one was chosen.
   */
  private void generateQualifiedNameLookup()
  {
    if (_jmi.isNamespaceSupport())
      generateNsUriToQualifiedName();
    else
      generateShortToQualifiedName();
  }

  /**
   * Without namespace support, one map from short class name to package path is built on the first
   * call, and nsURI is ignored. When two classes share a short name, only the value put last
   * survives, because HashMap.put replaces it.
   */
  private void generateShortToQualifiedName()
  {
    println();
    // The map is static but is filled by an instance method, so the first call on any reader
    // instance builds it for all instances.
    line("private static Map<String, String> _short2QualifiedName;");
    println();
    line("private void initShort2QualifiedName()");
    sblock();
    line("_short2QualifiedName = new HashMap<>();");
    for (MofClass clazz : getGenerator().getAllClasses())
    {
      line("_short2QualifiedName.put(\""+clazz.getName()+"\",\""+MDFObjectUtil.getMofPackagePath(clazz)+"\");");
    }
    eblock();
    println();
    line("public String internalGetQualifiedName(String nsURI, String shortName)");
    sblock();
    sif("_short2QualifiedName == null");
    line("initShort2QualifiedName();");
    eif();
    line("return _short2QualifiedName.get(shortName);");
    eblock();
  }

  /**
   * Groups classes by namespace URI and writes one inner map per URI, from short name to package
   * path, built on the first call. The TreeMap sorts the URIs, so the local names nsURI0, nsURI1
   * and so on follow URI order and the same model gives the same output. An unknown URI or short
   * name yields null.
   */
  private void generateNsUriToQualifiedName()
  {
    Map<String, List<MofClass>> modelNsURI2Classes = new TreeMap<>();
    for (MofClass clazz : getGenerator().getAllClasses())
    {
      String nsURI = MDFObjectUtil.getNsURI(clazz);
      List<MofClass> classesForNs = modelNsURI2Classes.get(nsURI);
      if (classesForNs == null)
      {
        classesForNs = new ArrayList<>();
        modelNsURI2Classes.put(nsURI, classesForNs);
      }
      classesForNs.add(clazz);
    }
    println();
    line("private static Map<String, Map<String,String>> _nsURI2nsMap;");
    println();
    line("private void initURI2nsMap()");
    sblock();
    line("_nsURI2nsMap = new HashMap<>();");
    int accIndex = 0;
    for (Entry<String,List<MofClass>> modelNsURI2Class : modelNsURI2Classes.entrySet())
    {
      String nsURI = modelNsURI2Class.getKey();
      String mapName = "nsURI" + accIndex++;
      line("Map<String,String> " + mapName + " = new HashMap<>();");
      line("_nsURI2nsMap.put(\""+nsURI+"\","+mapName+");");
      for (MofClass clazz : modelNsURI2Class.getValue())
      {
        line(mapName+".put(\""+clazz.getName()+"\",\""+MDFObjectUtil.getMofPackagePath(clazz)+"\");");
      }
    }
    eblock();
    println();
    line("public String internalGetQualifiedName(String nsURI, String shortName)");
    sblock();
    sif("_nsURI2nsMap == null");
    line("initURI2nsMap();");
    eif();
    line("Map<String,String> shortName2Qualified = _nsURI2nsMap.get(nsURI);");
    sif("shortName2Qualified != null");
    line("return shortName2Qualified.get(shortName);");
    eif();
    line("return null;");
    eblock();
  }

  /**
   * With namespace support, writes a lazily filled two-level map from namespace URI and short name
   * to the generated <Type>Class proxy class. Without it, internalGetClassClass forwards the short
   * name to internalGetClassClass4LocalName, which also accepts dotted names.
   */
  private void generateClassClassLookup()
  {
    if (_jmi.isNamespaceSupport())
    {
      Map<String, List<MofClass>> modelNsURI2Classes = new TreeMap<>();
      for (MofClass clazz : getGenerator().getAllClasses())
      {
        String nsURI = MDFObjectUtil.getNsURI(clazz);
        List<MofClass> classesForNs = modelNsURI2Classes.get(nsURI);
        if (classesForNs == null)
        {
          classesForNs = new ArrayList<>();
          modelNsURI2Classes.put(nsURI, classesForNs);
        }
        classesForNs.add(clazz);
      }
      println();
      line("private static Map<String, Map<String,Class<? extends MDFClass>>> _nsURI2ClassClass;");
      println();
      line("private void initNsURI2ClassClass()");
      sblock();
      line("_nsURI2ClassClass = new HashMap<>();");
      int accIndex = 0;
      for (Entry<String,List<MofClass>> modelNsURI2Class : modelNsURI2Classes.entrySet())
      {
        String nsURI = modelNsURI2Class.getKey();
        String mapName = "nsURI" + accIndex++;
        line("Map<String,Class<? extends MDFClass>> " + mapName + " = new HashMap<>();");
        line("_nsURI2ClassClass.put(\""+nsURI+"\","+mapName+");");
        for (MofClass clazz : modelNsURI2Class.getValue())
        {
          line(mapName+".put(\""+clazz.getName()+"\","+_jmi.type(clazz) + "Class.class"+");");
        }
      }
      eblock();
    }
    println();
    line("public Class<? extends MDFClass> internalGetClassClass(String nsURI, String shortName)");
    sblock();
    if (_jmi.isNamespaceSupport())
    {
      sif("_nsURI2ClassClass == null");
      line("initNsURI2ClassClass();");
      eif();
      line("Map<String,Class<? extends MDFClass>> shortName2ClassClass = _nsURI2ClassClass.get(nsURI);");
      sif("shortName2ClassClass != null");
      line("return shortName2ClassClass.get(shortName);");
      eif();
      line("return null;");
    }
    else
    {
      line("return internalGetClassClass4LocalName(shortName);");
    }
    eblock();
  }

  /**
   * Has the same structure as generateClassClassLookup, but the maps and the fallback return the
   * instance class rather than the proxy class.
   */
  private void generateClassLookup()
  {
    if (_jmi.isNamespaceSupport())
    {
      Map<String, List<MofClass>> modelNsURI2Classes = new TreeMap<>();
      for (MofClass clazz : getGenerator().getAllClasses())
      {
        String nsURI = MDFObjectUtil.getNsURI(clazz);
        List<MofClass> classesForNs = modelNsURI2Classes.get(nsURI);
        if (classesForNs == null)
        {
          classesForNs = new ArrayList<>();
          modelNsURI2Classes.put(nsURI, classesForNs);
        }
        classesForNs.add(clazz);
      }
      println();
      line("private static Map<String, Map<String,Class<? extends MDFObject>>> _nsURI2Class;");
      println();
      line("private void initNsURI2Class()");
      sblock();
      line("_nsURI2Class = new HashMap<>();");
      int accIndex = 0;
      for (Entry<String, List<MofClass>> modelNsURI2Class : modelNsURI2Classes.entrySet())
      {
        String nsURI = modelNsURI2Class.getKey();
        String mapName = "nsURI" + accIndex++;
        line("Map<String,Class<? extends MDFObject>> " + mapName + " = new HashMap<>();");
        line("_nsURI2Class.put(\"" + nsURI + "\"," + mapName + ");");
        for (MofClass clazz : modelNsURI2Class.getValue())
        {
          line(mapName + ".put(\"" + clazz.getName() + "\"," + _jmi.type(clazz) + ".class" + ");");
        }
      }
      eblock();
    }
    println();
    line("public Class<? extends MDFObject> internalGetClass(String nsURI, String shortName)");
    sblock();
    if (_jmi.isNamespaceSupport())
    {
      sif("_nsURI2Class == null");
      line("initNsURI2Class();");
      eif();
      line("Map<String,Class<? extends MDFObject>> shortName2Class = _nsURI2Class.get(nsURI);");
      sif("shortName2Class != null");
      line("return shortName2Class.get(shortName);");
      eif();
      line("return null;");
    }
    else
    {
      line("return internalGetClass4LocalName(shortName);");
    }
    eblock();
  }
  
}
