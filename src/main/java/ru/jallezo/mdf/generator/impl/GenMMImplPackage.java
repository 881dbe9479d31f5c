/*
 * Generates the Java source of the implementation class for one MOF package, writing text through
 * the inherited emitters (line, sblock/eblock, sif/eif and the rest). The constructor does all the
 * work in one fixed order: it reads generator properties, writes the header and a no-argument
 * constructor, then one of two sets of methods. The outermost package gets repository-wide methods
 * covering every class, association, package and enumeration the generator knows. A nested package
 * gets constructors and a namespace URI getter. Both then get accessors for their own contents,
 * and packages without supertypes also get the JMI reflective methods. Many emitters split large
 * output into numbered methods and then emit a dispatcher that calls each part, and the fields
 * _associationClassCount and _switchCaseCount carry counts from one emitter to the next.
 */
package ru.jallezo.mdf.generator.impl;

import com.elredor.generalStore.model.MDFIncorrectSerializationException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.jmi.model.Association;
import javax.jmi.model.Attribute;
import javax.jmi.model.Classifier;
import javax.jmi.model.DataType;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.Import;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofFile;
import javax.jmi.model.MofPackage;
import javax.jmi.model.Namespace;
import javax.jmi.model.StructureField;
import javax.jmi.model.StructureType;
import javax.jmi.model.Tag;
import javax.jmi.model.VisibilityKindEnum;
import javax.jmi.reflect.RefClass;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.ext.xmi.XMIReader;
import ru.jallezo.mdf.generator.GGenException;
import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.NameUtil;
import ru.jallezo.mdf.generator.jmi.JMIUtil;
import ru.jallezo.mdf.generator.jmi.NameTree;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.MDFPackageImpl;
import ru.jallezo.mdf.impl.xmi.XMIState;

/**
 * One instance writes one source file, and all of the writing happens inside the constructor, so
 * the object has no useful work to do once it is constructed.
 */
public final class GenMMImplPackage extends GenMMImplWriter {

    ////////// Variables //////////

    private String     _name;
    /**
     * The package being generated. It must be set before generateHeader runs, because the header
     * and every emitter read it.
     */
    private MofPackage _mpackage;
    /**
     * Stays empty unless business hooks are enabled. When they are, it takes the
     * businessHookPrefix property, or "G" if that property is not set.
     */
    private String     _businessHookPrefix;
    /**
     * Both hook flags are true only when their property is exactly the string "true". A missing
     * property or any other value gives false.
     */
    private boolean    _simpleBehaviorHookEnabled;
    private boolean    _businessHookEnabled;


    ////////// Constructor //////////

    /**
     * Writes the implementation class of the given MOF package.
     */
    public GenMMImplPackage( GenMM gen, MofPackage mpackage, JMIUtil jmi ) throws IOException, GGenException {
        // The call to super must come first, so the file name is built from the static
        // getName(jmi, mpackage) instead of from fields. The directory comes from
        // javaClassPackage, and the file name is the package class name with the "Package" suffix
        // plus ".java".
        super( gen, jmi.javaClassPackage( mpackage ), jmi.nameOfClass( getName( jmi, mpackage ), "Package" ) + ".java", jmi );
        // This repository name becomes the prefix of the XMIReader and XMIWriter class names
        // emitted by generateXMISupport.
        _name = gen.getProperty( "impl.repository.name" );
        _simpleBehaviorHookEnabled = "true".equals(gen.getProperty("simpleBehaviorHook.generate"));
        // The property key is used exactly as spelled. Renaming it here would silently turn
        // business hooks off, because a missing property reads as false.
        _businessHookEnabled = "true".equals(gen.getProperty("generateBuisinessHook"));
        _businessHookPrefix = "";
        if (_businessHookEnabled)
        {
            // The prefix property is read only when hooks are on, so a configured prefix has no
            // effect otherwise.
            _businessHookPrefix = gen.getProperty("businessHookPrefix");
            if (_businessHookPrefix == null)
            {
                _businessHookPrefix = "G";
            }
        }
        // This assignment comes before the try block because generateHeader and isOutermost both
        // dereference _mpackage.
        _mpackage = mpackage;
        // The finally block closes the output even when an emitter throws part way through, so a
        // failed run still releases the file.
        try {
            generateHeader();
            sblock();
                // Emits the public no-argument constructor of the generated class. Its body
                // depends on whether this package is the outermost one.
                line( "public " + jmi.nameOfClass(name( _mpackage ), "Package" ) + "()" );
                sblock();
                    line( "super();" );
                    if(isOutermost()) {
                        // The configuration is evaluated now and written into the generated code
                        // as a literal true or false. Container support is on only when both JMI
                        // flags are set.
                        line( "setResuableContainerSupport(" + (jmi.isGenerateContainerSupport() && jmi.isContainerSupportInOutermostEnabled()) + ");" );
                        line( "_isRightsManagementInitiallyEnabled = " + jmi.isAuthorityCheckEnabled() + ";" );
                        // The generated constructor fills the label-to-enumeration map at creation
                        // time. The body of buildName2EnumMap is emitted later, by
                        // generateName2EnumMap.
                        line( "buildName2EnumMap();" );
                    }                  
                    
                eblock();
                // Only the outermost package receives the methods that iterate over all model
                // elements of the generator. Nested packages depend on these through the
                // repository instead.
                if(isOutermost()) {
                    generateConstructorsForOutermostPackage(_mpackage, "Package");
                    generateCreateMetaObject();
                    generateMetaObjectProxyAccessors();
                    generateCreateByClassMethod();
                    generateGetMetaObject();
                    generateXMISupport();
                    generateName2EnumMap();
                    generateFileBaseClasses();
                    generateQuickAttributeAccess();
                    generateSerializationSupport();   
                    generateNameUniquenessSuffixSupport(); 
                    generateDetachModelReferences();
                    generateGetNsURIs();
                    generateHasNamespaceSupport();
                    genMdfGetModelInfo(gen.getConverter());
                } else {
                    // Nested packages have no repository-wide methods. They get only constructors
                    // and getNsURI, and that getter holds this package's own URI as a literal.
                    generateConstructors( _mpackage, "Package" );
                    generateNsURI(mpackage);
                }
                // These run for both kinds of package. Both append to the class body that was
                // opened before the branch.
                generateMethods();
                generateAbstractMethods();
            // Closes the class body that was opened just after generateHeader.
            eblock();
        } finally {
            close();
        }
    }

    /**
     * Looks through every tag the generator knows for the INTERNAL tag id. The override returning
     * true is emitted only if one of that tag's elements is an Attribute named
     * nameUniquenessSuffix. The break stops scanning that tag's elements after the first match. If
     * no such attribute exists, no override is emitted at all.
     */
    private void generateNameUniquenessSuffixSupport() {

        for (Iterator iter = _generator.getAllTags().iterator(); iter.hasNext();) {
            Tag tag = (Tag) iter.next();
            if (MDFTag.INTERNAL.getTagName().equals(tag.getTagId())) {
                Collection vals = tag.getElements();
                for (Iterator iterator = vals.iterator(); iterator.hasNext();) {
                    Object element = iterator.next();
                    if (element instanceof Attribute) {
                        if ("nameUniquenessSuffix".equals(((Attribute) element).getName())) {
                            override();
                            line("public boolean mdfSupportsNameUniquenessSuffix()");
                            sblock();
                            line("return true;");
                            eblock();
                            break;
                        }
                    }
                }
            }
        }
        
    }   
    
    private void generateQuickAttributeAccess()
    {
        // The emitted method returns a constant true. The comment line it writes into the
        // generated body names this emitter, so the origin of the code can be traced from the
        // output.
        override();
        line("public boolean hasQuickAttributeAccess()");
        line("//Generated by GenMMImplPackage#generateQuickAttributeAccess");
        sblock();
        line("return true;");
        eblock();
    }

    private void generateSerializationSupport()
    {
        // The writer and the reader both walk getAllClasses in the same order and apply the same
        // abstract filter. That shared order is the stream format, so the two loops must change
        // together.
        generateModelWriter();
        generateModelReader();
    }

