/*
 * Abstract base for MOF Feature model elements that adds two single-valued attributes, scope and
 * visibility, to MOFModelElementImpl. The name-based paths (mdfGetValue, mdfSetValue) and the
 * meta-object paths (refGetValue, refSetValue) all call the same getters and setters. The getters
 * run checkExists first, and the setters bracket each change with operationStarted and
 * operationFinished. A changed value is logged for undo through a reflective Method handle and
 * published as a property event. mdfReplaceData copies both attributes from another feature
 * through those setters.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.Feature;
import javax.jmi.model.FeatureClass;
import javax.jmi.model.ScopeKind;
import javax.jmi.model.VisibilityKind;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public abstract class MOFFeatureImpl extends MOFModelElementImpl implements Feature {

	public MOFFeatureImpl(MDFOutermostPackageImpl outermostPackage) {
		super(outermostPackage);
	}

	/**
	 * Copies the superclass data, then scope and visibility through the public setters, so the
	 * copy is logged for undo and fires events like any other edit; the source must be a
	 * MOFFeatureImpl or the cast throws.
	 */
	public void mdfReplaceData(MDFObject source, Class iface) {
		super.mdfReplaceData(source, iface);
		if (source instanceof Feature) {
			if (Feature.class.isAssignableFrom(iface)) {
				MOFFeatureImpl origin = (MOFFeatureImpl) source;
				setScope(origin.getScope());
				setVisibility(origin.getVisibility());
			}
		}
	}

	public java.util.Set mdfGetElementContents() {
		Set set = super.mdfGetElementContents();
		// Drops a null entry from the superclass set, so callers never see null among the
		// contents.
		set.remove(null);
		return set;
	}

	public Class mdfGetInterfaceClass() {
		return Feature.class;
	}

	public void cleanup() {
		super.cleanup();
	}

	public void canBeElementAdded(MDFListImpl list, int listID, Object obj) {
		super.canBeElementAdded(list, listID, obj);
	}

	public void elementAdded(MDFListImpl list, int listID, int listIndex, Object obj) {
		super.elementAdded(list, listID, listIndex, obj);
	}

	public void elementRemoved(MDFListImpl list, int listID, int listIndex, Object obj) {
		super.elementRemoved(list, listID, listIndex, obj);
	}

	public void mdfSetValue(String feature, Object value) {
		if ("visibility".equals(feature)) {
			setVisibility((VisibilityKind) value);
			return ;
		}
		if ("scope".equals(feature)) {
			setScope((ScopeKind) value);
			return ;
		}
		super.mdfSetValue(feature, value);
	}

	/**
	 * Ids 133 and 134 are accepted but change nothing; every other id goes to the superclass.
	 */
	public void mdfSetValueByID(int id, Object value) {
		switch (id) {
		case 133:
			return ;
		case 134:
			return ;
		default:
			super.mdfSetValueByID(id, value);
			return ;
		}
	}

	public Class mdfGetFeatureElementType(String feature) {
		return super.mdfGetFeatureElementType(feature);
	}

	public Class mdfGetFeatureType(String feature) {
		if ("visibility".equals(feature))
			return VisibilityKind.class;
		if ("scope".equals(feature))
			return ScopeKind.class;
		return super.mdfGetFeatureType(feature);
	}

	public Object mdfGetValue(String feature) {
		if ("visibility".equals(feature))
			return getVisibility();
		if ("scope".equals(feature))
			return getScope();
		return super.mdfGetValue(feature);
	}

	public void mdfGetReferences(Map map) {
		if (mdfIsRemoved())
			return ;
		super.mdfGetReferences(map);
	}

	public void mdfRemoveValue(String feature, Object value) {
		super.mdfRemoveValue(feature, value);
	}

	private ScopeKind scope = null;
	/**
	 * Resolved once when the class loads; logPropertySet keeps it so undo can call setScope again
	 * with the old value.
	 */
	private static final Method setScopeMethod = mdfGetMethod1(MOFFeatureImpl.class, "setScope", ScopeKind.class);

	public final ScopeKind getScope() {
		checkExists();
		return scope;
	}

	/**
	 * The try/finally makes operationFinished run even if logging or event firing throws. The test
	 * is by reference, so passing the current object does nothing, while a change from null to a
	 * value S logs and fires the pair (null, S).
	 */
	public final void setScope(ScopeKind value) {
		operationStarted();
		try {
			if (scope != value) {
				ScopeKind oldValue = scope;
				scope = value;
				if (needUndo())
					logPropertySet(setScopeMethod, oldValue, value);
				if (needEvent())
					firePropertySet("scope", oldValue, value);
			}
		} finally {
			operationFinished();
		}
	}

	private VisibilityKind visibility = null;
	private static final Method setVisibilityMethod = mdfGetMethod1(MOFFeatureImpl.class, "setVisibility", VisibilityKind.class);

	public final VisibilityKind getVisibility() {
		checkExists();
		return visibility;
	}

	/**
	 * Same pattern as setScope: a call with the same instance does nothing, and any other value is
	 * logged with setVisibilityMethod and fired as a "visibility" event.
	 */
	public final void setVisibility(VisibilityKind value) {
		operationStarted();
		try {
			if (visibility != value) {
				VisibilityKind oldValue = visibility;
				visibility = value;
				if (needUndo())
					logPropertySet(setVisibilityMethod, oldValue, value);
				if (needEvent())
					firePropertySet("visibility", oldValue, value);
			}
		} finally {
			operationFinished();
		}
	}

	public Object refGetValue(RefObject obj) {
		if (checkQualifiedName(obj, "Model", "Feature", "scope"))
			return getScope();
		if (checkQualifiedName(obj, "Model", "Feature", "visibility"))
			return getVisibility();
		return super.refGetValue(obj);
	}

	public Object refGetValue(String feature) {
		return mdfGetValue(feature);
	}

	/**
	 * The name checks run in order, scope then visibility, and the value is cast to that
	 * attribute's kind; a wrong type throws ClassCastException.
	 */
	public void refSetValue(RefObject obj, Object value) {
		if (checkQualifiedName(obj, "Model", "Feature", "scope"))
			setScope((ScopeKind) value);
		else if (checkQualifiedName(obj, "Model", "Feature", "visibility"))
			setVisibility((VisibilityKind) value);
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
	 * Looked up once from the FeatureClass proxy; the meta-object and both package accessors above
	 * go through this cached class.
	 */
	public RefClass refGetClass() {
		if (refClassCache == null)
			refClassCache = (MDFClass) repository.getMetaObject_2(FeatureClass.class);
		return refClassCache;
	}

	public Collection refVerify(boolean recursive) {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	public List internalGetOppositeCollection(int id, Object obj) {
		return super.internalGetOppositeCollection(id, obj);
	}

}
