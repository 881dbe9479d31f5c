package ru.jallezo.mdf.mof.impl.model;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Reference;
import javax.jmi.model.ReferenceClass;
import javax.jmi.model.RefersTo;
import javax.jmi.reflect.RefAssociation;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * A MOF Reference: a structural feature of a class that exposes an association end. Feature 102
 * is the referenced end (RefersTo, opposite end: the association end's referent set 100), feature
 * 113 the exposed end (Exposes, opposite end: the association end's referrer set 101). Both are
 * single-valued; setting one moves this reference from the old end's set to the new end's set.
 */
public class MOFReferenceImpl extends MOFStructuralFeatureImpl implements Reference {

    public MOFReferenceImpl(MDFOutermostPackageImpl outermostPackage) {
        super(outermostPackage);
    }

    /**
     * Both ends are moved from the replaced reference to this one: cleared on the source first, so
     * the association end never lists both references, then set here.
     */
    @Override
    public void mdfReplaceData(MDFObject object, Class modelInterface) {
        super.mdfReplaceData(object, modelInterface);
        // The ends are carried over only when the source is a Reference and the model interface is
        // Reference or a subtype of it; in every other case only the inherited data is replaced.
        if (object instanceof Reference && Reference.class.isAssignableFrom(modelInterface)) {
            // The instanceof test checks only the interface, but the source's 102 and 113
            // accessors are used directly, so any Reference passed here has to be a
            // MOFReferenceImpl.
            MOFReferenceImpl source = (MOFReferenceImpl) object;
            AssociationEnd referenced = source.getReferencedEnd102();
            if (referenced != null) {
                source.setReferencedEnd102(null);
                setReferencedEnd102(referenced);
            }
            AssociationEnd exposed = source.getExposedEnd113();
            if (exposed != null) {
                source.setExposedEnd113(null);
                setExposedEnd113(exposed);
            }
        }
    }

    // Attribute referencedEnd @{ 102 }

    private AssociationEnd referencedEnd = null;

    /**
     * Reflective handle recorded with undo entries, so undo replays setReferencedEnd102 with the
     * old value.
     */
    private static final Method referencedEndSetter = mdfGetMethod1(MOFReferenceImpl.class, "setReferencedEnd102", AssociationEnd.class);

    @Override
    public AssociationEnd getReferencedEnd() {
        return getReferencedEnd102();
    }

    @Override
    public void setReferencedEnd(AssociationEnd value) {
        // setReferencedEnd102 opens its own operation as well, so this call nests one operation
        // inside another.
        operationStarted();
        try {
            setReferencedEnd102(value);
        } finally {
            operationFinished();
        }
    }

    public AssociationEnd getReferencedEnd102() {
        // The getters reach the field through here and so go through checkExists. The internal
        // callbacks below read and write the field directly, without that check.
        checkExists();
        return referencedEnd;
    }

    /**
     * The old end drops this reference from its referents before the new end adds it; then the
     * field is set, undo logged and the event fired. Setting the same end again does nothing.
     */
    public final void setReferencedEnd102(AssociationEnd value) {
        operationStarted();
        try {
            // Identity, not equals, decides whether anything changes. A different but equal end
            // still goes through the full move.
            if (referencedEnd != value) {
                AssociationEnd oldValue = referencedEnd;
                if (oldValue != null)
                    ((MOFAssociationEndImpl) oldValue).internalUnrefByReferent100(this);
                if (value != null)
                    ((MOFAssociationEndImpl) value).internalRefByReferent100(this);
                referencedEnd = value;
                // Undo and event happen only on a real change, and both come after the field
                // already holds the new value.
                if (needUndo())
                    logPropertySet(referencedEndSetter, oldValue, value);
                if (needEvent())
                    firePropertySet("referencedEnd", oldValue, value);
            }
        } finally {
            operationFinished();
        }
    }

    /**
     * Called from the association end, which has already added this reference to its referents:
     * this end leaves its old association end, takes the new one and adds the RefersTo link,
     * without calling back.
     */
    public final void internalRefByReferencedEnd102(AssociationEnd value) {
        // Only the field update and the event depend on a change. The RefersTo link below is added
        // even when the field already holds value.
        if (referencedEnd != value) {
            if (referencedEnd != null)
                ((MOFAssociationEndImpl) referencedEnd).getReferent100().remove(this);
            // The old value is read after the removal from the old end's referents, so the event
            // reports whatever the field holds at that point.
            AssociationEnd oldValue = referencedEnd;
            referencedEnd = value;
            if (needEvent())
                firePropertySet("referencedEnd", oldValue, value);
        }
        ((MDFAssociationImpl) (RefAssociation) repository.getMetaObject_2(RefersTo.class)).internalAddLink(this, value);
    }

    /**
     * Called from the association end when it drops this reference: the field is cleared and the
     * RefersTo link to the given end removed.
     */
    public final void internalUnrefByReferencedEnd102(AssociationEnd value) {
        // The field is cleared whichever end is passed. Unlike setReferencedEnd102, this path logs
        // no undo entry.
        AssociationEnd oldValue = referencedEnd;
        referencedEnd = null;
        if (needEvent())
            firePropertySet("referencedEnd", oldValue, null);
        ((MDFAssociationImpl) (RefAssociation) repository.getMetaObject_2(RefersTo.class)).internalRemoveLink(this, value);
    }

    // Attribute exposedEnd @{ 113 }

    private AssociationEnd exposedEnd = null;

    /**
     * Same role as referencedEndSetter: undo replays setExposedEnd113 with the old value.
     */
    private static final Method exposedEndSetter = mdfGetMethod1(MOFReferenceImpl.class, "setExposedEnd113", AssociationEnd.class);

    @Override
    public AssociationEnd getExposedEnd() {
        return getExposedEnd113();
    }

    @Override
    public void setExposedEnd(AssociationEnd value) {
        operationStarted();
        try {
            setExposedEnd113(value);
        } finally {
            operationFinished();
        }
    }

    public AssociationEnd getExposedEnd113() {
        checkExists();
        return exposedEnd;
    }

    /**
     * The old end drops this reference from its referrers (with the Exposes link) before the new
     * end adds it. Setting the same end again does nothing.
     */
    public final void setExposedEnd113(AssociationEnd value) {
        operationStarted();
        try {
            if (exposedEnd != value) {
                AssociationEnd oldValue = exposedEnd;
                if (oldValue != null)
                    ((MOFAssociationEndImpl) oldValue).internalUnrefByReferrer101(this);
                if (value != null)
                    ((MOFAssociationEndImpl) value).internalRefByReferrer101(this);
                exposedEnd = value;
                if (needUndo())
                    logPropertySet(exposedEndSetter, oldValue, value);
                if (needEvent())
                    firePropertySet("exposedEnd", oldValue, value);
            }
        } finally {
            operationFinished();
        }
    }

    /**
     * Null entries of the inherited contents are not reported.
     */
    @Override
    public Set mdfGetElementContents() {
        Set result = super.mdfGetElementContents();
        // The inherited set is changed in place, so super.mdfGetElementContents has to return a
        // mutable set.
        result.remove(null);
        return result;
    }

    @Override
    public Class mdfGetInterfaceClass() {
        return Reference.class;
    }

    /**
     * Both ends are cleared before the inherited cleanup, so the association ends stop listing
     * this reference.
     */
    @Override
    public void cleanup() {
        setReferencedEnd102(null);
        setExposedEnd113(null);
        super.cleanup();
    }

    @Override
    public void canBeElementAdded(MDFListImpl featureList, int featureID, Object element) {
        super.canBeElementAdded(featureList, featureID, element);
    }

    @Override
    public void elementAdded(MDFListImpl featureList, int featureID, int index, Object element) {
        super.elementAdded(featureList, featureID, index, element);
    }

    @Override
    public void elementRemoved(MDFListImpl featureList, int featureID, int index, Object element) {
        super.elementRemoved(featureList, featureID, index, element);
    }

    @Override
    public void mdfSetValue(String featureName, Object value) {
        if ("referencedEnd".equals(featureName)) {
            // A value that is not an AssociationEnd fails the cast with ClassCastException before
            // any end is touched.
            setReferencedEnd102((AssociationEnd) value);
            return;
        }
        if ("exposedEnd".equals(featureName)) {
            setExposedEnd113((AssociationEnd) value);
            return;
        }
        super.mdfSetValue(featureName, value);
    }

    /**
     * The ids 102 and 113 are single-valued ends without backing list; they are ignored here.
     */
    @Override
    public void mdfSetValueByID(int featureID, Object value) {
        switch (featureID) {
            case 102 : // referencedEnd
                return;
            case 113 : // exposedEnd
                return;
            default :
                super.mdfSetValueByID(featureID, value);
        }
    }

    @Override
    public Class mdfGetFeatureElementType(String featureName) {
        return super.mdfGetFeatureElementType(featureName);
    }

    @Override
    public Class mdfGetFeatureType(String featureName) {
        if ("referencedEnd".equals(featureName))
            return AssociationEnd.class;
        if ("exposedEnd".equals(featureName))
            return AssociationEnd.class;
        return super.mdfGetFeatureType(featureName);
    }

    @Override
    public Object mdfGetValue(String featureName) {
        if ("referencedEnd".equals(featureName))
            return getReferencedEnd102();
        if ("exposedEnd".equals(featureName))
            return getExposedEnd113();
        return super.mdfGetValue(featureName);
    }

    /**
     * A removed reference reports no references; otherwise both ends are reported, null when
     * unset.
     */
    @Override
    public void mdfGetReferences(Map references) {
        if (mdfIsRemoved()) return;
        // The keys are the qualified names, whereas mdfGetValue and mdfSetValue take the plain
        // feature names.
        references.put("Model.Reference.referencedEnd", getReferencedEnd102());
        references.put("Model.Reference.exposedEnd", getExposedEnd113());
        super.mdfGetReferences(references);
    }

    @Override
    public void mdfRemoveValue(String featureName, Object value) {
        super.mdfRemoveValue(featureName, value);
    }

    @Override
    public Object refGetValue(RefObject feature) {
        if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "Reference", "referencedEnd"))
            return getReferencedEnd();
        if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "Reference", "exposedEnd"))
            return getExposedEnd();
        return super.refGetValue(feature);
    }

    @Override
    public Object refGetValue(String featureName) {
        // The string form takes the plain name, such as "referencedEnd", and shares its dispatch
        // with mdfGetValue.
        return mdfGetValue(featureName);
    }

    @Override
    public void refSetValue(RefObject feature, Object value) {
        // This path calls the 102 and 113 setters directly. They open their own operation, so each
        // change still runs inside one.
        if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "Reference", "referencedEnd"))
            setReferencedEnd102((AssociationEnd) value);
        else if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "Reference", "exposedEnd"))
            setExposedEnd113((AssociationEnd) value);
        else
            super.refSetValue(feature, value);
    }

    @Override
    public void refSetValue(String featureName, Object value) {
        mdfSetValue(featureName, value);
    }

    @Override
    public Object refInvokeOperation(RefObject operation, List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    @Override
    public Object refInvokeOperation(String operation, List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    @Override
    public RefObject refMetaObject() {
        // The meta object and both packages come from the class proxy, so they follow whatever
        // refGetClass returns.
        return refGetClass().refMetaObject();
    }

    @Override
    public RefPackage refImmediatePackage() {
        return refGetClass().refImmediatePackage();
    }

    @Override
    public RefPackage refOutermostPackage() {
        return refGetClass().refOutermostPackage();
    }

    @Override
    public String refMofId() {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    private MDFClass referenceClass = null;

    /**
     * The class proxy is looked up once and cached.
     */
    @Override
    public RefClass refGetClass() {
        if (referenceClass == null)
            referenceClass = (MDFClass) repository.getMetaObject_2(ReferenceClass.class);
        return referenceClass;
    }

    @Override
    public Collection refVerify(boolean autoRepair) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    @Override
    public List internalGetOppositeCollection(int featureID, Object element) {
        return super.internalGetOppositeCollection(featureID, element);
    }
}
