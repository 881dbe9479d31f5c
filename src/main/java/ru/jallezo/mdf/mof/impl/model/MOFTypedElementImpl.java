/*
 * Implements the JMI TypedElement for an MDF repository, holding one "type" reference to a
 * Classifier. setType107 is the central writer: inside an operationStarted/operationFinished
 * bracket it unlinks the old classifier's typed-elements side, links the new one, stores the
 * field, then logs undo and fires a property event when needed. internalRefByType107 and
 * internalUnrefByType107 are entered from the classifier side instead; they change the field, fire
 * the event and add or remove the IsOfType association link without going through setType107. The
 * generic accessors (mdfGetValue, mdfSetValue, refGetValue, refSetValue) route the "type" feature
 * to these methods and pass every other feature to the superclass.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.Classifier;
import javax.jmi.model.IsOfType;
import javax.jmi.model.TypedElement;
import javax.jmi.model.TypedElementClass;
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
 * MDF implementation of <b>TypedElement</b> class from <b>Model</b> package of MOF metamodel.
 */
public abstract class MOFTypedElementImpl extends MOFModelElementImpl implements TypedElement, MOFTypedElementImplHelper
{
    public MOFTypedElementImpl(MDFOutermostPackageImpl repository) {
        super(repository);
    }

    /**
     * @override
     */
    public void mdfReplaceData(MDFObject objectTo, Class fromClass)
    {
        // Inherited data is copied first; after that the type reference is moved from objectTo
        // onto this object.
        super.mdfReplaceData(objectTo, fromClass);

        // Acts only when the other object is a TypedElement and the class being copied from is
        // TypedElement or a subtype of it.
        if (objectTo instanceof TypedElement && TypedElement.class.isAssignableFrom(fromClass))
        {
            MOFTypedElementImplHelper source = (MOFTypedElementImplHelper) objectTo;

            Classifier typedElement = source.getType107();
            if (typedElement != null)
            {
                // The source is cleared before this object is set, so the classifier is unlinked
                // from the source and then linked to this object, rather than being linked to
                // both.
                source.setType107(null);
                setType107(typedElement);
            }
        }
    }

    public Classifier getType()
    {
        return getType107();
    }

    public void setType(Classifier type)
    {
        // The finally block makes sure operationFinished runs even if setType107 throws;
        // setType107 opens its own bracket as well, so the two nest.
        operationStarted();
        try
        {
        	setType107(type);
        }
        finally
        {
            operationFinished();;
        }
    }

// ----------- Pseudoreferences to TypedElement
    // Pseudoreference to Classifier
    private Classifier type;

    /**
     * Reflective handle to setType107, passed to logPropertySet together with the old and new
     * value.
     */
    private static final Method setTypeMethod =
        mdfGetMethod1(MOFTypedElementImplHelper.class, "setType107", Classifier.class);

    public Classifier getType107()
    {
        // The existence check runs before every read of the field.
        checkExists();
        return type;
    }

    public final void setType107(Classifier v)
    {
        operationStarted();
        try
        {
            // Comparison is by identity, so setting the same instance again records no undo entry
            // and fires no event.
            if (type != v)
            {
                Classifier oldValue = type;
                // The old classifier is unlinked before the new one is linked; both casts require
                // MOFClassifierImpl instances and throw ClassCastException otherwise. Example:
                // going from A to B calls A.internalUnrefByTypedElements108(this), then
                // B.internalRefByTypedElements108(this), then stores B.
                if (oldValue != null) ((MOFClassifierImpl)oldValue).internalUnrefByTypedElements108(this);
                if (v != null) ((MOFClassifierImpl)v).internalRefByTypedElements108(this);
                type = v;
                // Undo logging and the event come after the field is updated, so both see the new
                // value in place.
                if (needUndo())
                {
                    logPropertySet(setTypeMethod, oldValue, v);
                }
                if (needEvent())
                {
                    firePropertySet("type", oldValue, v);
                }

            }
        }
        finally
        {
            operationFinished();;
        }
    }

    /**
     * Only this end and the IsOfType link are updated here; the element is removed from the old
     * classifier's typed-elements list before the new value is stored. The link is added even when
     * newValue equals the current type, because that call sits outside the if.
     */
    public final void internalRefByType107(Classifier newValue)
    {
        if (type != newValue)
        {
            if (type != null)
            {
                ((MOFClassifierImpl)type).getTypedElements108().remove(this);
            }

            Classifier oldValue = type;
            type = newValue;
            firePropertySet("type", oldValue, newValue);
        }
        ((MDFAssociationImpl)(RefAssociation)repository.getMetaObject(IsOfType.class)).internalAddLink(this, newValue);
    }

    /**
     * The field is cleared and the event fired unconditionally, even when it was already null;
     * oldValue is used only to find the link to remove and is not compared with the field.
     */
    public final void internalUnrefByType107(Classifier oldValue)
    {
        Classifier prevValue = type;
        type = null;
        firePropertySet("type", prevValue, null);
        ((MDFAssociationImpl)(RefAssociation)repository.getMetaObject(IsOfType.class)).internalRemoveLink(this, oldValue);
    }

// ------------------- Service methods for MDF consistency of <b>TypedElement</b> object -------------
    /**
     * @override
     * Excluding NULL element from the result set
     */
    public Set mdfGetElementContents()
    {
    	// Removing null keeps an unset reference out of the result; the removal is applied to the
    	// set the superclass returned.
    	Set res = super.mdfGetElementContents();
    	res.remove(null);
    	return res;
    }

    /**
     * @override
     * Returns the <b>TypedElement</b> interface class
     */
    public Class mdfGetInterfaceClass() { return TypedElement.class; }

