package ru.jallezo.mdf.impl;

import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerInstance;
import vellavex.core.mm.container.MContainerInstanceImpl;
import vellavex.core.mm.container.MContainerType;
import vellavex.core.mm.container.MContainerTypeImpl;
import vellavex.log.Log;
import vellavex.mdf.util.UUIDFactory;
import vellavex.utilities.ObjectUtils;
import vellavex.utilities.collections.HashSet;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import ru.jallezo.mdf.ext.IMDFAutoValueSetter;
import ru.jallezo.mdf.ext.IMDFModifyCloneService;
import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;

public abstract class MDFObjectImpl extends MDFFeaturedImpl implements MDFObject, IAdaptable {
    /**
     * Method handles are resolved once when the class loads. They identify the internal setters
     * passed on as change records, such as the switch handle used when the UUID changes.
     */
    private static Method setxmiid_method = mdfGetMethod1(MDFObjectImpl.class, "mdfInternalSetXmiId", String.class);
    private static Method setuuid_method = mdfGetMethod1(MDFObjectImpl.class, "mdfInternalSetUUID", String.class);
    private static Method switchuuid_method = mdfGetMethod1(MDFObjectImpl.class, "mdfInternalSwitchUUID", String.class);

    private static Method _globalWorkingDirectorySetMethod = mdfGetMethod1(MDFObjectImpl.class,
            "mdfSetGlobalWorkingDirectory", String.class);
    private static Method _nameUniquenessSuffixSetMethod = mdfGetMethod1(MDFObjectImpl.class,
            "mdfSetNameUniquenessSuffix", String.class);
    public static Method _personalWorkingDirectorySetMethod = mdfGetMethod1(MDFObjectImpl.class,
            "mdfSetPersonalWorkingDirectory", String.class);

    /**
     * Names of attributes kept internal. The list is public and mutable, so additions affect every
     * user.
     */
    public static List<String> INTERNAL_ATTRIBUTES = new ArrayList(Arrays.asList(new String[] { "UUID", "XMIID", "globalWorkingDirectory", "personalWorkingDirectory", "nameUniquenessSuffix" }));

    private String _uuid = null;

    protected Object _mdfElementOwner = null;
    private MDFRelationInfo _mdfElementOwnerRelationInfo = null;

    private String _xmiId;

    /**
     * The container of this element; may be null if it has not been
     * created yet.
     */
    protected MContainer<?> _mdfContainer;

    /**
     * Method handles for the remove and recover steps of deletion.
     */
    private static Method remove_method = mdfGetMethod0(MDFObjectImpl.class, "internalRedoRemove");
    private static Method recover_method = mdfGetMethod0(MDFObjectImpl.class, "internalUndoRemove");

    protected MDFClass _metaClass = null;

    private static Set<IMDFModifyCloneService> _modifyCloneServices = null;
    private static Set<IMDFAutoValueSetter> _autoValueSetters = null;

    /**
     * Ctor.
     */
    public MDFObjectImpl(MDFOutermostPackageImpl outermostPackage) {
        // Delegates with no container type, a root and no fresh UUID. A container is then created
        // only if a possible container root still has none after construction.
        this(outermostPackage, null, true, null);

        if (outermostPackage.hasReusableContainerSupport() && mdfIsPossibleMDFContainerRoot()) {
            if (_mdfContainer == null) {
                handleMDFContainerCreation(outermostPackage, null, true, false);
            }
        }
    }

    public MDFObjectImpl(MDFOutermostPackageImpl outermostPackage, String uuid, String xmiId) {
        super(outermostPackage);

        _uuid = uuid;
        _xmiId = xmiId;

        // This constructor registers the element under the given identifiers only. It skips the
        // rights check, root registration, scope handling, creation events and class extent.
        repository.enlistArtifact(uuid, xmiId, this);
    }

    /**
     * Ctor.
     * <p>
     * <p>
     * Note: the containerTuype may be null then the container will not be
     * initialized here but elsewhere.
     * </p>
     */
    @Deprecated
    protected MDFObjectImpl(MDFOutermostPackageImpl outermostPackage,
                            MContainerType<?> containerType, boolean createRoot, boolean createUUID) {
        super(outermostPackage);

        // Creation rights are checked before the element is added anywhere, so a refused creation
        // leaves no trace in the repository.
        checkCreationRightsInRightsmanagement();

        repository.addRoot(this);

        if (outermostPackage.hasReusableContainerSupport()) {
            if (mdfIsPossibleMDFContainerRoot()) {
                handleMDFContainerCreation(outermostPackage, containerType, createRoot, createUUID);
            }
        }

        if (repository.getMdfScopeHandler().isAddingNewArtifactsToScope()) {
            setInScope(true);
        }

        // Listeners and the log are notified only after the container and scope are set up. The
        // element is added to its class extent last.
        fireCreated();
        logCreate();

        addToProxy(this);
    }

