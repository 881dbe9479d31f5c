/*
 * Implements a MOF Tag: a string tagId, an ordered list of string values (feature id 140) and a
 * set of attached model elements (feature id 141), kept in step with each element's own tag list
 * (feature 142) and with the AttachesTo association. Reads and writes arrive by feature name, by
 * numeric feature id or by a qualified RefObject metafeature, and they land in the same getters,
 * setTagId and collectionSetting calls. MDFListImpl callbacks come in order: canBeElementAdded
 * validates, then elementAdded or elementRemoved updates the opposite end, logs undo and fires
 * events. Until mdfSetValueByID installs a backing collection, the getters hand out a fresh
 * MDFFeatureListWrapper.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.AttachesTo;
import javax.jmi.model.ModelElement;
import javax.jmi.model.Tag;
import javax.jmi.model.TagClass;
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

public class MOFTagImpl extends MOFModelElementImpl implements Tag {
    public MOFTagImpl(MDFOutermostPackageImpl pkg) {
        super(pkg);
    }

    /**
     * Lets this tag take over another tag's data. It copies tagId, moves the values list across,
     * and rewrites each attached element's tag-list slot that holds the source so it holds this
     * tag. A source that is a Tag must be a MOFTagImpl, or the cast throws. A source that is not a
     * Tag gets only the superclass replacement.
     */
    public void mdfReplaceData(MDFObject from, Class type) {
        super.mdfReplaceData(from, type);
        if (from instanceof Tag && Tag.class.isAssignableFrom(type)) {
            MOFTagImpl ta = (MOFTagImpl) from;
            this.setTagId(ta.getTagId());
            // The values are copied before the source list is cleared. Clearing first would leave
            // nothing to hand to collectionSetting.
            Collection newData = new ArrayList(ta.getValues());
            ta.getValues().clear();
            this.collectionSetting(this.getValues140(), newData);
            // Each slot is replaced in place with set, so the element keeps its tag order. The
            // source's own elements collection is only read here.
            for (Iterator aIter = ta.getModelElement141().iterator(); aIter.hasNext(); ) {
                MOFModelElementImpl me = (MOFModelElementImpl) aIter.next();
                int itemNum = me.getTag142().indexOf(ta);
                me.getTag142().set(itemNum, this);
            }
            return;
        }
    }

    public Collection getElements() {
        return getModelElement141();
    }

    /* ==== ELEMENTS Feature ==== */
    private Collection modelElements = null;

    /**
     * While no collection is installed, each call builds a new wrapper bound to feature 141.
     * checkExists runs before either path.
     */
    public Collection getModelElement141() {
        checkExists();
        if (modelElements == null)
            return new MDFFeatureListWrapper(this, 141, true);
        return modelElements;
    }

    /**
     * Records an element from the opposite end in two steps: internalAdd on this side's list, then
     * an AttachesTo link added with this tag first and the element second. The cast requires the
     * elements collection to be an MDFListImpl.
     */
    public final void internalRefByModelElement141(ModelElement element) {
        ((MDFListImpl) getModelElement141()).internalAdd(element);
        ((MDFAssociationImpl) repository.getMetaObject_2(AttachesTo.class)).internalAddLink(this, element);
    }

    /**
     * Mirror of internalRefByModelElement141: the element is removed with internalRemove and the
     * AttachesTo link for the same pair is dropped.
     */
    public final void internalUnrefByModelElement141(ModelElement element) {
        ((MDFListImpl) getModelElement141()).internalRemove(element);
        ((MDFAssociationImpl) repository.getMetaObject_2(AttachesTo.class)).internalRemoveLink(this, element);
    }


    /**
     * Drops a null entry from the set the superclass builds, so callers get only real contents.
     */
    public Set mdfGetElementContents() {
        Set contentsSet = super.mdfGetElementContents();
        contentsSet.remove(null);
        return contentsSet;
    }

    public Class mdfGetInterfaceClass() {
        return Tag.class;
    }

    /**
     * Empties the elements feature through its collection's clear before the superclass cleanup
     * runs.
     */
    public void cleanup() {
        Collection collForCleanup = getModelElement141();
        collForCleanup.clear();
        super.cleanup();
    }

    /**
     * Fires only events, with no undo, and only when needEvent is true. In that case feature 141
     * is reported under the name "tag" and other ids go to the superclass. When needEvent is
     * false, the superclass is not called either.
     */
    public void internalElementAdded(MDFListImpl list, int featureId, Object element) {
        if (needEvent())
            switch (featureId) {
                case 141:
                    fireItemAdd("tag", element);
                    break;
                default:
                    super.internalElementAdded(list, featureId, element);
            }
    }

    /**
     * Removal counterpart of internalElementAdded, with the same needEvent gate and the same "tag"
     * name for feature 141.
     */
    public void internalElementRemoved(MDFListImpl list, int featureId, Object element) {
        if (needEvent())
            switch (featureId) {
                case 141:
                    fireItemRemove("tag", element);
                    break;
                default:
                    super.internalElementRemoved(list, featureId, element);
            }
    }

    /**
     * Validates an addition to elements before it happens. Null gives NullPointerException. An
     * element whose outermost package differs from this tag's gives ClosureViolationException. An
     * element already in the list gives DuplicateException; for example, adding E a second time
     * finds list.contains(E) true and throws, so the set never holds E twice.
     */
    public void canBeElementAdded(MDFListImpl list, int featureId, Object element) {
        switch (featureId) {
            case 141:
                if (element == null)
                    throw new NullPointerException();
                if (this.mdfGetOutermostPackage() != ((MDFBaseObjectImpl) element).mdfGetOutermostPackage())
                    throw new javax.jmi.reflect.ClosureViolationException(null, null);
                if (list.contains(element))
                    throw new javax.jmi.reflect.DuplicateException(element, this);
                break;
            default:
                super.canBeElementAdded(list, featureId, element);
        }
    }

    /**
     * For values (140), the add is logged by position, pairing the add-at and remove-at methods
     * for undo, and an indexed "values" event is fired. For elements (141), the element's tag list
     * is first updated through internalRefByTag142, then the add is logged without a position and
     * "elements" is fired.
     */
    public void elementAdded(MDFListImpl list, int featureId, int num, Object element) {
        switch (featureId) {
            case 140:
                if (needUndo())
                    logItemAddAt(list, _addAtMethod, _removeAtMethod, element, num);
                if (needEvent())
                    fireItemAddAt("values", element, num);
                break;
            case 141:
                ((MOFModelElementImpl) element).internalRefByTag142(this);
                if (needUndo())
                    logItemAdd((MDFListImpl) getModelElement141(), _addMethod, _removeMethod, element);
                if (needEvent())
                    fireItemAdd("elements", element);
                break;
            default:
                super.elementAdded(list, featureId, num, element);
        }

    }

    /**
     * Inverse of elementAdded. Values removals are logged with remove-at paired with add-at. An
     * element is first unlinked from its tag list through internalUnrefByTag142, then the removal
     * is logged and "elements" is fired.
     */
    public void elementRemoved(MDFListImpl list, int featureId, int num, Object element) {
        switch (featureId) {
            case 140:
                if (needUndo())
                    logItemRemoveAt(list, _removeAtMethod, _addAtMethod, element, num);
                if (needEvent())
                    fireItemRemoveAt("values", element, num);
                break;
            case 141:
                ((MOFModelElementImpl) element).internalUnrefByTag142(this);
                if (needUndo())
                    logItemRemove((MDFListImpl) getModelElement141(), _removeMethod, _addMethod, element);
                if (needEvent())
                    fireItemRemove("elements", element);
                break;
            default:
                super.elementRemoved(list, featureId, num, element);
        }
    }


    /**
     * Dispatches on the feature name. Collection features are replaced by passing the current
     * feature list and the new collection to collectionSetting. A value of the wrong type fails
     * its cast with ClassCastException. Unknown names go to the superclass.
     */
    public void mdfSetValue(String featureName, Object value) {
        if ("tagId".equals(featureName)) {
            setTagId((String) value);
            return;
        }
        if ("values".equals(featureName)) {
            collectionSetting(getValues140(), (Collection) value);
            return;
        }
        if ("elements".equals(featureName)) {
            collectionSetting(getModelElement141(), (Collection) value);
            return;
        }
        super.mdfSetValue(featureName, value);
    }

    /**
     * Installs backing collections by assigning the fields directly, with no validation, undo or
     * events. After this, the getters return the installed object instead of a wrapper. Id 143 is
     * accepted and ignored.
     */
    public void mdfSetValueByID(int featureId, Object value) {
        switch (featureId) {
            case 140:
                values = (List) value;
                return;
            case 141:
                modelElements = (Collection) value;
                return;
            case 143:
                return;
            default:
                super.mdfSetValueByID(featureId, value);
        }
    }

    /**
     * Gives the element type of each collection feature: String for values and ModelElement for
     * elements.
     */
    public Class mdfGetFeatureElementType(String featureName) {
        if ("values".equals(featureName))
            return java.lang.String.class;
        if ("elements".equals(featureName))
            return javax.jmi.model.ModelElement.class;
        return super.mdfGetFeatureElementType(featureName);
    }

    /**
     * Values is reported as a List because it is ordered. Elements is reported as a Set because
     * duplicates are rejected in canBeElementAdded.
     */
    public Class mdfGetFeatureType(String featureName) {
        if ("tagId".equals(featureName))
            return java.lang.String.class;
        if ("values".equals(featureName))
            return java.util.List.class;
        if ("elements".equals(featureName))
            return java.util.Set.class;
        return super.mdfGetFeatureType(featureName);
    }


    public Object mdfGetValue(String featureName) {
        if ("tagId".equals(featureName))
            return getTagId();
        if ("values".equals(featureName))
            return getValues();
        if ("elements".equals(featureName))
            return getModelElement141();
        return super.mdfGetValue(featureName);
    }


    /**
     * A removed tag contributes no references. Otherwise the elements collection goes in under its
     * qualified key before the superclass adds its own.
     */
    public void mdfGetReferences(Map refs) {
        if (mdfIsRemoved())
            return;
        refs.put("Model.Tag.elements", getModelElement141());
        super.mdfGetReferences(refs);
    }


    /**
     * On the values list, remove(Object) drops only the first equal entry. For example, removing
     * "a" from [a, b, a] leaves [b, a].
     */
    public void mdfRemoveValue(String featureName, Object value) {
        if ("values".equals(featureName)) {
            getValues140().remove(value);
            return;
        }
        if ("elements".equals(featureName)) {
            getModelElement141().remove(value);
            return;
        }
        super.mdfRemoveValue(featureName, value);
    }


    /* ==== TAGID Feature ==== */
    private String tagId = null;

    /**
     * Resolved once when the class loads. logPropertySet stores it so undo can call setTagId again
     * with the old value.
     */
    final private static Method tagIdSetter = mdfGetMethod1(MOFTagImpl.class, "setTagId", String.class);

    public final String getTagId() {
        checkExists();
        return tagId;
    }

    /**
     * Compares by reference, not with equals. An equal but distinct String still counts as a
     * change and is logged and fired, while the same reference does nothing. The finally block
     * makes operationFinished pair with operationStarted even when logging or events throw.
     */
    public final void setTagId(String tagIdParam) {
        operationStarted();
        try {
            if (tagId != tagIdParam) {
                String oldValue = tagId;
                tagId = tagIdParam;
                if (needUndo()) logPropertySet(tagIdSetter, oldValue, tagIdParam);
                if (needEvent()) firePropertySet("tagId", oldValue, tagIdParam);
            }
        } finally {
            operationFinished();
        }
    }

    /* ==== VALUES Feature ==== */
    private List values = null;

    /**
     * Internal accessor with no checkExists; the public getValues adds that check in front.
     */
    public java.util.List getValues140() {
        if (values == null)
            return new MDFFeatureListWrapper(this, 140, false);
        return values;
    }

    public final java.util.List getValues() {
        checkExists();
        return getValues140();
    }

    /**
     * Matches the metafeature by its qualified name Model, Tag, feature, in the order tagId,
     * values, elements. Anything else goes to the superclass.
     */
    public Object refGetValue(RefObject feature) {
        if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "Tag", "tagId"))
            return getTagId();
        if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "Tag", "values"))
            return getValues();
        if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "Tag", "elements"))
            return getElements();
        return super.refGetValue(feature);
    }

    public Object refGetValue(String featureName) {
        return mdfGetValue(featureName);
    }

    /**
     * Same qualified-name matching as refGetValue, applied to writes. Collections are replaced
     * through collectionSetting.
     */
    public void refSetValue(RefObject feature, Object value) {
        if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "Tag", "tagId"))
            setTagId((String) value);
        else if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "Tag", "values"))
            collectionSetting(getValues140(), (Collection) value);
        else if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "Tag", "elements"))
            collectionSetting(getModelElement141(), (Collection) value);
        else super.refSetValue(feature, value);
    }

    public void refSetValue(String featureName, Object value) {
        mdfSetValue(featureName, value);
    }

    public Object refInvokeOperation(RefObject operation, List args) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object refInvokeOperation(String operationName, List args) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public javax.jmi.reflect.RefObject refMetaObject() {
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

    private MDFClass tagClass = null;

    /**
     * Looks up the TagClass proxy on first use and caches it. refMetaObject and both package
     * queries are derived from it.
     */
    public RefClass refGetClass() {
        if (tagClass == null) {
            tagClass = (MDFClass) repository.getMetaObject_2(TagClass.class);
        }
        return tagClass;
    }

    public Collection refVerify(boolean auto) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    /**
     * For feature 141, the opposite end is the element's tag list (feature 142). Other ids go to
     * the superclass.
     */
    public List internalGetOppositeCollection(int featureId, Object element) {
        switch (featureId) {
            case 141:
                return ((MOFModelElementImpl) element).getTag142();
            default:
                return super.internalGetOppositeCollection(featureId, element);
        }
    }

}
