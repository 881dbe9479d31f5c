/*
 * Implements the MOF Association metaobject on top of the classifier base. It stores one boolean,
 * derived, plus two link ends: the container list (feature 990) and the single containerOfExcluded
 * reference. Name-based access through mdfGetValue, mdfSetValue, refGetValue and refSetValue
 * intercepts isDerived and passes every other name to the superclass. Changes to derived go
 * through setDerived, which brackets the change in operationStarted/operationFinished and logs
 * undo and fires an event only on a real change. Container-list edits call back into the container
 * so both ends stay in step, and the excluded-container callbacks update the field, fire an event
 * and keep the repository's Contains link in step.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.Association;
import javax.jmi.model.AssociationClass;
import javax.jmi.model.Contains;
import javax.jmi.model.MofContainer;
import javax.jmi.reflect.RefAssociation;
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

/**
 * Supplied by the Model subsystem, an Association is
 * used to denote a relationship between two (or more) classes.
 * For example, this could be a relationship between
 * TextBox and Container within the context of notion
 * of Containment in a user interface component framework.
 */
public
    class MOFAssociationImpl extends MOFClassifierImpl
    implements Association, MOFMofContainerElementImplHelper 
{


    // MDF Support

    public MOFAssociationImpl(MDFOutermostPackageImpl rep) {
	super(rep);
    }

    /**
     * Copies the derived flag only when the source is an Association and reflectiveIf is
     * Association or a subtype of it; otherwise the flag keeps whatever it had after the
     * superclass copy.
     */
    public void mdfReplaceData(MDFObject reflective, Class reflectiveIf) {
	super.mdfReplaceData(reflective, reflectiveIf);
	if (reflective instanceof Association && Association.class.isAssignableFrom(reflectiveIf))
	    setDerived(((MOFAssociationImpl)reflective).isDerived());
    }

    /**
     * Override and remove null's from resulting set
     * @return Set of child elements
     */
    public Set mdfGetElementContents() {
        Set ret = super.mdfGetElementContents();
        // The set the superclass builds is changed in place, so it must be mutable; dropping null
        // here spares callers a null check while iterating.
        ret.remove(null);
        return ret;
    }

    /**
     * Returns the JMI interface implemented by this class.
     *
     * @return  the javax.jmi.model interface of this element
     */
    public Class mdfGetInterfaceClass() {
	return Association.class;
    }

    public void cleanup() {
	super.cleanup();
    }

    // ------------------------ references support ------------------------

    public void canBeElementAdded(MDFListImpl l, int featureId, Object element) {
	super.canBeElementAdded(l, featureId, element);
    }

    public void elementAdded(MDFListImpl l, int featureId, int position, Object element) {
        switch(featureId) {
            // Feature 990 is the container list: adding a container tells that container to record
            // this association on its own side, so both ends of the link agree. Every other
            // feature goes to the superclass.
            case 990:
                ((MOFContainerImplHelper) element).internalRefByMofContainedElement991(this);
                break;
            default:
                super.elementAdded(l, featureId, position, element);
        }
    }

    public void elementRemoved(MDFListImpl l, int featureId, int position, Object element) {
        switch(featureId) {
            // Mirror of elementAdded: removing a container from feature 990 makes that container
            // drop this association from its side.
            case 990:
                ((MOFContainerImplHelper) element).internalUnrefByMofContainedElement991(this);
                break;
            default:
                super.elementRemoved(l, featureId, position, element);
        }
    }

    public void mdfSetValue(String name, Object value)
	 {
	// Only isDerived is handled here; the value must be a non-null Boolean, or the cast or
	// unboxing throws.
	if ("isDerived".equals(name)) {
	    setDerived(((Boolean) value).booleanValue()); return;
	}
	super.mdfSetValue(name, value);
    }



    public void mdfSetValueByID(int id, Object value) {
        switch(id) {
            case 131:
                return;
            case 990:
                // Feature 990 replaces the container list wholesale; from then on
                // getMofContainer990 returns this list instead of building a wrapper.
                mofContainers = (List) value;
                break;
            default:
                super.mdfSetValueByID(id, value);
        }
    }

    public Class mdfGetFeatureElementType(String name) {
	return super.mdfGetFeatureElementType(name);
    }

    public Class mdfGetFeatureType(String name) {
	// Reports the boxed Boolean type for isDerived, matching what mdfGetValue returns for it.
	if ("isDerived".equals(name)) {
	    return Boolean.class;
	}
	return super.mdfGetFeatureType(name);
    }

    public Object mdfGetValue(String name)  {
	if ("isDerived".equals(name)) {
	    return new Boolean(isDerived());
	}
	return super.mdfGetValue(name);
    }

    public void mdfGetReferences(Map visitedObjects)  {
	// A removed object contributes no references, so the walk stops before visiting any of its
	// features.
	if (mdfIsRemoved()) return;
	super.mdfGetReferences(visitedObjects);
    }

    public void mdfRemoveValue(String name, Object value)  {
	super.mdfRemoveValue(name, value);
    }

    // isDerived attribute

    private     boolean derived = false;
    /**
     * Setter handle passed to logPropertySet when the flag changes; it names the primitive boolean
     * overload, not the Boolean one.
     */
    private static final Method derivedSetterMethod =
        MDFBaseObjectImpl.mdfGetMethod1(MOFAssociationImpl.class, "setDerived", Boolean.TYPE);

    public final boolean isDerived() {
        checkExists();
	return derived;
    }

    /**
     * Boxed form used by the reflective refGetValue path.
     */
    public final Boolean isDerivedObject() {
        checkExists();
	return new Boolean(derived);
    }

    public void setDerived(boolean _new) {
	operationStarted();
	try {
	    boolean old = derived;
	    // Undo logging and the event happen only on a real change: setting true when the flag is
	    // already true leaves the log and listeners untouched. The finally clause closes the
	    // operation bracket even if logging or a listener throws.
	    if (old != _new) {
		derived = _new;
		if (needUndo())
		    logPropertySet(derivedSetterMethod, old, _new);
		if (needEvent())
		    firePropertySet("isDerived", old, _new);
	    }
	} finally { operationFinished(); }
    }

    public final void setDerived(Boolean _new) {
	// A null Boolean is rejected explicitly before unboxing.
	if (_new == null) throw new NullPointerException();
	setDerived(_new.booleanValue());
    }


    public Object refGetValue(RefObject attribute) {
	// Matches the attribute by the name parts Model, Association, isDerived; any other attribute
	// goes to the superclass.
	if (MDFBaseObjectImpl.checkQualifiedName(attribute,
	    "Model", "Association", "isDerived")) return isDerivedObject();
	return super.refGetValue(attribute);
    }

    public Object refGetValue(String name) {
	// The string form skips qualified-name matching and goes through mdfGetValue, so isDerived is
	// found by its plain name.
	return mdfGetValue(name);
    }

    public void refSetValue(RefObject attribute,
					Object value) {
	if (MDFBaseObjectImpl.checkQualifiedName(attribute,
	    "Model", "Association", "isDerived")) {
	    // Casting to Boolean selects the boxed overload, which rejects null.
	    setDerived((Boolean) value);
	} else
	    super.refSetValue(attribute, value);
    }

    public void refSetValue(String name, Object value) {
	mdfSetValue(name, value);
    }


    public Object refInvokeOperation(RefObject op, List args) {
	throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object refInvokeOperation(String name, List args) {
	throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public RefObject refMetaObject() {
	// The meta-object and both packages all come from the class proxy returned by refGetClass.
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


    private MDFClass associationClass = null;

    public RefClass refGetClass() {
	// The AssociationClass proxy is looked up in the repository on first use and cached in this
	// object afterwards.
	if (associationClass == null) {
	    associationClass = (MDFClass)
		super.repository.getMetaObject_2(AssociationClass.class);
	}
	return associationClass;
    }

    public Collection refVerify(boolean disconnectedFrom) {
	throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public List internalGetOppositeCollection(int featureId, Object target) {
	return super.internalGetOppositeCollection(featureId, target);
    }

    public java.util.List<MofContainer> getMofContainer() {
	return getMofContainer990();
    }

    /**
     * Stays null until mdfSetValueByID stores a list for feature 990; while it is null, each call
     * to getMofContainer990 builds a new wrapper.
     */
    private List mofContainers;
    public java.util.List<MofContainer> getMofContainer990() {
        checkExists();
	if (mofContainers == null) {
            // Two calls here return two different wrapper objects over the same feature.
            return new MDFFeatureListWrapper(this, 990, true);
	} else {
	    return mofContainers;
	}
    }

    /**
     * Called from the container's side of the link; it adds to this object's feature-990 list
     * through internalAdd on its MDFListImpl view.
     */
    public void internalRefByMofContainer990(MofContainer mofContainer) {
	((MDFListImpl) this.getMofContainer990()).internalAdd(mofContainer);
    }

    public void internalUnrefByMofContainer990(MofContainer mofContainer) {
	((MDFListImpl) this.getMofContainer990()).internalRemove(mofContainer);
    }

    		/**
    		 * Single container that lists this association among its excluded elements.
    		 */
    		private MofContainer containerOfExcluded;
		private static final Method containerOfExcludedSetterMethod = 
		    MDFBaseObjectImpl.mdfGetMethod1(MOFAssociationImpl.class, "setMofContainerOfExcluded", MofContainer.class);
		
		public MofContainer getMofContainerOfExcluded() {
		    return getMofContainerOfExcluded994();
		}
		
		/**
		 * Wraps the 994 variant in its own operation bracket, so that method opens a nested one.
		 */
		public void setMofContainerOfExcluded(MofContainer _new) {
		    operationStarted();
		    try {
			setMofContainerOfExcluded994(_new);
		    } finally { operationFinished(); }
		}
		
		public MofContainer getMofContainerOfExcluded994() {
		    checkExists();
		    return this.containerOfExcluded;
		}

		public final void setMofContainerOfExcluded994(MofContainer _new) {
		    operationStarted();
		    try {
			// The field is not assigned here. This object is removed from the old container's
			// excluded-element list and added to the new one's. Passing the current container does
			// nothing, and passing null only removes it from the old one.
			if (this.containerOfExcluded != _new) {
			    if (this.containerOfExcluded != null)
				((MOFContainerImplHelper) containerOfExcluded)
				    .getMofExcludedElement995().remove(this);
			    if (_new != null)
				((MOFContainerImplHelper) _new)
				    .getMofExcludedElement995().add(this);
			}
		    } finally { operationFinished(); } 
		}

		public final void internalRefByMofContainerOfExcluded994(MofContainer _new) {
		    final MofContainer old = containerOfExcluded;
		    // The previous container drops this object from its excluded list before the field is
		    // overwritten.
		    if (containerOfExcluded != null)
			((MOFContainerImplHelper) containerOfExcluded)
			    .getMofExcludedElement995().remove(this);
		    containerOfExcluded = _new;
		    // The event carries the previous and new container; the Contains link to the new
		    // container is then added through the repository's Contains association.
		    if (needEvent())
			firePropertySet("mofContainerOfExcluded", old, _new);
		    // maintain the Contains link
		    ((MDFAssociationImpl) (RefAssociation)
			super.repository.getMetaObject_2(Contains.class))
			.internalAddLink(this, _new);
		    
		}

		public final void internalUnrefByMofContainerOfExcluded994(MofContainer _old) {
		    final MofContainer old = containerOfExcluded;
		    // Clears the field and fires an event with the previous value. The Contains link is
		    // then removed for _old, the argument, not for the previous field value.
		    containerOfExcluded = null;
		    if (needEvent())
			firePropertySet("mofContainerOfExcluded", old, null);
		    // maintain the Contains link
		    ((MDFAssociationImpl) (RefAssociation)
			super.repository.getMetaObject_2(Contains.class))
			.internalRemoveLink(this, _old);
		}
		

}
