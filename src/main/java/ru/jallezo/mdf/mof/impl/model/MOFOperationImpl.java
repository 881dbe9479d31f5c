/*
 * Implements a model operation with a boolean query flag and an ordered list of exception
 * elements, held as feature 112. Name-keyed mdf accessors, qualified-name ref accessors and typed
 * getters and setters all lead to setQuery and getExceptionList. Each change to the feature 112
 * list first passes the checks in canBeElementAdded. It then reaches elementAdded, elementRemoved
 * or elementSetAt, which update the back-reference on each exception, log undo entries and fire
 * "exceptions" events. Flag changes run between operationStarted and operationFinished, and the
 * metaclass is looked up once and cached.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.jmi.model.MofException;
import javax.jmi.model.Operation;
import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFFeatureListWrapper;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFOperationImpl extends MOFBehavioralFeatureImpl implements Operation {
  public MOFOperationImpl(MDFOutermostPackageImpl outermostPackage) { 
    super(outermostPackage); 
  }

  /**
   * Copies state only when from is an Operation and cls is Operation or a subtype. The exceptions
   * are moved, not shared: a snapshot goes into temp, the source list is cleared, and
   * collectionSetting fills this list from the snapshot.
   */
  public void mdfReplaceData(MDFObject from, Class cls) {
    super.mdfReplaceData(from, cls);
    if (from instanceof Operation && Operation.class.isAssignableFrom(cls)) {
      // from must be a MOFOperationImpl, not just any Operation, or this cast throws
      // ClassCastException.
      MOFOperationImpl fromType = (MOFOperationImpl) from;
      setQuery(fromType.isQuery());
      // The copy must be taken before the clear on the next line, or there would be nothing left
      // to move.
      ArrayList temp = new ArrayList(fromType.getExceptionList());
      fromType.getExceptionList().clear();
      collectionSetting(getExceptionList(), temp);
    }
  }

  /**
   * Both names return the same list as getExceptionList.
   */
  public java.util.List getExceptions() {
    return getExceptionList();
  }

  /**
   * Stays null until mdfSetValueByID(112, list) stores a list; from then on getExceptionList
   * returns that list object itself.
   */
  private java.util.List exceptionList = null;

  // Until a backing list is assigned via mdfSetValueByID, a fresh wrapper over feature 112 is returned.
  public java.util.List getExceptionList() {
    checkExists();
    // Each call builds a new wrapper, so two calls can return distinct objects over the same
    // feature.
    if (exceptionList==null) return new MDFFeatureListWrapper(this, 112, true);
    else return exceptionList;
  }

  /**
   * The except end of CanRaise (feature 112), by the name the other ends use.
   */
  public java.util.List getExcept112() {
    return getExceptionList();
  }

  /**
   * Takes the superclass set and drops any null entry before returning it, so that set must be
   * mutable.
   */
  public java.util.Set mdfGetElementContents() {
    Set elems = super.mdfGetElementContents();
    elems.remove(null);
    return elems;
  }

  
  public Class mdfGetInterfaceClass() {
    return Operation.class;
  }
  
  /**
   * The exception list is emptied before super.cleanup() runs, so any feature 112 removal
   * callbacks fire while this object is not yet cleaned up.
   */
  public void cleanup() {
    getExceptionList().clear();
    super.cleanup();
  }

  /**
   * For feature 112 the checks run in this order: null throws NullPointerException before the cast
   * can fail. An element from another outermost package throws ClosureViolationException. An
   * element already in the list throws DuplicateException, so adding the same exception twice
   * fails on the second add. Other ids go to the superclass.
   */
  public void canBeElementAdded(MDFListImpl list, int fid, Object elem){
    switch(fid){
      case 112:
        if (elem == null) throw new NullPointerException();
        if (mdfGetOutermostPackage() != ((MDFBaseObjectImpl)elem).mdfGetOutermostPackage()) throw new javax.jmi.reflect.ClosureViolationException(null, null);
        if (list.contains(elem)) throw new javax.jmi.reflect.DuplicateException(elem, this);
        return;
      default: super.canBeElementAdded(list, fid, elem);
    }
  }

  public void elementAdded(MDFListImpl list, int fid, int position, Object elem) {
    switch(fid){
      // Registers this operation on the added exception through internalRefByOperation111, so the
      // exception's side of the link matches this list.
      case 112: ((MOFMofExceptionImpl)elem).internalRefByOperation111(this); 
        // The undo entry pairs the add method with its inverse remove method at the same position,
        // so an undo removes exactly the element that was inserted.
        if (needUndo()) logItemAddAt((MDFListImpl)getExceptionList(), _addAtMethod, _removeAtMethod, elem, position);
        if (needEvent()) fireItemAddAt("exceptions", elem, position);
        return;
      default: super.elementAdded(list, fid, position, elem);
    }
  }
  
  public void elementRemoved(MDFListImpl list, int fid, int position, Object elem) {
    switch(fid){
      // Mirrors elementAdded: the exception drops its link to this operation, and the undo entry
      // swaps the method pair so an undo re-inserts at the old position.
      case 112: ((MOFMofExceptionImpl)elem).internalUnrefByOperation111(this); 
        if (needUndo()) logItemRemoveAt((MDFListImpl)getExceptionList(), _removeAtMethod, _addAtMethod, elem, position);
        if (needEvent()) fireItemRemoveAt("exceptions", elem, position);
        return;
      default: super.elementRemoved(list, fid, position, elem);
    }
  }

  public void elementSetAt(MDFListImpl list, int fid, int position, Object oldElem, Object newElem) {
    switch (fid){
      // The new exception gains its link to this operation and the old one loses it. The undo
      // entry keeps both elements, so the replacement can be reversed at the same position.
      case 112: ((MOFMofExceptionImpl)newElem).internalRefByOperation111(this); ((MOFMofExceptionImpl)oldElem).internalUnrefByOperation111(this);
        if (needUndo()) logItemSetAt((MDFListImpl)getExceptionList(), _setAtMethod, oldElem, newElem, position);
        if (needEvent()) fireItemSetAt("exceptions", oldElem, newElem, position);
        return;
      default: super.elementSetAt(list, fid, position, oldElem, newElem);
    }
  }  
  
  /**
   * "isQuery" unboxes the value, so null throws NullPointerException and a non-Boolean throws
   * ClassCastException. "exceptions" replaces the list contents through collectionSetting.
   */
  public void mdfSetValue(String featureName, Object value) {
    if ("isQuery".equals(featureName)) setQuery(((Boolean)value).booleanValue());
    else if ("exceptions".equals(featureName))  collectionSetting(getExceptionList(),(java.util.Collection)value);
    else super.mdfSetValue(featureName, value);
  }
  
  /**
   * Id 112 stores the given list directly, with no undo entry or event. Id 128 is ignored, and
   * every other id goes to the superclass.
   */
  public void mdfSetValueByID(int fid, Object value) {
    switch(fid){
      case 112: exceptionList = (java.util.List)value; return;
      case 128: return;
      default: super.mdfSetValueByID(fid, value); return;
    }
  }  

  public Class mdfGetFeatureElementType(String featureName) {
    if ("exceptions".equals(featureName)) return MofException.class;
    else return super.mdfGetFeatureElementType(featureName);
  }

  public Class mdfGetFeatureType(String featureName) {
    if ("isQuery".equals(featureName)) return Boolean.class;
    else if ("exceptions".equals(featureName)) return java.util.List.class;
    else return super.mdfGetFeatureType(featureName);
  }

  /**
   * Returns a new Boolean box on each call.
   */
  public Object mdfGetValue(String featureName) {
    if ("isQuery".equals(featureName)) return new Boolean(isQuery());
    else if ("exceptions".equals(featureName)) return getExceptionList();
    else return super.mdfGetValue(featureName);
  }

  /**
   * A removed object adds nothing to the map, not even the superclass references.
   */
  public void mdfGetReferences(java.util.Map map) {
    if (mdfIsRemoved()) return; 
    map.put("Model.Operation.exceptions", getExceptionList());
    super.mdfGetReferences(map);
  }

  public void mdfRemoveValue(String featureName, Object value) {
    if ("exceptions".equals(featureName)) getExceptionList().remove(value);
    else super.mdfRemoveValue(featureName, value);
  }

  
  /**
   * The flag is false until setQuery changes it.
   */
  private boolean query = false;
  /**
   * A reflective handle to setQuery(boolean), passed to logPropertySet together with the old and
   * new values.
   */
  private static final Method setQueryMethod = mdfGetMethod1(MOFOperationImpl.class, "setQuery", boolean.class);
  public final boolean isQuery(){ checkExists(); return query; }
  public final Boolean isQueryObject(){ checkExists(); return new Boolean(query); }
  
  /**
   * Logs and fires only when the value actually changes. For example, with query false,
   * setQuery(true) logs (false, true) and fires "isQuery", and a second setQuery(true) does
   * neither. The finally block makes operationFinished run even when logging or firing throws.
   */
  public void setQuery(boolean query) {
    operationStarted();
    try{
      if (this.query != query){
        boolean oldValue = this.query;
        this.query = query; 
        if (needUndo()) logPropertySet(setQueryMethod, oldValue, query); 
        if (needEvent()) firePropertySet("isQuery", oldValue, query);
      }
    }finally{ operationFinished(); }
  }
  
  public final void setQuery(Boolean query) {
    // A null Boolean is rejected before unboxing.
    if (query == null) throw new NullPointerException();
    setQuery(query.booleanValue());
  }
  
  public Object refGetValue(RefObject refObject) {
    if (checkQualifiedName(refObject, "Model", "Operation", "isQuery")) return isQueryObject();
    else if (checkQualifiedName(refObject, "Model", "Operation", "exceptions")) return getExceptions();
    else return super.refGetValue(refObject);
  }

  public Object refGetValue(String attrName) {
    return mdfGetValue(attrName);
  }

  public void refSetValue(RefObject refObject, Object value) {
    // The value is cast to Boolean and goes to setQuery(Boolean), so a null value ends in
    // NullPointerException.
    if (checkQualifiedName(refObject, "Model", "Operation", "isQuery")) setQuery((Boolean)value);
    else if (checkQualifiedName(refObject, "Model", "Operation", "exceptions")) collectionSetting(getExceptionList(),(java.util.Collection)value);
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
   * The metaobject and the package queries all go through the cached metaclass from refGetClass.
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
   * The OperationClass metaobject is fetched from the repository on the first call and reused
   * afterwards.
   */
  public javax.jmi.reflect.RefClass refGetClass() {
    if (metaClass == null) metaClass = (ru.jallezo.mdf.ext.MDFClass) repository.getMetaObject_2(javax.jmi.model.OperationClass.class);
    return metaClass;
  }

  public java.util.Collection refVerify(boolean deep) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  /**
   * Adds no opposite collections of its own and returns the superclass result.
   */
  public List internalGetOppositeCollection(int oppositeAttrID, Object instance) {
    return super.internalGetOppositeCollection(oppositeAttrID, instance);
  }  
}
