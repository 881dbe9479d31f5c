package ru.jallezo.mdf.mof.impl.model;

import javax.jmi.model.ModelPackage;
import javax.jmi.model.MofFile;
import javax.jmi.model.MofFileClass;
import javax.jmi.model.VisibilityKind;
import javax.jmi.reflect.TypeMismatchException;
import javax.jmi.reflect.WrongSizeException;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * Class proxy for MofFile. It creates instances through the repository and defines no structure or
 * enumeration types of its own.
 */
public class MOFMofFileClassImpl extends MDFClassImpl implements MofFileClass {
    public MOFMofFileClassImpl(MDFOutermostPackageImpl p) {
        super(p);
    }

    /**
     * Creates a MofFile and sets no attributes on it.
     */
    public final MofFile createMofFile() {
        return ((MofFile) repository.create(javax.jmi.model.MofFile.class));
    }

    /**
     * The result is cast to MOFMofFileImpl so the setters can be called. The seven setters run in
     * the same order as the parameters.
     */
    public final MofFile createMofFile(java.lang.String name, java.lang.String annotation, boolean isRoot, boolean isLeaf, boolean isAbstract, VisibilityKind visibility, boolean isSingleton) {
        MOFMofFileImpl mf = ((MOFMofFileImpl)repository.create(javax.jmi.model.MofFile.class));

        mf.setName(name);
        mf.setAnnotation(annotation);
        mf.setRoot(isRoot);
        mf.setLeaf(isLeaf);
        mf.setAbstract(isAbstract);
        mf.setVisibility(visibility);
        mf.setSingleton(isSingleton);
        return mf;
    }

    /**
     * Gets the value of an attribute.
     * @param attribute the attribute to get
     * @return the value of the attribute
     */
    public Object refGetValue(javax.jmi.reflect.RefObject attribute) {
        return super.refGetValue(attribute);
    }

    /**
     * Gets the value of an attribute.
     * @param attrName the name of the attribute to get
     * @return the value of the attribute
     */
    public Object refGetValue(String attrName) {
        return mdfGetValue(attrName);
    }

    /**
     * Sets the value of an attribute.
     * @param attribute the attribute to set
     * @param newValue the new value of the attribute, can be null
     */
    public void refSetValue(javax.jmi.reflect.RefObject attribute, Object newValue) {
        super.refSetValue(attribute, newValue);
    }

    /**
     * Sets the value of an attribute.
     * @param attrName the name of the attribute to set
     * @param newValue the new value of the attribute, can be null
     */
    public void refSetValue(String attrName, Object newValue) {
        mdfSetValue(attrName, newValue);
    }

