package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.Aliases;
import javax.jmi.model.Import;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.Namespace;
import javax.jmi.model.NamespaceClass;
import javax.jmi.reflect.ClosureViolationException;
import javax.jmi.reflect.DuplicateException;
import javax.jmi.reflect.JmiException;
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
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.MDFReference;
import ru.jallezo.mdf.impl.MDFRelationInfo;

/**
 * Abstract base for the MOF namespaces (generalizable elements, packages, classes, data types,
 * associations, containers). It holds the two Namespace features: the importer set of Aliases
 * (feature 116) and the ordered, composite contents of Contains (feature 117). Adding an element
 * to the contents makes this namespace its container and its composite parent; removing it clears
 * both. Every other feature id goes to MOFModelElementImpl.
 */
public abstract class MOFNamespaceImpl extends MOFModelElementImpl implements Namespace, MOFNamespaceImplHelper {

    public MOFNamespaceImpl(MDFOutermostPackageImpl outermostPackage) {
        super(outermostPackage);
    }

    /**
     * Moves importer and contents from the replaced object to this one. Each list is copied first,
     * then cleared on the source (which releases the elements, as the contents accept only unowned
     * elements), and then set here. The copy of the contents keeps their order.
     */
    @Override
    public void mdfReplaceData(MDFObject object, Class modelInterface) {
        super.mdfReplaceData(object, modelInterface);
        // Both tests must hold. A non-Namespace source, or a target interface outside Namespace,
        // moves only the data of the superclass.
        if (object instanceof Namespace && Namespace.class.isAssignableFrom(modelInterface)) {
            // The cast relies on every Namespace object implementing MOFNamespaceImplHelper, which
            // covers MOFBehavioralFeatureImpl as well as this hierarchy.
            MOFNamespaceImplHelper source = (MOFNamespaceImplHelper) object;
            // The copy must be taken before clear(), because getImporter() returns the live
            // feature list and clear() empties it. A HashSet is enough, since the importer is
            // unordered.
            HashSet importerSet = new HashSet(source.getImporter());
            source.getImporter().clear();
            collectionSetting(getImporter(), importerSet);
            // An ArrayList keeps the positions, so an element at index 2 in the source is at index
            // 2 here.
            ArrayList contentList = new ArrayList(source.getContainedElement117());
            source.getContainedElement117().clear();
            collectionSetting(getContainedElement117(), contentList);
        }
    }