    private void generateModelWriter()
    {
        // The serial ID is picked at random each time the code is generated. A stream written by
        // one generated build therefore fails the ID check when it is read by a build generated
        // separately.
        Random r = new Random();

        long serialversionID = r.nextLong();

        line("private static final long SERIALVERSION_ID = " + serialversionID + "L;");

        override();
        line("protected long getSerialVersionID()");
        sblock();
        line("return SERIALVERSION_ID;");
        eblock();

        override();
        line("public boolean supportsSerialization()");
        sblock();
        line("return true;");
        eblock();

        override();
        // Emits the main internalWriteModel method. When there are many classes, later lines land
        // in chained part methods instead of this one.
        line(
            "public void internalWriteModel("
            + ObjectOutputStream.class.getCanonicalName()
            + " outputStream,"
            + MDFOutermostPackageImpl.SerializationEnvironment.class.getCanonicalName()
            + " saveEnvironment) throws "
            + IOException.class.getCanonicalName());
        sblock();
        // Only classes that had a proxy go into this list. Relations are then written for exactly
        // those classes, in the order their artifacts were written.
        line(
            "List<"
            + MDFClassImpl.class.getCanonicalName()
            + "> mdfClassesOfOutermost = new "
            + LinkedList.class.getCanonicalName()
            + "<>();");
        line(MDFClassImpl.class.getCanonicalName() + " mdfClass = null;");

        // Counts concrete classes. Each 500th one makes the open method call the next part, close,
        // and open a new part. With 1200 concrete classes, classes 1 to 499 go in
        // internalWriteModel, 500 to 999 in internalWriteModel_0, and 1000 to 1200 in
        // internalWriteModel_1.
        int countClasses = 0;
        int countPartitions = 0;

        for (Iterator iter = getGenerator().getAllClasses().iterator(); iter.hasNext();) {
            MofClass element = (MofClass) iter.next();

            if (!element.isAbstract()) // Artifacts of abstract classes are not saved to the file
            {
                countClasses++;
                // The check happens before this class's lines are emitted, so the 500th class
                // becomes the first entry of the new part.
                if (countClasses % 500 == 0) {
                    // The call uses countPartitions before it is incremented, and the declaration
                    // below increments it. This keeps the called name and the declared name the
                    // same number.
                    line(
                        "internalWriteModel_" + (countPartitions) + "(outputStream, saveEnvironment, mdfClassesOfOutermost);");
                    eblock();
                    line(
                        "private void internalWriteModel_"
                        + (countPartitions++)
                        + "("
                        + ObjectOutputStream.class.getCanonicalName()
                        + " outputStream,"
                        + MDFOutermostPackageImpl.SerializationEnvironment.class.getCanonicalName()
                        + " saveEnvironment, List<"
                        + MDFClassImpl.class.getCanonicalName()
                        + "> mdfClassesOfOutermost) throws "
                        + IOException.class.getCanonicalName());
                    sblock();
                    // Each part is a separate method, so it declares its own local mdfClass. The
                    // shared list arrives as a parameter instead.
                    line(MDFClassImpl.class.getCanonicalName() + " mdfClass = null;");
                }

                // The generated code fetches an existing proxy keyed by its proxy interface class.
                // The reader registers newly created proxies under the same key.
                line(
                    "mdfClass = ("
                    + MDFClassImpl.class.getCanonicalName()
                    + ") internalGetMetaObject("
                    + _jmi.type(element)
                    + "Class.class"
                    + ");");
                sif("mdfClass != null");
                line("mdfClass.writeArtifacts(outputStream,saveEnvironment);");
                line("mdfClassesOfOutermost.add(mdfClass);");
                pelse();
                // The reader reads one int for every concrete class before anything else. Writing
                // 0 for a missing proxy keeps the positions aligned, and it also means
                // writeArtifacts must begin its output with the artifact count.
                line("outputStream.writeInt(0);");
                eif();
            }
        }

        // The first checkpoint separates artifacts from relations. The reader compares this value
        // and throws if it differs.
        line("outputStream.writeLong(getSerialVersionID());");

        line("//write relations");
        // The relation loop and the final checkpoint are emitted after the class loop. They
        // therefore end up in whichever method is open last: the main method, or the last part.
        sfor(MDFClassImpl.class.getCanonicalName() + " clazz : mdfClassesOfOutermost");
        line("clazz.writeRelations(outputStream, saveEnvironment);");
        efor();

        line("outputStream.writeLong(getSerialVersionID());");

        // Closes the method that is still open, which is the main method when there are fewer than
        // 500 concrete classes and otherwise the last part.
        eblock();
    }

    private void generateModelReader()
    {
        override();
        line(
            "public void internalReadModel("
            + MDFOutermostPackageImpl.SerializationEnvironment.class.getCanonicalName()
            + " serializationEnvironment, "
            + ObjectInputStream.class.getCanonicalName()
            + " inputStream) throws "
            + IOException.class.getCanonicalName()
            + ","
            + ClassNotFoundException.class.getCanonicalName()
            + ","
            + MDFIncorrectSerializationException.class.getCanonicalName());
        sblock();
        // Declared again at the top of every part, since the parts are separate methods.
        line("int artifactCount = 0;");

        line(MDFClassImpl.class.getCanonicalName() + " mdfClass = null;");

        line(
            "List<"
            + MDFClassImpl.class.getCanonicalName()
            + "> mdfClassesOfOutermost = new "
            + LinkedList.class.getCanonicalName()
            + "<>();");

        int countClasses = 0;
        int countPartitions = 0;

        for (Iterator iter = getGenerator().getAllClasses().iterator(); iter.hasNext();) {
            MofClass element = (MofClass) iter.next();

            if (!element.isAbstract()) // Artifacts of abstract classes are not read from the file
            {
                countClasses++;
                // Partitioning follows the same every-500th rule as the writer, so both sides
                // split at the same classes.
                if (countClasses % 500 == 0) {
                    line(
                        "internalReadModel_" + (countPartitions) + "(serializationEnvironment,inputStream,mdfClassesOfOutermost);");
                    eblock();
                    line(
                        "private void internalReadModel_"
                        + (countPartitions++)
                        + "("
                        + MDFOutermostPackageImpl.SerializationEnvironment.class.getCanonicalName()
                        + " serializationEnvironment, "
                        + ObjectInputStream.class.getCanonicalName()
                        + " inputStream, "
                        + "List<"
                        + MDFClassImpl.class.getCanonicalName()
                        + "> mdfClassesOfOutermost) throws "
                        + IOException.class.getCanonicalName()
                        + ","
                        + ClassNotFoundException.class.getCanonicalName()
                        + ","
                        + MDFIncorrectSerializationException.class.getCanonicalName());
                    sblock();
                    line("int artifactCount = 0;");
                    line(MDFClassImpl.class.getCanonicalName() + " mdfClass = null;");
                }

                // A count of 0 means the writer found no proxy. No proxy is created, and the class
                // is not added to the list used for reading relations.
                line("artifactCount = inputStream.readInt();");
                sif("artifactCount > 0");
                // The reader creates a new instance of the generated proxy class with this package
                // as its argument, instead of looking up an existing proxy.
                line(
                    "mdfClass = new "
                    + _jmi.javaClassPackage(container(element))
                    + "."
                    + _jmi.nameOfClass(name(element), "Class")
                    + "( this );");
                // Registers the new proxy in the inherited _metaObjects map under its proxy
                // interface class, which is the same key the writer used.
                line("_metaObjects.put(" + _jmi.type(element) + "Class.class, mdfClass);");
                line("mdfClass.readArtifacts(serializationEnvironment,inputStream,artifactCount);");
                line("mdfClassesOfOutermost.add(mdfClass);");
                eif();
            }
        }

        // A mismatch here means the artifact section consumed a different number of bytes than was
        // written, so the checkpoint is not where expected.
        sif("getSerialVersionID() != inputStream.readLong()");
        line(
            "throw new "
            + MDFIncorrectSerializationException.class.getCanonicalName()
            + "(\"SerialversionID does not match - artifacts and attributes where not read correctly\");");
        eif();

        line("//read relations");
        // Relations are read in list order, which matches the writer's order only when both sides
        // put the same classes into the list.
        sfor(MDFClassImpl.class.getCanonicalName() + " clazz : mdfClassesOfOutermost");
        line("clazz.readRelations(serializationEnvironment,inputStream);");
        efor();

        // The second checkpoint confirms that the relation section ended exactly where the writer
        // ended it.
        sif("getSerialVersionID() != inputStream.readLong()");
        line(
            "throw new "
            + MDFIncorrectSerializationException.class.getCanonicalName()
            + "(\"SerialversionID does not match - relations where not read correctly\");");
        eif();
        eblock();
    }

    private void generateDetachModelReferences() {
        // The emitted method replaces the lookup cache created in generateGetMetaObject with an
        // empty map. Later getMetaObject calls then resolve each metaobject again and refill the
        // cache.
        override();
        line("public void internalDetachModelReferences()");
        sblock();
            line("_metaObject2BaseObject = new HashMap();");
        eblock();
    }

    /*
     * Generates method
     * public MDFClass getMetaObjectProxyFromInterface(Class<? extends MDFObject> mdfInterfaceClass){
     *      if(mdfInterfaceClass == X.class){
     *              return (MDFClass)getMetaObject(Y.class);
     *      }else if(mdfInterfaceClass ==...
     * }
     * 
     * and
     * 
     * protected Class<? extends MDFObject> createInterfaceClassForMetaObjectProxyClass(Class<? extends RefClass> metaObjectProxyClass)
     * 
     */
    private void generateMetaObjectProxyAccessors() {
        // One comparison is emitted for every class of the generator, abstract ones included, and
        // the first match wins. An interface that matches nothing throws, with its class name in
        // the message.
        println();
        line("public " + MDFClass.class.getCanonicalName() + " getMetaObjectProxyFromInterface(Class<? extends " + MDFObject.class.getCanonicalName() + "> mdfInterfaceClass)");
        sblock();
        
        MofClass metaClass = null;
        for (Iterator iter = getGenerator().getAllClasses().iterator(); iter.hasNext();) {
            metaClass = (MofClass) iter.next();
            generateProxyInterfaceCheck(metaClass, "mdfInterfaceClass");
        }
        line("throw new RuntimeException(\"Unknow interface: \" + mdfInterfaceClass.getName());");
        
        eblock();
        
        println();
        // This is the reverse of the previous mapping: a proxy class maps back to its instance
        // interface class. It is built over the same set of classes.
        line("protected Class<? extends " + MDFObject.class.getCanonicalName() + "> createInterfaceClassForMetaObjectProxyClass(Class<? extends " + RefClass.class.getCanonicalName() + "> metaObjectProxyClass)");
        sblock();
        
        metaClass = null;
        for (Iterator iter = getGenerator().getAllClasses().iterator(); iter.hasNext();) {
            metaClass = (MofClass) iter.next();
            generateProxyClassCheck(metaClass, "metaObjectProxyClass");
        }
        line("throw new RuntimeException(\"Unknow interface: \" + metaObjectProxyClass.getName());");
        eblock();
    }

