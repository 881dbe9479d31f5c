/*
 * Acts as the class proxy for PrimitiveType objects in the repository. It creates new instances
 * through the shared repository, either empty or filled from six attribute values, and implements
 * the reflective JMI class calls. Name-based refGetValue and refSetValue go through the mdf
 * accessors, and those pass on to MDFClassImpl. The package lookups and the all-of-type collection
 * are each fetched from repository.getMetaObject on the first call and kept in a field, so every
 * later call returns that same object.
 */
package ru.jallezo.mdf.mof.impl.model;

import javax.jmi.reflect.TypeMismatchException;
import javax.jmi.reflect.WrongSizeException;

import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFPrimitiveTypeClassImpl extends MDFClassImpl implements javax.jmi.model.PrimitiveTypeClass {
	/**
	 * The mdf feature accessors below forward to MDFClassImpl. The name-based refGetValue and
	 * refSetValue call into them, so an override here changes both the mdf path and the reflective
	 * path.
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

	public MOFPrimitiveTypeClassImpl(MDFOutermostPackageImpl outermostPackage) {
		super(outermostPackage);
	}
	/**
	 * The repository chooses the implementation for the PrimitiveType interface. No attribute is
	 * set here, so the new object keeps its implementation's defaults.
	 */
	public final javax.jmi.model.PrimitiveType createPrimitiveType() {
		return (javax.jmi.model.PrimitiveType)repository.create(javax.jmi.model.PrimitiveType.class);
	}
	/**
	 * The cast assumes repository.create returns a MOFPrimitiveTypeImpl for PrimitiveType, and it
	 * throws ClassCastException otherwise. The six setters then copy the arguments one by one onto
	 * the new object.
	 */
	public final javax.jmi.model.PrimitiveType createPrimitiveType(java.lang.String name, java.lang.String annotation, boolean isRoot, boolean isLeaf, boolean isAbstract, javax.jmi.model.VisibilityKind visibility) {
		MOFPrimitiveTypeImpl impl = (MOFPrimitiveTypeImpl) repository.create(javax.jmi.model.PrimitiveType.class);
		impl.setName(name);
		impl.setAnnotation(annotation);
		impl.setRoot(isRoot);
		impl.setLeaf(isLeaf);
		impl.setAbstract(isAbstract);
		impl.setVisibility(visibility);
		return impl;
	}
	public java.lang.Object refGetValue(javax.jmi.reflect.RefObject featureObj) {
		return super.refGetValue(featureObj);
	}
	/**
	 * Name-based reads go through this class's mdfGetValue, not the RefObject overload above.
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
	 * Only two list sizes are accepted. An empty list gives an empty instance, and six elements
	 * are mapped by position to name, annotation, isRoot, isLeaf, isAbstract and visibility. Any
	 * other size, for example 3, throws WrongSizeException, and a null list throws
	 * NullPointerException before its size is read.
	 */
	public javax.jmi.reflect.RefObject refCreateInstance(java.util.List arguments) {
		if (arguments == null) {
			throw new NullPointerException();
		}
		if (arguments.size() == 0) {
			return createPrimitiveType();
		} else {
			if (arguments.size() != 6) {
				throw new WrongSizeException(null);
			}
			// Positions 2 to 4 must be Boolean objects. A null element there throws
			// NullPointerException on unboxing, and an element of another type throws
			// ClassCastException.
			return createPrimitiveType(
			(java.lang.String)arguments.get(0),
			(java.lang.String)arguments.get(1),
			((Boolean)arguments.get(2)).booleanValue(),
			((Boolean)arguments.get(3)).booleanValue(),
			((Boolean)arguments.get(4)).booleanValue(),
			(javax.jmi.model.VisibilityKind)arguments.get(5)
			);
		}
	}
	/**
	 * After the null check, every call throws TypeMismatchException, so this proxy builds no
	 * structs or enums. The three methods below follow the same pattern.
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
	 * This field is filled on the first refOutermostPackage call. It resolves the ModelPackage
	 * meta object, the same lookup refImmediatePackage uses.
	 */
	private javax.jmi.model.ModelPackage outermostPackage = null;
	public javax.jmi.reflect.RefPackage refOutermostPackage() {
		if (outermostPackage == null) {
			outermostPackage = (javax.jmi.model.ModelPackage) repository.getMetaObject(javax.jmi.model.ModelPackage.class);
		}
		return outermostPackage;
	}
	/**
	 * This field is cached separately from outermostPackage, but both resolve the ModelPackage
	 * meta object.
	 */
	private javax.jmi.model.ModelPackage immediatePackage = null;
	public javax.jmi.reflect.RefPackage refImmediatePackage() {
		if (immediatePackage == null) {
			immediatePackage = (javax.jmi.model.ModelPackage) repository.getMetaObject(javax.jmi.model.ModelPackage.class);
		}
		return immediatePackage;
	}

	/**
	 * The MOF name reported for this class proxy.
	 */
	public String mdfGetMofName() {
		return "PrimitiveType";
	}
	public String refMofId() {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	/**
	 * This returns the interface of the objects this proxy creates. mdfGetInterfaceClass below
	 * returns the interface of the proxy itself.
	 */
	@Override
	public Class mdfGetInstanceInterfaceClass() {
		return javax.jmi.model.PrimitiveType.class;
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
		return javax.jmi.model.PrimitiveTypeClass.class;
	}
	/**
	 * The collection is built once and wraps a one-element list holding the PrimitiveTypeClass
	 * meta object. No code in this class clears the field, so each call returns the first
	 * collection built.
	 */
	private java.util.Collection allOfTypeCache = null;
	public java.util.Collection refAllOfType() {
		if (allOfTypeCache == null) {
			java.util.List l = new java.util.ArrayList();
			l.add(repository.getMetaObject(javax.jmi.model.PrimitiveTypeClass.class));
			allOfTypeCache = new ru.jallezo.mdf.impl.MDFAllTypeCollection(l);
		}
		return allOfTypeCache;
	}
}