    /**
     * Ctor.
     * <p>
     * <p>
     * Note: the containerTuype may be null then the container will not be
     * initialized here but elsewhere.
     * </p>
     */
    public MDFObjectImpl(MDFOutermostPackageImpl outermostPackage,
                         MContainerType<?> containerType, boolean createRoot, String preferedBranch) {
        super(outermostPackage);

        checkCreationRightsInRightsmanagement();

        repository.addRoot(this);

        if (outermostPackage.hasReusableContainerSupport()) {
            if (mdfIsPossibleMDFContainerRoot()) {
                handleMDFContainerCreation(outermostPackage, containerType, createRoot, preferedBranch);
            }
        }

        if (repository.getMdfScopeHandler().isAddingNewArtifactsToScope()) {
            setInScope(true);
        }

        fireCreated();
        logCreate();
        addToProxy(this);
    }

    @Deprecated
    protected void handleMDFContainerCreation(MDFOutermostPackageImpl outermostPackage,
                                              MContainerType<?> containerType, boolean createRoot, boolean createUUID) {
        // A true createUUID turns into a freshly generated UUID passed as the preferred branch. A
        // false value passes null.
        handleMDFContainerCreation(outermostPackage, containerType, createRoot, createUUID
                ? UUIDFactory.createUUID()
                : null);
    }

    protected void handleMDFContainerCreation(MDFOutermostPackageImpl outermostPackage,
                                              MContainerType<?> containerType, boolean createRoot, String preferedBranch) {
        // The base version only joins an existing type. With a null type the container stays unset
        // until a subclass or a later step creates it.
        if (containerType != null) {
            containerType.mdfAddContainedElement(this);
        }
    }

    private void addToProxy(MDFObject element) {
        final MDFClassImpl mdfClass = (MDFClassImpl) refGetClass();
        mdfClass.addToAllClass(element);
    }

    private void removeFromProxy(MDFObject element) {
        final MDFClassImpl mdfClass = (MDFClassImpl) refGetClass();
        mdfClass.removeFromAllClass(element);
    }

    /**
     * Delete this object in its context.
     */
    @Override
    public final void refDelete() {
        mdfDeleteInContext();
    }

    @Override
    public final String mdfGetTypeUUID() {
        // All UUID accessors parse the composed UUID on each call. The stored string is the single
        // source of these parts.
        return ComposedUUIDParser.extractObjectUUID(_uuid);
    }

    @Override
    public String mdfGetVersionID() {
        return ComposedUUIDParser.extractVersionID(_uuid);
    }

    @Override
    public String mdfGetRevision() {
        return ComposedUUIDParser.extractRevison(_uuid);
    }

    @Override
    public String mdfGetBranch() {
        return ComposedUUIDParser.extractBranchUUID(_uuid);
    }

    @Override
    public String mdfGetReusageUUID() {
        return ComposedUUIDParser.extractContextUUID(_uuid);
    }

    @Override
    public String mdfGetBranchDisplayName() {
        // Falls back to the raw branch UUID when the repository knows no name for it.
        String branch = mdfGetBranch();
        String branchName = repository.getBranchName(branch);
        if (branchName == null) {
            return branch;
        }
        return branchName;
    }

    public String mdfGetBranchNameNoDefault() {
        String branch = mdfGetBranch();
        String branchName = repository.getBranchName(branch);
        // Unlike the display variant, this returns null when the branch has no name.
        return branchName;
    }

    /**
     * Parses the given UUID and switches this element to it.
     */
    public final void mdfInternalSwitchUUID(String uuid) {
        mdfInternalSwitchUUID(ComposedUUIDParser.parseComposedUUID(uuid));
    }

