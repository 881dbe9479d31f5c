/*
 * Holds one Import element of the MOF model: a visibility, a clustered flag and a link to the
 * imported Namespace. Each public setter runs between operationStarted and operationFinished.
 * Inside that bracket it logs undo through a stored reflective Method and fires a property event,
 * and it does nothing when the value is unchanged. The namespace link has two ends. The setter
 * updates the Namespace's importer side through MOFNamespaceImplHelper, while the
 * internal*Imported118 methods update this end and the Aliases association. Access by string name,
 * by feature metaobject and through mdfGetValue/mdfSetValue all dispatch on the feature names
 * visibility, isClustered and importedNamespace before falling back to the superclass.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.List;

import javax.jmi.model.Aliases;
import javax.jmi.model.Import;
import javax.jmi.model.ImportClass;
import javax.jmi.model.Namespace;
import javax.jmi.model.VisibilityKind;
import javax.jmi.reflect.RefAssociation;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class
        MOFImportImpl
        extends MOFModelElementImpl
        implements Import {

    /**
     * Copies Import-specific state only when data is an Import and asType is Import or a subtype
     * of it. The superclass copies the inherited features first.
     */
    public void mdfReplaceData(MDFObject data, Class asType) {
        super.mdfReplaceData(data, asType);
        if ((data instanceof Import) && Import.class.isAssignableFrom(asType)) {
            MOFImportImpl newData = (MOFImportImpl) data;
            this.setVisibility(newData.getVisibility());
            this.setClustered(newData.isClustered());
            // The link is moved, not shared. Clearing it on the source first removes the source
            // from the namespace's importers, then setting it here adds this object, so the
            // namespace ends with one importer in place of two.
            Namespace last = newData.getImported118();
            if (last != null) {
                newData.setImported118(null);
                this.setImported118(last);
            }
        }
    }


    public Namespace getImportedNamespace() {
        return this.getImported118();
    }


    /**
     * Wraps the setter in a second operation bracket. The bracket is nested inside the one
     * setImported118 opens itself.
     */
    public void setImportedNamespace(Namespace importedNamespace) {
        this.operationStarted();
        try {
            this.setImported118(importedNamespace);
        }
        finally {
            this.operationFinished();
        }
    }


    /**
     * This object's end of the import link. The opposite end lives in the namespace's importer
     * side.
     */
    private Namespace importedLink;

    /**
     * Handle passed to logPropertySet so that an undo can call the setter again with the old
     * value.
     */
    private final static java.lang.reflect.Method importedLinkSetter =
            mdfGetMethod1(MOFImportImpl.class, "setImported118", Namespace.class);

    public Namespace getImported118() {
        checkExists();
        return importedLink;
    }


    /**
     * The order of steps matters. The old namespace drops this importer, the new one adds it, and
     * only then is the field assigned, undo logged and the event fired. Equality is tested by
     * reference. For example, a change from A to B calls A's unref, then B's ref, stores B and
     * logs (A, B). Setting null only unrefs A.
     */
    public final void setImported118(Namespace newImported) {
        operationStarted();
        try {
            if (importedLink != newImported) {
                Namespace oldImported = importedLink;
                if (importedLink != null) {
                    ((MOFNamespaceImplHelper) importedLink).internalUnrefByImporter116((Import) this);
                }
                if (newImported != null) {
                    ((MOFNamespaceImplHelper) newImported).internalRefByImporter116((Import) this);
                }
                importedLink = newImported;
                if (needUndo())
                    logPropertySet(importedLinkSetter, oldImported, newImported);
                if (needEvent())
                    firePropertySet("importedNamespace", oldImported, newImported);
            }
        }
        finally {
            operationFinished();
        }
    }


    /**
     * Updates this end without an operation bracket or undo logging. It removes this object from
     * the old namespace's importer collection, and it fires the event without checking needEvent.
     * The Aliases link is added even when value equals the current link.
     */
    public final void internalRefByImported118(Namespace value) {
        if (importedLink != value) {
            if (importedLink != null)
                ((MOFNamespaceImplHelper) importedLink).getImporter().remove(this);
            Namespace oldValue = importedLink;
            importedLink = value;
            firePropertySet("importedNamespace", oldValue, importedLink);
        }
        ((MDFAssociationImpl) ((RefAssociation) (repository.getMetaObject(Aliases.class)))).internalAddLink(this, value);
    }


    /**
     * Clears the link no matter what value is passed. The value is used only to remove the
     * matching Aliases link.
     */
    public final void internalUnrefByImported118(Namespace value) {
        Namespace oldValue = importedLink;
        importedLink = null;
        firePropertySet("importedNamespace", oldValue, importedLink);
        ((MDFAssociationImpl) ((RefAssociation) (repository.getMetaObject(Aliases.class)))).internalRemoveLink(this, value);
    }


    /**
     * Any null entry in the superclass's content set is dropped before the set is returned.
     */
    public java.util.Set mdfGetElementContents() {
        java.util.Set contentSet = super.mdfGetElementContents();
        contentSet.remove(null);
        return contentSet;
    }


    public java.lang.Class mdfGetInterfaceClass() {
        return Import.class;
    }


    public MOFImportImpl(MDFOutermostPackageImpl outermostPackage) {
        super(outermostPackage);
    }


    /**
     * The namespace is detached before the superclass cleans up, so the namespace's importer side
     * no longer refers to this object.
     */
    public void cleanup() {
        this.setImported118(null);

        super.cleanup();
    }


    /**
     * When needEvent is false nothing runs, and the superclass is not called either. List id 118
     * is reported as an "importer" item event, and every other id goes to the superclass. The
     * removal handler below follows the same pattern.
     */
    public void internalElementAdded(MDFListImpl list, int id, Object element) {
        if (needEvent())
            switch (id) {
                case  118:
                    fireItemAdd("importer", element);
                    break;
                default:
                    super.internalElementAdded(list, id, element);
                 }
    }


    public void internalElementRemoved(MDFListImpl list, int id, Object element) {
        if (needEvent())
            switch (id) {
                case  118:
                    fireItemRemove("importer", element);
                    break;
                default:
                    super.internalElementRemoved(list, id, element);
                 }
    }


    public void canBeElementAdded(MDFListImpl list, int id, Object element) {
        super.canBeElementAdded(list, id, element);
    }


    public void elementAdded(MDFListImpl list, int id, int index, Object element) {
        super.elementAdded(list, id, index, element);
    }


    public void elementRemoved(final MDFListImpl list, final int id, int index, Object element) {
        super.elementRemoved(list, id, index, element);
    }


    /**
     * The isClustered value must be a non-null Boolean, or unboxing fails. Names that are not
     * recognised fall through to the superclass.
     */
    public void mdfSetValue(java.lang.String name, java.lang.Object value) {
        if ("visibility".equals(name))
            this.setVisibility((VisibilityKind) value);
        else if ("isClustered".equals(name))
            this.setClustered(((java.lang.Boolean) value).booleanValue());
        else if ("importedNamespace".equals(name))
            this.setImported118((Namespace) value);
        else
            super.mdfSetValue(name, value);
    }


    public void mdfSetValueByID(int id, java.lang.Object value) {
        switch (id) {
            case 118:
                break;
            case 149:
            case 150:
                break;
            default:
                super.mdfSetValueByID(id, value);
         }
    }


    public java.lang.Class mdfGetFeatureElementType(java.lang.String name) {
        return super.mdfGetFeatureElementType(name);
    }


    /**
     * The clustered flag is reported as boxed Boolean, which matches what mdfGetValue returns.
     */
    public java.lang.Class mdfGetFeatureType(java.lang.String name) {
        if ("visibility".equals(name))
            return VisibilityKind.class;
        if ("isClustered".equals(name))
            return java.lang.Boolean.class;
        if ("importedNamespace".equals(name))
            return Namespace.class;
        return super.mdfGetFeatureType(name);
    }


    public java.lang.Object mdfGetValue(java.lang.String name) {

        if ("visibility".equals(name))
            return this.getVisibility();
        if ("isClustered".equals(name))
            return new java.lang.Boolean(this.isClustered());
        if ("importedNamespace".equals(name))
            return this.getImported118();
        return super.mdfGetValue(name);
    }


    /**
     * A removed object adds nothing, including the superclass's references. The key is the
     * qualified feature name, and the value may be null when no namespace is linked.
     */
    public void mdfGetReferences(java.util.Map references) {
        if (mdfIsRemoved())
            return;
        references.put("Model.Import.importedNamespace", getImported118());
        super.mdfGetReferences(references);
    }


    public void mdfRemoveValue(java.lang.String name, java.lang.Object value) {
        super.mdfRemoveValue(name, value);
    }


    /**
     * Stays null until a visibility is set, so getVisibility may return null.
     */
    private VisibilityKind visibility = null;

    private final static java.lang.reflect.Method visibilitySetter =
            mdfGetMethod1(MOFImportImpl.class, "setVisibility", VisibilityKind.class);

    public final VisibilityKind getVisibility() {
        checkExists();
        return visibility;
    }


    /**
     * Compared by reference, so setting the same instance again fires no event and logs no undo.
     */
    public final void setVisibility(VisibilityKind visibility) {
        operationStarted();
        try {
            if (this.visibility != visibility) {
                VisibilityKind oldValue = this.visibility;
                this.visibility = visibility;
                if (needUndo())
                    logPropertySet(visibilitySetter, oldValue, visibility);
                if (needEvent())
                    firePropertySet("visibility", oldValue, visibility);
            }
        }
        finally {
            operationFinished();
        }
    }


    private boolean clustered = false;

    private final static java.lang.reflect.Method clusteredSetter =
            mdfGetMethod1(MOFImportImpl.class, "setClustered", Boolean.TYPE);

    public final boolean isClustered() {
        checkExists();
        return clustered;
    }


    /**
     * A boxed form of the flag, used by refGetValue when looking up by metaobject.
     */
    public final java.lang.Boolean isClusteredObject() {
        checkExists();
        return new java.lang.Boolean(clustered);
    }


    public void setClustered(boolean isClustered) {
        operationStarted();
        try {
            if (this.clustered != isClustered) {
                boolean oldValue = this.clustered;
                this.clustered = isClustered;
                if (needUndo())
                    logPropertySet(clusteredSetter, oldValue, isClustered);
                if (needEvent())
                    firePropertySet("isClustered", oldValue, isClustered);
            }
        }
        finally {
            operationFinished();
        }
    }


    /**
     * A null value is rejected before any operation starts.
     */
    public final void setClustered(java.lang.Boolean isClusteredValue) {
        if (isClusteredValue == null)
            throw new NullPointerException();
        setClustered(isClusteredValue.booleanValue());
    }


    /**
     * Matches the attribute metaobject by its qualified name Model.Import.<feature>. Unmatched
     * attributes go to the superclass.
     */
    public java.lang.Object refGetValue(javax.jmi.reflect.RefObject attr) {
        if (MDFBaseObjectImpl.checkQualifiedName(attr, "Model", "Import", "visibility"))
            return this.getVisibility();
        if (MDFBaseObjectImpl.checkQualifiedName(attr, "Model", "Import", "isClustered"))
            return this.isClusteredObject();
        if (MDFBaseObjectImpl.checkQualifiedName(attr, "Model", "Import", "importedNamespace"))
            return this.getImportedNamespace();
        else
            return super.refGetValue(attr);
    }


    public java.lang.Object refGetValue(java.lang.String attrName) {
        return mdfGetValue(attrName);
    }


    public void refSetValue(javax.jmi.reflect.RefObject attr, java.lang.Object val) {
        if (MDFBaseObjectImpl.checkQualifiedName(attr, "Model", "Import", "visibility"))
            this.setVisibility((VisibilityKind) val);
        else if (MDFBaseObjectImpl.checkQualifiedName(attr, "Model", "Import", "isClustered"))
            this.setClustered((java.lang.Boolean) val);
        else if (MDFBaseObjectImpl.checkQualifiedName(attr, "Model", "Import", "importedNamespace"))
            this.setImported118((Namespace) val);
        else
            super.refSetValue(attr, val);
    }


    public void refSetValue(java.lang.String attrName, java.lang.Object value) {
        mdfSetValue(attrName, value);
    }


    public java.lang.Object refInvokeOperation(javax.jmi.reflect.RefObject operation, java.util.List args) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }


    public java.lang.Object refInvokeOperation(java.lang.String operationName, java.util.List args) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }


    /**
     * The metaobject and both packages are taken from the class proxy returned by refGetClass.
     */
    public javax.jmi.reflect.RefObject refMetaObject() {
        return this.refGetClass().refMetaObject();
    }


    public javax.jmi.reflect.RefPackage refImmediatePackage() {
        return this.refGetClass().refImmediatePackage();
    }


    public javax.jmi.reflect.RefPackage refOutermostPackage() {
        return this.refGetClass().refOutermostPackage();
    }


    public String refMofId() {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }


    /**
     * Filled on the first refGetClass call with the ImportClass proxy from the repository.
     */
    private MDFClass refClassCache = null;


    public javax.jmi.reflect.RefClass refGetClass() {
        if (refClassCache == null)
            refClassCache =
                    (MDFClass) repository.getMetaObject((ImportClass.class));
        return refClassCache;
    }


    public java.util.Collection refVerify(boolean recurse) {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }


    public List internalGetOppositeCollection(int id, Object value) {
        return super.internalGetOppositeCollection(id, value);
    }
}
