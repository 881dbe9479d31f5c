/*
 * Represents one MOF association end. It holds four attributes: navigable, aggregation,
 * multiplicity and changeable. Each setter acts only when the value changes and brackets the
 * change with operationStarted and operationFinished, logging undo through a cached Method and
 * firing a property event. Two link lists exist: feature 100 holds the RefersTo referents and
 * feature 101 holds the Exposes referrers. The list callbacks, dispatched by feature ID, check new
 * referents and keep the opposite Reference and the association meta object in step. Access by
 * qualified-name string and by RefObject attribute both map onto the same typed getters and
 * setters, and anything unmatched falls through to MOFTypedElementImpl.
 */
package ru.jallezo.mdf.mof.impl.model;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.AggregationKind;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.AssociationEndClass;
import javax.jmi.model.Classifier;
import javax.jmi.model.Exposes;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.Reference;
import javax.jmi.model.RefersTo;
import javax.jmi.reflect.ClosureViolationException;
import javax.jmi.reflect.DuplicateException;
import javax.jmi.reflect.JmiException;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFFeatureListWrapper;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * Feature IDs 100 and 101 stand for the referent and referrer lists in every callback and in
 * mdfSetValueByID. All other IDs are passed to the superclass.
 */
public class MOFAssociationEndImpl extends MOFTypedElementImpl implements AssociationEnd {
    public MOFAssociationEndImpl(MDFOutermostPackageImpl extent) {
        super(extent);
    }

    public void mdfReplaceData(MDFObject newVersion, Class interfaceClass) {
        super.mdfReplaceData(newVersion, interfaceClass);
        // When newVersion is not an AssociationEnd, or the requested interface is not
        // AssociationEnd or a subtype, only the inherited part is copied.
        if (!(newVersion instanceof AssociationEnd) || !AssociationEnd.class.isAssignableFrom(interfaceClass)) {
            return;
        }
        // The cast assumes that any AssociationEnd passed in is this implementation.
        MOFAssociationEndImpl casted = (MOFAssociationEndImpl) newVersion;
        setNavigable(casted.isNavigable());
        setAggregation(casted.getAggregation());
        setMultiplicity(casted.getMultiplicity());
        setChangeable(casted.isChangeable());
        
        // Referents are copied into a HashSet before the source list is cleared, because clearing
        // empties the live list. Each Reference is therefore released from the old version before
        // collectionSetting attaches it here. The HashSet does not keep list order.
        Collection c = new HashSet(casted.getReferent100());
        casted.getReferent100().clear();
        collectionSetting(getReferent100(), c);
    }

    /**
     * This scans the containing Association's contents and skips non-ends and this end. It returns
     * null when no other end exists and throws when two or more exist. For contents [this,
     * someAttribute, endB] it returns endB.
     */
    public AssociationEnd otherEnd()
        throws JmiException {
        AssociationEnd other = null;
        AssociationEnd elem = null;
        boolean found = false;
        // The container must be an Association; any other container type fails with
        // ClassCastException.
        for (Iterator i = ((Association) getContainer()).getContents().iterator(); i.hasNext();) {
            Object next = i.next();
            if (!(next instanceof AssociationEnd)) {
                continue;
            }
            elem = (AssociationEnd) next;
            if (elem == this) {
                continue;
            }
            if (found) {
                throw new RuntimeException("found more than one other end of this AssociationEnd!");
            }
            found = true;
            other = elem;
        }
        return other;
    }

    /**
     * This field stays null until mdfSetValueByID(101, ...) installs a collection. Until then each
     * getReferrer101 call returns a new wrapper over feature 101.
     */
    private Collection referrer = null;

    public Collection getReferrer101() {
        checkExists();
        if (referrer == null) {
            return new MDFFeatureListWrapper(this, 101, true);
        }
        return referrer;
    }

    /**
     * This adds to the referrer list with internalAdd and records the Exposes link in the
     * association meta object. The list and the association's link set agree only if both steps
     * run.
     */
    public final void internalRefByReferrer101(Reference obj) {
        ((MDFListImpl) getReferrer101()).internalAdd(obj);
        ((MDFAssociationImpl) repository.getMetaObject(Exposes.class)).internalAddLink(this, obj);
    }

