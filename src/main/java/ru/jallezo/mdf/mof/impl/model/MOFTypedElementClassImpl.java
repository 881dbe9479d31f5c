/*
 * Class proxy for the MOF TypedElement metaclass. Reflective feature access passes straight to
 * MDFClassImpl. The struct and enum factories check for a null argument and otherwise throw
 * TypeMismatchException. Both package queries return the ModelPackage metaobject, fetched from the
 * repository on first use and cached. refAllOfType builds one collection spanning TypedElement and
 * the class proxies of its MOF subtypes.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jmi.model.AliasTypeClass;
import javax.jmi.model.AssociationEndClass;
import javax.jmi.model.AttributeClass;
import javax.jmi.model.CollectionTypeClass;
import javax.jmi.model.ConstantClass;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.ParameterClass;
import javax.jmi.model.ReferenceClass;
import javax.jmi.model.StructuralFeatureClass;
import javax.jmi.model.StructureFieldClass;
import javax.jmi.model.TypedElement;
import javax.jmi.model.TypedElementClass;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.RefStruct;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFTypedElementClassImpl extends MDFClassImpl implements TypedElementClass {
    /**
     * None of the feature-access overrides down to refSetValue handles a name itself; each defers
     * to MDFClassImpl.
     */
    public void mdfSetValue(String featureName, Object value) {
        super.mdfSetValue(featureName, value);
    }

    /**
     * Ignores every feature id and value, and unlike the other overrides it does not call the
     * superclass.
     */
    public void mdfSetValueByID(int featureId, Object value) {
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

    public void mdfGetReferences(Map refs) {
        super.mdfGetReferences(refs);
    }

    public void mdfRemoveValue(String featureName, Object value) {
        super.mdfRemoveValue(featureName, value);
    }

    public MOFTypedElementClassImpl(MDFOutermostPackageImpl pkg) {
        super(pkg);
    }

    public Object refGetValue(RefObject feature) {
        return super.refGetValue(feature);
    }

    /**
     * Routes through mdfGetValue rather than the superclass, so an override of mdfGetValue changes
     * both lookups.
     */
    public Object refGetValue(String featureName) {
        return mdfGetValue(featureName);
    }

    public void refSetValue(RefObject feature, Object value) {
        super.refSetValue(feature, value);
    }

    public void refSetValue(String featureName, Object value) {
        mdfSetValue(featureName, value);
    }

    public Object refInvokeOperation(RefObject operation, List args) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object refInvokeOperation(String operationName, List args) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public RefObject refCreateInstance(List args) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * A null name gives NullPointerException. Any other name ends in TypeMismatchException with
     * null details, so no struct can be created through this proxy.
     */
    public RefStruct refCreateStruct(String structTypeName, List content) {
        if (structTypeName == null) throw new NullPointerException();
        throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
    }

    public RefStruct refCreateStruct(RefObject structType, List content) {
        if (structType == null) throw new NullPointerException();
        throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
    }

    /**
     * Same pattern as refCreateStruct: null gives NullPointerException, and any named enum type
     * gives TypeMismatchException.
     */
    public RefEnum refCreateEnum(String enumTypeName, String literalName) {
        if (enumTypeName == null) throw new NullPointerException();
        throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
    }

    public RefEnum refCreateEnum(RefObject enumType, String literalName) {
        if (enumType == null) throw new NullPointerException();
        throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
    }

    /**
     * Cached separately from immediateModelPackage, although both hold the same ModelPackage
     * metaobject lookup.
     */
    private ModelPackage outermostModelPackage = null;

    public RefPackage refOutermostPackage() {
        if (outermostModelPackage == null) {
            outermostModelPackage = (ModelPackage) repository.getMetaObject_2(ModelPackage.class);
        }
        return outermostModelPackage;
    }

    private ModelPackage immediateModelPackage = null;

    public RefPackage refImmediatePackage() {
        if (immediateModelPackage == null) {
            immediateModelPackage = (ModelPackage) repository.getMetaObject_2(ModelPackage.class);
        }
        return immediateModelPackage;
    }

    public String mdfGetMofName() {
        return "TypedElement";
    }

    public String refMofId() {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * Instances are TypedElement objects, while mdfGetInterfaceClass below names the proxy's own
     * TypedElementClass interface.
     */
    public Class mdfGetInstanceInterfaceClass() {
        return TypedElement.class;
    }

    public void mdfAddValueBefore(String mdfFeatureName, Object before, Object value) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public void mdfModifyValue(String mdfFeatureName, Object before, Object after) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object mdfInvokeOperation(String operationName, List args) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Class mdfGetInterfaceClass() {
        return TypedElementClass.class;
    }

    ///----- instances handling
    private Collection allOfType = null;

    /**
     * Built on the first call and cached, so later calls reuse the same MDFAllTypeCollection. It
     * spans ten class proxies: TypedElement itself and each subtype listed, from StructureField to
     * Constant.
     */
    public Collection refAllOfType() {
        if (allOfType == null) {
            java.util.List allOfClasses = new ArrayList();
            allOfClasses.add(repository.getMetaObject_2(StructureFieldClass.class));
            allOfClasses.add(repository.getMetaObject_2(AssociationEndClass.class));
            allOfClasses.add(repository.getMetaObject_2(CollectionTypeClass.class));
            allOfClasses.add(repository.getMetaObject_2(AliasTypeClass.class));
            allOfClasses.add(repository.getMetaObject_2(StructuralFeatureClass.class));
            allOfClasses.add(repository.getMetaObject_2(TypedElementClass.class));
            allOfClasses.add(repository.getMetaObject_2(AttributeClass.class));
            allOfClasses.add(repository.getMetaObject_2(ReferenceClass.class));
            allOfClasses.add(repository.getMetaObject_2(ParameterClass.class));
            allOfClasses.add(repository.getMetaObject_2(ConstantClass.class));
            allOfType = new MDFAllTypeCollection(allOfClasses);
        }
        return allOfType;
    }
}
