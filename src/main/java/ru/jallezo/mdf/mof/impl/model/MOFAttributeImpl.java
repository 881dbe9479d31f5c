/*
 * Holds the state of a metamodel attribute: the derived and volatile flags, the initial value
 * text, the attribute kind and the placement order. It exposes that state through typed getters
 * and setters, through the name-based mdfGetValue/mdfSetValue path and through the qualifier-based
 * refGetValue/refSetValue path. The name and qualifier paths route recognised names to the same
 * setters and hand everything else to the structural-feature superclass. Each typed setter runs
 * between operationStarted and operationFinished, and records an undo entry and fires a
 * property-set event only when the stored value actually changes. Every getter calls checkExists
 * before reading its field.
 */
package ru.jallezo.mdf.mof.impl.model;

import vellavex.log.Log;

import java.util.List;

import javax.jmi.model.Attribute;
import javax.jmi.model.AttributeClass;
import javax.jmi.model.AttributeKind;
import javax.jmi.model.AttributeKindEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * Implementation class for Attribute
 * Interface: Attribute
 * Class: AttributeClass
 * Interface for Instances: Attribute
 */
 
public class MOFAttributeImpl extends MOFStructuralFeatureImpl implements javax.jmi.model.Attribute
{
    /**
     * Class proxy returned by refGetClass; stays null until the first call resolves it from the
     * repository, and is reused after that.
     */
    private MDFClass attributeClass = null;
    
    // constructors
    public MOFAttributeImpl(MDFOutermostPackageImpl outerPkg)
    {
        super(outerPkg);
    }
    
    // override methods
    public void mdfReplaceData(MDFObject oldObject, Class dataClass)
    {
        super.mdfReplaceData(oldObject, dataClass);
        // Runs after the superclass has copied its own data, so only isDerived is copied at this
        // level. The cast requires oldObject to be a MOFAttributeImpl, not just any Attribute.
        if((oldObject instanceof Attribute) && Attribute.class.isAssignableFrom(dataClass))
        {
            this.setDerived(((MOFAttributeImpl)oldObject).isDerived());
        }
    }
    
    public java.util.Set mdfGetElementContents()
    {
        java.util.Set elements = super.mdfGetElementContents();
        // Drops a null entry from the set the superclass builds, so callers iterating the contents
        // never see null; the returned set must be mutable for this to work.
        elements.remove(null);
        return elements;
    }

    public Class mdfGetInterfaceClass()
    {
        return javax.jmi.model.Attribute.class;
    }
    
    /**
    * Perform any additional cleanup when removing this element
    */
    public void cleanup()
    {
        super.cleanup();
    }
    
    /**
    * Call-back method to determine if an element can be added to the specified list
    */
    public void canBeElementAdded(ru.jallezo.mdf.impl.MDFListImpl list, int listFeatureID, Object newElement)
    {
        super.canBeElementAdded(list, listFeatureID, newElement);
    }
    
    
    /**
    * Call-back method for when an element is added to a list
    */
    public void elementAdded(ru.jallezo.mdf.impl.MDFListImpl list, int listFeatureID, int index, Object newElement)
    {
        super.elementAdded(list, listFeatureID, index, newElement);
    }
    
    
    /**
    * Call-back for when an element is removed from a list
    */
    public void elementRemoved(ru.jallezo.mdf.impl.MDFListImpl list, int listFeatureID, int index, Object oldElement)
    {
        super.elementRemoved(list, listFeatureID, index, oldElement);
    }
    
    
    // Attribute methods
    public void mdfSetValue(String featureName, Object value)
    {
        // The isDerived value must be a non-null Boolean: null fails on unboxing and another type
        // fails the cast. placementOrder goes through the Object overload, which also accepts
        // numbers and numeric text.
        if("isDerived".equals(featureName))
        {
            setDerived(((Boolean)value).booleanValue());
        }
        else if ("placementOrder".equals(featureName))
        {
            setPlacementOrder(value);
        }
        else if ("attributeKind".equals(featureName))
        {
            setAttributeKind ((AttributeKind)value);
        }
        else
        {
            super.mdfSetValue(featureName, value);
        }
    }

