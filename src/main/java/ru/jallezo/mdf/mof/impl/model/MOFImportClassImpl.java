/*
 * Implements the class proxy for Import objects in the MOF model. Instances are created through
 * the shared repository, either bare or with name, annotation, visibility and clustered flag set
 * through the instance's own setters. Reflective calls by attribute name are routed to the mdf
 * methods, and calls by metaobject go to the superclass. The package metaobjects and the
 * all-of-type collection are looked up lazily on first request and then reused, so later calls see
 * the same objects.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.jmi.model.Import;
import javax.jmi.model.ImportClass;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.VisibilityKind;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFImportClassImpl
        extends MDFClassImpl
        implements ImportClass
{

    public void mdfSetValue(java.lang.String name, java.lang.Object value) {
        super.mdfSetValue(name, value);
    }


    public void mdfSetValueByID(int id, java.lang.Object value) {
    }


    public java.lang.Class mdfGetFeatureElementType(java.lang.String name) {
        return super.mdfGetFeatureElementType(name);
    }


    public java.lang.Class mdfGetFeatureType(java.lang.String name) {
        return super.mdfGetFeatureType(name);
    }


    public java.lang.Object mdfGetValue(java.lang.String name) {
        return super.mdfGetValue(name);
    }


    public void mdfGetReferences(java.util.Map references) {
        super.mdfGetReferences(references);
    }


    public void mdfRemoveValue(java.lang.String name, java.lang.Object value) {
        super.mdfRemoveValue(name, value);
    }


    public MOFImportClassImpl(MDFOutermostPackageImpl outermostPackage) {
        super(outermostPackage);
    }


    /**
     * The repository builds the instance with its defaults: visibility null and clustered false,
     * as declared on MOFImportImpl.
     */
    public final Import createImport() {
        return (Import) repository.create(Import.class);
    }


    /**
     * The cast to MOFImportImpl gives access to the setters. Each setter opens and closes its own
     * operation, logs undo and fires an event, so the new object reports four property changes as
     * it is filled in.
     */
    public final Import createImport(java.lang.String name, java.lang.String annotation, VisibilityKind visibility, boolean isClustered) {
        MOFImportImpl newImport = (MOFImportImpl) repository.create(Import.class);
        newImport.setName(name);
        newImport.setAnnotation(annotation);
        newImport.setVisibility(visibility);
        newImport.setClustered(isClustered);
        return newImport;
    }


    public java.lang.Object refGetValue(javax.jmi.reflect.RefObject attr) {
        return super.refGetValue(attr);
    }


    /**
     * A lookup by name goes through mdfGetValue, which this class passes straight to the
     * superclass.
     */
    public java.lang.Object refGetValue(java.lang.String attrName) {
        return mdfGetValue(attrName);
    }


    public void refSetValue(javax.jmi.reflect.RefObject attr, java.lang.Object val) {
        super.refSetValue(attr, val);
    }


    public void refSetValue(java.lang.String attrName, java.lang.Object value) {
        mdfSetValue(attrName, value);
    }


    public java.lang.Object refInvokeOperation(javax.jmi.reflect.RefObject operation, java.util.List args) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }


    public java.lang.Object refInvokeOperation(java.lang.String operationName, java.util.List args) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }


    /**
     * An empty list gives a bare Import. Exactly four values are read in the order name,
     * annotation, visibility, Boolean clustered flag. Any other size throws WrongSizeException, a
     * wrongly typed element throws ClassCastException, and a null fourth value fails on unboxing.
     * For example, ["a", null, v, Boolean.TRUE] becomes createImport("a", null, v, true).
     */
    public javax.jmi.reflect.RefObject refCreateInstance(java.util.List paramValues) {
        if (paramValues == null)
            throw new NullPointerException();
        if (paramValues.size() == 0)
            return this.createImport();
        if (paramValues.size() != 4)
            throw new javax.jmi.reflect.WrongSizeException(null);
        return this.createImport((java.lang.String) (paramValues.get(0)), (java.lang.String) (paramValues.get(1)), (VisibilityKind) (paramValues.get(2)), ((java.lang.Boolean) (paramValues.get(3))).booleanValue());
    }


    /**
     * This proxy offers no struct or enum types, so every non-null type argument is rejected with
     * TypeMismatchException. A null argument throws NullPointerException first. The same holds for
     * the three methods below.
     */
    public javax.jmi.reflect.RefStruct refCreateStruct(java.lang.String structType, java.util.List paramValues) {
        if (structType == null)
            throw new NullPointerException();
        throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
    }


    public javax.jmi.reflect.RefStruct refCreateStruct(javax.jmi.reflect.RefObject structType, java.util.List paramValues) {
        if (structType == null)
            throw new NullPointerException();
        throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
    }


    public javax.jmi.reflect.RefEnum refCreateEnum(java.lang.String enumType, java.lang.String literalName) {
        if (enumType == null)
            throw new NullPointerException();
        throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
    }


    public javax.jmi.reflect.RefEnum refCreateEnum(javax.jmi.reflect.RefObject enumType, java.lang.String literalName) {
        if (enumType == null)
            throw new NullPointerException();
        throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
    }


    /**
     * Filled on the first refOutermostPackage call and reused after that.
     */
    private ModelPackage outermostPackageRef = null;


    /**
     * Both the outermost and the immediate package resolve to the same ModelPackage metaobject,
     * each cached in its own field.
     */
    public javax.jmi.reflect.RefPackage refOutermostPackage() {
        if (outermostPackageRef == null)
            outermostPackageRef =
                    (ModelPackage) repository.getMetaObject(ModelPackage.class);
        return outermostPackageRef;
    }


    private ModelPackage immediatePackageRef = null;


    public javax.jmi.reflect.RefPackage refImmediatePackage() {
        if (immediatePackageRef == null)
            immediatePackageRef =
                    (ModelPackage) repository.getMetaObject(ModelPackage.class);
        return immediatePackageRef;
    }


    /**
     * Gives the MOF name of the instances this proxy makes, not of the proxy itself.
     */
    public String mdfGetMofName() {
        return "Import";
    }


    public String refMofId() {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }


    /**
     * This is the interface of the created instances, while mdfGetInterfaceClass below returns the
     * interface of this proxy.
     */
    public java.lang.Class mdfGetInstanceInterfaceClass() {
        return Import.class;
    }


    public void mdfAddValueBefore(java.lang.String name, java.lang.Object value, java.lang.Object before) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }


    public void mdfModifyValue(java.lang.String name, java.lang.Object oldValue, java.lang.Object newValue) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }


    public java.lang.Object mdfInvokeOperation(java.lang.String name, java.util.List args) {

        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }


    public Class mdfGetInterfaceClass() {
        return ImportClass.class;
    }


    /**
     * Built on the first refAllOfType call and then returned unchanged.
     */
    private Collection allOfTypeCollection = null;


    public java.util.Collection refAllOfType() {
        if (allOfTypeCollection == null) {
            // The list holds only the ImportClass metaobject, so the collection is scoped to that
            // one class.
            List classesList = new ArrayList();
            classesList.add(repository.getMetaObject(ImportClass.class));
            allOfTypeCollection = new MDFAllTypeCollection(classesList);
        }
        return allOfTypeCollection;
    }
}
