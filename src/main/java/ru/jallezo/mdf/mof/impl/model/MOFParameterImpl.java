/*
 * Implements a model parameter that adds two fields, direction and multiplicity, to the features
 * it inherits as a typed element. Its setters compare by reference and act only on a change. On a
 * change they log undo through reflective setter handles and fire a property event, all between
 * operationStarted and operationFinished. Name-keyed, qualified-name and typed access all lead to
 * these getters and setters. Its list hooks pass every feature id on to the superclass.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import javax.jmi.model.DirectionKind;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.Parameter;
import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFParameterImpl extends MOFTypedElementImpl implements Parameter {
  public MOFParameterImpl(MDFOutermostPackageImpl outermostPackage) { 
    super(outermostPackage); 
  }

  /**
   * After the superclass copy, direction and multiplicity are copied through the setters, so each
   * change is logged and fired. from must be a MOFParameterImpl for the cast to succeed.
   */
  public void mdfReplaceData(MDFObject from, Class cls) {
    super.mdfReplaceData(from, cls);
    if (from instanceof Parameter && Parameter.class.isAssignableFrom(cls)) {
      MOFParameterImpl fromType = (MOFParameterImpl) from;
      setDirection(fromType.getDirection());
      setMultiplicity(fromType.getMultiplicity());
    }
  }

  /**
   * Drops any null entry from the superclass set before returning it.
   */
  public java.util.Set mdfGetElementContents() {
    Set elems = super.mdfGetElementContents();
    elems.remove(null);
    return elems;
  }

  
  public Class mdfGetInterfaceClass() {
    return Parameter.class;
  }
  
  /**
   * Only the superclass cleanup runs, since the parameter's own fields hold no list.
   */
  public void cleanup() {
    super.cleanup();
  }

  /**
   * The switch has no case of its own: every feature id goes to the superclass in this hook and in
   * the two that follow.
   */
  public void canBeElementAdded(MDFListImpl list, int fid, Object elem){
    switch(fid){
      default: super.canBeElementAdded(list, fid, elem);
    }
  }

  public void elementAdded(MDFListImpl list, int fid, int position, Object elem) {
    switch(fid){
      default: super.elementAdded(list, fid, position, elem);
    }
  }
  
  public void elementRemoved(MDFListImpl list, int fid, int position, Object elem) {
    switch(fid){
      default: super.elementRemoved(list, fid, position, elem);
    }
  }

  /**
   * The value is cast to the feature's type, so a wrong type throws ClassCastException. A null
   * value is accepted and clears the field.
   */
  public void mdfSetValue(String featureName, Object value) {
    if ("multiplicity".equals(featureName)) setMultiplicity((MultiplicityType)value);
    else if ("direction".equals(featureName)) setDirection((DirectionKind)value);
    else super.mdfSetValue(featureName, value);
  }
  
  /**
   * Ids 114 and 115 are ignored; every other id goes to the superclass.
   */
  public void mdfSetValueByID(int fid, Object value) {
    switch(fid){
      case 114: return;
      case 115: return;
      default: super.mdfSetValueByID(fid, value); return;
    }
  }  

  public Class mdfGetFeatureElementType(String featureName) {
    return super.mdfGetFeatureElementType(featureName);
  }

  public Class mdfGetFeatureType(String featureName) {
    if ("multiplicity".equals(featureName)) return MultiplicityType.class;
    else if ("direction".equals(featureName)) return DirectionKind.class;
    else return super.mdfGetFeatureType(featureName);
  }

  public Object mdfGetValue(String featureName) {
    if ("multiplicity".equals(featureName)) return getMultiplicity();
    else if ("direction".equals(featureName)) return getDirection();
    else return super.mdfGetValue(featureName);
  }

  /**
   * A removed object adds no references, not even the inherited ones.
   */
  public void mdfGetReferences(java.util.Map map) {
    if (mdfIsRemoved()) return; 
    super.mdfGetReferences(map);
  }

  public void mdfRemoveValue(String featureName, Object value) {
    super.mdfRemoveValue(featureName, value);
  }

  
  /**
   * The field stays null until setDirection stores a value.
   */
  private DirectionKind direction = null;
  /**
   * Reflective handle to setDirection, passed to logPropertySet together with the old and new
   * values.
   */
  private static final Method setDirectionMethod = mdfGetMethod1(MOFParameterImpl.class, "setDirection", DirectionKind.class);
  public final DirectionKind getDirection(){ checkExists(); return direction; }
  
  public final void setDirection(DirectionKind direction) {
    operationStarted();
    try{
      // The values are compared with !=, so a distinct but equal object still counts as a change
      // and is logged and fired.
      if (this.direction != direction){
        DirectionKind oldValue = this.direction;
        this.direction = direction; 
        if (needUndo()) logPropertySet(setDirectionMethod, oldValue, direction); 
        if (needEvent()) firePropertySet("direction", oldValue, direction);
      }
    }finally{ operationFinished(); }
  }
  
  /**
   * The field stays null until setMultiplicity stores a value.
   */
  private MultiplicityType multiplicity = null;
  private static final Method setMultiplicityMethod = mdfGetMethod1(MOFParameterImpl.class, "setMultiplicity", MultiplicityType.class);
  public final MultiplicityType getMultiplicity(){ checkExists(); return multiplicity; }
  
  public final void setMultiplicity(MultiplicityType multiplicity) {
    operationStarted();
    try{
      // The check uses reference comparison, as in setDirection. A new MultiplicityType with the
      // same bounds as the stored one still counts as a change, so it is logged and fired.
      if (this.multiplicity != multiplicity){
        MultiplicityType oldValue = this.multiplicity;
        this.multiplicity = multiplicity; 
        if (needUndo()) logPropertySet(setMultiplicityMethod, oldValue, multiplicity); 
        // The finally clause always closes the operation that operationStarted opened, even if
        // logging or firing throws.
        if (needEvent()) firePropertySet("multiplicity", oldValue, multiplicity);
      }
    }finally{ operationFinished(); }
  }
  
  /**
   * The attribute is matched by its qualified name under Model and Parameter; any other name goes
   * to the superclass.
   */
  public Object refGetValue(RefObject refObject) {
    if (checkQualifiedName(refObject, "Model", "Parameter", "direction")) return getDirection();
    else if (checkQualifiedName(refObject, "Model", "Parameter", "multiplicity")) return getMultiplicity();
    else return super.refGetValue(refObject);
  }

  public Object refGetValue(String attrName) {
    return mdfGetValue(attrName);
  }

  /**
   * The value is cast to the attribute's type before the setter runs, so a wrong type throws
   * ClassCastException.
   */
  public void refSetValue(RefObject refObject, Object value) {
    if (checkQualifiedName(refObject, "Model", "Parameter", "direction")) setDirection((DirectionKind)value);
    else if (checkQualifiedName(refObject, "Model", "Parameter", "multiplicity")) setMultiplicity((MultiplicityType)value);
    else super.refSetValue(refObject, value);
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
   * The metaobject and the package queries all go through the cached metaclass.
   */
  public javax.jmi.reflect.RefObject refMetaObject() {
    return refGetClass().refMetaObject();
  }
    
  public javax.jmi.reflect.RefPackage refImmediatePackage() {
    return refGetClass().refImmediatePackage();
  }
    
  public javax.jmi.reflect.RefPackage refOutermostPackage() {
    return refGetClass().refOutermostPackage();
  }

  public String refMofId() {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  private ru.jallezo.mdf.ext.MDFClass metaClass = null;
  /**
   * The ParameterClass metaobject is fetched on the first call and reused afterwards.
   */
  public javax.jmi.reflect.RefClass refGetClass() {
    if (metaClass == null) metaClass = (ru.jallezo.mdf.ext.MDFClass) repository.getMetaObject_2(javax.jmi.model.ParameterClass.class);
    return metaClass;
  }

  public java.util.Collection refVerify(boolean deep) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  /**
   * Returns the superclass result unchanged.
   */
  public List internalGetOppositeCollection(int oppositeAttrID, Object instance) {
    return super.internalGetOppositeCollection(oppositeAttrID, instance);
  }  
}
