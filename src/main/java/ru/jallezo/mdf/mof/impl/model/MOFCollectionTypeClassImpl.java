/*
 * Class proxy for CollectionType: a factory that creates CollectionType instances through the
 * repository and answers JMI reflective queries about them. Objects can be created empty or from
 * the seven standard attributes, either directly or from a reflective argument list checked for
 * size. Struct and enum creation is rejected for every name, and the outermost package, immediate
 * package and all-of-type collection are looked up lazily and cached in fields. Feature access by
 * name is passed straight to MDFClassImpl, and feature IDs are ignored.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jmi.model.CollectionType;
import javax.jmi.model.CollectionTypeClass;
import javax.jmi.model.ModelPackage;
import javax.jmi.reflect.TypeMismatchException;
import javax.jmi.reflect.WrongSizeException;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFCollectionTypeClassImpl extends MDFClassImpl
    implements CollectionTypeClass {
  public void mdfSetValue(String feature, Object value) {
    super.mdfSetValue(feature, value);
  }

  /**
   * Every feature ID falls to the empty default branch, so nothing is stored and the superclass is
   * not called.
   */
  public void mdfSetValueByID(int featureID, Object value) {
    switch (featureID) {
      default:
    }
  }

  public Class mdfGetFeatureElementType(String feature) {
    return super.mdfGetFeatureElementType(feature);
  }

  public Class mdfGetFeatureType(String name) {
    return super.mdfGetFeatureType(name);
  }

  public Object mdfGetValue(String feature) {
    return super.mdfGetValue(feature);
  }

  public void mdfGetReferences(Map target) {
    super.mdfGetReferences(target);
  }

  public void mdfRemoveValue(String feature, Object value) {
    super.mdfRemoveValue(feature, value);
  }

  public MOFCollectionTypeClassImpl(MDFOutermostPackageImpl outerPackageImpl) {
    super(outerPackageImpl);
  }

  //-------------------------------- factory methods ------------------------------------------------------
  public final javax.jmi.model.CollectionType createCollectionType() {
    // Creates a blank instance through the repository, which chooses the implementation class for
    // CollectionType.
    return (javax.jmi.model.CollectionType) repository.create(CollectionType.class);
  }

  public final javax.jmi.model.CollectionType createCollectionType(
      String name, String annotation, boolean isRoot, boolean isLeaf,
      boolean isAbstract, javax.jmi.model.VisibilityKind visibility,
      javax.jmi.model.MultiplicityType multiplicity) {
    // The cast to MOFCollectionTypeImpl requires the repository to return that implementation; the
    // attributes are then applied one at a time through their setters, in the order given.
    MOFCollectionTypeImpl tmpI = (MOFCollectionTypeImpl)
                                 repository.create(javax.jmi.model.CollectionType.class);
    tmpI.setName(name);
    tmpI.setAnnotation(annotation);
    tmpI.setRoot(isRoot);
    tmpI.setLeaf(isLeaf);
    tmpI.setAbstract(isAbstract);
    tmpI.setVisibility(visibility);
    tmpI.setMultiplicity(multiplicity);
    return tmpI;
  };

