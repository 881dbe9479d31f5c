/*
 * Implements a MOF behavioral feature that also acts as a namespace, with two multi-valued
 * features: feature 116, importer (Import objects linked through the Aliases association), and
 * feature 117, contents (owned ModelElements kept in order). Changes to either list go through the
 * hooks here. canBeElementAdded validates a value first. Then elementAdded, elementRemoved or
 * elementSetAt update the opposite end, the containment back-pointer, the undo log and events.
 * Reflective access by full name ("javax.jmi.model.Aliases.importer", "contents") and by numeric
 * ID both reach the same two features, and any other name falls through to the superclass.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.BehavioralFeature;
import javax.jmi.model.BehavioralFeatureClass;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.Namespace;
import javax.jmi.reflect.JmiException;
import javax.jmi.reflect.RefAssociation;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFFeatureListWrapper;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public abstract class MOFBehavioralFeatureImpl extends MOFFeatureImpl implements BehavioralFeature, MOFNamespaceImplHelper {
    public MOFBehavioralFeatureImpl(MDFOutermostPackageImpl p) {
        super(p);
    }

  /**
   * When d is a Namespace and caller is Namespace or a subtype, d's importers and contents move
   * onto this object. Each list is copied into a snapshot, then cleared on d, and only then set
   * here, so every element has left d before it is added to this object.
   */
  public void mdfReplaceData(MDFObject  d, Class caller) {
    super.mdfReplaceData(d, caller);
    if (d instanceof Namespace && Namespace.class.isAssignableFrom(caller)) {
      MOFNamespaceImplHelper impl = (MOFNamespaceImplHelper)d;
      // The snapshot is needed because the live list is cleared on the next line. Importers go
      // into a HashSet because that feature is unordered, while contents go into an ArrayList so
      // their order survives the move.
      HashSet suppliers = new HashSet(impl.getImporter());
      impl.getImporter().clear();
      collectionSetting(getImporter(), suppliers);
      ArrayList elements = new ArrayList(impl.getContainedElement117());
      impl.getContainedElement117().clear();
      collectionSetting(getContainedElement117(), elements);
    }
    if (d instanceof BehavioralFeature && BehavioralFeature.class.isAssignableFrom(caller)) {
      MOFBehavioralFeatureImpl impl = (MOFBehavioralFeatureImpl)d;
    }
  }
    public ModelElement lookupElement(String name)
        throws JmiException 
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    public ModelElement resolveQualifiedName(List name)
        throws JmiException 
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    public ModelElement findElementsByType(MofClass ofType, Boolean includeSubTypes)
        throws JmiException 
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    public Boolean nameIsValid(String proposedName)
        throws JmiException 
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    /**
     * Returns the same list as getContainedElement117, so edits through either name change one
     * list.
     */
    public java.util.List getContents() {
        return getContainedElement117();
    }
    /**
     * Stays null until mdfSetValueByID(116, ...) installs a backing collection.
     */
    private java.util.Collection importers = null;
    /**
     * _get_importer
     *
     */
    public java.util.Collection getImporter() {
        checkExists();
        if (importers == null) {
            // While no backing collection is set, each call builds a new wrapper for this object
            // and feature 116, so two calls do not return the same object.
            return new MDFFeatureListWrapper(this, 116, true);
        }
        return importers;
    }
    /**
     * Called from the Import side to keep both ends in step: the importer is added to this
     * object's list and the link is recorded in the Aliases association proxy. The cast requires
     * getImporter to return an MDFListImpl.
     */
    public final void internalRefByImporter116(javax.jmi.model.Import importer) {
        ((MDFListImpl)getImporter()).internalAdd(importer);
        ((MDFAssociationImpl)(RefAssociation)repository.getMetaObject_2(javax.jmi.model.Aliases.class)).internalAddLink(this, importer);
    }
    /**
     * Mirror of internalRefByImporter116: drops the importer from the list and removes the Aliases
     * link.
     */
    public final void internalUnrefByImporter116(javax.jmi.model.Import importer) {
        ((MDFListImpl)getImporter()).internalRemove(importer);
        ((MDFAssociationImpl)(RefAssociation)repository.getMetaObject_2(javax.jmi.model.Aliases.class)).internalRemoveLink(this, importer);
    }
    /**
     * Backing list for contents (feature 117). It stays null until mdfSetValueByID(117, ...)
     * assigns it, and getContainedElement117 wraps feature 117 until then.
     */
    private List containedElements = null;
    /**
     * _get_contents
     *
     */
    public List getContainedElement117() {
        checkExists();
        if (containedElements == null) {
            return new MDFFeatureListWrapper(this, 117, true);
        }
        return containedElements;
    }
    /**
     * Returns the superclass's contained elements plus every contents entry. The null entry is
     * removed, so a null from either source never appears in the result.
     */
    public Set mdfGetElementContents() {
        Set myContent = super.mdfGetElementContents();
        myContent.addAll(getContainedElement117());
        myContent.remove(null);
        return myContent;
    }
    public Class mdfGetInterfaceClass() {
        return javax.jmi.model.BehavioralFeature.class;
    }
    /**
     * Empties both lists before the superclass cleanup runs.
     */
    public void cleanup() {
        getImporter().clear();
        getContainedElement117().clear();
        super.cleanup();
    }

    /**
     * Checks run in a fixed order for both features: null gives NullPointerException, a value from
     * a different outermost package gives ClosureViolationException, a value already in the list
     * gives DuplicateException, and only after that is the element type checked. For example, an
     * Import already in the importer list is rejected as a duplicate before its type is looked at.
     */
    public void canBeElementAdded(MDFListImpl collection, int featureID, Object value) {
        switch (featureID) {
            case 116: // importer
                if (value == null) throw new NullPointerException();
                if (mdfGetOutermostPackage() != ((MDFBaseObjectImpl)value).mdfGetOutermostPackage())
                    throw new javax.jmi.reflect.ClosureViolationException(null, null);
                if (collection.contains(value))
                    throw new javax.jmi.reflect.DuplicateException(value, this);
                if (!((value) instanceof javax.jmi.model.Import)) 
                    throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
                break;
            case 117: // contents
                if (value == null) throw new NullPointerException();
                if (mdfGetOutermostPackage() != ((MDFBaseObjectImpl)value).mdfGetOutermostPackage())
                    throw new javax.jmi.reflect.ClosureViolationException(null, null);
                if (collection.contains(value))
                    throw new javax.jmi.reflect.DuplicateException(value, this);
                // An element whose composite attribute is null or "contents" passes this check. An
                // element held under any other composite attribute is rejected before
                // mdfCheckNotOwned runs.
                if (((MDFObjectImpl)value).mdfGetImmediateCompositeAttribute() != null && 
                    !"contents".equals(((MDFObjectImpl)value).mdfGetImmediateCompositeAttribute()))
                    throw new javax.jmi.reflect.ClosureViolationException(null, null);
                mdfCheckNotOwned((MDFObjectImpl)value);
                if (!((value) instanceof javax.jmi.model.ModelElement)) 
                    throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
                break;
            default:
                super.canBeElementAdded(collection, featureID, value);
        }
    }
    /**
     * For each feature the opposite end is updated first, then undo is logged with the matching
     * add/remove method pair so undo can reverse it, then an event fires. Importer events use the
     * full Aliases name, while contents events use "contents" and carry the position.
     */
    public void elementAdded(MDFListImpl collection, int featureID, int position, Object addedElement) {
        switch (featureID) {
            case 116:  // importer
                ((MOFImportImpl)addedElement).internalRefByImported118(this);
                if (needUndo()) logItemAdd((MDFListImpl) getImporter(), _addMethod, _removeMethod, addedElement);
                if (needEvent()) fireItemAdd("javax.jmi.model.Aliases.importer", addedElement);
                break;
            // The added element records this object as its container under the attribute name
            // "contents", which is the name the composite check in canBeElementAdded accepts.
            case 117:  // contents
                ((MOFModelElementImpl)addedElement).internalRefByContainer119(this);
                ((MOFModelElementImpl)addedElement).mdfSetElementContainer(this, "contents");
                if (needUndo()) logItemAddAt((MDFListImpl) getContainedElement117(), _addAtMethod, _removeAtMethod, addedElement, position);
                if (needEvent()) fireItemAddAt("contents", addedElement, position);
                break;
            default:
                super.elementAdded(collection, featureID, position, addedElement);
        }
    }
    /**
     * Reverses elementAdded. For contents, the container back-pointer is cleared only if the
     * element still reports an immediate composite.
     */
    public void elementRemoved(MDFListImpl collection, int featureID, int position, Object removedElement) {
        switch (featureID) {
            case 116:  // importer
                ((MOFImportImpl)removedElement).internalUnrefByImported118(this);
                if (needUndo()) logItemRemove((MDFListImpl) getImporter(), _removeMethod, _addMethod, removedElement);
                if (needEvent()) fireItemRemove("javax.jmi.model.Aliases.importer", removedElement);
                break;
            case 117:  // contents
                ((MOFModelElementImpl)removedElement).internalUnrefByContainer119(this);
                if ((((MOFModelElementImpl)removedElement).refImmediateComposite() != null)) ((MOFModelElementImpl)removedElement).mdfSetElementContainer(null, null);
                if (needUndo()) logItemRemoveAt((MDFListImpl) getContainedElement117(), _removeAtMethod, _addAtMethod, removedElement, position);
                if (needEvent()) fireItemRemoveAt("contents", removedElement, position);
                break;
            default:
                super.elementRemoved(collection, featureID, position, removedElement);
        }
    }
    /**
     * Only contents supports positional replacement here, and other features go to the superclass.
     * The new element is attached before the old one is detached, and one undo entry records both
     * elements so the swap can be undone as a single step.
     */
    public void elementSetAt(MDFListImpl collection, int featureID, int position, Object removedElement, Object addedElement) {
        switch (featureID) {
            case 117:  // contents
                ((MOFModelElementImpl)addedElement).internalRefByContainer119(this);
                ((MOFModelElementImpl)addedElement).mdfSetElementContainer(this, "contents");
                ((MOFModelElementImpl)removedElement).internalUnrefByContainer119(this);
                if (((MOFModelElementImpl)removedElement).refImmediateComposite() != null) ((MOFModelElementImpl)removedElement).mdfSetElementContainer(null, null);
                if (needUndo()) logItemSetAt((MDFListImpl) getContainedElement117(), _setAtMethod, removedElement, addedElement, position);
                if (needEvent()) fireItemSetAt("contents", removedElement, addedElement, position);
                break;
            default:
                super.elementSetAt(collection, featureID, position, removedElement, addedElement);
        }
    }
    /**
     * mdfSetValue
     *
     */
    public void mdfSetValue(String fullFeatureName, Object newValue) {
        // Replaces a whole feature's value through collectionSetting. newValue must be a
        // Collection, or the cast fails.
        if ("javax.jmi.model.Aliases.importer".equals(fullFeatureName)) {
            collectionSetting(getImporter(), (Collection) newValue);
            return;
        }
        if ("contents".equals(fullFeatureName)) {
            collectionSetting(getContainedElement117(), (Collection) newValue);
            return;
        }
        super.mdfSetValue(fullFeatureName, newValue);
    }
    /**
     * Stores newValue itself as the backing collection, with no validation, linking, undo or
     * events. This is the only place the importers and containedElements fields are assigned.
     */
    public void mdfSetValueByID(int fullFeatureName, Object newValue) {
        switch (fullFeatureName) {
            case 116:      // importer
                importers = (Collection) newValue;
                break;
            case 117:      // contents
                containedElements = (List) newValue;
                break;
            default:
                super.mdfSetValueByID(fullFeatureName, newValue);
        }
    }
    public Class mdfGetFeatureElementType(String fullFeatureName) {
        if ("javax.jmi.model.Aliases.importer".equals(fullFeatureName)) {
            return javax.jmi.model.Import.class;
        }
        if ("contents".equals(fullFeatureName)) {
            return javax.jmi.model.ModelElement.class;
        }
        return super.mdfGetFeatureElementType(fullFeatureName);
    }
    /**
     * Importer is reported as a Set (no order) and contents as a List, which matches the HashSet
     * and ArrayList snapshots in mdfReplaceData.
     */
    public Class mdfGetFeatureType(String fullFeatureName) {
        if ("javax.jmi.model.Aliases.importer".equals(fullFeatureName)) {
            return java.util.Set.class;
        }
        if ("contents".equals(fullFeatureName)) {
            return java.util.List.class;
        }
        return super.mdfGetFeatureType(fullFeatureName);
    }
    public Object mdfGetValue(String fullFeatureName) {
        if ("javax.jmi.model.Aliases.importer".equals(fullFeatureName)) {
            return this.getImporter();
        }
        if ("contents".equals(fullFeatureName)) {
            return this.getContainedElement117();
        }
        return super.mdfGetValue(fullFeatureName);
    }
    /**
     * Adds nothing for an object that is already removed. Contents is published under the
     * qualified key "Model.Namespace.contents", and importer is not published.
     */
    public void mdfGetReferences(Map references) {
        if (mdfIsRemoved()) return;
        references.put("Model.Namespace.contents", getContainedElement117());
        super.mdfGetReferences(references);
    }
    public void mdfRemoveValue(String fullFeatureName, Object value) {
        if ("javax.jmi.model.Aliases.importer".equals(fullFeatureName)) {
            getImporter().remove(value);
            return;
        }
        if ("contents".equals(fullFeatureName)) {
            getContainedElement117().remove(value);
            return;
        }
        super.mdfRemoveValue(fullFeatureName, value);
    }
    public Object refGetValue(RefObject feature) {
        return super.refGetValue(feature);
    }
    /**
     * String-keyed reflective get and set route through the mdf* methods, so they accept exactly
     * the feature names those methods match.
     */
    public Object refGetValue(String feature) {
        return mdfGetValue(feature);
    }
    public void refSetValue(RefObject feature, Object newValue) {
        super.refSetValue(feature, newValue);
    }
    public void refSetValue(String fullFeatureName, Object newValue) {
        mdfSetValue(fullFeatureName, newValue);
    }
    public Object refInvokeOperation(RefObject operation, List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    public Object refInvokeOperation(String operation, List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    /**
     * The metaobject and package queries all delegate to the class proxy cached by refGetClass.
     */
    public RefObject refMetaObject() {
        return refGetClass().refMetaObject();
    }
    public RefPackage refImmediatePackage() {
        return refGetClass().refImmediatePackage();
    }
    public RefPackage refOutermostPackage() {
        return refGetClass().refOutermostPackage();
    }
    public String refMofId() {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    private MDFClass refClass = null;
    /**
     * Looks up the BehavioralFeatureClass proxy from the repository once and reuses it afterwards.
     */
    public RefClass refGetClass() {
        if (refClass == null) {
            refClass = (MDFClass) repository.getMetaObject_2(BehavioralFeatureClass.class);
        }
        return refClass;
    }
    public Collection refVerify(boolean autoRepair) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    public List internalGetOppositeCollection(int myFeatureId, Object object) {
        return super.internalGetOppositeCollection(myFeatureId, object);
    }
}
