/*
 * Serves as the class proxy for Model::Namespace and offers no struct or enum types. Feature reads
 * and writes by name go through mdfGetValue and mdfSetValue to MDFClassImpl, and the RefObject
 * forms go straight to the superclass. Both owning packages resolve to the ModelPackage meta
 * object, looked up in the repository on first use and cached. refAllOfType gathers the class
 * proxies of Namespace and seventeen listed types in all into one MDFAllTypeCollection kept for
 * later calls.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jmi.model.AliasTypeClass;
import javax.jmi.model.AssociationClass;
import javax.jmi.model.BehavioralFeatureClass;
import javax.jmi.model.ClassifierClass;
import javax.jmi.model.CollectionTypeClass;
import javax.jmi.model.DataTypeClass;
import javax.jmi.model.EnumerationTypeClass;
import javax.jmi.model.GeneralizableElementClass;
import javax.jmi.model.MOFContainerClass;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.MofClassClass;
import javax.jmi.model.MofExceptionClass;
import javax.jmi.model.MofFileClass;
import javax.jmi.model.MofPackageClass;
import javax.jmi.model.Namespace;
import javax.jmi.model.NamespaceClass;
import javax.jmi.model.OperationClass;
import javax.jmi.model.PrimitiveTypeClass;
import javax.jmi.model.StructureTypeClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * Class proxy for the abstract Namespace. It creates no instances itself: refCreateInstance
 * throws. refAllOfType collects the instances of every namespace class proxy.
 */
public class MOFNamespaceClassImpl extends MDFClassImpl implements NamespaceClass {

	/**
	 * refSetValue(String, Object) also ends here, so both string-keyed writes reach MDFClassImpl
	 * the same way.
	 */
	public void mdfSetValue(String feature, Object value) {
		super.mdfSetValue(feature, value);
	}

	/**
	 * The body is empty: any id and value are accepted and nothing changes.
	 */
	public void mdfSetValueByID(int id, Object value) {
	}

	public Class mdfGetFeatureElementType(String feature) {
		return super.mdfGetFeatureElementType(feature);
	}

	public Class mdfGetFeatureType(String feature) {
		return super.mdfGetFeatureType(feature);
	}

	/**
	 * refGetValue(String) reads through this method, so both string-keyed reads share the
	 * MDFClassImpl lookup.
	 */
	public Object mdfGetValue(String feature) {
		return super.mdfGetValue(feature);
	}

	public void mdfGetReferences(Map map) {
		super.mdfGetReferences(map);
	}

	public void mdfRemoveValue(String feature, Object value) {
		super.mdfRemoveValue(feature, value);
	}

	/**
	 * The outermost package goes to MDFClassImpl; the repository field used for the lookups below
	 * is inherited.
	 */
	public MOFNamespaceClassImpl(MDFOutermostPackageImpl outermostPackage) {
		super(outermostPackage);
	}

	public Object refGetValue(RefObject obj) {
		return super.refGetValue(obj);
	}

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

	public javax.jmi.reflect.RefStruct refCreateStruct(String elementName, List values) {
		// After the null check every struct name is refused with TypeMismatchException, so no name
		// leads to a struct.
		if (elementName == null)
			throw new NullPointerException();
		throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
	}

	public javax.jmi.reflect.RefStruct refCreateStruct(RefObject structMetaObject, List values) {
		// Same rule as the string form: null gives NullPointerException, any other meta object
		// TypeMismatchException.
		if (structMetaObject == null)
			throw new NullPointerException();
		throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
	}

	public javax.jmi.reflect.RefEnum refCreateEnum(String enumType, String elementName) {
		// After the null check every enum name is refused, so this proxy creates no enum values.
		if (enumType == null)
			throw new NullPointerException();
		throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
	}

	public javax.jmi.reflect.RefEnum refCreateEnum(RefObject enumerationMetaObject, String elementName) {
		// Same rule as the string form: null gives NullPointerException, any other meta object
		// TypeMismatchException.
		if (enumerationMetaObject == null)
			throw new NullPointerException();
		throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
	}

	/**
	 * Stays null until the first refOutermostPackage call.
	 */
	private ModelPackage outermostPackage = null;

	public RefPackage refOutermostPackage() {
		// Looked up once; the immediate package below resolves to the ModelPackage meta object the
		// same way.
		if (outermostPackage == null)
			outermostPackage = (ModelPackage) repository.getMetaObject_2(ModelPackage.class);
		return outermostPackage;
	}

	private ModelPackage immediatePackage = null;

	public RefPackage refImmediatePackage() {
		if (immediatePackage == null)
			immediatePackage = (ModelPackage) repository.getMetaObject_2(ModelPackage.class);
		return immediatePackage;
	}

	public String mdfGetMofName() {
		// The MOF name matches the interface name here, unlike the MofPackage proxy, whose MOF
		// name is Package.
		return "Namespace";
	}

	public String refMofId() {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	public Class mdfGetInstanceInterfaceClass() {
		// Names the instance interface Namespace, while mdfGetInterfaceClass names this proxy's
		// interface NamespaceClass.
		return Namespace.class;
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
		return NamespaceClass.class;
	}

	private Collection allOfType = null;

	public Collection refAllOfType() {
		// Built once and cached. It spans this proxy and the proxies of every subtype of
		// Namespace, abstract or not, so later calls reuse the same MDFAllTypeCollection.
		if (allOfType == null) {
			// Seventeen entries follow, one per class proxy: Namespace first, then sixteen others,
			// each fetched from the repository by its interface.
			List typeList = new ArrayList();
			typeList.add(repository.getMetaObject_2(NamespaceClass.class));
			typeList.add(repository.getMetaObject_2(GeneralizableElementClass.class));
			typeList.add(repository.getMetaObject_2(ClassifierClass.class));
			typeList.add(repository.getMetaObject_2(MofClassClass.class));
			typeList.add(repository.getMetaObject_2(MofFileClass.class));
			typeList.add(repository.getMetaObject_2(DataTypeClass.class));
			typeList.add(repository.getMetaObject_2(PrimitiveTypeClass.class));
			typeList.add(repository.getMetaObject_2(EnumerationTypeClass.class));
			typeList.add(repository.getMetaObject_2(CollectionTypeClass.class));
			typeList.add(repository.getMetaObject_2(StructureTypeClass.class));
			typeList.add(repository.getMetaObject_2(AliasTypeClass.class));
			typeList.add(repository.getMetaObject_2(AssociationClass.class));
			typeList.add(repository.getMetaObject_2(MofPackageClass.class));
			typeList.add(repository.getMetaObject_2(MOFContainerClass.class));
			typeList.add(repository.getMetaObject_2(BehavioralFeatureClass.class));
			typeList.add(repository.getMetaObject_2(OperationClass.class));
			typeList.add(repository.getMetaObject_2(MofExceptionClass.class));
			// The collection receives only this list, so a new Namespace subtype needs its class
			// proxy added above to be part of it.
			allOfType = new MDFAllTypeCollection(typeList);
		}
		return allOfType;
	}

}
