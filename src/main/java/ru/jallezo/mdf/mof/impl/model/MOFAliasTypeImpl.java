/*
 * Instance implementation of a MOF AliasType, adding the TypedElement "type" reference to the
 * data-type behaviour inherited from MOFDataTypeImpl. Changes made from this side go through
 * setType107. It brackets the work with operationStarted and operationFinished, updates the
 * classifier's back-references, and records undo entries and change events when they are enabled.
 * The internalRefByType107 and internalUnrefByType107 pair works from the classifier side and
 * keeps the IsOfType association link in step. Name-based access to "type" reaches the same field.
 * The metaclass, packages and meta object come from the AliasTypeClass proxy cached on first use.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.AliasType;
import javax.jmi.model.AliasTypeClass;
import javax.jmi.model.Classifier;
import javax.jmi.model.IsOfType;
import javax.jmi.model.TypedElement;
import javax.jmi.reflect.RefAssociation;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFAliasTypeImpl extends MOFDataTypeImpl
    implements AliasType, MOFTypedElementImplHelper
{

    public MOFAliasTypeImpl(MDFOutermostPackageImpl mdfoutermostpackageimpl)
    {
        super(mdfoutermostpackageimpl);
    }

    /**
     * After the superclass copy, a TypedElement source whose target class includes TypedElement
     * hands over its type. Example: if the source is typed by classifier C, the source's type
     * becomes null and this object's type becomes C, moving C's typed-element reference to this
     * object.
     */
    public void mdfReplaceData(MDFObject mdfobject, Class class1)
    {
        super.mdfReplaceData(mdfobject, class1);
        if(mdfobject instanceof AliasType && AliasType.class.isAssignableFrom(class1))
        {
            MOFAliasTypeImpl mofaliastypeimpl = (MOFAliasTypeImpl)mdfobject;
        }
        if(mdfobject instanceof TypedElement && TypedElement.class.isAssignableFrom(class1))
        {
            MOFTypedElementImplHelper mofimpl = (MOFTypedElementImplHelper)mdfobject;
            Classifier classifier = mofimpl.getTypeInternal();
            if(classifier != null)
            {
                mofimpl.setType107(null);
                setType107(classifier);
            }
        }
    }

    /**
     * Reads through getTypeInternal, not through getType107, so it skips the checkExists call made
     * there.
     */
    public Classifier getType()
    {
        return getTypeInternal();
    }

    /**
     * Opens an operation bracket around setType107, which opens a nested one of its own.
     */
    public void setType(Classifier classifier)
    {
        operationStarted();
        try
        {
            setType107(classifier);
        }
        finally
        {
            operationFinished();
        }
    }

    /**
     * checkExists runs before the field is read, so the getter is guarded by the existence check.
     */
    public Classifier getType107()
    {
        checkExists();
        return type;
    }

    /**
     * Assigning the current value does nothing. Otherwise the old classifier first drops this
     * element, then the new one adds it, and only then is the field stored. Both casts require
     * MOFClassifierImpl, and null on either side skips that step, so null clears the type. The
     * undo log gets setTypeMethod with old and new values, and listeners get a "type" event.
     */
    public final void setType107(Classifier classifier)
    {
        operationStarted();
        try
        {
            if(type != classifier)
            {
                Classifier classifier1 = type;
                MOFClassifierImpl mofclassifierimpl = (MOFClassifierImpl)type;
                if(mofclassifierimpl != null)
                    mofclassifierimpl.internalUnrefByTypedElements108(this);
                mofclassifierimpl = (MOFClassifierImpl)classifier;
                if(mofclassifierimpl != null)
                    mofclassifierimpl.internalRefByTypedElements108(this);
                type = classifier;
                if(needUndo())
                    logPropertySet(setTypeMethod, classifier1, classifier);
                if(needEvent())
                    firePropertySet("type", classifier1, classifier);
            }
        }
        finally
        {
            operationFinished();
        }
    }

    /**
     * Unlike setType107, this neither logs undo nor opens an operation bracket. It removes this
     * element from the old classifier's typed-elements list directly. The IsOfType link is added
     * even when the type was already equal to the argument.
     */
    public final void internalRefByType107(Classifier classifier)
    {
        if(type != classifier)
        {
            if(type != null)
                ((MOFClassifierImpl)type).getTypedElements().remove(this);
            Classifier classifier1 = type;
            type = classifier;
            firePropertySet("type", classifier1, classifier);
        }
        ((MDFAssociationImpl)(RefAssociation)repository.getMetaObject(IsOfType.class)).internalAddLink(this, classifier);
    }

    /**
     * Clears the field whatever it held, fires a "type" event from the old value to null, and
     * removes the IsOfType link for the given classifier.
     */
    public final void internalUnrefByType107(Classifier classifier)
    {
        Classifier classifier1 = type;
        type = null;
        firePropertySet("type", classifier1, null);

        ((MDFAssociationImpl)(RefAssociation)repository.getMetaObject(IsOfType.class)).internalRemoveLink(this, classifier);
    }

    /**
     * The superclass set is modified in place to drop a null member before it is returned.
     */
    public Set mdfGetElementContents()
    {
        Set set = super.mdfGetElementContents();
        set.remove(null);
        return set;
    }

    public Class mdfGetInterfaceClass()
    {
        return AliasType.class;
    }

    /**
     * The type is cleared before superclass cleanup so the referenced classifier drops its
     * back-reference to this element.
     */
    public void cleanup()
    {
        setType107(null);
        super.cleanup();
    }

    public void canBeElementAdded(MDFListImpl mdflistimpl, int i, Object obj)
    {
        super.canBeElementAdded(mdflistimpl, i, obj);
    }

    public void elementAdded(MDFListImpl mdflistimpl, int i, int j, Object obj)
    {
        super.elementAdded(mdflistimpl, i, j, obj);
    }

    public void elementRemoved(MDFListImpl mdflistimpl, int i, int j, Object obj)
    {
        super.elementRemoved(mdflistimpl, i, j, obj);
    }

    /**
     * Routing "type" through setType107 keeps back-references, undo and events consistent; a value
     * that is not a Classifier fails on the cast.
     */
    public void mdfSetValue(String s, Object obj)
    {
        if("type".equals(s))
            setType107((Classifier)obj);
        else
            super.mdfSetValue(s, obj);
    }

    /**
     * ID 107 returns here without storing anything; every other ID is passed to the superclass.
     */
    public void mdfSetValueByID(int i, Object obj)
    {
        switch(i)
        {
        case 107:
            return;
        default:
            super.mdfSetValueByID(i, obj);
            break;
        }
    }

    public Class mdfGetFeatureElementType(String s)
    {
        return super.mdfGetFeatureElementType(s);
    }

    public Class mdfGetFeatureType(String s)
    {
        if("type".equals(s))
            return Classifier.class;
        else
            return super.mdfGetFeatureType(s);
    }

    public Object mdfGetValue(String s)
    {
        if("type".equals(s))
            return getTypeInternal();
        else
            return super.mdfGetValue(s);
    }

    /**
     * A removed object adds no entries. Otherwise the current type, possibly null, is stored under
     * "Model.TypedElement.type" before the superclass adds its own references.
     */
    public void mdfGetReferences(Map map)
    {
        if(mdfIsRemoved())
        {
            return;
        } else
        {
            map.put("Model.TypedElement.type", getTypeInternal());
            super.mdfGetReferences(map);
            return;
        }
    }

    public void mdfRemoveValue(String s, Object obj)
    {
        super.mdfRemoveValue(s, obj);
    }

    public Object refGetValue(RefObject refobject)
    {
        return super.refGetValue(refobject);
    }

    public Object refGetValue(String s)
    {
        return mdfGetValue(s);
    }

    public void refSetValue(RefObject refobject, Object obj)
    {
        super.refSetValue(refobject, obj);
    }

    public void refSetValue(String s, Object obj)
    {
        mdfSetValue(s, obj);
    }

    public Object refInvokeOperation(RefObject refobject, List list)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object refInvokeOperation(String s, List list)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * The meta object and both packages are taken from the class proxy so they match the ones it
     * caches.
     */
    public RefObject refMetaObject()
    {
        return refGetClass().refMetaObject();
    }

    public RefPackage refImmediatePackage()
    {
        return refGetClass().refImmediatePackage();
    }

    public RefPackage refOutermostPackage()
    {
        return refGetClass().refOutermostPackage();
    }

    public String refMofId()
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * Looked up once from the repository; the cast requires the AliasTypeClass meta object to be
     * an MDFClass.
     */
    public RefClass refGetClass()
    {
        if(refClassCache == null)
            refClassCache = (MDFClass)repository.getMetaObject(javax.jmi.model.AliasTypeClass.class);
        return refClassCache;
    }

    public Collection refVerify(boolean flag)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public List internalGetOppositeCollection(int i, Object obj)
    {
        return super.internalGetOppositeCollection(i, obj);
    }

    /**
     * Backing field for the type reference; assign it only through setType107 or the internal ref
     * and unref methods so that classifier back-references stay in step.
     */
    private Classifier type;
    private MDFClass refClassCache;
    /**
     * Resolved once when the class loads and passed to logPropertySet as the undo key for type
     * changes.
     */
    private static final Method setTypeMethod = mdfGetMethod1(MOFAliasTypeImpl.class, "setType107", Classifier.class);

}