    /**
     * This removes the referrer and its Exposes link together, mirroring internalRefByReferrer101.
     */
    public final void internalUnrefByReferrer101(Reference obj) {
        ((MDFListImpl) getReferrer101()).internalRemove(obj);
        ((MDFAssociationImpl) repository.getMetaObject(Exposes.class)).internalRemoveLink(this, obj);
    }
    /**
     * Like referrer, this field is null until mdfSetValueByID(100, ...) sets it, and
     * getReferent100 wraps feature 100 meanwhile.
     */
    private Collection referent = null;

    public Collection getReferent100() {
        checkExists();
        if (referent == null) {
            return new MDFFeatureListWrapper(this, 100, true);
        }
        return referent;
    }

    /**
     * This is the same pairing as internalRefByReferrer101, but for the referent list and the
     * RefersTo association.
     */
    public final void internalRefByReferent100(Reference obj) {
        ((MDFListImpl) getReferent100()).internalAdd(obj);
        ((MDFAssociationImpl) repository.getMetaObject(RefersTo.class)).internalAddLink(this, obj);
    }

    public final void internalUnrefByReferent100(Reference obj) {
        ((MDFListImpl) getReferent100()).internalRemove(obj);
        ((MDFAssociationImpl) repository.getMetaObject(RefersTo.class)).internalRemoveLink(this, obj);
    }

    public Set mdfGetElementContents() {
        Set set = super.mdfGetElementContents();
        // Null entries from the inherited set are dropped, so callers see only real elements.
        set.remove(null);
        return set;
    }

    public Class mdfGetInterfaceClass() {
        return AssociationEnd.class;
    }

    /**
     * Both link lists are emptied through their wrappers before the inherited cleanup runs.
     * Removals from the referent list therefore pass through elementRemoved and unlink each
     * Reference.
     */
    public void cleanup() {
        getReferent100().clear();
        getReferrer101().clear();
        super.cleanup();
    }

    public void internalElementAdded(MDFListImpl list, int featureID, Object newValue) {
        // With events off, nothing is fired for any feature ID, and the superclass is not called
        // either.
        if (!needEvent()) {
            return;
        }
        switch (featureID) {
            case 100 :
                // An added referent is reported under the event name "referencedEnd", and an added
                // referrer under "exposedEnd".
                fireItemAdd("referencedEnd", newValue);

                break;
            case 101 :
                fireItemAdd("exposedEnd", newValue);

                break;
            default :
                super.internalElementAdded(list, featureID, newValue);

        }
    }

    public void internalElementRemoved(MDFListImpl list, int featureID, Object oldValue) {
        if (!needEvent()) {
            return;
        }
        // Removals use the same name mapping as internalElementAdded: 100 maps to "referencedEnd"
        // and 101 to "exposedEnd".
        switch (featureID) {
            case 100 :
                fireItemRemove("referencedEnd", oldValue);

                break;
            case 101 :
                fireItemRemove("exposedEnd", oldValue);

                break;
            default :
                super.internalElementRemoved(list, featureID, oldValue);

        }
    }

    /**
     * For referents the checks run in this order: null, outermost package, duplicate, then type.
     * The cast to MDFBaseObjectImpl comes before the Reference type check, so a foreign object
     * fails with ClassCastException. Feature 101 is validated only by the superclass.
     */
    public void canBeElementAdded(MDFListImpl list, int featureID, Object newValue) {
        switch (featureID) {
            case 100 :
                if (newValue == null) {
                    throw new NullPointerException();
                }
                if (mdfGetOutermostPackage() != ((MDFBaseObjectImpl) newValue).mdfGetOutermostPackage()) {
                    throw new ClosureViolationException(null, null);
                }
                if (list.contains(newValue)) {
                    throw new DuplicateException(newValue, this);
                }
                if (!(newValue instanceof Reference)) {
                    throw new TypeMismatchException(null, null, null);
                }
                break;
            default :
                super.canBeElementAdded(list, featureID, newValue);

        }
    }

    /**
     * For a new referent, the Reference is first told this end now refers to it, so both
     * directions match before undo logging and events.
     */
    public void elementAdded(MDFListImpl list, int listFeatureID, int pos, Object newValue) {
        switch (listFeatureID) {
            case 100 :
                ((MOFReferenceImpl) newValue).internalRefByReferencedEnd102(this);
                if (needUndo()) {
                    // The undo entry gets add as the action and remove as its inverse. In
                    // elementRemoved the pair is passed in reverse order.
                    logItemAdd((MDFListImpl) getReferent100(), _addMethod, _removeMethod, newValue);
                }
                if (needEvent()) {
                    fireItemAdd("javax.jmi.model.RefersTo.referent", newValue);
                }
                break;
            default :
                super.elementAdded(list, listFeatureID, pos, newValue);
        }
    }

