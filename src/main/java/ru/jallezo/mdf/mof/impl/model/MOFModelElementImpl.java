/*
 * Implements the JMI ModelElement for the MDF repository. Its plain attributes are name,
 * annotation, readOnly and timeStamp, and each setter logs undo and fires property events. Its
 * reference features are kept in lists keyed by integer feature codes: 136 constraints, 142 tags,
 * 144 providers, 145 dependents and 146 qualified name. The container link (119) is kept in step
 * with the namespace's contained-element list. The list callbacks canBeElementAdded, elementAdded,
 * elementRemoved and elementSetAt validate new items, link the opposite end (Constraint or Tag),
 * log undo and fire events. The name-based accessors (mdfGetValue, mdfSetValue, refGetValue,
 * refSetValue) route feature names to the same getters and setters. Feature codes and names not
 * handled here go to the superclass.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.AttachesTo;
import javax.jmi.model.Constrains;
import javax.jmi.model.Constraint;
import javax.jmi.model.Contains;
import javax.jmi.model.DependsOn;
import javax.jmi.model.ModelElement;
import javax.jmi.model.ModelElementClass;
import javax.jmi.model.Namespace;
import javax.jmi.model.Tag;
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
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * Every per-feature switch and name chain here handles only this class's codes and names and falls
 * through to the superclass for anything else. Subclasses extending a switch should do the same,
 * or they will cut off the inherited handling.
 */
public abstract class MOFModelElementImpl extends MDFObjectImpl implements ModelElement {

    // ////////////////////////////////////////////////////////////////
    // Base class implementation
    // ////////////////////////////////////////////////////////////////
    public MOFModelElementImpl(MDFOutermostPackageImpl outermostPackage) {
        // Field state starts empty: lists and strings are null and readOnly is true until set.
        super(outermostPackage);
    }

    /**
     * Copies name, annotation, tags and constraints of the supplied object to this
     * element and puts this element in place of the supplied one in its containing
     * namespace.
     *
     * @param object         the object with data we want to copy
     * @param modelInterface the interface whose features are replaced
     */
    @Override
    public void mdfReplaceData(MDFObject object, Class modelInterface) {

        // The superclass copies its own features first; the ModelElement part below is copied only
        // after that.
        super.mdfReplaceData(object, modelInterface);

        // Both checks must hold: the source must be a ModelElement, and the interface being
        // replaced must be ModelElement or a subtype of it. Otherwise only the superclass copy
        // happens.
        if ((object instanceof ModelElement) && (ModelElement.class.isAssignableFrom(modelInterface))) {

            // The cast assumes the source is this implementation class; any other ModelElement
            // implementation fails here with ClassCastException.
            MOFModelElementImpl mofObject = (MOFModelElementImpl) object;
            setName(mofObject.getName());
            setAnnotation(mofObject.getAnnotation());

            // get list auxiliary containers to prevent unreferencing all element after copying object.
            ArrayList tagList = new ArrayList(mofObject.getTag142());
            // The snapshot must be taken before the clear. Copying the source list after clearing
            // it would give this element an empty tag list.
            mofObject.getTag142().clear();
            collectionSetting(getTag142(), tagList);
            // Constraints are copied through a HashSet, so their order is not kept. Tags go
            // through an ArrayList because the tag feature is an ordered List.
            HashSet constraintSet = new HashSet(mofObject.getConstraint136());
            mofObject.getConstraint136().clear();
            collectionSetting(getConstraint136(), constraintSet);


            // The source's container is read after the copies so this element can take over its
            // slot.
            MOFNamespaceImplHelper containingNamespace = (MOFNamespaceImplHelper) mofObject.getContainer119();
            if (containingNamespace != null) {
                // Setting at the same index keeps the position in the namespace's contents. For
                // example, a source at index 2 is replaced by this element at index 2, and the
                // rest of the order is unchanged.
                int index = containingNamespace.getContainedElement117().indexOf(mofObject);
                containingNamespace.getContainedElement117().set(index, this);
            }
        }
    }

