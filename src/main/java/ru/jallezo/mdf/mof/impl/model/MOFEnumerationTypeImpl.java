/*
 * Implements the JMI EnumerationType model element on top of MOFDataTypeImpl by adding one ordered
 * feature, labels, with internal list id 129 and String elements. The name-based accessors
 * (mdfGetValue, mdfSetValue, mdfRemoveValue, mdfGetFeatureType, mdfGetFeatureElementType) and the
 * meta-object accessors (refGetValue, refSetValue) each test for labels first and otherwise
 * delegate to the superclass. Edits to the labels list come back through elementAdded and
 * elementRemoved with id 129, where they are logged for undo and published as "labels" events when
 * needUndo or needEvent allow. The class proxy is looked up from the repository on first use and
 * cached.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.EnumerationType;
import javax.jmi.model.EnumerationTypeClass;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFFeatureListWrapper;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFEnumerationTypeImpl extends MOFDataTypeImpl implements EnumerationType {

	public MOFEnumerationTypeImpl(MDFOutermostPackageImpl outermostPackage) {
		super(outermostPackage);
	}

	/**
	 * Copies the superclass data first, then moves labels only when the source is an
	 * EnumerationType and iface is EnumerationType or one of its subtypes; the source must be a
	 * MOFEnumerationTypeImpl, since the cast otherwise throws ClassCastException.
	 */
	public void mdfReplaceData(MDFObject source, Class iface) {
		super.mdfReplaceData(source, iface);
		if (source instanceof EnumerationType) {
			if (EnumerationType.class.isAssignableFrom(iface)) {
				MOFEnumerationTypeImpl origin = (MOFEnumerationTypeImpl) source;

				// The snapshot must be taken before the clear, because clearing empties the very
				// list being read and nothing would be left to transfer; after this the origin's
				// labels are empty and this object holds them.
				ArrayList list = new ArrayList(origin.getLabels());
				origin.getLabels().clear();

				collectionSetting(getLabels129(), list);
			}
		}
	}

	public java.util.Set mdfGetElementContents() {
		Set set = super.mdfGetElementContents();
		set.remove(null);  // this causes, that key null won't appear anywhere.
		return set;
	}

	public Class mdfGetInterfaceClass() {
		return EnumerationType.class;
	}

	public void cleanup() {
		super.cleanup();
	}

	public void canBeElementAdded(MDFListImpl list, int listID, Object obj) {
		super.canBeElementAdded(list, listID, obj);
	}

	/**
	 * For list id 129 the add is logged with _removeAtMethod as its inverse, so undo removes the
	 * item at the same index, and the event carries that index; any other id is handled by the
	 * superclass.
	 */
	public void elementAdded(MDFListImpl list, int listID, int listIndex, Object obj) {
		switch (listID) {
		case 129:
			if (needUndo())
				logItemAddAt(list, _addAtMethod, _removeAtMethod, obj, listIndex);
			if (needEvent())
				fireItemAddAt("labels", obj, listIndex);
			break;
		default:
			super.elementAdded(list, listID, listIndex, obj);
		}
	}

	/**
	 * Mirror of elementAdded: for id 129 the removal is logged with _addAtMethod as its inverse so
	 * undo reinserts obj at listIndex.
	 */
	public void elementRemoved(MDFListImpl list, int listID, int listIndex, Object obj) {
		switch (listID) {
		case 129:
			if (needUndo())
				logItemRemoveAt(list, _removeAtMethod, _addAtMethod, obj, listIndex);
			if (needEvent())
				fireItemRemoveAt("labels", obj, listIndex);
			break;
		default:
			super.elementRemoved(list, listID, listIndex, obj);
		}
	}

	public void mdfSetValue(String feature, Object value) {
		if ("labels".equals(feature)) {
			collectionSetting(getLabels129(), (Collection) value);
			return ;
		}
		super.mdfSetValue(feature, value);
	}

	/**
	 * Replaces the backing list reference outright, with no undo entry and no event, unlike
	 * mdfSetValue which copies contents through collectionSetting; a value that is not a List
	 * throws ClassCastException.
	 */
	public void mdfSetValueByID(int id, Object value) {
		switch (id) {
		case 129:
			labels = (List) value;
			return ;
		default:
			super.mdfSetValueByID(id, value);
			return ;
		}
	}

	public Class mdfGetFeatureElementType(String feature) {
		if ("labels".equals(feature))
			return String.class;
		return super.mdfGetFeatureElementType(feature);
	}

	public Class mdfGetFeatureType(String feature) {
		if ("labels".equals(feature))
			return List.class;
		return super.mdfGetFeatureType(feature);
	}

	public Object mdfGetValue(String feature) {
		if ("labels".equals(feature))
			return getLabels();
		return super.mdfGetValue(feature);
	}

	public void mdfGetReferences(Map map) {
		if (mdfIsRemoved())
			return ;
		super.mdfGetReferences(map);
	}

	public void mdfRemoveValue(String feature, Object value) {
		if ("labels".equals(feature)) {
			getLabels129().remove(value);
			return ;
		}
		super.mdfRemoveValue(feature, value);
	}

	/**
	 * Stays null until mdfSetValueByID(129, ...) assigns a list; while null, getLabels129 hands
	 * out wrappers instead.
	 */
	private List labels = null;

	/**
	 * While labels is null, each call builds a new MDFFeatureListWrapper bound to this object and
	 * id 129, so two calls return different wrapper objects.
	 */
	public List getLabels129() {
		if (labels == null)
			return new MDFFeatureListWrapper(this, 129, true);
		else
			return labels;
	}

	/**
	 * Public accessor that runs checkExists before returning the list; internal callers such as
	 * mdfReplaceData and mdfRemoveValue use getLabels129 and skip that check.
	 */
	public final List getLabels() {
		checkExists();
		return getLabels129();
	}

	public Object refGetValue(RefObject obj) {
		// Matches the meta-object by package, class and feature name, here Model, EnumerationType
		// and labels.
		if (checkQualifiedName(obj, "Model", "EnumerationType", "labels"))
			return getLabels();
		return super.refGetValue(obj);
	}

	public Object refGetValue(String feature) {
		return mdfGetValue(feature);
	}

	public void refSetValue(RefObject obj, Object value) {
		if (checkQualifiedName(obj, "Model", "EnumerationType", "labels"))
			collectionSetting(getLabels129(), (Collection) value);
		else
			super.refSetValue(obj, value);
	}

	public void refSetValue(String feature, Object value) {
		mdfSetValue(feature, value);
	}

	public Object refInvokeOperation(RefObject obj, List args) {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	public Object refInvokeOperation(String feature, List args) {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	public RefObject refMetaObject() {
		return refGetClass().refMetaObject();
	}

	public RefPackage refImmediatePackage() {
		return refGetClass().refImmediatePackage();
	}

	public RefPackage refOutermostPackage() {
		return refGetClass().refOutermostPackage();
	}

	public String refMofId() {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	private MDFClass refClassCache = null;

	/**
	 * The first call resolves the EnumerationTypeClass proxy and later calls reuse it;
	 * refMetaObject, refImmediatePackage and refOutermostPackage all go through this cached proxy.
	 */
	public RefClass refGetClass() {
		if (refClassCache == null)
			refClassCache = (MDFClass) repository.getMetaObject_2(EnumerationTypeClass.class);
		return refClassCache;
	}

	public Collection refVerify(boolean recursive) {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	public List internalGetOppositeCollection(int id, Object obj) {
		return super.internalGetOppositeCollection(id, obj);
	}

}
