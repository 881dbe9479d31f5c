/*
 * Implements a MOF Constraint object that holds three scalar attributes (expression, language,
 * evaluation policy) and a list of constrained model elements under feature ID 135. Each setter
 * brackets its change with operationStarted/operationFinished. It logs undo through a setter
 * Method looked up once, and fires a property event only when the stored reference changes. The
 * list callbacks validate new elements and call internalRefByConstraint136 or
 * internalUnrefByConstraint136 on each added or removed element, so the element's opposite end
 * stays in step. The name-based and RefObject-based accessors dispatch to the typed getters and
 * setters, and unknown names fall through to MOFModelElementImpl.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.Constrains;
import javax.jmi.model.Constraint;
import javax.jmi.model.ConstraintClass;
import javax.jmi.model.EvaluationKind;
import javax.jmi.model.ModelElement;
import javax.jmi.reflect.ClosureViolationException;
import javax.jmi.reflect.DuplicateException;
import javax.jmi.reflect.RefAssociation;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFFeatureListWrapper;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFConstraintImpl extends MOFModelElementImpl implements Constraint
{
  public MOFConstraintImpl(MDFOutermostPackageImpl op) {
    super(op);
  }

  /**
   * Copies the three attributes from other, then moves its constrained elements here. other is
   * cast to MOFConstraintImpl, so any Constraint passed with a Constraint interface class must be
   * this implementation.
   */
  public void mdfReplaceData(MDFObject other, Class interfaceClass) {
    super.mdfReplaceData(other, interfaceClass);
    if (other instanceof Constraint && 
      Constraint.class.isAssignableFrom(interfaceClass)) {
      MOFConstraintImpl that = (MOFConstraintImpl)other;
      setExpression(that.getExpression());
      setLanguage(that.getLanguage());
      setEvaluationPolicy(that.getEvaluationPolicy());
      // The elements are snapshotted into a HashSet first because the source list is emptied on
      // the next line; reading it after the clear would move nothing.
      HashSet ce = new HashSet(that.getConstrainedElement135());
      that.getConstrainedElement135().clear();
      collectionSetting(getConstrainedElement135(), ce);
    }
  }

  public Collection getConstrainedElements() {
    return getConstrainedElement135();
  }

  /**
   * Stays null until mdfSetValueByID(135, ...) installs a collection. Until then each
   * getConstrainedElement135 call builds a new MDFFeatureListWrapper over feature 135.
   */
  private Collection constrainedElements2 = null;
  /**
   * checkExists runs before every access, so a removed object cannot hand out its list.
   */
  public Collection getConstrainedElement135() {
    checkExists();
    if (constrainedElements2 == null) {
      return new MDFFeatureListWrapper(this, 135, true);
    }
    return constrainedElements2;
  }

  /**
   * Adds through internalAdd rather than add and records the link in the Constrains association
   * fetched from the repository.
   */
  public final void internalRefByConstrainedElement135(ModelElement value) {
    ((MDFListImpl)getConstrainedElement135()).internalAdd(value);
    ((MDFAssociationImpl)(RefAssociation)repository.getMetaObject(Constrains.class)).
      internalAddLink(this, value);
  }
 /**
  * Reverse of internalRefByConstrainedElement135: drops value through internalRemove and removes
  * the same link from the Constrains association.
  */
 public final void internalUnrefByConstrainedElement135(ModelElement value) {
    ((MDFListImpl)getConstrainedElement135()).internalRemove(value);
    ((MDFAssociationImpl)(RefAssociation)repository.getMetaObject(Constrains.class)).
      internalRemoveLink(this, value);
  }

  /**
   * Strips any null entry the superclass set holds, so callers never see null among the contents.
   */
  public Set mdfGetElementContents() {
    Set ret = super.mdfGetElementContents();
    ret.remove(null);
    return ret;
  }

  public Class mdfGetInterfaceClass() {
    return Constraint.class;
  }

  /**
   * The constrained elements are emptied before the superclass cleanup runs, so list removal
   * handling happens while this object is still intact.
   */
  public void cleanup() {
    getConstrainedElement135().clear();
    super.cleanup();
  }

  /**
   * Events fire only when needEvent() is true. When it is false, nothing is forwarded to the
   * superclass either, even for other feature IDs.
   */
  public void internalElementAdded(MDFListImpl list, int featureID, Object added) {
    if (needEvent()) {
      switch (featureID) {
        case 135: {
          fireItemAdd("constraint", added);
          break;
        }
        default:
          super.internalElementAdded(list, featureID, added);
      }
    }
  }

  public void internalElementRemoved(MDFListImpl list, int featureID, Object removed) {
    if (needEvent()) {
      switch (featureID) {
        case 135: {
          fireItemRemove("constraint", removed);
          break;
        }
        default:
          super.internalElementRemoved(list, featureID, removed);
      }
    }
  }

  /**
   * Checks run in a fixed order: null gives NullPointerException, an element from another
   * outermost package gives ClosureViolationException, an element already in the list gives
   * DuplicateException, and a non-ModelElement gives TypeMismatchException. Other feature IDs go
   * to the superclass.
   */
  public void canBeElementAdded(MDFListImpl list, int featureId, Object element) {
    switch (featureId) {
      case 135: 
        if (element == null) {
          throw new NullPointerException();
        }
        if (mdfGetOutermostPackage() != ((MDFBaseObjectImpl)element).mdfGetOutermostPackage()) {
          throw new ClosureViolationException(null, null);
        }
        if (list.contains(element)) {
          throw new DuplicateException(element, this);
        }
        if (!(element instanceof ModelElement)) {
          throw new TypeMismatchException(null, null, null);
        }
        break;
      default:
        super.canBeElementAdded(list, featureId, element);
    }
  }

  /**
   * The opposite end is linked first, then undo is logged, then listeners are notified, so a
   * listener sees both ends already updated.
   */
  public void elementAdded(MDFListImpl list, int featureId, int position, Object addedElement) {
    switch (featureId) {
      case 135:
        ((MOFModelElementImpl)addedElement).internalRefByConstraint136(this);
        if (needUndo()) {
          // Logs _addMethod as redo and _removeMethod as undo for this element; elementRemoved
          // passes the same pair in swapped order.
          logItemAdd((MDFListImpl)getConstrainedElement135(), _addMethod, _removeMethod, addedElement);
        }
        if (needEvent()) {
          fireItemAdd("constrainedElements", addedElement);
        }
        break;
      default:
        super.elementAdded(list, featureId, position, addedElement);
    }
  }

  public void elementRemoved(MDFListImpl list, int featureId, int position, Object removedElement) {
    switch (featureId) {
      case 135:
        ((MOFModelElementImpl)removedElement).internalUnrefByConstraint136(this);
        if (needUndo()) {
          logItemRemove((MDFListImpl)getConstrainedElement135(), _removeMethod, _addMethod, removedElement);
        }
        if (needEvent()) {
          fireItemRemove("constrainedElements", removedElement);
        }
        break;
      default:
        super.elementRemoved(list, featureId, position, removedElement);
    }
  }

  /**
   * Each cast throws ClassCastException when value has the wrong type. For constrainedElements,
   * collectionSetting brings the current list into line with the given collection instead of
   * assigning the field.
   */
  public void mdfSetValue(String attrName, Object value) {
    if ("language".equals(attrName)) {
      setLanguage((String)value);
      return;
    }
    if ("evaluationPolicy".equals(attrName)) {
      setEvaluationPolicy((EvaluationKind)value);
      return;
    }
    if ("expression".equals(attrName)) {
      setExpression((String)value);
      return;
    }
    if ("constrainedElements".equals(attrName)) {
      collectionSetting(getConstrainedElement135(), (Collection)value);
      return;
    }
    super.mdfSetValue(attrName, value);
  }

  /**
   * ID 135 installs the backing collection that getConstrainedElement135 returns from then on. IDs
   * 137, 138 and 139 are accepted and ignored so they never reach the superclass.
   */
  public void mdfSetValueByID(int featureID, Object featureValue) {
    switch (featureID) {
      case 135:
        constrainedElements2 = (Collection)featureValue;
        break;
          
      case 137: break;

      case 138: break;

      case 139: break;

      default:
        super.mdfSetValueByID(featureID, featureValue);
    }
  }

  public Class mdfGetFeatureElementType(String featureName) {
    if ("constrainedElements".equals(featureName)) {
      return ModelElement.class;
    }
    return super.mdfGetFeatureElementType(featureName);
  }

  /**
   * constrainedElements reports Set as its type, while mdfGetFeatureElementType gives ModelElement
   * as the type of its members.
   */
  public Class mdfGetFeatureType(String featureName) {
    if ("language".equals(featureName)) {
      return String.class;
    }
    if ("evaluationPolicy".equals(featureName)) {
      return EvaluationKind.class;
    }
    if ("expression".equals(featureName)) {
      return String.class;
    }
    if ("constrainedElements".equals(featureName)) {
      return Set.class;
    }
    return super.mdfGetFeatureType(featureName);
  }

  public Object mdfGetValue(String attrName) {
    if ("language".equals(attrName)) {
      return getLanguage();
    }
    if ("evaluationPolicy".equals(attrName)) {
      return getEvaluationPolicy();
    }
    if ("expression".equals(attrName)) {
      return getExpression();
    }
    if ("constrainedElements".equals(attrName)) {
      return getConstrainedElement135();
    }
    return super.mdfGetValue(attrName);
  }

  /**
   * A removed object adds nothing, not even the superclass's references. Otherwise this class's
   * list goes in under its qualified name before the superclass adds its own entries.
   */
  public void mdfGetReferences(Map refMap) {
    if (mdfIsRemoved()) {
      return;
    }
    refMap.put("Model.Constraint.constrainedElements", getConstrainedElement135());
    super.mdfGetReferences(refMap);
  }

  public void mdfRemoveValue(String attrName, Object value) {
    if ("constrainedElements".equals(attrName)) {
      getConstrainedElement135().remove(value);
      return;
    }
    super.mdfRemoveValue(attrName, value);
  }

  private String expression = null;
  /**
   * Looked up once per class load. logPropertySet receives it so an undo can call setExpression
   * with the old value.
   */
  private static final Method expressionSetter = 
    MOFConstraintImpl.mdfGetMethod1(
    MOFConstraintImpl.class, 
    "setExpression", 
    String.class);

  public final String getExpression() {
    checkExists();
    return expression;
  }

  /**
   * The test is a reference comparison, so an equal but distinct String still counts as a change
   * and is logged and fired, while passing the same reference does nothing. operationFinished sits
   * in finally so it runs even if a listener throws.
   */
  public final void setExpression(String value) {
    operationStarted();
    try {
      if (expression != value) {
        String oldValue = expression;
        expression = value;
        if (needUndo()) {
          logPropertySet(expressionSetter, oldValue, value);
        }
        if (needEvent()) {
          firePropertySet("expression", oldValue, value);
        }
      }
    } finally {
      operationFinished();
    }
  }

  private String language = null;
  private static final Method languageSetter = 
    MOFConstraintImpl.mdfGetMethod1(
    MOFConstraintImpl.class, 
    "setLanguage", 
    String.class);

  public final String getLanguage() {
    checkExists();
    return language;
  }

  /**
   * Same pattern as setExpression: reference comparison, undo through languageSetter, event named
   * "language", and operationFinished guaranteed by finally.
   */
  public final void setLanguage(String value) {
    operationStarted();
    try {
      if (language != value) {
        String oldValue = language;
        language = value;
        if (needUndo()) {
          logPropertySet(languageSetter, oldValue, value);
        }
        if (needEvent()) {
          firePropertySet("language", oldValue, value);
        }
      }
    } finally {
      operationFinished();
    }
  }

  private EvaluationKind evaluationPolicy = null;
  private static final Method evaluationPolicySetter = 
    MOFConstraintImpl.mdfGetMethod1(
    MOFConstraintImpl.class, 
    "setEvaluationPolicy", 
    EvaluationKind.class);

  public final EvaluationKind getEvaluationPolicy() {
    checkExists();
    return evaluationPolicy;
  }

  /**
   * Same pattern as setExpression, applied to the EvaluationKind field with undo through
   * evaluationPolicySetter.
   */
  public final void setEvaluationPolicy(EvaluationKind value) {
    operationStarted();
    try {
      if (evaluationPolicy != value) {
        EvaluationKind oldValue = evaluationPolicy;
        evaluationPolicy = value;
        if (needUndo()) {
          logPropertySet(evaluationPolicySetter, oldValue, value);
        }
        if (needEvent()) {
          firePropertySet("evaluationPolicy", oldValue, value);
        }
      }
    } finally {
      operationFinished();
    }
  }

  /**
   * Matches the feature's qualified name Model/Constraint/<feature>; a feature that matches none
   * of the four goes to the superclass.
   */
  public Object refGetValue(RefObject refFeature) {
    if (MDFBaseObjectImpl.checkQualifiedName(refFeature, "Model", "Constraint", "expression")) {
      return getExpression();
    }
    if (MDFBaseObjectImpl.checkQualifiedName(refFeature, "Model", "Constraint", "language")) {
      return getLanguage();
    }
    if (MDFBaseObjectImpl.checkQualifiedName(refFeature, "Model", "Constraint", "evaluationPolicy")) {
      return getEvaluationPolicy();
    }
    if (MDFBaseObjectImpl.checkQualifiedName(refFeature, "Model", "Constraint", "constrainedElements")) {
      return getConstrainedElements();
    }
    return super.refGetValue(refFeature);
  }
  public Object refGetValue(String attrName) {
    return mdfGetValue(attrName);
  }
  /**
   * The typed casts throw ClassCastException on mismatched values; constrainedElements is applied
   * through collectionSetting, not assigned.
   */
  public void refSetValue(RefObject refFeature, Object value) {
    if (MDFBaseObjectImpl.checkQualifiedName(refFeature, "Model", "Constraint", "expression")) {
      setExpression((String)value);
    }
    else if (MDFBaseObjectImpl.checkQualifiedName(refFeature, "Model", "Constraint", "language")) {
      setLanguage((String)value);
    }
    else if (MDFBaseObjectImpl.checkQualifiedName(refFeature, "Model", "Constraint", "evaluationPolicy")) {
      setEvaluationPolicy((EvaluationKind)value);
    }
    else if (MDFBaseObjectImpl.checkQualifiedName(refFeature, "Model", "Constraint", "constrainedElements")) {
      collectionSetting(getConstrainedElement135(), (Collection)value);
    }
    else {
      super.refSetValue(refFeature, value);
    }
  }
  public void refSetValue(String attrName, Object value) {
      mdfSetValue(attrName, value);
  }

    public Object refInvokeOperation(RefObject refOperation, List args)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object refInvokeOperation(String opName, List args)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }


    /**
     * The meta object and both packages are all taken from the class proxy returned by
     * refGetClass.
     */
    public RefObject refMetaObject()
    {
        return refGetClass().refMetaObject();
    }

    public RefPackage refImmediatePackage()
    {
        return refGetClass().refImmediatePackage();
    }

    public RefPackage refOutermostPackage()
    {
        return refGetClass().refOutermostPackage();
    }

    public String refMofId()
    {
      throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

      /**
       * Filled on the first refGetClass call from the repository's ConstraintClass meta object and
       * reused afterwards.
       */
      private MDFClass constraintClass = null;
    public RefClass refGetClass()
    {
        if (constraintClass == null) {
          constraintClass = (MDFClass)repository.getMetaObject(ConstraintClass.class);
        }
        return constraintClass;
    }

    public Collection refVerify(boolean include)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public List internalGetOppositeCollection(int referenceID, Object callObject) {
      return super.internalGetOppositeCollection(referenceID, callObject);
    }
}
