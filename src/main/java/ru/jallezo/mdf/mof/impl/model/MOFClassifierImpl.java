/*
 * Abstract JMI Classifier implementation that keeps the classifier end of the IsOfType
 * association: the typed elements whose type is this classifier, exposed as feature 108 and by the
 * name "javax.jmi.model.IsOfType.typedElements". Adding through the list runs canBeElementAdded to
 * validate, then elementAdded calls back into the typed element's internalRefByType107 so its type
 * field points here, logs undo and fires events. The internalRefBy/internalUnrefBy methods are the
 * reverse path, used when a typed element's setType107 changes its type; they patch this list and
 * the association link directly. Reflective accessors route by feature name or ID and pass every
 * other feature to the superclass.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.Classifier;
import javax.jmi.model.IsOfType;
import javax.jmi.model.TypedElement;
import javax.jmi.reflect.ClosureViolationException;
import javax.jmi.reflect.DuplicateException;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFFeatureListWrapper;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public abstract class MOFClassifierImpl extends MOFGeneralizableElementImpl
    implements Classifier {
  public MOFClassifierImpl(MDFOutermostPackageImpl outerPackageImpl) {
    super(outerPackageImpl);
  }

  /**
   * Moves the typed elements from obj to this object. The HashSet snapshot is taken before the
   * source list is cleared, so the elements survive the clear and can then be added to the
   * destination through collectionSetting.
   */
  public void mdfReplaceData(MDFObject obj, Class faceClass) {
    super.mdfReplaceData(obj, faceClass);
    if ((obj instanceof Classifier) && (Classifier.class.isAssignableFrom(faceClass))) {
      {
        MOFClassifierImpl source = (MOFClassifierImpl) obj;
        MOFClassifierImpl destination = this;
        Collection tmpCopy_108 = new java.util.HashSet(source.getTypedElements108());
        source.getTypedElements108().clear();
        collectionSetting(destination.getTypedElements108(), tmpCopy_108);

      };

    };
  }

  //-------------------------------- method TypedElements ------------------------------------------------------

  private Collection typedElements = null;

  public Collection getTypedElements() {
    return getTypedElements108();
  }

  /**
   * Runs checkExists first. Returns the collection stored by mdfSetValueByID(108) if there is one;
   * otherwise it builds a new MDFFeatureListWrapper over this object and feature 108 on every
   * call, so callers should not rely on getting the same instance twice.
   */
  public Collection getTypedElements108() {
    checkExists();
    if (typedElements == null)
      return new MDFFeatureListWrapper(this, 108, true);
    return typedElements;
  }

