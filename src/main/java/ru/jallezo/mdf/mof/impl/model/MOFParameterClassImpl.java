/*
 * Acts as the class-level factory for parameter elements. It creates Parameter instances through
 * the repository, either blank or with name, annotation, direction and multiplicity set, and
 * refCreateInstance chooses between the two forms by argument count. It has no features of its
 * own, so its value accessors forward to MDFClassImpl. It rejects every struct and enum request,
 * and it caches its package lookups and its all-of-type collection after first use.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jmi.model.DirectionKind;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.Parameter;
import javax.jmi.model.ParameterClass;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.RefStruct;
import javax.jmi.reflect.TypeMismatchException;
import javax.jmi.reflect.WrongSizeException;

import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFParameterClassImpl extends MDFClassImpl implements ParameterClass {
  /**
   * The name-keyed and reflective accessors in this class pass their arguments unchanged to
   * MDFClassImpl.
   */
  public void mdfSetValue(String featureName, Object value) {
    super.mdfSetValue(featureName, value);
  }

  // This class holds no features of its own, so values set by id are ignored.
  public void mdfSetValueByID(int fid, Object value) {
  }

  public Class mdfGetFeatureElementType(String featureName) {
    return super.mdfGetFeatureElementType(featureName);
  }

  public Class mdfGetFeatureType(String featureName) {
    return super.mdfGetFeatureType(featureName);
  }

  public Object mdfGetValue(String featureName) {
    return super.mdfGetValue(featureName);
  }

  public void mdfGetReferences(Map map) {
    super.mdfGetReferences(map);
  }

  public void mdfRemoveValue(String featureName, Object value) {
    super.mdfRemoveValue(featureName, value);
  }

  public MOFParameterClassImpl(MDFOutermostPackageImpl outermostPackage) { 
    super(outermostPackage); 
  }

  /**
   * Returns a parameter whose direction and multiplicity are still null.
   */
  public final Parameter createParameter(){
    return (Parameter)repository.create(Parameter.class);
  }

  /**
   * The repository must return a MOFParameterImpl here, or the cast throws ClassCastException. The
   * four setters run in this order on the new object, so any undo or event handling they do
   * happens once per property.
   */
  public final Parameter createParameter(String name, String annotation, DirectionKind direction, MultiplicityType multiplicity) {
    MOFParameterImpl from = (MOFParameterImpl)repository.create(Parameter.class);
    from.setName(name);
    from.setAnnotation(annotation);
    from.setDirection(direction);
    from.setMultiplicity(multiplicity);
    return from; 
  }

  public Object refGetValue(RefObject refObject) {
    return super.refGetValue(refObject);
  }

  public Object refGetValue(String attrName) {
    return mdfGetValue(attrName);
  }

  public void refSetValue(RefObject refObject, Object value) {
  	 super.refSetValue(refObject, value);
  }

  public void refSetValue(String attrName, Object value) {
    mdfSetValue(attrName, value);
  }
  
  public Object refInvokeOperation(RefObject refObject, java.util.List args) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public Object refInvokeOperation(String operation, java.util.List args) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  /**
   * Null args throws NullPointerException. An empty list creates a blank parameter, exactly four
   * arguments fill it, and any other size, say two, throws WrongSizeException. The four arguments
   * are cast in order to String, String, DirectionKind and MultiplicityType, so a wrong type
   * throws ClassCastException.
   */
  public RefObject refCreateInstance(java.util.List args) {
    if (args == null) throw new NullPointerException();
    if (args.size()==0)  return createParameter();
    if (args.size()!=4)   throw new WrongSizeException(null);
    return createParameter((String)args.get(0),(String)args.get(1),(DirectionKind)args.get(2),(MultiplicityType)args.get(3));
  }  
  
  /**
   * This class creates no struct or enum types: each of the four creation methods rejects a null
   * type with NullPointerException and otherwise throws TypeMismatchException.
   */
  public RefStruct refCreateStruct(String typeName, java.util.List fieldValues) {
    if (typeName == null) throw new NullPointerException();
    throw new TypeMismatchException(null, null, null);
  }  
  
  public RefStruct refCreateStruct(RefObject structType, java.util.List fieldValues) {  
    if (structType == null) throw new NullPointerException();
    throw new TypeMismatchException(null, null, null);
  }  

  public RefEnum refCreateEnum(String typeName, String literal) {
    if (typeName == null) throw new NullPointerException();
    throw new TypeMismatchException(null, null, null);
  }
  
  public RefEnum refCreateEnum(RefObject enumType, String literal) {
    if (enumType == null) throw new NullPointerException();
    throw new TypeMismatchException(null, null, null);
  }  
  
  /**
   * Looks up the ModelPackage metaobject once and keeps it. The immediate package below finds the
   * same metaobject but caches it in its own field.
   */
  private javax.jmi.model.ModelPackage outermostPackage = null;
  public RefPackage refOutermostPackage() {
    if (outermostPackage==null) outermostPackage = (javax.jmi.model.ModelPackage)repository.getMetaObject_2(javax.jmi.model.ModelPackage.class);
 	 return outermostPackage;
  }  
  
  private javax.jmi.model.ModelPackage immediatePackage = null;
  public RefPackage refImmediatePackage() {
    if (immediatePackage==null) immediatePackage = (javax.jmi.model.ModelPackage)repository.getMetaObject_2(javax.jmi.model.ModelPackage.class);
 	 return immediatePackage;
  }  
  
  /**
   * The fixed model name of the element type this class creates.
   */
  public String mdfGetMofName() { return "Parameter"; }
  public String refMofId() { throw new RuntimeException(" !!! NOT IMPLEMENTED !!!"); }
  /**
   * Parameter is the interface of the instances, while mdfGetInterfaceClass below gives
   * ParameterClass as the interface of this class object.
   */
  public Class mdfGetInstanceInterfaceClass() { return Parameter.class; }
  public void mdfAddValueBefore(String name, Object value, Object element) { throw new RuntimeException(" !!! NOT IMPLEMENTED !!!"); }
  public void mdfModifyValue(String name, Object oldValue, Object newValue) { throw new RuntimeException(" !!! NOT IMPLEMENTED !!!"); }
  public Object mdfInvokeOperation(String name, List args) { throw new RuntimeException(" !!! NOT IMPLEMENTED !!!"); }

  
  public Class mdfGetInterfaceClass() { return ParameterClass.class; }
  
  /**
   * Built on the first call over the ParameterClass metaobject and returned as the same collection
   * on later calls.
   */
  private Collection allOfTypeCollection = null;
  public Collection refAllOfType(){
    if (allOfTypeCollection == null) {
      java.util.List types = new ArrayList();
      types.add(repository.getMetaObject_2(ParameterClass.class));
      allOfTypeCollection = new ru.jallezo.mdf.impl.MDFAllTypeCollection(types);
    }
    return allOfTypeCollection;
  }
}