    ////////// Main Methods //////////

    private boolean isOutermost() {
        // Decides the header's superclass and which group of methods the constructor emits.
        return _jmi.isOutermostPackage( _mpackage );
    }

    public void generateMethods() {
        // Walks only this package's direct contents, in model order. Imports, classes and
        // associations of other packages are handled by their own generated classes.
        Iterator iterator = _mpackage.getContents().iterator();
        while( iterator.hasNext() ) {
            Object obj = iterator.next();
            if ( obj instanceof Import ) {
                // Only clustered imports of packages produce an accessor. The check happens inside
                // generateImportAccessor.
                generateImportAccessor( (Import)obj );
            } else
            if ( obj instanceof MofPackage ) {
                generatePackageAccessor( (MofPackage)obj );
            } else
            if ( obj instanceof MofClass ) {
                generateClassAccessor( (MofClass)obj );
            } else 
            if(obj instanceof Association) {
                // Association accessors exist only when association meta access is enabled. The
                // reflective refGetAssociation methods carry the same condition.
                if(_jmi.isAssociationMetaAccess()) {
                    generateAssociationAccessor( (Association)obj );
                }
            } else
            if ( obj instanceof DataType) {
                // The data type is resolved through dereference first, so the struct and
                // enumeration tests apply to the resolved type. Any other kind of data type gets
                // no creator.
                DataType dataType = (DataType)_jmi.dereference( (DataType)obj );
                if ( _jmi.isStruct(dataType)) {
                    generateStructCreator((StructureType) dataType);
                } else
                if ( _jmi.isEnum(dataType)) {
                    generateEnumCreator((EnumerationType) dataType);
                }
            }
        }
    }

    /**
     * Only packages without supertypes get these methods. Packages with supertypes inherit them
     * through the superclass chosen in generateHeader.
     */
    public void rootAbstractMethods() {
        refPackageMethods();
        refBaseObjectMethods( _mpackage );
        mdfGetInterfaceClass(_mpackage);
    }


    ////////// Generator Methods (Private) //////////

    protected void refPackageMethods() {
        generateRefGetClass();
        if(_jmi.isAssociationMetaAccess())
            generateRefGetAssociation();
        generateRefGetPackage();
        generateRefGetAllPackages();
        if(_jmi.isAssociationMetaAccess())
            generateRefGetAllAssociations();
        generateRefGetAllClasses();
        generateRefCreateStruct();
        generateRefCreateEnum();
        generateRefDelete();
    }

    /**
     * Emits two overloads of refGetClass. The RefObject version matches a class through
     * checkQualifiedName, and the String version matches the simple name from getName. Both
     * consider only direct MofClass children and return the first match in content order. Anything
     * unmatched throws InvalidCallException.
     */
    private void generateRefGetClass() {
        println();
        line("public " + REF_CLASS + " refGetClass(" + REF_OBJECT + " type)" );
        sblock();
            // A null argument is rejected by the emitted check before any comparison runs.
            nullPointerExceptionControl( "type" );
            Iterator iterator = _mpackage.getContents().iterator();
            while ( iterator.hasNext() ) {
                Object obj = iterator.next();
                if ( obj instanceof MofClass ) {
                    MofClass mchild = (MofClass)obj;
                    sif( MDFBaseObjectImpl.class.getCanonicalName() + ".checkQualifiedName( type, " + _jmi.getQualifiedNameAsParamList( mchild ) + " )" );
                        line( "return get" + _jmi.nameOfInterface( mchild ) + "();" );
                    eif();
                }
            }
            // This throw ends the method after all emitted if-branches, so it runs only when no
            // child matched.
            line( "throw new javax.jmi.reflect.InvalidCallException( null );" );
        eblock();
        println();
        line("public " + REF_CLASS + " refGetClass(String type)");
        sblock();
            nullPointerExceptionControl("type");
            iterator = _mpackage.getContents().iterator();
            while ( iterator.hasNext() ) {
                Object obj = iterator.next();
                if ( obj instanceof MofClass ) {
                    MofClass mchild = (MofClass)obj;
                    sif("\"" + getName(mchild) + "\".equals(type)");
                        line( "return get" + _jmi.nameOfInterface( mchild ) + "();" );
                    eif();
                }
            }
            line( "throw new javax.jmi.reflect.InvalidCallException( null );" );
        eblock();
    }

    /**
     * Built the same way as refGetClass, but over the direct Association children. Each branch
     * returns the value of the matching generated get accessor.
     */
    private void generateRefGetAssociation() {
        println();
        line( "public " + REF_ASSOCIATION + " refGetAssociation(" + REF_OBJECT + " association)" );
        sblock();
            nullPointerExceptionControl( "association" );
            Iterator iterator = _mpackage.getContents().iterator();
            while ( iterator.hasNext() ) {
                Object obj = iterator.next();
                if ( obj instanceof Association ) {
                    Association massoc = (Association)obj;
                    sif( MDFBaseObjectImpl.class.getCanonicalName() + ".checkQualifiedName( association, " + _jmi.getQualifiedNameAsParamList( massoc ) + " )" );
                        line( "return get" + _jmi.nameOfInterface( massoc ) + "();" );
                    eif();
                }
            }
            line( "throw new javax.jmi.reflect.InvalidCallException(null);" );
        eblock();
        println();
        line( "public " + REF_ASSOCIATION + " refGetAssociation(String association)" );
        sblock();
            nullPointerExceptionControl( "association" );
            iterator = _mpackage.getContents().iterator();
            while ( iterator.hasNext() ) {
                Object obj = iterator.next();
                if ( obj instanceof Association ) {
                    Association massoc = (Association)obj;
                    sif( "\"" + getName(massoc) + "\".equals(association)");
                        line( "return get" + _jmi.nameOfInterface( massoc ) + "();" );
                    eif();
                }
            }
            line( "throw new javax.jmi.reflect.InvalidCallException(null);" );
        eblock();
    }

    /**
     * Nested packages and clustered imports of packages can both be found by name. Anything
     * unmatched throws TypeMismatchException with all arguments null.
     */
    private void generateRefGetPackage() {
        println();
        line( "public " + REF_PACKAGE + " refGetPackage(" + REF_OBJECT + " nestedPackage)" );
        sblock();
            nullPointerExceptionControl( "nestedPackage" );
            Iterator iterator = _mpackage.getContents().iterator();
            while ( iterator.hasNext() ) {
                Object obj = iterator.next();
                if ( obj instanceof MofPackage ) {
                    MofPackage mchild = (MofPackage)obj;
                    sif( MDFBaseObjectImpl.class.getCanonicalName() + ".checkQualifiedName( nestedPackage, " + _jmi.getQualifiedNameAsParamList( mchild ) + " )" );
                        line( "return get" + _jmi.nameOfInterface( mchild ) + "();" );
                    eif();
                } else
                if ( obj instanceof Import ) {
                    Namespace namespace = ((Import)obj).getImportedNamespace();
                    // Non-clustered imports are skipped here, which matches
                    // generateImportAccessor: only clustered imports have a getter to return.
                    if(namespace instanceof MofPackage && ((Import)obj).isClustered() ) {
                        MofPackage mchild = (MofPackage)namespace;
                        sif( MDFBaseObjectImpl.class.getCanonicalName() + ".checkQualifiedName( nestedPackage, " + _jmi.getQualifiedNameAsParamList( mchild ) + " )" );
                            line( "return get" + _jmi.nameOfInterface( mchild ) + "();" );
                        eif();
                    }
                }
            }
            line( "throw new javax.jmi.reflect.TypeMismatchException(null, null, null);" );
        eblock();
        println();
        line( "public " + REF_PACKAGE + " refGetPackage(String nestedPackage)" );
        sblock();
            nullPointerExceptionControl( "nestedPackage" );
            iterator = _mpackage.getContents().iterator();
            while ( iterator.hasNext() ) {
                Object obj = iterator.next();
                if ( obj instanceof MofPackage ) {
                    MofPackage mchild = (MofPackage)obj;
                    sif( "\"" + getName(mchild) + "\".equals(nestedPackage)");
                        line( "return get" + _jmi.nameOfInterface( mchild ) + "();" );
                    eif();
                } else
                if ( obj instanceof Import ) {
                    Namespace namespace = ((Import)obj).getImportedNamespace();
                    if(namespace instanceof MofPackage && ((Import)obj).isClustered() ) {
                        MofPackage mchild = (MofPackage)namespace;
                        sif( "\"" + getName(mchild) + "\".equals(nestedPackage)");
                            line( "return get" + _jmi.nameOfInterface( mchild ) + "();" );
                        eif();
                    }
                }
            }
            line( "throw new javax.jmi.reflect.TypeMismatchException(null, null, null);" );
        eblock();
    }

