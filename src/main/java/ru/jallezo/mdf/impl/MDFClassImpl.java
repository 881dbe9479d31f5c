/*
 * Base implementation for MDF class proxies. It keeps the instances of one metaclass in a lazily
 * created live collection, and resolves its MOF metaobject by name from the outermost package's
 * "contents". It builds the all-of-type view from that metaobject plus all of its transitive
 * subtypes. Access checks go through the repository's rights management. When that is active,
 * per-class and per-attribute flags held by the repository say whether the cached read and write
 * answers are valid, and initCache fills them from the activator's authority provider on first
 * use. invalidateRightsManagementCache resets those flags so the next check reloads them.
 */
package ru.jallezo.mdf.impl;

import vellavex.mdf.IMDFModelAccess;
import vellavex.mdf.MDFActivator;
import vellavex.mdf.exception.GetAllOfTypeRuntimeException;

import com.elredor.generalStore.model.authority.IAuthorityProvider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.jmi.model.GeneralizableElement;
import javax.jmi.model.MofClass;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;

/**
 * Base implementation for MDF Classes.
 */
public abstract class MDFClassImpl extends MDFFeaturedImpl implements MDFClass {


    //--- special attributes for rights management

    private boolean _isRightsManagementInitialized = false;

    /**
     * @return if the rights of this class have already been loaded
     */
    protected boolean isRightsManagementInitialized() {
       // The flag lives in the repository, keyed by this class object, rather than in a field of
       // this instance.
       return repository.isRightsManagementInitialized(this);
    }

    /**
     * @param isRiInit whether the rights of this class are loaded
     */
    protected void setRightsManagementInitialized(boolean isRiInit) {
        repository.setRightsManagementInitialized(this, isRiInit);
    }

    /**
     * Per-attribute counterpart of the class flag: set by initCache(String) and cleared for every
     * attribute of this class by clearAttributesCache.
     */
    protected void setAttributeInitialized(String attrName, boolean isRiInit) {
        repository.setAttributeInitialized(this, attrName, isRiInit);
    }

    protected boolean isAttributeInitialized(String attrName) {
        return repository.isAttributeInitialized(this, attrName);
    }

    protected void clearAttributesCache() {
        repository.clearAttributesCache(this);
    }

    public MDFClassImpl(MDFOutermostPackageImpl container) {
        super(container);
    }



    private RefObject metaobject;

    /**
     * @see javax.jmi.reflect.RefBaseObject#refMetaObject()
     */
    @Override
    public RefObject refMetaObject() {
        // The metaobject is resolved once and then reused; if the package has no metaobject, the
        // field stays null and the lookup is retried on the next call.
        if (metaobject == null) {
            RefPackage pack = this.refImmediatePackage();
            RefObject outermostRefPackage = pack.refMetaObject();
            // The package's metaobject is cast to MDFObjectImpl, and its "contents" collection is
            // searched for the element whose name equals mdfGetMofName().
            if (outermostRefPackage != null) {
                // lookup metaobject for this class.
                metaobject =
                    MDFOutermostPackageImpl.lookup(
                        (Collection) ((MDFObjectImpl) outermostRefPackage).mdfGetValue("contents"),
                        this.mdfGetMofName());
            }
        }
        return metaobject;
    }

    /**
     * Name used by refMetaObject to find this class's metaobject among the package contents, so it
     * must match the MOF model exactly.
     */
    public abstract String mdfGetMofName();

    protected Collection allOfClass = null;

    /**
     * @see javax.jmi.reflect.RefClass#refAllOfClass()
     */
    @Override
    public synchronized Collection refAllOfClass() {
        // Both this method and addToAllClass create the collection on demand, and both are
        // synchronized on this, so callers always share a single collection.
        if (allOfClass == null) {
            ArrayList tmpCol = new ArrayList();
            allOfClass = new MDFRestrictedUnmodifiableLiveCol(tmpCol, repository);
        }
        return allOfClass;
    }

    /**
     * Registers an instance in the live collection returned by refAllOfClass; the cast assumes the
     * collection was created here, since the field is protected.
     */
    public synchronized void addToAllClass(MDFObject obj) {
            if (allOfClass == null) {
            ArrayList tmpCol = new ArrayList();
            allOfClass = new MDFRestrictedUnmodifiableLiveCol(tmpCol, repository);
            }

            ((MDFUnmodifiableLiveCol) allOfClass).internalAdd(obj);
    }

    /**
     * Does nothing if the collection was never created, because no instance can have been added
     * yet.
     */
    public synchronized void removeFromAllClass(MDFObject obj) {
        if (allOfClass != null) {
        ((MDFUnmodifiableLiveCol) allOfClass).internalRemove(obj);
        }
    }

