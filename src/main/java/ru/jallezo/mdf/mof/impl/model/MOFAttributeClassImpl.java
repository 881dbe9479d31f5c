/*
 * Implements the class proxy for Attribute. It creates Attribute instances through the repository,
 * either blank or with seven properties set, and its reflective creation entry point chooses
 * between the two by argument count. The proxy has no attributes of its own, so most value
 * accessors pass straight to MDFClassImpl. Struct and enum creation throw after a null check.
 * Package lookups and the refAllOfType collection are built on first use and cached.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jmi.model.Attribute;
import javax.jmi.model.AttributeClass;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.ScopeKind;
import javax.jmi.model.VisibilityKind;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.RefStruct;
import javax.jmi.reflect.TypeMismatchException;
import javax.jmi.reflect.WrongSizeException;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public
    class MOFAttributeClassImpl extends MDFClassImpl
    implements AttributeClass {

    
    // MDF Support
    
    // NO ATTRIBUTES

    public void mdfSetValue(String name, Object value) {
	 super.mdfSetValue(name, value);
    }

    /**
     * Empty body: any id is ignored instead of being passed to the superclass.
     */
    public void mdfSetValueByID(int id, Object value) {
    }

    public Class mdfGetFeatureElementType(String name) {
	return super.mdfGetFeatureElementType(name);
    }

    public Class mdfGetFeatureType(String name) {
	return super.mdfGetFeatureType(name);
    }

    public Object mdfGetValue(String name) {
	return super.mdfGetValue(name);
    }

    public void mdfGetReferences(Map visitedObjects) {
	super.mdfGetReferences(visitedObjects);
    }

    public void mdfRemoveValue(String name, Object value) {
	super.mdfRemoveValue(name, value);
    }

    public MOFAttributeClassImpl(MDFOutermostPackageImpl rep) {
	super(rep);
    }

    public final Attribute createAttribute() {
	return (Attribute) repository.create(Attribute.class);
    }


    /** creates an attribute and sets all of its fields **/
    
    public final Attribute createAttribute(String name, String annotation, 
	    				   ScopeKind scope, VisibilityKind visibility, 
	    				   javax.jmi.model.MultiplicityType multiplicity, 
	    				   boolean changeable, boolean derived) {
	
	// The cast assumes the repository creates a MOFAttributeImpl for Attribute.class. Each
	// property is set by a separate call, so an exception partway leaves the new attribute partly
	// initialized.
	final MOFAttributeImpl attribute = (MOFAttributeImpl) repository.create(Attribute.class);
	attribute.setName(name);
	attribute.setAnnotation(annotation);
	attribute.setScope(scope);
	attribute.setVisibility(visibility);
	attribute.setMultiplicity(multiplicity);
	attribute.setChangeable(changeable);
	attribute.setDerived(derived);

	return attribute;
    }
    
    public Object refGetValue(RefObject attribute) {
	return super.refGetValue(attribute);
    }

    public Object refGetValue(String name) {
	return mdfGetValue(name);
    }

    public void refSetValue(RefObject attribute, Object newValue) {
	super.refSetValue(attribute, newValue);
    }

    public void refSetValue(String name, Object newValue) {
	mdfSetValue(name, newValue);
    }


    public Object refInvokeOperation(RefObject op, List args) {
	throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object refInvokeOperation(String name, List args) {
	throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public RefObject refCreateInstance(List args) {
        // A null list is rejected. Zero arguments yield a blank attribute, exactly seven a filled
        // one, and any other size raises WrongSizeException. Example: ["x", null, scope, vis,
        // mult, TRUE, FALSE] creates attribute x that is changeable and not derived.
        if (args == null) throw new NullPointerException();
        if (args.size() == 0)
            return createAttribute();
        // Arguments are read by position: name, annotation, scope, visibility, multiplicity,
        // changeable, derived. A wrong type throws ClassCastException, and a null in either
        // Boolean slot throws NullPointerException on unboxing.
        if (args.size() == 7)
            return createAttribute(
                (String) args.get(0),
                (String) args.get(1),
                (ScopeKind) args.get(2),
                (VisibilityKind) args.get(3),
                (MultiplicityType) args.get(4),
                ((Boolean) args.get(5)).booleanValue(),
                ((Boolean) args.get(6)).booleanValue());
	throw new WrongSizeException(null);
    }

    public RefStruct refCreateStruct(String structName, List args) {
        // No struct is ever created: a null name throws NullPointerException, and any other name
        // throws TypeMismatchException.
        if (structName == null) throw new NullPointerException();
	throw new TypeMismatchException(null, null, null);
    }

    public RefStruct refCreateStruct(RefObject structType, List args) {
        if (structType == null) throw new NullPointerException();
	throw new TypeMismatchException(null, null, null);
    }

    public RefEnum refCreateEnum(String enumName, String literal) {
        // Enum creation follows the same rule as struct creation, for both the name and the
        // RefObject form.
        if (enumName == null) throw new NullPointerException();
	throw new TypeMismatchException(null, null, null);
    }

    public RefEnum refCreateEnum(RefObject enumType, String literal) {
        if (enumType == null) throw new NullPointerException();
	throw new TypeMismatchException(null, null, null);
    }
    
    /**
     * Both package fields resolve to the same ModelPackage meta-object and are cached after the
     * first lookup.
     */
    private ModelPackage outermostPackage = null;
    public RefPackage refOutermostPackage() {
	if (outermostPackage == null) {
	    outermostPackage = (ModelPackage) super.repository.getMetaObject_2(ModelPackage.class);
	}
	return outermostPackage;
    }
    
    private ModelPackage immediatePackage = null;
    
    public RefPackage refImmediatePackage() {
	if (immediatePackage == null) {
	    immediatePackage = (ModelPackage) super.repository.getMetaObject_2(ModelPackage.class);
	}
	return immediatePackage;
    }

    
    public String mdfGetMofName() {
	return "Attribute";
    }    

    public String refMofId() {
	throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * Instances made by this proxy implement Attribute, while mdfGetInterfaceClass below gives the
     * proxy's own interface, AttributeClass.
     */
    public Class mdfGetInstanceInterfaceClass() {
	return Attribute.class;
    }

    public void mdfAddValueBefore(String name, Object element, Object before) {
	 throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public void mdfModifyValue(String name, Object oldValue, Object newValue) {
	 throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object mdfInvokeOperation(String name, List args) {
	 throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Class mdfGetInterfaceClass() {
	return AttributeClass.class;
    }

    /**
     * Built once and reused on later calls: the collection wraps a one-element list holding the
     * repository's AttributeClass meta-object.
     */
    private Collection allAttributeClasses = null;
    public Collection refAllOfType() {
	if (allAttributeClasses == null) {
	    List list = new ArrayList();
	    list.add(super.repository.getMetaObject_2(AttributeClass.class));
	    allAttributeClasses = new MDFAllTypeCollection(list);
	}
	return allAttributeClasses;
    }


}