    private void generateRefGetAllPackages() {
        println();
        // Emits a field that caches the result. The list is built on the first call and wrapped as
        // unmodifiable, so later calls return the same collection.
        line( "private java.util.Collection allPackages;" );
        println();
        line( "public java.util.Collection refGetAllPackages()" );
        sblock();
            sif("allPackages == null");
                line( "java.util.List list = new java.util.ArrayList();" );
                Iterator iterator = _mpackage.getContents().iterator();
                while ( iterator.hasNext() ) {
                    Object obj = iterator.next();
                    if ( obj instanceof MofPackage ) {
                        MofPackage mchild = (MofPackage)obj;
                        // The sline and println calls together write one generated statement,
                        // broken across two Java calls here.
                        sline( "list.add(repository.getMetaObject(" );
                        println( _jmi.javaInterfacePackage( mchild ) + "." + _jmi.nameOfInterface( mchild ) + "Package.class) );" );
                    } 
                    else if(obj instanceof Import && ((Import)obj).isClustered()) {
                        Namespace namespace = ((Import)obj).getImportedNamespace();
                        if(namespace instanceof MofPackage) {
                            MofPackage mchild = (MofPackage)namespace;
                            sline( "list.add( repository.getMetaObject(" );
                            println( _jmi.javaInterfacePackage( mchild ) + "." + _jmi.nameOfInterface( mchild ) + "Package.class) );" );
                        }
                    }
                }
                line( "allPackages = java.util.Collections.unmodifiableList( list );" );
            eif();
            line( "return allPackages;" );
        eblock();
    }

    private void generateRefGetAllAssociations() {
            // Splits the direct associations into parts of 501, because a part is written once the
            // list grows past 500. With 1200 associations this gives parts of 501, 501 and 198,
            // and countPartitions ends at 3.
            int countPartitions = 0;
            List associations = new ArrayList();
            
            for ( Iterator iter = _mpackage.getContents().iterator(); iter.hasNext(); ) {
                Object obj = iter.next();
                if ( obj instanceof Association ) {
                    associations.add((Association)obj);
                    if (associations.size() > 500) {
                        generateRefGetAllAssociationsPart(associations, countPartitions++);
                        associations.clear();
                    }
                }
            }
            // The last part is always emitted, even with no associations left. An empty package
            // still gets refGetAllAssociationsPart_0 with an empty body, and the dispatcher calls
            // it.
            generateRefGetAllAssociationsPart(associations, countPartitions++);
        
            println();
            line( "private java.util.Collection allAssociations;" );
            // The part methods take no parameters and add to this shared field col. The dispatcher
            // must reset col before calling them.
            line( "private java.util.Collection col;" );
            println();
            line( "public java.util.Collection refGetAllAssociations()" );
            sblock();
                sif("allAssociations == null");
                    line( "col = new java.util.ArrayList();" );

                    // countPartitions is one past the last part number, because the last ++
                    // happened on the final emit. The loop therefore calls every part exactly
                    // once.
                    for (int index = 0; index < countPartitions; index++) {
                        line( "refGetAllAssociationsPart_" + index + "();" );
                    }
                
                    line( "allAssociations = java.util.Collections.unmodifiableCollection( col );" );
                eif();
                line( "return allAssociations;" );
            eblock();
    }
    
    private void generateRefGetAllAssociationsPart(List associations, int partition) {
        println();
        line( "public void refGetAllAssociationsPart_" + partition + "()" );
        sblock();
            for ( Iterator iter = associations.iterator(); iter.hasNext(); ) {
                Association massoc = (Association)iter.next();
                sline( "col.add( repository.getMetaObject(" );
                // Uses the interface package of the association's container, not of this package.
                // The association itself is fetched lazily through the repository.
                println( _jmi.javaInterfacePackage( massoc.getContainer() ) + "." + _jmi.nameOfInterface( massoc ) + ".class) );" );
            }
        eblock();
    }

    private void generateRefGetAllClasses() {
        println();
        // Works the same way as refGetAllPackages: the field is filled once with proxies of the
        // direct classes and then reused.
        line( "private java.util.Collection allProxies;" );
        println();
        line( "public java.util.Collection refGetAllClasses()" );
        sblock();
            sif("allProxies == null");
                line( "java.util.Collection col = new java.util.ArrayList();" );
                Iterator iterator = _mpackage.getContents().iterator();
                while ( iterator.hasNext() ) {
                    Object obj = iterator.next();
                    if ( obj instanceof MofClass ) {
                        MofClass mchild = (MofClass)obj;
                        sline( "col.add( repository.getMetaObject(" );
                        println( _jmi.javaInterfacePackage( mchild.getContainer() ) + "." + _jmi.nameOfInterface( mchild ) + "Class.class) );" );
                    }
                }
                line( "allProxies = java.util.Collections.unmodifiableCollection( col );" );
            eif();
            line( "return allProxies;" );
        eblock();
    }

    private void generateRefCreateStruct() {
        line("//genRefCreateStruct");
        println();
        // Each argument is taken from args by position and converted according to its field's
        // type. The caller must therefore pass values in the same order getFields returns them.
        line("public " + REF_STRUCT + " refCreateStruct(" + REF_OBJECT + " dataType, java.util.List args)");
        sblock();
            sif("dataType == null");
                line("throw new NullPointerException();");
            eif();
            for ( Iterator iterator = _mpackage.getContents().iterator(); iterator.hasNext(); ) {
                Object obj = iterator.next();
                // Skips every content element that is not a struct, so only direct struct types
                // get a branch.
                if ( !_jmi.isStruct(obj) ) continue;
                StructureType struct = (StructureType) obj;
                sif("checkQualifiedName( dataType, " + _jmi.getQualifiedNameAsParamList(struct) + ")");
                    sline("return create" + getName(struct) + "( ");
                    List fields = getFields(struct);
                    for (int index = 0; index < fields.size(); index++) {
                        StructureField field = (StructureField) fields.get(index);
                        print(convertObjectToExpression(field.getType(), "args.get(" + index + ")"));
                        // A comma goes after every field except the last one. Two fields give
                        // create<Name>( e0, e1).
                        print(index != fields.size() -1 ? ", " : "");
                    }
                    println( ");" );
                eif();
            }
            // Reached only when no struct matched, which ends the method with
            // TypeMismatchException.
            line("throw new javax.jmi.reflect.TypeMismatchException(null, null, null);");
        eblock();

        line("public " + REF_STRUCT + " refCreateStruct(String dataType, java.util.List args)");
        sblock();
            sif("dataType == null");
                line("throw new NullPointerException();");
            eif();
            for ( Iterator iterator = _mpackage.getContents().iterator(); iterator.hasNext(); ) {
                Object obj = iterator.next();
                if ( !_jmi.isStruct(obj) ) continue;
                StructureType struct = (StructureType) obj;
                // The String overload compares the simple name from getName, not the qualified
                // name.
                sif("\"" + getName(struct) + "\".equals(dataType)");
                    sline("return create" + getName(struct) + "( ");
                    List fields = getFields(struct);
                    for (int index = 0; index < fields.size(); index++) {
                        StructureField field = (StructureField) fields.get(index);
                        print(convertObjectToExpression(field.getType(), "args.get(" + index + ")"));
                        print(index != fields.size() -1 ? ", " : "");
                    }
                    println( ");" );
                eif();
            }
            line("throw new javax.jmi.reflect.TypeMismatchException(null, null, null);");
        eblock();
    }

    private void generateRefCreateEnum() {
        println();
        // Each branch delegates to the create<Enum> method emitted by generateEnumCreator, so an
        // unknown literal fails inside that method.
        line( "public " + REF_ENUM + " refCreateEnum(" + REF_OBJECT + " metaEnum, String literalName)" );
        sblock();
            sif("metaEnum == null");
                line( "throw new NullPointerException();" );
            eif();
            Iterator iterator = _mpackage.getContents().iterator();
            while ( iterator.hasNext() ) {
                Object obj = iterator.next();
                // Only direct enumeration types of this package take part. All other content is
                // skipped.
                if ( !_jmi.isEnum(obj) ) continue;
                EnumerationType enm = (EnumerationType) obj;
                sif("checkQualifiedName( metaEnum, " + _jmi.getQualifiedNameAsParamList(enm) + ")");
                    line("return create" + getName(enm) + "( literalName );");
                eif();
            }
            line("throw new javax.jmi.reflect.TypeMismatchException(null, null, null);");
        eblock();

        line( "public " + REF_ENUM + " refCreateEnum(String metaEnum, String literalName)" );
        sblock();
            sif("metaEnum == null");
                line( "throw new NullPointerException();" );
            eif();
            iterator = _mpackage.getContents().iterator();
            while ( iterator.hasNext() ) {
                Object obj = iterator.next();
                if ( !_jmi.isEnum(obj) ) continue;
                EnumerationType enm = (EnumerationType) obj;
                sif("\"" + getName(enm) + "\".equals(metaEnum)");
                    line("return create" + getName(enm) + "( literalName );");
                eif();
            }
            line("throw new javax.jmi.reflect.TypeMismatchException(null, null, null);");
        eblock();
    }

