/*
 * Class proxy for the MOF ModelElement metaclass, built on the generic MDFClassImpl machinery.
 * Feature reads and writes pass to the superclass, and the string-keyed reflective calls route
 * through this class's own mdf methods. The package lookups and the all-of-type collection are
 * resolved through the inherited repository on first use, then kept in fields. Several reflective
 * operations throw at once instead of producing a value.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jmi.model.AliasTypeClass;
import javax.jmi.model.AssociationClass;
import javax.jmi.model.AssociationEndClass;
import javax.jmi.model.AttributeClass;
import javax.jmi.model.BehavioralFeatureClass;
import javax.jmi.model.ClassifierClass;
import javax.jmi.model.CollectionTypeClass;
import javax.jmi.model.ConstantClass;
import javax.jmi.model.ConstraintClass;
import javax.jmi.model.DataTypeClass;
import javax.jmi.model.EnumerationTypeClass;
import javax.jmi.model.FeatureClass;
import javax.jmi.model.GeneralizableElementClass;
import javax.jmi.model.ImportClass;
import javax.jmi.model.ModelElement;
import javax.jmi.model.ModelElementClass;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.MofClassClass;
import javax.jmi.model.MofExceptionClass;
import javax.jmi.model.MofPackageClass;
import javax.jmi.model.NamespaceClass;
import javax.jmi.model.OperationClass;
import javax.jmi.model.ParameterClass;
import javax.jmi.model.PrimitiveTypeClass;
import javax.jmi.model.ReferenceClass;
import javax.jmi.model.StructuralFeatureClass;
import javax.jmi.model.StructureFieldClass;
import javax.jmi.model.StructureTypeClass;
import javax.jmi.model.TagClass;
import javax.jmi.model.TypedElementClass;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.RefStruct;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * Meta objects for ModelElement use ModelElement as the instance interface and ModelElementClass
 * as the proxy interface, as the two getters further down return.
 */
public class MOFModelElementClassImpl extends MDFClassImpl implements ModelElementClass {
    /**
     * Passes the call to MDFClassImpl unchanged; refSetValue(String) also reaches the superclass
     * through this method.
     */
    public void mdfSetValue(String _featureName, Object _val) {
        super.mdfSetValue(_featureName, _val);
    }

    public void mdfSetValueByID(int _idx, Object _val) {
    }

    public Class mdfGetFeatureElementType(String _featureName) {
        return super.mdfGetFeatureElementType(_featureName);
    }

    public Class mdfGetFeatureType(String _featureName) {
        return super.mdfGetFeatureType(_featureName);
    }

    public Object mdfGetValue(String _featureName) {
        return super.mdfGetValue(_featureName);
    }

    public void mdfGetReferences(Map _map) {
        super.mdfGetReferences(_map);
    }

    public void mdfRemoveValue(String _featureName, Object _value) {
        super.mdfRemoveValue(_featureName, _value);
    }

    /**
     * The outermost package is handed straight to MDFClassImpl, which holds it together with the
     * repository used below.
     */
    public MOFModelElementClassImpl(MDFOutermostPackageImpl _outerPackage) {
        super(_outerPackage);
    }

    /**
     * The RefObject form goes directly to the superclass and does not pass through mdfGetValue,
     * unlike the String form below.
     */
    public Object refGetValue(RefObject _attr) {
        return super.refGetValue(_attr);
    }

    /**
     * Because this calls mdfGetValue by dynamic dispatch, a subclass overriding mdfGetValue also
     * changes what refGetValue(String) returns.
     */
    public Object refGetValue(String _attr) {
        return mdfGetValue(_attr);
    }

    public void refSetValue(RefObject _attr, Object _val) {
        super.refSetValue(_attr, _val);
    }

    /**
     * Routed through mdfSetValue, so a subclass override of that method also governs string-keyed
     * writes.
     */
    public void refSetValue(String _attr, Object _val) {
        mdfSetValue(_attr, _val);
    }

    public Object refInvokeOperation(RefObject _op, List _args) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object refInvokeOperation(String _op, List _args) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public RefObject refCreateInstance(List _args) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public RefStruct refCreateStruct(String _mofId, List _args) {
        // The null check comes first, so a null id gives NullPointerException; every non-null id,
        // whatever it names, ends in a TypeMismatchException with all three arguments null.
        if (_mofId == null)
            throw new NullPointerException();
        throw new TypeMismatchException(null, null, null);
    }

    /**
     * Same pattern keyed by a RefObject: null gives NullPointerException, anything else gives
     * TypeMismatchException.
     */
    public RefStruct refCreateStruct(RefObject _structType, List _args) {
        if (_structType == null)
            throw new NullPointerException();
        throw new TypeMismatchException(null, null, null);
    }

