/*
 * Implements a MOF container model element inside a repository framework. It holds the root, leaf
 * and abstract flags and a visibility, an ordered supertype list mirrored by a subtype collection
 * through the Generalizes association, owner and contained container lists, contained elements,
 * excluded associations, and a single container root linked through the Contains association. Each
 * feature has a numeric id, and list changes return through hooks: canBeElementAdded validates a
 * value, then elementAdded, elementRemoved and elementSetAt update the opposite end, record undo
 * and fire events. Access by name (mdfGetValue, mdfSetValue) and by metamodel feature
 * (refGetValue, refSetValue) is routed to the typed accessors, and unknown names fall back to the
 * superclass.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.Association;
import javax.jmi.model.Contains;
import javax.jmi.model.Generalizes;
import javax.jmi.model.MOFContainerClass;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofContainer;
import javax.jmi.model.MofContainerElement;
import javax.jmi.model.VisibilityKind;
import javax.jmi.reflect.ClosureViolationException;
import javax.jmi.reflect.DuplicateException;
import javax.jmi.reflect.JmiException;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFFeatureListWrapper;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFContainerImpl extends MOFNamespaceImpl implements MofContainer, MOFContainerImplHelper {

    /**
     * Flags start false, visibility and the container root start null, and every list field starts
     * null, so list getters hand out feature wrappers until storage is installed through
     * mdfSetValueByID.
     */
    public MOFContainerImpl(MDFOutermostPackageImpl op) {
        super(op);
    }

    /**
     * Takes over the state of obj only when obj is a MofContainer and the requested interface is
     * MofContainer or a subtype of it. The flags and visibility are copied, the supertypes are
     * moved from obj to this, and every subtype of obj is pointed at this in obj's place. obj is
     * cast to MOFContainerImpl, so another MofContainer implementation would raise
     * ClassCastException.
     */
    public void mdfReplaceData(MDFObject obj, Class it) {
        super.mdfReplaceData(obj, it);
        if (obj instanceof MofContainer && MofContainer.class.isAssignableFrom(it)) {
            MOFContainerImpl from = (MOFContainerImpl) obj;
            setRoot(from.isRoot());
            setLeaf(from.isLeaf());
            setAbstract(from.isAbstract());
            setVisibility(from.getVisibility());
            // The copy is taken before clear, because clearing empties the live list that the copy
            // is built from.
            List supOld = new ArrayList(from.getSupertype121());
            from.getSupertype121().clear();
            // The supertypes are cleared from obj first, so each supertype drops obj as a subtype
            // before this object is added to them.
            collectionSetting(getSupertype121(), supOld);

            // The loop runs over a copy because each set call below unlinks obj from the subtype,
            // which removes the subtype from obj's own subtype collection during the loop.
            for (Iterator i = new ArrayList(from.getSubtype122()).iterator(); i.hasNext();) {
                MOFContainerImpl sons = (MOFContainerImpl) i.next();
                // Setting at the same index replaces obj with this and keeps the subtype's
                // supertype order. For example, supertypes [A, obj, B] become [A, this, B].
                int ind = sons.getSupertype121().indexOf(from);
                sons.getSupertype121().set(ind, this);
            }

        }
    }

    /* javadoc inherited */
    public MofContainer allSupertypes() throws JmiException {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /* javadoc inherited */
    public ModelElement lookupElementExtended(String name) throws JmiException {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /* javadoc inherited */
    public ModelElement findElementsByTypeExtended(MofClass ofType, Boolean includeSubtypes) throws JmiException {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /* javadoc inherited */
    public List getSupertypes() {
        return getSupertype121();
    }

    /**
     * Non-null only after mdfSetValueByID(121, ...) installs a list. Until then getSupertype121
     * builds a wrapper for feature 121.
     */
    private List supertypes = null; // MofContainer[]

    /**
     * Each call checks that the object still exists, and while no list is installed it returns a
     * new wrapper, not a cached one.
     */
    public List getSupertype121() {
        checkExists();
        if (supertypes == null)
            return new MDFFeatureListWrapper(this, 121, true);
        return supertypes;
    }

    /* javadoc inherited */
    public Collection getSubtypes() {
        return getSubtype122();
    }

    /**
     * Non-null only after mdfSetValueByID(122, ...). It mirrors the supertype lists of other
     * containers.
     */
    private Collection subtypes = null; // MofContainer[]

    /**
     * Uses the same lazy wrapper pattern as getSupertype121, keyed by feature 122.
     */
    public Collection getSubtype122() {
        checkExists();
        if (subtypes == null)
            return new MDFFeatureListWrapper(this, 122, true);
        return subtypes;
    }

    /**
     * Called on a supertype by elementAdded case 121 when a subtype lists it. It adds the subtype
     * through internalAdd and records the link, with this object as supertype, in the Generalizes
     * association object taken from the repository. The subtype getter must return an MDFListImpl
     * for the cast to hold.
     */
    public final void internalRefBySubtype122(MofContainer value) {
        ((MDFListImpl) getSubtype122()).internalAdd(value);
        ((MDFAssociationImpl) repository.getMetaObject_2(Generalizes.class)).internalAddLink(this, value);
    }

    /**
     * The reverse of internalRefBySubtype122: elementRemoved case 121 calls it to drop the subtype
     * and its Generalizes link.
     */
    public final void internalUnrefBySubtype122(MofContainer value) {
        ((MDFListImpl) getSubtype122()).internalRemove(value);
        ((MDFAssociationImpl) repository.getMetaObject_2(Generalizes.class)).internalRemoveLink(this, value);
    }

    /**
     * Takes the superclass's content set and removes a null entry, so callers receive only real
     * elements.
     */
    public Set mdfGetElementContents() {
        Set result = super.mdfGetElementContents();
        result.remove(null);
        return result;
    }

    public Class mdfGetInterfaceClass() {
        return MofContainer.class;
    }

    /**
     * Clears both generalization lists before the superclass cleanup, so the opposite ends are
     * released while this object's lists are still reachable.
     */
    public void cleanup() {
        getSupertype121().clear();
        getSubtype122().clear();
        super.cleanup();
    }

    /**
     * When no events are needed the method does nothing at all, and the superclass hook is not
     * consulted either. Feature 122 gets its own item-add notification, and other ids are passed
     * up.
     */
    public void internalElementAdded(MDFListImpl list, int featureID, Object value) {
        if (needEvent())
            switch (featureID) {
                case 122 :
                    fireItemAdd("supertype", value);
                    break;
                default :
                    super.internalElementAdded(list, featureID, value);
                    break;
            }
    }

    /**
     * This is the removal counterpart of internalElementAdded, with the same gate: when no events
     * are needed, nothing runs.
     */
    public void internalElementRemoved(MDFListImpl list, int featureID, Object value) {
        if (needEvent())
            switch (featureID) {
                case 122 :
                    fireItemRemove("supertype", value);
                    break;
                default :
                    super.internalElementRemoved(list, featureID, value);
                    break;
            }
    }

    /**
     * Runs before a value enters one of this class's lists. Each handled id (121, 122, 900, 910,
     * 991, 995) applies the same three checks in order. First, null is rejected before the cast,
     * so the cast never sees null. Second, the value must belong to the same outermost package.
     * Third, the value must not already be in the list.
     */
    public void canBeElementAdded(MDFListImpl list, int featureID, Object value) {
        switch (featureID) {
            case 121 :
                if (value == null)
                    throw new NullPointerException();
                // Outermost packages are compared by identity. The value must be an
                // MDFBaseObjectImpl, or the cast throws ClassCastException.
                if (mdfGetOutermostPackage() != ((MDFBaseObjectImpl) value).mdfGetOutermostPackage())
                    throw new ClosureViolationException(null, null);
                // Adding the same supertype X twice fails on the second call, which throws
                // DuplicateException(X, this).
                if (list.contains(value))
                    throw new DuplicateException(value, this);
                break;
            case 122 :
                if (value == null)
                    throw new NullPointerException();
                if (mdfGetOutermostPackage() != ((MDFBaseObjectImpl) value).mdfGetOutermostPackage())
                    throw new ClosureViolationException(null, null);
                if (list.contains(value))
                    throw new DuplicateException(value, this);
                break;
            case 900 :
                if (value == null)
                    throw new NullPointerException();
                if (mdfGetOutermostPackage() != ((MDFBaseObjectImpl) value).mdfGetOutermostPackage())
                    throw new ClosureViolationException(null, null);
                if (list.contains(value))
                    throw new DuplicateException(value, this);
                break;
            case 910 :
                if (value == null)
                    throw new NullPointerException();
                if (mdfGetOutermostPackage() != ((MDFBaseObjectImpl) value).mdfGetOutermostPackage())
                    throw new ClosureViolationException(null, null);
                if (list.contains(value))
                    throw new DuplicateException(value, this);
                break;
            case 991 :
                if (value == null)
                    throw new NullPointerException();
                if (mdfGetOutermostPackage() != ((MDFBaseObjectImpl) value).mdfGetOutermostPackage())
                    throw new ClosureViolationException(null, null);
                if (list.contains(value))
                    throw new DuplicateException(value, this);
                break;
            case 995 :
                if (value == null)
                    throw new NullPointerException();
                if (mdfGetOutermostPackage() != ((MDFBaseObjectImpl) value).mdfGetOutermostPackage())
                    throw new ClosureViolationException(null, null);
                if (list.contains(value))
                    throw new DuplicateException(value, this);
                break;
            default :
                // Ids this class does not own are validated by the superclass.
                super.canBeElementAdded(list, featureID, value);
                break;
        }
    }

    /**
     * Runs after value has been placed at index in the list for featureID. For each owned feature
     * it updates the opposite end, then logs undo if needed, then fires an event. The add/remove
     * method pair is passed in the opposite order from elementRemoved.
     */
    public void elementAdded(MDFListImpl list, int featureID, int index, Object value) {
        switch (featureID) {
            // Adding a supertype S registers this object as a subtype of S and records the
            // Generalizes link on S's side.
            case 121 :
                ((MOFContainerImpl) value).internalRefBySubtype122(this);
                if (needUndo())
                    logItemAddAt((MDFListImpl) getSupertype121(), _addAtMethod, _removeAtMethod, value, index);
                if (needEvent())
                    fireItemAddAt("supertypes", value, index);
                break;
            // Adding a subtype goes through that subtype's public supertype list. That runs
            // validation and case 121 on the subtype, which produces the link, the undo record and
            // the event, so this case adds none of its own.
            case 122 :
                ((MOFContainerImpl) value).getSupertype121().add(this);
                break;
            // Owners and contained containers form a pair: a new owner records this object among
            // its contained containers.
            case 900 :
                ((MOFContainerImplHelper) value).internalRefByContainedMofContainers910(this);
                if (needUndo())
                    logItemAddAt((MDFListImpl) getMofContainerOwner900(), _addAtMethod, _removeAtMethod, value, index);
                if (needEvent())
                    fireItemAddAt("mofContainerOwner", value, index);
                break;
            // A newly contained container records this object among its owners, which is the
            // reverse of case 900.
            case 910 :
                ((MOFContainerImplHelper) value).internalRefByMofContainerOwner900(this);
                if (needUndo())
                    logItemAddAt((MDFListImpl) getContainedMofContainers910(), _addAtMethod, _removeAtMethod, value, index);
                if (needEvent())
                    fireItemAddAt("containedMofContainers", value, index);
                break;
            // A contained element is told through its helper interface that this object contains
            // it.
            case 991 :
                ((MOFMofContainerElementImplHelper) value).internalRefByMofContainer990(this);
                if (needUndo())
                    logItemAddAt((MDFListImpl) getMofContainedElement991(), _addAtMethod, _removeAtMethod, value, index);
                if (needEvent())
                    fireItemAddAt("mofContainedElement", value, index);
                break;
            // The excluded association records this object on its feature 994 side, so the value
            // must be a MOFAssociationImpl.
            case 995 :
                ((MOFAssociationImpl) value).internalRefByMofContainerOfExcluded994(this);
                if (needUndo())
                    logItemAddAt((MDFListImpl) getMofExcludedElement995(), _addAtMethod, _removeAtMethod, value, index);
                if (needEvent())
                    fireItemAddAt("mofExcludedElement", value, index);
                break;
            default :
                super.elementAdded(list, featureID, index, value);
                break;
        }
    }

    /**
     * Mirrors elementAdded for removal: each owned case unlinks the opposite end, then logs undo
     * with the method pair swapped, then fires a remove event carrying the former index.
     */
    public void elementRemoved(MDFListImpl list, int featureID, int index, Object value) {
        switch (featureID) {
            case 121 :
                ((MOFContainerImpl) value).internalUnrefBySubtype122(this);
                if (needUndo())
                    logItemRemoveAt((MDFListImpl) getSupertype121(), _removeAtMethod, _addAtMethod, value, index);
                if (needEvent())
                    fireItemRemoveAt("supertypes", value, index);
                break;
            // Removing a subtype removes this object from that subtype's supertypes, so the
            // unlink, undo record and event come from the subtype's case 121.
            case 122 :
                ((MOFContainerImpl) value).getSupertype121().remove(this);
                break;
            case 900 :
                ((MOFContainerImplHelper) value).internalUnrefByContainedMofContainers910(this);
                if (needUndo())
                    logItemRemoveAt((MDFListImpl) getMofContainerOwner900(), _removeAtMethod, _addAtMethod, value, index);
                if (needEvent())
                    fireItemRemoveAt("mofContainerOwner", value, index);
                break;
            case 910 :
                ((MOFContainerImplHelper) value).internalUnrefByMofContainerOwner900(this);
                if (needUndo())
                    logItemRemoveAt((MDFListImpl) getContainedMofContainers910(), _removeAtMethod, _addAtMethod, value, index);
                if (needEvent())
                    fireItemRemoveAt("containedMofContainers", value, index);
                break;
            case 991 :
                ((MOFMofContainerElementImplHelper) value).internalUnrefByMofContainer990(this);
                if (needUndo())
                    logItemRemoveAt((MDFListImpl) getMofContainedElement991(), _removeAtMethod, _addAtMethod, value, index);
                if (needEvent())
                    fireItemRemoveAt("mofContainedElement", value, index);
                break;
            case 995 :
                ((MOFAssociationImpl) value).internalUnrefByMofContainerOfExcluded994(this);
                if (needUndo())
                    logItemRemoveAt((MDFListImpl) getMofExcludedElement995(), _removeAtMethod, _addAtMethod, value, index);
                if (needEvent())
                    fireItemRemoveAt("mofExcludedElement", value, index);
                break;
            default :
                super.elementRemoved(list, featureID, index, value);
                break;
        }
    }

    /**
     * Feature 121 is handled here, other ids go to the superclass. The new
     * supertype is linked before the old one is unlinked. Undo records the set with both values so
     * it can swap them back.
     */
    public void elementSetAt(MDFListImpl list, int featureID, int index, Object oldValue, Object newValue) {
        switch (featureID) {
            case 121 :
                ((MOFContainerImpl) newValue).internalRefBySubtype122(this);
                ((MOFContainerImpl) oldValue).internalUnrefBySubtype122(this);
                if (needUndo())
                    logItemSetAt((MDFListImpl) getSupertype121(), _setAtMethod, oldValue, newValue, index);
                if (needEvent())
                    fireItemSetAt("supertypes", oldValue, newValue, index);
                break;
            default :
                // Set operations on any other feature are handled by the superclass.
                super.elementSetAt(list, featureID, index, oldValue, newValue);
                break;
        }
    }

    /**
     * Sets a feature by name. Boolean flags are unboxed, so a null value throws
     * NullPointerException and a non-Boolean throws ClassCastException. Collection features are
     * replaced through collectionSetting on the live list. The subtype side is keyed by the
     * qualified name javax.jmi.model.Generalizes.subtype.
     */
    public void mdfSetValue(String name, Object value) {
        if ("visibility".equals(name)) {
            setVisibility((VisibilityKind) value);
            return;
        }
        if ("isLeaf".equals(name)) {
            setLeaf(((Boolean) value).booleanValue());
            return;
        }
        if ("isAbstract".equals(name)) {
            setAbstract(((Boolean) value).booleanValue());
            return;
        }
        if ("isRoot".equals(name)) {
            setRoot(((Boolean) value).booleanValue());
            return;
        }
        if ("supertypes".equals(name)) {
            collectionSetting(getSupertype121(), (Collection) value);
            return;
        }
        if ("javax.jmi.model.Generalizes.subtype".equals(name)) {
            collectionSetting(getSubtype122(), (Collection) value);
            return;
        }
        super.mdfSetValue(name, value);
    }

    /**
     * Installs raw storage for a feature without validation, undo or events. After this the
     * matching getter returns the installed object instead of a wrapper. Ids 123 to 126 are
     * accepted, but their values are discarded.
     */
    public void mdfSetValueByID(int featureID, Object value) {
        switch (featureID) {
            case 121 :
                supertypes = (List) value;
                break;
            case 122 :
                subtypes = (Collection) value;
                break;
            case 123 :
                break;
            case 124 :
                break;
            case 125 :
                break;
            case 126 :
                break;
            case 900 :
                mofContainerOwners = (List) value;
                break;
            case 910 :
                containedMofContainers = (List) value;
                break;
            case 991 :
                mofContainedElements = (List) value;
                break;
            case 995 :
                mofExcludedElements = (List) value;
                break;
            default :
                super.mdfSetValueByID(featureID, value);
                break;
        }
    }

    /**
     * Gives the element type of the two generalization collections, and both are MofContainer.
     */
    public Class mdfGetFeatureElementType(String name) {
        if ("supertypes".equals(name)) {
            return MofContainer.class;
        }
        if ("javax.jmi.model.Generalizes.subtype".equals(name)) {
            return MofContainer.class;
        }
        return super.mdfGetFeatureElementType(name);
    }

    /**
     * Reports the declared type of each feature by name. The subtype end is reported as Set, while
     * the supertypes are reported as List because their order matters.
     */
    public Class mdfGetFeatureType(String name) {
        if ("visibility".equals(name)) {
            return VisibilityKind.class;
        }
        if ("isLeaf".equals(name)) {
            return Boolean.class;
        }
        if ("isAbstract".equals(name)) {
            return Boolean.class;
        }
        if ("isRoot".equals(name)) {
            return Boolean.class;
        }
        if ("supertypes".equals(name)) {
            return List.class;
        }
        if ("javax.jmi.model.Generalizes.subtype".equals(name)) {
            return Set.class;
        }
        return super.mdfGetFeatureType(name);
    }

    /**
     * Flags are returned as new Boolean objects on each call. List features return the live list
     * or wrapper, so changes made through the result go through the hooks above.
     */
    public Object mdfGetValue(String name) {
        if ("visibility".equals(name)) {
            return getVisibility();
        }
        if ("isLeaf".equals(name)) {
            return new Boolean(isLeaf());
        }
        if ("isAbstract".equals(name)) {
            return new Boolean(isAbstract());
        }
        if ("isRoot".equals(name)) {
            return new Boolean(isRoot());
        }
        if ("supertypes".equals(name)) {
            return getSupertype121();
        }
        if ("javax.jmi.model.Generalizes.subtype".equals(name)) {
            return getSubtype122();
        }
        return super.mdfGetValue(name);
    }

    /**
     * Adds nothing for a removed object. Otherwise only the supertypes are added under their
     * qualified key, not the subtypes, and the superclass adds its own entries after that.
     */
    public void mdfGetReferences(Map result) {
        if (mdfIsRemoved())
            return;
        result.put("Model.MofContainer.supertypes", getSupertype121());
        super.mdfGetReferences(result);
    }

    /**
     * Removal by name goes through the live lists, so opposite ends are unlinked by
     * elementRemoved.
     */
    public void mdfRemoveValue(String name, Object value) {
        if ("supertypes".equals(name)) {
            getSupertype121().remove(value);
            return;
        }
        if ("javax.jmi.model.Generalizes.subtype".equals(name)) {
            getSubtype122().remove(value);
            return;
        }
        super.mdfRemoveValue(name, value);
    }

    /**
     * rootSetter is the reflective handle on the primitive setter. It is resolved once when the
     * class is initialized, and the undo log uses it to replay a change.
     */
    private boolean root = false;
    private static final Method rootSetter = mdfGetMethod1(MOFContainerImpl.class, "setRoot", Boolean.TYPE);
    public final boolean isRoot() {
        checkExists();
        return root;
    }

    public final Boolean isRootObject() {
        checkExists();
        return new Boolean(root);
    }

    /* javadoc inherited */
    public void setRoot(boolean value) {
        // The operation bracket always closes through finally, even if logging or firing throws. A
        // change is logged and fired only when the value differs. For example, with root false,
        // setRoot(true) records the pair (false, true) and fires isRoot, while a second
        // setRoot(true) only opens and closes the bracket.
        operationStarted();
        try {
            if (root != value) {
                boolean old = root;
                root = value;
                if (needUndo())
                    logPropertySet(rootSetter, old, value);
                if (needEvent())
                    firePropertySet("isRoot", old, value);
            }
        } finally {
            operationFinished();
        }
    }

    /* javadoc inherited */
    public final void setRoot(Boolean value) {
        // The boxed overload rejects null before unboxing and then delegates, so undo and events
        // come from the primitive setter.
        if (value == null)
            throw new NullPointerException();
        setRoot(value.booleanValue());
    }

    /**
     * leafSetter points at the primitive setLeaf, which the undo log uses.
     */
    private boolean leaf = false;
    private static final Method leafSetter = mdfGetMethod1(MOFContainerImpl.class, "setLeaf", Boolean.TYPE);
    public final boolean isLeaf() {
        checkExists();
        return leaf;
    }

    public final Boolean isLeafObject() {
        checkExists();
        return new Boolean(leaf);
    }

    /* javadoc inherited */
    public void setLeaf(boolean value) {
        // Follows the same bracket-and-compare pattern as setRoot, but for the leaf flag.
        operationStarted();
        try {
            if (leaf != value) {
                boolean old = leaf;
                leaf = value;
                if (needUndo())
                    logPropertySet(leafSetter, old, value);
                if (needEvent())
                    firePropertySet("isLeaf", old, value);
            }
        } finally {
            operationFinished();
        }
    }

    /* javadoc inherited */
    public final void setLeaf(Boolean value) {
        if (value == null)
            throw new NullPointerException();
        setLeaf(value.booleanValue());
    }

    /**
     * The flag field is named abstractFlag because abstract is a reserved word. abstractSetter
     * points at the primitive setter.
     */
    private boolean abstractFlag = false;
    private static final Method abstractSetter = mdfGetMethod1(MOFContainerImpl.class, "setAbstract", Boolean.TYPE);
    public final boolean isAbstract() {
        checkExists();
        return abstractFlag;
    }

    public final Boolean isAbstractObject() {
        checkExists();
        return new Boolean(abstractFlag);
    }

    /* javadoc inherited */
    public void setAbstract(boolean value) {
        // Follows the same bracket-and-compare pattern as setRoot, but for the abstract flag.
        operationStarted();
        try {
            if (abstractFlag != value) {
                boolean old = abstractFlag;
                abstractFlag = value;
                if (needUndo())
                    logPropertySet(abstractSetter, old, value);
                if (needEvent())
                    firePropertySet("isAbstract", old, value);
            }
        } finally {
            operationFinished();
        }
    }

    /* javadoc inherited */
    public final void setAbstract(Boolean value) {
        if (value == null)
            throw new NullPointerException();
        setAbstract(value.booleanValue());
    }

    /**
     * Visibility starts null until it is set. Values are compared by reference in the setter, so
     * only a different instance counts as a change.
     */
    private VisibilityKind visibility = null;
    private static final Method visibilitySetter = mdfGetMethod1(MOFContainerImpl.class, "setVisibility", VisibilityKind.class);
    public final VisibilityKind getVisibility() {
        checkExists();
        return visibility;
    }

    /* javadoc inherited */
    public final void setVisibility(VisibilityKind value) {
        // A null visibility is accepted, and changing back to null is logged and fired like any
        // other value.
        operationStarted();
        try {
            if (visibility != value) {
                VisibilityKind old = visibility;
                visibility = value;
                if (needUndo())
                    logPropertySet(visibilitySetter, old, value);
                if (needEvent())
                    firePropertySet("visibility", old, value);
            }
        } finally {
            operationFinished();
        }
    }

    /**
     * Matches the metamodel feature by its qualified name Model.MofContainer.<name> and returns
     * boxed flags or the live supertype list. Any other feature goes to the superclass.
     */
    public Object refGetValue(RefObject feature) {
        if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "MofContainer", "isRoot"))
            return isRootObject();
        if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "MofContainer", "isLeaf"))
            return isLeafObject();
        if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "MofContainer", "isAbstract"))
            return isAbstractObject();
        if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "MofContainer", "visibility"))
            return getVisibility();
        if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "MofContainer", "supertypes"))
            return getSupertypes();
        return super.refGetValue(feature);
    }

    /**
     * Delegates to mdfGetValue, so this form also accepts the qualified subtype key.
     */
    public Object refGetValue(String feature) {
        return mdfGetValue(feature);
    }

    /**
     * The casts go to the boxed setter overloads, so a null flag value throws NullPointerException
     * there.
     */
    public void refSetValue(RefObject feature, Object value) {
        if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "MofContainer", "isRoot"))
            setRoot((Boolean) value);
        else
            if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "MofContainer", "isLeaf"))
                setLeaf((Boolean) value);
            else
                if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "MofContainer", "isAbstract"))
                    setAbstract((Boolean) value);
                else
                    if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "MofContainer", "visibility"))
                        setVisibility((VisibilityKind) value);
                    else
                        if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "MofContainer", "supertypes"))
                            collectionSetting(getSupertype121(), (Collection) value);
                        else
                            super.refSetValue(feature, value);
    }

    /**
     * Delegates to mdfSetValue, so string names follow the same dispatch and unboxing rules.
     */
    public void refSetValue(String feature, Object value) {
        mdfSetValue(feature, value);
    }

    public Object refInvokeOperation(RefObject name, List args) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object refInvokeOperation(String name, List args) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /* javadoc inherited */
    public RefObject refMetaObject() {
        // The metaobject and both package lookups are answered by the class proxy from
        // refGetClass.
        return refGetClass().refMetaObject();
    }

    /* javadoc inherited */
    public RefPackage refImmediatePackage() {
        return refGetClass().refImmediatePackage();
    }

    /* javadoc inherited */
    public RefPackage refOutermostPackage() {
        return refGetClass().refOutermostPackage();
    }

    /* javadoc inherited */
    public String refMofId() {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    private MDFClass metaClass = null;
    /* javadoc inherited */
    public RefClass refGetClass() {
        if (metaClass == null)
            metaClass = (MDFClass) repository.getMetaObject_2(MOFContainerClass.class);
        return metaClass;
    }

    public Collection refVerify(boolean sloppy) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    /**
     * Returns the list on obj that holds the other end of feature id. For 122 that is obj's
     * supertypes, 900 and 910 swap to each other's list, and other ids go up.
     */
    public List internalGetOppositeCollection(int id, Object obj) {
        switch (id) {
            case 122 :
                return ((MOFContainerImpl) obj).getSupertype121();
            case 900 :
                return ((MOFContainerImpl) obj).getContainedMofContainers910();
            case 910 :
                return ((MOFContainerImpl) obj).getMofContainerOwner900();
            default :
                return super.internalGetOppositeCollection(id, obj);
        }
    }

    /**
     * Non-null only once installed by id 991. Until then getMofContainedElement991 builds a
     * wrapper.
     */
    private List mofContainedElements = null;
    public List<MofContainerElement> getMofContainedElement() {
        return getMofContainedElement991();
    }
    public List<MofContainerElement> getMofContainedElement991() {
        checkExists();
        if (mofContainedElements == null)
            return new MDFFeatureListWrapper(this, 991, true);
        return mofContainedElements;
    }

    /**
     * These entry points are used when an element changes its container from its own side, and
     * they adjust this list through internalAdd and internalRemove.
     */
    public void internalRefByMofContainedElement991(MofContainerElement value) {
        ((MDFListImpl) getMofContainedElement991()).internalAdd(value);
    }

    public void internalUnrefByMofContainedElement991(MofContainerElement value) {
        ((MDFListImpl) getMofContainedElement991()).internalRemove(value);
    }

    /**
     * Non-null only once installed by id 995. It holds the excluded associations.
     */
    private List mofExcludedElements = null;
    public List<Association> getMofExcludedElement() {
        return getMofExcludedElement995();
    }
    public List<Association> getMofExcludedElement995() {
        checkExists();
        if (mofExcludedElements == null)
            return new MDFFeatureListWrapper(this, 995, true);
        return mofExcludedElements;
    }

    /**
     * Holds the single root class of this container. The setter handle lets the undo log replay
     * setMofContainerRoot.
     */
    private MofClass containerRoot;
    private static final Method containerRootSetter = mdfGetMethod1(MOFContainerImpl.class, "setMofContainerRoot", MofClass.class);

    /**
     * Sets the container root.
     * 
     * @param value Container root class.
     */
    public final void setMofContainerRoot(MofClass value) {
        // Adds an outer operation bracket around setMofContainerRoot993, which opens and closes
        // its own bracket inside it.
        operationStarted();
        try {
            setMofContainerRoot993(value);
        } finally {
            operationFinished();
        }
    }

    /* javadoc inherited */
    public MofClass getMofContainerRoot() {
        return getMofContainerRoot993();
    }

    public MofClass getMofContainerRoot993() {
        checkExists();
        return containerRoot;
    }

    /**
     * First the old root drops its back-reference, then the new root gains one, and only then is
     * the field updated. There is no equality check, so setting the same class again unlinks and
     * relinks it and still logs undo and fires an event. Non-null values must implement
     * MOFMofClassImplHelper.
     */
    public final void setMofContainerRoot993(MofClass value) {
        operationStarted();
        try {
            MofClass old = containerRoot;
            if ((MOFMofClassImplHelper) old != null)
                ((MOFMofClassImplHelper) old).internalUnrefByMofContainerOfRoot992(this);
            if ((MOFMofClassImplHelper) value != null)
                ((MOFMofClassImplHelper) value).internalRefByMofContainerOfRoot992(this);
            containerRoot = value;
            if (needUndo())
                logPropertySet(containerRootSetter, old, value);
            if (needEvent())
                firePropertySet("mofContainerRoot", old, value);
        } finally {
            operationFinished();
        }
    }

    /**
     * Called from the class side. It releases the previous root's back-reference, stores the new
     * value, fires an event without logging undo, and adds the Contains link from this object to
     * value.
     */
    public final void internalRefByMofContainerRoot993(MofClass value) {
        MofClass old = containerRoot;
        if (containerRoot != null)
            ((MOFMofClassImplHelper) containerRoot).internalUnrefByMofContainerOfRoot992(this);
        containerRoot = value;
        if (needEvent())
            firePropertySet("mofContainerRoot", old, value);
        ((MDFAssociationImpl) repository.getMetaObject_2(Contains.class)).internalAddLink(this, value);
    }

    /**
     * Clears the root whatever value is passed, fires an event from the old value to null, and
     * removes the Contains link for the pair (this, value).
     */
    public final void internalUnrefByMofContainerRoot993(MofClass value) {
        MofClass old = containerRoot;
        containerRoot = null;
        if (needEvent())
            firePropertySet("mofContainerRoot", old, null);
        ((MDFAssociationImpl) repository.getMetaObject_2(Contains.class)).internalRemoveLink(this, value);
    }
    /**
     * Non-null only once installed by id 900. It holds the owning containers, and each owner's
     * contained list mirrors it.
     */
    private List mofContainerOwners = null;
    public List<MofContainer> getMofContainerOwner() {
        return getMofContainerOwner900();
    }
    public List<MofContainer> getMofContainerOwner900() {
        checkExists();
        if (mofContainerOwners == null)
            return new MDFFeatureListWrapper(this, 900, true);
        return mofContainerOwners;
    }

    /**
     * Used by elementAdded case 910 on a contained container to record an owner without running
     * the hooks again.
     */
    public void internalRefByMofContainerOwner900(MofContainer value) {
        ((MDFListImpl) getMofContainerOwner900()).internalAdd(value);
    }

    public void internalUnrefByMofContainerOwner900(MofContainer value) {
        ((MDFListImpl) getMofContainerOwner900()).internalRemove(value);
    }
    /**
     * Non-null only once installed by id 910. It is the opposite end of the owner lists.
     */
    private List containedMofContainers = null;
    public List<MofContainer> getContainedMofContainers() {
        return getContainedMofContainers910();
    }
    public List<MofContainer> getContainedMofContainers910() {
        checkExists();
        if (containedMofContainers == null)
            return new MDFFeatureListWrapper(this, 910, true);
        return containedMofContainers;
    }

    /**
     * Used by elementAdded case 900 on an owner to record this contained container, and the remove
     * method undoes it for case 900 removals.
     */
    public void internalRefByContainedMofContainers910(MofContainer value) {
        ((MDFListImpl) getContainedMofContainers910()).internalAdd(value);
    }

    public void internalUnrefByContainedMofContainers910(MofContainer value) {
        ((MDFListImpl) getContainedMofContainers910()).internalRemove(value);
    }
}
