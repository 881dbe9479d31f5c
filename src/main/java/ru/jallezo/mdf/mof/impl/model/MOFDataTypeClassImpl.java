/*
 * Class proxy for the MOF DataType meta-class: it answers reflective JMI queries about DataType
 * and finds the repository objects it reports as its packages and its extent. Most field access
 * and reflective get/set calls pass straight to MDFClassImpl. The String-keyed refGetValue and
 * refSetValue go through this class's own mdf methods instead. Package lookups and the all-of-type
 * collection are fetched from the shared repository on first use and kept in fields, so later
 * calls return the same objects.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jmi.model.AliasTypeClass;
import javax.jmi.model.CollectionTypeClass;
import javax.jmi.model.DataType;
import javax.jmi.model.DataTypeClass;
import javax.jmi.model.EnumerationTypeClass;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.PrimitiveTypeClass;
import javax.jmi.model.StructureTypeClass;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFDataTypeClassImpl extends MDFClassImpl implements DataTypeClass {
    public void mdfSetValue(java.lang.String field, java.lang.Object value) {
        super.mdfSetValue(field, value);
    }

    public void mdfSetValueByID(int pos, java.lang.Object value) {
        
    }

    public java.lang.Class mdfGetFeatureElementType(java.lang.String field) {
        return super.mdfGetFeatureElementType(field);
    }

    public java.lang.Class mdfGetFeatureType(java.lang.String field) {
        return super.mdfGetFeatureType(field);
    }

    public java.lang.Object mdfGetValue(java.lang.String field) {
        return super.mdfGetValue(field);
    }

    public void mdfGetReferences(Map result) {
        super.mdfGetReferences(result);
    }

    public void mdfRemoveValue(java.lang.String field, java.lang.Object value) {
        super.mdfRemoveValue(field, value);
    }

    public MOFDataTypeClassImpl(MDFOutermostPackageImpl outermostPackage) {
        super(outermostPackage);
    }

// inherited from RefObject

    public java.lang.Object refGetValue(javax.jmi.reflect.RefObject attribute) {
        return super.refGetValue(attribute);
    }

    public java.lang.Object refGetValue(java.lang.String attributeName) {
        // Goes through mdfGetValue rather than super.refGetValue, so any override of mdfGetValue
        // in this class or a subclass also serves name-based reflective reads.
        return mdfGetValue(attributeName);
    }

    public void refSetValue(javax.jmi.reflect.RefObject attribute, java.lang.Object value) {
        super.refSetValue(attribute, value);
    }

    public void refSetValue(java.lang.String attributeName, java.lang.Object value) {
        // Name-based writes are routed through mdfSetValue for the same reason, so both
        // String-keyed paths stay consistent with the mdf field access above.
        mdfSetValue(attributeName, value);
    }

    public java.lang.Object refInvokeOperation(javax.jmi.reflect.RefObject operation, java.util.List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public java.lang.Object refInvokeOperation(java.lang.String operation, java.util.List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

// inherited from RefClass

    public javax.jmi.reflect.RefObject refCreateInstance(java.util.List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public javax.jmi.reflect.RefStruct refCreateStruct(java.lang.String structTypeName, java.util.List elements) {
        // A null name is rejected with NullPointerException before anything else is examined.
        if (structTypeName == null) {
            throw new NullPointerException();
        }
        // insert code to determine whether a struct type with the 
        // specified name exists within this RefComponent
        throw new TypeMismatchException(null, null, null);
    }

    public javax.jmi.reflect.RefStruct refCreateStruct(javax.jmi.reflect.RefObject structType, java.util.List elements) {
        if (structType == null) {
            throw new NullPointerException();
        }
        // insert code to determine whether the declared type of the
        // specified struct type refers to a struct type defined within
        // this RefComponent
        throw new TypeMismatchException(null, null, null);
    }

    public javax.jmi.reflect.RefEnum refCreateEnum(java.lang.String enumTypeName, java.lang.String elementName) {
        if (enumTypeName == null) {
            throw new NullPointerException();
        }
        // insert code to determine whether an enum type with the 
        // specified name exists within this RefComponent
        throw new TypeMismatchException(null, null, null);
    }

    public javax.jmi.reflect.RefEnum refCreateEnum(javax.jmi.reflect.RefObject enumType, java.lang.String elementName) {
        if (enumType == null) {
            throw new NullPointerException();
        }
        // insert code to determine whether the declared type of the
        // specified enum type refers to an enum type defined within
        // this RefComponent.
        throw new TypeMismatchException(null, null, null);
    }

// Inherited from RefBaseObject

    private ModelPackage outermostPackageCache = null;

    public javax.jmi.reflect.RefPackage refOutermostPackage() {
        // Lazy lookup: the first call asks the repository for the ModelPackage meta-object and
        // keeps it. If that lookup yields null, the field stays null and the next call asks again.
        if (outermostPackageCache == null) {
            outermostPackageCache = (ModelPackage) repository.getMetaObject(ModelPackage.class);
        }
        return outermostPackageCache;
    }

    private ModelPackage immediatePackageCache = null;

    public javax.jmi.reflect.RefPackage refImmediatePackage() {
        // Resolves to the same ModelPackage meta-object as refOutermostPackage, but is cached in
        // its own field, so each method performs its own first lookup.
        if (immediatePackageCache == null) {
            immediatePackageCache = (ModelPackage) repository.getMetaObject(ModelPackage.class);
        }
        return immediatePackageCache;
    }

//// MDF extension

    public String mdfGetMofName() {
        return "DataType";
    }

    public String refMofId() {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public java.lang.Class mdfGetInstanceInterfaceClass() {
        // Names the interface of the objects this proxy stands for. mdfGetInterfaceClass names the
        // proxy's own interface, DataTypeClass.
        return DataType.class;
    }

    public void mdfAddValueBefore(java.lang.String field, java.lang.Object value, java.lang.Object beforeElement) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public void mdfModifyValue(java.lang.String field, java.lang.Object oldValue, java.lang.Object newValue) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public java.lang.Object mdfInvokeOperation(java.lang.String fieldName, java.util.List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public java.lang.Class mdfGetInterfaceClass() {
        return DataTypeClass.class;
    }

    private Collection allOfTypeCache = null;

    public Collection refAllOfType() {
        // Built only on the first call; every later call returns the identical collection object,
        // so proxies added to the repository afterwards are not picked up by a new list.
        if (allOfTypeCache == null) {
            List concreteMetaObjects = new ArrayList();
            // One class proxy per concrete kind reported under DataType, six in all, including
            // this DataTypeClass proxy itself; each entry is whatever the repository returns for
            // that interface key.
            concreteMetaObjects.add(repository.getMetaObject(CollectionTypeClass.class));
            concreteMetaObjects.add(repository.getMetaObject(PrimitiveTypeClass.class));
            concreteMetaObjects.add(repository.getMetaObject(DataTypeClass.class));
            concreteMetaObjects.add(repository.getMetaObject(AliasTypeClass.class));
            concreteMetaObjects.add(repository.getMetaObject(EnumerationTypeClass.class));
            concreteMetaObjects.add(repository.getMetaObject(StructureTypeClass.class));

            // The list of proxies is handed to MDFAllTypeCollection, and that one object is what
            // this method returns from now on.
            allOfTypeCache =
                    new MDFAllTypeCollection(
                    concreteMetaObjects
                    );
        }
        return allOfTypeCache;
    }
}