    /**
     * @see javax.jmi.reflect.RefClass#refVerify(boolean)
     */
    @Override
    public Collection refVerify(boolean b) {

        throw new RuntimeException();
    }

    private Collection allOfType = null;

    private Set<String> _cachedTypeOfRelationNames;

    /**
     * @see javax.jmi.reflect.RefClass#refAllOfType()
     */
    @Override
    public Collection refAllOfType(IProgressMonitor monitor) {
        // When dynamic loading is enabled, first loads every persisted instance of this type, then
        // returns the in-memory all-of-type view.
        ensureAllTypesLoaded(monitor);
        return refAllLoadedOfType();
    }

    /**
     * @see javax.jmi.reflect.RefClass#refAllOfType()
     */
    @Override
    public Collection refAllOfType() {
        return refAllOfType(new NullProgressMonitor());
    }

    /**
     * Returns the class proxies of this type and all its subtypes.
     */
    @Override
    public Collection refAllLoadedOfType()
    {
        // Computed once and cached without synchronization. The set is seeded with this class's
        // own metaclass so the result includes it, and each MofClass is then mapped to its class
        // proxy via repository.getMetaObject.
        if (allOfType == null) {
            // collect the MOF classes
            final MofClass mdfClass = (MofClass) refMetaObject();
            Set<GeneralizableElement> subElements = new HashSet<GeneralizableElement>();
            subElements.add(mdfClass);
            collectSubtypes(mdfClass, subElements);

            // map the MOF elements to MDF classes
            List types = new ArrayList(subElements.size());
            for (Iterator<GeneralizableElement> iterator = subElements.iterator(); iterator.hasNext();) {
                MofClass clazz = (MofClass) iterator.next();
                types.add(repository.getMetaObject(clazz));
            }

            allOfType = new MDFAllTypeCollection(types);
        }

        return allOfType;
    }

    private void ensureAllTypesLoaded(IProgressMonitor monitor)
    {
        // Returns without touching storage when dynamic loading is off or no database is
        // available; any load failure is rethrown as GetAllOfTypeRuntimeException with a localized
        // message naming this class.
        if (!repository.isDynamicLoadEnabled()){
            return;
        }
        final IMDFModelAccess db = repository.getDB();
        if (db != null) {
            try {
                db.loadAllOfType(this.mdfGetInterfaceClass(), monitor);
            } catch (Exception e) {
                throw new GetAllOfTypeRuntimeException(Messages.getString("MDFClassImpl.refAllOfType.exception", refNLSName()), e);
            }
        }
    }

    private void collectSubtypes(GeneralizableElement element, Set sets)
    {
        Iterator subElements = element.getSubtypes().iterator();
        while (subElements.hasNext()) {
            GeneralizableElement generalizableElement = (GeneralizableElement) subElements.next();
            // Set.add returns false for an element already visited. With D a subtype of both B and
            // C under A, D is added and recursed into only once, which also stops the recursion.
            if (sets.add(generalizableElement)) {
                // since element was not yet contained in the set, collect the element's children
                collectSubtypes(generalizableElement, sets);
            }
        }
    }

    @Override
    public boolean hasReadAccess() {
        // With rights management inactive, read access is always granted and no rights are loaded.
        if (!repository.isRightsManagementActive()) {
            return true;
        }
        // not initialized, load rights from database
        if (!isRightsManagementInitialized()) {
            initCache();
        }
        return hasReadAccessCached();
    }

    @Override
    public boolean hasReadAccess(String attrName) {
        if(!repository.isRightsManagementActive()) {
            return true;
        }
        // not initialized, load rights from database
        if (!isAttributeInitialized(attrName))
        {
            initCache(attrName);
        }
        return hasReadAccessCached(attrName);
    }

