/*
 * Serves as the class proxy for GeneralizableElement in the MDF repository and answers the
 * reflective RefClass and RefPackage calls for that type. It declares no factory method of its
 * own, and by-name feature access goes through the mdf* methods, which defer to MDFClassImpl. Its
 * refAllOfType builds a collection over eleven class proxies fetched from the repository, this one
 * included, and returns that same collection on later calls. The package lookups are likewise
 * resolved once and cached.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jmi.model.AliasTypeClass;
import javax.jmi.model.AssociationClass;
import javax.jmi.model.ClassifierClass;
import javax.jmi.model.CollectionTypeClass;
import javax.jmi.model.DataTypeClass;
import javax.jmi.model.EnumerationTypeClass;
import javax.jmi.model.GeneralizableElement;
import javax.jmi.model.GeneralizableElementClass;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.MofClassClass;
import javax.jmi.model.MofPackageClass;
import javax.jmi.model.PrimitiveTypeClass;
import javax.jmi.model.StructureTypeClass;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.RefStruct;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFGeneralizableElementClassImpl extends MDFClassImpl
                                  implements GeneralizableElementClass {


  public void mdfSetValue(String name, Object value) {
    super.mdfSetValue(name, value);
  }
  public void mdfSetValueByID(int id, Object nestedObject) {
  }
  public Class mdfGetFeatureElementType(String name) {
    return super.mdfGetFeatureElementType(name);
  }
  public Class mdfGetFeatureType(String name) {
    return super.mdfGetFeatureType(name);
  }
  public Object mdfGetValue(String name) {
    return super.mdfGetValue(name);
  }
  public void mdfGetReferences(Map refs) {
    super.mdfGetReferences(refs);
  }
  public void mdfRemoveValue(String name, Object value) {
    super.mdfRemoveValue(name, value);
  }
  /*--------------------------------------------------------------------------
   * MOFGeneralizableElementClassImpl
   *--------------------------------------------------------------------------*/
  public MOFGeneralizableElementClassImpl(MDFOutermostPackageImpl opackage) {
    super(opackage);
  }

  /*--------------------------------------------------------------------------
   * MOFGeneralizableElementClassImpl internals
   *--------------------------------------------------------------------------*/

  // -- RefObject
  public Object refGetValue(RefObject refObject) {
    return super.refGetValue(refObject);
  }

  public Object refGetValue(String attrName) {
    // Both by-name overloads, here and in refSetValue(String), route to mdfGetValue or
    // mdfSetValue, which for this proxy add no features and defer to MDFClassImpl.
    return mdfGetValue(attrName);
  }

  public void refSetValue(RefObject refObject, Object value) {
    super.refSetValue(refObject, value);
  }

  public void refSetValue(String attrName, Object value) {
    mdfSetValue(attrName, value);
  }

  public Object refInvokeOperation(RefObject refObject, List args) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public Object refInvokeOperation(String operName, List args) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public RefObject refCreateInstance(List args) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  // -- RefPackage

  public RefStruct refCreateStruct(String s, List values) {
    // A null argument gives NullPointerException; any other argument is rejected with
    // TypeMismatchException, in this and the three methods below, so this proxy creates no structs
    // or enums.
    if(s == null)
          throw new NullPointerException();
    throw new TypeMismatchException(null, null, null);
  }

  public RefStruct refCreateStruct(RefObject refobject, List values) {
    if(refobject == null)
          throw new NullPointerException();
    throw new TypeMismatchException(null, null, null);
  }

  public RefEnum refCreateEnum(String s, String s1) {
    if(s == null)
          throw new NullPointerException();
    throw new TypeMismatchException(null, null, null);
  }

  public RefEnum refCreateEnum(RefObject refobject, String s) {
    if(refobject == null)
          throw new NullPointerException();
    throw new TypeMismatchException(null, null, null);
  }

  /**
   * Filled on first call; refImmediatePackage resolves the same ModelPackage meta object, so both
   * methods hand back one package object.
   */
  private ModelPackage cached_outermostPackage = null;
  public RefPackage refOutermostPackage() {
    if(cached_outermostPackage == null) {
      cached_outermostPackage = (ModelPackage) repository.getMetaObject(ModelPackage.class);
    }
    return cached_outermostPackage;
  }

  private ModelPackage cached_immediatePackage = null;
  public RefPackage refImmediatePackage() {
    if(cached_immediatePackage == null) {
      cached_immediatePackage = (ModelPackage) repository.getMetaObject(ModelPackage.class);
    }
    return cached_immediatePackage;
  }

  public String mdfGetMofName() {
    // MOF name of the instances; mdfGetInstanceInterfaceClass gives their Java interface and
    // mdfGetInterfaceClass the proxy's own.
    return "GeneralizableElement";
  }

  public String refMofId() {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }
  public Class mdfGetInstanceInterfaceClass() {
    return GeneralizableElement.class;
  }


  public void mdfAddValueBefore(String attrName, Object value, Object beforeValue) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public void mdfModifyValue(String attrname, Object oldValue, Object newValue) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public Object mdfInvokeOperation(String name, List parameters) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public Class mdfGetInterfaceClass() {
    return GeneralizableElementClass.class;
  }


  // -- RefClass

  private Collection cached_allOfTypeCache = null;

  public Collection refAllOfType() {
    // The list is read from the repository only on the first call, so a proxy left off it stays
    // out of every later result as well.
    if(cached_allOfTypeCache == null ) {
      // Each getMetaObject call fetches the proxy for one class interface; MDFAllTypeCollection
      // merges the instances of all eleven listed proxies, this class's own included.
      List classes = new ArrayList();
classes.add(repository.getMetaObject(CollectionTypeClass.class));
classes.add(repository.getMetaObject(MofClassClass.class));
classes.add(repository.getMetaObject(PrimitiveTypeClass.class));
classes.add(repository.getMetaObject(DataTypeClass.class));
classes.add(repository.getMetaObject(AliasTypeClass.class));
classes.add(repository.getMetaObject(EnumerationTypeClass.class));
classes.add(repository.getMetaObject(ClassifierClass.class));
classes.add(repository.getMetaObject(GeneralizableElementClass.class));
classes.add(repository.getMetaObject(StructureTypeClass.class));
classes.add(repository.getMetaObject(AssociationClass.class));
classes.add(repository.getMetaObject(MofPackageClass.class));

      cached_allOfTypeCache = new MDFAllTypeCollection(classes);
    }
    return  cached_allOfTypeCache;
  }
}