    /**
     * Not implemented; always throws.
     */
    public Object refInvokeOperation(javax.jmi.reflect.RefObject operation, java.util.List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * Not implemented; always throws.
     */
    public Object refInvokeOperation(String operationName, java.util.List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * Creates a MofFile either with no arguments or from the seven
     * attribute values: name, annotation, isRoot, isLeaf, isAbstract,
     * visibility and isSingleton.
     * @param arguments the initial attribute values
     * @exception WrongSizeException If the list is neither empty nor of seven values.
     * @exception NullPointerException If <tt>arguments</tt> is <tt>null</tt>.
     */
    public javax.jmi.reflect.RefObject refCreateInstance(java.util.List arguments) {
        // Arguments are positional. For example, ["a", "note", TRUE, FALSE, FALSE, vis, TRUE]
        // gives name "a", annotation "note", isRoot true, isLeaf false, isAbstract false,
        // visibility vis and isSingleton true. An element of the wrong type fails with
        // ClassCastException. A null in any Boolean position fails with NullPointerException.
        if (arguments == null)
            throw new NullPointerException();
        if (arguments.size() == 0)
            return createMofFile();
        // Only 0 or 7 arguments are accepted. A list of 3, for example, throws.
        if (arguments.size() != 7)
            throw new WrongSizeException(null);

        return createMofFile(
            (java.lang.String) arguments.get(
                0),
            (java.lang.String) arguments.get(
                1),
            ((Boolean) arguments.get(2)).booleanValue(),
            ((Boolean) arguments.get(3)).booleanValue(),
            ((Boolean) arguments.get(4)).booleanValue(),
            (VisibilityKind) arguments.get(5),
            ((Boolean) arguments.get(6)).booleanValue());
    }

    /**
     * This class defines no structure types.
     * @exception TypeMismatchException always, for a non-null name.
     * @exception NullPointerException If <tt>structName</tt> is <tt>null</tt>.
     */
    public javax.jmi.reflect.RefStruct refCreateStruct(String structName, java.util.List attrValues) {
        // A null name is reported as NullPointerException before the type mismatch.
        if (structName == null)
            throw new NullPointerException();
        throw new TypeMismatchException(null, null, null);
    }

    /**
     * This class defines no structure types.
     * @exception TypeMismatchException always, for a non-null type.
     * @exception NullPointerException If <tt>structureType</tt> is <tt>null</tt>.
     */
    public javax.jmi.reflect.RefStruct refCreateStruct(javax.jmi.reflect.RefObject structureType, java.util.List attrValues) {
        if (structureType == null)
            throw new NullPointerException();
        throw new TypeMismatchException(null, null, null);
    }

    /**
     * This class defines no enumeration types.
     * @exception TypeMismatchException always, for a non-null name.
     * @exception NullPointerException If <tt>typeName</tt> is <tt>null</tt>.
     */
    public javax.jmi.reflect.RefEnum refCreateEnum(String typeName, String literalValue) {
        if (typeName == null)
            throw new NullPointerException();
        throw new TypeMismatchException(null, null, null);
    }


    /**
     * This class defines no enumeration types.
     * @exception TypeMismatchException always, for a non-null type.
     * @exception NullPointerException If <tt>enumType</tt> is <tt>null</tt>.
     */
    public javax.jmi.reflect.RefEnum refCreateEnum(javax.jmi.reflect.RefObject enumType, String enumValue) {
        if (enumType == null)
            throw new NullPointerException();
        throw new TypeMismatchException(null, null, null);
    }

    private javax.jmi.model.ModelPackage outermostPackage = null;
    /**
     * Identifies the package that is the top-most (outermost)
     * in the object's package containment hierarchy.
     * @return the outermost package
     */
    public javax.jmi.reflect.RefPackage refOutermostPackage() {
        // Both the outermost and the immediate package resolve to the same ModelPackage meta
        // object. Each is cached after the first lookup.
        if (outermostPackage == null)
            outermostPackage = ((javax.jmi.model.ModelPackage) repository.getMetaObject(ModelPackage.class));
        return outermostPackage;
    }

    private javax.jmi.model.ModelPackage immediatePackage = null;
    /**
     * Finds out which package the object is directly in.
     * @return the package that directly contains the object
     */
    public javax.jmi.reflect.RefPackage refImmediatePackage() {
        if (immediatePackage == null)
            immediatePackage = ((javax.jmi.model.ModelPackage) repository.getMetaObject(ModelPackage.class));
        return immediatePackage;
    }

    public String mdfGetMofName() {
        // The same fixed name is returned regardless of the instance.
        return "Class";
    }

    public String refMofId() {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Class mdfGetInstanceInterfaceClass() {
        return javax.jmi.model.MofFile.class;
    }

    public void mdfAddValueBefore(String feat, Object val, Object before) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public void mdfModifyValue(String feat, Object oldVal, Object newVal) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public void mdfSetValue(String feat, Object val) {
        super.mdfSetValue(feat, val);
    }

    /**
     * Every id is ignored, so this proxy stores no values by id.
     */
    public void mdfSetValueByID(int id, Object val) {
    }

    public Class mdfGetFeatureElementType(String feat) {
        return super.mdfGetFeatureElementType(feat);
    }

    public Class mdfGetFeatureType(String feat) {
        return super.mdfGetFeatureType(feat);
    }

    public Object mdfGetValue(String feat) {
        return super.mdfGetValue(feat);
    }

    public void mdfGetReferences(java.util.Map mapRefs) {
        super.mdfGetReferences(mapRefs);
    }

    public void mdfRemoveValue(String feat, Object val) {
        super.mdfRemoveValue(feat, val);
    }

    public Object mdfInvokeOperation(String opName, java.util.List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Class mdfGetInterfaceClass() {
        return javax.jmi.model.MofFileClass.class;
    }

    private java.util.Collection allOfType = null;
    public java.util.Collection refAllOfType() {
        // Built on the first call and reused afterwards. Later changes to the list of types are
        // not picked up.
        if (allOfType == null) {
            java.util.List types = new java.util.ArrayList();

            types.add(repository.getMetaObject(javax.jmi.model.MofFileClass.class));
            allOfType = new MDFAllTypeCollection(types);
        }

        return allOfType;
    }
}