    private void generateRefDelete() {
        println();
        line( "public void refDelete()" );
        sblock();
            // The generated refDelete always throws, so deleting a package through the reflective
            // interface is not possible.
            line( "throw new RuntimeException(\"NOT SUPPORTED\");" );
        eblock();
    }

    private void generateAbstractMethods() {
        // we generate only abstract methods in _mpackage.getSupertypes().size() == 0
        if ( _mpackage.getSupertypes().size() == 0 ) { // root
            // Emits the reflective methods only once, in the root of a package hierarchy.
            rootAbstractMethods();
        } 
    }

    private void generateHeader() {
        // The header holds the package statement, fixed imports, a wildcard import of the package
        // named by the impl.repository.package property, and the class declaration.
        prolog();
        line( "package " + _jmi.javaClassPackage( _mpackage ) + ";" );
        line( "import " + HashMap.class.getCanonicalName() + ";" );
        line( "import " + Map.class.getCanonicalName() + ";" );
        line( "import " + MDFObject.class.getPackage().getName() + ".*;" );
        line( "import " + XMIReader.class.getPackage().getName() + ".*;" );
        line( "import javax.jmi.xmi.*;" );
        line( "import javax.jmi.reflect.*;" );
        line( "import " + MDFObjectImpl.class.getPackage().getName() + ".*;" );
        line( "import " + XMIState.class.getPackage().getName() + ".*;" );
        line( "import " + getGenerator().getProperty("impl.repository.package") + ".*;" );
        line( "import " + List.class.getCanonicalName() + ";" );
        StringBuffer buffer = new StringBuffer();
        buffer.append( "public class " );
        buffer.append( _jmi.nameOfClass( name(_mpackage), "Package" ) );
        buffer.append( " extends " );
        // The supertypes are copied, so that removing the first element does not change the
        // model's own list.
        List supertypes = new ArrayList( _mpackage.getSupertypes() );
        if ( supertypes.size() != 0 ) {
            // The first supertype's implementation class becomes the superclass. The remaining
            // supertypes add their interfaces to the implements clause. Supertypes [A, B] give
            // extends A's Package class, then implements BPackage, followed by this package's
            // interface.
            MofPackage pack = (MofPackage) supertypes.remove( 0 );
            buffer.append( _jmi.javaClassPackage(pack) + "." + _jmi.nameOfClass( name(pack), "Package" ) );
            buffer.append( " implements " );
            for ( int i = 0; i < supertypes.size(); i++ ) {
                buffer.append( _jmi.type((MofPackage) supertypes.get(i)) );
                buffer.append( "Package, " );
            }
            // This package's own interface comes last, so every earlier entry can end with ", "
            // and no trailing comma is left.
            buffer.append( _jmi.type(_mpackage) + "Package" );
        } else {
            if(isOutermost()) {
                // A root outermost package extends the class named in the gen.name.impl.outermost
                // property. Other roots extend MDFPackageImpl.
                String className = (String) getGenerator().getProperties().get("gen.name.impl.outermost");
                buffer.append( className + " implements ");
            } else {
                buffer.append( MDFPackageImpl.class.getCanonicalName() + " implements ");
            }
            buffer.append( _jmi.javaInterfacePackage(_mpackage) + "." + _jmi.nameOfInterface(_mpackage) + "Package" );
        }
        line( buffer );
    }

    private void generateImportAccessor( Import imp ) {
        Namespace mpackage = imp.getImportedNamespace();
        // Imports that are not clustered, or that import something other than a package, produce
        // no output.
        if(imp.isClustered() && mpackage instanceof MofPackage) {
            MofPackage mpackage1 = (MofPackage)mpackage;
            String typeClass = _jmi.javaInterfacePackage( mpackage1 ) + "." + _jmi.nameOfInterface( mpackage1 ) + "Package";
            String typeInterface = NameUtil.getId2(name(imp));
            // The cache field name comes from NameUtil.getId2 of the import name. The getter name
            // comes from nameOfInterface of the import, not of the imported package.
            line(typeClass + " _" + typeInterface + " = null;");
            line( "public " + typeClass + " get" + _jmi.nameOfInterface(imp) + "()");
            sblock();
            sif("_" + typeInterface + " == null");
                // The package is fetched from the repository on the first call only and is then
                // kept in the field.
                line("_" + typeInterface + " = (" + typeClass + ")repository.getMetaObject(" + typeClass + ".class);");
            eif();
            line("return _" + typeInterface + ";");
            eblock();
        }
    }

    private void generatePackageAccessor( MofPackage mchild ) {
        // Same lazy-cache pattern as for imports: a field without an access modifier, and a getter
        // that fills it on first use.
        String typeClass = _jmi.javaInterfacePackage( mchild ) + "." + _jmi.nameOfInterface( mchild ) + "Package";
        String typeInterface = NameUtil.getId2(name(mchild));
        line(typeClass + " _" + typeInterface + " = null;");
        line( "public " + typeClass + " get" + _jmi.nameOfInterface( mchild ) + "()");
        sblock();
        sif("_" + typeInterface + " == null");
            line("_" + typeInterface + " = (" + typeClass + ")repository.getMetaObject(" + typeClass + ".class);");
        eif();
        line("return _" + typeInterface + ";");
        eblock();
    }

    private void generateClassAccessor( MofClass mchild ) {
        // The field and getter are typed as the class proxy interface, which is the type name with
        // "Class" appended.
        String typeClass = _jmi.type( mchild ) + "Class";
        String typeInterface = NameUtil.getId2(_jmi.nameOfInterface( mchild ));
        line(typeClass + " _" + typeInterface + " = null;");
        line( "public " + typeClass + " get" + _jmi.nameOfInterface( mchild ) + "()");
        sblock();
        sif("_" + typeInterface + " == null");
            line("_" + typeInterface + " = (" + typeClass + ")repository.getMetaObject(" + typeClass + ".class);");
        eif();
        line("return _" + typeInterface + ";");
        eblock();
    }

    private void generateAssociationAccessor( Association massoc ) {
        // Only associations with public visibility get an accessor.
        if ( VisibilityKindEnum.PUBLIC_VIS == massoc.getVisibility() ) {
            String typeClass = _jmi.type( massoc );
            String typeInterface = NameUtil.getId2(name(massoc));
            line(typeClass + " _" + typeInterface + " = null;");
            line( "public " + typeClass + " get" + _jmi.nameOfInterface( massoc ) + "()");
            sblock();
            sif("_" + typeInterface + " == null");
                line("_" + typeInterface + " = (" + typeClass + ")repository.getMetaObject( " + typeClass + ".class );");
            eif();
            line("return _" + typeInterface + ";");
            eblock();
        }
    }

    private void generateStructCreator( StructureType dataType ) {
        StringBuffer sbuff = new StringBuffer();
        sbuff.append( "public " );
        sbuff.append( _jmi.javaInterfacePackage( dataType.getContainer() ) );
        sbuff.append( "." );
        sbuff.append( _jmi.nameOfInterface( dataType ) );
        sbuff.append( " create" );
        sbuff.append( name(dataType) );
        sbuff.append( "(" );
        // Adds one parameter per structure field, using its scalar type and field name, in field
        // order. These parameter names are then passed on to the struct constructor.
        List fields = fields(dataType);
        for ( int i = 0; i < fields.size(); i++ ) {
            StructureField field = (StructureField) fields.get(i);
            sbuff.append( _jmi.scalarType(field.getType()) );
            sbuff.append( " " );
            sbuff.append( name(field) );
            if ( i != fields.size() - 1 ) sbuff.append( ", " );
        }
        sbuff.append( ") " );
        line( sbuff );
        sblock();
            sbuff.append( "return new " );
            sbuff.append( _jmi.javaClassPackage( dataType.getContainer() ) );
            sbuff.append( "." );
            sbuff.append( _jmi.nameOfClass( name(dataType) ) );
            sbuff.append( "(" );
            for ( int i = 0; i < fields.size(); i++ ) {
                sbuff.append( name((StructureField) fields.get(i)) );
                if ( i != fields.size() - 1 ) sbuff.append( ", " );
            }
            sbuff.append( ");" );
            line( sbuff );
        eblock();
    }
    
    /**
     * Each label is compared without its prefix, with case-sensitive String.equals. A match
     * returns the constant whose name comes from NameUtil.getId3 of that label. A value that
     * matches no label throws RuntimeException without a message.
     */
    private void generateEnumCreator( EnumerationType dataType ) {
        String typeInterface = _jmi.javaInterfacePackage( dataType.getContainer() ) + "." + _jmi.nameOfInterface( dataType );
        line( "public " + typeInterface + " create" + name(dataType) + "(String value)" );
        sblock();
            Iterator iterator = dataType.getLabels().iterator();
            while ( iterator.hasNext() ) {
                String label = (String) iterator.next();
                sif("\"" + _jmi.unprefixEnumLabel(dataType, label) + "\".equals(value)");
                    line("return " + _jmi.javaInterfacePackage( dataType.getContainer() ) + "." + _jmi.nameOfInterface( dataType ) + "Enum." + NameUtil.getId3(_jmi.unprefixEnumLabel( dataType, label )) + ";" );
                eif();
            }
            line("throw new RuntimeException();");
        eblock();
    }