    /**
     * This mirrors elementAdded: the Reference is unlinked first, then undo and event record the
     * removal.
     */
    public void elementRemoved(MDFListImpl list, int listFeatureID, int pos, Object oldValue) {
        switch (listFeatureID) {
            case 100 :
                ((MOFReferenceImpl) oldValue).internalUnrefByReferencedEnd102(this);
                if (needUndo()) {
                    logItemRemove((MDFListImpl) getReferent100(), _removeMethod, _addMethod, oldValue);
                }
                if (needEvent()) {
                    fireItemRemove("javax.jmi.model.RefersTo.referent", oldValue);
                }
                break;
            default :
                super.elementRemoved(list, listFeatureID, pos, oldValue);
        }
    }

    /**
     * Unboxing makes a null value for isNavigable or isChangeable fail with NullPointerException.
     * The two link features replace the whole list contents through collectionSetting.
     */
    public void mdfSetValue(String mdfFeatureQualifiedName, Object value) {
        if ("multiplicity".equals(mdfFeatureQualifiedName)) {
            setMultiplicity((MultiplicityType) value);
            return;
        }
        if ("isNavigable".equals(mdfFeatureQualifiedName)) {
            setNavigable(((Boolean) value).booleanValue());
            return;
        }
        if ("isChangeable".equals(mdfFeatureQualifiedName)) {
            setChangeable(((Boolean) value).booleanValue());
            return;
        }
        if ("aggregation".equals(mdfFeatureQualifiedName)) {
            setAggregation((AggregationKind) value);
            return;
        }
        if ("javax.jmi.model.RefersTo.referent".equals(mdfFeatureQualifiedName)) {
            collectionSetting(getReferent100(), (Collection) value);
            return;
        }
        if ("javax.jmi.model.Exposes.referrer".equals(mdfFeatureQualifiedName)) {
            collectionSetting(getReferrer101(), (Collection) value);
            return;
        }
        super.mdfSetValue(mdfFeatureQualifiedName, value);
    }

    /**
     * IDs 100 and 101 install the backing collection directly, with no checks, undo or events. IDs
     * 103 to 106 are accepted and ignored, and every other ID goes to the superclass.
     */
    public void mdfSetValueByID(int mdfFeatureID, Object value) {
        switch (mdfFeatureID) {
            case 100 :
                referent = (Collection) value;
                return;
            case 101 :
                referrer = (Collection) value;
                return;
            case 103 :
                return;
            case 104 :
                return;
            case 105 :
                return;
            case 106 :
                return;
            default :
                super.mdfSetValueByID(mdfFeatureID, value);
                return;
        }
    }

    /**
     * Both link features hold Reference elements.
     */
    public Class mdfGetFeatureElementType(String featureQualifiedName) {
        if ("javax.jmi.model.RefersTo.referent".equals(featureQualifiedName)) {
            return Reference.class;
        }
        if ("javax.jmi.model.Exposes.referrer".equals(featureQualifiedName)) {
            return Reference.class;
        }
        return super.mdfGetFeatureElementType(featureQualifiedName);
    }

    /**
     * The link features report Set as their type, and the flag attributes report the boxed
     * Boolean.
     */
    public Class mdfGetFeatureType(String featureQualifiedName) {
        if ("multiplicity".equals(featureQualifiedName)) {
            return MultiplicityType.class;
        }
        if ("isNavigable".equals(featureQualifiedName)) {
            return Boolean.class;
        }
        if ("isChangeable".equals(featureQualifiedName)) {
            return Boolean.class;
        }
        if ("aggregation".equals(featureQualifiedName)) {
            return AggregationKind.class;
        }
        if ("javax.jmi.model.RefersTo.referent".equals(featureQualifiedName)) {
            return Set.class;
        }
        if ("javax.jmi.model.Exposes.referrer".equals(featureQualifiedName)) {
            return Set.class;
        }
        return super.mdfGetFeatureType(featureQualifiedName);
    }

