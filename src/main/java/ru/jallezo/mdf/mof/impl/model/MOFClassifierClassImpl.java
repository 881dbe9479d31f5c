/*
 * Provides the class-level proxy for Classifier in the MOF model package. Reflective get, set and
 * remove calls go straight to MDFClassImpl. The struct and enum factories reject every non-null
 * type name, and package lookups are fetched from the repository once and cached. refAllOfType
 * builds, on first use, a collection over the class proxies of Classifier and its MOF subtypes, so
 * one query spans instances of all of them.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.jmi.model.AliasTypeClass;
import javax.jmi.model.AssociationClass;
import javax.jmi.model.Classifier;
import javax.jmi.model.ClassifierClass;
import javax.jmi.model.CollectionTypeClass;
import javax.jmi.model.DataTypeClass;
import javax.jmi.model.EnumerationTypeClass;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.MofClassClass;
import javax.jmi.model.PrimitiveTypeClass;
import javax.jmi.model.StructureTypeClass;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.RefStruct;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFClassifierClassImpl extends MDFClassImpl implements ClassifierClass {
    /**
     * These feature accessors add nothing of their own: every feature name is resolved by
     * MDFClassImpl.
     */
    public void mdfSetValue(String fullFeatureName, Object newValue) {
        super.mdfSetValue(fullFeatureName, newValue);
    }

    public void mdfSetValueByID(int fullFeatureName, Object newValue) {
        // UNIMPLEMENTED
    }

    public Class mdfGetFeatureElementType(String fullFeatureName) {
        return super.mdfGetFeatureElementType(fullFeatureName);
    }

    public Class mdfGetFeatureType(String fullFeatureName) {
        return super.mdfGetFeatureType(fullFeatureName);
    }

    public Object mdfGetValue(String fullFeatureName) {
        return super.mdfGetValue(fullFeatureName);
    }

    public void mdfGetReferences(Map references) {
        super.mdfGetReferences(references);
    }

    public void mdfRemoveValue(String fullFeatureName, Object value) {
        super.mdfRemoveValue(fullFeatureName, value);
    }

    public MOFClassifierClassImpl(MDFOutermostPackageImpl p) {
        super(p);
    }

    public Object refGetValue(RefObject feature) {
        return super.refGetValue(feature);
    }

    /**
     * String-keyed reflective access routes through mdfGetValue and mdfSetValue, so it accepts the
     * same names.
     */
    public Object refGetValue(String feature) {
        return mdfGetValue(feature);
    }

    public void refSetValue(RefObject feature, Object newValue) {
        super.refSetValue(feature, newValue);
    }

    public void refSetValue(String fullFeatureName, Object newValue) {
        mdfSetValue(fullFeatureName, newValue);
    }

    public Object refInvokeOperation(RefObject operation, List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object refInvokeOperation(String operation, List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public RefObject refCreateInstance(List attributeValues) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * A null type name gives NullPointerException, and any other name gives TypeMismatchException,
     * because this proxy defines no struct types.
     */
    public RefStruct refCreateStruct(String structTypeName, List attributeValues) {
        if (structTypeName == null) {
            throw new NullPointerException();
        }
        throw new TypeMismatchException(null, null, null);
    }

    public RefStruct refCreateStruct(RefObject structType, List attributeValues) {
        if (structType == null) {
            throw new NullPointerException();
        }
        throw new TypeMismatchException(null, null, null);
    }

    /**
     * Enum creation follows the same rule as struct creation: a null type gives
     * NullPointerException, and anything else gives TypeMismatchException.
     */
    public RefEnum refCreateEnum(String enumTypeName, String literalName) {
        if (enumTypeName == null) {
            throw new NullPointerException();
        }
        throw new TypeMismatchException(null, null, null);
    }

    public RefEnum refCreateEnum(RefObject enumType, String literalName) {
        if (enumType == null) {
            throw new NullPointerException();
        }
        throw new TypeMismatchException(null, null, null);
    }

    /**
     * Cached on first call. Both the outermost and immediate package lookups resolve to the same
     * ModelPackage metaobject.
     */
    private ModelPackage outermostPackage = null;

    public RefPackage refOutermostPackage() {
        if (outermostPackage == null) {
            outermostPackage = (ModelPackage) repository.getMetaObject_2(ModelPackage.class);
        }
        return outermostPackage;
    }

    private ModelPackage immediatePackage = null;

    public RefPackage refImmediatePackage() {
        if (immediatePackage == null) {
            immediatePackage = (ModelPackage) repository.getMetaObject_2(ModelPackage.class);
        }
        return immediatePackage;
    }

    public String mdfGetMofName() {
        return "Classifier";
    }

    public String refMofId() {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * Instances created through this proxy implement Classifier, while the proxy itself reports
     * ClassifierClass from mdfGetInterfaceClass.
     */
    public Class mdfGetInstanceInterfaceClass() {
        return Classifier.class;
    }

    public void mdfAddValueBefore(String fullFeatureName, Object before, Object newValue) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public void mdfModifyValue(String fullFeatureName, Object oldValue, Object newValue) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object mdfInvokeOperation(String operationName, List argumentValues) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Class mdfGetInterfaceClass() {
        return ClassifierClass.class;
    }

    /**
     * Null until the first refAllOfType call, then reused. The set of class proxies is fixed once
     * it is built.
     */
    private java.util.Collection allTypes = null;

    public java.util.Collection refAllOfType() {
        if (allTypes == null) {
            // Nine class proxies are gathered: ClassifierClass itself plus the proxies for
            // CollectionType, MofClass, PrimitiveType, DataType, AliasType, EnumerationType,
            // StructureType and Association. A query over all Classifiers therefore also returns
            // instances of each subtype.
            List types = new ArrayList();
            types.add(repository.getMetaObject_2(CollectionTypeClass.class));
            types.add(repository.getMetaObject_2(MofClassClass.class));
            types.add(repository.getMetaObject_2(PrimitiveTypeClass.class));
            types.add(repository.getMetaObject_2(DataTypeClass.class));
            types.add(repository.getMetaObject_2(AliasTypeClass.class));
            types.add(repository.getMetaObject_2(EnumerationTypeClass.class));
            types.add(repository.getMetaObject_2(ClassifierClass.class));
            types.add(repository.getMetaObject_2(StructureTypeClass.class));
            types.add(repository.getMetaObject_2(AssociationClass.class));
            allTypes = new MDFAllTypeCollection(types);

        }
        return allTypes;
    }

}
