/*
 * Acts as the class proxy for FileExtension objects in the MDF repository: it creates instances
 * through repository.create, reports which MOF name and interfaces it stands for, and answers the
 * reflective RefClass and RefPackage calls. By-name feature reads and writes (refGetValue,
 * refSetValue) go through the mdf* methods, which here add nothing and defer to MDFClassImpl.
 * Package lookups and the all-of-type collection are fetched from the repository on first use and
 * kept in fields, so later calls return the same objects.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jmi.model.FileExtension;
import javax.jmi.model.FileExtensionClass;
import javax.jmi.model.ModelPackage;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.RefStruct;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFFileExtensionClassImpl extends MDFClassImpl
                                  implements FileExtensionClass {

  public FileExtension createFileExtension() {
    // Returns a fresh instance whose extension and mimeType fields start as null until set.
    return (MOFFileExtensionImpl) repository.create(FileExtension.class);
  }
  public FileExtension createFileExtension(String name, String annotation, String extension, String mimeType) {
    // Creates the instance the same way as the no-argument factory, then assigns each value
    // through its public setter, so every assignment passes the existence check and may be logged
    // for undo and sent as an event like any later edit.
    MOFFileExtensionImpl objectRef = (MOFFileExtensionImpl) repository.create(FileExtension.class);
    objectRef.setName(name);
    objectRef.setAnnotation(annotation);
    objectRef.setExtension(extension);
    objectRef.setMimeType(mimeType);
    return  objectRef;
  }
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
   * MOFFileExtensionClassImpl
   *--------------------------------------------------------------------------*/
  public MOFFileExtensionClassImpl(MDFOutermostPackageImpl opackage) {
    super(opackage);
  }

  /*--------------------------------------------------------------------------
   * MOFFileExtensionClassImpl internals
   *--------------------------------------------------------------------------*/

  // -- RefObject
  public Object refGetValue(RefObject refObject) {
    return super.refGetValue(refObject);
  }

  public Object refGetValue(String attrName) {
    // By-name access goes to mdfGetValue, and refSetValue(String) below goes to mdfSetValue; for
    // this proxy both defer to MDFClassImpl.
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
   * Filled on first call; refImmediatePackage resolves the same ModelPackage meta object from the
   * repository, so both methods return one package object.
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
    // MOF name of the instances, while mdfGetInstanceInterfaceClass gives their Java interface and
    // mdfGetInterfaceClass gives the proxy's own interface.
    return "FileExtension";
  }

  public String refMofId() {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }
  public Class mdfGetInstanceInterfaceClass() {
    return FileExtension.class;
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
    return FileExtensionClass.class;
  }


  // -- RefClass

  private Collection cached_allOfTypeCache = null;

  public Collection refAllOfType() {
    // Built on the first call and reused afterwards; only FileExtensionClass is listed, so the
    // merged view draws on this one proxy.
    if(cached_allOfTypeCache == null ) {
      // Lists the class proxies whose instances MDFAllTypeCollection merges for this query.
      List classes = new ArrayList();
      classes.add(repository.getMetaObject(FileExtensionClass.class));

      cached_allOfTypeCache = new MDFAllTypeCollection(classes);
    }
    return  cached_allOfTypeCache;
  }
}