    /**
     * The flags are boxed afresh on each call. The link features return the live wrapper or the
     * installed collection.
     */
    public Object mdfGetValue(String featureQualifiedName) {
        if ("multiplicity".equals(featureQualifiedName)) {
            return getMultiplicity();
        }
        if ("isNavigable".equals(featureQualifiedName)) {
            return new Boolean(isNavigable());
        }
        if ("isChangeable".equals(featureQualifiedName)) {
            return new Boolean(isChangeable());
        }
        if ("aggregation".equals(featureQualifiedName)) {
            return getAggregation();
        }
        if ("javax.jmi.model.RefersTo.referent".equals(featureQualifiedName)) {
            return getReferent100();
        }
        if ("javax.jmi.model.Exposes.referrer".equals(featureQualifiedName)) {
            return getReferrer101();
        }
        return super.mdfGetValue(featureQualifiedName);
    }

    public void mdfGetReferences(Map references) {
        // A removed end contributes no references and does not ask the superclass for any.
        if (mdfIsRemoved()) {
            return;
        }
        super.mdfGetReferences(references);
    }

    /**
     * Removal goes through the list, so elementRemoved unlinks the Reference for referents.
     */
    public void mdfRemoveValue(String featureQualifiedName, Object elem) {
        if ("javax.jmi.model.RefersTo.referent".equals(featureQualifiedName)) {
            getReferent100().remove(elem);
            return;
        }
        if ("javax.jmi.model.Exposes.referrer".equals(featureQualifiedName)) {
            getReferrer101().remove(elem);
            return;
        }
        super.mdfRemoveValue(featureQualifiedName, elem);
    }

    // ******************************************************************
    // implementation of "navigable"
    // ******************************************************************

    private boolean navigable = false;
    /**
     * This is a reflective handle to the primitive setter, looked up once for the class and handed
     * to logPropertySet with the old and new values.
     */
    private static final Method navigableSetter = mdfGetMethod1(MOFAssociationEndImpl.class, "setNavigable", boolean.class);

    public final boolean isNavigable() {
        checkExists();
        return navigable;
    }

    public final Boolean isNavigableObject() {
        checkExists();
        return new Boolean(navigable);
    }

    /**
     * An unchanged value leaves no undo entry and fires no event. The finally block runs
     * operationFinished even if logging or firing throws.
     */
    public void setNavigable(boolean newValue) {
        operationStarted();
        try {
            if (navigable != newValue) {
                boolean oldValue = navigable;
                navigable = newValue;
                if (needUndo()) {
                    logPropertySet(navigableSetter, oldValue, newValue);
                }
                if (needEvent()) {
                    firePropertySet("isNavigable", oldValue, newValue);
                }
            }
        } finally {
            operationFinished();
        }
    }

    /**
     * A null value is rejected before unboxing, and a non-null one goes through the primitive
     * setter's undo and event path.
     */
    public final void setNavigable(Boolean newValue) {
        if (newValue == null) {
            throw new NullPointerException();
        }
        setNavigable(newValue.booleanValue());
    }

    // ******************************************************************
    // implementation of "aggregation"
    // ******************************************************************

    private AggregationKind aggregation = null;
    private static final Method aggregationSetter = mdfGetMethod1(MOFAssociationEndImpl.class, "setAggregation", AggregationKind.class);

    public final AggregationKind getAggregation() {
        checkExists();
        return aggregation;
    }

    public final void setAggregation(AggregationKind newValue) {
        operationStarted();
        try {
            // The comparison uses identity, so replacing a value with a distinct but equal
            // AggregationKind counts as a change and is logged.
            if (aggregation != newValue) {
                AggregationKind oldValue = aggregation;
                aggregation = newValue;
                if (needUndo()) {
                    logPropertySet(aggregationSetter, oldValue, newValue);
                }
                if (needEvent()) {
                    firePropertySet("aggregation", oldValue, newValue);
                }
            }
        } finally {
            operationFinished();
        }
    }

    private MultiplicityType multiplicity = null;
    private static final Method multiplicitySetter = mdfGetMethod1(MOFAssociationEndImpl.class, "setMultiplicity", MultiplicityType.class);

    public final MultiplicityType getMultiplicity() {
        checkExists();
        return multiplicity;
    }

    public final void setMultiplicity(MultiplicityType newValue) {
        operationStarted();
        try {
            // Like aggregation, multiplicity is compared by reference, so an equal but distinct
            // MultiplicityType still produces an undo entry and an event.
            if (multiplicity != newValue) {
                MultiplicityType oldValue = multiplicity;
                multiplicity = newValue;
                if (needUndo()) {
                    logPropertySet(multiplicitySetter, oldValue, newValue);
                }
                if (needEvent()) {
                    firePropertySet("multiplicity", oldValue, newValue);
                }
            }
        } finally {
            operationFinished();
        }
    }

