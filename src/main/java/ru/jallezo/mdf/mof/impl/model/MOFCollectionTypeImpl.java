/*
 * CollectionType instance that holds a multiplicity attribute (feature 127) and a type reference
 * (feature 107), which is the typed-element end of the IsOfType association. setType107 keeps both
 * ends in step: it unlinks this object from the old classifier, links it to the new one, stores
 * the field, logs undo and fires an event, all inside an operationStarted/operationFinished
 * bracket. The classifier side calls internalRefByType107 and internalUnrefByType107 from its own
 * elementAdded and elementRemoved, so either end can start a change. Reflective accessors route
 * "type" and "multiplicity" by name and leave the other features to MOFDataTypeImpl.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.Classifier;
import javax.jmi.model.CollectionType;
import javax.jmi.model.IsOfType;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.TypedElement;
import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFCollectionTypeImpl extends MOFDataTypeImpl
    implements CollectionType,
    MOFTypedElementImplHelper {
  public MOFCollectionTypeImpl(MDFOutermostPackageImpl outerPackageImpl) {
    super(outerPackageImpl);
  }

  /**
   * Copies the multiplicity, then moves the type: it is cleared on the source before being set
   * here, and only when non-null, so a source without a type leaves this object's type unchanged.
   */
  public void mdfReplaceData(MDFObject obj, Class faceClass) {
    super.mdfReplaceData(obj, faceClass);
    if ((obj instanceof CollectionType) &&
        (CollectionType.class.isAssignableFrom(faceClass))) {
      {
        MOFCollectionTypeImpl source = (MOFCollectionTypeImpl) obj;
        MultiplicityType tmpCopy_127 = source.getMultiplicity();
        this.setMultiplicity(tmpCopy_127);
      };

    };
    if ((obj instanceof TypedElement) &&
        (TypedElement.class.isAssignableFrom(faceClass))) {
      {
        MOFTypedElementImplHelper source = (MOFTypedElementImplHelper) obj;
        MOFCollectionTypeImpl destination = this;
        Classifier tmpCopy_107 = source.getType107();
        if (tmpCopy_107 != null) {
          source.setType107(null);
          destination.setType107(tmpCopy_107);
        };
      };

    };
  }

  //-------------------------------- method Type ------------------------------------------------------

  private Classifier type;

  public Classifier getType() {
    return getType107();
  }

  /**
   * Wraps setType107 in an extra operation bracket; the finally block ends the operation even if
   * setType107 throws.
   */
  public void setType(Classifier value) {
    operationStarted();
    try {
      setType107(value);
    }
    finally {
      operationFinished();
    }
  }

  //-----------------------------------------------------------------------------------
  private final static java.lang.reflect.Method setTypeMethod =
      mdfGetMethod1(MOFCollectionTypeImpl.class, "setType107", Classifier.class);

