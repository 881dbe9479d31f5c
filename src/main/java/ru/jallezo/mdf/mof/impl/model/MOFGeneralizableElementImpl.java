/*
 * Implements the generalizable-element part of the metamodel: three boolean flags, a visibility
 * value, an ordered supertypes list (feature 121) and a subtypes collection (feature 122) that
 * mirror each other. The list callbacks below are keyed by feature id. Changes on the supertypes
 * side update the opposite element's subtypes and the Generalizes association, then log undo and
 * fire events; changes on the subtypes side are turned into supertype-list changes on the other
 * element. The attribute setters share one pattern: start an operation, compare, assign, log undo,
 * fire an event, and finish in a finally block. Name-based and reflective accessors route to these
 * typed members.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.GeneralizableElement;
import javax.jmi.model.GeneralizableElementClass;
import javax.jmi.model.Generalizes;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.VisibilityKind;
import javax.jmi.reflect.ClosureViolationException;
import javax.jmi.reflect.DuplicateException;
import javax.jmi.reflect.JmiException;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFFeatureListWrapper;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public abstract class MOFGeneralizableElementImpl extends MOFNamespaceImpl implements GeneralizableElement{

  public MOFGeneralizableElementImpl(MDFOutermostPackageImpl mdfOutermostPackage) {
    super(mdfOutermostPackage);
  }
  /**
   * Takes over the source's flags, visibility and generalization links, so other elements point at
   * this object instead of the source. The cast requires the source to be a
   * MOFGeneralizableElementImpl whenever it passes the interface check.
   */
  public void mdfReplaceData(MDFObject sourceImpl, Class cl){
    super.mdfReplaceData(sourceImpl,cl);
    if(sourceImpl instanceof GeneralizableElement && GeneralizableElement.class.isAssignableFrom(cl)){
      MOFGeneralizableElementImpl g = (MOFGeneralizableElementImpl)sourceImpl;
      this.setRoot(g.isRoot());
      this.setLeaf(g.isLeaf());
      this.setAbstract(g.isAbstract());
      this.setVisibility(g.getVisibility());

      // The copy is taken before clear empties the same list, and it then becomes this element's
      // supertypes.
      List glist = new ArrayList(g.getSupertype121());
      g.getSupertype121().clear();
      this.collectionSetting((Collection)this.getSupertype121(), (Collection)glist);
      // Iterates a snapshot because each set below goes through elementSetAt, which unrefs the
      // source and so removes the subtype from the source's subtype collection while the loop
      // runs. Example: source S has subtypes X and Y, and X's supertypes are [A, S]; S is at index
      // 1, so X's list becomes [A, this], keeping X's supertype order.
      for(Iterator sit = new ArrayList(g.getSubtype122()).iterator(); sit.hasNext(); ){
        MOFGeneralizableElementImpl me = (MOFGeneralizableElementImpl)sit.next();
        int index = me.getSupertype121().indexOf(g);
        me.getSupertype121().set(index, this);
      }
    }
  }



  public GeneralizableElement allSupertypes() throws JmiException{
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public ModelElement lookupElementExtended(String str) throws JmiException{
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public ModelElement findElementsByTypeExtended(MofClass mofClass, Boolean onlyAssociated) throws JmiException{
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public List getSupertypes() {
    return getSupertype121();
  }
  /**
   * Stays null unless mdfSetValueByID(121) installs a list; while null, each call to the getter
   * builds a new wrapper over feature 121 of this object.
   */
  private List supertypeList  = null;
  /**
   * checkExists runs first, so a removed element is not handed a live list.
   */
  public List getSupertype121() {
    checkExists();
    return (supertypeList == null)? new MDFFeatureListWrapper(this, 121,true) : supertypeList;

  }
  public Collection getSubtypes() {
    return getSubtype122();
  }
  private Collection subtypeList = null;
  public Collection getSubtype122() {
    checkExists();
    return (subtypeList == null)? new MDFFeatureListWrapper(this, 122,true) : subtypeList;

  }

   /**
    * Records this element as a supertype of the given element: adds it to the subtypes via
    * internalAdd and adds the link to the Generalizes association. It is called only from the
    * feature-121 callbacks of the subtype, after that subtype's supertypes list has changed.
    */
   public final void internalRefBySubtype122(GeneralizableElement generalizableElement) {
     ((MDFListImpl)getSubtype122()).internalAdd(generalizableElement);
     ((MDFAssociationImpl)repository.getMetaObject(Generalizes.class)).internalAddLink(this, generalizableElement);
   }

   /**
    * Reverse of internalRefBySubtype122, called from the subtype's feature-121 removal and set
    * callbacks.
    */
   public final void internalUnrefBySubtype122(GeneralizableElement generalizableElement) {
     ((MDFListImpl)getSubtype122()).internalRemove(generalizableElement);
     ((MDFAssociationImpl)repository.getMetaObject(Generalizes.class)).internalRemoveLink(this, generalizableElement);
   }
  /**
   * Drops any null that the inherited contents set may hold.
   */
  public Set mdfGetElementContents(){
    Set elements = super.mdfGetElementContents();
    elements.remove(null);
    return elements;
  }
  public Class mdfGetInterfaceClass(){
    return GeneralizableElement.class;
  }

  /**
   * Both ends are cleared before the superclass cleanup, so the elements on the other side of each
   * link are updated while this object still exists.
   */
  public void cleanup(){
    getSupertype121().clear();
    getSubtype122().clear();
    super.cleanup();
  }
  /**
   * Fires nothing when needEvent is false, and in that case it does not delegate to the superclass
   * either.
   */
  public void internalElementAdded(MDFListImpl mdfListImpl, final int featureId, Object element) {
    if (needEvent()) {
      switch(featureId){
        case 122:
          fireItemAdd("supertype", element);
          break;
        default:
        super.internalElementAdded(mdfListImpl, featureId, element);
      }
    }
  }

  public void internalElementRemoved(MDFListImpl mdfListImpl, final int featureId, Object element) {
    if (needEvent()) {
      switch(featureId){
        case 122:
          fireItemRemove("supertype", element);
          break;
        default:
          super.internalElementRemoved(mdfListImpl, featureId, element);
      }
    }
  }

  /**
   * Runs before an element joins either generalization list. A null element raises
   * NullPointerException, an element from another outermost package raises
   * ClosureViolationException, and an element already in the list raises DuplicateException. The
   * cast requires the element to be an MDFBaseObjectImpl.
   */
  public void canBeElementAdded(MDFListImpl mdfListImpl, final int featureId, Object element) {
    switch(featureId){
      case 121:
        if(element == null) throw new NullPointerException();
        if(mdfGetOutermostPackage() != ((MDFBaseObjectImpl)element).mdfGetOutermostPackage()) throw new ClosureViolationException(null, null);
        if(mdfListImpl.contains(element)) throw new DuplicateException(element, this);
        break;
      case 122:
        if(element == null) throw new NullPointerException();
        if(mdfGetOutermostPackage() != ((MDFBaseObjectImpl)element).mdfGetOutermostPackage()) throw new ClosureViolationException(null, null);
        if(mdfListImpl.contains(element)) throw new DuplicateException(element, this);
        break;
      default:
        super.canBeElementAdded(mdfListImpl, featureId, element);
        };
  }
  /**
   * Case 121 handles a supertype S that was inserted at index into this element's supertypes: S
   * gains this as a subtype, then undo and the indexed event are recorded. Case 122 turns a new
   * subtype X into an add on X's supertypes, so the link is completed through X's case-121 path,
   * which owns the undo log and events.
   */
  public void elementAdded(MDFListImpl mdfListImpl, final int featureId, final int index, Object element) {
    switch(featureId){
       case 121:
         ((MOFGeneralizableElementImpl)element).internalRefBySubtype122(this);
        if(needUndo())logItemAddAt((MDFListImpl)getSupertype121(), _addAtMethod, _removeAtMethod,element, index);
        if(needEvent())fireItemAddAt("supertypes", element, index);
        break;
       case 122:
         ((MOFGeneralizableElementImpl)element).getSupertype121().add(this);
         break;
       default:
         super.elementAdded(mdfListImpl, featureId, index, element);
    }

  }
  /**
   * Mirrors elementAdded: a removed supertype drops this from its subtypes and the removal is
   * logged at its former index, while a removed subtype is handled by removing this from that
   * subtype's supertypes.
   */
  public void elementRemoved(MDFListImpl mdfListImpl, final int featureId, final int index, Object element) {
     switch(featureId){
        case 121:
          ((MOFGeneralizableElementImpl)element).internalUnrefBySubtype122(this);
          if(needUndo())logItemRemoveAt((MDFListImpl)getSupertype121(), _removeAtMethod, _addAtMethod,element, index);
          if(needEvent())fireItemRemoveAt("supertypes", element, index);
          break;
        case 122:
          ((MOFGeneralizableElementImpl)element).getSupertype121().remove(this);
          break;
        default:
          super.elementRemoved(mdfListImpl, featureId, index, element);
      }
  }
  /**
   * Supertypes only: the new value gains this as a subtype before the old one loses it, and a
   * single undo entry holds both values. Example: supertypes [A, B] and set(1, C) leave [A, C],
   * with C now listing this as a subtype and B no longer doing so.
   */
  public void elementSetAt(MDFListImpl mdfListImpl, final int featureId, final int index, Object oldValue, Object newValue) {
    switch(featureId){
       case 121:
         ((MOFGeneralizableElementImpl)newValue).internalRefBySubtype122(this);
         ((MOFGeneralizableElementImpl)oldValue).internalUnrefBySubtype122(this);
         if(needUndo())logItemSetAt((MDFListImpl)getSupertype121(), _setAtMethod, oldValue, newValue, index);
         if(needEvent())fireItemSetAt("supertypes", oldValue, newValue, index);
         break;
       default:
         super.elementSetAt(mdfListImpl, featureId, index, oldValue, newValue);
    }

  }
  /**
   * Feature names are the short attribute names, except that subtypes use the qualified
   * association-end name. The boolean features unbox their value, so a null or non-Boolean value
   * fails with an exception.
   */
  public void mdfSetValue(String name, Object value){
    if("visibility".equals(name)) {
      setVisibility((VisibilityKind)value);
      return;
    } else if("isLeaf".equals(name)) {
      setLeaf(((Boolean)value).booleanValue());
      return;
    }else if("isAbstract".equals(name)) {
      setAbstract(((Boolean)value).booleanValue());
      return;
    }else if("isRoot".equals(name)) {
      setRoot(((Boolean)value).booleanValue());
      return;
    }else if("supertypes".equals(name)) {
      collectionSetting(this.getSupertype121(), (Collection)value);
      return;
    }else if("javax.jmi.model.Generalizes.subtype".equals(name)) {
      collectionSetting(this.getSubtype122(),(Collection)value);
      return;
    }
    super.mdfSetValue(name,value);
  }
  /**
   * Ids 121 and 122 install the backing list that the getters return from then on. Ids 123 to 126
   * are accepted and ignored, so they never reach the superclass.
   */
  public void mdfSetValueByID(int id, Object value){
     switch(id){
       case 121:
         supertypeList = (List)value;
         return;
       case 122:
         subtypeList = (Collection)value;
         return;
       case 123:
         return;
       case 124:
         return;
       case 125:
         return;
       case 126:
         return;
     default:
       super.mdfSetValueByID(id,value);
   }
 }
  /**
   * Gives the element type of each multi-valued feature; mdfGetFeatureType gives the container
   * type.
   */
  public Class mdfGetFeatureElementType(String name){
    if("supertypes".equals(name)) {
      return GeneralizableElement.class;
    }else if("javax.jmi.model.Generalizes.subtype".equals(name)) {
      return GeneralizableElement.class;
    }
    return super.mdfGetFeatureElementType(name);
  }


  /**
   * Supertypes are reported as an ordered List and subtypes as a Set, matching the ordered feature
   * 121 and the unordered feature 122.
   */
  public Class mdfGetFeatureType(String name){
    if("visibility".equals(name)) {
      return VisibilityKind.class;
    } else if("isLeaf".equals(name)) {
      return Boolean.class;
    }else if("isAbstract".equals(name)) {
      return Boolean.class;
    }else if("isRoot".equals(name)) {
      return Boolean.class;
    }else if("supertypes".equals(name)) {
      return List.class;
    }else if("javax.jmi.model.Generalizes.subtype".equals(name)) {
      return Set.class;
    }
    return super.mdfGetFeatureType(name);
  }
  /**
   * Boolean flags are returned as new wrapper objects; the two collections are the live lists from
   * the getters.
   */
  public Object mdfGetValue(String name){
    if("visibility".equals(name)) {
      return this.getVisibility();
    } else if("isLeaf".equals(name)) {
      return new Boolean(this.isLeaf());
    }else if("isAbstract".equals(name)) {
      return new Boolean(this.isAbstract());
    }else if("isRoot".equals(name)) {
      return new Boolean(this.isRoot());
    }else if("supertypes".equals(name)) {
      return this.getSupertype121();
    }else if("javax.jmi.model.Generalizes.subtype".equals(name)) {
      return this.getSubtype122();
    }
    return super.mdfGetValue(name);
  }

  /**
   * A removed element contributes nothing, not even the superclass references. Only supertypes are
   * reported, under the qualified feature key.
   */
  public void mdfGetReferences(Map refMap) {
    if(mdfIsRemoved()) return;
    refMap.put("Model.GeneralizableElement.supertypes",this.getSupertype121());
    super.mdfGetReferences(refMap);
  }

  /**
   * Removal goes through the live lists, so the removal callbacks keep the opposite end in step.
   */
  public void mdfRemoveValue(String name, Object value){
    if("supertypes".equals(name)){
      this.getSupertype121().remove(value);
      return;
    }else if("javax.jmi.model.Generalizes.subtype".equals(name)){
      this.getSubtype122().remove(value);
      return;
    }
    super.mdfRemoveValue(name, value);
  }

  /**
   * Starts as false for a new element.
   */
  private boolean rootFlag = false;
  /**
   * Method handle for the undo log, so the log can later call setRoot again with the old value.
   */
  private final static Method setRootMethod = mdfGetMethod1(MOFGeneralizableElementImpl.class, "setRoot", boolean.class);
  public final boolean isRoot(){ checkExists(); return rootFlag; }
  public final Boolean isRootObject(){ checkExists(); return new Boolean(rootFlag); }
  /**
   * An unchanged value is a no-op that records no undo and fires no event, but operationStarted
   * and operationFinished stay paired through the finally block.
   */
  public void setRoot(boolean value) {
    operationStarted();
    try{
    if(rootFlag != value){
      boolean oldValue = rootFlag;
      rootFlag = value;
      if(needUndo()) logPropertySet(setRootMethod, oldValue, value);
      if(needEvent()) firePropertySet("isRoot", oldValue, value);
    }
    }finally{operationFinished();}
  }
  /**
   * Boxed overload that rejects null instead of leaving the unboxing to fail.
   */
  public final void setRoot(Boolean value) {
    if(value == null)throw new NullPointerException();
    setRoot(value.booleanValue());
  }

  private boolean leafFlag = false;
  /**
   * Method handle for the undo log, used in the same way as setRootMethod.
   */
  private final static Method setLeafMethod = mdfGetMethod1(MOFGeneralizableElementImpl.class, "setLeaf", boolean.class);
  public final boolean isLeaf(){ checkExists(); return leafFlag; }
  public final Boolean isLeafObject(){ checkExists(); return new Boolean(leafFlag); }

   /**
    * Same change-only pattern as setRoot, under the event name isLeaf.
    */
   public void setLeaf(boolean value) {
    operationStarted();
    try{
    if(leafFlag != value){
      boolean oldValue = leafFlag;
      leafFlag = value;
      if(needUndo()) logPropertySet(setLeafMethod, oldValue, value);
      if(needEvent()) firePropertySet("isLeaf", oldValue, value);
    }
    }finally{operationFinished();}
  }
  public final void setLeaf(Boolean value) {
    if(value == null)throw new NullPointerException();
    setLeaf(value.booleanValue());
  }

  private boolean abstractFlag = false;
  /**
   * Method handle for the undo log, used in the same way as setRootMethod.
   */
  private final static Method setAbstractMethod = mdfGetMethod1(MOFGeneralizableElementImpl.class, "setAbstract", boolean.class);
  public final boolean isAbstract(){ checkExists(); return abstractFlag; }
  public final Boolean isAbstractObject(){ checkExists(); return new Boolean(abstractFlag); }
   /**
    * Same change-only pattern as setRoot, under the event name isAbstract.
    */
   public void setAbstract(boolean value) {
    operationStarted();
    try{
    if(abstractFlag != value){
      boolean oldValue = abstractFlag;
      abstractFlag = value;
      if(needUndo()) logPropertySet(setAbstractMethod, oldValue, value);
      if(needEvent()) firePropertySet("isAbstract", oldValue, value);
    }
    }finally{operationFinished();}
  }
  public final void setAbstract(Boolean value) {
    if(value == null)throw new NullPointerException();
    setAbstract(value.booleanValue());
  }

  /**
   * Starts as null, and null stays a valid value after that.
   */
  private VisibilityKind visibility = null;
   private final static Method setVisibilityMethod = mdfGetMethod1(MOFGeneralizableElementImpl.class, "setVisibility", VisibilityKind.class);
  public final VisibilityKind getVisibility(){ checkExists(); return visibility; }
  /**
   * Compares by reference, so setting the same VisibilityKind instance again is a no-op, and null
   * is accepted.
   */
  public final void setVisibility(VisibilityKind value) {
    operationStarted();
    try{
    if(visibility != value){
      VisibilityKind oldValue = visibility;
      visibility = value;
      if(needUndo()) logPropertySet(setVisibilityMethod, oldValue, value);
      if(needEvent()) firePropertySet("visibility", oldValue, value);
    }
    }finally{operationFinished();}
  }

/**
 * The attribute meta object is matched by its qualified Model name; any other attribute is passed
 * to the superclass.
 */
public Object refGetValue(RefObject attribute){
  if(MDFBaseObjectImpl.checkQualifiedName(attribute,"Model","GeneralizableElement","isRoot")) return isRootObject();
  if(MDFBaseObjectImpl.checkQualifiedName(attribute,"Model","GeneralizableElement","isLeaf")) return isLeafObject();
  if(MDFBaseObjectImpl.checkQualifiedName(attribute,"Model","GeneralizableElement","isAbstract")) return isAbstractObject();
  if(MDFBaseObjectImpl.checkQualifiedName(attribute,"Model","GeneralizableElement","visibility")) return getVisibility();
  if(MDFBaseObjectImpl.checkQualifiedName(attribute,"Model","GeneralizableElement","supertypes")) return getSupertypes();
  return super.refGetValue(attribute);
  }
   /**
    * String names go through mdfGetValue, which uses the short feature names.
    */
   public Object refGetValue(String attributeName){ return mdfGetValue(attributeName);}
   /**
    * The casts require a Boolean for the flags and a VisibilityKind for visibility; a null flag
    * reaches the boxed setter and raises NullPointerException. Supertypes are replaced as a whole
    * through collectionSetting.
    */
   public void refSetValue(RefObject attribute,  Object value){
     if(MDFBaseObjectImpl.checkQualifiedName(attribute,"Model","GeneralizableElement","isRoot"))
      { setRoot((Boolean)value); return; }
     if(MDFBaseObjectImpl.checkQualifiedName(attribute,"Model","GeneralizableElement","isLeaf")) 
     { setLeaf((Boolean)value); return; }
     if(MDFBaseObjectImpl.checkQualifiedName(attribute,"Model","GeneralizableElement","isAbstract"))
      { setAbstract((Boolean)value); return; }
     if(MDFBaseObjectImpl.checkQualifiedName(attribute,"Model","GeneralizableElement","visibility")) 
     { setVisibility((VisibilityKind)value); return; }
     if(MDFBaseObjectImpl.checkQualifiedName(attribute,"Model","GeneralizableElement","supertypes")){
       collectionSetting((Collection)getSupertype121(), (Collection)value);
      return;
      }
     super.refSetValue(attribute,value);
   }
   public void refSetValue(String attributeName, Object value){ mdfSetValue(attributeName,value);}
   public Object refInvokeOperation(RefObject operation, List args){
     throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
   }
   public Object refInvokeOperation(String operationName, List args){
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }
  /**
   * The meta object and both packages come from the class proxy returned by refGetClass.
   */
  public RefObject refMetaObject(){ return refGetClass().refMetaObject(); }
  public RefPackage refImmediatePackage(){ return refGetClass().refImmediatePackage(); }
  public RefPackage refOutermostPackage(){ return refGetClass().refOutermostPackage(); }
  public String refMofId(){
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
   }
  private MDFClass generalizableElementClass = null;
  public RefClass refGetClass(){
    // The class proxy is looked up in the repository on first use and cached after that.
    if(generalizableElementClass == null) generalizableElementClass = (MDFClass)repository.getMetaObject(GeneralizableElementClass.class);
    return generalizableElementClass;
  }
  public Collection refVerify(boolean annotated){
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }
  /**
   * Returns the collection which is opposite to the one specified by featureID.
   */
  public List internalGetOppositeCollection(int featureID, Object element){
    // For feature 122, the opposite of a subtypes entry is that element's supertypes list.
    switch(featureID){
      case 122:
        return ((MOFGeneralizableElementImpl)element).getSupertype121();
      default: return super.internalGetOppositeCollection(featureID, element);
    }
  }
}