    @Override
    public ModelElement findRequiredElements(Collection collection, Boolean recursive) throws JmiException {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    @Override
    public Boolean isRequiredBecause(ModelElement otherElement, String string) throws JmiException {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    @Override
    public Boolean isFrozen() throws JmiException {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    @Override
    public Boolean isVisible(ModelElement otherElement) throws JmiException {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    @Override
    public Collection getRequiredElements() {
        // requiredElements is backed by the providers list (code 144).
        return getProvider144();
    }

    @Override
    public Namespace getContainer() {
        // The removed-object check happens inside getContainer119.
        return (getContainer119());
    }

    @Override
    public void setContainer(Namespace ns) {
        // The operationStarted/operationFinished pair is balanced by the finally block even when
        // the set throws.
        operationStarted();
        try {
            setContainer119(ns);
        } finally {
            operationFinished();
        }
    }

    @Override
    public Collection getConstraints() {
        // constraints is backed by the code-136 list.
        return getConstraint136();
    }

    // end base class implementation


    // Attribute dependents @{ 145 }
    private Collection dependents = null;

    /**
     * Until mdfSetValueByID(145, …) installs the backing collection, each call returns a new
     * wrapper bound to this object and feature code 145. The same lazy pattern is used for the
     * other list getters below.
     */
    public Collection getDependent145() {
        //check if removed
        checkExists();
        if (dependents == null)
            return (new MDFFeatureListWrapper(this, 145, true));
        return dependents;
    }

    /**
     * Adds through internalAdd instead of add, then records the link in the DependsOn association
     * object looked up from the repository. The providers methods below use the same association,
     * also passing this as the first argument.
     */
    public final void internalRefByDependent145(ModelElement value) {
        ((MDFListImpl) getDependent145()).internalAdd(value);
        ((MDFAssociationImpl) repository
                .getMetaObject_2(DependsOn.class))
                .internalAddLink(this, value);
    }

    /**
     * The mirror of internalRefByDependent145: removes through internalRemove, then removes the
     * DependsOn link.
     */
    public final void internalUnrefByDependent145(ModelElement value) {
        ((MDFListImpl) getDependent145()).internalRemove(value);
        ((MDFAssociationImpl) repository
                .getMetaObject_2(DependsOn.class))
                .internalRemoveLink(this, value);
    }

    // Attribute tags @{ 142 }

    private List tags = null;

    /**
     * The tag list is ordered, which is why its callbacks below carry an index for undo and
     * events.
     */
    public List getTag142() {
        //check if removed
        checkExists();
        if (tags == null) return (new MDFFeatureListWrapper(this, 142, true));
        return tags;
    }

    @Override
    public List getTag() {
        // The public JMI tag accessor is an alias for the code-142 list.
        return getTag142();
    }

    /**
     * Links a tag without going through the list's add path, then records the AttachesTo
     * association link.
     */
    public final void internalRefByTag142(Tag value) {
        ((MDFListImpl) getTag142()).internalAdd(value);
        ((MDFAssociationImpl) repository
                .getMetaObject_2(AttachesTo.class))
                .internalAddLink
                        (this, value);
    }

    /**
     * The mirror of internalRefByTag142 for unlinking a tag.
     */
    public final void internalUnrefByTag142(Tag value) {
        ((MDFListImpl) getTag142()).internalRemove(value);
        ((MDFAssociationImpl) repository
                .getMetaObject_2(AttachesTo.class))
                .internalRemoveLink
                        (this, value);
    }

    // Attribute providers@{ 144 }

    private Collection providers = null;

    /**
     * Backs the requiredElements reference; the field is filled only by mdfSetValueByID(144, …).
     */
    public Collection getProvider144() {
        //check if removed
        checkExists();
        if (providers == null)
            return (new MDFFeatureListWrapper(this, 144, true));
        return providers;
    }

    /**
     * Same pattern as the dependent methods: internal list add plus a DependsOn link with this as
     * the first argument.
     */
    public final void internalRefByProvider144(ModelElement value) {
        ((MDFListImpl) getProvider144()).internalAdd(value);
        ((MDFAssociationImpl) repository
                .getMetaObject_2(DependsOn.class))
                .internalAddLink(this, value);
    }

    /**
     * Removes the provider from the list internally and drops the matching DependsOn link.
     */
    public final void internalUnrefByProvider144(ModelElement value) {
        ((MDFListImpl) getProvider144()).internalRemove(value);
        ((MDFAssociationImpl) repository
                .getMetaObject_2(DependsOn.class))
                .internalRemoveLink(this, value);
    }

    // Attribute constrainedElements @{ 136 }

    private Collection constrainedElements = null;

    /**
     * Backs the constraints reference; the field is filled only by mdfSetValueByID(136, …).
     */
    public Collection getConstraint136() {
        //check if removed
        checkExists();
        if (constrainedElements == null)
            return (new MDFFeatureListWrapper(this, 136, true));
        return constrainedElements;
    }

    /**
     * Adds the constraint internally and records the Constrains link.
     */
    public final void internalRefByConstraint136(Constraint value) {
        ((MDFListImpl) getConstraint136()).internalAdd(value);
        ((MDFAssociationImpl) repository
                .getMetaObject_2(Constrains.class))
                .internalAddLink(this, value);
    }

    /**
     * Removes the constraint internally and drops the Constrains link.
     */
    public final void internalUnrefByConstraint136(Constraint value) {
        ((MDFListImpl) getConstraint136()).internalRemove(value);
        ((MDFAssociationImpl) repository
                .getMetaObject_2(Constrains.class))
                .internalRemoveLink(this, value);
    }

    // Attribute containingNamespace @{ 119 }

    private Namespace containingNamespace;

    private static final Method
            _mdf_setContainingNamespace_method =
            mdfGetMethod1(MOFModelElementImpl.class, "setContainer119", Namespace.class);

    /**
     * Returns the raw field; it changes only in internalRefByContainer119 and
     * internalUnrefByContainer119.
     */
    public Namespace getContainer119() {
        //check if removed
        checkExists();
        return containingNamespace;
    }

    /**
     * The field is not assigned here. Instead, this element is removed from the old namespace's
     * contained-element list and added to the new one's, and those list changes drive the actual
     * reference update.
     */
    public final void setContainer119(Namespace value) {
        operationStarted();
        try {
            // Reference comparison: setting the namespace already held does nothing, so no list
            // edits and no events happen.
            if (containingNamespace != value) {
                // Removal from the old namespace comes before adding to the new one. Passing null
                // therefore detaches the element and adds it nowhere.
                if (containingNamespace != null) {
                    ((MOFNamespaceImplHelper) containingNamespace).getContainedElement117().remove(this);
                }
                if (value != null) {
                    ((MOFNamespaceImplHelper) value).getContainedElement117().add(this);
                }
            }
        } finally {
            operationFinished();
        }
    }

    /**
     * Links this element to the given namespace, detaching it from the previous
     * one, and adds the corresponding Contains link.
     */
    public final void internalRefByContainer119(Namespace refCollection) {
        // The old value is captured before reassignment so the container event can report both the
        // old and the new namespace.
        Namespace oldValue = containingNamespace;
        // Leaving the previous namespace's list first keeps the element in at most one
        // contained-element list when it moves.
        if (containingNamespace != null) {
            ((MOFNamespaceImplHelper) containingNamespace).getContainedElement117().remove(this);
        }
        containingNamespace = refCollection;
        // The event fires before the Contains link is added to the association.
        if (needEvent()) {
            firePropertySet("container", oldValue, refCollection);
        }
        ((MDFAssociationImpl) repository.getMetaObject_2(Contains.class))
                .internalAddLink(this, refCollection);
    }

    /**
     * The field is cleared no matter which namespace is passed. The argument is used only to name
     * the Contains link to remove.
     */
    public final void internalUnrefByContainer119(Namespace refCollection) {
        Namespace oldValue = containingNamespace;
        containingNamespace = null;
        if (needEvent()) {
            firePropertySet("container", oldValue, null);
        }
        ((MDFAssociationImpl) repository.getMetaObject_2(Contains.class))
                .internalRemoveLink(this, refCollection);
    }

    /**
     * returns the element contents without null entries.
     */

    @Override
    public Set mdfGetElementContents() {
        // Removes null from the set returned by the superclass, so callers never get a null entry.
        Set set = super.mdfGetElementContents();
        set.remove(null);
        return set;
    }

    /**
     * this  method returns the class of correspondent ModelElement
     */
    @Override
    public Class mdfGetInterfaceClass() {
        // Subclasses report their own interface; this level reports ModelElement.
        return ModelElement.class;
    }

    /**
     * this method is called to defererence ModelElement's refernces. After the method
     * is called by a ModelElement or its subtype the object may be considered as
     * non exists object.
     */

    @Override
    public void cleanup() {
        // References are dropped in this order: providers, tags, constraints, the container (which
        // leaves the namespace's contents), then dependents. The superclass cleanup runs only
        // after all of them.
        getProvider144().clear();
        getTag142().clear();
        getConstraint136().clear();
        setContainer119(null);
        getDependent145().clear();
        super.cleanup();
    }

    @Override
    public void internalElementAdded(
            MDFListImpl featureList,
            int featureID,
            Object element) {
        // simply the handler fires MDF item events
        if (needEvent()) {
            // The switch sits inside the needEvent check, so when events are off nothing runs at
            // all, not even the superclass handler for other codes.
            switch (featureID) {
                case 119 :
                    fireItemAdd("containedElement", element);
                break;
                case 136 :
                    fireItemAdd("constrainedElement", element);
                break;
                case 144 :
                    fireItemAdd("dependent", element);
                break;
                case 145 :
                    fireItemAdd("provider", element);
                break;
                default :
                    super.internalElementAdded(
                        featureList,
                        featureID,
                        element);
            }
        }
    }

    @Override
    public void internalElementRemoved(
            MDFListImpl featureList,
            int featureID,
            Object element) {
        // simply the handler fires MDF item events
        if (needEvent()) {
            // Same shape as internalElementAdded: removal events are mapped by feature code, and
            // everything is skipped when events are off.
            switch (featureID) {
                case 119 :
                    fireItemRemove("containedElement", element);
                break;
                case 136 :
                    fireItemRemove("constrainedElement", element);
                break;
                case 144 :
                    fireItemRemove("dependent", element);
                break;
                case 145 :
                    fireItemRemove("provider", element);
                break;
                default :
                    super.internalElementRemoved(
                        featureList,
                        featureID,
                        element);
            }

        }
    }

    /**
     * this handler checks whether the element can be added to a feature list
     */
    @Override
    public void canBeElementAdded(MDFListImpl featureList, int featureID, Object element) {
        // The checks run in a fixed order: null gives NullPointerException, an element from
        // another outermost package gives ClosureViolationException, and an element already in the
        // list gives DuplicateException.
        switch (featureID) {
            case 136 :
                if (element == null) throw new NullPointerException();

                // The cast to MDFBaseObjectImpl runs before the type check. An element of another
                // class therefore fails here with ClassCastException, not with
                // TypeMismatchException.
                if (mdfGetOutermostPackage() != ((MDFBaseObjectImpl) element).mdfGetOutermostPackage()) {
                    throw new ClosureViolationException(null, null);
                }

                if (featureList.contains(element)) {
                    throw new DuplicateException(element, this);
                }

                // Only constraints get a type check at this point; the tag case below checks null,
                // closure and duplicates only.
                if (!(element instanceof Constraint)) {
                    throw new TypeMismatchException(null, null, null);
                }

                break;
            case 142 :
                if (element == null) throw new NullPointerException();

                if (mdfGetOutermostPackage() != ((MDFBaseObjectImpl) element).mdfGetOutermostPackage()) {
                    throw new ClosureViolationException(null, null);
                }

                if (featureList.contains(element)) {
                    throw new DuplicateException(element, this);
                }
                break;
            default :
                super.canBeElementAdded(featureList, featureID, element);
        }
    }

    /**
     * the method is called every time when an element was added to feature list.
     * notification method. At this time the element contained in the collection by correspondent index
     */
    @Override
    public void elementAdded(
            MDFListImpl featureList,
            int featureID,
            int index,
            Object element) {
        // Called after the element is already in the list; every case updates the opposite end
        // first, then logs undo, then fires the event.
        switch (featureID) {
            // The cast to MOFConstraintImpl is stricter than the Constraint check in
            // canBeElementAdded. The constraint is told to add this element to its constrained
            // elements, which keeps both ends of Constrains in step.
            case 136 :
                ((MOFConstraintImpl) element).internalRefByConstrainedElement135(this);

                // Constraints are logged without an index, with the add/remove method pair for
                // redo and undo.
                if (needUndo()) {
                    logItemAdd(
                            (MDFListImpl) getConstraint136(),
                            _addMethod,
                            _removeMethod,
                            element);
                }
                if (needEvent()) {
                    fireItemAdd("constraints", element);
                }

                break;
            // The tag is linked back to this element. Because tags are ordered, undo uses the
            // index-based add/remove pair and the event carries the index.
            case 142 :
                ((MOFTagImpl) element).internalRefByModelElement141(this);
                if (needUndo()) {
                    logItemAddAt(
                            (MDFListImpl) getTag142(),
                            _addAtMethod,
                            _removeAtMethod,
                            element,
                            index);
                }
                if (needEvent()) {
                    fireItemAddAt(
                            "javax.jmi.model.AttachesTo.tag",
                            element,
                            index);
                }
                break;
            // The qualified name has no opposite end, so only undo logging and the event happen
            // here.
            case 146 :
                if (needUndo()) {
                    logItemAddAt(featureList,
                            _addAtMethod,
                            _removeAtMethod,
                            element,
                            index);
                }
                if (needEvent()) {
                    fireItemAddAt("qualifiedName", element, index);
                }

                break;
            default :
                super.elementAdded(featureList, featureID, index, element);
        }
    }

    /**
     * The method is called just before element was removed from feature list.
     * It is a notification method only
     */
    @Override
    public void elementRemoved(
            MDFListImpl featureList,
            int featureID,
            int index,
            Object element) {
        // Mirrors elementAdded. The undo pair is given in reverse order (remove, then add), so
        // undoing a removal re-adds the element.
        switch (featureID) {
            // The constraint drops this element from its constrained elements before undo and
            // event handling.
            case 136 :
                ((MOFConstraintImpl) element).internalUnrefByConstrainedElement135(this);
                if (needUndo()) {
                    logItemRemove(
                            (MDFListImpl) getConstraint136(),
                            _removeMethod,
                            _addMethod,
                            element);
                }
                if (needEvent()) {
                    fireItemRemove("constraints", element);
                }

                break;
            // The tag is unlinked from this element; the removal is logged and announced at the
            // index it held.
            case 142 :
                ((MOFTagImpl) element).internalUnrefByModelElement141(this);
                if (needUndo()) {
                    logItemRemoveAt(
                            (MDFListImpl) getTag142(),
                            _removeAtMethod,
                            _addAtMethod,
                            element,
                            index);
                }
                if (needEvent()) {
                    fireItemRemoveAt(
                            "javax.jmi.model.AttachesTo.tag",
                            element,
                            index);
                }
                break;
            // The qualified name only logs and fires; there is no opposite end to update.
            case 146 :
                if (needUndo()) {
                    logItemRemoveAt(featureList,
                            _removeAtMethod,
                            _addAtMethod,
                            element,
                            index);
                }
                if (needEvent()) {
                    fireItemRemoveAt("qualifiedName", element, index);
                }

                break;
            default :
                super.elementRemoved(featureList, featureID, index, element);
        }
    }


    /**
     * an handler of element set-at operation for list
     */

    @Override
    public void elementSetAt(
            MDFListImpl featureList,
            int featureID,
            int index,
            Object oldValue,
            Object newValue) {
        // Only tags and the qualified name handle set-at. Every other code, including constraints,
        // falls into a default that does nothing and does not call the superclass.
        switch (featureID) {
            // The new tag is linked before the old one is unlinked; undo and the event carry both
            // values and the index.
            case 142 :
                ((MOFTagImpl) newValue).internalRefByModelElement141(this);
                ((MOFTagImpl) oldValue).internalUnrefByModelElement141(this);
                if (needUndo()) {
                    logItemSetAt(
                            (MDFListImpl) getTag142(),
                            _setAtMethod,
                            oldValue,
                            newValue,
                            index);
                }
                if (needEvent()) {
                    fireItemSetAt(
                            "javax.jmi.model.AttachesTo.tag",
                            oldValue,
                            newValue,
                            index);
                }
                break;
            case 146 :
                if (needUndo()) {
                    logItemSetAt(featureList, _setAtMethod, oldValue, newValue, index);
                }
                if (needEvent()) {
                    fireItemSetAt("qualifiedName", oldValue, newValue, index);
                }

                break;
            default :
                break;
        }
    }
    ////////////////////////////////////////////////////////////


    // implementation of MDFObject methods

    /**
     * sets feature value by feature name
     */

    @Override
    public void mdfSetValue(String featureID, Object value) {
        // Collection features are replaced as a whole through collectionSetting. Tag and dependent
        // are matched by their fully qualified association names, and requiredElements maps to the
        // providers list.
        if ("name".equals(featureID)) {
            setName((String) value);
        } else if ("annotation".equals(featureID)) {
            setAnnotation((String) value);
        } else if ("requiredElements".equals(featureID)) {
            collectionSetting(getProvider144(), (Collection) value);
        } else if (
                "javax.jmi.model.AttachesTo.tag".equals(featureID)) {
            collectionSetting(getTag142(), (Collection) value);
        } else if ("constraints".equals(featureID)) {
            collectionSetting(getConstraint136(), (Collection) value);
        } else if ("container".equals(featureID)) {
            setContainer119((Namespace) value);
        } else if (
                "javax.jmi.model.DependsOn.dependent"
                .equals(
                        featureID)) {
            collectionSetting(getDependent145(), (Collection) value);
        } else {
            super.mdfSetValue(featureID, value);
        }
    }

    /**
     * calls by mdf framework for setting new value by feature identifier
     */

    @Override
    public void mdfSetValueByID(int code, Object value) {
        // Installs the backing collection for a feature code; after this, the getters return the
        // installed collection instead of a fresh wrapper.
        switch (code) {
            case 119 :
                // containedElements
                break;
            case 136 :
                // constrainedElements
                constrainedElements = (Collection) value;
                break;
            case 142 :
                // tags
                tags = (List) value;
                break;
            case 144 :
                // providers
                providers = (Collection) value;
                break;
            case 145 :
                dependents = (Collection) value;
                // dependents
                break;
            case 146 :
                // qualifiedName
                qualifiedNameList = (List) value;
                break;
            case 147 :
                break;
            case 148 :
                break;

            default :
                super.mdfSetValueByID(code, value);
        }
    }

    @Override
    public Class mdfGetFeatureElementType(String featureID) {
        // Gives the element type for collection features: ModelElement for requiredElements and
        // dependent, Tag for tags, Constraint for constraints.
        if ("requiredElements".equals(featureID)) {
            return ModelElement.class;
        } else if (
                "javax.jmi.model.AttachesTo.tag".equals(featureID)) {
            return Tag.class;
        } else if ("constraints".equals(featureID)) {
            return Constraint.class;
        } else if (
                "javax.jmi.model.DependsOn.dependent"
                .equals(
                        featureID)) {
            return ModelElement.class;
        } else {
            return super.mdfGetFeatureElementType(featureID);
        }
    }

    @Override
    public Class mdfGetFeatureType(String featureID) {
        // Tags report List, the only ordered one. requiredElements, constraints and dependent
        // report Set, while container and the two strings report their single-value types.
        if ("name".equals(featureID)) {
            return String.class;
        } else if ("annotation".equals(featureID)) {
            return String.class;
        } else if ("requiredElements".equals(featureID)) {
            return Set.class;
        } else if ("javax.jmi.model.AttachesTo.tag".equals(featureID)) {
            return List.class;
        } else if ("constraints".equals(featureID)) {
            return Set.class;
        } else if ("container".equals(featureID)) {
            return Namespace.class;
        } else if ("javax.jmi.model.DependsOn.dependent".equals(featureID)) {
            return Set.class;
        } else {
            return super.mdfGetFeatureType(featureID);
        }
    }

    @Override
    public Object mdfGetValue(String featureID) {
        // Read counterpart of mdfSetValue with the same name-to-getter mapping; unknown names go
        // to the superclass.
        if ("name".equals(featureID)) {
            return getName();
        } else if ("annotation".equals(featureID)) {
            return getAnnotation();
        } else if ("requiredElements".equals(featureID)) {
            return getProvider144();
        } else if (
                "javax.jmi.model.AttachesTo.tag".equals(featureID)) {
            return getTag142();
        } else if ("constraints".equals(featureID)) {
            return getConstraint136();
        } else if ("container".equals(featureID)) {
            return getContainer119();
        } else if (
                "javax.jmi.model.DependsOn.dependent"
                .equals(
                        featureID)) {
            return getDependent145();
        } else {
            return super.mdfGetValue(featureID);
        }
    }

    /**
     * calls by the MDF framework for obtaining an object links
     * Method must call by supertype
     *
     * @param references - map that contains ref
     */

    @Override
    public void mdfGetReferences(Map references) {
        // A removed element adds no entries, and the superclass is not asked either.
        if (mdfIsRemoved()) return;
        // Keys are qualified as Model.ModelElement.<reference>. The container entry holds null
        // when the element has no namespace.
        references.put(
                "Model.ModelElement.requiredElements",
                getProvider144());
        references.put(
                "Model.ModelElement.constraints",
                getConstraint136());
        references.put(
                "Model.ModelElement.container",
                getContainer119());
        super.mdfGetReferences(references);
    }

    /**
     * The reference to the container, the composite end, for the reference iterator.
     */
    @Override
    protected void internalCollectMDFReferences(Collection<ru.jallezo.mdf.impl.MDFReference> references) {
        // Only the container reference is reported at this level. Its relation info marks the
        // target end as composite, linking container to contents.
        if (mdfIsRemoved()) return;
        references.add(new ru.jallezo.mdf.impl.MDFReference(this, getContainer119(), "container", "contents",
                "Model.ModelElement.container", "Model.Namespace.contents", new ru.jallezo.mdf.impl.MDFRelationInfo(
                        ru.jallezo.mdf.impl.MDFRelationInfo.TO_TARGET_IS_COMPOSITE, "container", "contents")));
    }

    /**
     * removes the supplied value from the feature with the given name.
     */

    @Override
    public void mdfRemoveValue(String featureID, Object value) {
        // Removes a single value from the named collection feature; single-valued names such as
        // container are not handled here and go to the superclass.
        if ("requiredElements".equals(featureID)) {
            getProvider144().remove(value);
        } else if (
                "javax.jmi.model.AttachesTo.tag".equals(featureID)) {
            getTag142().remove(value);
        } else if ("constraints".equals(featureID)) {
            getConstraint136().remove(value);
        } else if (
                "javax.jmi.model.DependsOn.dependent"
                .equals(
                        featureID)) {
            getDependent145().remove(value);
        } else {
            super.mdfRemoveValue(featureID, value);
        }
    }

    ////////////////////////////////////////////////////////
    // Mof ModelsElements interfaces implementation
    ////////////////////////////////////////////////////////

    // Attribute name

    private String name = null;

    /**
     * A reflective handle to setName, looked up once per class and passed to logPropertySet
     * together with the old and new values.
     */
    private static final Method
            _mdf_setName_method =
            mdfGetMethod1(MOFModelElementImpl.class,"setName",String.class);

    @Override
    public final String getName() {
        //check if removed
        checkExists();
        return name;
    }

    @Override
    public String refGetElementName() {
        // The element name used by the reflective interface is the model name.
        return getName();
    }

    @Override
    public void setName(String value) {
        operationStarted();
        try {
            // The comparison is by reference, not by equals. Setting a different String object
            // with the same text still counts as a change, so it is logged and an event fires.
            if (name != value) {
                String oldValue = name;
                name = value;
                if (needUndo()) {
                    logPropertySet(_mdf_setName_method, oldValue, name);
                }
                if (needEvent()) {
                    firePropertySet("name", oldValue, name);
                }
            }
        } finally {
            operationFinished();
        }
    }

    // Attribute qualifiedName @{ 146 }
    private List qualifiedNameList = null;

    /**
     * Same lazy wrapper pattern as the other lists, but built with false as the third argument,
     * and without the removed-object check that getQualifiedName adds.
     */
    public List getQualifiedName146 (){
           List list = qualifiedNameList;
           if (list == null) {
                list =  new  MDFFeatureListWrapper(this,146,false);
               return list;
           }
           return list;
    }

    @Override
    public final List getQualifiedName() {
        //check if removed
        checkExists();
        return getQualifiedName146();
    }

    // Attribute annotation

    private String annotation = null;

    private static final Method
            _mdf_setAnnotation_method =
            mdfGetMethod1(MOFModelElementImpl.class, "setAnnotation", String.class);

    /**
     * Attribute getter
     */
    @Override
    public final String getAnnotation() {
        //check if removed
        checkExists();
        return annotation;
    }

    /**
     * Attribute setter
     */
    @Override
    public final void setAnnotation(String value) {
        operationStarted();
        try {
            // Reference comparison, as in setName; a new String with the same text is still logged
            // and announced.
            if (annotation != value) {
                String oldValue = annotation;
                annotation = value;
                if (needUndo()) {
                    logPropertySet(_mdf_setAnnotation_method, oldValue, annotation);
                }
                if (needEvent()) {
                    firePropertySet("annotation", oldValue, annotation);
                }
            }
        } finally {
            operationFinished();
        }
    }

    // methods from RefObject

    @Override
    public Object refGetValue(RefObject attribute) {
        // The attribute is matched by its qualified name Model/ModelElement/<attribute>. Tags and
        // dependents are not matched here and fall through to the superclass.
        if (
                MDFBaseObjectImpl.checkQualifiedName(
                        attribute,
                        "Model",
                        "ModelElement",
                        "name")) {
            return getName();
        } else if (
                MDFBaseObjectImpl.checkQualifiedName(
                        attribute,
                        "Model",
                        "ModelElement",
                        "annotation")) {
            return getAnnotation();
        } else if (
                MDFBaseObjectImpl.checkQualifiedName(
                        attribute,
                        "Model",
                        "ModelElement",
                        "requiredElements")) {
            return getRequiredElements();
        } else if (
                MDFBaseObjectImpl.checkQualifiedName(
                        attribute,
                        "Model",
                        "ModelElement",
                        "container")) {
            return getContainer();
        } else if (
                MDFBaseObjectImpl.checkQualifiedName(
                        attribute,
                        "Model",
                        "ModelElement",
                        "constraints")) {
            return getConstraints();
        } else {
            return super.refGetValue(attribute);
        }
    }

    @Override
    public Object refGetValue(String s) {
        // Uses the name-based mapping, so it accepts the same names as mdfGetValue, including the
        // qualified tag and dependent names.
        return mdfGetValue(s);
    }

    @Override
    public void refSetValue(RefObject attribute, Object object) {
        // Mirrors refGetValue for the settable attributes. requiredElements is not matched here
        // and goes to the superclass.
        if (MDFBaseObjectImpl.checkQualifiedName(attribute, "Model", "ModelElement", "name")) {
            setName((String) object);
        } else if (MDFBaseObjectImpl.checkQualifiedName(
                attribute,
                "Model",
                "ModelElement",
                "annotation")) {
            setAnnotation((String) object);
        } else if (MDFBaseObjectImpl.checkQualifiedName(
                attribute,
                "Model",
                "ModelElement",
                "container")) {
            setContainer119((Namespace) object);
        } else if (MDFBaseObjectImpl.checkQualifiedName(attribute,
                "Model",
                "ModelElement",
                "constraints")) {
            // The constraints value must be a Collection; it replaces the whole constraint list.
            collectionSetting(getConstraint136(), (Collection) object);
        } else {
            super.refSetValue(attribute, object);
        }
    }

    @Override
    public void refSetValue(String s, Object object) {
        // Uses the name-based mapping of mdfSetValue.
        mdfSetValue(s, object);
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
        // Meta-object, immediate package and outermost package all come from the class proxy
        // returned by refGetClass.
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

    private MDFClass modelElementClass = null;

    @Override
    public RefClass refGetClass() {
        // The class proxy is looked up in the repository on first use and cached in the field;
        // later calls reuse it.
        if (modelElementClass == null) {
            modelElementClass = (MDFClass) repository.getMetaObject_2(ModelElementClass.class);
        }
        return modelElementClass;
    }

    @Override
    public Collection refVerify(boolean isVerbose) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    @Override
    public List internalGetOppositeCollection(int code, Object element) {
        // For the container code, the opposite end is the namespace's contained-element list;
        // every other code is resolved by the superclass.
        switch (code) {
            case 119 :
                return (((MOFNamespaceImplHelper) element).getContainedElement117());
            default :
                return super.internalGetOppositeCollection(code, element);
        }
    }

    // end ModelElement

    private boolean readOnly = true;
    private static final Method _mdf_setReadOnly_method
            = mdfGetMethod1(MOFModelElementImpl.class, "setReadOnly", boolean.class);

    /**
     * Primitive values are compared by value, so repeating the current flag logs nothing and fires
     * nothing. The event is named isReadOnly.
     */
    public void setReadOnly(boolean readOnly) {
        operationStarted();
        try {
            if (this.readOnly != readOnly) {
                boolean oldValue = this.readOnly;
                this.readOnly = readOnly;
                if (needUndo()) {
                    logPropertySet(_mdf_setReadOnly_method, oldValue, readOnly);
                }
                if (needEvent()) {
                    firePropertySet("isReadOnly", oldValue, readOnly);
                }
            }
        } finally {
            operationFinished();
        }
    }

    public final void setReadOnly(Boolean readOnly) {
        // A null flag is rejected before any state changes; otherwise the value is unboxed and
        // passed to the primitive setter.
        if (readOnly == null) {
            throw new NullPointerException();
        }
        setReadOnly(readOnly.booleanValue());
    }

    public boolean isReadOnly() {
        //check if removed
        checkExists();
        return readOnly;
    }

    /**
     * Boxed form of isReadOnly, with the same removed-object check.
     */
    public Boolean isReadOnlyObject() {
        //check if removed
        checkExists();
        return new Boolean(readOnly);
    }

    private String timeStamp = null;
    private static final Method
            _mdf_setTimeStamp_method =
            mdfGetMethod1(MOFModelElementImpl.class, "setTimeStamp", String.class);

    public final String getTimeStamp() {
        //check if removed
        checkExists();
        return timeStamp;
    }

    public final void setTimeStamp(String value) {
        operationStarted();
        try {
            // Same reference-comparison rule as setName: a distinct String object with equal text
            // counts as a change and is logged under timeStamp.
            if (timeStamp != value) {
                String oldValue = timeStamp;
                this.timeStamp = value;
                if (needUndo()) {
                    logPropertySet(
                            _mdf_setTimeStamp_method,
                            oldValue,
                            timeStamp);
                }
                if (needEvent()) {
                    firePropertySet("timeStamp", oldValue, timeStamp);
                }
            }
        } finally {
            operationFinished();
        }
    }
}