    @Override
    public ModelElement lookupElement(String name) throws JmiException {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    @Override
    public ModelElement resolveQualifiedName(List qualifiedName) throws JmiException {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    @Override
    public ModelElement findElementsByType(MofClass ofType, Boolean includeSubtypes) throws JmiException {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    @Override
    public Boolean nameIsValid(String proposedName) throws JmiException {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    @Override
    public List getContents() {
        // This is the JMI accessor of feature 117. It returns the same collection as
        // getContainedElement117, so callers can change the contents through it.
        return getContainedElement117();
    }

    // Attribute importer @{ 116 }

    private Collection importers = null;

    /**
     * Until the framework stores a list through mdfSetValueByID(116), each call returns a new
     * wrapper, so results must not be compared by identity.
     */
    @Override
    public Collection getImporter() {
        checkExists();
        // Until feature 116 has a backing collection, each call builds a fresh wrapper. Changes
        // made through it are meant to reach the feature, not the wrapper.
        if (importers == null)
            return new MDFFeatureListWrapper(this, 116, true);
        return importers;
    }

    /**
     * Updates this end and the Aliases link, for changes that start from the Import side.
     */
    @Override
    public final void internalRefByImporter116(Import importer) {
        ((MDFListImpl) getImporter()).internalAdd(importer);
        ((MDFAssociationImpl) (RefAssociation) repository.getMetaObject_2(Aliases.class)).internalAddLink(this, importer);
    }

    @Override
    public final void internalUnrefByImporter116(Import importer) {
        ((MDFListImpl) getImporter()).internalRemove(importer);
        ((MDFAssociationImpl) (RefAssociation) repository.getMetaObject_2(Aliases.class)).internalRemoveLink(this, importer);
    }

    // Attribute contents @{ 117 }

    private List containedElements = null;

    /**
     * Same rule as the importer: a new wrapper per call until feature 117 gets its backing list.
     */
    @Override
    public List getContainedElement117() {
        checkExists();
        if (containedElements == null)
            return new MDFFeatureListWrapper(this, 117, true);
        return containedElements;
    }

    /**
     * The contents are the composite children of a namespace, so they are added to the element
     * contents of the superclass; null is dropped.
     */
    @Override
    public Set mdfGetElementContents() {
        Set result = super.mdfGetElementContents();
        // The set returned by the superclass is extended in place, so the superclass must return a
        // set that can be modified.
        result.addAll(getContainedElement117());
        result.remove(null);
        return result;
    }

    @Override
    public Class mdfGetInterfaceClass() {
        return Namespace.class;
    }

    /**
     * Both features are cleared through their lists, so the imports and the contained elements
     * drop their links to this namespace, before the superclass cleanup runs.
     */
    @Override
    public void cleanup() {
        getImporter().clear();
        getContainedElement117().clear();
        super.cleanup();
    }

    /**
     * Rejects a bad element by throwing: null, an element of another outermost package, a
     * duplicate, or an element of the wrong type. A contents element must not already be a
     * composite part under another attribute, and must have no other owner.
     */
    @Override
    public void canBeElementAdded(MDFListImpl featureList, int featureID, Object element) {
        switch (featureID) {
            case 116 : // importer
                if (element == null) throw new NullPointerException();
                if (mdfGetOutermostPackage() != ((MDFBaseObjectImpl) element).mdfGetOutermostPackage())
                    throw new ClosureViolationException(null, null);
                // Duplicates are rejected in both features. The contents therefore hold each
                // element at most once, even though they form a list.
                if (featureList.contains(element))
                    throw new DuplicateException(element, this);
                if (!(element instanceof Import))
                    throw new TypeMismatchException(null, null, null);
                break;
            case 117 : // contents
                if (element == null) throw new NullPointerException();
                if (mdfGetOutermostPackage() != ((MDFBaseObjectImpl) element).mdfGetOutermostPackage())
                    throw new ClosureViolationException(null, null);
                if (featureList.contains(element))
                    throw new DuplicateException(element, this);
                // An element already held under "contents" passes this test. The owner check on
                // the next line then decides whether it may move here.
                if (((MDFObjectImpl) element).mdfGetImmediateCompositeAttribute() != null
                        && !"contents".equals(((MDFObjectImpl) element).mdfGetImmediateCompositeAttribute()))
                    throw new ClosureViolationException(null, null);
                mdfCheckNotOwned((MDFObjectImpl) element);
                // The type is checked last, after the casts to MDFObjectImpl above.
                if (!(element instanceof ModelElement))
                    throw new TypeMismatchException(null, null, null);
                break;
            default :
                super.canBeElementAdded(featureList, featureID, element);
        }
    }

    /**
     * Keeps the opposite end in step after an add: the import's imported namespace, or the
     * element's container and composite parent. Contents log undo and events with the position,
     * so undo restores the order.
     */
    @Override
    public void elementAdded(MDFListImpl featureList, int featureID, int index, Object element) {
        switch (featureID) {
            case 116 : // importer
                ((MOFImportImpl) element).internalRefByImported118(this);
                if (needUndo())
                    logItemAdd((MDFListImpl) getImporter(), _addMethod, _removeMethod, element);
                if (needEvent())
                    fireItemAdd("javax.jmi.model.Aliases.importer", element);
                break;
            // The element gets both its container reference and its composite parent ("contents").
            // canBeElementAdded accepts the element only if its composite attribute is null or
            // "contents".
            case 117 : // contents
                ((MOFModelElementImpl) element).internalRefByContainer119(this);
                ((MOFModelElementImpl) element).mdfSetElementContainer(this, "contents");
                if (needUndo())
                    logItemAddAt((MDFListImpl) getContainedElement117(), _addAtMethod, _removeAtMethod, element, index);
                if (needEvent())
                    fireItemAddAt("contents", element, index);
                break;
            default :
                super.elementAdded(featureList, featureID, index, element);
        }
    }

    @Override
    public void elementRemoved(MDFListImpl featureList, int featureID, int index, Object element) {
        switch (featureID) {
            case 116 : // importer
                ((MOFImportImpl) element).internalUnrefByImported118(this);
                if (needUndo())
                    logItemRemove((MDFListImpl) getImporter(), _removeMethod, _addMethod, element);
                if (needEvent())
                    fireItemRemove("javax.jmi.model.Aliases.importer", element);
                break;
            case 117 : // contents
                ((MOFModelElementImpl) element).internalUnrefByContainer119(this);
                // the composite link is reset only if the element still has one
                if (((MOFModelElementImpl) element).refImmediateComposite() != null)
                    ((MOFModelElementImpl) element).mdfSetElementContainer(null, null);
                // The index is logged so that undo puts the element back at the position it was
                // removed from.
                if (needUndo())
                    logItemRemoveAt((MDFListImpl) getContainedElement117(), _removeAtMethod, _addAtMethod, element, index);
                if (needEvent())
                    fireItemRemoveAt("contents", element, index);
                break;
            default :
                super.elementRemoved(featureList, featureID, index, element);
        }
    }

    /**
     * Only the contents support replacement at a position, the importer being a set. The new
     * element is attached before the old one is detached.
     */
    @Override
    public void elementSetAt(MDFListImpl featureList, int featureID, int index, Object oldValue, Object newValue) {
        switch (featureID) {
            case 117 : // contents
                ((MOFModelElementImpl) newValue).internalRefByContainer119(this);
                ((MOFModelElementImpl) newValue).mdfSetElementContainer(this, "contents");
                ((MOFModelElementImpl) oldValue).internalUnrefByContainer119(this);
                if (((MOFModelElementImpl) oldValue).refImmediateComposite() != null)
                    ((MOFModelElementImpl) oldValue).mdfSetElementContainer(null, null);
                if (needUndo())
                    logItemSetAt((MDFListImpl) getContainedElement117(), _setAtMethod, oldValue, newValue, index);
                if (needEvent())
                    fireItemSetAt("contents", oldValue, newValue, index);
                break;
            default :
                super.elementSetAt(featureList, featureID, index, oldValue, newValue);
        }
    }

    /**
     * The importer is keyed by its association-qualified name and the contents by "contents"; both
     * replace the whole collection.
     */
    @Override
    public void mdfSetValue(String featureName, Object value) {
        if ("javax.jmi.model.Aliases.importer".equals(featureName)) {
            // A value that is not a Collection fails with ClassCastException. The whole importer
            // is replaced, with checks, undo and events per element.
            collectionSetting(getImporter(), (Collection) value);
            return;
        }
        if ("contents".equals(featureName)) {
            collectionSetting(getContainedElement117(), (Collection) value);
            return;
        }
        super.mdfSetValue(featureName, value);
    }

    /**
     * Installs the backing collection, without checks, undo or events; the getters return it from
     * then on.
     */
    @Override
    public void mdfSetValueByID(int featureID, Object value) {
        switch (featureID) {
            case 116 : // importer
                // The value is stored as given, and getImporter returns this same object from then
                // on. Passing null brings back the wrapper-per-call behaviour.
                importers = (Collection) value;
                break;
            case 117 : // contents
                // The same applies to the contents: the list is stored as given, and null brings
                // back a fresh wrapper on each call.
                containedElements = (List) value;
                break;
            default :
                super.mdfSetValueByID(featureID, value);
        }
    }

    @Override
    public Class mdfGetFeatureElementType(String featureName) {
        if ("javax.jmi.model.Aliases.importer".equals(featureName))
            return Import.class;
        if ("contents".equals(featureName))
            return ModelElement.class;
        return super.mdfGetFeatureElementType(featureName);
    }

    /**
     * The importer is unordered (Set), the contents ordered (List).
     */
    @Override
    public Class mdfGetFeatureType(String featureName) {
        if ("javax.jmi.model.Aliases.importer".equals(featureName))
            return Set.class;
        if ("contents".equals(featureName))
            return List.class;
        return super.mdfGetFeatureType(featureName);
    }

    @Override
    public Object mdfGetValue(String featureName) {
        if ("javax.jmi.model.Aliases.importer".equals(featureName))
            return getImporter();
        if ("contents".equals(featureName))
            return getContainedElement117();
        return super.mdfGetValue(featureName);
    }

    /**
     * A removed namespace reports no references. The contents are reported under
     * "Model.Namespace.contents".
     */
    @Override
    public void mdfGetReferences(Map references) {
        // A removed namespace leaves the map untouched, so the superclass entries are skipped too.
        if (mdfIsRemoved()) return;
        // Only the contents are reported here. The importer is not added to the map.
        references.put("Model.Namespace.contents", getContainedElement117());
        super.mdfGetReferences(references);
    }

    /**
     * The contents, the composite children, for the reference iterator; then the references of a
     * model element.
     */
    @Override
    protected void internalCollectMDFReferences(Collection<MDFReference> references) {
        if (mdfIsRemoved()) return;
        // The flags are combined with OR: the source end is composite and the target end is
        // multiple and ordered. This matches contents being an ordered list of composite children.
        references.add(new MDFReference(this, getContainedElement117(), "contents", "container",
                "Model.Namespace.contents", "Model.ModelElement.container", new MDFRelationInfo(
                        (short) (MDFRelationInfo.TO_SOURCE_IS_COMPOSITE | MDFRelationInfo.TO_TARGET_IS_MULTIPLE
                                | MDFRelationInfo.TO_TARGET_IS_ORDERED), "contents", "container")));
        super.internalCollectMDFReferences(references);
    }

    @Override
    public void mdfRemoveValue(String featureName, Object value) {
        if ("javax.jmi.model.Aliases.importer".equals(featureName)) {
            getImporter().remove(value);
            return;
        }
        if ("contents".equals(featureName)) {
            getContainedElement117().remove(value);
            return;
        }
        super.mdfRemoveValue(featureName, value);
    }

    /**
     * The contents are matched by the qualified name Model::Namespace::contents; other features go
     * to the superclass.
     */
    @Override
    public Object refGetValue(RefObject feature) {
        // Only the contents are matched by meta object. A RefObject for the importer falls through
        // to the superclass.
        if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "Namespace", "contents"))
            return getContents();
        return super.refGetValue(feature);
    }

    @Override
    public Object refGetValue(String featureName) {
        return mdfGetValue(featureName);
    }

    @Override
    public void refSetValue(RefObject feature, Object value) {
        // Reflective writes by meta object replace the whole contents, just as
        // mdfSetValue("contents", value) does.
        if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "Namespace", "contents"))
            collectionSetting(getContainedElement117(), (Collection) value);
        else
            super.refSetValue(feature, value);
    }