    /**
     * Clears the object
     */
    public void cleanup()
    {
        // The type is cleared first so the classifier drops this element before the superclass
        // cleanup runs.
        setType107(null);
        super.cleanup();
    }

// ------------------------ Collections support --------------------------------

    /**
     * @override
     */
    public void internalElementAdded(MDFListImpl collection, int featureID, Object item)
    {
        // The early return also skips the superclass, so without event need no list change on any
        // feature is forwarded.
        if (!needEvent()) return;
        switch (featureID)
        {
	         // Changes on feature 107 are reported as item events on "typedElements".
	         case 107:
                fireItemAdd("typedElements", item);
                break;
            default:
            {
                super.internalElementAdded(collection, featureID, item);
            }
        }
    }

    /**
     * @override
     */
    public void internalElementRemoved(MDFListImpl collection, int featureID, Object item)
    {
        if (!needEvent()) return;
        switch (featureID)
        {
        	case 107:
                fireItemRemove("typedElements", item);
                break;
            default:
            {
                super.internalElementRemoved(collection, featureID, item);
            }
        }
    }

    /**
     * @override
     */
    public void canBeElementAdded(MDFListImpl collection, int featureID, Object item)
    {
        super.canBeElementAdded(collection, featureID, item);
    }


    /**
     * @override
     */
    public void elementAdded(MDFListImpl collection, int featureID, int index, Object item)
    {
        super.elementAdded(collection, featureID, index, item);
    }

    /**
     * @override
     */
    public void elementRemoved(MDFListImpl collection, int featureID, int index, Object item)
    {
        super.elementRemoved(collection, featureID, index, item);
    }

    /**
     * Sets the value of attribute <code>featureName</code>
     * @param featureName  name of attribute
     * @param value  the value
     */
    public void mdfSetValue(String featureName, Object value)
    {
        // "type" goes through setType107 so the classifier's side, undo and events stay
        // consistent.
        if ("type".equals(featureName)) { setType107((Classifier)value); return;}
        super.mdfSetValue(featureName, value);
    }

    /**
     * Sets the value of attribute <div>featureID</div>.
     * @param featureID   id of attribute
     * @param value  new value
     */
    public void mdfSetValueByID(int featureID, Object value)
    {
        switch (featureID)
        {
        	// ID 107 is ignored here: the value is not stored, unlike mdfSetValue with "type".
        	case 107:
                // pseudoreference
                break;
            default:
                super.mdfSetValueByID(featureID, value);
        }
    }

    /**
     * @override
     */
    public Class mdfGetFeatureElementType(String featureName)
    {
    	// attributes
        return super.mdfGetFeatureElementType(featureName);
    }
    /**
     * @override
     */
    public Class mdfGetFeatureType(String featureName)
    {
        if ("type".equals(featureName)) return Classifier.class;
        return super.mdfGetFeatureType(featureName);
    }


    /**
     * Returns value of attribute <div>featureName</div>.
     * @param featureName name of feature
     * @return  value of attribute or <b>null</b>
     */
    public Object mdfGetValue(String featureName)
    {
        if ("type".equals(featureName)) { return getType107(); }
        return super.mdfGetValue(featureName);
    }

    /**
     * Provides references from this object into <code>references</code>
     * @param references  result set - must be modified by references from this object
     */
    public void mdfGetReferences(Map references)
    {
        // A removed object contributes no references at all, since the return also skips the
        // superclass; the value under the key may be null.
        if (mdfIsRemoved()) return;
        references.put("Model.TypedElement.type", getType107());
        super.mdfGetReferences(references);
    }

    /**
     * Removes value
     * @param featureName  feature name
     * @param value instance of <code>MDFObject</code> to be removed
     * @override
     */
    public void mdfRemoveValue(String featureName, Object value)
    {
        super.mdfRemoveValue(featureName, value);
    }

// ---------------------- JMI implemetation --------------------------------------------

    /**
     * @inheritDoc
     */
    public Object refGetValue(RefObject attribute)
	{
        // checkQualifiedName matches the attribute against Model, TypedElement and type.
        if (MDFBaseObjectImpl.checkQualifiedName(attribute, "Model","TypedElement","type"))
        {
            return getType();
        }
        return super.refGetValue(attribute);
    }

    /**
     * Goes straight to mdfGetValue, which in this class matches only the plain name "type", not a
     * qualified one.
     */
    public Object refGetValue(String qualifiedAttributeName)
    {
    	return mdfGetValue(qualifiedAttributeName);
    }

    /**
     * @inheritDoc
     */
    public void refSetValue(RefObject attribute, Object value)
    {
        if (MDFBaseObjectImpl.checkQualifiedName(attribute, "Model","TypedElement","type"))
        {
            setType107((Classifier) value);
            return;
        }
        super.refSetValue(attribute, value);
    }

    public void refSetValue(String qualifiedAttributeName, Object value)
    {
    	mdfSetValue(qualifiedAttributeName, value);
    }

    /**
     * @inheritDoc
     */
    public Object refInvokeOperation(RefObject refOperation, List args)
	{
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object refInvokeOperation(String qulifiedOperationName, List args)
	{
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

	public RefObject refMetaObject() {
		// This and the next two package lookups delegate to the class proxy returned by
		// refGetClass.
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

	private MDFClass typedElementClass = null;
	public RefClass refGetClass() {
		// The proxy is looked up from the repository on the first call and cached for later calls.
		if (typedElementClass == null) typedElementClass = (MDFClass) repository.getMetaObject(TypedElementClass.class);
        return typedElementClass;
	}

	public Collection refVerify(boolean recursively) {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

    /**
     * No feature is handled here; every ID goes to the superclass.
     */
    public List internalGetOppositeCollection(int featureID, Object item)
    {
        switch (featureID)
        {
            default:
                return super.internalGetOppositeCollection(featureID, item);
        }
    }



}
