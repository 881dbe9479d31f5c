/*
 * Represents a single MofClass object. It holds two boolean attributes, isSingleton and
 * isAttribute, and both ends of the Contains association that fall on this element: a single
 * mofContainerOfRoot reference and a mofContainer list. Attribute setters bracket their work with
 * operationStarted/operationFinished. They log undo through a reflective setter handle and fire
 * property events only when the value actually changes. Name-based and reflective access handle
 * isSingleton here and pass every other feature to MOFClassifierImpl. The mofContainerOfRoot field
 * is written only by the internalRefBy/internalUnrefBy entry points. These also add or remove the
 * Contains link, while the public setter only notifies the old and new containers.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.Map;

import javax.jmi.model.MofClass;
import javax.jmi.reflect.RefAssociation;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFFeatureListWrapper;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

@SuppressWarnings("unchecked")
public class MOFMofClassImpl extends MOFClassifierImpl implements javax.jmi.model.MofClass, MOFMofClassImplHelper, MOFMofContainerElementImplHelper
{
    public MOFMofClassImpl(MDFOutermostPackageImpl outermostPackage)
    {
        super(outermostPackage);
    }
    public void mdfReplaceData(MDFObject mdfold, Class forClass)
    {
      // When the old object is a MofClass and the target class is MofClass or a subtype, the
      // singleton flag is copied after the base data. The cast assumes that old object is a
      // MOFMofClassImpl. The copy goes through setSingleton, so undo and events fire only if the
      // flag differs.
      super.mdfReplaceData(mdfold, forClass);
      if(mdfold instanceof MofClass && MofClass.class.isAssignableFrom(forClass))
        setSingleton(((MOFMofClassImpl)mdfold).isSingleton());
    }
    public java.util.Set mdfGetElementContents()
    {
        // Strips a null entry that the inherited contents may hold. This relies on the set
        // returned by the superclass being modifiable.
        java.util.Set ret = super.mdfGetElementContents();
        ret.remove(null); // drop null entries
        return ret;
    }
    public java.lang.Class mdfGetInterfaceClass()
    {
        return javax.jmi.model.MofClass.class;
    }
    public void cleanup()
    {
        super.cleanup();
    }
    public void canBeElementAdded(MDFListImpl list, int featureId, Object newValue)
    {
      super.canBeElementAdded(list, featureId, newValue);
    }
    /**
     * For feature 990, the added container is told to record this object as a contained element,
     * which requires the element to implement MOFContainerImplHelper. Every other feature id is
     * handled by MOFClassifierImpl.
     */
    public void elementAdded(MDFListImpl list, int featureId, int indexCancel, Object element)
    {
        switch(featureId)
        {
            case 990: // MofClass.mofContainer
                ((MOFContainerImplHelper)element).internalRefByMofContainedElement991(this);
            break;
            default:
                super.elementAdded(list, featureId, indexCancel, element);
            break;
        }
    }
    /**
     * Mirrors elementAdded: for feature 990 the removed container drops this object, and other ids
     * go to the superclass.
     */
    public void elementRemoved(MDFListImpl list, int featureId, int indexCancel, Object element)
    {
        switch(featureId)
        {
            case 990: // MofClass.mofContainer
                ((MOFContainerImplHelper)element).internalUnrefByMofContainedElement991(this);
            break;
            default:
                super.elementRemoved(list, featureId, indexCancel, element);
            break;
        }
    }

    public void mdfSetValue(String name, Object newValue)
    {
        // isSingleton must arrive as a Boolean. Null fails on unboxing and any other type fails on
        // the cast. Once handled here, the name never reaches the superclass.
        if("isSingleton".equals(name))
        {
            setSingleton(((Boolean)newValue).booleanValue());
            return;
        }
        super.mdfSetValue(name, newValue);
    }

    /**
     * Id 120 returns without reaching the superclass. Id 990 replaces the list field directly and
     * also skips the superclass, because nothing follows the switch. Id 992 goes through
     * setMofContainerOfRoot992 so the containers are notified instead of the field being assigned.
     */
    public void mdfSetValueByID(int featureId, Object value)
    {
        switch(featureId)
        {
            case 120:
            return;
            case 990: // MofClass.mofContainer
                mofContainer = (java.util.List)value;
            break;
            case 992: // MofClass.mofContainerOfRoot
                setMofContainerOfRoot992((javax.jmi.model.MofContainer)value);
            return;
            default:
                super.mdfSetValueByID(featureId, value);
            break;
        }
    }

    public Class mdfGetFeatureElementType(String feature)
    {
        return super.mdfGetFeatureElementType(feature);
    }

    public Class mdfGetFeatureType(String feature)
    {
        if("isSingleton".equals(feature))
            return Boolean.class;
        return super.mdfGetFeatureType(feature);
    }

    public java.lang.Object mdfGetValue(String name)
    {
        if("isSingleton".equals(name))
        {
            return new Boolean(isSingleton());
        }
        return super.mdfGetValue(name);
    }

    /**
     * A removed object reports no references at all; the superclass is consulted only while the
     * object is live.
     */
    public void mdfGetReferences(Map refs)
    {
        if(mdfIsRemoved()) return;
        super.mdfGetReferences(refs);
    }

    public void mdfRemoveValue(String name, Object value)
    {
        super.mdfRemoveValue(name, value);
    }