    @Override
    public void refSetValue(String featureName, Object value) {
        mdfSetValue(featureName, value);
    }

    @Override
    public Object refInvokeOperation(RefObject operation, List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    @Override
    public Object refInvokeOperation(String operation, List arguments) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    @Override
    public RefObject refMetaObject() {
        // An instance reports the meta object, packages and class of its class proxy. All three
        // resolve through refGetClass.
        return refGetClass().refMetaObject();
    }

    @Override
    public RefPackage refImmediatePackage() {
        return refGetClass().refImmediatePackage();
    }

    @Override
    public RefPackage refOutermostPackage() {
        return refGetClass().refOutermostPackage();
    }

    @Override
    public String refMofId() {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    private MDFClass namespaceClass = null;

    /**
     * The class proxy is looked up once and cached.
     */
    @Override
    public RefClass refGetClass() {
        // The cast to MDFClass relies on the repository returning the framework's own
        // NamespaceClass proxy.
        if (namespaceClass == null)
            namespaceClass = (MDFClass) repository.getMetaObject_2(NamespaceClass.class);
        return namespaceClass;
    }

    @Override
    public Collection refVerify(boolean autoRepair) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    @Override
    public List internalGetOppositeCollection(int featureID, Object element) {
        return super.internalGetOppositeCollection(featureID, element);
    }
}