    public void mdfSetValueByID(int featureID, Object value)
    {
        switch(featureID)
        {
            // Writes with this ID return without changing anything or raising an error; every
            // other ID is passed to the superclass.
            case 130:
                // not changeable
                break;
            default:
                super.mdfSetValueByID(featureID, value);
        }
    }
    
    public Class mdfGetFeatureElementType(String featureName)
    {
        return super.mdfGetFeatureElementType(featureName);
    }
    
    public Class mdfGetFeatureType(String featureName)
    {
        // These types match what mdfGetValue returns for the same names; placementOrder is stored
        // as an int and reaches callers autoboxed as Integer.
        if("isDerived".equals(featureName))
        {
            return Boolean.class;
        }
        else if ("placementOrder".equals(featureName))
        {
            return Integer.class;
        }
        else if ("attributeKind".equals(featureName))
        {
            return AttributeKind.class;
        }
        else
        {
            return super.mdfGetFeatureType(featureName);
        }
    }
    
    public Object mdfGetValue(String featureName)
    {
        if("isDerived".equals(featureName))
        {
            // Wraps the primitive in a new Boolean on each call, so two reads give equal but
            // distinct objects.
            return new Boolean(isDerived());
        }
        else if ("placementOrder".equals(featureName))
        {
            return getPlacementOrder();
        }
        else if ("attributeKind".equals(featureName))
        {
            return getAttributeKind();
        }
        else
        {
            return super.mdfGetValue(featureName);
        }
    }
    
    public void mdfGetReferences(java.util.Map references)
    {
        // A removed element contributes no references, and the superclass is not consulted for it.
        if(mdfIsRemoved())
        {
            return;
        }
        super.mdfGetReferences(references);
    }
    
    public void mdfRemoveValue(String featureName, Object value)
    {
        super.mdfRemoveValue(featureName, value);
    }

    // Attribute feature methods
     
    private boolean derived = false;
    /**
     * Looked up once when the class loads; logPropertySet is given this Method together with the
     * old and new values, so an undo entry can name the setter to call.
     */
    private static final java.lang.reflect.Method derivedSetter = mdfGetMethod1(MOFAttributeImpl.class, "setDerived", boolean.class);
    /**
    * return the value of the isDerived property
    * @return the value of the property
    */
    public final boolean isDerived()
    {
        checkExists();
        return derived;
    }
    
    /**
    * return the value of the isDerived property
    * @return the value of the property
    */
    public final Boolean isDerivedObject()
    {
        checkExists();
        return new Boolean(derived);
    }
    
    /**
    * set the value of the isDerived property
    * @param derived the new property value
    */
    public void setDerived(boolean derived)
    {
        operationStarted();
        try
        {
            // Comparing first means setting the current value again does nothing: no undo entry
            // and no event.
            if(this.derived != derived)
            {
                boolean oldValue = this.derived;
                this.derived = derived;
                if(needUndo())
                {
                    logPropertySet(derivedSetter, oldValue, derived);
                }
                if(needEvent())
                {
                    firePropertySet("isDerived", oldValue, derived);
                }
            }
        }
        finally
        {
            // The finally block keeps every operationStarted paired with operationFinished, even
            // when logging or event firing throws.
            operationFinished();
        }
    }
    
    public final void setDerived(Boolean derived)
    {
        // Null is rejected before operationStarted, so a bad argument leaves no half-open
        // operation.
        if(derived==null)
        {
            throw new NullPointerException();
        }
        setDerived(derived.booleanValue());
    }
    
    private String initialValue = null;
    private static final java.lang.reflect.Method initialValueSetter = mdfGetMethod1(MOFAttributeImpl.class, "setInitialValue", String.class);
    /**
    * Get the initial value of the attribute
    * @return the initial value
    */
    public final String getInitialValue()
    {
        checkExists();
        return initialValue;
    }
    