    public RefEnum refCreateEnum(String _mofId, String _name) {
        if (_mofId == null)
            throw new NullPointerException();
        throw new TypeMismatchException(null, null, null);
    }

    /**
     * Enum creation follows the struct rule: a null type throws NullPointerException, and any
     * other value throws TypeMismatchException.
     */
    public RefEnum refCreateEnum(RefObject _enumType, String _name) {
        if (_enumType == null)
            throw new NullPointerException();
        throw new TypeMismatchException(null, null, null);
    }

    /**
     * Cache for refOutermostPackage; it stays null until the first successful lookup.
     */
    private ModelPackage outermostPackage = null;

    public RefPackage refOutermostPackage() {
        // If the repository returns null, the field stays null and the lookup repeats on the next
        // call; once it is non-null, later calls skip the repository.
        if (outermostPackage == null) {
            outermostPackage = (ModelPackage) repository.getMetaObject(ModelPackage.class);
        }
        return outermostPackage;
    }

    private ModelPackage immediatePackage = null;

    /**
     * Uses the same ModelPackage.class lookup as refOutermostPackage, so the immediate and
     * outermost packages come from one repository key but are cached in separate fields.
     */
    public RefPackage refImmediatePackage() {
        if (immediatePackage == null) {
            immediatePackage = (ModelPackage) repository.getMetaObject(ModelPackage.class);
        }
        return immediatePackage;
    }

    /**
     * MOF name of the metaclass this proxy stands for.
     */
    public String mdfGetMofName() {
        return "ModelElement";
    }

    public String refMofId() {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Class mdfGetInstanceInterfaceClass() {
        return ModelElement.class;
    }


    public void mdfAddValueBefore(String _featureName, Object _item, Object _nextItem) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public void mdfModifyValue(String _featureName, Object _oldItem, Object _newItem) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object mdfInvokeOperation(String _operationName, List _args) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * The proxy interface, as opposed to ModelElement, the interface of the instances.
     */
    public Class mdfGetInterfaceClass() {
        return ModelElementClass.class;
    }


    /**
     * Built once by refAllOfType and reused on every later call.
     */
    private Collection allOfTypeCache = null;

    // Lazily collects the class proxies of ModelElement and all of its subtypes
    public Collection refAllOfType() {
        // The list gathers 28 proxy lookups, including ModelElementClass itself, so instances of
        // the metaclass and of each listed subtype fall under this proxy's extent. A lookup that
        // returns null is still added, since ArrayList accepts nulls.
        if (allOfTypeCache == null) {
            List set = new ArrayList();
            set.add(repository.getMetaObject(StructureFieldClass.class));
            set.add(repository.getMetaObject(AssociationEndClass.class));
            set.add(repository.getMetaObject(TypedElementClass.class));
            set.add(repository.getMetaObject(StructuralFeatureClass.class));
            set.add(repository.getMetaObject(MofExceptionClass.class));
            set.add(repository.getMetaObject(ReferenceClass.class));
            set.add(repository.getMetaObject(ParameterClass.class));
            set.add(repository.getMetaObject(NamespaceClass.class));
            set.add(repository.getMetaObject(MofClassClass.class));
            set.add(repository.getMetaObject(DataTypeClass.class));
            set.add(repository.getMetaObject(GeneralizableElementClass.class));
            set.add(repository.getMetaObject(StructureTypeClass.class));
            set.add(repository.getMetaObject(CollectionTypeClass.class));
            set.add(repository.getMetaObject(OperationClass.class));
            set.add(repository.getMetaObject(PrimitiveTypeClass.class));
            set.add(repository.getMetaObject(AliasTypeClass.class));
            set.add(repository.getMetaObject(EnumerationTypeClass.class));
            set.add(repository.getMetaObject(AttributeClass.class));
            set.add(repository.getMetaObject(BehavioralFeatureClass.class));
            set.add(repository.getMetaObject(AssociationClass.class));
            set.add(repository.getMetaObject(ConstantClass.class));
            set.add(repository.getMetaObject(FeatureClass.class));
            set.add(repository.getMetaObject(ConstraintClass.class));
            set.add(repository.getMetaObject(TagClass.class));
            set.add(repository.getMetaObject(ClassifierClass.class));
            set.add(repository.getMetaObject(ModelElementClass.class));
            set.add(repository.getMetaObject(MofPackageClass.class));
            set.add(repository.getMetaObject(ImportClass.class));
            // The raw list is wrapped in MDFAllTypeCollection, and only the wrapper is cached and
            // returned.
            allOfTypeCache = new MDFAllTypeCollection(set);
        }
        return allOfTypeCache;
    }


}