//-------------------------------- method Type ------------------------------------------------------

  public Classifier getType107() {
    checkExists();
    return type;
  }

  /**
   * Changes are detected by reference, so setting the current value again does nothing and logs no
   * undo entry. For a move from classifier A to B: A drops this object and the link (A, this), B
   * adds it and the link (B, this), the field becomes B, and the undo entry records A and B. Both
   * classifiers must be MOFClassifierImpl instances because of the casts.
   */
  public final void setType107(Classifier value) {
    operationStarted();
    try {
      if (this.type != value) {
        Classifier oldValue = this.type;
        if (oldValue != null)
          ( (MOFClassifierImpl) oldValue).internalUnrefByTypedElements108(this);
        if (value != null)
          ( (MOFClassifierImpl) value).internalRefByTypedElements108(this);
        this.type = value;
        if (needUndo()) {
          logPropertySet(setTypeMethod, oldValue, value);
        }
        if (needEvent())
          firePropertySet("type", oldValue, value);
      }
    }
    finally {
      operationFinished();
    }
  }

  /**
   * Reached from a classifier's elementAdded. A previous classifier loses this object through its
   * public list remove, and oldValue is read only after that removal, so it reflects whatever the
   * removal changed. The event here fires without a needEvent check, and the IsOfType link is
   * added even when the type was already equal to value.
   */
  public final void internalRefByType107(Classifier value) {
    if (this.type != value) {
      if (this.type != null)
        ( (MOFClassifierImpl) type).getTypedElements108().
            remove(this);
      Classifier oldValue = this.type;
      this.type = value;
      firePropertySet("type", oldValue, value);
    };
    MDFAssociationImpl refs = ((MDFAssociationImpl) repository.getMetaObject_2(
        IsOfType.class));
    refs.internalAddLink(this, value);
  }

  /**
   * The field is cleared whatever value is passed; value only names the IsOfType link to remove,
   * and the event fires without a needEvent check.
   */
  public final void internalUnrefByType107(Classifier value) {
    Classifier oldValue = this.type;
    this.type = null;
    firePropertySet("type", oldValue, null);
    MDFAssociationImpl refs = ((MDFAssociationImpl) repository.getMetaObject_2(
        IsOfType.class));
    refs.internalRemoveLink(this, value);
  }

  //-------------------------------- methods of MDFObject --------------------------------------------
  public Set mdfGetElementContents() {
    Set result = super.mdfGetElementContents();
    result.remove(null);
    return result;
  }

  public Class mdfGetInterfaceClass() {
    return javax.jmi.model.CollectionType.class;
  }

  /**
   * Setting the type to null unlinks this object from its classifier before the superclass
   * cleanup.
   */
  public void cleanup() {
    setType107(null);
    super.cleanup();
  }

  public void canBeElementAdded(MDFListImpl list, int fieldindex, Object value) {
    super.canBeElementAdded(list, fieldindex, value);
  }

  public void elementAdded(MDFListImpl list, int fieldindex, int startindex, Object value) {
    super.elementAdded(list, fieldindex, startindex, value);
  }

  public void elementRemoved(MDFListImpl list, int fieldindex, int startindex, Object value) {
    super.elementRemoved(list, fieldindex, startindex, value);
  }

  public void mdfSetValue(String feature, Object value) {
    if ("multiplicity".equals(feature)) {
      setMultiplicity( (MultiplicityType) value);
      return;
    }
    if ("type".equals(feature)) {
      setType107( (Classifier) value);
      return;
    }
    super.mdfSetValue(feature, value);
  }

  /**
   * IDs 107 (type) and 127 (multiplicity) are accepted and ignored; only other IDs reach the
   * superclass.
   */
  public void mdfSetValueByID(int featureID, Object value) {
    switch (featureID) {

      case 107:
        break;

      case 127:
        break;
      default:
        super.mdfSetValueByID(featureID, value);
    }
  }

  public Class mdfGetFeatureElementType(String feature) {
    return super.mdfGetFeatureElementType(feature);
  }

  public Class mdfGetFeatureType(String name) {
    if ("multiplicity".equals(name))
      return javax.jmi.model.MultiplicityType.class;
    if ("type".equals(name))
      return javax.jmi.model.Classifier.class;
    return super.mdfGetFeatureType(name);
  }

  public Object mdfGetValue(String feature) {
    if ("multiplicity".equals(feature))
      return getMultiplicity();
    if ("type".equals(feature))
      return getType107();
    return super.mdfGetValue(feature);
  }

  /**
   * The current type, possibly null, is recorded under the qualified key "Model.TypedElement.type"
   * before the superclass adds its own entries.
   */
  public void mdfGetReferences(Map target) {
    if (mdfIsRemoved()) {
      return;
    }
    target.put("Model.TypedElement.type", getType107());
    super.mdfGetReferences(target);
  }

  public void mdfRemoveValue(String feature, Object value) {
    super.mdfRemoveValue(feature, value);
  }

 //-------------------------------- method Multiplicity ------------------------------------------------------

  private MultiplicityType multiplicity = null;

  /**
   * Reflective handle to setMultiplicity, given to logPropertySet as the setter recorded with the
   * old and new values.
   */
  private final static java.lang.reflect.Method setMultiplicityMethod =
      mdfGetMethod1(MOFCollectionTypeImpl.class, "setMultiplicity",
                    MultiplicityType.class);

  public final MultiplicityType getMultiplicity() {
    checkExists();
    return multiplicity;
  }

  /**
   * Compares by reference, so an equal but distinct MultiplicityType still counts as a change and
   * is logged and announced.
   */
  public final void setMultiplicity(MultiplicityType value) {
    operationStarted();
    try {
      if (this.multiplicity != value) {
        MultiplicityType oldValue = this.multiplicity;
        this.multiplicity = value;
        if (needUndo()) {
          logPropertySet(setMultiplicityMethod, oldValue, value);
        }
        if (needEvent())
          firePropertySet("multiplicity", oldValue, value);
      }
    }
    finally {
      operationFinished();
    }
  }

//-------------------------------- methods of RefObject --------------------------------------------------
  public java.lang.Object refGetValue(RefObject attribute) {
    // Only the attribute qualified as Model, CollectionType, multiplicity is served here; every
    // other attribute, the type reference included, goes to the superclass.
    if (MDFBaseObjectImpl.checkQualifiedName(attribute, "Model",
                                             "CollectionType", "multiplicity")) {
      return getMultiplicity();
    };
    return super.refGetValue(attribute);
  }

  public java.lang.Object refGetValue(java.lang.String attrName) {
    return mdfGetValue(attrName);
  }

  public void refSetValue(RefObject attribute,
                          java.lang.Object newValue) {
    if (MDFBaseObjectImpl.checkQualifiedName(attribute, "Model",
                                             "CollectionType", "multiplicity")) {
      setMultiplicity( (MultiplicityType) newValue);
      return;
    };
    super.refSetValue(attribute, newValue);
  }

  public void refSetValue(java.lang.String attrName,
                          java.lang.Object newValue) {
    mdfSetValue(attrName, newValue);
  }

  public java.lang.Object refInvokeOperation(RefObject operation,
                                             java.util.List arguments) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public java.lang.Object refInvokeOperation(java.lang.String opName,
                                             java.util.List arguments) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public RefObject refMetaObject() {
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
   * Caches the CollectionTypeClass metaobject on first use; refMetaObject and both package
   * accessors go through it.
   */
  public javax.jmi.reflect.RefClass refGetClass() {
    if (metaClass == null)
      metaClass =
      (MDFClass) repository.getMetaObject_2(javax.jmi.model.CollectionTypeClass.
                                            class);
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
