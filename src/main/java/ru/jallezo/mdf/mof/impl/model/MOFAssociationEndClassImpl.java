/*
 * Acts as the class proxy for AssociationEnd instances. It creates instances through the
 * repository, either blank or with six attribute values set in order, and answers JMI reflective
 * class queries. Package and all-of-type answers are built from repository meta objects once and
 * then cached in fields. Every struct or enum creation request ends in an exception. The MDFObject
 * feature accessors pass straight through to MDFClassImpl.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jmi.model.AggregationKind;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.AssociationEndClass;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.MultiplicityType;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.RefStruct;
import javax.jmi.reflect.TypeMismatchException;
import javax.jmi.reflect.WrongSizeException;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * A class-level object: it describes and creates association ends, while each end itself is a
 * MOFAssociationEndImpl.
 */
public class MOFAssociationEndClassImpl extends MDFClassImpl implements AssociationEndClass {
    /** @see MDFObject */
    public void mdfSetValue(String mdfFeatureQualifiedName, Object value) {
        super.mdfSetValue(mdfFeatureQualifiedName, value);
    }

    /** @see MDFObject */
    public void mdfSetValueByID(int mdfFeatureID, Object value) {

    }

    /** @see MDFObject */
    public Class mdfGetFeatureElementType(String featureQualifiedName) {
        return super.mdfGetFeatureElementType(featureQualifiedName);
    }

    /** @see MDFObject */
    public Class mdfGetFeatureType(String featureQualifiedName) {
        return super.mdfGetFeatureType(featureQualifiedName);
    }

    /** @see MDFObject */
    public Object mdfGetValue(String featureQualifiedName) {
        return super.mdfGetValue(featureQualifiedName);
    }

    /** @see MDFObject */
    public void mdfGetReferences(Map references) {
        super.mdfGetReferences(references);
    }

    /** @see MDFObject */
    public void mdfRemoveValue(String featureQualifiedName, Object elem) {
        super.mdfRemoveValue(featureQualifiedName, elem);
    }

    public MOFAssociationEndClassImpl(MDFOutermostPackageImpl extent) {
        super(extent);
    }

    public final AssociationEnd createAssociationEnd() {
        // The repository is keyed by the instance interface and picks the concrete class. No
        // attribute is set, so the end starts with the field defaults of MOFAssociationEndImpl:
        // not navigable, not changeable, and null aggregation and multiplicity.
        return (AssociationEnd) repository.create(AssociationEnd.class);
    }

    public final AssociationEnd createAssociationEnd(
        String name,
        String annotation,
        boolean isNavigable,
        AggregationKind aggregation,
        MultiplicityType multiplicity,
        boolean isChangeable) {
        // The cast assumes the repository returns a MOFAssociationEndImpl for AssociationEnd. Each
        // setter below runs as its own operation with its own undo entry and event, applied in
        // this order.
        MOFAssociationEndImpl oInstance = (MOFAssociationEndImpl) repository.create(AssociationEnd.class);
        oInstance.setName(name);
        oInstance.setAnnotation(annotation);
        oInstance.setNavigable(isNavigable);
        oInstance.setAggregation(aggregation);
        oInstance.setMultiplicity(multiplicity);
        oInstance.setChangeable(isChangeable);
        return oInstance;
    }

    // ******************************************************************
    // javax.jmi.reflect.RefObject
    // ******************************************************************

    public Object refGetValue(RefObject attribute) {
        return super.refGetValue(attribute);
    }

    public Object refGetValue(String attrName) {
        // A lookup by plain name goes through the MDFObject feature table, not through RefObject
        // attribute matching.
        return mdfGetValue(attrName);
    }

    public void refSetValue(RefObject attribute, Object value) {
        super.refSetValue(attribute, value);
    }

    public void refSetValue(String attrName, Object value) {
        mdfSetValue(attrName, value);
    }