    public void generateCreateByClassMethod() 
    {
        // Splits all classes into parts of 101, because a part is written once the list grows past
        // 100. With 250 classes the parts hold 101, 101 and 48 classes.
        List partitionClasses = new ArrayList();

        int counter = 0;

        for (Iterator iterator = getGenerator().getAllClasses().iterator(); iterator.hasNext();) {
            MofClass clazz = (MofClass) iterator.next();

            // Abstract classes count toward a part's size but produce no branch. A part may
            // therefore hold fewer than 101 if-branches.
            partitionClasses.add(clazz);

            if (partitionClasses.size() > 100) {
                generateCreateByClassPart(counter, partitionClasses);
                partitionClasses = new ArrayList();
                counter++;
            }
        }

        // The last part is always written, even if it is empty. Incrementing counter afterwards
        // makes the dispatcher loop cover it.
        generateCreateByClassPart(counter, partitionClasses);
        counter++;

        println();
        line( "public MDFObject create(Class cls)" );
        sblock();
        
            // The generated create throws before any instantiation when the repository is in
            // read-only mode.
            sif("isReadOnly()");
                line("throw new RuntimeException(\"Repository is in read-only-mode. Unable to create class: \" + cls.getName());");
            eif();
            
            line("MDFObject retval = null;");

            line("");

            // Parts are called in order, and the first non-null result is returned. A null from a
            // part means the class is not in that part.
            for (int index = 0; index < counter; index++) 
            {
                line("retval = create_" + index  + "(cls);");
                sif("retval!=null");
                    line("return retval;");
                eif();
            }
            line("throw new RuntimeException(\"Unknown class: \" + cls.getName());");
        eblock();
    }
    
    private void generateCreateByClassPart( int counter, List classes ) {
        println();
        line("private MDFObject create_" + counter  + "( Class cls )");
        sblock();
            Iterator iterator = classes.iterator();
            while (iterator.hasNext()) {
                MofClass clazz = (MofClass) iterator.next();
                if( !clazz.isAbstract()) {
                    sif( "cls == " + _jmi.type( clazz ) + ".class" );
                        String container;
                        // The simple behavior hook class takes precedence. The business hook class
                        // is used only when that is off and generation of the class's container
                        // package is not prevented. Otherwise the plain implementation class is
                        // used. Every choice is constructed with this package.
                        if(_simpleBehaviorHookEnabled) {
                            container = _jmi.getPackageOfBehaviorHookClass(clazz, _simpleBehaviorHookEnabled) + "." + _jmi.getNameOfBehaviorHookClass(clazz, _simpleBehaviorHookEnabled);
                            line("return new " + container + "(this);");
                        } else if(_businessHookEnabled && !(_jmi.getGenerator().preventGeneration(container(clazz)))) {
                            container = _jmi.getPackageOfBehaviorHookClass(clazz, false) + "." + _jmi.getNameOfBehaviorHookClass(clazz, false);
                            line("return new " + container + "(this);");
                        } else  {
                            container = _jmi.javaClassPackage( container(clazz) ) + "." + _jmi.nameOfClass( name(clazz) );
                            line("return new " + container + "(this);");
                        }
                    eif();
                }
            }
            // Returning null instead of throwing lets the dispatcher in create try the next part.
            line( "return null;" );
        eblock();
    }


    private void generateCreateMetaObject() {

        // All helper methods are emitted before the dispatcher body. The association part count is
        // needed to write its calls.
        generateMetaObjectProxyIdentity();
        
        int countPartitionsAssociation = 0;
        // countPartitionsAssociation stays 0 when association meta access is off, so the
        // dispatcher emits no association calls.
        if (_jmi.isAssociationMetaAccess()) {
            countPartitionsAssociation = generateAssociationIdentityParts();
        }

        generateMetaObjectPackageIdentity();
        
        println();
        line( "public MDFBaseObject createMetaObject( Class cls )" );
        sblock();

            line("MDFBaseObject retval = null;");

            // class proxy classes
            line( "retval = createMetaObjectProxyIdentity(cls);" );
            sif("retval!=null");
                line("return retval;");
            eif();

            // association proxy classes
            if (_jmi.isAssociationMetaAccess()) {
                for (int index = 0; index < countPartitionsAssociation; index++) {
                    line("retval = createMetaObjectAssociationIdentity_" + index + "(cls);");
                    sif("retval!=null");
                        line("return retval;");
                    eif();
                }
            }
            
            // package proxy classes
            line( "retval = createMetaObjectPackageIdentity(cls);" );
            sif("retval!=null");
                line("return retval;");
            eif();

            line("throw new RuntimeException(\"Unknown class: \" + cls.getName());");
        eblock();
    }
    
    /* creates
     * private MDFBaseObject createMetaObjectPackageIdentity( Class cls )
     */
    private void generateMetaObjectPackageIdentity() {
        println();
        line( "private MDFBaseObject createMetaObjectPackageIdentity( Class cls )" );
        sblock();
            // Covers every package of the generator, not only this one's children.
            Iterator iterator = getGenerator().getAllPackages().iterator(); 
            while( iterator.hasNext() ) {
                MofPackage mpackage = (MofPackage) iterator.next();
                generatePackageIdentity( mpackage );
            }
            line( "return null;" );
        eblock();
    }

    /**
     * Each part holds at most 501 associations, and the dispatcher calls them in ascending order.
     */
    private void generateAssociationIdentityPart(List allAssociations, int partition) {
        println();
        line("private MDFBaseObject createMetaObjectAssociationIdentity_" + partition + "( Class cls )");
        sblock();
            for ( Iterator iter = allAssociations.iterator(); iter.hasNext(); ) {
                Association massoc = (Association)iter.next();
                generateAssociationIdentity( massoc );
            }
            line( "return null;" );
        eblock();
    }
    
    private int generateAssociationIdentityParts() {
        int countPartitions = 0;
        
        List allAssociations = new ArrayList();
        for ( Iterator iter = getGenerator().getAllAssociations().iterator(); iter.hasNext(); ) {
            allAssociations.add(iter.next());
                    
            // Same chunking rule as refGetAllAssociations: a part is written when the list exceeds
            // 500. The final, possibly empty part is always written, so the count returned is at
            // least 1.
            if (allAssociations.size() > 500) {
                generateAssociationIdentityPart(allAssociations, countPartitions++);
                allAssociations.clear();
            }
        }
        generateAssociationIdentityPart(allAssociations, countPartitions++);
        
        return countPartitions;
    }

    private void generateMetaObjectProxyIdentity() {
        println();
        line( "private MDFBaseObject createMetaObjectProxyIdentity( Class cls )" );
        sblock();
            // Every class gets a branch here, abstract ones included, because this creates class
            // proxies, not instances.
            Iterator iterator = getGenerator().getAllClasses().iterator();
            while( iterator.hasNext() ) {
                MofClass mclass = (MofClass) iterator.next();
                generateProxyIdentity( mclass );
            }
            line( "return null;" );
        eblock();
    }

    private void generateAssociationIdentity( Association assoc ) {
        // A derived association gets no branch, so its class is never matched in these parts.
        if ( assoc.isDerived() ) return;
        sif( "cls == " + _jmi.type( assoc ) + ".class" );
            String container = _jmi.javaClassPackage( container(assoc) ) + "." + _jmi.nameOfClass( name(assoc) );
            line( "return new " + container + "( this );" );
        eif();
    }

    private void generateName2EnumMap() {
        println();
        // The map is an instance field filled by buildName2EnumMap, which the generated outermost
        // constructor calls.
        line( "Map _name2Enum = new HashMap();" );
        line( "private void buildName2EnumMap()" );
        sblock();
            Iterator iterator = getGenerator().getAllEnumerationTypes().iterator();
            while( iterator.hasNext() ) {
                EnumerationType etype = (EnumerationType) iterator.next();
                String meta = getName(etype);
                Iterator iter = etype.getLabels().iterator();
                while ( iter.hasNext() ) {
                    String rawLabel = (String) iter.next();
                    String label = _jmi.unprefixEnumLabel( etype, rawLabel );
                    String name = _jmi.javaInterfacePackage( etype.getContainer() ) + "." + _jmi.nameOfInterface( etype ) + "Enum." + NameUtil.getId3(_jmi.unprefixEnumLabel( etype, rawLabel ));
                    // The key is the unprefixed label followed by the enumeration's name, with no
                    // separator. Label RED in enumeration Color gives the key REDColor, which
                    // forName finds as tnm+enm with tnm RED and enm Color.
                    line( "_name2Enum.put(\"" + label + meta + "\"," + name + ");" );
                }
            }
        eblock();
        line( "// enm - enumeration name (package)" );
        line( "public javax.jmi.reflect.RefEnum forName(String enm, String tnm)" );
        sblock();
            // The argument order is reversed compared with the concatenation. tnm holds the label
            // and enm the enumeration name.
            line( "return (javax.jmi.reflect.RefEnum) _name2Enum.get(tnm+enm);" );
        eblock();
    }
    