    /**
    * Set the initial value of the attribute
    * @param initialValue  new initial value
    */
    public final void setInitialValue(String initialValue)
    {
        operationStarted();
        try
        {
            // This is a reference comparison, not equals: replacing "a" with a different String
            // object that also holds "a" counts as a change and logs undo and fires an event,
            // while null to null does not.
            if(this.initialValue != initialValue)
            {
                String oldValue = this.initialValue;
                this.initialValue = initialValue;
                if(needUndo())
                {
                    logPropertySet(initialValueSetter, oldValue, initialValue);
                }
                if(needEvent())
                {
                    firePropertySet("initialValue", oldValue, initialValue);
                }
            }
        }
        finally
        {
            operationFinished();
        }
    }
    
 
    /**
     * Only the isDerived, placementOrder and attributeKind names qualified by Model and Attribute
     * are answered here. isDerived comes back as a Boolean object, and every other qualifier falls
     * through to the superclass.
     */
    public Object refGetValue(RefObject qualifier)
    {
        if(MDFBaseObjectImpl.checkQualifiedName(qualifier, "Model", "Attribute", "isDerived"))
        { 
            return isDerivedObject();
        }
        if(MDFBaseObjectImpl.checkQualifiedName(qualifier, "Model", "Attribute", "placementOrder"))
        {
            return getPlacementOrder();
        }
        if(MDFBaseObjectImpl.checkQualifiedName(qualifier, "Model", "Attribute", "attributeKind"))
        {
            return getAttributeKind();
        }
        else
        {
            return super.refGetValue(qualifier);
        }
    }
    
    public Object refGetValue(String attributeName)
    {
        // Uses the same name dispatch as mdfGetValue, so string and generic reads always agree.
        return mdfGetValue(attributeName);
    }
    
    public void refSetValue(RefObject qualifier, Object value)
    {
        if(MDFBaseObjectImpl.checkQualifiedName(qualifier, "Model", "Attribute", "isDerived"))
        { 
            // The value is cast to Boolean and passed to the Boolean overload, so null throws
            // NullPointerException there.
            setDerived((Boolean)value);
        }
        else if(MDFBaseObjectImpl.checkQualifiedName(qualifier, "Model", "Attribute", "placementOrder"))
        {
            setPlacementOrder(value);
        }
        else if(MDFBaseObjectImpl.checkQualifiedName(qualifier, "Model", "Attribute", "attributeKind"))
        {
            setAttributeKind((AttributeKind)value);
        }
        else
        {
            super.refSetValue(qualifier, value);
        }
    }
    
    public void refSetValue(String attributeName, Object value)
    {
        mdfSetValue(attributeName, value);
    }
    