    /**
     * Switches this element to the given UUID, updating its containers first.
     */
    public final void mdfInternalSwitchUUID(ComposedUUID uuid) {
        String newUuid = uuid.toString();
        // Switching to the UUID the element already has is a no-op, so a repeated call fires no
        // change and touches no container.
        if (newUuid.equals(_uuid)) {
            return;
        }

        ComposedUUID oldUuid = ComposedUUIDParser.parseComposedUUID(_uuid);
        // A version-object-root may change branch, revision or sequence, but never its context
        // UUID. The check compares the parsed old value against the new one, with null treated as
        // equal to null.
        if (oldUuid.isRoot()) {
            if (!ObjectUtils.equalsSafely(uuid.getContextUUID(), oldUuid.getContextUUID())) {
                throw new IllegalArgumentException("Element with UUID: " + _uuid
                        + " cannot be moved to another context (" + newUuid
                        + ") as it is a version-object-root");
            }
        }

        // New UUIDs must be unique in the repository. This check runs before any container is
        // touched, so a rejected switch leaves everything unchanged.
        if (repository.getElementByUUID(newUuid) != null) {
            throw new IllegalArgumentException("Element with UUID: " + newUuid
                    + " already exists in the repository");
        }

        // first update containers
        // then update identifier

        if (!ObjectUtils.equalsSafely(uuid.getContextUUID(), oldUuid.getContextUUID())) {
            mdfInternalSwitchUUIDForChangedContext(uuid, newUuid);
        } else {
            mdfInternalSwitchUUIDForUnchangedContext(uuid, oldUuid);
        }

        // For a container root, the local reuse sequence is kept identical in the UUID and the
        // container instance. It is only written when the two differ.
        if (mdfGetMDFContainer() instanceof MContainerInstance
                && mdfIsMDFContainerRoot()
                && ((MContainerInstance<?>) mdfGetMDFContainer()).mdfGetLocalReuseSequence() != uuid
                .getLocalReuseSequence()) {
            ((MContainerInstance<?>) mdfGetMDFContainer()).mdfSetLocalReuseSequence(uuid.getLocalReuseSequence());
        }

        // now the object can change its own uuid
        mdfInternalSetUUIDWithoutCheck(newUuid, switchuuid_method);
    }

