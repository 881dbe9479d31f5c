/*
 * Acts as the class proxy for Reference objects. It creates them through the shared repository,
 * either empty or filled from six attribute values: name, annotation, scope, visibility,
 * multiplicity and changeable. The reflective JMI class calls are implemented on top of this.
 * Name-based reads and writes pass through the mdf accessors to MDFClassImpl. Package lookups and
 * the all-of-type collection are resolved from repository.getMetaObject on first use and then
 * returned from cached fields.
 */
package ru.jallezo.mdf.mof.impl.model;

import javax.jmi.reflect.TypeMismatchException;
import javax.jmi.reflect.WrongSizeException;

import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFReferenceClassImpl extends MDFClassImpl implements javax.jmi.model.ReferenceClass {
	/**
	 * These mdf feature accessors forward to MDFClassImpl. The name-based refGetValue and
	 * refSetValue further down call into them, so an override here affects both paths.
	 */
	public void mdfSetValue(String featureName, Object value) {
		super.mdfSetValue(featureName, value);
	}
	public void mdfSetValueByID(int featureID, Object value) {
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
	public void mdfGetReferences(java.util.Map map) {
		super.mdfGetReferences(map);
	}
	public void mdfRemoveValue(String featureName, Object value) {
		super.mdfRemoveValue(featureName, value);
	}

	public MOFReferenceClassImpl(MDFOutermostPackageImpl outermostPackage) {
		super(outermostPackage);
	}
	/**
	 * The repository chooses the Reference implementation. No attribute is set, so the object
	 * keeps that implementation's defaults.
	 */
	public final javax.jmi.model.Reference createReference() {
		return (javax.jmi.model.Reference)repository.create(javax.jmi.model.Reference.class);
	}
	/**
	 * The cast requires repository.create to return a MOFReferenceImpl for Reference, and it
	 * throws ClassCastException otherwise. The scope, visibility and multiplicity objects are
	 * passed to the setters exactly as given.
	 */
	public final javax.jmi.model.Reference createReference(java.lang.String name, java.lang.String annotation, javax.jmi.model.ScopeKind scope, javax.jmi.model.VisibilityKind visibility, javax.jmi.model.MultiplicityType multiplicity, boolean changeable) {
		MOFReferenceImpl impl = (MOFReferenceImpl) repository.create(javax.jmi.model.Reference.class);
		impl.setName(name);
		impl.setAnnotation(annotation);
		impl.setScope(scope);
		impl.setVisibility(visibility);
		impl.setMultiplicity(multiplicity);
		impl.setChangeable(changeable);
		return impl;
	}
	public java.lang.Object refGetValue(javax.jmi.reflect.RefObject featureObj) {
		return super.refGetValue(featureObj);
	}
	/**
	 * Name-based reads use this class's mdfGetValue, not the RefObject overload above.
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
	 * Only two list sizes are valid. Zero arguments gives an empty Reference, and six are read by
	 * position as name, annotation, scope, visibility, multiplicity and changeable. A list of,
	 * say, 5 elements throws WrongSizeException, and a null list throws NullPointerException.
	 */
	public javax.jmi.reflect.RefObject refCreateInstance(java.util.List arguments) {
		if (arguments == null) {
			throw new NullPointerException();
		}
		if (arguments.size() == 0) {
			return createReference();
		} else {
			if (arguments.size() != 6) {
				throw new WrongSizeException(null);
			}
			// Each element is cast to its parameter type, so a wrong type throws
			// ClassCastException. A null at position 5 throws NullPointerException when it is
			// unboxed to boolean.
			return createReference(
			(java.lang.String)arguments.get(0),
			(java.lang.String)arguments.get(1),
			(javax.jmi.model.ScopeKind)arguments.get(2),
			(javax.jmi.model.VisibilityKind)arguments.get(3),
			(javax.jmi.model.MultiplicityType)arguments.get(4),
			((Boolean)arguments.get(5)).booleanValue()
			);
		}
	}
	/**
	 * Once the argument passes the null check, each of these four struct and enum factories throws
	 * TypeMismatchException. This proxy therefore yields no structs or enums.
	 */
	public javax.jmi.reflect.RefStruct refCreateStruct(java.lang.String structName, java.util.List data) {
		if (structName == null) {
			throw new NullPointerException();
		}
		throw new TypeMismatchException(null, null, null);
	}
	public javax.jmi.reflect.RefStruct refCreateStruct(javax.jmi.reflect.RefObject structType, java.util.List data) {
		if (structType == null) {
			throw new NullPointerException();
		}
		throw new TypeMismatchException(null, null, null);
	}
	public javax.jmi.reflect.RefEnum refCreateEnum(java.lang.String enumName, java.lang.String literalName) {
		if (enumName == null) {
			throw new NullPointerException();
		}
		throw new TypeMismatchException(null, null, null);
	}
	public javax.jmi.reflect.RefEnum refCreateEnum(javax.jmi.reflect.RefObject enumType, java.lang.String literalName) {
		if (enumType == null) {
			throw new NullPointerException();
		}
		throw new TypeMismatchException(null, null, null);
	}

	/**
	 * This field is set on the first call. It holds the ModelPackage meta object, the same lookup
	 * refImmediatePackage performs.
	 */
	private javax.jmi.model.ModelPackage outermostPackage = null;
	public javax.jmi.reflect.RefPackage refOutermostPackage() {
		if (outermostPackage == null) {
			outermostPackage = (javax.jmi.model.ModelPackage) repository.getMetaObject(javax.jmi.model.ModelPackage.class);
		}
		return outermostPackage;
	}
	/**
	 * This cache is kept apart from outermostPackage, although both resolve ModelPackage.
	 */
	private javax.jmi.model.ModelPackage immediatePackage = null;
	public javax.jmi.reflect.RefPackage refImmediatePackage() {
		if (immediatePackage == null) {
			immediatePackage = (javax.jmi.model.ModelPackage) repository.getMetaObject(javax.jmi.model.ModelPackage.class);
		}
		return immediatePackage;
	}

	/**
	 * The MOF name this proxy reports.
	 */
	public String mdfGetMofName() {
		return "Reference";
	}
	public String refMofId() {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	/**
	 * This gives the interface of the created Reference objects. mdfGetInterfaceClass below gives
	 * the proxy's own ReferenceClass interface.
	 */
	@Override
	public Class mdfGetInstanceInterfaceClass() {
		return javax.jmi.model.Reference.class;
	}
	public void mdfAddValueBefore(String featureName, Object value, Object before) {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}
	public void mdfModifyValue(String featureName, Object oldValue, Object newValue) {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}
	public Object mdfInvokeOperation(String xName, java.util.List parametrs) {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}
	public Class mdfGetInterfaceClass() {
		return javax.jmi.model.ReferenceClass.class;
	}
	/**
	 * The collection is created once around a one-element list holding the ReferenceClass meta
	 * object. Nothing in this class resets the field, so each call returns the first collection
	 * built.
	 */
	private java.util.Collection allOfTypeCache = null;
	public java.util.Collection refAllOfType() {
		if (allOfTypeCache == null) {
			java.util.List l = new java.util.ArrayList();
			l.add(repository.getMetaObject(javax.jmi.model.ReferenceClass.class));
			allOfTypeCache = new ru.jallezo.mdf.impl.MDFAllTypeCollection(l);
		}
		return allOfTypeCache;
	}
}