// ---- Begin attribute MofClass::isSingleton ----
    private boolean singleton = false;
    /**
     * A reflective handle to setSingleton(boolean), looked up once when the class loads and passed
     * to logPropertySet together with the old and new values.
     */
    private static final java.lang.reflect.Method singletonSetter = mdfGetMethod1(MOFMofClassImpl.class, "setSingleton", Boolean.TYPE);

    /**
     * checkExists runs before the field is read, so a removed object is checked before any value
     * is returned.
     */
    public final boolean isSingleton()
    {
        checkExists();
        return singleton;
    }

    public final java.lang.Boolean isSingletonObject()
    {
        checkExists();
        return new java.lang.Boolean(singleton);
    }

    /**
     * Setting the current value is a no-op, with no undo record and no event. Otherwise the field
     * is updated before logging and before the event. The finally block closes the operation even
     * if logging or a listener throws.
     */
    public void setSingleton(boolean singleton)
    {
        operationStarted();
        try
        {
            if(this.singleton != singleton)
            {
                boolean saved = this.singleton;
                this.singleton = singleton;
                if(needUndo())
                    logPropertySet(singletonSetter, saved, singleton);
                if(needEvent())
                    firePropertySet("isSingleton", saved, singleton);
            }
        }
        finally
        {
            operationFinished();
        }
    }

    /**
     * Rejects null explicitly rather than letting unboxing fail, then defers to the primitive
     * setter.
     */
    public final void setSingleton(java.lang.Boolean singleton)
    {
        if(singleton == null) throw new java.lang.NullPointerException();
        setSingleton(singleton.booleanValue());
    }