    private boolean changeable = false;
    private static final Method changeableSetter = mdfGetMethod1(MOFAssociationEndImpl.class, "setChangeable", boolean.class);

    public final boolean isChangeable() {
        checkExists();
        return changeable;
    }

    public final Boolean isChangeableObject() {
        checkExists();
        return new Boolean(changeable);
    }

    public void setChangeable(boolean newValue) {
        operationStarted();
        try {
            if (changeable != newValue) {
                boolean oldValue = changeable;
                changeable = newValue;
                if (needUndo()) {
                    logPropertySet(changeableSetter, oldValue, newValue);
                }
                if (needEvent()) {
                    firePropertySet("isChangeable", oldValue, newValue);
                }
            }
        } finally {
            operationFinished();
        }
    }

    public final void setChangeable(Boolean newValue) {
        if (newValue == null) {
            throw new NullPointerException();
        }
        setChangeable(newValue.booleanValue());
    }

    /**
     * An attribute matches only as Model.AssociationEnd.<name>. The flags come back boxed, and
     * unmatched attributes go to MOFTypedElementImpl.
     */
    public Object refGetValue(RefObject attribute) {
        if (checkQualifiedName(attribute, "Model", "AssociationEnd", "isNavigable")) {
            return isNavigableObject();
        } else if (checkQualifiedName(attribute, "Model", "AssociationEnd", "aggregation")) {
            return getAggregation();
        } else if (checkQualifiedName(attribute, "Model", "AssociationEnd", "multiplicity")) {
            return getMultiplicity();
        } else if (checkQualifiedName(attribute, "Model", "AssociationEnd", "isChangeable")) {
            return isChangeableObject();
        }
        return super.refGetValue(attribute);
    }

    public Object refGetValue(String attrName) {
        return mdfGetValue(attrName);
    }

    public void refSetValue(RefObject attribute, Object newValue) {
        if (checkQualifiedName(attribute, "Model", "AssociationEnd", "isNavigable")) {
            // The cast selects the Boolean overload, so a null value throws NullPointerException
            // instead of setting false.
            setNavigable((Boolean)newValue);
        } else if (checkQualifiedName(attribute, "Model", "AssociationEnd", "aggregation")) {
            setAggregation((AggregationKind)newValue);
        } else if (checkQualifiedName(attribute, "Model", "AssociationEnd", "multiplicity")) {
            setMultiplicity((MultiplicityType)newValue);
        } else if (checkQualifiedName(attribute, "Model", "AssociationEnd", "isChangeable")) {
            setChangeable((Boolean)newValue);
        } else {
            super.refSetValue(attribute, newValue);
        }
    }

    public void refSetValue(String attrName, Object newValue) {
        mdfSetValue(attrName, newValue);
    }

    public Object refInvokeOperation(RefObject operation, List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object refInvokeOperation(String opName, List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public RefObject refMetaObject() {
        // This and the two package queries below are answered by the AssociationEndClass proxy, so
        // instances and their class report the same packages.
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
    private MDFClass metaClass = null;

    public RefClass refGetClass() {
        // The class proxy is looked up from the repository on first use and then cached in
        // metaClass.
        if (metaClass == null) {
            metaClass = (MDFClass) repository.getMetaObject(AssociationEndClass.class);
        }
        return metaClass;
    }

    public Collection refVerify(boolean upToOutermostPackage) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public List internalGetOppositeCollection(int feature, Object obj) {
        return super.internalGetOppositeCollection(feature, obj);
    }

    public String refNLSName() {
        if (getContainer() != null) {
            Classifier type = null;
            String typeName = "";
            // When there is no opposite end, both prefixes stay empty and the key is just this
            // end's name.
            AssociationEnd opposite = MDFObjectUtil.getOppositeAssociationEnd(this);
            if (opposite != null) {
                type = opposite.getType();
                typeName = type.getName() + ".";
            }
            String assocNamespaceName = "";
            if (type != null) {
                // The namespace is the container of the opposite end's type, not this end's own
                // container.
                assocNamespaceName = type.getContainer().getName() + ".";
            }
            // qualified key: <namespace>.<opposite type>.<end name>
            String assocEndName = assocNamespaceName + typeName + getName();
            // The end's own name is passed as the second argument, next to the qualified key.
            return ((MDFObject) this).mdfGetOutermostPackage().refNLSName(assocEndName, getName());
        } else {
            return super.refNLSName();            
        }
    }
}
