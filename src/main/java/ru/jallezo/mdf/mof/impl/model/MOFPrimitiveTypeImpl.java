/*
 * Represents one PrimitiveType element and takes nearly all of its state and behaviour from
 * MOFDataTypeImpl. Most overrides forward unchanged. The changes from the parent are that null is
 * dropped from the element contents, reference gathering is skipped once the element is removed,
 * and meta-object and package queries go to the PrimitiveTypeClass proxy. That proxy is looked up
 * in the repository once and cached.
 */
package ru.jallezo.mdf.mof.impl.model;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFPrimitiveTypeImpl extends MOFDataTypeImpl implements
        javax.jmi.model.PrimitiveType {
    public MOFPrimitiveTypeImpl(MDFOutermostPackageImpl op) {
        super(op);
    }

    /**
     * The parent call performs the data replacement. The condition that follows matches only when
     * replaceWith is itself a PrimitiveType and byClass is PrimitiveType or a subtype of it.
     */
    public void mdfReplaceData(ru.jallezo.mdf.ext.MDFObject replaceWith, Class byClass) {
        super.mdfReplaceData(replaceWith, byClass);
        if (replaceWith instanceof javax.jmi.model.PrimitiveType && javax.jmi.model.PrimitiveType.class.isAssignableFrom(byClass)) {
            MOFPrimitiveTypeImpl impl = (MOFPrimitiveTypeImpl) replaceWith;
        }
    }

    /**
     * The null entry is removed from the set the parent returns, and that same set object is then
     * returned. Callers iterating the contents therefore never meet a null element.
     */
    public java.util.Set mdfGetElementContents() {
        java.util.Set set = super.mdfGetElementContents();
        set.remove(null);
        return set;
    }

    public Class mdfGetInterfaceClass() {
        return javax.jmi.model.PrimitiveType.class;
    }

    public void cleanup() {
        super.cleanup();
    }

    public void canBeElementAdded(MDFListImpl setFeature, int idx, Object value) {
        super.canBeElementAdded(setFeature, idx, value);
    }

    public void elementAdded(MDFListImpl setFeature, int idx, int featureID, Object value) {
        super.elementAdded(setFeature, idx, featureID, value);
    }

    public void elementRemoved(MDFListImpl setFeature, int idx, int featureID, Object value) {
        super.elementRemoved(setFeature, idx, featureID, value);
    }

    public void mdfSetValue(String featureName, Object value) {
        super.mdfSetValue(featureName, value);
    }

    public void mdfSetValueByID(int featureID, Object value) {
        super.mdfSetValueByID(featureID, value);
    }

    public Class mdfGetFeatureElementType(String featureName) {
        return super.mdfGetFeatureElementType(featureName);
    }

    public Class mdfGetFeatureType(String featureName) {
        return super.mdfGetFeatureType(featureName);
    }

    public Object mdfGetValue(String featureName) {
        return super.mdfGetValue(featureName);
    }

    /**
     * A removed element adds nothing to the map, so a deleted PrimitiveType is never reported as
     * holding references.
     */
    public void mdfGetReferences(java.util.Map map) {
        if (mdfIsRemoved()) return;
        super.mdfGetReferences(map);
    }

    public void mdfRemoveValue(String featureName, Object value) {
        super.mdfRemoveValue(featureName, value);
    }

    public java.lang.Object refGetValue(javax.jmi.reflect.RefObject featureObj) {
        return super.refGetValue(featureObj);
    }

    /**
     * Name-based reflective reads and writes route through the mdf accessors above.
     */
    public java.lang.Object refGetValue(String featureName) {
        return mdfGetValue(featureName);
    }

    public void refSetValue(javax.jmi.reflect.RefObject featureObj, java.lang.Object value) {
        super.refSetValue(featureObj, value);
    }

    public void refSetValue(String featureName, java.lang.Object value) {
        mdfSetValue(featureName, value);
    }

    public java.lang.Object refInvokeOperation(javax.jmi.reflect.RefObject operation, java.util.List value) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public java.lang.Object refInvokeOperation(java.lang.String operationName, java.util.List value) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * The meta object and both packages are all answered by the class proxy from refGetClass. Each
     * of these calls therefore depends on the repository resolving PrimitiveTypeClass.
     */
    public javax.jmi.reflect.RefObject refMetaObject() {
        return refGetClass().refMetaObject();
    }

    public javax.jmi.reflect.RefPackage refImmediatePackage() {
        return refGetClass().refImmediatePackage();
    }

    public javax.jmi.reflect.RefPackage refOutermostPackage() {
        return refGetClass().refOutermostPackage();
    }

    public String refMofId() {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * This holds the class proxy after the first refGetClass call. The cast to MDFClass throws
     * ClassCastException if the meta object has another type.
     */
    private MDFClass primitiveTypeClass = null;

    public javax.jmi.reflect.RefClass refGetClass() {
        if (primitiveTypeClass == null) {
            primitiveTypeClass = (MDFClass) repository.getMetaObject(javax.jmi.model.PrimitiveTypeClass.class);
        }
        return primitiveTypeClass;
    }

    public java.util.Collection refVerify(boolean recursive) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public java.util.List internalGetOppositeCollection(int featureID, Object value) {
        return super.internalGetOppositeCollection(featureID, value);
    }
}
