/*
 * Implements the repository object for a MOF structural feature, holding three properties: the
 * classifier type, the multiplicity and the changeable flag. Each public setter wraps its change
 * in operationStarted and operationFinished and skips the work when the value is unchanged. When
 * needUndo is true it records an undo entry through a reflective Method handle, and when needEvent
 * is true it fires a property event. The type is also kept in step with the classifier's list of
 * typed elements and with the IsOfType association. Name-based and qualified-name access both map
 * onto these same accessors, and other features fall back to the superclass.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.Classifier;
import javax.jmi.model.IsOfType;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.StructuralFeature;
import javax.jmi.model.StructuralFeatureClass;
import javax.jmi.model.TypedElement;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public abstract class MOFStructuralFeatureImpl extends MOFFeatureImpl implements StructuralFeature, MOFTypedElementImplHelper
{
  /**
   * Classifier this feature is typed by, or null when unset; changes go through setType107 so the
   * classifier's back references stay consistent.
   */
  private Classifier type;

  public MOFStructuralFeatureImpl(MDFOutermostPackageImpl ext)
  {
    super(ext);
  }

  /**
   * Multiplicity and changeability are copied only when the source is a StructuralFeature and the
   * requested type is StructuralFeature or a subtype of it.
   */
  public void mdfReplaceData(MDFObject source, Class type)
  {
    super.mdfReplaceData(source, type);
    if (source instanceof StructuralFeature && StructuralFeature.class.isAssignableFrom(type))
    {
        MOFStructuralFeatureImpl structuralFeatureImpl = (MOFStructuralFeatureImpl)source;
        setMultiplicity(structuralFeatureImpl.getMultiplicity());
        setChangeable(structuralFeatureImpl.isChangeable());
    };

    if (source instanceof TypedElement && TypedElement.class.isAssignableFrom(type))
    {
      MOFTypedElementImplHelper typedElementImplHelper = (MOFTypedElementImplHelper)source;
      Classifier typeComponent = typedElementImplHelper.getType107();
      if (typeComponent != null)
      {
        // The type is moved rather than copied. Clearing it on the source first removes the source
        // from the classifier's typed elements, and setting it here then registers this object, so
        // the classifier ends up referring to this object instead.
        typedElementImplHelper.setType107(null);
        setType107(typeComponent);
      }
    }
  }

  public Classifier getType()
  {
    return getType107();
  }

  public void setType(Classifier value)
  {
    operationStarted();
    try
    {
      setType107(value);
    }
    finally
    {
      operationFinished();
    }
  }

  /**
   * Reflective handle to setType107, passed to logPropertySet so the undo log can replay the
   * assignment.
   */
  private static final Method setTypeMethod = mdfGetMethod1(MOFStructuralFeatureImpl.class, "setType107", Classifier.class);

  public Classifier getType107()
  {
    checkExists();
    return type;
  }

  /**
   * When the value differs, the old classifier drops this object from its typed elements and the
   * new one adds it before the field changes. Assigning the same classifier twice does nothing on
   * the second call, so no undo entry or event is produced.
   */
  public final void setType107(Classifier value)
  {
    operationStarted();
    try
    {
      if (type != value)
      {
        Classifier oldValue = type;
        if (oldValue != null)
          ((MOFClassifierImpl)oldValue).internalUnrefByTypedElements108(this);
        if (value != null)
            ((MOFClassifierImpl)value).internalRefByTypedElements108(this);
        type = value;
        if (needUndo())
          logPropertySet(setTypeMethod, oldValue, value);
        if (needEvent())
          firePropertySet("type", oldValue, value);
      }
    }
    finally
    {
      operationFinished();
    }
  }

  /**
   * Called from the classifier side to point this object at value without going back through
   * setType107. The field and event change only when the value differs, while the IsOfType link is
   * added either way.
   */
  public final void internalRefByType107(Classifier value)
  {
    if (type != value)
    {
      if (type != null)
      {
        ((MOFClassifierImpl)type).getTypedElements108().remove(this);
      };

      Classifier oldValue = type;
      type = value;
      firePropertySet("type", oldValue, value);
    };

    ((MDFAssociationImpl)repository.getMetaObject(IsOfType.class)).internalAddLink(this, value);
  }

  /**
   * Clears the field, fires a type event with null as the new value and removes the IsOfType link
   * between this object and value.
   */
  public final void internalUnrefByType107(Classifier value)
  {
    { ;
      Classifier oldValue = type;
      type = null;
      firePropertySet("type", oldValue, null);
    };

    ((MDFAssociationImpl)repository.getMetaObject(IsOfType.class)).internalRemoveLink(this, value);
  }

  /**
   * Returns the superclass's content set with any null entry removed.
   */
  public Set mdfGetElementContents()
  {
    Set result = super.mdfGetElementContents();
    result.remove(null);
    return result;
  }

  public Class mdfGetInterfaceClass()
  {
    return StructuralFeature.class;
  }

  public void cleanup()
  {
    setType107(null); // To cleanup associations
    super.cleanup();
  }

  public void canBeElementAdded(MDFListImpl store, int id, Object newValue)
  {
    super.canBeElementAdded(store, id, newValue);
  }

  public void elementAdded(MDFListImpl store, int id, int position, Object newValue)
  {
    super.elementAdded(store, id, position, newValue);
  }

  public void elementRemoved(MDFListImpl store, int id, int oldIndex, Object oldValue)
  {
    super.elementRemoved(store, id, oldIndex, oldValue);
  }

  /**
   * Handles 'multiplicity', 'isChangeable' and 'type' here and passes any other name to the
   * superclass. For 'isChangeable' the value must be a non-null Boolean, because it is unboxed
   * directly.
   */
  public void mdfSetValue(String name, Object value)
  {
    if ("multiplicity".equals(name))
    {
      setMultiplicity((MultiplicityType)value);
    }
    else
      if ("isChangeable".equals(name))
      {
        setChangeable(((Boolean)value).booleanValue());
      }
      else
      {
        if ("type".equals(name))
        {
          setType107((Classifier)value);
        }
        else
          super.mdfSetValue(name, value);
      }
  }

  public void mdfSetValueByID(int id, Object value)
  {
    switch (id)
    {
      case 107: return; //type
      case 109: return; //multiplicity
      case 110: return; //isChangeable
      default: super.mdfSetValueByID(id, value);
    }
  }

  public Class mdfGetFeatureElementType(String name)
  {
    return super.mdfGetFeatureElementType(name);
  }

  /**
   * For example, 'isChangeable' gives Boolean.class rather than boolean.class, which matches the
   * boxed value that mdfGetValue returns.
   */
  public Class mdfGetFeatureType(String name)
  {
    if ("multiplicity".equals(name))
    {
      return MultiplicityType.class;
    }
    else
      if ("isChangeable".equals(name))
      {
        return Boolean.class;
      }
    {
      if ("type".equals(name))
        return Classifier.class;
      else
        return super.mdfGetFeatureType(name);
    }
  }

  public Object mdfGetValue(String name)
  {
    if ("multiplicity".equals(name))
    {
      return getMultiplicity();
    }
    else
      if ("isChangeable".equals(name))
      {
        return new Boolean(isChangeable());
      }
    {
      if ("type".equals(name))
        return getType107();
      else
        return super.mdfGetValue(name);
    }
  }

  /**
   * Adds the type, possibly null, under the key 'Model.TypedElement.type' before the superclass
   * adds its own references; a removed object contributes nothing.
   */
  public void mdfGetReferences(Map references)
  {
    if (mdfIsRemoved())
      return;
    references.put("Model.TypedElement.type", getType107());
    super.mdfGetReferences(references);
  }

  public void mdfRemoveValue(String name, Object value)
  {
    super.mdfRemoveValue(name, value);
  }

  private MultiplicityType multiplicity = null;
  private static final Method setMultiplicityMethod = mdfGetMethod1(MOFStructuralFeatureImpl.class, "setMultiplicity", MultiplicityType.class);

  public final MultiplicityType getMultiplicity()
  {
    checkExists();
    return multiplicity;
  }

  public final void setMultiplicity(MultiplicityType value)
  {
    operationStarted();
    try
    {
      if (multiplicity != value)
      {
        MultiplicityType oldValue = multiplicity;
        multiplicity = value;
        if (needUndo())
          logPropertySet(setMultiplicityMethod, oldValue, value);
        if (needEvent())
          firePropertySet("multiplicity", oldValue, value);
      }
    }
    finally
    {
      operationFinished();
    }
  }

  private boolean changeable = false;
  private static final Method setChangeableMethod = mdfGetMethod1(MOFStructuralFeatureImpl.class, "setChangeable", boolean.class);

  public final boolean isChangeable()
  {
    checkExists();
    return changeable;
  }

  /**
   * Boxed form of isChangeable, used by refGetValue where an Object is needed.
   */
  public final Boolean isChangeableObject()
  {
    checkExists();
    return new Boolean(changeable);
  }

  public void setChangeable(boolean value)
  {
    operationStarted();
    try
    {
      if (changeable != value)
      {
        boolean oldValue = changeable;
        changeable = value;
        if (needUndo())
          logPropertySet(setChangeableMethod, oldValue, value);
        if (needEvent())
          firePropertySet("isChangeable", oldValue, value);
      }
    }
    finally
    {
      operationFinished();
    }
  }

  /**
   * Boxed overload used by refSetValue; a null Boolean is rejected with NullPointerException
   * rather than treated as false.
   */
  public final void setChangeable(Boolean value)
  {
    if (value == null)
      throw new NullPointerException();
    setChangeable(value.booleanValue());
  }

  /**
   * Only the two attributes declared by StructuralFeature are matched here; type and every other
   * attribute are resolved by the superclass.
   */
  public Object refGetValue(RefObject attr)
  {
    if (MDFBaseObjectImpl.checkQualifiedName(attr, "Model", "StructuralFeature", "multiplicity"))
    {
      return getMultiplicity();
    }
    else
      if (MDFBaseObjectImpl.checkQualifiedName(attr, "Model", "StructuralFeature", "isChangeable"))
      {
        return isChangeableObject();
      }
      else
      {
        return super.refGetValue(attr);
      }
  }

  /**
   * String lookups go through mdfGetValue, which also covers 'type'.
   */
  public Object refGetValue(String attributeName)
  {
    return mdfGetValue(attributeName);
  }

  public void refSetValue(RefObject attr, Object value)
  {
    if (MDFBaseObjectImpl.checkQualifiedName(attr, "Model", "StructuralFeature", "multiplicity"))
      setMultiplicity((MultiplicityType)value);
    else
      if (MDFBaseObjectImpl.checkQualifiedName(attr, "Model", "StructuralFeature", "isChangeable"))
        setChangeable((Boolean)value);
      else
        super.refSetValue(attr, value);
  }

  public void refSetValue(String attributeName, Object value)
  {
    mdfSetValue(attributeName, value);
  }

  public Object refInvokeOperation(RefObject operation, List arguments)
  {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public Object refInvokeOperation(String operationName, List arguments)
  {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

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

  private MDFClass refClass = null;

  /**
   * The class proxy is fetched from the repository on first use and cached; refMetaObject and both
   * package accessors go through it.
   */
  public RefClass refGetClass()
  {
    if (refClass == null)
    {
      refClass = (MDFClass)repository.getMetaObject(StructuralFeatureClass.class);
    };
    return refClass;
  }

  public Collection refVerify(boolean recursive)
  {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public List internalGetOppositeCollection(int featureNumber, Object object)
  {
    return super.internalGetOppositeCollection(featureNumber, object);
  }
}
