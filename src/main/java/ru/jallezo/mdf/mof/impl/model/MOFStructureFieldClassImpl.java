/*
 * Acts as the class proxy for StructureField objects: it creates them through the repository,
 * optionally with a name and annotation, and answers reflective class-level queries. Package
 * lookups and the all-of-type collection are resolved from the repository on first call and cached
 * in fields. Value access by name or RefObject is passed straight to MDFClassImpl. Struct and enum
 * creation is always refused with TypeMismatchException after a null check on the type name.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jmi.model.ModelPackage;
import javax.jmi.model.StructureField;
import javax.jmi.model.StructureFieldClass;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.RefStruct;
import javax.jmi.reflect.TypeMismatchException;
import javax.jmi.reflect.WrongSizeException;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFStructureFieldClassImpl extends MDFClassImpl implements StructureFieldClass
{
  public MOFStructureFieldClassImpl(MDFOutermostPackageImpl ext)
  {
    super(ext);
  }

  public final StructureField createStructureField()
  {
    return (StructureField)(repository.create(StructureField.class));
  }

  /**
   * Creates an instance and then sets its name and annotation; the cast relies on the repository
   * returning a MOFStructureFieldImpl for StructureField.
   */
  public final StructureField createStructureField(String name, String annotation)
  {
    MOFStructureFieldImpl result = (MOFStructureFieldImpl)(repository.create(StructureField.class));
    result.setName(name);
    result.setAnnotation(annotation);
    return result;
  }

  public void mdfSetValue(String name, Object value)
  {
    super.mdfSetValue(name, value);
  }

  public void mdfSetValueByID(int id, Object value)
  {
    switch (id)
    {
      default:
    }
  }

  public Class mdfGetFeatureElementType(String name)
  {
    return super.mdfGetFeatureElementType(name);
  }

  public Class mdfGetFeatureType(String name)
  {
    return super.mdfGetFeatureType(name);
  }

  public Object mdfGetValue(String name)
  {
    return super.mdfGetValue(name);
  }

  public void mdfGetReferences(Map references)
  {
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

  /**
   * An empty list gives an instance with nothing set. Exactly two elements are taken as name and
   * annotation, so ['x', 'note'] yields a field named 'x' with annotation 'note'. A null list
   * throws NullPointerException, and any other size, such as one or three elements, throws
   * WrongSizeException.
   */
  public RefObject refCreateInstance(List args)
  {
    if (args == null)
      throw new NullPointerException();
    if (args.size() == 0)
      return createStructureField();
    if (args.size() != 2)
      throw new WrongSizeException(null);
    return createStructureField((String)args.get(0), (String)args.get(1));
  }

  /**
   * The type name is checked first, so a null name raises NullPointerException instead of
   * TypeMismatchException; the same order holds in the three overloads below.
   */
  public RefStruct refCreateStruct(String typeName, List value)
  {
    if (typeName == null)
      throw new NullPointerException();
    throw new TypeMismatchException(null,null, null);
  }

  public RefStruct refCreateStruct(RefObject typeName, List value)
  {
    if (typeName == null)
      throw new NullPointerException();
    throw new TypeMismatchException(null,null, null);
  }

  public RefEnum refCreateEnum(String typeName, String value)
  {
    if (typeName == null)
      throw new NullPointerException();
    throw new TypeMismatchException(null, null, null);
  }

  public RefEnum refCreateEnum(RefObject typeName, String value)
  {
    if (typeName == null)
      throw new NullPointerException();
    throw new TypeMismatchException(null,null, null);
  }

  /**
   * Both package fields resolve to the same ModelPackage metaobject and are filled lazily.
   */
  private ModelPackage outermostPackage = null;

  public RefPackage refOutermostPackage()
  {
    if (outermostPackage == null)
    {
      outermostPackage = (ModelPackage)repository.getMetaObject(ModelPackage.class);
    };
    return outermostPackage;
  }

  private ModelPackage immediatePackage = null;

  public RefPackage refImmediatePackage()
  {
    if (immediatePackage == null)
    {
      immediatePackage = (ModelPackage)repository.getMetaObject(ModelPackage.class);
    };
    return immediatePackage;
  }

  public String mdfGetMofName()
  {
    return "StructureField";
  }

  public String refMofId()
  {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public Class mdfGetInstanceInterfaceClass()
  {
    return StructureField.class;
  }

  public void mdfAddValueBefore(String name, Object value, Object next)
  {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public void mdfModifyValue(String name, Object oldValue, Object value)
  {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public Object mdfInvokeOperation(String opName, List args)
  {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public Class mdfGetInterfaceClass()
  {
    return StructureFieldClass.class;
  }

  private Collection allOfTypeCollection = null;

  /**
   * Built once: the collection wraps a list holding only the StructureFieldClass metaobject from
   * the repository, and later calls reuse it.
   */
  public Collection refAllOfType()
  {
    if (allOfTypeCollection == null)
    {
      List l = new ArrayList();
      l.add(repository.getMetaObject(StructureFieldClass.class));
      allOfTypeCollection = new MDFAllTypeCollection(l);
    }
    return allOfTypeCollection;
  }
}