    public java.lang.Object refInvokeOperation (javax.jmi.reflect.RefObject qualifier, java.util.List args)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    
    public java.lang.Object refInvokeOperation (java.lang.String qualifiedOperationName, java.util.List arguments)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    
    public RefObject refMetaObject()
    {
        // These three package and meta-object lookups all go through refGetClass, so the first
        // call to any of them triggers the repository lookup.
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
    
    public java.lang.String refMofId()
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    
    public javax.jmi.reflect.RefClass refGetClass()
    {
        if(attributeClass==null)
        {
            // Cached after the first lookup; if the repository returns null, the lookup is
            // repeated on the next call.
            attributeClass = (MDFClass)repository.getMetaObject_2(AttributeClass.class);
        }
        return attributeClass;
    }
    
    
    public java.util.Collection refVerify (boolean set)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

   /**
    * Get the opposite Collection (if any) of the specified feature.
    * @param featureID the featureID
    * @param object the element
    * @return the opposite Collection
    */
    public List internalGetOppositeCollection(int featureID, Object object)
    {
        return super.internalGetOppositeCollection(featureID, object);
    }

    private boolean volatileValue = false;
    /**
     * Undo handle for setVolatile(boolean), resolved the same way as the other setter handles.
     */
    private static final java.lang.reflect.Method volatileSetter = mdfGetMethod1(MOFAttributeImpl.class, "setVolatile", boolean.class);
    
    /**
    * Specifies whether the attribute is volatile or not.
    * @param volatileValue the new property value
    */
    public void setVolatile(boolean volatileValue)
    {
        operationStarted();
        try
        {
        if(this.volatileValue != volatileValue)
        {
            boolean oldValue = this.volatileValue;
            this.volatileValue = volatileValue;
            if(needUndo())
            {
                logPropertySet(volatileSetter, oldValue, volatileValue);
            }
            if(needEvent())
            {
                // Listeners receive this change under the name isVolatile.
                firePropertySet("isVolatile", oldValue, volatileValue);
            }
        }
        }
        finally
        {
            operationFinished();
        }
    }
    
    /**
    * Specifies whether the attribute is volatile or not.
    */
    public final void setVolatile(Boolean volatileValue)
    {
        if(volatileValue==null)
        {
            throw new NullPointerException();
        }
        setVolatile(volatileValue.booleanValue());
    }

    /**
    * Specifies whether the attribute is volatile or not.
    */
    public boolean isVolatile()
    {
        checkExists();
        return volatileValue;
    }
    
    /**
    * Specifies whether the attribute is volatile or not.
    */
    public Boolean isVolatileObject()
    {
        checkExists();
        return new Boolean(volatileValue);
    }
    


  /**
   * New attributes start with the VERSION_ATTRIBUTE kind.
   */
  private AttributeKind attributeKind = AttributeKindEnum.VERSION_ATTRIBUTE;
  private static final java.lang.reflect.Method attributeKindSetter = mdfGetMethod1( MOFAttributeImpl.class,"setAttributeKind",AttributeKind.class);
    /**
    * Get the kind of this attribute
    * @return the attribute kind
    */
  public final AttributeKind getAttributeKind()
  {
    checkExists();
    return attributeKind;
  }

    /**
    * Set the kind of this attribute; the change event is fired as "scope"
    * @param attributeKind  new attribute kind
    */
  public final void setAttributeKind(AttributeKind attributeKind)
  {
    operationStarted();
    try
    {
      // AttributeKind values are compared by reference, so only a different object counts as a
      // change.
      if(this.attributeKind != attributeKind)
      {
        javax.jmi.model.AttributeKind oldValue = this.attributeKind;
        this.attributeKind = attributeKind;
        if(needUndo())
        {
          logPropertySet( attributeKindSetter, oldValue, attributeKind);
        }
        if(needEvent())
        {
          firePropertySet("scope", oldValue, attributeKind);
        }
      }
    }
    finally
    {
      operationFinished();
    }
  }
    
    
  /**
   * Starts at -1; the Object setter also falls back to -1 when it gets a value it cannot convert.
   */
  private int placementOrder = -1;
  private static final java.lang.reflect.Method placementOrderSetter = mdfGetMethod1(MOFAttributeImpl.class, "setPlacementOrder", int.class);

  public final int getPlacementOrder()
  {
    checkExists();
    return placementOrder;
  }
    public final void setPlacementOrder(Object value)
    {
        // Conversion rules: a Double 3.7 becomes 3 through intValue, and a Long beyond int range
        // is truncated the same way. The text "12" becomes 12, while text such as " 12" or "abc"
        // is logged and leaves the value unchanged.
        if (value instanceof Number)
        {
            setPlacementOrder(((Number)value).intValue());
        }
        else if (value instanceof CharSequence)
        {
            try
            {
                setPlacementOrder(Integer.parseInt(value.toString()));
            }
            catch (NumberFormatException nfex)
            {
                Log.logException("unable to set feature placementOrder to {0}", nfex, new Object[]{value});
            }
        }
        else
        {
            Log.errorMessage("unable to set feature placementOrder to {0}", new Object[]{value});
            // Unlike a parse failure, an unsupported type or null resets the order to -1 rather
            // than keeping the old value.
            setPlacementOrder(-1);
        }
    }
    
  public final void setPlacementOrder(int placementOrder)
  {
    operationStarted();
    try
    {
      // Same change check as the other setters: repeating the current order logs no undo and fires
      // no event.
      if(this.placementOrder != placementOrder)
      {
        int oldValue = this.placementOrder;
        this.placementOrder = placementOrder;
        if(needUndo())
        {
          logPropertySet(placementOrderSetter, oldValue, placementOrder);
        }
        if(needEvent())
        {
          firePropertySet("placementOrder", oldValue, placementOrder);
        }
      }
    }
    finally
    {
      operationFinished();
    }
  }
}
