/*
 * Abstract base for MOF DataType instances in the MDF repository, built on MOFClassifierImpl.
 * Nearly every method passes straight to the superclass. The additions are three: null is dropped
 * from the element contents, a removed object skips reference collection, and meta-object and
 * package queries are answered through the DataTypeClass proxy, which is looked up once and
 * cached.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.DataType;
import javax.jmi.model.DataTypeClass;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

abstract public class MOFDataTypeImpl
    extends MOFClassifierImpl
    implements DataType
{
    public MOFDataTypeImpl(MDFOutermostPackageImpl outermostPackage) {
        super(outermostPackage);
    }

    public void mdfReplaceData(MDFObject obj, Class interfaceClass) {
        super.mdfReplaceData(obj, interfaceClass);

        if ((obj instanceof DataType) &&
                DataType.class.isAssignableFrom(interfaceClass)) {
            MOFDataTypeImpl lhs = (MOFDataTypeImpl) obj;
        }
    }

    public Set mdfGetElementContents() {
        // Any null entry in the superclass's set is removed in place and that same set is
        // returned, so callers never see null among the contents.
        Set result = super.mdfGetElementContents();
        result.remove(null);
        return result;
    }

    public Class mdfGetInterfaceClass() { return DataType.class; }

    public void cleanup()
    {
        super.cleanup();
    }

    public void canBeElementAdded(MDFListImpl list, int position, Object element) {
        super.canBeElementAdded(list, position, element);
    }

    public void elementAdded(MDFListImpl list, int position, int otherSideIndex, Object element) {
        super.elementAdded(list, position, otherSideIndex, element);
    }

    public void elementRemoved(MDFListImpl list, int position, int otherSideIndex, Object element) {
        super.elementRemoved(list, position, otherSideIndex, element);
    }

    public void mdfSetValue(String field, Object value) {
        super.mdfSetValue(field, value);
    }

    public void mdfSetValueByID(int pos, Object value) {
        super.mdfSetValueByID(pos, value);
    }

    public java.lang.Class mdfGetFeatureElementType(String fieldName) {
        return super.mdfGetFeatureElementType(fieldName);
    }

    public java.lang.Class mdfGetFeatureType(String fieldName) {
        return super.mdfGetFeatureType(fieldName);
    }

    public Object mdfGetValue(String fieldName) {
        return super.mdfGetValue(fieldName);
    }

    public void mdfGetReferences(Map result) {
        // A removed object contributes no references: it returns before the superclass can add
        // anything, leaving the caller's map exactly as given.
        if (mdfIsRemoved()) return;
        super.mdfGetReferences(result);
    }

    public void mdfRemoveValue(String fieldName, Object value) {
        super.mdfRemoveValue(fieldName, value);
    }

// inherited from RefObject

    public java.lang.Object refGetValue(javax.jmi.reflect.RefObject attribute) {
        return super.refGetValue(attribute);
    }

    public java.lang.Object refGetValue(java.lang.String attributeName) {
        // Reads by name go through mdfGetValue, so an override of it in a subclass also governs
        // reflective reads; refSetValue by name below mirrors this for writes.
        return mdfGetValue(attributeName);
    }

    public void refSetValue(javax.jmi.reflect.RefObject attribute, java.lang.Object value) {
        super.refSetValue(attribute, value);
    }

    public void refSetValue(java.lang.String attributeName, java.lang.Object value) {
        mdfSetValue(attributeName, value);
    }

    public java.lang.Object refInvokeOperation(javax.jmi.reflect.RefObject operation, java.util.List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public java.lang.Object refInvokeOperation(java.lang.String operation, java.util.List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

// inherited from RefBaseObject

    public javax.jmi.reflect.RefObject refMetaObject() {
        // The meta-object and both package queries are answered by the class proxy from
        // refGetClass, so an instance always reports the same values as its DataTypeClass proxy.
        return this.refGetClass().refMetaObject();
    }

    public javax.jmi.reflect.RefPackage refImmediatePackage() {
        return this.refGetClass().refImmediatePackage();
    }

    public javax.jmi.reflect.RefPackage refOutermostPackage() {
        return this.refGetClass().refOutermostPackage();
    }

    public java.lang.String refMofId() {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    private MDFClass metaClassCache = null;

    public javax.jmi.reflect.RefClass refGetClass() {
        // The DataTypeClass proxy is fetched from the repository on the first call and cast to
        // MDFClass. A null result is not cached, so the lookup repeats until it succeeds.
        if (metaClassCache == null) {
            metaClassCache = (MDFClass)repository.getMetaObject(DataTypeClass.class);
        }
        return metaClassCache;
    }

    public Collection refVerify(boolean includeSubcomponents) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public List internalGetOppositeCollection(int fIndex, Object component) {
        return super.internalGetOppositeCollection(fIndex, component);
    }
}