    @Override
    public boolean hasWriteAccess(String attrName) {
        if (!repository.isRightsManagementActive()) {
            return true;
        }
        // not initialized, load rights from database
        if (!isAttributeInitialized(attrName))
        {
            initCache(attrName);
        }

        // Equivalent to returning hasWriteAccessCached(attrName) directly.
        if (hasWriteAccessCached(attrName)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hasWriteAccessIfNothingLocked(String attrName) {
        if (!repository.isRightsManagementActive()) {
            // Unlike the other checks, this one returns false when rights management is inactive.
            return false;
        }
        if (!isAttributeInitialized(attrName))
        {
            initCache(attrName);
        }

        if (hasWriteAccessIfNoLockedCached(attrName)) {
            return true;
        } else {
            return false;
        }

    }


    @Override
    public boolean hasWriteAccess() {
        if (!repository.isRightsManagementActive())
        {
            return true;
        }
        // not initialized, load rights from database
        if (!isRightsManagementInitialized()) {
            initCache();
        }
        return hasWriteAccessCached();
    }

    @Override
    public void invalidateRightsManagementCache(){
        // force cache refresh by only marking rights management as not yet initialized.
        setRightsManagementInitialized(false);
        // Attribute flags are cleared as well, so both class and attribute rights are reloaded on
        // the next check; the cached values stay in place until initCache overwrites them.
        clearAttributesCache();
    }

    private void initCache() {
        // Defaults to true, so with no activator or no provider both read and write are allowed at
        // class level.
        boolean hasRA = true;
        boolean hasWa = true;
        {
            IAuthorityProvider provider = null;
            final MDFActivator mdfActivator = MDFActivator.getDefault();
            if (mdfActivator != null) {
                provider = mdfActivator.getAuthorityProvider();
            }
            if (provider != null) {
                RefEnum authority = provider.getMetaClassAuthority(this);
                // Access is granted only if the class's authority value is contained in the
                // provider's read set or write set, respectively.
                hasRA = provider.getReadAccessEnumSet().contains(authority);
                hasWa = provider.getWriteAccessEnumSet().contains(authority);
            }
        }
        setReadAccessCache(hasRA);
        setWriteAccessCached(hasWa);
        setRightsManagementInitialized(true);
    }

    private void initCache(String attrName) {
        IAuthorityProvider provider = null;
        final MDFActivator mdfActivator = MDFActivator.getDefault();
        if (mdfActivator != null) {
            provider = mdfActivator.getAuthorityProvider();
        }

        // Defaults to false, so without a provider every attribute check is denied, unlike the
        // class-level defaults in initCache().
        boolean hasRA = false;
        boolean hasWoNl = false;
        boolean hasWa = false;

        if (provider != null) {
            RefEnum authority = provider.getMetaAttributeAuthority(this, attrName);
            // A null authority grants read and write, while write-without-lock stays false.
            if (authority == null) {
                hasRA = true;
                hasWa = true;
            } else {
                hasRA = provider.getReadAccessEnumSet().contains(authority);
                hasWa = provider.getWriteAccessEnumSet().contains(authority);
                hasWoNl = provider.isWriteWithoutLock(this, attrName);
            }
        }
        setWriteAccessCached(hasWa, attrName);
        setWriteAccessIfNoLockedCached(hasWoNl, attrName);
        setReadAccessCached(hasRA, attrName);
        // The initialized flag is set only after all three cached values have been written.
        setAttributeInitialized(attrName, true);
    }

    @Override
    public Set<String> mdfGetCachedTypeOfRelationNames() {
        // Returns null if the names were never set, otherwise a read-only view of the stored set,
        // so later changes to the set passed to the setter remain visible.
        return _cachedTypeOfRelationNames == null ? null : Collections.unmodifiableSet(_cachedTypeOfRelationNames);
    }

    public void mdfSetCachedTypeOfRelationNames(Set<String> typeOfRelationNames) {
        this._cachedTypeOfRelationNames = typeOfRelationNames;
    }

    @Override
    public MDFRelationInfo mdfGetRelationInfo(String relationName) {
        // Returns null for every relation name at this level.
        return null;
    }

    public void writeArtifacts(ObjectOutputStream out, MDFOutermostPackageImpl.SerializationEnvironment env) throws IOException {
        throw new UnsupportedOperationException("serialization is not supported");
    }

    public void writeRelations(ObjectOutputStream out, MDFOutermostPackageImpl.SerializationEnvironment env) throws IOException {
        throw new UnsupportedOperationException("serialization is not supported");
    }

    public void readArtifacts(MDFOutermostPackageImpl.SerializationEnvironment env, ObjectInputStream in, int artifactsLength) throws IOException, ClassNotFoundException {
        throw new UnsupportedOperationException("serialization is not supported");
    }

    public void readRelations(MDFOutermostPackageImpl.SerializationEnvironment env, ObjectInputStream in) throws IOException {
        throw new UnsupportedOperationException("serialization is not supported");
    }

    @Override
    public MDFObject newInstance()  {
        // Delegates creation to the repository, keyed by the instance interface class rather than
        // the class proxy's own interface.
        return repository.create(this.mdfGetInstanceInterfaceClass());
    }

    @Override
    public String mdfGetNSUriOfFeature(String featureName) {
        throw new UnsupportedOperationException("namespace for feature is not supported");
    }
}