    public Object refInvokeOperation(RefObject operation, List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object refInvokeOperation(String opName, List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    // ******************************************************************
    // javax.jmi.reflect.RefClass
    // ******************************************************************

    public RefObject refCreateInstance(List arguments) {
        // A null list is rejected outright rather than being treated as empty.
        if (arguments == null) {
            throw new NullPointerException();
        }
        // An empty list selects the blank factory. Any other size except six fails, so a list of
        // three fails with WrongSizeException.
        if (arguments.size() == 0) {
            return createAssociationEnd();
        }
        if (arguments.size() != 6) {
            throw new WrongSizeException(null);
        }
        // The arguments are positional: name, annotation, isNavigable, aggregation, multiplicity,
        // isChangeable. A null at index 2 or 5 fails on unboxing, and a value of the wrong type
        // fails with ClassCastException.
        return createAssociationEnd(
            (String) arguments.get(0),
            (String) arguments.get(1),
            ((Boolean) arguments.get(2)).booleanValue(),
            (AggregationKind) arguments.get(3),
            (MultiplicityType) arguments.get(4),
            ((Boolean) arguments.get(5)).booleanValue());
    }

    public RefStruct refCreateStruct(String structName, List members) {
        if (structName == null) {
            throw new NullPointerException();
        }
        // Once the name is known to be non-null, every struct name is rejected.
        throw new TypeMismatchException(null, null, null);
    }

    public RefStruct refCreateStruct(RefObject structName, List members) {
        if (structName == null) {
            throw new NullPointerException();
        }
        throw new TypeMismatchException(null, null, null);
    }

    public RefEnum refCreateEnum(String enumName, String getEnumLiteralName) {
        if (enumName == null) {
            throw new NullPointerException();
        }
        // As with structs, every non-null enum name ends in TypeMismatchException.
        throw new TypeMismatchException(null, null, null);
    }

    public RefEnum refCreateEnum(RefObject enumName, String getEnumLiteralName) {
        if (enumName == null) {
            throw new NullPointerException();
        }
        throw new TypeMismatchException(null, null, null);
    }
    /**
     * This field stays null until the first call, which caches the repository's ModelPackage meta
     * object.
     */
    private ModelPackage outermostPackage = null;

    public RefPackage refOutermostPackage() {
        if (outermostPackage == null) {
            outermostPackage = (ModelPackage) repository.getMetaObject(ModelPackage.class);
        }
        return outermostPackage;
    }
    /**
     * This is resolved by the same lookup as outermostPackage, so both methods return the same
     * ModelPackage.
     */
    private ModelPackage immediatePackage = null;

    public RefPackage refImmediatePackage() {
        if (immediatePackage == null) {
            immediatePackage = (ModelPackage) repository.getMetaObject(ModelPackage.class);
        }
        return immediatePackage;
    }

    // ******************************************************************
    // ru.jallezo.mdf.impl.MDFClassImpl
    // ******************************************************************

    public String mdfGetMofName() {
        // This is the MOF name of the instances this class makes, not of the class proxy itself.
        return "AssociationEnd";
    }

    public String refMofId() {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * This returns the interface of the created instances, while mdfGetInterfaceClass returns the
     * proxy's own interface.
     */
    public Class mdfGetInstanceInterfaceClass() {
        return AssociationEnd.class;
    }

    public void mdfAddValueBefore(String attributeName, Object insertAt, Object elem) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public void mdfModifyValue(String attributeName, Object oldValue, Object newValue) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object mdfInvokeOperation(String operationName, List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Class mdfGetInterfaceClass() {
        return AssociationEndClass.class;
    }
    /**
     * This field is built on the first call to refAllOfType and returned unchanged afterwards.
     */
    private Collection allOfType = null;

    public Collection refAllOfType() {
        if (allOfType == null) {
            List allElements = new ArrayList();
            // The list holds the repository's AssociationEndClass meta object, which need not be
            // this object. MDFAllTypeCollection is then built from that one-element list.
            allElements.add(repository.getMetaObject(AssociationEndClass.class));
            allOfType = new MDFAllTypeCollection(allElements);
        }
        return allOfType;
    }
}