// ---- End attribute MofClass::isSingleton ----

    public java.lang.Object refGetValue(javax.jmi.reflect.RefObject property)
    {
        // Matches the property by its qualified name Model/MofClass/isSingleton. Any other
        // property falls to MOFClassifierImpl.
        if(MDFBaseObjectImpl.checkQualifiedName(property,"Model","MofClass","isSingleton")) return isSingletonObject();
        return super.refGetValue(property);
    }
    public java.lang.Object refGetValue(java.lang.String property)
    {
        return mdfGetValue(property);
    }
    public void refSetValue(javax.jmi.reflect.RefObject property, java.lang.Object newValue)
    {
        // A null newValue reaches setSingleton(Boolean) and throws NullPointerException there. A
        // non-Boolean value fails on the cast.
        if(MDFBaseObjectImpl.checkQualifiedName(property,"Model","MofClass","isSingleton"))
        {
            setSingleton((java.lang.Boolean)newValue);
        }
        else super.refSetValue(property, newValue);
    }
    public void refSetValue(java.lang.String property, java.lang.Object newValue)
    {
        mdfSetValue(property, newValue);
    }
    public java.lang.Object refInvokeOperation(javax.jmi.reflect.RefObject operation, java.util.List args)
    {
        throw new java.lang.RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    public java.lang.Object refInvokeOperation(java.lang.String operation, java.util.List args)
    {
        throw new java.lang.RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * The meta object and both package queries are answered by the class proxy that refGetClass
     * returns, so these instances keep no copy of their own.
     */
    public javax.jmi.reflect.RefObject refMetaObject()
    {
        return refGetClass().refMetaObject();
    }
    public javax.jmi.reflect.RefPackage refImmediatePackage()
    {
        return refGetClass().refImmediatePackage();
    }
    public javax.jmi.reflect.RefPackage refOutermostPackage()
    {
        return refGetClass().refOutermostPackage();
    }
    public java.lang.String refMofId()
    {
        throw new java.lang.RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * Fetched from the repository on the first refGetClass call and reused afterwards.
     */
    private MDFClass metaClass = null;
    public javax.jmi.reflect.RefClass refGetClass()
    {
        if(metaClass == null) metaClass = (MDFClass)repository.getMetaObject_2(javax.jmi.model.MofClassClass.class);
        return metaClass;
    }
    public java.util.Collection refVerify(boolean includingRoot)
    {
        throw new java.lang.RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public java.util.List internalGetOppositeCollection(int oppositePartFeatureId, Object oneEnd)
    {
        return super.internalGetOppositeCollection(oppositePartFeatureId, oneEnd);
    }

// ---- Begin role of association Model.Contains in MofClass ----
// ---- Begin role MofClass::mofContainerOfRoot ----

    private javax.jmi.model.MofContainer mofContainerOfRoot;

    public javax.jmi.model.MofContainer getMofContainerOfRoot()
    {
        return getMofContainerOfRoot992();
    }

    /**
     * Adds an outer operationStarted/operationFinished pair around setMofContainerOfRoot992, which
     * opens its own pair inside.
     */
    public void setMofContainerOfRoot(javax.jmi.model.MofContainer value)
    {
        operationStarted();
        try
        {
            setMofContainerOfRoot992(value);
        }
        finally
        {
            operationFinished();
        }
    }

    public javax.jmi.model.MofContainer getMofContainerOfRoot992()
    {
        checkExists();
        return mofContainerOfRoot;
    }

    /**
     * Containers are compared by reference. The current container is told to unlink this element
     * before the new one is told to link it. This method never assigns mofContainerOfRoot itself;
     * the field changes only through the internalRefBy/internalUnrefBy entry points below.
     */
    public final void setMofContainerOfRoot992(javax.jmi.model.MofContainer value)
    {
        operationStarted();
        try
        {
            if(this.mofContainerOfRoot != value)
            {
                if(this.mofContainerOfRoot != null)
                    ((MOFContainerImplHelper)this.mofContainerOfRoot).internalUnrefByMofContainerRoot993(this);
                if(value != null)
                    ((MOFContainerImplHelper)value).internalRefByMofContainerRoot993(this);
            }
        }
        finally
        {
            operationFinished();
        }
    }

    private static final java.lang.reflect.Method mofContainerOfRootSetter = mdfGetMethod1(MOFMofClassImpl.class, "setMofContainerOfRoot",  javax.jmi.model.MofContainer.class);

    /**
     * Saves the old value and asks the old container, if any, to drop this element. It then stores
     * the new container and fires a mofContainerOfRoot event with old and new values. Finally it
     * adds the Contains link from this element to the given container. No undo record is written
     * here.
     */
    public final void internalRefByMofContainerOfRoot992(javax.jmi.model.MofContainer mofClass)
    {
        javax.jmi.model.MofContainer old = this.mofContainerOfRoot;
        if(this.mofContainerOfRoot != null)
                ((MOFContainerImplHelper)this.mofContainerOfRoot).internalUnrefByMofContainerRoot993(this);
        this.mofContainerOfRoot = mofClass;
        if(needEvent())
            firePropertySet("mofContainerOfRoot", old, mofClass);
        ((MDFAssociationImpl)(RefAssociation)repository.getMetaObject_2(javax.jmi.model.Contains.class)).internalAddLink(this, mofClass);
    }

    /**
     * Clears the field whatever container was stored, fires an event from the old value to null,
     * and removes the Contains link to the container passed in.
     */
    public final void internalUnrefByMofContainerOfRoot992(javax.jmi.model.MofContainer mofClass)
    {
        javax.jmi.model.MofContainer old = this.mofContainerOfRoot;
        this.mofContainerOfRoot = null;
        if(needEvent())
            firePropertySet("mofContainerOfRoot", old, null);
        ((MDFAssociationImpl)(RefAssociation)repository.getMetaObject_2(javax.jmi.model.Contains.class)).internalRemoveLink(this, mofClass);
    }
// ---- End role MofClass::mofContainerOfRoot ----

// ---- Begin role MofClass::mofContainer ----
    private java.util.List mofContainer;
    public java.util.List<javax.jmi.model.MofContainer> getMofContainer()
    {
        return getMofContainer990();
    }

    /**
     * While the field is null, each call returns a new MDFFeatureListWrapper bound to this object
     * and feature 990 instead of caching one. After mdfSetValueByID(990) stores a list, that list
     * is returned.
     */
    public java.util.List<javax.jmi.model.MofContainer> getMofContainer990()
    {
      checkExists();
      if(mofContainer == null) return new MDFFeatureListWrapper(this, 990, true);
      return mofContainer;
    }
    /**
     * The cast requires whichever list getMofContainer990 returns, stored or wrapped, to be an
     * MDFListImpl. Both methods use internalAdd and internalRemove, not the list's public add and
     * remove.
     */
    public void internalRefByMofContainer990(javax.jmi.model.MofContainer mofClass)
    {
        ((MDFListImpl)getMofContainer990()).internalAdd(mofClass);
    }
    public void internalUnrefByMofContainer990(javax.jmi.model.MofContainer mofClass)
    {
        ((MDFListImpl)getMofContainer990()).internalRemove(mofClass);
    }

// ---- End role MofClass::mofContainer ----
// ---- End of association role of association Model.Contains in MofClass ----

// ---- Begin attribute MofClass::isAttribute ----
    private boolean attribute = false;
    /**
     * A reflective handle to setAttribute(boolean), passed to logPropertySet when the flag
     * changes.
     */
    private static final java.lang.reflect.Method attributeSetter = mdfGetMethod1(MOFMofClassImpl.class, "setAttribute", Boolean.TYPE);

    public final boolean isAttribute()
    {
        checkExists();
        return attribute;
    }

    public final java.lang.Boolean isAttributeObject()
    {
        checkExists();
        return new java.lang.Boolean(attribute);
    }

    /**
     * Follows the same change-only, undo-then-event pattern as setSingleton, under the event name
     * "isAttribute". The name-based and reflective accessors of this class do not handle
     * isAttribute, so those paths fall through to MOFClassifierImpl.
     */
    public void setAttribute(boolean attribute)
    {
        operationStarted();
        try
        {
            if(this.attribute != attribute)
            {
                boolean saved = this.attribute;
                this.attribute = attribute;
                if(needUndo())
                    logPropertySet(attributeSetter, saved, attribute);
                if(needEvent())
                    firePropertySet("isAttribute", saved, attribute);
            }
        }
        finally
        {
            operationFinished();
        }
    }
// ---- End attribute MofClass::isAttribute ----

// ---- End of class MOFMofClassImpl ----
}