//-------------------------------- AddtoMethodCommon ------------------------------------------------------

  public final void internalRefByTypedElements108(TypedElement element) {
    ((MDFListImpl) getTypedElements108()).internalAdd(element);
    // Called from the typed-element side, so the list is changed with internalAdd and the matching
    // IsOfType link is added in the association metaobject looked up from the repository.
    MDFAssociationImpl refs = ((MDFAssociationImpl) repository.getMetaObject_2(
        IsOfType.class));
    refs.internalAddLink(this, element);
  }

  public final void internalUnrefByTypedElements108(TypedElement element) {
    ((MDFListImpl) getTypedElements108()).internalRemove(element);
    // Reverse of internalRefByTypedElements108: drops the element from the list with
    // internalRemove and removes the IsOfType link between this classifier and the element.
    MDFAssociationImpl refs = ((MDFAssociationImpl) repository.getMetaObject_2(
        IsOfType.class));
    refs.internalRemoveLink(this, element);
  }

  //-------------------------------- methods of MDFObject --------------------------------------------
  public Set mdfGetElementContents() {
    // Strips a null entry from the set built by the superclass before returning it.
    Set result = super.mdfGetElementContents();
    result.remove(null);
    return result;
  }

  public Class mdfGetInterfaceClass() {
    return javax.jmi.model.Classifier.class;
  }

  /**
   * Clears the typed-element list before the superclass cleanup, so linked typed elements are
   * detached while this object is still usable.
   */
  public void cleanup() {
    getTypedElements108().clear();
    super.cleanup();
  }

  /**
   * For feature 108 the item-add event is fired under the name "type". When needEvent() is false
   * nothing happens for any feature, including those the superclass would handle.
   */
  public void internalElementAdded(MDFListImpl list, int featureID, Object element) {
    if (needEvent())
      switch (featureID) {

        case 108:
          this.fireItemAdd("type", element);
          break;

        default:
          super.internalElementAdded(list, featureID, element);
      }
  }

  /**
   * Mirror of internalElementAdded for removals; again the superclass is reached only when events
   * are enabled.
   */
  public void internalElementRemoved(MDFListImpl list, int featureID, Object element) {
    if (needEvent())
      switch (featureID) {

        case 108:
          this.fireItemRemove("type", element);
          break;

        default:
          super.internalElementRemoved(list, featureID, element);
      }
  }

  /**
   * Checks for feature 108 run in a fixed order: null gives NullPointerException, an element from
   * another outermost package gives ClosureViolationException, one already in the list gives
   * DuplicateException, and a value that is not a TypedElement gives TypeMismatchException.
   */
  public void canBeElementAdded(MDFListImpl list, int fieldindex, Object value) {
    switch (fieldindex) {
      case 108:
        if (value == null)
          throw new NullPointerException();
        if (this.mdfGetOutermostPackage() !=
            ((MDFBaseObjectImpl) value).mdfGetOutermostPackage())
          throw new ClosureViolationException(null, null);
        if (list.contains(value))
          throw new DuplicateException(value, this);
        // check element type
        if (!(value instanceof TypedElement))
          throw new TypeMismatchException(null, null, null);
        break;
      default:
        super.canBeElementAdded(list, fieldindex, value);
    }
  }

  /**
   * After a typed element joins the list, internalRefByType107 points the element's type at this
   * classifier and records the IsOfType link; the undo entry pairs _addMethod with _removeMethod
   * as its inverse.
   */
  public void elementAdded(MDFListImpl list, int fieldindex, int startindex, Object value) {
    switch (fieldindex) {

      case 108:
        ((MOFTypedElementImplHelper) value).internalRefByType107(this);
        if (needUndo())
          logItemAdd((MDFListImpl) getTypedElements108(), _addMethod, _removeMethod, value);
        if (needEvent())
          fireItemAdd("javax.jmi.model.IsOfType.typedElements", value);
        break;

      default:
        super.elementAdded(list, fieldindex, startindex, value);
    }

  }

  /**
   * Symmetric to elementAdded: the element's type is cleared through internalUnrefByType107, and
   * the undo entry swaps the remove and add methods.
   */
  public void elementRemoved(MDFListImpl list, int fieldindex, int startindex, Object value) {
    switch (fieldindex) {

      case 108:
        ((MOFTypedElementImplHelper) value).internalUnrefByType107(this);
        if (needUndo())
          logItemRemove((MDFListImpl) getTypedElements108(), _removeMethod, _addMethod, value);
        if (needEvent())
          fireItemRemove("javax.jmi.model.IsOfType.typedElements", value);
        break;

      default:
        super.elementRemoved(list, fieldindex, startindex, value);
    }

  }

  /**
   * Setting the typed elements replaces the whole collection via collectionSetting rather than
   * assigning a field.
   */
  public void mdfSetValue(String feature, Object value) {
    if ("javax.jmi.model.IsOfType.typedElements".equals(feature)) {
      collectionSetting(getTypedElements108(), (Collection) value);
      return;
    }
    super.mdfSetValue(feature, value);
  }

  /**
   * For ID 108 the given collection becomes the backing field itself, which getTypedElements108
   * then returns in place of a wrapper.
   */
  public void mdfSetValueByID(int featureID, Object value) {
    switch (featureID) {

      case 108:
        typedElements = (Collection) value;
        break;
      default:
        super.mdfSetValueByID(featureID, value);
    }
  }

  public Class mdfGetFeatureElementType(String feature) {
    if ("javax.jmi.model.IsOfType.typedElements".equals(feature))
      return javax.jmi.model.TypedElement.class;
    return super.mdfGetFeatureElementType(feature);
  }

  /**
   * The typed elements are reported as a Set, matching the HashSet snapshot used in
   * mdfReplaceData.
   */
  public Class mdfGetFeatureType(String name) {
    if ("javax.jmi.model.IsOfType.typedElements".equals(name))
      return java.util.Set.class;
    return super.mdfGetFeatureType(name);
  }

  public Object mdfGetValue(String feature) {
    if ("javax.jmi.model.IsOfType.typedElements".equals(feature))
      return getTypedElements108();
    return super.mdfGetValue(feature);
  }

  /**
   * A removed object contributes no references at all.
   */
  public void mdfGetReferences(Map target) {
    if (mdfIsRemoved()) {
      return;
    }
    super.mdfGetReferences(target);
  }

  public void mdfRemoveValue(String feature, Object value) {
    if ("javax.jmi.model.IsOfType.typedElements".equals(feature)) {
      getTypedElements108().remove(value);
      return;
    }
    super.mdfRemoveValue(feature, value);
  }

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

  public javax.jmi.reflect.RefObject refMetaObject() {
    return refGetClass().refMetaObject();
  }

  public javax.jmi.reflect.RefPackage refImmediatePackage() {
    return refGetClass().refImmediatePackage();
  }

  public javax.jmi.reflect.RefPackage refOutermostPackage() {
    return refGetClass().refOutermostPackage();
  }

  public java.lang.String refMofId() {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  private MDFClass metaClass = null;

  /**
   * Looks up the ClassifierClass metaobject once and caches it; refMetaObject and both package
   * accessors reach their results through it.
   */
  public javax.jmi.reflect.RefClass refGetClass() {
    if (metaClass == null)
      metaClass =
      (MDFClass) repository.getMetaObject_2(javax.jmi.model.ClassifierClass.class);
    return metaClass;
  }

  public java.util.Collection refVerify(boolean recursive) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public List internalGetOppositeCollection(int fieldId,
                                            java.lang.Object feature) {
    return super.internalGetOppositeCollection(fieldId, feature);
  }

}