    ////////// Generator Methods (Private) //////////
    
    private void generateFileBaseClasses(){
        // The set is filled on first call, and only then. It holds the proxies of the file classes
        // whose supertypes, also those above a supertype that is no file class, include no other
        // file class.
        line(Collection.class.getCanonicalName() + "<" + MDFClass.class.getCanonicalName() + "> _fileBaseClasses = null;");
        
        line("@Override");
        line("public " + Collection.class.getCanonicalName() + "<" + MDFClass.class.getCanonicalName() + "> getFileBaseClasses()");
        sblock();
            sif("_fileBaseClasses == null");
            
                line("_fileBaseClasses = new " + HashSet.class.getCanonicalName() + "<" + MDFClass.class.getCanonicalName() + ">();");
                
                Iterator iter = getGenerator().getAllClasses().iterator();
                while(iter.hasNext()){
                    MofClass element = (MofClass) iter.next();
                    // Only classes whose model element is itself a MofFile are considered. The
                    // check is done on the metamodel at generation time, so the generated method
                    // only adds a fixed list.
                    if(element instanceof MofFile){
                        Set<MofClass> superElements = new HashSet<MofClass>();
                        // Collects every supertype at every depth. A single file class anywhere
                        // above this class excludes it.
                        GenMM.getAllSupertypes(element, superElements);
                     
                        boolean isBase = true;
                        for(Iterator iter_ = superElements.iterator();iter_.hasNext();){
                            MofClass object = (MofClass) iter_.next();
                            if(object instanceof MofFile){
                                isBase = false; 
                                break;
                            }
                        }
                        if(isBase){
                            // The proxy for each base class is looked up through getMetaObject the
                            // first time the generated method runs.
                            line("_fileBaseClasses.add((" + MDFClass.class.getCanonicalName() + ")getMetaObject(" + _jmi.type(element) + "Class.class" + "));");
                        }
                    } 
                }
            eif();
            
            line("return _fileBaseClasses;");
        eblock();
    }
    
    private void generateGetMetaObject() {
        // generate stays true only if the model has no classes, associations or packages. In that
        // case the generated fallback returns null instead of throwing TypeMismatchException.
        boolean generate = true;

        // The class lookup must be emitted first. Its result only tells whether any class exists.
        generate &= generateClassClassLookup();
        
        generateThrowAmbiguous();

        if(_jmi.isAssociationMetaAccess()) {
            // This call also sets _associationClassCount, which the loop below reads to emit one
            // call per association part.
            generate &= generateAssociationClassGetters(generate);
        }
        
        generate = generatePackageClassGetter(generate);
        
        
        println();
        // The cache is keyed by the metaobject itself. internalDetachModelReferences empties it by
        // replacing the map.
        line( "Map _metaObject2BaseObject = new HashMap();" );
        line( "// speed up by lookup first (Re 20030804)" );
        line( "public javax.jmi.reflect.RefBaseObject getMetaObject(" + REF_OBJECT + " metaobject )" );
        sblock();
            // A cache hit returns at once, without running any of the lookup methods.
            line( "javax.jmi.reflect.RefBaseObject ob = (javax.jmi.reflect.RefBaseObject) _metaObject2BaseObject.get(metaobject);");
            sif( "ob != null");
                line( " return ob;" );
            eif();
            line( "Class c = null;" );
            // Lookup order is class proxies, then association parts, then packages. Each hit is
            // stored in the cache before it is returned.
            line("c = getClassClass(metaobject);");
            sif("c!=null");
                line("ob = getMetaObject( c );");
                line( "_metaObject2BaseObject.put(metaobject, ob);" );
                line("return ob;");
            eif();
            if(_jmi.isAssociationMetaAccess()) {
                // Uses the part count left behind by generateAssociationClassGetters. It must have
                // run earlier in this method, or the loop would see a stale value.
                for (int index = 0; index < _associationClassCount; index++) {
                    line("c = getAssociationClass_" + index + "(metaobject);");
                    sif("c!=null");
                        line("ob = getMetaObject( c );");
                        line( "_metaObject2BaseObject.put(metaobject, ob);" );
                        line("return ob;");
                    eif();
                }
            }
            line("c = getPackageClass(metaobject);");
            sif("c!=null");
                line("ob = getMetaObject( c );");
                line( "_metaObject2BaseObject.put(metaobject, ob);" );
                line("return ob;");
            eif();
            
            if(!generate) {
                line( "throw new javax.jmi.reflect.TypeMismatchException(null, null, metaobject);" );
            } else {
                line( "return null; // this could be a bug???" );
            }
        eblock();
    }

    /**
     * We follow the path of package containers in the resource.
     */
    private boolean generatePackageClassGetter(boolean generate) {
        println();
        line( "public Class getPackageClass(" + REF_OBJECT + " metaobject )" );
        sblock();
            line( "Class c = null;" );
            // Opens the generated line that the first branch continues. Each package's branch is
            // followed by the text else, and the chain ends with a block returning null.
            sline();
                Iterator iterator = getGenerator().getAllPackages().iterator();
                while ( iterator.hasNext() ) {
                    MofPackage mpackage = (MofPackage)iterator.next();
                    pelseIf( MDFBaseObjectImpl.class.getCanonicalName() + ".checkQualifiedName( metaobject, " + _jmi.getQualifiedNameAsParamList( mpackage ) + " )" );
                        sline( "c = " + _jmi.javaInterfacePackage( mpackage ) + "." + _jmi.nameOfInterface( mpackage ) );
                        println( "Package.class;" );
                    eif();
                    sline( "else ");
                    // Each package clears generate, so any package at all makes the getMetaObject
                    // fallback throw.
                    generate = false;
                }
                sblock();
                    line( "return null;" );
                eblock();
            // Reached only after a branch has set c, because the final else block returns null.
            line( "return c;" );
        eblock();
        return generate;
    }
    
    /**
     * Number of association getter parts emitted. It is reset and set by
     * generateAssociationClassGetters, and stays 0 when association meta access is off.
     */
    private int _associationClassCount = 0;
    
    private boolean generateAssociationClassGetters(boolean generate) {
      
        _associationClassCount = 0;
        List allAssociations = new ArrayList();
        for ( Iterator iter = getGenerator().getAllAssociations().iterator(); iter.hasNext(); ) {
            allAssociations.add(iter.next());
                    
            // Uses the same 501-per-part chunking and always-present final part as the other
            // association splitters.
            if (allAssociations.size() > 500) {
                generate = generateAssociationClassGetter(generate, allAssociations, _associationClassCount++);
                allAssociations.clear();
            }
        }
        
        generate = generateAssociationClassGetter(generate, allAssociations, _associationClassCount++);
        return generate;
    }
    
    /**
     * We follow the path of package containers in the resource.
     */
    private boolean generateAssociationClassGetter(boolean generate, List allAssociations, int partition) {
        println();
        line( "public Class getAssociationClass_" + partition + "(" + REF_OBJECT + " metaobject )" );
        sblock();
            for ( Iterator iterator = allAssociations.iterator(); iterator.hasNext(); ) {
                Association massoc = (Association)iterator.next();
                sif( MDFBaseObjectImpl.class.getCanonicalName() + ".checkQualifiedName( metaobject, " + _jmi.getQualifiedNameAsParamList( massoc ) + " )" );
                    sline( "return " + _jmi.javaInterfacePackage( massoc.getContainer() ) + "." + _jmi.nameOfInterface( massoc ) );
                    println( ".class;" );
                eif();
                // Any association clears generate, even if its branch is in a later part.
                generate = false;
            }
            line( "return null;" );
        eblock();
        return generate;
    }
    

    
    private void generateThrowAmbiguous() {
        println();
        line("public void throwAmbiguousClassNameException()");
        sblock();
            // Called from the nested namespace switches when a simple name is shared and no parent
            // name matches.
            line("throw new com.elredor.generalStore.model.MDFAmbiguousClassNameException(\"The class is ambiguous.\");");
        eblock();
    }

    private boolean generateClassClassLookup() {
        NameTree nameTree = new NameTree();
        
        for ( Iterator iterator = getGenerator().getAllClasses().iterator(); iterator.hasNext(); ) {
            MofClass element = (MofClass) iterator.next();
            // Each class is added under its qualified name. The generated switches compare level 0
            // with the element's own name and each deeper level with the name of a further
            // namespace parent.
            nameTree.add(element, _jmi.getQualifiedNameAsRevertedArray(element), 0);
        }
        generateClassClassSwitch(0, nameTree.getChildren().entrySet().iterator());
        // Returns true only when the tree has no entries, meaning the generator has no classes.
        return nameTree.getChildren().entrySet().isEmpty();
    }

    /**
     * Counts the case labels written into the current getClassClass method, nested namespace cases
     * included. It is reset at the start of each method.
     */
    private int _switchCaseCount = 0;
    
