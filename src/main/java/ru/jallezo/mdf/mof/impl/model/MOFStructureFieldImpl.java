/*
 * Implements the repository object for a MOF structure field, adding no state of its own. Every
 * property, list callback and name-based accessor is handled by MOFTypedElementImpl. This class
 * only fixes the interface it reports, filters the content set and ties the reflective metadata
 * calls to the StructureField class proxy.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.StructureField;
import javax.jmi.model.StructureFieldClass;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFStructureFieldImpl extends MOFTypedElementImpl implements StructureField
{
  public MOFStructureFieldImpl(MDFOutermostPackageImpl ext)
  {
    super(ext);
  }

  /**
   * The superclass copies the typed-element data, and nothing further is copied here for a
   * StructureField source.
   */
  public void mdfReplaceData(MDFObject source, Class type)
  {
    super.mdfReplaceData(source, type);
    if (source instanceof StructureField && StructureField.class.isAssignableFrom(type))
    {
        MOFStructureFieldImpl structureFieldImpl = (MOFStructureFieldImpl)source;
    }
  }

  /**
   * Drops any null entry from the superclass's content set before returning it.
   */
  public Set mdfGetElementContents()
  {
    Set result = super.mdfGetElementContents();
    result.remove(null);
    return result;
  }

  public java.lang.Class mdfGetInterfaceClass()
  {
    return StructureField.class;
  }

  public void cleanup()
  {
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

  public void mdfSetValue(String name, Object value)
  {
    super.mdfSetValue(name, value);
  }

  public void mdfSetValueByID(int id, Object value)
  {
    super.mdfSetValueByID(id, value);
  }

  public java.lang.Class mdfGetFeatureElementType(String name)
  {
    return super.mdfGetFeatureElementType(name);
  }

  public java.lang.Class mdfGetFeatureType(String name)
  {
    return super.mdfGetFeatureType(name);
  }

  public Object mdfGetValue(String name)
  {
    return super.mdfGetValue(name);
  }

  /**
   * A removed object reports no references; otherwise all of them come from the superclass.
   */
  public void mdfGetReferences(Map references)
  {
    if (mdfIsRemoved())
      return;
    super.mdfGetReferences(references);
  }

  public void mdfRemoveValue(String name, Object value)
  {
    super.mdfRemoveValue(name, value);
  }

  public Object refGetValue(RefObject attr)
  {
    return super.refGetValue(attr);
  }

  /**
   * String-based reflective reads and writes are routed through mdfGetValue and mdfSetValue, so
   * they follow the same name dispatch as the repository's own calls.
   */
  public Object refGetValue(String attributeName)
  {
    return mdfGetValue(attributeName);
  }

  public void refSetValue(RefObject attr, Object value)
  {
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
   * The StructureFieldClass proxy is fetched from the repository on the first call and cached.
   * refMetaObject, refImmediatePackage and refOutermostPackage all delegate to it.
   */
  public RefClass refGetClass()
  {
    if (refClass == null)
    {
      refClass = (MDFClass)repository.getMetaObject(StructureFieldClass.class);
    };
    return refClass;
  }

  public Collection refVerify(boolean recurs)
  {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public List internalGetOppositeCollection(int featureNumber, Object object)
  {
    return super.internalGetOppositeCollection(featureNumber, object);
  }
}