    /**
     * Switches the UUID without changing its context. There are two possible
     * cases: The element is the root of a MDFContainer. In this case the
     * container-state has to be set (including branch, revision and
     * modification aspect). The other possibility is, that the element it an
     * MDFContained in a container.
     *
     * @param uuid
     */
    protected void mdfInternalSwitchUUIDForUnchangedContext(ComposedUUID uuid, ComposedUUID oldUuid) {
        if (_mdfContainer == null) {
            mdfInternalSwitchUUIDForUnchangedContextForUnknownMDFContainer(uuid, oldUuid);
        } else {
            mdfInternalSwitchUUIDForUnchangedContextForKnownMDFContainer(uuid);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void mdfInternalSwitchUUIDForUnchangedContextForUnknownMDFContainer(ComposedUUID uuid,
            ComposedUUID oldUuid) {
        // Only a switch to a root UUID needs a container here. A contained element with no known
        // container is left as it is.
        if (uuid.isRoot()) {
            if (oldUuid.isRoot()) {
                // An element that already had a root UUID must already own a container, so
                // reaching this point with none is an inconsistent state.
                throw new IllegalStateException(MessageFormat.format(
                        "tried to switch UUID from {0} to {1} on {2}:{3} without a set MDFContainer", oldUuid, uuid,
                        ((mdfGetFeatureOfNameAttribute() == null) ? "anonymous" : refGetElementName()),
                        ((MDFClassImpl) refGetClass()).mdfGetMofName()));
            }

            // The context part of the UUID names the container instance and the version part names
            // the container type. The four branches below cover every combination of the two
            // existing or not.
            String context = uuid.getContextUUID();
            String objectType = uuid.getVersionID();
            MContainerType containerType = repository.getReusableContainerByUUID(objectType);
            MContainerInstance containerInstance = repository.getReusedContainerByUUID(context);
            if (containerType == null && containerInstance == null) {
                // create the container with the name from the uuid
                handleMDFContainerCreation(repository, null, true, context);
                // remove from container types
                repository.removeReusableContainer(_mdfContainer.mdfGetContainerType());
                // change the ID of the objecttype
                ((MContainerTypeImpl) _mdfContainer.mdfGetContainerType()).setUUID(objectType);
                // re-add the type to the repository
                repository.addReusableContainer(_mdfContainer.mdfGetContainerType());

            } else if (containerType != null && containerInstance != null) {
                // both exist. So the instance stays and the new elements
                // just goes into it.
                containerInstance.mdfSetRoot(this);
                containerInstance.mdfAddContainedElement(this);
                _mdfContainer = containerInstance;

            } else if (containerType != null) {
                // the containertype exists. We have to create a new
                // containerinstance
                containerInstance = containerType.mdfNewInstance();

                // Now renaming the container instance with the new name
                ((MContainerInstanceImpl) containerInstance).setUUID(context);

                repository.addReusedContainer(containerInstance);
                containerInstance.mdfSetRoot(this);
                containerInstance.mdfAddContainedElement(this);
                _mdfContainer = containerInstance;

            } else {
                // the instance exists but the type does not exist
                handleMDFContainerCreation(repository, null, true, null);
                // The type is missing but the instance exists: a temporary container is built only
                // to supply a root type. The existing instance then takes this element as its
                // root.
                internalSwitchRootOfContainerInstance(containerInstance);
                _mdfContainer = containerInstance;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void internalSwitchRootOfContainerInstance(MContainerInstance<?> containerInstance) {
        ((MContainerInstanceImpl) containerInstance)
                .switchRoot(_mdfContainer.mdfGetRootType(), this);
        containerInstance.mdfSetRoot(this);
        containerInstance.mdfAddContainedElement(this);
    }

    protected void mdfInternalSwitchUUIDForUnchangedContextForKnownMDFContainer(ComposedUUID uuid) {

        @SuppressWarnings("unchecked")
        MContainerTypeImpl containerType = (MContainerTypeImpl) _mdfContainer.mdfGetContainerType();
        // A null and an empty branch or revision count as equal. Nothing is moved if only that
        // representation differs.
        if (!ObjectUtils.equalsWithDefaultValue(containerType.mdfGetBranch(), uuid.getBranchUUID(), "")
                || !ObjectUtils.equalsWithDefaultValue(containerType.mdfGetRevision(), uuid.getRevision(), "")) {

            if (!(_mdfContainer instanceof MContainerInstance)) {
                Log.errorMessage(
                        "{0}:{1} is no re-used object ( {3} ) and can therefore not be switched to uuid {2}",
                        new Object[] { getUUID(), getXMIID(), uuid.toString(), this });
            }

            MContainerInstanceImpl containerInstance = (MContainerInstanceImpl) _mdfContainer;
            containerInstance.mdfSetLocalReuseSequence(uuid.getLocalReuseSequence());
            // The instance leaves its old type before a new type is looked up. This way the
            // emptiness test below sees the old type without it.
            containerType.mdfRemoveInstance(containerInstance);

            // The key of the target type is the root's UUID with the new branch and revision, no
            // context, sequence -1 and the root flag set. For example, a root at revision 3 on
            // branch B switched to revision 4 looks up the root UUID with revision 4, branch B,
            // context null and sequence -1.
            ComposedUUID rootUuid = ComposedUUIDParser.parseComposedUUID(((MDFObject) containerInstance
                    .mdfGetRoot()).mdfGetUUID());
            rootUuid.setRevision(uuid.getRevision());
            rootUuid.setBranchUUID(uuid.getBranchUUID());
            rootUuid.setContextUUID(null);
            rootUuid.setLocalReuseSequence(-1);
            rootUuid.setRoot(true);

            // search a proper reusable container
            MContainerType newContainerType = repository.getReusableContainerByUUID(rootUuid.toString());
            if (newContainerType != null) {
                // match found, add this instance and proceed
                newContainerType.mdfAddInstance(containerInstance);
            } else {
                // no matching reusable container found, create a new one
                newContainerType = containerType.clone();
                newContainerType.setUUID(rootUuid.toString());
                newContainerType.mdfSetBranch(uuid.getBranchUUID());
                newContainerType.mdfSetRevision(uuid.getRevision());
                newContainerType.mdfAddInstance(containerInstance);
                // add the new reusable container as a new
                // reusable container
                mdfGetOutermostPackage().addReusableContainer(newContainerType);
            }
            // The old type is dropped only once it holds neither contained elements nor instances.
            if ((containerType.mdfGetContainedSize() == 0) && (containerType.mdfGetInstances().size() == 0)) {
                containerType.mdfInternalRemoveContainer();
            }

        }
    }

    protected void mdfInternalSwitchUUIDForChangedContext(ComposedUUID uuid, String newUuid) {
        // The new UUID delivers another objecttype as it has a new
        // contextUUID. So the complete container has to be switched
        // to a newly created container and the container instance
        // assigned to this life container instance should be merged
        // with the already existent container.
        if (uuid.isRoot()) {
            // The element leaves its current container first, so it is not counted among the
            // elements of two containers.
            if (mdfGetMDFContainer() != null) {
                mdfGetMDFContainer().mdfRemoveContainedElement(this);
            }
            MContainerInstance<MDFObject> oldContainer = mdfGetOutermostPackage().getReusedContainerByUUID(
                    uuid.getContextUUID());
            Set<MDFObject> containedElements = Collections.emptySet();
            if (oldContainer != null) {
                // The contents are copied before the old container is emptied. Otherwise the set
                // handed to the new container would be cleared with it.
                containedElements = new HashSet<MDFObject>(oldContainer.mdfGetContained());
                oldContainer.mdfRemoveAllContainedElement();
                repository.removeReusedContainer(oldContainer);
            }

            handleMDFContainerCreation(repository, null, true, uuid.getContextUUID());
            MContainerInstance<?> newContainer = (MContainerInstance<?>) mdfGetMDFContainer();
            // Creation is a no-op for classes whose handleMDFContainerCreation does not build a
            // container. Such an element cannot become a root in another context.
            if (newContainer == null) {
                throw new IllegalArgumentException("Element with UUID: " + _uuid
                        + " cannot be moved to another context (" + newUuid
                        + ") as it could NOT be a version-object-root");
            }
            newContainer.mdfAddAllToContainedElement(containedElements);

            MContainerType<?> containerType = newContainer.mdfGetContainerType();
            repository.removeReusableContainer(containerType);
            // The type is taken out of the repository, renamed to the version part of the new UUID
            // and re-added, so the repository's index by UUID stays current.
            containerType.setUUID(ComposedUUIDParser.extractVersionID(uuid));
            repository.addReusableContainer(containerType);

            mdfInternalSetUUID(newUuid, false);
        }
        // the UUID of a contained element is switched:
        // merely remove the element from its former container and
        // add it to the currently existent container.
        else if (_mdfContainer != null) {
            MContainerInstance<MDFObject> containerInstance = mdfGetOutermostPackage()
                    .getReusedContainerByUUID(uuid.getContextUUID());
            if (containerInstance == null) {
                // If no instance exists yet for the new context, a new one is made here. This step
                // does not register it in the repository.
                containerInstance = new MContainerInstanceImpl<MDFObject>(MDFObject.class, mdfGetOutermostPackage());
            }
            _mdfContainer.mdfRemoveContainedElement(this);
            containerInstance.mdfAddContainedElement(this);
            _mdfContainer = containerInstance;
        }
    }

    /**
     * Only container roots with a UUID are affected. The UUID and the container's sequence are
     * each updated only when they differ from the given value.
     */
    public final void mdfChangeLocalReuseSequence(int localReuseSequence) {
        if (_uuid != null) {
            if (mdfIsMDFContainerRoot()) {
                ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(_uuid);
                if (composedUUID.getLocalReuseSequence() != localReuseSequence) {
                    composedUUID.setLocalReuseSequence(localReuseSequence);
                    mdfInternalSetUUIDWithoutCheck(composedUUID.toString());
                }
                if (mdfGetMDFContainer().mdfGetLocalReuseSequence() != localReuseSequence) {
                    mdfGetMDFContainer().mdfSetLocalReuseSequence(localReuseSequence);
                }

            }
        }
    }

    /**
     * Shared handles to the list mutators, used to identify list changes for undo and redo.
     */
    public static final Method _setAtMethod = mdfGetMethod2(MDFFeatureListImpl.class, "setUndoRedo", int.class,
            Object.class);
    public static final Method _addAtMethod = mdfGetMethod2(MDFFeatureListImpl.class, "addUndoRedo", int.class,
            Object.class);
    public static final Method _addMethod = mdfGetMethod1(MDFFeatureListImpl.class, "add", Object.class);
    public static final Method _removeAtMethod = mdfGetMethod2(MDFFeatureListImpl.class, "removeUndoRedo", int.class,
            Object.class);
    public static final Method _removeMethod = mdfGetMethod1(MDFFeatureListImpl.class, "remove", Object.class);

    private static final MDFObject[] EMPTY_MDFOBJECT_ARRAY = new MDFObject[] {};

}