    /**
     * Recursively splits one large switch into chained methods. Once a method holds more than 800
     * cases, its switch closes, it returns getClassClass_<n+1>(metaobject), and the recursion
     * continues with the same iterator. With 2000 unambiguous names the methods hold 801, 801 and
     * 398 cases.
     */
    private void generateClassClassSwitch(int methodCount, Iterator iterClasses) {
        if(methodCount == 0) {
            line("public Class getClassClass(" + REF_OBJECT + " metaobject)");
        } else {
            line("public Class getClassClass_" + methodCount + "(" + REF_OBJECT + " metaobject)");
        }
        sblock();
            // The cast assumes every metaobject passed in is a ModelElement. Level 0 switches on
            // its own name.
            line("javax.jmi.model.ModelElement modelElement0 = (javax.jmi.model.ModelElement)metaobject;");
            line("String modelElementName0 = modelElement0.getName();");
            _switchCaseCount = 0;
            sswitch("modelElementName0");
                while (iterClasses.hasNext()) {
                    Map.Entry elem = (Map.Entry) iterClasses.next();
                    String name = (String) elem.getKey();
                    NameTree nameTree = (NameTree) elem.getValue();
                    
                    scase("\"" + name + "\"");
                    // A simple name shared by several classes needs the parent namespace names to
                    // decide, so a nested switch is emitted instead of a direct return.
                    if (nameTree.isAmbiguous()) {
                        generateNamespaceSwitch(nameTree, 1);
                    } else {
                        Classifier element = (Classifier) nameTree.getObject();
                        ecaseReturn(_jmi.type(element) + "Class.class");
                    }
                    
                    _switchCaseCount ++;
                    
                    if(_switchCaseCount > 800) {    // continue in a further method to keep the generated methods small
                        eswitch();
                        int nextMethodCount = methodCount + 1;
                        String nextElement = "getClassClass_" + nextMethodCount;
                        line("return " + nextElement + "(metaobject);");
                        eblock();
                        line("");
                        // The recursive call keeps consuming the shared iterator. When it returns,
                        // the iterator is exhausted and this method's loop ends.
                        generateClassClassSwitch(nextMethodCount, iterClasses);
                     }
                }
                
                // Only the outermost call closes the last open switch and method. By then that is
                // the method opened by the deepest recursion, which ends with return null.
                if(methodCount == 0) {
                    eswitch();
                    line("return null;");
                    eblock();
                }
    }

    private void generateNamespaceSwitch(NameTree nameTree, int index) {
            sblock();
                // Each level reads the namespace parent of the previous level's element. The index
                // in the variable names keeps them unique when switches nest.
                line("javax.jmi.model.Namespace modelElement" + index  + " = getNamespaceParent((javax.jmi.model.Namespace)modelElement" +  (index -1) + ");");
                line("String modelElementName" + index  + " = modelElement" + index + ".getName();");
                sswitch("modelElementName" + index);
                    Iterator iterClasses = nameTree.getChildren().entrySet().iterator();
                    while (iterClasses.hasNext()) {
                        Map.Entry elem = (Map.Entry) iterClasses.next();
                        String name = (String) elem.getKey();
                        NameTree childTree = (NameTree) elem.getValue();
                        
                        scase("\"" + name + "\"");
                        if (childTree.isAmbiguous()) {
                            // The switch goes one level deeper for as long as a child name is
                            // still shared.
                            generateNamespaceSwitch(childTree, index + 1);
                        } else {
                            Classifier element = (Classifier) childTree.getObject();
                            ecaseReturn(_jmi.type(element) + "Class.class");
                        }
                        
                        _switchCaseCount ++;
                     }
                    
                eswitch();
    
                    // Reached when the parent's name matches no case, which throws the
                    // ambiguous-class exception.
                    line("throwAmbiguousClassNameException();");
                eblock();
            unindent();
        unindent();
    }
    
    
    public void generateGetNsURIs(){
        println();
        line("public java.util.Set<String> getNsURIs()");
        sblock();
            sif("_nsURIs == null");
                line("_nsURIs = new java.util.HashSet<>();");
                
                // Removes duplicates at generation time, so each URI is added to the generated set
                // only once.
                Set emittedURIs = new HashSet();
                
                for(Iterator iter = getGenerator().getAllClasses().iterator();iter.hasNext();) {
                    MofClass metaClass = (MofClass)iter.next();
                    Namespace namespaceParent = MDFObjectUtil.getNamespaceParent(metaClass);
                    
                    // The cast requires each class's namespace parent to be a MofPackage. When
                    // that package has no nsURI, its package path is used instead.
                    String tmp = ((MofPackage)namespaceParent).getNsURI();
                    String packagePath = MDFObjectUtil.getMofPackagePath(namespaceParent);
                    if(tmp == null){
                        tmp = packagePath;
                    }
                    if (!emittedURIs.contains(tmp)) {            
                        // The set is built on the first call of the generated method and then
                        // reused. It holds every distinct URI of the packages that contain
                        // classes.
                        line("_nsURIs.add(\"" + tmp + "\");");
                        emittedURIs.add(tmp);
                    }
                }
            eif();
            
            line("return _nsURIs;");
        eblock();
    }
    
    public void generateNsURI(MofPackage paket){
        println();
        line("public String getNsURI()");
        sblock();
            // The model's URI is written into the code as a string literal. Without a URI, the
            // generated getter returns null.
            if(paket.getNsURI() != null){
                line("return \"" + paket.getNsURI() + "\";");
            } else {
                line("return null;");
            }
        eblock();
    }
    
    public void generateHasNamespaceSupport(){
        println();
        line("public boolean hasNamespaceSupport()");
        sblock();
            // The configuration value is fixed as a boolean literal when the code is generated.
            line("return " + Boolean.toString(_jmi.isNamespaceSupport()) + ";");
        eblock();
    }
    
    public void generateXMISupport() {
        println();
        // The generated methods ignore xmiVersion and return a new reader or writer on every call.
        // The class name is formed from _name.
        line( "public XMIReader getXMIReader( String xmiVersion )" );
        sblock();
            line( "return new " + _name + "XMIReader();" );
        eblock();
        println();
        line( "public XMIWriter getXMIWriter( String xmiVersion )" );
        sblock();
            line( "return new " + _name + "XMIWriter();" );
        eblock();
    }
    
    private void generatePackageIdentity( MofPackage mpackage ) {
        // No branch is emitted for a package named PrimitiveTypes.
        if ( mpackage.getName().equals("PrimitiveTypes") ) return;
        sif( "cls == " + _jmi.javaInterfacePackage( mpackage ) + "." + _jmi.nameOfInterface( mpackage ) + "Package.class" );
            // The package being generated returns itself instead of a new instance. Every other
            // package is created with this as its argument.
            if ( mpackage == _mpackage ) {
                line( "return this;" );
            } else {
        String container = _jmi.javaClassPackage( mpackage ) + "." + _jmi.nameOfClass( name(mpackage), "Package" );
                line( "return new " + container + "(this);" );
            }
        eif();
    }

    private void generateProxyIdentity( MofClass mclass ) {
        sif( "cls == " + _jmi.type( mclass ) + "Class.class" );
            // The class proxy is created with this package as its argument, using the
            // implementation class in the container's class package.
            String container = _jmi.javaClassPackage( container(mclass) ) + "." + _jmi.nameOfClass( name(mclass), "Class" );
            line( "return new " + container + "( this );" );
        eif();
    }
    
    private void generateProxyInterfaceCheck( MofClass mclass, String mdfInterface ) {    
        sif(mdfInterface + " == " + _jmi.type( mclass ) + ".class");
            // Goes through getMetaObject, so the generated code shares the cached proxy instead of
            // creating a new one.
            line("return (" + MDFClass.class.getCanonicalName() + ")getMetaObject(" + _jmi.type( mclass ) + "Class.class" + ");");
        eif();
    }
    
    private void generateProxyClassCheck( MofClass mclass, String mdfInterface ) {    
        sif(mdfInterface + " == " + _jmi.type( mclass ) + "Class.class");
        // Returns the instance interface class, which is the proxy class name without the Class
        // suffix.
        line("return " + _jmi.type( mclass ) + ".class;");
        eif();
    }
    
    private void generateCreateMDFOMap() {
        println();        
        line(" Map<Class, ICreateMDFObject> map = null;");
        println();
        line("private void initMap()");
        sblock();
        line("map = new HashMap<>();");
        for (Iterator iter = getGenerator().getAllClasses().iterator(); iter.hasNext();) {
            MofClass metaClass = (MofClass) iter.next();
            if(!metaClass.isAbstract()) {
                String type = _jmi.type( metaClass ) + ".class";
                String iCreate = "new ICreateMDFObject(){" +
                                 "public MDFObject create(){" +
                                 "return new " + _jmi.javaClassPackage( container(metaClass) ) + "." + _jmi.nameOfClass( name(metaClass) ) + "(repository);" +
                                 "}}";
                line("map.put(" + type + "," + iCreate + ");");
            }
        }
        eblock();
        
        
        println();
        line("public MDFObject createMDFO( Class cls )");
        sblock();
                sif("map == null");
                    line("initMap();");
                eif();
                line("ICreateMDFObject createMDFObject = map.get(cls);");
                line("return createMDFObject.create();");
        eblock();
    }
}