//-------------------------------- methods of RefObject --------------------------------------------------
  public java.lang.Object refGetValue(javax.jmi.reflect.RefObject attribute) {
    return super.refGetValue(attribute);
  }

  public java.lang.Object refGetValue(java.lang.String attrName) {
    return mdfGetValue(attrName);
  }

  public void refSetValue(javax.jmi.reflect.RefObject attribute,
                          java.lang.Object newValue) {
    super.refSetValue(attribute, newValue);
  }

  public void refSetValue(java.lang.String attrName,
                          java.lang.Object newValue) {
    mdfSetValue(attrName, newValue);
  }

  public java.lang.Object refInvokeOperation(javax.jmi.reflect.RefObject operation,
                                             java.util.List arguments) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public java.lang.Object refInvokeOperation(java.lang.String opName,
                                             java.util.List arguments) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  /**
   * Maps a reflective argument list onto the factories: null gives NullPointerException, an empty
   * list gives a blank instance, and exactly seven entries are read as name, annotation, isRoot,
   * isLeaf, isAbstract, visibility and multiplicity. Any other size, for example 3, gives
   * WrongSizeException. Entries 2 to 4 must be Boolean objects; a null there throws
   * NullPointerException on unboxing.
   */
  public javax.jmi.reflect.RefObject refCreateInstance(java.util.List arguments) {
    if (arguments == null)
      throw new NullPointerException();
    if (arguments.size() == 0) {
      return createCollectionType();
    };
    if (arguments.size() != 7)
      throw new WrongSizeException(null);
    return createCollectionType(
        (String) arguments.get(0),
        (String) arguments.get(1),
        ( (Boolean) arguments.get(2)). booleanValue(),
        ( (Boolean) arguments.get(3)). booleanValue(),
        ( (Boolean) arguments.get(4)). booleanValue(),
        (javax.jmi.model.VisibilityKind) arguments.get(5),
        (javax.jmi.model.MultiplicityType) arguments.get(6));
  }

  /**
   * A null name gives NullPointerException; any other name gives TypeMismatchException, so this
   * proxy creates no structs.
   */
  public javax.jmi.reflect.RefStruct refCreateStruct(java.lang.String structName,
      java.util.List arguments) {
    if (structName == null)
      throw new NullPointerException();
    throw new TypeMismatchException(null, null, null);
  }

  public javax.jmi.reflect.RefStruct refCreateStruct(
      javax.jmi.reflect.RefObject argument, java.util.List arguments) {
    if (argument == null)
      throw new NullPointerException();
    throw new TypeMismatchException(null, null, null);
  }

  /**
   * A null literal gives NullPointerException; any other input gives TypeMismatchException, so no
   * enums can be created here.
   */
  public javax.jmi.reflect.RefEnum refCreateEnum(java.lang.String literal,
      java.lang.String enumName) {
    if (literal == null)
      throw new NullPointerException();
    throw new TypeMismatchException(null, null, null);
  }

  public javax.jmi.reflect.RefEnum refCreateEnum(javax.jmi.reflect.RefObject argument,
      java.lang.String enumName) {
    if (argument == null)
      throw new NullPointerException();
    throw new TypeMismatchException(null, null, null);
  }

  private ModelPackage outermostPackage = null;

  /**
   * Resolves the ModelPackage metaobject on first use and keeps it for later calls.
   */
  public javax.jmi.reflect.RefPackage refOutermostPackage() {
    if (outermostPackage == null)
      outermostPackage =
      (ModelPackage) repository.getMetaObject_2(ModelPackage.class);
    return outermostPackage;
  }

  private ModelPackage immediatePackage = null;

  /**
   * Uses the same ModelPackage lookup as refOutermostPackage but caches it in a separate field.
   */
  public javax.jmi.reflect.RefPackage refImmediatePackage() {
    if (immediatePackage == null)
      immediatePackage =
      (ModelPackage) repository.getMetaObject_2(ModelPackage.class);
    return immediatePackage;
  }

  /**
   * Fixed MOF name of the class this proxy creates.
   */
  public String mdfGetMofName() {
    return "CollectionType";
  }

  public String refMofId() {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public Class mdfGetInstanceInterfaceClass() {
    return CollectionType.class;
  }

  public void mdfAddValueBefore(String feature, Object object,
                                Object value) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");

  }

  public void mdfModifyValue(String feature, Object object,
                             Object value) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public Object mdfInvokeOperation(String operationName, List args) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public Class mdfGetInterfaceClass() {
    return CollectionTypeClass.class;
  }

  private Collection allOfType = null;

  /**
   * Built once, from a one-entry list holding the CollectionTypeClass metaobject, and wrapped in
   * MDFAllTypeCollection; every later call returns that same collection object.
   */
  public java.util.Collection refAllOfType() {
    if (allOfType == null) {
      List implTypes = new ArrayList();
      implTypes.add(
          repository.getMetaObject_2(javax.jmi.model.CollectionTypeClass.
          class));
      allOfType = new MDFAllTypeCollection(implTypes);
    }
    return allOfType;
  }

}
