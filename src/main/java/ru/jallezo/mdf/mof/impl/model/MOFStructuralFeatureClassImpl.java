/*
 * Serves as the class proxy for the abstract StructuralFeature metaclass in the MDF repository
 * layer. Feature reads, writes and reference collection are handed to MDFClassImpl, and the
 * string-keyed reflective calls are routed through the matching mdf methods. Struct and enum
 * creation reject every request. The two package accessors fetch ModelPackage from the repository
 * on first use and keep it in a field, and refAllOfType likewise builds its combined collection
 * once.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jmi.model.AttributeClass;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.ReferenceClass;
import javax.jmi.model.StructuralFeature;
import javax.jmi.model.StructuralFeatureClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * Class proxy for the abstract StructuralFeature. It creates no instances itself:
 * refCreateInstance throws. refAllOfType collects instances from the Attribute and Reference
 * proxies.
 */
public class MOFStructuralFeatureClassImpl extends MDFClassImpl implements StructuralFeatureClass {

	public void mdfSetValue(String feature, Object value) {
		super.mdfSetValue(feature, value);
	}

	/**
	 * The body is empty, so a value set by id on this proxy is dropped for every id without error.
	 */
	public void mdfSetValueByID(int id, Object value) {
	}

	public Class mdfGetFeatureElementType(String feature) {
		return super.mdfGetFeatureElementType(feature);
	}

	public Class mdfGetFeatureType(String feature) {
		return super.mdfGetFeatureType(feature);
	}

	public Object mdfGetValue(String feature) {
		return super.mdfGetValue(feature);
	}

	public void mdfGetReferences(Map map) {
		super.mdfGetReferences(map);
	}

	public void mdfRemoveValue(String feature, Object value) {
		super.mdfRemoveValue(feature, value);
	}

	public MOFStructuralFeatureClassImpl(MDFOutermostPackageImpl outermostPackage) {
		super(outermostPackage);
	}

	public Object refGetValue(RefObject obj) {
		return super.refGetValue(obj);
	}

	/**
	 * The string form goes through mdfGetValue, which here forwards to MDFClassImpl, while the
	 * RefObject form uses super.refGetValue directly, so an override of mdfGetValue would affect
	 * only this form.
	 */
	public Object refGetValue(String feature) {
		return mdfGetValue(feature);
	}

	public void refSetValue(RefObject obj, Object value) {
		super.refSetValue(obj, value);
	}

	public void refSetValue(String feature, Object value) {
		mdfSetValue(feature, value);
	}

	public Object refInvokeOperation(RefObject op, List args) {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	public Object refInvokeOperation(String op, List args) {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	public RefObject refCreateInstance(List args) {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	/**
	 * A null name throws NullPointerException before anything else; any other name ends in
	 * TypeMismatchException, so no struct is ever created here.
	 */
	public javax.jmi.reflect.RefStruct refCreateStruct(String elementName, List values) {
		if (elementName == null)
			throw new NullPointerException();
		throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
	}

	public javax.jmi.reflect.RefStruct refCreateStruct(RefObject structMetaObject, List values) {
		if (structMetaObject == null)
			throw new NullPointerException();
		throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
	}

	/**
	 * Same pattern as refCreateStruct: NullPointerException for a null enum type and
	 * TypeMismatchException for everything else, whatever the element name.
	 */
	public javax.jmi.reflect.RefEnum refCreateEnum(String enumType, String elementName) {
		if (enumType == null)
			throw new NullPointerException();
		throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
	}

	public javax.jmi.reflect.RefEnum refCreateEnum(RefObject enumerationMetaObject, String elementName) {
		if (enumerationMetaObject == null)
			throw new NullPointerException();
		throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
	}

	/**
	 * Null until refOutermostPackage first runs; afterwards it holds the ModelPackage meta object
	 * for reuse.
	 */
	private ModelPackage outermostPackage = null;

	public RefPackage refOutermostPackage() {
		if (outermostPackage == null)
			outermostPackage = (ModelPackage) repository.getMetaObject_2(ModelPackage.class);
		return outermostPackage;
	}

	private ModelPackage immediatePackage = null;

	/**
	 * Resolved by the same repository lookup as refOutermostPackage but cached in its own field,
	 * so each accessor repeats the lookup only until it has a non-null result.
	 */
	public RefPackage refImmediatePackage() {
		if (immediatePackage == null)
			immediatePackage = (ModelPackage) repository.getMetaObject_2(ModelPackage.class);
		return immediatePackage;
	}

	public String mdfGetMofName() {
		return "StructuralFeature";
	}

	public String refMofId() {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	/**
	 * Names the interface of the instances this proxy stands for, whereas mdfGetInterfaceClass
	 * names the proxy's own interface.
	 */
	public Class mdfGetInstanceInterfaceClass() {
		return StructuralFeature.class;
	}

	public void mdfAddValueBefore(String p0, Object p1, Object p2) {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	public void mdfModifyValue(String p0, Object p1, Object p2) {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	public Object mdfInvokeOperation(String name, List args) {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	public Class mdfGetInterfaceClass() {
		return StructuralFeatureClass.class;
	}

	private Collection allOfType = null;

	public Collection refAllOfType() {
		// Built once and cached. It spans this proxy and the two concrete subclass proxies, so
		// later calls reuse the same MDFAllTypeCollection.
		if (allOfType == null) {
			List typeList = new ArrayList();
			// The proxy's own meta object is fetched from the repository rather than taken from
			// this, and it comes first in the list, ahead of the Attribute and Reference proxies.
			typeList.add(repository.getMetaObject_2(StructuralFeatureClass.class));
			typeList.add(repository.getMetaObject_2(AttributeClass.class));
			typeList.add(repository.getMetaObject_2(ReferenceClass.class));
			allOfType = new MDFAllTypeCollection(typeList);
		}
		return allOfType;
	}

}
