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
import vellavex.core.mm.container.MContainerImpl;
import vellavex.mdf.dblayer.IDynamicLoadService;
import vellavex.mdf.modification.ModifiableState;
import vellavex.mdf.util.UUIDCompareUtil;
import vellavex.utilities.uuid.UUIDPool;
import com.elredor.generalStore.model.MDFDuplicateUUIDException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import javax.jmi.model.AttributeKindEnum;
import javax.jmi.reflect.RefObject;
import almeRel.ChangeTrackable;
import ru.jallezo.mdf.ext.MDFObjectWrapper;
import vellavex.mdf.IMDFModelAccess;
import vellavex.mdf.modification.ModifiableUtils;
import vellavex.mdf.scope.IMDFScopeHandler;
import vellavex.mdf.scope.MDFScopeUtil;
import vellavex.utilities.concurrent.ICallable;
import com.elredor.generalStore.model.GIllegalModelAccessException;
import com.elredor.generalStore.model.MDFDuplicateXMIIDException;
import java.util.EnumSet;
import javax.jmi.reflect.InvalidObjectException;
import ru.jallezo.mdf.ext.IIgnoreCheckInStatesAndLocksResult;
import ru.jallezo.mdf.ext.MDFFeatured;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.event.MDFRefusedActionEvent;
import java.lang.reflect.Constructor;
import java.util.LinkedList;
import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.MofClass;
import javax.jmi.model.Reference;
import javax.jmi.reflect.ClosureViolationException;
import javax.jmi.reflect.CompositionCycleException;
import javax.jmi.reflect.RefEnum;
import almeRel.AdapterRegistry;
import ru.jallezo.mdf.ext.IMDFNameProvider;
import ru.jallezo.mdf.ext.event.MDFFeatureEvent;
import ru.jallezo.mdf.ext.event.RefuseReason;
import vellavex.mdf.MDFActivator;
import vellavex.mdf.mmregistry.IMDFMetamodelMetadata;
import vellavex.mdf.modification.ModifiableObjectWrapper;
import vellavex.utilities.caching.TempCacheRegistry;
import com.elredor.generalStore.model.MDFRuntimeException;
import com.elredor.generalStore.model.UnsupportedReuseException;
import com.elredor.generalStore.model.authority.IAuthorityProvider;
import com.elredor.generalStore.utilities.mofmodel.MDFAccessUtility;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import vellavex.core.mm.container.MDFDeleteChange;
import vellavex.core.mm.container.MDFRelationChange;
import vellavex.utilities.Pair;
import vellavex.utilities.uuid.UUIDUtility;
import com.elredor.generalStore.model.MDFDuplicateInSameVersionObjectException;
import vellavex.core.mm.container.AbstractMDFModelChange;
import vellavex.core.mm.container.MDFAttributeChange;
import vellavex.core.mm.container.MDFCreateChange;
import vellavex.core.mm.container.MDFObjectFlagChange;
import vellavex.core.mm.container.ModelChangeVisitor;
import vellavex.utilities.concurrent.CallableAdapter;
import javax.jmi.model.AttributeKind;
import vellavex.mdf.exception.InvisibleChildrenException;
import vellavex.mdf.exception.InvisibleContextReuseException;
import vellavex.utilities.collections.Ref;
import com.elredor.generalStore.utilities.MDFMorphPurposeEnum;
import javax.jmi.model.Association;
import ru.jallezo.mdf.ext.MDFReuseUnit;
import ru.jallezo.mdf.ext.MDFReuseUnitBoundaryIntegration;
import ru.jallezo.mdf.ext.MDFReuseUnitCoreIntegration;
import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.mdf.exception.InvisibleReuseException;
import vellavex.utilities.status.ResultStatus;
import com.elredor.generalStore.model.GCheckOutViolationOfCommonParentException;
import com.elredor.generalStore.model.GIllegalOppositeObjectAccessException;
import com.elredor.generalStore.model.GIllegalReuseException;
import com.elredor.generalStore.model.GModelBridgeException;
import com.elredor.generalStore.model.MDFReuseUnitConstraintViolationException;
import javax.jmi.model.Tag;
import javax.jmi.reflect.RefPackage;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import ru.jallezo.mdf.ext.MDFCleanConfiguration;
import ru.jallezo.mdf.ext.MDFCleanFailures;
import ru.jallezo.mdf.ext.MDFTag;
import vellavex.mdf.MDFNoReadAccessProxy;
import vellavex.mdf.MDFObjectProxy;
import vellavex.mdf.reuseUnit.IReuseUnitService;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import ru.jallezo.mdf.ext.MDFVolatileMap;
import vellavex.mdf.filesupport.IMDFResource;
import vellavex.mdf.filesupport.workingdir.WorkingDirectoryInformation;
import vellavex.mdf.util.MDFContextUtil;
import com.elredor.generalStore.model.MDFOwnershipEnum;
import com.elredor.generalStore.model.MDFOwnershipViolationException;
import org.eclipse.core.runtime.IPath;
import org.xml.sax.SAXException;
import ru.jallezo.mdf.ext.MDFFile;
import ru.jallezo.mdf.ownership.OwnershipUtilMdf;
import ru.jallezo.mdf.ownership.impl.AttributeOwnershipValidationInfo;
import ru.jallezo.mdf.ownership.impl.DetailedOwnershipEvaluator;
import ru.jallezo.mdf.ownership.impl.OwnershipEvaluator;
import ru.jallezo.mdf.ownership.impl.OwnershipRangeCalculator;
import vellavex.mdf.AbstractMDFObjectProxy;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class MDFObjectImpl extends MDFFeaturedImpl implements MDFObject, IAdaptable {
    /**
     * Resolved once when the class loads and passed to logPropertySet with the old and new value
     * whenever the matching identifier changes: setxmiid_method by mdfInternalSetXmiId,
     * setuuid_method by the public unchecked UUID setter, and switchuuid_method by the final step
     * of mdfInternalSwitchUUID.
     */
    private static Method setxmiid_method = mdfGetMethod1(MDFObjectImpl.class, "mdfInternalSetXmiId", String.class);
	private static Method setuuid_method = mdfGetMethod1(MDFObjectImpl.class, "mdfInternalSetUUID", String.class); 
    private static Method switchuuid_method = mdfGetMethod1(MDFObjectImpl.class, "mdfInternalSwitchUUID", String.class);

    /**
     * Handles for the two context-attribute setters; mdfSetGlobalWorkingDirectory and
     * mdfSetNameUniquenessSuffix pass them to logPropertySet when a value actually changes and
     * undo is needed.
     */
    private static Method _globalWorkingDirectorySetMethod = mdfGetMethod1(MDFObjectImpl.class,
            "mdfSetGlobalWorkingDirectory", String.class);
    private static Method _nameUniquenessSuffixSetMethod = mdfGetMethod1(MDFObjectImpl.class,
            "mdfSetNameUniquenessSuffix", String.class);

    /**
     * Handle for mdfSetPersonalWorkingDirectory, which passes it to logPropertySet when undo is
     * needed.
     */
    public static Method _personalWorkingDirectorySetMethod = mdfGetMethod1(MDFObjectImpl.class,
            "mdfSetPersonalWorkingDirectory", String.class);

    /**
     * Names of the identity and context attributes managed by this class itself; the two working
     * directories and the suffix are intercepted by mdfGetValue, mdfSetValue and mdfGetFeatureType
     * before anything reaches the superclass, while UUID and XMIID have dedicated setters.
     */
    public static List<String> INTERNAL_ATTRIBUTES = new ArrayList(Arrays.asList(new String[] { "UUID", "XMIID", "globalWorkingDirectory", "personalWorkingDirectory", "nameUniquenessSuffix" }));

    /**
     * Composed UUID string; the mdfGet accessors parse it on every call to extract the object,
     * version, revision, branch and context parts. It is null until first assigned and is set back
     * to null by internalRedoRemove; every assignment passes through
     * mdfInternalSetUUIDWithoutCheck so the repository index stays keyed by the current value.
     */
    private String _uuid = null;
	
	protected Object _mdfElementOwner = null; // the element this element is an owned composite of
    /**
     * Describes the owning relation: its opposite role name is the owner's feature that holds this
     * element. It is set and cleared together with _mdfElementOwner in mdfSetElementOwner, cleared
     * by detachModelReferences and restored by readRelations.
     */
    private MDFRelationInfo _mdfElementOwnerRelationInfo = null;

    /**
     * XMI id; null means not yet assigned, which refIsNewObject treats as a new object.
     * mdfGenXmiId and getXMIID assign one lazily, and every change passes through
     * mdfInternalSetXmiId.
     */
    private String _xmiId;

    /**
     * The container of this element; may be null if it has not been
     * created yet.
     */
    protected MContainer<?> _mdfContainer;

    /**
     * Reflective handles to the two halves of a deletion; logCreate and logRemove hand them to
     * enlistUndo in opposite orders.
     */
    private static Method remove_method = mdfGetMethod0(MDFObjectImpl.class, "internalRedoRemove");
    private static Method recover_method = mdfGetMethod0(MDFObjectImpl.class, "internalUndoRemove");

    protected MDFClass _metaClass = null;

	/**
	 * services notified after an object has been cloned
	 */
	private static Set<IMDFModifyCloneService> _modifyCloneServices = null;
    /**
     * Auto-value setter services, looked up lazily from the OSGi service registry by
     * ensureAutoValueSettersInitialized; the field is static, so one set is shared by all
     * instances.
     */
    private static Set<IMDFAutoValueSetter> _autoValueSetters = null;

    /**
     * Ctor.
     */
    public MDFObjectImpl(MDFOutermostPackageImpl outermostPackage) {
        // Delegates with no container type, createRoot true and no UUID. The delegated constructor
        // already calls handleMDFContainerCreation under the same condition, so this block only
        // makes a second attempt through the deprecated boolean overload when the first left
        // _mdfContainer unset.
        this(outermostPackage, null, true, null);

        if (outermostPackage.hasReusableContainerSupport() && mdfIsPossibleMDFContainerRoot()) {
            if (_mdfContainer == null) {
                handleMDFContainerCreation(outermostPackage, null, true, false);
            }
        }
    }

    /**
     * Lightweight constructor that only stores the given identifiers and enlists the object under
     * them; unlike the other constructors it runs no creation-rights check, no root registration,
     * no container creation, no scope marking, no creation event and no undo logging.
     */
    public MDFObjectImpl(MDFOutermostPackageImpl outermostPackage, String uuid, String xmiId) {
        super(outermostPackage);

        _uuid = uuid;
        _xmiId = xmiId;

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

        // The rights check comes first, so a refused creation throws
        // IllegalAuthorityCreateException before the object is registered anywhere in the
        // repository.
        checkCreationRightsInRightsmanagement();

        // A new element has no composite owner yet, so it starts as a repository root;
        // mdfSetElementOwner removes it from the roots once an owner is set.
        repository.addRoot(this);

        // Only classes whose mdfIsPossibleMDFContainerRoot answers true get a container here; this
        // base class answers false.
        if (outermostPackage.hasReusableContainerSupport()) {
            if (mdfIsPossibleMDFContainerRoot()) {
                handleMDFContainerCreation(outermostPackage, containerType, createRoot, createUUID);
            }
        }

        // New elements join the active scope only while the scope handler is collecting newly
        // created artifacts.
        if (repository.getMdfScopeHandler().isAddingNewArtifactsToScope()) {
            setInScope(true);
        }

        // Notification order after the container exists: creation event, undo entry, then
        // registration in the meta class's set of all instances.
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
                // Same sequence as the deprecated constructor, except that a preferred branch
                // string is passed to handleMDFContainerCreation instead of a create-UUID flag.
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
        // Maps the old boolean form onto the string overload: true becomes a freshly generated
        // UUID, false becomes null.
        handleMDFContainerCreation(outermostPackage, containerType, createRoot, createUUID
                ? UUIDFactory.createUUID()
                : null);
    }

    protected void handleMDFContainerCreation(MDFOutermostPackageImpl outermostPackage,
                                              MContainerType<?> containerType, boolean createRoot, String preferedBranch) {
        // In this base form the method does not itself assign _mdfContainer; it only adds the
        // element to a supplied type. Callers such as mdfInternalSwitchUUIDForChangedContext and
        // morphToVersionObjectWithDeterministicContext inspect _mdfContainer afterwards and throw
        // or fall back when it is still null.
        if (containerType != null) {
            containerType.mdfAddContainedElement(this);
        }
    }

    private void addToProxy(MDFObject element) {
        // Adds the element to its meta class's extent through MDFClassImpl.addToAllClass;
        // removeFromProxy undoes this when internalRedoRemove removes the object.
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
        // Final, so a deletion through the reflective API always follows mdfDeleteInContext with
        // its scheduling, locking, sync and undo steps.
        mdfDeleteInContext();
    }

    @Override
    public final String mdfGetTypeUUID() {
        // Each of these getters re-parses _uuid with ComposedUUIDParser instead of caching the
        // parts, so they always reflect the UUID currently stored.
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
        // Falls back to the raw branch UUID when the repository knows no name for it;
        // mdfGetBranchNameNoDefault returns null in that case instead.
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
        return branchName;
    }

    /**
     * Parses the given UUID and switches this element to it.
     */
    public final void mdfInternalSwitchUUID(String uuid) {
        // Parses the string form and runs the ComposedUUID overload, which does all the container
        // work.
        mdfInternalSwitchUUID(ComposedUUIDParser.parseComposedUUID(uuid));
    }

    /**
     * Switches this element to the given UUID, updating its containers first.
     */
    public final void mdfInternalSwitchUUID(ComposedUUID uuid) {
        // A UUID equal to the current one is a no-op, so repeating a switch to the same value only
        // costs a toString and a comparison.
        String newUuid = uuid.toString();
        if (newUuid.equals(_uuid)) {
            return;
        }

        ComposedUUID oldUuid = ComposedUUIDParser.parseComposedUUID(_uuid);
        // A version-object root names its own container instance through the context part, so its
        // context may not change; only revision, branch or local sequence may move.
        if (oldUuid.isRoot()) {
            if (!ObjectUtils.equalsSafely(uuid.getContextUUID(), oldUuid.getContextUUID())) {
                throw new IllegalArgumentException("Element with UUID: " + _uuid
                        + " cannot be moved to another context (" + newUuid
                        + ") as it is a version-object-root");
            }
        }

        // Rejects a UUID that another element already has before any container is touched, so a
        // refused switch leaves the model unchanged.
        if (repository.getElementByUUID(newUuid) != null) {
            throw new IllegalArgumentException("Element with UUID: " + newUuid
                    + " already exists in the repository");
        }

        // first update containers
        // then update identifier

        if (!ObjectUtils.equalsSafely(uuid.getContextUUID(), oldUuid.getContextUUID())) {
            // Containers are updated before the identifier: a changed context moves the element,
            // or for a root its whole container, into the container named by the new context; an
            // unchanged context only adjusts type, revision and branch bookkeeping.
            mdfInternalSwitchUUIDForChangedContext(uuid, newUuid);
        } else {
            mdfInternalSwitchUUIDForUnchangedContext(uuid, oldUuid);
        }

        // A container root's instance must carry the same local reuse sequence as the new UUID;
        // e.g. switching to a UUID with sequence 2 while the instance still holds 1 sets the
        // instance to 2 before the UUID is stored.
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
        // Dispatches on whether a container is known: without one the containers may have to be
        // found or created from the UUID; with one only the container type's revision and branch
        // may need to follow the new UUID.
        if (_mdfContainer == null) {
            mdfInternalSwitchUUIDForUnchangedContextForUnknownMDFContainer(uuid, oldUuid);
        } else {
            mdfInternalSwitchUUIDForUnchangedContextForKnownMDFContainer(uuid);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void mdfInternalSwitchUUIDForUnchangedContextForUnknownMDFContainer(ComposedUUID uuid,
            ComposedUUID oldUuid) {
        // Only a switch to a root UUID is handled here; a non-root element without container keeps
        // having none and only its UUID changes afterwards.
        if (uuid.isRoot()) {
            // An element that was already a root should have had a container, so reaching this
            // point with old and new UUID both rooted is treated as an inconsistent state.
            if (oldUuid.isRoot()) {
                throw new IllegalStateException(MessageFormat.format(
                        "tried to switch UUID from {0} to {1} on {2}:{3} without a set MDFContainer", oldUuid, uuid,
                        ((mdfGetFeatureOfNameAttribute() == null) ? "anonymous" : refGetElementName()),
                        ((MDFClassImpl) refGetClass()).mdfGetMofName()));
            }

            // The context part names the container instance and the version ID names the container
            // type; the four branches below cover each combination of which of the two is already
            // registered.
            String context = uuid.getContextUUID();
            String objectType = uuid.getVersionID();
            MContainerType containerType = repository.getReusableContainerByUUID(objectType);
            MContainerInstance containerInstance = repository.getReusedContainerByUUID(context);
            // Neither exists: a container is created with the context as its name, and its type is
            // unregistered, renamed to the version ID and registered again, so the repository
            // holds the type under its new UUID.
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
                // Both exist: this element becomes root and member of the registered instance, and
                // _mdfContainer points at it.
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
                // Only the instance exists: handleMDFContainerCreation first gives this element a
                // container whose root type is handed to switchRoot on the registered instance, so
                // the root switch has to happen before _mdfContainer is replaced.
                internalSwitchRootOfContainerInstance(containerInstance);
                _mdfContainer = containerInstance;
            }
        }
    }

    /**
     * Makes this element root and member of an existing instance, using the root type of the
     * container this element currently holds; callers therefore invoke it before reassigning
     * _mdfContainer.
     */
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
        // Nothing is done when the type already carries the branch and revision of the new UUID;
        // null and the empty string count as equal in this comparison.
        if (!ObjectUtils.equalsWithDefaultValue(containerType.mdfGetBranch(), uuid.getBranchUUID(), "")
                || !ObjectUtils.equalsWithDefaultValue(containerType.mdfGetRevision(), uuid.getRevision(), "")) {

            if (!(_mdfContainer instanceof MContainerInstance)) {
                Log.errorMessage(
                        "{0}:{1} is no re-used object ( {3} ) and can therefore not be switched to uuid {2}",
                        new Object[] { getUUID(), getXMIID(), uuid.toString(), this });
            }

            MContainerInstanceImpl containerInstance = (MContainerInstanceImpl) _mdfContainer;
            // The instance takes the new local sequence and is detached from its old type, then
            // attached to a type keyed by the new revision and branch, reusing a registered one or
            // cloning the old type.
            containerInstance.mdfSetLocalReuseSequence(uuid.getLocalReuseSequence());
            containerType.mdfRemoveInstance(containerInstance);

            // The type key is the root's UUID with the new revision and branch, no context,
            // sequence -1 and the root flag set, the same shape used for container-type UUIDs
            // elsewhere in this class.
            ComposedUUID rootUuid = ComposedUUIDParser.parseComposedUUID(containerInstance
                    .mdfGetRoot().mdfGetUUID());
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
            // The old type is removed once it holds neither contained elements nor instances.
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
            if (mdfGetMDFContainer() != null) {
                mdfGetMDFContainer().mdfRemoveContainedElement(this);
            }
            MContainerInstance<MDFObject> oldContainer = (MContainerInstance<MDFObject>) mdfGetOutermostPackage().getReusedContainerByUUID(
                    uuid.getContextUUID());
            // Starts empty, so the later add is a no-op when no instance existed under the target
            // context.
            Set<MDFObject> containedElements = Collections.emptySet();
            if (oldContainer != null) {
                containedElements = new HashSet<MDFObject>(oldContainer.mdfGetContained());
                oldContainer.mdfRemoveAllContainedElement();
                repository.removeReusedContainer(oldContainer);
            }

            handleMDFContainerCreation(repository, null, true, uuid.getContextUUID());
            MContainerInstance<?> newContainer = (MContainerInstance<?>) mdfGetMDFContainer();
            // handleMDFContainerCreation leaves _mdfContainer null for classes that cannot root a
            // container, so such an element cannot take a root UUID in a new context.
            if (newContainer == null) {
                throw new IllegalArgumentException("Element with UUID: " + _uuid
                        + " cannot be moved to another context (" + newUuid
                        + ") as it could NOT be a version-object-root");
            }
            newContainer.mdfAddAllToContainedElement(containedElements);

            MContainerType<?> containerType = newContainer.mdfGetContainerType();
            // Same unregister, rename and re-register sequence as above, keying the type by the
            // version ID of the new UUID.
            repository.removeReusableContainer(containerType);
            containerType.setUUID(ComposedUUIDParser.extractVersionID(uuid));
            repository.addReusableContainer(containerType);

            // Stores the UUID without container checks; mdfInternalSwitchUUID later calls
            // mdfInternalSetUUIDWithoutCheck with the same value, which then returns at once
            // because the values are equal.
            mdfInternalSetUUID(newUuid, false);
        }
        // the UUID of a contained element is switched:
        // merely remove the element from its former container and
        // add it to the currently existent container.
        else if (_mdfContainer != null) {
            // A non-root element just moves into the instance named by the new context; a new,
            // unregistered instance is created when none is registered under that context.
            MContainerInstance<MDFObject> containerInstance = (MContainerInstance<MDFObject>) mdfGetOutermostPackage()
                    .getReusedContainerByUUID(uuid.getContextUUID());
            if (containerInstance == null) {
                containerInstance = new MContainerInstanceImpl<MDFObject>(MDFObject.class, mdfGetOutermostPackage());
            }
            _mdfContainer.mdfRemoveContainedElement(this);
            containerInstance.mdfAddContainedElement(this);
            _mdfContainer = containerInstance;
        }
    }

    /**
     * Acts only on a container root with a UUID; the UUID and the container are each updated only
     * where their sequence differs, so calling it with the current value changes nothing.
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
     * Reflective entry points into MDFFeatureListImpl's indexed set, add and remove operations,
     * resolved once and shared as constants.
     */
    public static final Method _setAtMethod = mdfGetMethod2(MDFFeatureListImpl.class, "setUndoRedo", int.class,
            Object.class);
    public static final Method _addAtMethod = mdfGetMethod2(MDFFeatureListImpl.class, "addUndoRedo", int.class,
            Object.class);
    public static final Method _addMethod = mdfGetMethod1(MDFFeatureListImpl.class, "add", Object.class);
    public static final Method _removeAtMethod = mdfGetMethod2(MDFFeatureListImpl.class, "removeUndoRedo", int.class,
            Object.class);
    public static final Method _removeMethod = mdfGetMethod1(MDFFeatureListImpl.class, "remove", Object.class);

    /**
     * Passed to the varargs needContainerSync so the no-argument form does not allocate an array
     * on every call.
     */
    private static final MDFObject[] EMPTY_MDFOBJECT_ARRAY = new MDFObject[] {};

	/**
	 * Container-aware UUID setter: it parses the new UUID, repairs a missing object part,
	 * rearranges container types and instances to match its context, revision, branch and
	 * sequence, and finally stores a possibly rebuilt UUID through mdfInternalSetUUIDWithoutCheck.
	 * An equal value returns immediately.
	 */
	private void mdfInternalSetUUID(String p_uuid, boolean checkContainer)
	{
		String uuidParameter = p_uuid;
		if ((_uuid == null ? uuidParameter == null : _uuid.equals(uuidParameter)))
			return;
		

		// Without container checking, without reusable-container support, or when the UUID is
		// cleared, the value is stored as given and no container is touched.
		if (!checkContainer 
				|| !mdfGetOutermostPackage().hasReusableContainerSupport()
				|| p_uuid==null) {
			mdfInternalSetUUIDWithoutCheck(p_uuid);
			return;
		}
		
		ComposedUUID u = ComposedUUIDParser.parseComposedUUID(uuidParameter);
		
		// A UUID without object part is repaired with a freshly generated object UUID, so the
		// stored UUID then differs from p_uuid.
		if (u.getObjectUUID()==null) {
			Log.errorMessage("Error in model. {0}:{1}/{2} has no object-UUID set. A new object-UUID is created." 
					, mdfGetInterfaceClass().getCanonicalName(), p_uuid, _xmiId);
			u.setObjectUUID(UUIDFactory.createUUID());
		}
		
		p_uuid = u.toString();
		// Element already in a container instance: the instance, its type and the UUID are
		// reconciled in three cases, chosen by the context part of the new UUID.
		if (_mdfContainer instanceof MContainerInstance) {
			/* 
			 * The element itself already is part of the container-instance.
			 */
			if (u.getContextUUID()==null) {
				/* no context-uuid: the UUID is composed from the current container.
				 */
				boolean isRoot  = _mdfContainer.mdfGetRoot()==this;
				// With no context in the new UUID it is rebuilt from the current container, the
				// root flag and the object part alone; every other part of the given UUID is
				// dropped.
				p_uuid = MDFObjectUtil.composeUUID(_mdfContainer, isRoot, ComposedUUIDParser.extractObjectUUID(p_uuid));
				
				// For a root, the container type's UUID is reset when it is missing or differs
				// from the version ID: it becomes the composed UUID with context cleared and
				// sequence -1.
				if (isRoot && _mdfContainer.mdfGetContainerType()!=null) { 
					if (_mdfContainer.mdfGetContainerType().getUUID()==null 
							|| !_mdfContainer.mdfGetContainerType().getUUID().equals(u.getVersionID())) {
						// versionID has changed or a different uuid is set.
						ComposedUUID r = ComposedUUIDParser.parseComposedUUID(p_uuid);
						r.setContextUUID(null);
						r.setLocalReuseSequence(-1);
						_mdfContainer.mdfGetContainerType().setUUID(r.toString());
					}
					
				}
			
			} else if (!_mdfContainer.getUUID().equals(u.getContextUUID()) ) {
				// Wird u=uuid gerettet, dann so daß container-type vom neuen container-instance aus gegriffen wird.
					
				mdfGetOutermostPackage().removeReusedContainer((MContainerInstance) _mdfContainer);
				// The current instance has just been unregistered. If no instance is registered
				// under the new context, the current one is renamed to it; otherwise this element
				// leaves the current instance and joins the registered one.
				MContainerInstance newInstance = mdfGetOutermostPackage().getReusedContainerByUUID(u.getContextUUID()); 
				MContainerType theType = this._mdfContainer.mdfGetContainerType();
				// Rename case: the instance keeps its members and type and is registered again
				// under the new context; a root also gives it the sequence from the new UUID.
				if (newInstance==null) {
					// New Container
					newInstance =  ((MContainerInstance)(_mdfContainer));
					newInstance.setUUID(u.getContextUUID());
					if (u.isRoot()) {
						((MContainerInstanceImpl)newInstance).mdfSetLocalReuseSequence(u.getLocalReuseSequence());
					}
					mdfGetOutermostPackage().addReusedContainer(newInstance);
				} else {
					// A non-root element leaves its old type behind: the old instance is detached
					// from it, the type is dropped when no instances remain, and the target
					// instance's type is used from here on.
					if (u.isRoot()==false) {
						if (theType!=null) {
							// Only if this object is not becoming root, the type is used.
							((MContainerTypeImpl) theType).mdfRemoveInstance((MContainerInstance) _mdfContainer);
							if (theType.mdfGetInstances().size()==0) {
								repository.removeReusableContainer(theType);
							}
						}
						theType = newInstance.mdfGetContainerType();
					}
					// THe type becomes undefined, if another object was filled into the container prior to this.
					
					if (u.isRoot() && newInstance.mdfGetContainerType()!=null) {
						Log.errorMessage("Unexpected container-type in container-instance {0}", newInstance);
					}
					// The old instance is detached from its type once it has no members left.
					_mdfContainer.mdfRemoveContainedElement(this);
					if (_mdfContainer.mdfGetContainedSize()==0) {
						((MContainerTypeImpl) theType).mdfRemoveInstance((MContainerInstance) _mdfContainer);
					}
					_mdfContainer = newInstance;
					
					// A root takes over the target instance, setting its root type from the
					// carried type and its sequence from the UUID.
					if (u.isRoot()) {
						((MContainerImpl)_mdfContainer).mdfSetRootType(theType.mdfGetRootType());
						((MContainerImpl)_mdfContainer).mdfSetRoot(this);
						((MContainerInstanceImpl) _mdfContainer).mdfSetLocalReuseSequence(u.getLocalReuseSequence());
					}
					
					_mdfContainer.mdfAddContainedElement(this);
					theType.mdfAddInstance((MContainerInstance) _mdfContainer);
				}
				
				// looking for existing container-type
				MContainerType newType = mdfGetOutermostPackage().getReusableContainerByUUID(u.getVersionID()); 
				if (newType!=theType) {
					if (newType!=null) {
						newType.mdfAddInstance((MContainerInstance) _mdfContainer);
						if (theType.mdfGetInstances().isEmpty()) {
							mdfGetOutermostPackage().removeReusableContainer(theType);
						}
					} else {
						// change to a new container-type
						theType.mdfSetRevision(u.getRevision());
						theType.mdfSetBranch(u.getBranchUUID());
						if (u.isRoot()) {
							theType.setUUID(ComposedUUIDParser.composeUUID(null, true, u.getObjectUUID(), u.getRevision(), u.getBranchUUID(), -1));
						} else if (theType.getUUID()!=null) {
							theType.setUUID(ComposedUUIDParser.composeUUID(null, true, theType.mdfGetObjectUUID(), u.getRevision(), u.getBranchUUID(), -1));
						}
					}
				}
			} else if (_mdfContainer.mdfGetLocalReuseSequence()!=u.getLocalReuseSequence()) {
				// Same context but a different sequence: only a root may change its instance's
				// sequence; a member's differing sequence leaves the instance alone.
				if (u.isRoot()) {
					// change of local-reuse-sequence means that the type must be changed.
					_mdfContainer.mdfSetLocalReuseSequence(u.getLocalReuseSequence());
				}
			}
			// Applies only when the object already had a UUID: a root of a typed container morphs
			// the whole container to the new revision and branch when they differ, then recomposes
			// the UUIDs of all other members from the container through mdfUpdateUUIDForContainer.
			if (_uuid!=null) {
				MContainerType theType = _mdfContainer.mdfGetContainerType();
				if (theType!=null) {
					if (mdfIsMDFContainerRoot()) {
						// Branch/Revision an die gesamte Hierarchie ändern
						if (!ObjectUtils.equalsSafely(theType.mdfGetRevision(), u.getRevision()) 
								|| !ObjectUtils.equalsSafely(theType.mdfGetBranch(), u.getBranchUUID())) {

							_mdfContainer.mdfMorphToRevisionBranch(u.getRevision(), u.getBranchUUID(), false);
						}
						Collection containedElements = _mdfContainer.mdfGetContained();
						Iterator it = containedElements.iterator();
						while (it.hasNext()) {
							MDFObject element = (MDFObject) it.next();
							if (element !=this) {
								((MDFObjectImpl)element).mdfUpdateUUIDForContainer(); 
							}
						} 
					}
				}
			}
		} else {
			// Der Container ist potentiell anders
			MContainerType newType = (MContainerType) _mdfContainer;
			// _mdfContainer is a container type here, or null; the cast keeps null as null.
			if (newType!=null){
				// && binds tighter than ||: the type is switched when the new UUID is a root, or
				// when it has no context and this element already roots its container.
				if (u.isRoot() || u.getContextUUID()==null && mdfIsMDFContainerRoot()) {
					// nur wenn ich Root des Types bin, darf ich verschobene Blattobkekte mitnehmen
					// Oder wenn ich omnipotent bin.
					newType = 
						mdfInternalSwitchUUIDOfContainerType(u, newType, 
								ComposedUUIDParser.composeUUID(null, true, u.getObjectUUID(), u.getRevision(), u.getBranchUUID(), -1));
				
				} else if (u.getContextUUID()!=null) {
					// Abgekoppelt
					newType.mdfSetRoot(null);
					// A non-root UUID with a context detaches the element from its type; the type
					// is unregistered once it has no instances, and the element continues without
					// container until the context binding below.
					newType.mdfRemoveContainedElement(this);
					if (newType.mdfGetInstances()==null || newType.mdfGetInstances().isEmpty() ) {
						repository.removeReusableContainer(newType);
					}
					newType = null;
					_mdfContainer = null;
				} 
				
			}
			 
			// A context binds the element to the container instance it names, reused when
			// registered and created below otherwise.
			if (u.getContextUUID()!=null) {
				// Obejkt ist an einen Kontext gebunden
				if (newType!=null && u.isRoot()) {
					// A root that still roots the old type gives up that type, without
					// unregistering it.
					if (newType.mdfGetRoot()==this) {
						// Old type is abandoned. It is not a different type. Structure rearrangement, but not new types.
						newType.mdfSetRoot(null);
						newType.mdfRemoveContainedElement(this);
					}
				}
				// Respect that the container instance may has changed
				MContainerInstance newInstance = mdfGetOutermostPackage().getReusedContainerByUUID(u.getContextUUID());
				// Registered instance: a root takes it over with its own class as root type and
				// the UUID's sequence; a member, while revision and branch are fixed for
				// non-version objects, takes the instance type's revision and branch into p_uuid,
				// so the stored UUID can differ from the argument.
				if (newInstance!=null) {
					if (u.isRoot()) {
						newInstance.mdfSetRoot(this);
						((MContainerImpl)newInstance).mdfSetRootType(mdfGetInterfaceClass().asSubclass(MDFObject.class));
						newInstance.mdfSetLocalReuseSequence(u.getLocalReuseSequence());
					} else {
						// check that container of type matches the containers-instance.
						// That is only relevant if the container is a fixed-revision type.
						if (repository.isFixingRevisionBranch4NonVersionObjects() 
								&& newInstance.mdfGetContainerType()!=null) {
							ComposedUUID v = u.clone();
							v.setRevision(newInstance.mdfGetContainerType().mdfGetRevision());
							v.setBranchUUID(newInstance.mdfGetContainerType().mdfGetBranch());
							p_uuid = v.toString();
						} 
					}
					// An instance without type adopts the carried type; under fixed revision and
					// branch every member is then re-stamped with that type's revision and branch.
					if (newType!=null && newInstance.mdfGetContainerType()==null) {
						newType.mdfAddInstance(newInstance);
						if (repository.isFixingRevisionBranch4NonVersionObjects()) {
							// Set the UUID of all components to unfixed versio and branch of container.
							Iterator i = newInstance.mdfGetContained().iterator();
							while (i.hasNext()) {
								MDFObject object = (MDFObject) i.next();
								ComposedUUID z = ComposedUUIDParser.parseComposedUUID(object.getUUID());
								z.setRevision(newType.mdfGetRevision());
								z.setBranchUUID(newType.mdfGetBranch());
								((MDFObjectImpl)object).mdfInternalSetUUIDWithoutCheck(z.toString());
							}
						}
						
					} else if (u.isRoot() && newType==null && newInstance.mdfGetContainerType()==null) {
						// it is allowed to create the root of a not yet existing type.
						String typeUUID = ComposedUUIDParser.composeUUID(null, true, u.getObjectUUID(), u.getRevision(), u.getBranchUUID(), u.getLocalReuseSequence()); 
						// A root may create the type for a registered instance that has none;
						// unlike the other type keys in this method, this one keeps the local
						// reuse sequence instead of -1.
						MContainerType theType = newInstance.mdfCreateContainerType();
						theType.setUUID(typeUUID); // Nun auch auch die Sequence-Number dran
						theType.mdfSetBranch(u.getBranchUUID());
						theType.mdfSetRevision(u.getRevision());
						
					} else if (newInstance.mdfGetContainerType()!=null 
							&& newType!=null 
							&& newInstance.mdfGetContainerType()!=newType
					) {
						// A mismatch between the instance's type and the carried type is only
						// logged; processing continues.
						Log.errorMessage("Inconsistencies between container-instance {0} and container-type {1}. Normally they should belong together, but instance belongs to {2}", newInstance, newType, newInstance.mdfGetContainerType());
						
					}
				} else {
					// No instance is registered under the context: one is created, from the
					// carried type when this class can be a root, otherwise as a plain instance
					// that, for a root UUID, is attached to a registered type or to a newly
					// created and registered one.
					MContainerInstance theInst = null;
					if (newType!=null && mdfIsPossibleMDFContainerRoot()) {
						// We create a new instance from the container-type
						theInst = newType.mdfNewInstance();
						theInst.mdfSetRoot(this);
						((MContainerInstanceImpl)theInst).mdfSetLocalReuseSequence(u.getLocalReuseSequence());
					} else {
						theInst = new MContainerInstanceImpl<MDFObject>(MDFObject.class, mdfGetOutermostPackage());
						if (u.isRoot()) {
							theInst.mdfSetRoot(this);
							((MContainerInstanceImpl) theInst).mdfSetLocalReuseSequence(u.getLocalReuseSequence());
							((MContainerImpl)theInst).mdfSetRootType(mdfGetInterfaceClass().asSubclass(MDFObject.class));
							String typeUUID = ComposedUUIDParser.composeUUID(null, true, u.getObjectUUID(), u.getRevision(), u.getBranchUUID(), u.getLocalReuseSequence()); 
							MContainerType theType = mdfGetOutermostPackage().getReusableContainerByUUID(typeUUID);
							if (theType!=null) {
								theType.mdfAddInstance(theInst);
							} else{
								theType = theInst.mdfCreateContainerType();
								theType.setUUID(typeUUID);
								theType.mdfSetBranch(u.getBranchUUID());
								theType.mdfSetRevision(u.getRevision());
								mdfGetOutermostPackage().addReusableContainer(theType);
							}
						}
						
					}
					// The new instance takes the context UUID as its own and is registered before
					// the element joins it.
					theInst.setUUID(u.getContextUUID());
					mdfGetOutermostPackage().addReusedContainer(theInst);
					newInstance = theInst;
				}
				// In every context-bound case the element finally joins the chosen instance.
				_mdfContainer = newInstance;
				newInstance.mdfAddContainedElement(this);
			}
		}
		
		// Stores the possibly rebuilt UUID; the earlier steps may have composed, repaired or
		// re-stamped it, so it need not equal the argument.
		this.mdfInternalSetUUIDWithoutCheck(p_uuid);
		
	}


	/**
	 * Re-keys the container type of a root element to typeUUID and returns the type that now holds
	 * it. An existing type registered under typeUUID is adopted when the element has no composite
	 * owner; otherwise the current type, or a clone of it when other instances still use it, gets
	 * the new revision, branch and UUID and is registered.
	 */
	public MContainerType<?> mdfInternalSwitchUUIDOfContainerType(
			ComposedUUID u, MContainerType<?> newType, String typeUUID) {
		MContainerType theType = newType;
		MContainerType<?> newTypeContent = (MContainerType<?>) mdfGetOutermostPackage().getReusableContainerByUUID(typeUUID);
		
		// Captured before _mdfContainer may be replaced, so the old root status and members can be
		// carried over into an adopted type.
		boolean becomeRoot = this == _mdfContainer.mdfGetRoot();
		MDFObject[] containedObjects = _mdfContainer.mdfGetContained().toArray(new MDFObject[0]);
		
		// An unused type is unregistered so it can be re-keyed and registered again under
		// typeUUID; a used one is cloned, and the clone gets this element as root and a root type
		// that accepts its class.
		if (theType.mdfGetInstances().size() == 0) {
			// old type can be reused, if the current object has no usage of it.
			mdfGetOutermostPackage().removeReusableContainer(theType);
		} else {
			theType = (MContainerType<?>) theType.clone();
			Class<? extends MDFObject> theClass = mdfGetInterfaceClass().asSubclass(MDFObject.class);
			if (!theType.mdfGetRootType().isAssignableFrom(theClass)) {
				((MContainerTypeImpl)theType).mdfSetRootType(theClass);
			}
			theType.mdfSetRoot(this);
		}
		
		if (newTypeContent!=null) {
			// Only a free-standing element switches to the existing type; if it rooted the old
			// container it roots the new one and brings along the old members.
			if (refImmediateComposite()==null) {
				// Nur wenn ich ein Objekt bin, das für sich steht, 
				// darf es geswitcht werden.
				// die alte Instanz entfernen
				_mdfContainer = newTypeContent;
				Class<? extends MDFObject> theClass = mdfGetInterfaceClass().asSubclass(MDFObject.class);
				((MContainerTypeImpl)newTypeContent).mdfSetRootType(theClass);
				newTypeContent.castTo(theClass);
				if (becomeRoot) {
					// Denn nur der bleibt Root, da dieser ein neuer Type ist.
					
					_mdfContainer.mdfSetRoot(this);
					_mdfContainer.mdfAddAllToContainedElement(Arrays.asList(containedObjects));
				}
				theType = newTypeContent;
			} 
		} else {
			// No type under typeUUID yet: the working type takes the new revision, branch and
			// UUID, is registered, and is fixed to this element's class as root type.
			theType.mdfSetRevision(u.getRevision());
			theType.mdfSetBranch(u.getBranchUUID());
			
			theType.setUUID(typeUUID);
			mdfGetOutermostPackage().addReusableContainer(theType);
			// Type is now fixed to a class
			Class<? extends MDFObject> theClass = mdfGetInterfaceClass().asSubclass(MDFObject.class);
			
			((MContainerTypeImpl)theType).mdfSetRootType(theClass);
			theType.castTo(theClass);
			
		}
		
		return theType;
	}
	
	/**
	 * Public form of the unchecked setter; records setuuid_method as the changing method.
	 */
	public void mdfInternalSetUUIDWithoutCheck(String p_uuid)
	{
		mdfInternalSetUUIDWithoutCheck(p_uuid, setuuid_method);
	}
	
	/**
	 * Stores the UUID without touching containers: it rejects a UUID another loaded element
	 * already has, records undo data, moves the repository index entry from the old to the new
	 * value, notes the change for delayed lock and checkout evaluation, and logs either an
	 * attribute change or, for a first assignment, a create change.
	 */
	private void mdfInternalSetUUIDWithoutCheck(String p_uuid, Method executedMethod)
	{
		if (ObjectUtils.equalsSafely(_uuid, p_uuid))
			return;
		
		if(repository.getLoadedUUID2MDFObject().get(p_uuid) != null)
			throw new MDFDuplicateUUIDException("Element with UUID: " + p_uuid + " already exists in the repository");
		
		// Flags for logPropertySet: oldWasNull becomes false only when a set UUID is cleared,
		// newIsNull only on first assignment; replacing one UUID by another leaves both true.
		boolean oldWasNull = true;
		boolean newIsNull = true;
		
		if(p_uuid == null && _uuid != null)
			oldWasNull = false;
		else if(p_uuid != null && _uuid == null)
			newIsNull = false;
		
		logPropertySet(executedMethod, _uuid, p_uuid, oldWasNull, newIsNull);
		
		
		// Delist before the field changes and enlist after, so the repository index is always
		// keyed by the value current at that moment.
		if (_uuid!=null) repository.delistElementWithUUID(this);
		String oldUUID = _uuid;
		
		// The field receives what UUIDPool.add returns for p_uuid, not p_uuid itself.
		_uuid = UUIDPool.add(p_uuid);
		
		// Bookkeeping for collected check results: only persisted objects under access checks, and
		// only when a UUID is set rather than cleared.
		if (repository.isCheckAccess() 
				&& repository._ignoreCheckInStatedAndLocksResult!=null 
				&& p_uuid !=null //  Nur Änderungen zum Editieren merken
				&& !refIsNewObject() // Neue Objekte niemals merken
				) {
			repository._ignoreCheckInStatedAndLocksResult.addChangedUUID(oldUUID, p_uuid);
			
			// Changing the UUID of an object not locked by the current user records a missing
			// LOCKED state under lock checking.
			if (repository.isCheckLockState() && !refIsLockedByCurrentUser()) {
				repository._ignoreCheckInStatedAndLocksResult.lockArtefact(MDFObjectWrapper.wrap(this), ModifiableState.LOCKED);
			}
			
			// A revision or branch change drops this object's own missing CHECKED_OUT entry and
			// instead requires checkout of every object collected by
			// collectInstanceOfOrRequiredCheckout that has not itself been renamed in this
			// collection.
			if (((UUIDCompareUtil.isRevisionChanged(_uuid, oldUUID)) 
					|| (UUIDCompareUtil.isBranchChanged(_uuid, oldUUID))) 
			) {
				Set set = new HashSet();
				MDFObjectUtil.collectInstanceOfOrRequiredCheckout(this, set);
				repository._ignoreCheckInStatedAndLocksResult.removeMissingArtifactState(MDFObjectWrapper.wrap(this),  ModifiableState.CHECKED_OUT);
				
				Iterator it = set.iterator();
				while (it.hasNext()) {
					MDFObject object = (MDFObject) it.next();
					
					// checked-out stand prüfen , dann wenn shon im result, dann interessiert mich der alte Zustand nicht
					if (repository._ignoreCheckInStatedAndLocksResult.getChangedUUIDMapNewToOld().get(object.getUUID())==null) {
						repository._ignoreCheckInStatedAndLocksResult.lockArtefact(MDFObjectWrapper.wrap(object), ModifiableState.CHECKED_OUT);
					}
				}
				
				
			}
		}
		if (_uuid!=null) // the uuid may set to null, when the package is no longer a top-object
			repository.enlistElementWithUUID(this);

		// An object receiving its first UUID is logged as created; later changes are logged and
		// evented as UUID attribute changes.
		if (oldUUID != null) {
			mdfChangeLogAttributeChange(this, "UUID", AttributeKindEnum.UUID_ATTRIBUTE, 
					oldUUID, p_uuid);
			firePropertySet("uuid", AttributeKindEnum.UUID_ATTRIBUTE, oldUUID, p_uuid); 
		} else {
			mdfChangeLogCreateChange(this, p_uuid, _xmiId);
		}
	}
	
	public final void mdfInternalSetUUID(String p_uuid)
	{
		mdfInternalSetUUID(p_uuid, true);
	}

	
	@Override
	public boolean mdfIsRemoved()
	{
		return isRemoved();
	}

	/**
	 * Undo of a deletion, invoked through recover_method: clears the removed and
	 * scheduled-for-removal flags, makes the object a root again and restores events, extent
	 * membership and the change log. The UUID and XMI id indexes are re-entered only when _uuid is
	 * non-null at this point, since internalRedoRemove cleared both identifiers.
	 */
	public final void internalUndoRemove()
	{
		operationStarted();
		try
		{
			setRemoved(false);
			((ChangeTrackable) this).setScheduledForRemove(false);
			repository.addRoot(this);
			if (_uuid != null)
			{
				repository.enlistElementWithUUID(this);
				repository.enlistElementWithXmiId(this);
			}
			fireCreated();
			addToProxy(this);
			mdfChangeLogCreateChange(this, _uuid, _xmiId);
		}
		finally
		{
			operationFinished();
		}
	}

	public final void internalRedoRemove()
	{
		// Read mode skips the write-permission check of operationStarted(boolean).
		operationStarted(true);
		try {
			// the uuid and xmi-id needs to be saved for memento logging, prior to setting removed status
			String uuid = _uuid;
			String xmiId = _xmiId;
			
			// Order matters: fireRemoved still sees the old UUID and XMI id because they are
			// cleared only afterwards, and the delete change at the end uses the copies saved
			// above.
			repository.removeRoot(this);
			setRemoved(true);
			fireRemoved();
			mdfInternalSetUUID(null);
			mdfInternalSetXmiId(null);
			
			// A container root takes its container out of use: the container is removed and its
			// UUID cleared, _mdfContainer falls back to the type, and the type is removed too when
			// it has no members, child containers or instances. A member simply leaves its
			// container.
			if (mdfGetOutermostPackage().hasReusableContainerSupport()) {
				if (_mdfContainer!=null) {
					if (mdfIsMDFContainerRoot()) {
						MContainerType<?> theType = _mdfContainer.mdfGetContainerType();
						((MContainerImpl)_mdfContainer).mdfInternalRemoveContainer();
						_mdfContainer.setUUID(null);
						_mdfContainer = theType;
						
						if (theType.mdfGetContainedSize()==0
								&& theType.mdfGetChildContainer().size()==0 && theType.mdfGetInstances().size()==0) {
							((MContainerImpl)theType).mdfInternalRemoveContainer();
							theType.setUUID(null);
						}
					} else {
						_mdfContainer.mdfRemoveContainedElement(this);
						_mdfContainer = null;
					}
				}
			}			
			
			// however, repository._elementsWithUUID automatically removes the element upon
			// nullification of UUID, which is why it doesn't have to be done from this end
			removeFromProxy(this);

			// the values saved above are logged, since _uuid and _xmiId are null by now
			mdfChangeLogDeleteChange(this, uuid, xmiId);
		}
		finally
		{
			operationFinished();
		}
	}
	

	@Override
	public Set<MDFObject> mdfGetElementContents()
	{
		// The base version asks the dynamic load service, when one exists, to load one composition
		// level below this object, and then returns a new empty set.
		IDynamicLoadService loadService = this.mdfGetOutermostPackage().getDB().getDynamicLoadService();
		if(loadService != null)
			loadService.loadCompositionTree(null, this, 1, false);
		
		return new LinkedHashSet<MDFObject>();
	}
	
	
	
	@Override
	public boolean mdfContainsInvisbleElementContents()
	{
		return false;
	}
	
	@Override
	public int mdfGetElementContentSize()
	{
		// Counts mdfGetInternalElementContents, which in this base class is a new empty set, so
		// the count here is 0.
		Set contents = mdfGetInternalElementContents();
		if(contents != null)
			return contents.size();
		
		return 0;
	}
	
	@Override
	public Set<MDFObject> mdfGetLoadedElementContents()
	{
		return new HashSet<MDFObject>();
	}
	
	public Set<Object> mdfGetInternalElementContents()
	{
		return new HashSet<Object>();
	}
	
	protected void mdfInternalAddLoadedArtifact(Object artifact, Set<MDFObject> set)
	{
		// Only MDFObject artifacts are collected; any other value is skipped.
		if(artifact instanceof MDFObject)
			set.add((MDFObject) artifact);
	}
	
	protected void mdfInternalAddLoadedArtifactList(Collection<?> c, Set<MDFObject> set)
	{
		// Reads the list's internal backing list directly and keeps only MDFObject entries; a null
		// collection adds nothing.
		MDFListImpl theList = (MDFListImpl) c;
		if(theList != null)
		{
			Iterator it = theList.internalGetList().iterator();
			while(it.hasNext())
			{
				Object object = it.next();
				if(object instanceof MDFObject)
					set.add((MDFObject) object);
			}
		}
	}

	@Override
	public final MDFObject refImmediateComposite() {
		// The owner field is untyped; only a RefObject owner counts as composite, so any other
		// owner leaves refImmediateComposite null.
		if (this._mdfElementOwner instanceof RefObject) {
			return (MDFObject) this._mdfElementOwner;
		} else {
			return null;
		}
	}

	@Override
	public final RefObject refOutermostComposite() {
		RefObject argument;
		// Walks up the composite chain; an element without owner is its own outermost composite.
		for (argument = this; (argument.refImmediateComposite() != null);
				argument = argument.refImmediateComposite()) {}
		return argument;
	}
  
  @Override
  public String mdfGetImmediateCompositeAttribute()
  {
    // The opposite role name is the owner's feature holding this element, the role that cleanup,
    // refUnrefFromParent and the delete paths use to unlink it.
    MDFRelationInfo info = _mdfElementOwnerRelationInfo;
    if (info != null) {
      return info.getOppositeRoleName();
    }
    return null;
  }

  @Override
  public String mdfGenXmiId()
  {
    // Assigns a generated XMI id on first demand; getXMIID goes through here, mdfGetXMIID does
    // not.
    if (_xmiId == null)
    {
      mdfSetXmiId(repository.generateXmiId());
    }
    return _xmiId;
  }

  public String mdfGetXMIID()
  {
    return _xmiId;
  }

  @Override
  public void mdfSetXmiId(String new_xmiId)
  {
    // Fails on a removed object, refuses to replace an existing id and silently ignores null.
    checkExists();

    if (_xmiId != null) {
      throw new IllegalStateException("xmi.id already assigned to this element");
    }
    if (new_xmiId != null)
      mdfInternalSetXmiId(new_xmiId);
  }

  public final void mdfInternalSetXmiId(final String new_xmiId)
  {
    // The whole update runs with dynamic loading disabled.
    this.repository.runWithDisabledDynamicLoad(
      new ICallable<Void, IllegalArgumentException>(){
        @Override
        public Void call() {
          if (new_xmiId == null ? _xmiId == null : new_xmiId.equals(_xmiId)) {
            return null;
          }
          // Flags for logPropertySet: new_xmi_should_be_set is false only when an existing id is
          // cleared, old_exists is false only on first assignment.
          boolean new_xmi_should_be_set = true;
          boolean old_exists = true;
          if ((new_xmiId == null) && (MDFObjectImpl.this._xmiId != null)) {
            new_xmi_should_be_set = false;
            old_exists = true;
          } else if ((new_xmiId != null) && (MDFObjectImpl.this._xmiId == null)) {
            old_exists = false;
          }
          // Duplicate ids among loaded elements are rejected before any state changes.
          if ((new_xmiId != null) && (MDFObjectImpl.this.repository.getLoadedXMIID2MDFObject().containsKey(new_xmiId)))
          {
            throw new MDFDuplicateXMIIDException(new StringBuilder().append("Element with xmi id: ").append(new_xmiId).append(" already exists in the repository").toString());
          }
          MDFObjectImpl.this.logPropertySet(MDFObjectImpl.setxmiid_method, MDFObjectImpl.this._xmiId, new_xmiId, new_xmi_should_be_set, old_exists);

          if (MDFObjectImpl.this._xmiId != null) {
            MDFObjectImpl.this.repository.delistElementWithXmiId(MDFObjectImpl.this);
          }
          String oldXmiId = MDFObjectImpl.this._xmiId;
          IgnoreCheckInStatesAndLocksResult igi = MDFObjectImpl.this.repository._ignoreCheckInStatedAndLocksResult;
          // Collected bookkeeping applies only to persisted, live objects; an id change on a new
          // object is not recorded.
          if ((igi != null) && (!MDFObjectImpl.this.refIsNewObject()) && (!MDFObjectImpl.this.refIsRemoved()))
          {
            igi.addChangedXMIID(oldXmiId, new_xmiId);

            if ((MDFObjectImpl.this.repository.isCheckAccess()) && 
              (MDFObjectImpl.this.repository.isCheckLockState()) && (!MDFObjectImpl.this.refIsLockedByCurrentUser()))
            {
              igi.addMissingState(MDFObjectWrapper.wrap(MDFObjectImpl.this), ModifiableState.LOCKED);
            }

          }

          // Delist old, assign, enlist new, mirroring the UUID setter, so the XMI id index stays
          // keyed by the current value.
          MDFObjectImpl.this._xmiId = new_xmiId;

          if (new_xmiId != null) {
            MDFObjectImpl.this.repository.enlistElementWithXmiId(MDFObjectImpl.this);
          }
          // A first id is logged as a create change carrying the current UUID; later changes are
          // logged as XMIID attribute changes.
          if (oldXmiId != null)
          {
            MDFObjectImpl.mdfChangeLogAttributeChange(MDFObjectImpl.this, "XMIID", AttributeKindEnum.XMIID_ATTRIBUTE, oldXmiId, new_xmiId);
          }
          else
            MDFObjectImpl.mdfChangeLogCreateChange(MDFObjectImpl.this, MDFObjectImpl.this._uuid, new_xmiId);
          return null;
        }
      });
  }

  public final void mdfSetElementOwner(Object ownerO, MDFRelationInfo relationInfo)
  {
    // Clearing ownership of an element that has no owner is an error.
    if ((ownerO == null) && (this._mdfElementOwner == null)) {
      throw new RuntimeException("Attempt to clear ownership of non owned element.");
    }
    if (ownerO == null) {
      // With extended moves enabled the old parent is remembered, so mdfSwitchToMDFContainer can
      // later find it through getLastParentObject and re-attach type-of clones there.
      if ((repository.hasReusableContainerSupport()) && 
        (!repository.isExtendedMoveDisabled())) {
        repository.storeLastParentObject(this, (MDFFeatured)this._mdfElementOwner);
      }
      this._mdfElementOwner = null;
      this._mdfElementOwnerRelationInfo = null;
      repository.addRoot(this);
      repository.containerChanged(this);
      return;
    }
    // A different previous owner is unlinked first, through the role recorded in the old relation
    // info; this must happen before that info is overwritten below.
    if ((this._mdfElementOwner != null) && (this._mdfElementOwner != ownerO))
    {
      ((MDFObject)this._mdfElementOwner).refDereferenceRefObject(this._mdfElementOwnerRelationInfo.getOppositeRoleName(), this);
    }
    this._mdfElementOwner = ownerO;
    this._mdfElementOwnerRelationInfo = relationInfo;

    // Without access checks and with automatic check-in propagation, attaching a checked-out
    // element to a checked-in owner queues the element for check-in.
    if ((!repository.isCheckAccess()) && (repository.isAutomaticallyPropagateCheckinFromParent()) && ((this._mdfElementOwner instanceof MDFObject)) && (!((MDFObject)this._mdfElementOwner).isCheckedout()))
    {
      if ((isCheckedout()) || (isCheckedoutInDatabase())) {
        repository.addObjectToCheckin(this);
      }
    }

    // An owned element is no longer a repository root.
    repository.removeRoot(this);

    IMDFScopeHandler scope_handler = repository.getMdfScopeHandler();

    // The element is added to the active scope when the handler collects new artifacts and the
    // owner lacks the in-scope flag.
    if ((scope_handler.isAddingNewArtifactsToScope()) && (!MDFScopeUtil.isInScopeFlagSet(ownerO)))
    {
      scope_handler.addToScope(Collections.singleton(this), true, scope_handler.getActiveScopeUUID());
    }

    repository.containerChanged(this);

    // With reusable containers the database layer is also told about the changed owner.
    if (repository.hasReusableContainerSupport())
      repository.getDB().containerChanged(this);
  }

  @Deprecated
  public void mdfCheckSetElementContainer(MDFFeatured c, String relationFromContainerToElement)
  {
  }

  @Deprecated
  public final void mdfSetElementContainer(MDFFeatured container, String relationFromContainerToElement)
  {
    // Builds relation info with flags 0, the given role as opposite role and an empty role name,
    // the same argument order readRelations uses.
    mdfSetElementOwner(container, new MDFRelationInfo((short)0, relationFromContainerToElement, ""));
  }

  @Override
  public final String mdfGetUUID()
  {
    return this._uuid;
  }

  @Override
  public void mdfSetUUID(String new_uuid)
  {
    checkExists();

    // Reassignment is refused only when a UUID with a real type part exists; a stored UUID whose
    // type part is null, empty or the text null may still be replaced. Null input is ignored.
    if ((this._uuid != null) && (!"null".equals(mdfGetTypeUUID())) && (!"".equals(mdfGetTypeUUID())) && (mdfGetTypeUUID() != null))
    {
      throw new IllegalStateException("UUID already assigned to this element");
    }
    if (new_uuid != null)
      mdfInternalSetUUID(new_uuid);
  }

  protected final void logRemove()
  {
    // Undo logging happens only when the repository has an undo manager and undo is enabled.
    if ((this.repository._undoManager != null) && (this.repository.isUndoable())) {
      this.repository.enlistUndo(this, recover_method, OBJ0, remove_method, OBJ0, false, true);
    }
  }

  protected final void logCreate()
  {
    if ((this.repository._undoManager != null) && (this.repository.isUndoable())) {
      // Mirrors logRemove with the two handles swapped and the trailing flags inverted.
      this.repository.enlistUndo(this, remove_method, OBJ0, recover_method, OBJ0, true, false);
    }
  }

  @Override
  public final void checkExists()
  {
    // Fires an already-deleted refusal before throwing, so listeners see why the action failed.
    if (isRemoved()) {
      ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionAlreadyDeleted(this);
      throw new InvalidObjectException(this, "object has been removed.");
    }
  }

  protected void operationStarted(boolean forRead)
  {
    // Only writes to live objects lacking rights-level write access are examined further; they
    // then need refIsAllowedToChange, which covers read-only mode, locks and checkout. Objects
    // with write access, removed objects and read operations pass straight through.
    if ((!refIsRemoved()) && (!hasWriteAccess()) && (!forRead))
    {
      boolean r = true;

      if (!forRead) {
        r = refIsAllowedToChange();
      }
      else if (forRead) {
        r = ModifiableUtils.isEditableContext(this);
      }
      if (!r) {
        throw new GIllegalModelAccessException(MessageFormat.format("Object is not allowed to change (DB:{0} Authority:{1}). Last refused actions: {2}", new Object[] { Boolean.valueOf(r), Boolean.valueOf(hasWriteAccess()), formatLastRefusedActions(this.repository.getLastActionRefusedEvents()) }), this);
      }
    }
    super.operationStarted();
  }

  @Override
  public void operationStarted()
  {
    operationStarted(false);
  }

  /**
   * Renders the events as {a, b, c}, or {} when there are none, for exception messages.
   */
  private String formatLastRefusedActions(MDFRefusedActionEvent[] events) {
    StringBuffer sb = new StringBuffer();
    sb.append("{");
    if (events.length > 0) {
      sb.append(events[0]);
      for (int i = 1; i < events.length; i++) {
        sb.append(", ");
        sb.append(events[i]);
      }
    }
    sb.append("}");

    return sb.toString();
  }

  protected void operationStarted(String attributeName)
  {
    // Attribute-level check; removed objects pass.
    checkAccess(attributeName);

    super.operationStarted();
  }

  protected void checkAccess(String attributeName) {
    if ((!refIsRemoved()) && (!refIsAllowedToChange(attributeName)))
      throw new GIllegalModelAccessException(new StringBuilder().append("Attribute is not allowed to change (").append(attributeName).append(").  Last refused actions: ").append(formatLastRefusedActions(this.repository.getLastActionRefusedEvents())).toString(), this);
  }

  protected void operationStarted4Attribute(String attributeName, Object oldValue, Object newValue)
  {
    // The access check runs only when the value really changes; null equals null and equals
    // decides otherwise. Example: setting "x" over "x" starts the operation without any check.
    if (!(((oldValue == null) && (newValue == null)) || ((oldValue != null) && (oldValue.equals(newValue)))))
    {
      mdfCheckAccess4Attribute(attributeName, oldValue, newValue);
    }
    super.operationStarted();
  }

  protected void mdfCheckAccess4Attribute(String attributeName, Object oldValue, Object newValue)
  {
    // A refused change throws unless results are being collected; in that case an AttributeValue
    // with old and new value is appended under this object's wrapper and the change goes ahead.
    if (!mdfIsAllowedToChangeAttribute(attributeName)) {
      if (this.repository._ignoreCheckInStatedAndLocksResult == null)
      {
        throw new GIllegalModelAccessException(new StringBuilder().append("Attribute is not allowed to change (").append(attributeName).append(").  Last refused actions: ").append(formatLastRefusedActions(this.repository.getLastActionRefusedEvents())).toString(), this);
      }

      MDFObjectWrapper mdfObjectWrapper = MDFObjectWrapper.wrap(this);
      List attributeValues = this.repository._ignoreCheckInStatedAndLocksResult.changedAttributes.get(mdfObjectWrapper);
      if (attributeValues == null) {
        attributeValues = new ArrayList();
        this.repository._ignoreCheckInStatedAndLocksResult.changedAttributes.put(mdfObjectWrapper, attributeValues);
      }
      attributeValues.add(new AttributeValue(attributeName, oldValue, newValue));
    }
  }

  private boolean mdfIsAllowedToChangeAttribute(String attributeName)
  {
    boolean result;
    // A read-only repository refuses every attribute change and fires a read-only refusal.
    if (this.repository.isReadOnly()) {
      ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionReadOnly(this);

      result = false;
    }
    else {
      result = mdfIsAllowedToChangeAttributeIgnoringRepositoryReadOnly(attributeName); }
    return result;
  }

  private boolean mdfIsAllowedToChangeAttributeIgnoringRepositoryReadOnly(String attributeName) {
    boolean result;
    // Allowed outright when access or lock checks are off, when the current user holds the lock,
    // or for a new object; otherwise the meta class must grant write without lock for this
    // attribute, and a refusal records a missing LOCKED state.
    if ((!this.repository.isCheckAccess()) || (!this.repository.isCheckLockState()) || (refIsLockedByCurrentUser()) || (refIsNewObject()))
    {
      result = true;
    } else {
      boolean allowed = (attributeName != null) && (refGetClass().hasWriteAccessIfNothingLocked(attributeName));

      if (allowed)
      {
        result = true;
      } else {
        ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionNotLocked(this);

        if (this.repository._ignoreCheckInStatedAndLocksResult != null)
          this.repository._ignoreCheckInStatedAndLocksResult.addMissingState(MDFObjectWrapper.wrap(this), ModifiableState.LOCKED);
        result = false;
      }
    }
    return result;
  }

  protected void operationStarted4Relation(String roleName, int method_id, Object o1, Object o2)
  {
    mdfCheckAccess4Relation(roleName, method_id, o1, o2);
    super.operationStarted();
  }

  protected void mdfCheckAccess4Relation(String roleName, int method_id, Object o1, Object o2)
  {
    // Relation changes on removed objects are not checked.
    if (refIsRemoved())
    {
      return;
    }

    // Ownership is checked on both old and new end before lock permission; it may throw or record
    // an OWNERSHIP state by itself.
    mdfCheckOwnerShip4Relation(this, roleName, o1, o2);

    if (!mdfIsAllowedToChangeRelation(roleName)) {
      IgnoreCheckInStatesAndLocksResult igi = this.repository._ignoreCheckInStatedAndLocksResult;
      if (igi == null)
      {
        throw new GIllegalModelAccessException(new StringBuilder().append("Relation is not allowed to change (").append(roleName).append(").  Last refused actions: ").append(formatLastRefusedActions(this.repository.getLastActionRefusedEvents())).toString(), this);
      }

      // In collecting mode the intended change is recorded: for a replacement the old end is
      // recorded as removed at index -1 and the new one as added at method_id; a pure removal
      // records the old end at method_id.
      if ((o2 instanceof MDFObject)) {
        if ((o1 instanceof MDFObject)) {
          igi.addRemovedRelation(MDFObjectWrapper.wrap(this), roleName, -1, MDFObjectWrapper.wrap((MDFObject)o1));
        }
        igi.addAddedRelation(MDFObjectWrapper.wrap(this), roleName, method_id, MDFObjectWrapper.wrap((MDFObject)o2));
      }
      else if ((o1 instanceof MDFObject))
        igi.addRemovedRelation(MDFObjectWrapper.wrap(this), roleName, method_id, MDFObjectWrapper.wrap((MDFObject)o1));
    }
  }

  private boolean mdfIsAllowedToChangeRelation(String roleName)
  {
    boolean result;
    if (this.repository.isReadOnly()) {
      ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionReadOnly(this);

      result = false;
    }
    else {
      result = mdfIsAllowedToChangeRelationIgnoringRepositoryReadOnly(roleName); }
    return result;
  }

  private boolean mdfIsAllowedToChangeRelationIgnoringRepositoryReadOnly(String roleName) {
    boolean result;
    if ((!this.repository.isCheckAccess()) || (!this.repository.isCheckLockState()))
    {
      result = true;
    } else {
      // Ladder: exclusive lock, shared lock where the relation permits one, new object, then
      // meta-class write without lock; the first that holds allows the change.
      boolean isExclusiveLockedByCurrentUser = refIsLockedByCurrentUser();

      if (isExclusiveLockedByCurrentUser)
      {
        result = true;
      } else {
        boolean isSharedLockedByCurrentUser = false;
        // The shared-lock state is consulted only when MDFObjectUtil says a shared lock suffices
        // for this role.
        boolean sharedLockAllowed = MDFObjectUtil.isAllowedToChangeWithSharedLock(this, roleName);

        if (sharedLockAllowed)
        {
          isSharedLockedByCurrentUser = refIsSharedLockedByCurrentUser();
        }

        if (isSharedLockedByCurrentUser)
        {
          result = true;
        } else {
          boolean isNew = refIsNewObject();

          if (isNew)
          {
            result = true;
          } else {
            boolean allowed = (roleName != null) && (refGetClass().hasWriteAccessIfNothingLocked(roleName));

            if (allowed)
            {
              result = true;
            } else {
              ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionNotLocked(this);

              if (this.repository._ignoreCheckInStatedAndLocksResult != null) {
                // an exclusive lock is missing unless a shared lock would have sufficed
                if (!sharedLockAllowed) {
                  this.repository._ignoreCheckInStatedAndLocksResult.addMissingState(MDFObjectWrapper.wrap(this), ModifiableState.LOCKED);
                } else
                {
                  this.repository._ignoreCheckInStatedAndLocksResult.addMissingState(MDFObjectWrapper.wrap(this), ModifiableState.SHARED_LOCKED);
                }
              }

              result = false;
            }
          }
        }
      }
    }
    return result;
  }

  @Override
  public boolean refIsAllowedToChange()
  {
    boolean allow;
    if (this.repository.isReadOnly()) {
      ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionReadOnly(this);

      allow = false;
    }
    else {
      allow = refIsAllowedToChangeIgnoringRepositoryReadOnly(); }
    return allow;
  }

  @Override
  public boolean refIsAllowedToChangeConsiderSharedLock() {
    boolean allow;
    if (this.repository.isReadOnly()) {
      ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionReadOnly(this);

      allow = false;
    }
    else {
      allow = refIsSharedLockedOrNewIgnoringRepositoryReadOnly(); }
    return allow;
  }

  /**
   * Unlike the attribute and relation checks, holding the lock is not enough here: the object must
   * also be checked out. New objects pass; anything else fires a not-locked refusal.
   */
  private boolean refIsAllowedToChangeIgnoringRepositoryReadOnly() {
    boolean allow;
    if ((!this.repository.isCheckAccess()) || (!this.repository.isCheckLockState()))
    {
      allow = true;
    } else {
      if (refIsLockedByCurrentUser())
      {
        allow = isCheckedout();
      }
      else if (refIsNewObject()) {
        allow = true;
      } else {
        ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionNotLocked(this);

        allow = false;
      }
    }
    return allow;
  }

  /**
   * Variant used by mdfMorphToRevisionBranch in which the lock alone suffices, without a checkout
   * requirement.
   */
  public boolean refIsLockedOrNewIgnoringRepositoryReadOnly() {
    boolean allow;
    if ((!this.repository.isCheckAccess()) || (!this.repository.isCheckLockState()))
    {
      allow = true;
    } else {
      if (refIsLockedByCurrentUser())
      {
        allow = true;
      }
      else if (refIsNewObject()) {
        allow = true;
      } else {
        ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionNotLocked(this);

        allow = false;
      }
    }
    return allow;
  }

  /**
   * Shared-lock variant; it refuses silently, without a not-locked event.
   */
  public boolean refIsSharedLockedOrNewIgnoringRepositoryReadOnly() {
    boolean allow;
    if ((!this.repository.isCheckAccess()) || (!this.repository.isCheckLockState()))
    {
      allow = true;
    } else {
      if (refIsSharedLockedByCurrentUser())
      {
        allow = true;
      }
      else if (refIsNewObject())
        allow = true;
      else {
        allow = false;
      }
    }
    return allow;
  }

  @Override
  public boolean refIsLockedByCurrentUser()
  {
    boolean result;
    // Locks still pending in the collected results count as held; otherwise the database is asked
    // only when the object carries a lock flag, a database exists and the object is not removed.
    if (refIsAboutToBeLockedByCurrentUser())
    {
      result = true;
    } else {
      boolean isLockedByAnyUser = refIsLockedByAnyUser();

      if (isLockedByAnyUser)
      {
        IMDFModelAccess modelAccess = this.repository.getDB();

        if (modelAccess != null)
        {
          if (isRemoved())
          {
            result = false;
          } else {
            result = modelAccess.isLockedByCurrentUser(getXMIID());
          }
        }
        else result = false;

      }
      else
      {
        result = false;
      }
    }
    return result;
  }

  private boolean refIsAboutToBeLockedByCurrentUser() {
    // Pending locks exist only with delayed locking and a collection in progress.
    if (!MDFOutermostPackage.DELAYED_LOCKING)
    {
      return false;
    }

    IIgnoreCheckInStatesAndLocksResult igi = ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).getIgnoreCheckInStatesAndLocksResult();

    if (igi == null)
    {
      return false;
    }

    // The wrapper is looked up by the raw _xmiId; an object without id finds none.
    MDFObjectWrapper wrapper = igi.getMDFObjectWrapper(this._xmiId);

    if (wrapper == null)
    {
      return false;
    }

    EnumSet states = (EnumSet)igi.getMissingArtefactsStates().get(wrapper);

    // A recorded missing LOCKED state means the lock is to be acquired later.
    if ((states != null) && (states.contains(ModifiableState.LOCKED)))
    {
      return true;
    }
    // A tree lock on this object or any composite ancestor also counts; getXMIID on each ancestor
    // may generate an id for it.
    Collection treeLocks = igi.getTreeLocks();
    MDFObject element = this;

    while (element != null) {
      if (treeLocks.contains(element.getXMIID()))
      {
        return true;
      }
      element = element.refImmediateComposite();
    }

    return false;
  }

  @Override
  public boolean refIsSharedLockedByCurrentUser() {
    boolean result;
    // Same structure as refIsLockedByCurrentUser, for shared locks.
    if (refIsAboutToBeSharedLockedByCurrentUser())
    {
      result = true;
    } else {
      boolean isSharedLockedByAnyUser = refIsSharedLockedByAnyUser();

      if (isSharedLockedByAnyUser)
      {
        IMDFModelAccess modelAccess = this.repository.getDB();

        if (modelAccess != null)
        {
          if (isRemoved())
          {
            result = false;
          } else {
            result = modelAccess.isSharedLockedByCurrentUser(getXMIID());
          }
        }
        else result = false;

      }
      else
      {
        result = false;
      }
    }
    return result;
  }

  private boolean refIsAboutToBeSharedLockedByCurrentUser() {
    if (!MDFOutermostPackage.DELAYED_LOCKING)
    {
      return false;
    }

    IIgnoreCheckInStatesAndLocksResult igi = ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).getIgnoreCheckInStatesAndLocksResult();

    if (igi == null)
    {
      return false;
    }

    MDFObjectWrapper wrapper = igi.getMDFObjectWrapper(this._xmiId);

    if (wrapper == null)
    {
      return false;
    }

    EnumSet states = (EnumSet)igi.getMissingArtefactsStates().get(wrapper);

    // Same as the exclusive case, with SHARED_LOCKED and the shared tree locks.
    if ((states != null) && (states.contains(ModifiableState.SHARED_LOCKED)))
    {
      return true;
    }
    Collection treeLocks = igi.getSharedTreeLocks();
    MDFObject element = this;

    while (element != null) {
      if (treeLocks.contains(element.getXMIID()))
      {
        return true;
      }
      element = element.refImmediateComposite();
    }

    return false;
  }

  @Override
  public boolean refIsSharedLockedByOtherUser() {
    boolean result;
    // Other users' shared locks come only from the database; pending local locks play no part
    // here.
    boolean isSharedLockedByAnyUser = refIsSharedLockedByAnyUser();
    if (isSharedLockedByAnyUser)
    {
      IMDFModelAccess modelAccess = this.repository.getDB();

      if (modelAccess != null)
      {
        if (isRemoved())
        {
          result = false;
        } else {
          result = modelAccess.isSharedLockedByOtherUser(getXMIID());
        }
      }
      else result = false;

    }
    else
    {
      result = false;
    }return result;
  }

  @Override
  public boolean refIsSharedLockedByAnyUser() {
    boolean isSharedLocked = isSharedLocked();
    return isSharedLocked;
  }

  @Override
  public boolean refIsAllowedToChange(String attributeName)
  {
    boolean allow;
    if (this.repository.isReadOnly()) {
      ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionReadOnly(this);

      allow = false;
    }
    else {
      allow = refIsAllowedToChangeIgnoringRepositoryReadOnly(attributeName); }
    return allow;
  }

  private boolean refIsAllowedToChangeIgnoringRepositoryReadOnly(String attributeName) {
    boolean allowed;
    if ((!this.repository.isCheckAccess()) || (!this.repository.isCheckLockState()))
    {
      allowed = true;
    } else {
      if (refIsLockedByCurrentUser())
      {
        allowed = true;
      }
      else if ((MDFObjectUtil.isAllowedToChangeWithSharedLockOld(this, attributeName)) && (refIsSharedLockedByCurrentUser()))
      {
        allowed = true;
      }
      else if (refIsNewObject()) {
        allowed = true;
      } else {
        allowed = (attributeName != null) && (refGetClass().hasWriteAccessIfNothingLocked(attributeName));

        if (!allowed) {
          ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionNotLocked(this);
        }
      }
    }
    return allowed;
  }
    
    
    
    @Override
    public boolean refIsNewObject() {
        /*
         * Soll das Objekt nicht in der Datenbank vorhanden sein, unabhaengig ob
         * es neu erzeugt oder nur entfernt wurde, so wird der Returncode
         * =true.
         */
        IMDFModelAccess db = repository.getDB();
        // NICHT in Datenbank, also vermutl. neues Objekt
        if (_xmiId == null) {
            return true;
        }
        // ohne Datenbank gilt das Objekt als neu
        if (db == null) {
            return true;
        }
        // Only an object with an XMI id and a database behind it is asked about; the raw field is
        // read above, so no id is generated just for this test.
        boolean b = db.isNewObject(getXMIID());
        return b;
    }

    @Override
    public boolean refIsLockedByAnyUser() {
        return isLocked();
    }

    @Override
    public boolean refIsCheckedoutLocally() {
        // Checked out in the model but not yet in the database.
        if (isCheckedout() && !isCheckedoutInDatabase()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean refIsRemoved() {
        return mdfIsRemoved();
    }

    @Override
    public boolean refIsPossible2Lock() {
        // Lockable only when neither this object nor anything below it, as reported by
        // mdfGetElementContents, is locked by anyone.
        if (refIsLockedByAnyUser()) {
            return false;
        }
        return isPossible2Lock();
    }

    private boolean isPossible2Lock() {
        // Recursive over element contents; one locked descendant at any depth ends the search with
        // false.
        Iterator iter = mdfGetElementContents().iterator();
        MDFObjectImpl currentMDFObject = null;

        while (iter.hasNext()) {
            currentMDFObject = (MDFObjectImpl) iter.next();
            if (currentMDFObject.refIsLockedByAnyUser()) {
                return false;
            }
            if (!currentMDFObject.isPossible2Lock()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes this instance from it's composite parent object.
     */
    public void cleanup() {
        // Uses the feature type of the owner's role: a collection role drops this element, a
        // single-valued role is set to null. Without owner nothing happens.
        MDFObjectImpl parent = (MDFObjectImpl) refImmediateComposite();
        if (parent != null) {
            String compRole = mdfGetImmediateCompositeAttribute();

            Class<?> fetureType = parent.mdfGetFeatureType(compRole);

            if (Collection.class.isAssignableFrom(fetureType)) {
                ((Collection) parent.mdfGetValue(compRole)).remove(this);
            }
            else {
                parent.mdfSetValue(compRole, null);
            }
        }
    }

    public void mdfDetach() {
        cleanup();
    }

    public void detachModelReferences() {
        // Marks the object removed and drops its owner, container and meta-class references
        // directly, without the repository, undo or event steps of a normal deletion.
        this.setRemoved(true);
        _mdfElementOwner = null;
        _mdfElementOwnerRelationInfo = null;
        _mdfContainer = null;
        _metaClass = null;
    }

    public final boolean mdfCheckNotOwned(MDFObject element) {
        // Walks from this object up its composite chain and throws if element is found there,
        // since owning an ancestor would create a cycle. Returns true whenever it does not throw;
        // null is accepted.
        if (element != null) {
            MDFObject cur = this;
            while (cur != null) {
                if (cur == element) {
                    throw new ClosureViolationException(element, this);
                }

                cur = cur.refImmediateComposite();
            }
        }
        return true;
    }

    protected final boolean mdfCheckCorrectOwners(String roleName,
                                                  Collection<MDFObject> c) {
        // Each object must already be owned by this object under roleName, or be unowned and
        // neither this object nor one of its owners; an object owned elsewhere raises
        // CompositionCycleException.
        Iterator iter = c.iterator();
        while (iter.hasNext()) {
            MDFObject obj = (MDFObject) iter.next();
            if (obj.refImmediateComposite() == this
                && obj.mdfGetImmediateCompositeAttribute().equals(roleName)) {
            }
            else if (obj.refImmediateComposite() == null) {
                mdfCheckNotOwned(obj); // throws if obj is this object or
                                        // one of its owners
            }
            else {
                throw new CompositionCycleException(obj, this);
            }
        }
        return true;
    }

    private void fireCreated() {
        // No event object is even built while the repository's event policy is DISABLED.
        if (repository._eventPolicy != MDFOutermostPackage.EVENT_POLICY.DISABLED) {
            fireEvent(new MDFFeatureEvent(this,
                1));
        }
    }

    /** @deprecated use canBeElementAdded(MDFListImpl, int, Object, int, boolean) instead. */
    @Deprecated
    public void canBeElementAdded(MDFListImpl list,
                                  int propertyId,
                                  Object value) {
        // Deprecated chain: this form assumes isEqual true, the indexed form drops the index, and
        // all end in the empty four-argument hook.
        canBeElementAdded(list, propertyId, value, true); // assume equal for old behaviour
    }

    /** @deprecated use canBeElementAdded(MDFListImpl, int, Object, int, boolean) instead. */
    @Deprecated
    public void canBeElementAdded(MDFListImpl list,
                                  int propertyId,
                                  Object value,
                                  boolean isEqual) {
    }

    public void canBeElementAdded(MDFListImpl list,
                                  int propertyId,
                                  Object value,
                                  int index,
                                  boolean isEqual) {
        canBeElementAdded(list, propertyId, value, isEqual);
    }

    public void canBeElementRemoved(MDFListImpl list,
                                    int propertyId,
                                    Object value,
                                    int index) {
        canBeElementRemoved(list, propertyId, value);
    }

    /** @deprecated use canBeElementRemoved(MDFListImpl, int, Object, int) instead. */
    @Deprecated
    public void canBeElementRemoved(MDFListImpl list,
                                    int propertyId,
                                    Object value) {
    }

    /**
     * Empty notification hooks for list changes.
     */
    public void elementAdded(MDFListImpl list,
                             int propertyId,
                             int index,
                             Object value) {
    }

    public void elementSetAt(MDFListImpl list,
                             int propertyId,
                             int idx,
                             Object oldValue,
                             Object newValue) {
    }

    public void elementRemoved(MDFListImpl list,
                               int propertyId,
                               int index,
                               Object value) {
    }

    private void fireRemoved() {
        if (repository._eventPolicy != MDFOutermostPackage.EVENT_POLICY.DISABLED) {
            fireEvent(

                new MDFFeatureEvent(this,
                    0,
                    _uuid, _xmiId));
        }
    }

    // implementation of RefObject

    @Override
    public boolean refIsInstanceOf(RefObject type, boolean considerSubtypes) {
        // With subtypes the meta class is compared first, then each of its supertypes is searched
        // depth-first through lookup; without subtypes only identity of the meta object counts.
        if (considerSubtypes) {
            final MofClass mofClass = (MofClass) this.refMetaObject();
            if (mofClass == type) { return true; }
            if (mofClass != null) {
                Iterator iter = ((List)
                    ((MDFObjectImpl) mofClass).mdfGetValue("supertypes"))
                    .iterator();
                while (iter.hasNext()) {
                    if (lookup((RefObject) iter.next(), type)) { return true; }
                }
            }
            return false;
        }
        else {
            if (this.refMetaObject() == type) { return true; }
        }
        return false;
    }

    private boolean lookup(RefObject possibleSubType,
                           RefObject possibleSuperType) {
        // Recursive search through the supertypes feature; it terminates as long as the supertype
        // graph has no cycle.
        if (possibleSubType == possibleSuperType) { return true; }
        Iterator iter = ((Collection)
            ((MDFObjectImpl) possibleSubType).mdfGetValue("supertypes"))
            .iterator();
        while (iter.hasNext()) {
            if (lookup((RefObject) iter.next(), possibleSuperType)) { return true; }
        }
        return false;
    }

    public void internalElementAdded(MDFListImpl list,
                                     int propertyId,
                                     Object element) {
        // Reached only for property ids no subclass handles; the message names the id and the
        // element.
        throw new RuntimeException(
            "no handler for " + propertyId + " for object:" + element);
    }

    public void internalElementRemoved(MDFListImpl list,
                                       int propertyId,
                                       Object element) {
        throw new RuntimeException(
            "no handler for " + propertyId + " for object:" + element);
    }

    public List<?> internalGetOppositeCollection(int etypeId,
                                               Object theRemovedObject) {
        throw new RuntimeException(
            "no opposite in " + etypeId + " for object:" + theRemovedObject);
    }

    /**
     * Makes this object use the same working directories as the source.
     */
	public void mdfReplaceData(MDFObject source,
                               Class<?> interfaceClass) {

        // Only working directories are carried over, both through the regular setters with their
        // access checks.
        if (MDFObject.class.isAssignableFrom(interfaceClass)) {
            MDFObject srcObj = source;

            setGlobalWorkingDirectory(srcObj.getGlobalWorkingDirectory());
            setPersonalWorkingDirectory(srcObj.getPersonalWorkingDirectory());
        }
    }

    @Override
    public String getUUID() {
        return mdfGetUUID();
    }
    
    @Override
    public void setUUID(String uuid) {
        mdfSetUUID(uuid);
    }
    
    @Override
    public String getXMIID() {
        // Unlike mdfGetXMIID this may generate and assign an id.
        return mdfGenXmiId();
    }
    
    @Override
    public void setXMIID(String xmiid) {
        mdfSetXmiId(xmiid);
    }

    public void initInstance() {
    }

    public void init() {
    }

    // implementation of ReflectiveObject

    @Override
    public Set<MDFObject> refGetElementContents() {
        return mdfGetElementContents();
    }

    @Override
    public void refUnrefFromParent() {
        // Expects an owner; a single-valued role (upper bound 1) is set to null on the owner,
        // otherwise this element is removed from the owner's collection.
        RefObject owner = refImmediateComposite();
        String roleName = refGetContainingRolenameFromParent();
        if (owner.refGetAssociationEnd(roleName).getMultiplicity().getUpper() == 1) {
            owner.refSetValue(roleName, null);
        }
        else {
            ((Collection<MDFObject>) owner
                .refGetValue(roleName)).remove(this);
        }
    }

    @Override
    public void refAddChild(String roleName, RefObject child) {
    	connectWithObject(roleName, child);
    }

	@Override
	public void refAddToReference(String roleName, RefObject obj) {
		connectWithObject(roleName, obj);
	}
	
	private void connectWithObject(String roleName, RefObject obj) {
		// A null role or object is ignored; a collection feature gets the object added, any other
		// feature is set to it.
		if (obj == null || roleName == null) {
			return;
		}
		
		Object value = mdfGetValue(roleName);
		if (value instanceof Collection) {
			@SuppressWarnings("unchecked")
			Collection<RefObject> coll = (Collection<RefObject>) value;
			coll.add(obj);
		}
		else {
			mdfSetValue(roleName, obj);
		}
	}
    
    @Override
    public void refDereferenceRefObject(String roleName, RefObject obj) {
        AssociationEnd associationEnd = refGetAssociationEnd(roleName);
        // A single-valued role is cleared whether or not it held obj; a multi-valued role has obj
        // removed, and a role whose value is not a collection is left alone.
        if (associationEnd.getMultiplicity().getUpper() == 1) {
            mdfSetValue(roleName, null);
        }
        else {
            Object value = mdfGetValue(roleName);
            if (!(value instanceof Collection)) {
                return;
            }
            @SuppressWarnings("unchecked")
            Collection<RefObject> coll = (Collection<RefObject>) value;
            coll.remove(obj);
        }
    }
    
    @Override
    public Object refGetAttributeValue(String attrName) {
        try {
            // Removed objects report no attribute values, and enumeration values come back as
            // strings. An unknown attribute name surfaces as IllegalArgumentException, which is
            // logged and answered with null.
            if (mdfIsRemoved()) { return null; }
            Object obj = mdfGetValue(attrName);
            if (!(obj instanceof RefEnum)) { return obj; }
            return obj.toString();
        }
        catch (IllegalArgumentException e) {
            Log.printInfoText("The artifact {0} does not contain the attribute {1}.",
                new Object[] {this, attrName});
            return null;
        }
    }
    @Override
    public boolean refHasAttribute(String attributeName) {
        return MDFObjectUtil.isInMetaClass(this, Attribute.class, attributeName);
    }

    @Override
    public boolean refHasRole(String roleName) {
        return MDFObjectUtil.isInMetaClass(this, Reference.class, roleName);
    }    
    
    @Override
    public void refSetAttributeValue(String attrName, Object value) {
        Collection<?> attributeMetaObjects = MDFObjectUtil.getMetaClassInformation(this, Attribute.class, attrName);
        // Acts only when exactly one attribute meta object matches the name; zero or several leave
        // the value unchanged.
        if (attributeMetaObjects.size() != 1) {
            return;
        }
        Attribute attribute = (Attribute) attributeMetaObjects.iterator().next();
        if (value == null) {
            try {
                // Null is replaced by a default built from java.lang.<TypeName> with the text 0:
                // type Integer gives 0, Boolean gives false, String gives "0". If no such class
                // exists the attribute is set to null; if it has no String constructor or
                // construction fails, nothing is set.
                String name = attribute.getType().getName();
                name = "java.lang." + name;
                Class<?> clazz = null;
                try {
                    clazz = Class.forName(name);
                }
                catch (Exception e) { /*nothing*/ }
                if (clazz != null) {
                    Constructor<?> c = clazz.getConstructor(new Class[] {java.lang.String.class});
                    value = c.newInstance("0");
                }
            }
            catch (Throwable ignored) {
                return;
            }
            mdfSetValue(attrName, value);
        }
        else {
            // Enumeration attributes accept only string values; other values are ignored.
            if (attribute.getType() instanceof EnumerationType) {
                if (!(value instanceof String)) {
                    return;
                }
                refSetEnumerationAttributeValue(attribute, (String) value);
            }
            else {
                try {
                    mdfSetValue(attrName, value);
                }
                catch (ClassCastException cc) {
                    // A value of the wrong type is silently ignored.
                    return;
                }
            }
        }
    }

    private void refSetEnumerationAttributeValue(Attribute attribute, String newValue) {
        // Null or the text undefined clears the attribute.
        if (newValue == null || newValue.equals("undefined")) {
            mdfSetValue(attribute.getName(), null);
            return;
        }
        List<?> possibleValues = refGetPossibleEnumerationValues(attribute.getName());
        // Values outside the metadata's list of possible values are ignored.
        if (!possibleValues.contains(newValue)) { return; }
        Object enumValue = null;
        String attrName = attribute.getName();
        // Reflection path: get<Name> gives the declared type, <type>Enum is loaded by name, and
        // the constant is found by upper-casing the value, prefixing a leading digit with an
        // underscore; e.g. attribute kind with value 2way resolves field _2WAY, which is passed to
        // set<Name>. Failures are logged.
        String nameStr = attrName.substring(0, 1).toUpperCase() + attrName.substring(1);
        try {
            Method getMethod = mdfGetInterfaceClass().getMethod("get" + nameStr);
            Class<?> enumClass = getMethod.getReturnType();
            enumClass = Class.forName(enumClass.getName() + "Enum", false, getClass().getClassLoader());
            if (newValue.length() > 0 && Character.isDigit(newValue.charAt(0))) {
                newValue = "_" + newValue;
            }
            enumValue = enumClass.getField(newValue.toUpperCase()).get(this);
            Method setMethod = mdfGetInterfaceClass().getMethod("set" + nameStr, new Class[] {getMethod.getReturnType()});
            setMethod.invoke(this, new Object[] {enumValue});
        }
        catch (Exception e2) {
            Log.logException("Couldn't set enumeration value " + attribute.getName(), e2);
        }
    }

    @Override
    @Deprecated
    public List<?> refGetPossibleEnumerationValues(String attributeName) {
        return MDFObjectUtil.getPossibleEnumerationValuesFromAttributeName(this, attributeName, "undefined");
    }

    @Override
    public boolean refIsEnumeratedAttribute(String attributeName) {
        return MDFObjectUtil.isEnumeratedAttribute(this, attributeName);
    }

    @Override
    public List<?> refGetAllAttributesNames() {
        // Names are deduplicated through a set and returned sorted alphabetically.
        Collection<?> allAttributes = refGetAllAttributeMetaObjects();
        HashSet<String> uniqueAttributes = new HashSet<String>();
        for (Iterator<?> iterator = allAttributes.iterator(); iterator.hasNext();) {
            Attribute attrib = (Attribute) iterator.next();
            uniqueAttributes.add(attrib.getName());
        }
        List<String> sortedAttributes = new ArrayList<String>(uniqueAttributes);
        Collections.sort(sortedAttributes);
        return sortedAttributes;
    }

    @Override
    public Collection<Attribute> refGetAllAttributeMetaObjects() {
        return MDFObjectUtil.getMetaClassInformation(this, Attribute.class, null);
    }

    @Override
    public Collection<RefObject> refGetChildren() {
        // Children are whatever mdfGetElementContents returns.
        return refCreateCollectionOfRefObjects(mdfGetElementContents());
    }

    @Override
    @Deprecated
    public Collection<RefObject> refGetChildren(String roleName) {
        // Removed objects and unset roles give an empty list.
        if (mdfIsRemoved()) { return Collections.emptyList(); }
        Object value = mdfGetValue(roleName);
        if (value == null) { return Collections.emptyList(); }
        return refCreateCollectionOfRefObjects(value);
    }

    // this is a helper method. It creates a collection of RefObjects out of either an MDFObject or a collection of MDFObjects.
    private Collection<RefObject> refCreateCollectionOfRefObjects(Object value) {
        Collection<RefObject> foundObjects = new ArrayList<RefObject>();
        // A collection contributes each of its elements, a single MDFObject contributes itself;
        // any other value yields an empty collection.
        if (value instanceof Collection) {
            Collection<?> col = (Collection<?>) value;
            for (Iterator<?> iterator = col.iterator(); iterator.hasNext();) {
                MDFObject element = (MDFObject) iterator.next();
                foundObjects.add(element);
            }
        }
        if (value instanceof MDFObject) { foundObjects.add((RefObject) value); }
        return foundObjects;
    }

    @Override
    public RefObject refGetParent() {
        return refImmediateComposite();
    }

    @Override
    public String refGetContainingRolenameFromParent() {
        return mdfGetImmediateCompositeAttribute();
    }

    @Override
    public RefObject refGetReference(String roleName) {
        Object value = mdfGetValue(roleName);
        if (value instanceof MDFObject) { return (RefObject) value; }
        return null;
    }

    @Override
    public Collection<?> refGetReferences(String roleName) {
        Object value = mdfGetValue(roleName);
        // An unset role gives an empty list.
        if (value == null) { return Collections.EMPTY_LIST; }
        return refCreateCollectionOfRefObjects(value);
    }

    @Override
    public Collection<RefObject> refGetReferencesOfType(String roleName, String desiredType) {
        // Collects into a set, so order is not kept and duplicates collapse; matching is by exact
        // meta-class name.
        Collection<RefObject> resultColl = new HashSet<RefObject>();
        Collection<RefObject> children = refGetChildren(roleName);
        for (Iterator<?> iterator = children.iterator(); iterator.hasNext();) {
            RefObject child = (RefObject) iterator.next();
            if (child.refGetType().equals(desiredType)) {
                resultColl.add(child);
            }
        }
        return resultColl;
    }

    @Override
    public String refGetType() {
        // The meta-class name, the value refGetReferencesOfType compares against.
        return refGetTypeClass().getName();
    }
    
    @Override
    public MofClass refGetTypeClass() {
        return (MofClass) refMetaObject();
    }

    @Override
    public String getObjectClass() {
        return refGetType();
    }
    
    @Override
    public String refGetFullType() {
        return mdfGetInterfaceClass().getCanonicalName();
    }

    /**
     * @return all role names of the associations which are marked as composites of the current object.
     */
    @Override
    public List<?> refGetAllChildrenRoleNames() {
        // For every type of this object, each reference whose opposite end is COMPOSITE
        // contributes the referenced end's name; the list is sorted and may repeat a name declared
        // by several types.
        List<String> allChildRoleNames = new LinkedList<String>();
        Collection<?> allTypes = MDFObjectUtil.getAllTypes(this);
        for (Iterator<?> typeIterator = allTypes.iterator(); typeIterator.hasNext();) {
            MofClass complexType = (MofClass) typeIterator.next();
            for (Iterator<?> contentsIterator = complexType.getContents().iterator(); contentsIterator.hasNext();) {
                Object content = contentsIterator.next();
                if (content instanceof Reference) {
                    Reference reference = (Reference) content;
                    AssociationEnd referencedEnd = reference.getReferencedEnd();
                    AssociationEnd oppositeAssociationEnd = MDFObjectUtil.getOppositeAssociationEnd(referencedEnd);
                    if (oppositeAssociationEnd.getAggregation().equals(AggregationKindEnum.COMPOSITE)) {
                        allChildRoleNames.add(referencedEnd.getName());
                    }
                }
            }
        }
        Collections.sort(allChildRoleNames);
        return allChildRoleNames;
    }

    @Override
    public AssociationEnd refGetAssociationEnd(String forRoleName) {
        Collection<?> references = MDFObjectUtil.getMetaClassInformation(this, Reference.class, forRoleName);
        // Null when the lookup returns null or finds more than one reference for the role.
        if (references == null) { return null; }
        if (references.size() > 1) { return null; }
        Reference reference = (Reference) references.iterator().next();
        return reference.getReferencedEnd();
    }

    /**
     * @param theType
     *            an instance of {@link MDFObject}, that is one that was created from a meta class
     * @return true, if this object is an instance of theType
     */
    @Override
    public boolean refIsSubtypeOf(MDFObject theType) {
        // Subtyping is decided on the Java interface classes, not on the MOF metadata.
        return theType.mdfGetInterfaceClass().isAssignableFrom(this.mdfGetInterfaceClass());
    }
    
    @Override
    public boolean refIsSubtypeOf(RefObject theType) {
        return this.refIsSubtypeOf((MDFObject)theType);
    }

    @Override
    public boolean refIsSubtypeOf(String theTypeName) {
        // Matches by MOF class name over every type MDFObjectUtil.getAllTypes reports for this
        // object.
        Collection<?> superTypes = MDFObjectUtil.getAllTypes(this);
        for (Iterator<?> iterator = superTypes.iterator(); iterator.hasNext();) {
            MofClass type = (MofClass) iterator.next();
            if (type.getName().equals(theTypeName)) { return true; }
        }
        return false;
    }
    
    @Override
    public boolean refIsChildRole(String theRoleName) {
        return refGetAllChildrenRoleNames().contains(theRoleName);
    }

    /**
     * @return the modelpath: the element name, prefixed with the model path of
     * the composite parent and "/" if there is a parent, e.g. "Package/Type"
     *
     */
    @Override
    public String refGetModelPath() {
        // is topmost element, return the element name directly
        String path = refGetElementName();
        // Recurses up the composite chain, joining names with a slash, so the path has one segment
        // per ancestor plus this element.
        RefObject parent = refImmediateComposite();
        if (parent != null) {
            path = parent.refGetModelPath() + "/" + path;
        }
        return path;
    }

    @Override
    public String refGetElementName() {
        MDFOutermostPackage mdfop = mdfGetOutermostPackage();
        if (mdfop instanceof MDFOutermostPackageImpl) {
            // Registered name providers are asked first; the first non-null name wins.
            for (IMDFNameProvider nameProvider : ((MDFOutermostPackageImpl) mdfop)
                    .getMDFNameProviders()) {
                if (nameProvider.canDetermineNameFor(this)) {
                    String name = nameProvider.getName(this);
                    if (name != null) {
                        return name;
                    }
                }
            }
        }

        // Fallback label: simple interface name, namespace URI in parentheses when known, then
        // UUID and XMI id, e.g. Block [UUID: null XMIID: null] for a fresh element without
        // namespace. The raw fields are used, so toString never generates an id.
        String nsURI = MDFObjectUtil.getNsURI(this);
        String nssubinfo = nsURI == null ? "" : " (" + nsURI + ")";
        return mdfGetInterfaceClass().getSimpleName() + nssubinfo + " [UUID: " + _uuid + " XMIID: "
            + _xmiId + "]";
    }

    @Override
	public String toString() {
        return refGetElementName();
    }

    /**
     * Returns the name of the feature that can be used as a label for this object
     * this can be used for e.g. trees or other user information
     *
     */
    @Override
    public String mdfGetFeatureOfNameAttribute() {
        // implementation returns null by default
        return null;
    }

    public Object getAdapter(Class adapter) {
        // Adapters come from the shared AdapterRegistry.
        return AdapterRegistry.getInstance().getAdapter(this, adapter);
    }

    // ------------------- Rechteverwaltung ------------------------------

    /**
     * Returns if the access rights are initialized.
     * 
     * @return initialized
     */
    public boolean isRightsManagementInitialized() {
        return repository.isRightsManagementInitialized(this);
    }

    /**
     * Set this object's right initialization state.
     * 
     * @param newValue
     *            initialized
     */
    protected void setRightsManagementInitialized(boolean newValue) {
        repository.setRightsManagementInitialized(this, newValue);
    }

    /**
     * Returns if the current user is allowed to read this object.
     * 
     * Initializes the rights cache if rights are not initialized. May fire events if access is denied and
     * MDF-Rights are activated.
     * 
     * @return has read access
     */

    @Override
    public boolean hasReadAccess() {
        // Inactive rights management grants everything; otherwise the meta class is checked first,
        // the per-object cache is filled lazily on first use, and each denial fires its refusal
        // event.
        if (!repository.isRightsManagementActive()) {
            return true;
        }
        if (!refGetClass().hasReadAccess()) {
            ((MDFOutermostPackageImpl) this.mdfGetOutermostPackage())
                .fireRefuseActionMetaClassAccess(this);
            return false;
        }
        if (!isRightsManagementInitialized()) {
            initCache();
        }
        boolean hasReadAccess = hasReadAccessCached();
        if (!hasReadAccess) {
            ((MDFOutermostPackageImpl) this.mdfGetOutermostPackage()).fireRefuseActionObjectAccess(this);
        }
        return hasReadAccess;
    }
    
    /**
     * Returns if the current user is allowed to read the given attribute of this object.
     * @param attributeName 	the name of the attribute
     * @return true if the current user can read the given attribute
     */
    @Override
    public boolean hasReadAccess(String attributeName) {
        if (!repository.isRightsManagementActive()) {
            return true;
        }
        // Checks in order meta-class read access to the attribute, the cached per-attribute right
        // and finally the object-level read right; the first failure answers false.
        if (!refGetClass().hasReadAccess(attributeName)) {
            ((MDFOutermostPackageImpl) this.mdfGetOutermostPackage()).
            	fireRefuseActionAttributeAccess(this, attributeName);
            return false;
        }
        if (!isRightsManagementInitialized()) {
            initCache();
        }
        if (!hasReadAccessCached(attributeName)) {
            ((MDFOutermostPackageImpl) this.mdfGetOutermostPackage()).
            	fireRefuseActionAttributeAccess(this, attributeName);
            return false;
        }
        if (!hasReadAccess()) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns if the current user is allowed to write this attribute of this object.
     * 
     * @param attributeName 	attribute name
     * @return has write access
     */
    @Override
    public boolean hasWriteAccess(String attributeName) {
        if (!repository.isRightsManagementActive()) {
            return true;
        }
        
        // needLock is false only when the meta class grants both write without lock and read for
        // the attribute.
        boolean hasWriteWithLock = refGetClass().hasWriteAccess(attributeName);
        boolean hasWriteWithoutLock = refGetClass().hasWriteAccessIfNothingLocked(attributeName);
        boolean needLock = !(hasWriteWithoutLock && refGetClass().hasReadAccess(attributeName));
        
        // Denied outright when the meta class grants write neither with nor without lock.
        if (!hasWriteWithLock && !hasWriteWithoutLock) {
                ((MDFOutermostPackageImpl) this.mdfGetOutermostPackage())
                        .fireRefuseActionAttributeChange(this, attributeName, RefuseReason.NOT_WRITABLE);
                
            return false;
        }
        
        // Type-of relations and relations using the opposite role's right are decided by read
        // access alone.
        Set<?> typeOfRelations = mdfGetTypeOfRelationNames();
        Set<?> typeOfOppositeRelations = mdfGetUseRightOfOppositeRole();
        // check for relation attributes and opposite direction
        if (typeOfRelations.contains(attributeName) || typeOfOppositeRelations.contains(attributeName)) { return hasReadAccess(attributeName); }
        
        if (!isRightsManagementInitialized()) {
            initCache();
        }
        if (!hasWriteAccessCached(attributeName)) {
                ((MDFOutermostPackageImpl) this.mdfGetOutermostPackage()).fireRefuseActionAttributeChange(
                        this, attributeName, RefuseReason.NOT_WRITABLE_WITHOUTLOCK);
            return false;
        }
        
        // An explicit write authority from the provider settles the question; otherwise a
        // lock-requiring attribute also needs object-level write, checked with ignoreMetaclass
        // true.
        if (hasExplicitWriteAccessCached(attributeName)) { return true; }
        
        if (needLock && !hasWriteAccess(true)) {
            return false;
        }
        
        return true;
    }

	/**
	 * marker system that checks, if this object is write accessable without
	 * anything locked
	 */
	public boolean hasWriteAccessIfNoLocking(final String attributeName) {
		// Answers only from the meta class's write-without-lock right, firing a refusal when it is
		// missing; true while rights management is inactive.
		if (repository.isRightsManagementActive()) {
			final boolean hasWriteAccess = this.refGetClass()
					.hasWriteAccessIfNothingLocked(attributeName);
			if (!hasWriteAccess) {
				((MDFOutermostPackageImpl) this.mdfGetOutermostPackage())
						.fireRefuseActionAttributeChange(this, attributeName,
								RefuseReason.NOT_WRITABLE_WITHOUTLOCK);
			}
			return hasWriteAccess;
		}
		return true;
	}

	@Override
	public boolean hasWriteAccess() {
		return hasWriteAccess(false);
	}

	/**
	 * marker system that checks, if this object is write accessable
	 */
	public boolean hasWriteAccess(final boolean ignoreMetaclass) {

		// The meta class is skipped when ignoreMetaclass is true, as hasWriteAccess(String) does
		// after it has checked the meta class per attribute.
		if (repository.isRightsManagementActive()) {
			if (!ignoreMetaclass) {
				if (!refGetClass().hasWriteAccess()) {
					((MDFOutermostPackageImpl) this.mdfGetOutermostPackage())
							.fireRefuseActionMetaClassChange(this);
					return false;
				}
			}

			if (!isRightsManagementInitialized()) {
				initCache();
			}
			final boolean hasWriteAccess = hasWriteAccessCached();
			if (!hasWriteAccess) {
				((MDFOutermostPackageImpl) this.mdfGetOutermostPackage())
						.fireRefuseActionObjectChange(this);
			}
			return hasWriteAccess;
		}
		return true;
	}

	/**
	 * Clears this object's rights flag and its meta class's cache, then recurses into loaded live
	 * contents and into instance-of targets other than the owner. visitedObjects stops an object
	 * from being visited twice, so cycles through instance-of relations end.
	 */
	protected final void invalidateRightsManagementCache(
			final Set<MDFObject> visitedObjects) {
		setRightsManagementInitialized(false);
		refGetClass().invalidateRightsManagementCache();

		// invalidate loaded contents
		for (final MDFObject mdfObject : mdfGetLoadedElementContents()) {
			if (!mdfObject.refIsRemoved()) {
				final boolean addedToVisitedObects = visitedObjects
						.add(mdfObject);
				if (addedToVisitedObects) {
					((MDFObjectImpl) mdfObject)
							.invalidateRightsManagementCache(visitedObjects);
				}
			}
		}

		// instanceofTarget reference
		for (final MDFObject ref : MDFObjectUtil.getInstancesOfTypeObjects(this)) {
			final boolean addedToVisitedObects = visitedObjects.add(ref);
			if (addedToVisitedObects) {
				if (!ref.refIsRemoved()) {
					if (!ref.equals(this.refImmediateComposite())) {
						((MDFObjectImpl) ref)
								.invalidateRightsManagementCache(visitedObjects);

					}
				}
			}
		}
	}

	@Override
	public final void invalidateRightsManagementCache() {
		// Nothing to invalidate before the cache has been filled.
		if (!isRightsManagementInitialized()) {
			return;
		}
		// Runs only with a metamodel and a bridge, with dynamic loading and authority management
		// disabled during the walk; failures are only printed.
		if (repository.getMetaModel() != null
				&& repository.getBridge() != null) {

			final List<RunStates> states = new ArrayList<RunStates>();
			states.add(RunStates.DISABLED_DYNAMIC_LOAD);
			states.add(RunStates.AUTHORITY_MANAGMENT_DISABLED);
			try {
				this.repository.runWithStates(new Callable<Void>() {

					public Void call() throws Exception {
						final Set<MDFObject> visitedObjects = new HashSet<MDFObject>();
						invalidateRightsManagementCache(visitedObjects);
						return null;
					}
				}, states, null);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void initCache() {
		// Without an authority provider both object rights stay true and no per-attribute entries
		// are made.
		boolean explicitAccess = true;
		boolean explicitWriteAccess = true;
		final IAuthorityProvider explicitSccessTester = MDFActivator
				.getDefault().getAuthorityProvider();

		if (explicitSccessTester != null) {
			final Map<String, RefEnum> attributesAndRoleNames = new HashMap<String, RefEnum>();
			// get attribute names for this object
			Collection<String> col;
			// Attribute and role names are cached per Java class in the temporary cache when that
			// cache is active, and recomputed on each call otherwise.
			final HashMap<Object, Collection<String>> referenceNames = (HashMap<Object, Collection<String>>) TempCacheRegistry
					.getInstance().getCache(
							"CACHE_ATTRIBUTES_REFERENCE_ROLE_NAMES");
			if (referenceNames != null) {
				col = referenceNames.get(this.getClass());
				if (col == null) {
					col = MDFObjectUtil
							.getAvailableReferenceRoleNamesAndAllAttributesName(this);
					referenceNames.put(this.getClass(), col);
				}
			} else {
				col = MDFObjectUtil
						.getAvailableReferenceRoleNamesAndAllAttributesName(this);
			}

			// Every name starts readable and writable without explicit write; the provider fills
			// the map values for the names it has an authority for.
			for (final String referenceName : col) {
				attributesAndRoleNames.put(referenceName, null);
				this.setWriteAccessCached(true, referenceName);
				this.setReadAccessCached(true, referenceName);
				this.setExplicitWriteAccessCached(false, referenceName);
			}

			final RefEnum result = explicitSccessTester.getObjectAuthority(
					this, attributesAndRoleNames);
			// The provider's object authority decides through membership in its read and write
			// enum sets; without an answer the object inherits its owner's rights, which may fill
			// the owner's cache in turn, and a top-level object keeps true.
			if (result != null) {
				explicitWriteAccess = explicitSccessTester
						.getWriteAccessEnumSet().contains(result);
				explicitAccess = explicitSccessTester.getReadAccessEnumSet()
						.contains(result);
			} else {
				final MDFObjectImpl parent = (MDFObjectImpl) refImmediateComposite();
				if (parent != null) {
					explicitWriteAccess = parent.hasWriteAccess();
					explicitAccess = parent.hasReadAccess();
				}
			}

			// Per-name authorities override the defaults; explicit write and write both follow the
			// write enum set.
			for (final Map.Entry<String, RefEnum> entries : attributesAndRoleNames
					.entrySet()) {
				final RefEnum authority = entries.getValue();
				if (authority != null) {
					final String attributeName = entries.getKey();
					this.setExplicitWriteAccessCached(explicitSccessTester
							.getWriteAccessEnumSet().contains(authority),
							attributeName);
					this.setWriteAccessCached(explicitSccessTester
							.getWriteAccessEnumSet().contains(authority),
							attributeName);
					this.setReadAccessCached(explicitSccessTester
							.getReadAccessEnumSet().contains(authority),
							attributeName);
				}
			}
		}

		// Object-level results are stored last, and the initialized flag is set only then.
		this.setReadAccessCache(explicitAccess);
		this.setWriteAccessCached(explicitWriteAccess);
		this.setRightsManagementInitialized(true);
	}

	@Override
	public boolean mdfIsPossibleElementOfMDFContainer(
			final MContainer<?> container) {
		// The base class belongs to no container and cannot root one; see
		// mdfIsPossibleMDFContainerRoot.
		return false;
	}

	@Override
	public MContainer<?> mdfGetMDFContainer() {
		return _mdfContainer;
	}

	@Override
	public MContainer<?> mdfGetMDFContainerOfRoot() {
		// default behavior is only returning the container where the elements
		// are in
		return _mdfContainer;
	}

	@Override
	public void mdfSetMDFContainer(MContainer<?> newContainer) {
		this._mdfContainer = newContainer;
	}

	@Override
	public boolean mdfIsPossibleMDFContainerRoot() {
		return false;
	}

	@Override
	public boolean mdfIsMDFContainerRoot() {

		// Root status needs reusable-container support and a container that names this object as
		// its root.
		if (this.mdfGetOutermostPackage().hasReusableContainerSupport()
				&& _mdfContainer != null) {
			if (_mdfContainer.mdfGetRoot() == this) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public void updateMDFContainerOfRelatedObjects() {
	}

	public void updateMDFContainerOfRelatedObjects(MContainer<?> container) {

	}

	public void mdfUpdateMDFContainerFor(int level, MDFObject parent,
			MContainer<?> containerToCheck) {

	}

	@Override
	public MDFObject mdfClone(boolean copyAttributes, boolean copySubs,
			boolean isInSameContainer, boolean linkExternalRelations,
			boolean createNewUUIDs, MContainer<?> containerToLink,
			MDFOutermostPackage destinationOutermostPackage) {
		// Delegates with no revision incrementor and no destination branch.
		return mdfClone(copyAttributes, copySubs, isInSameContainer,
				linkExternalRelations, createNewUUIDs,
				(IRevisionIncrementor) null, (String) null, containerToLink,
				destinationOutermostPackage);
	}

	@Override
	public MDFObject mdfClone(boolean copyAttributes, boolean copySubs,
			boolean isInSameContainer, boolean linkExternalRelations,
			boolean createNewUUIDs, final String revisionNumber,
			String destinationBranch, MContainer<?> containerToLink,
			MDFOutermostPackage destinationOutermostPackage) {

		// A fixed revision number is wrapped in an incrementor that ignores the old revision and
		// always returns it; null means no incrementor.
		return mdfClone(copyAttributes, copySubs, isInSameContainer,
				linkExternalRelations, createNewUUIDs,
				revisionNumber != null ? new IRevisionIncrementor() {
					public String incrementRevision(String oldRevision) {
						return revisionNumber;
					}
				} : null, destinationBranch, containerToLink,
				destinationOutermostPackage);
	}

	@Override
	public MDFObject mdfClone(boolean copyAttributes, boolean copySubs,
			boolean isInSameContainer, boolean linkExternalRelations,
			boolean createNewUUIDs,
			IRevisionIncrementor revisionNumberIncrementor,
			String destinationBranch, MContainer<?> containerToLink,
			MDFOutermostPackage destinationOutermostPackage) {

		// The createNewUUIDs argument is stored in _preserveElementUUIDs and
		// _copyIsTypeOfRelations; copyAttributes drives both attribute flags.
		final CloneEnvironment cloneEnv = new CloneEnvironment();
		cloneEnv._withAttributes = copyAttributes;
		cloneEnv._copyContextAttributes = copyAttributes;
		cloneEnv._withChildren = copySubs;
		cloneEnv._withSameContainer = isInSameContainer;
		cloneEnv._copyExternalRelations = linkExternalRelations;
		cloneEnv._preserveElementUUIDs = createNewUUIDs;
		cloneEnv._copyIsTypeOfRelations = createNewUUIDs;
		cloneEnv._revisionIncrementor = revisionNumberIncrementor;
		cloneEnv._destinationBranch = destinationBranch;
		cloneEnv._containerToLinkWith = containerToLink;
		// A destination counts as foreign only when given and different from this object's
		// package; null means the own package.
		cloneEnv._foreignDestinationOutermostPackage = destinationOutermostPackage != null
				&& destinationOutermostPackage != this
						.mdfGetOutermostPackage();
		cloneEnv._destinationOutermostPackage = destinationOutermostPackage != null ? destinationOutermostPackage
				: this.mdfGetOutermostPackage();

		return mdfClone(cloneEnv);
	}

	@Override
	public MDFObject mdfClone(boolean copyAttributes, boolean copySubs,
			boolean isInSameContainer, boolean linkExternalRelations,
			boolean createNewUUIDs, boolean linkExternalRelationsIfNotLocked,
			IRevisionIncrementor revisionNumberIncrementor,
			String destinationBranch, MContainer<?> containerToLink,
			MDFOutermostPackage destinationOutermostPackage) {

		final CloneEnvironment cloneEnv = new CloneEnvironment();
		cloneEnv._withAttributes = copyAttributes;
		cloneEnv._copyContextAttributes = copyAttributes;
		cloneEnv._withChildren = copySubs;
		cloneEnv._withSameContainer = isInSameContainer;
		cloneEnv._copyExternalRelations = linkExternalRelations;
		cloneEnv._preserveElementUUIDs = createNewUUIDs;
		cloneEnv._copyIsTypeOfRelations = createNewUUIDs;
		cloneEnv._revisionIncrementor = revisionNumberIncrementor;
		cloneEnv._destinationBranch = destinationBranch;
		cloneEnv._containerToLinkWith = containerToLink;
		cloneEnv._foreignDestinationOutermostPackage = destinationOutermostPackage != null
				&& destinationOutermostPackage != this
						.mdfGetOutermostPackage();
		cloneEnv._destinationOutermostPackage = destinationOutermostPackage != null ? destinationOutermostPackage
				: this.mdfGetOutermostPackage();

		// The only difference from the previous overload: the no-lock external-relation flag comes
		// from the caller instead of its default true.
		cloneEnv._copyExternalRelationsIfTargetNeedsNoLock = linkExternalRelationsIfNotLocked;

		return mdfClone(cloneEnv);
	}

	/**
	 * special clone method for usage together with container copy to render the
	 * objects again reusable: clones with the default reusage environment
	 * (children, all attributes, isTypeOf relations and external relations
	 * whose target needs no lock, preserving the UUIDs)
	 */
	@Override
	public MDFObject mdfCloneForReusage(MContainer<?> containerToLink,
			MDFObject destinationOutermostPackage) {
		// Uses the default reusage environment for this object's own package.
		final CloneEnvironment env = generateDefaultReusageCloneEnvironment(this
				.mdfGetOutermostPackage());

		return mdfClone(env);
	}

	/**
	 * Reusage preset: everything copied within the same container, external relations only where
	 * the target needs no lock, instances created and element UUIDs preserved.
	 */
	public static CloneEnvironment generateDefaultReusageCloneEnvironment(
			final MDFOutermostPackage destinationOutermostPackage) {
		final CloneEnvironment env = new CloneEnvironment();
		env._withAttributes = true;
		env._copyContextAttributes = true;
		env._withChildren = true;
		env._withSameContainer = true;
		env._copyExternalRelations = false;
		env._copyIsTypeOfRelations = true;
		env._copyExternalRelationsIfTargetNeedsNoLock = true;
		env._containerToLinkWith = null;
		env._createInstances = true;
		env._preserveElementUUIDs = true;
		env._foreignDestinationOutermostPackage = false;
		env._destinationOutermostPackage = destinationOutermostPackage;
		return env;
	}

	/**
	 * Identical to the reusage preset except that element UUIDs are not preserved.
	 */
	public static CloneEnvironment generateDefaultCopyCloneEnvironment(
			final MDFOutermostPackage destinationOutermostPackage) {
		final CloneEnvironment env = new CloneEnvironment();
		env._withAttributes = true;
		env._copyContextAttributes = true;
		env._withChildren = true;
		env._withSameContainer = true;
		env._copyExternalRelations = false;
		env._copyIsTypeOfRelations = true;
		env._copyExternalRelationsIfTargetNeedsNoLock = true;
		env._containerToLinkWith = null;
		env._createInstances = true;
		env._preserveElementUUIDs = false;
		env._foreignDestinationOutermostPackage = false;
		env._destinationOutermostPackage = destinationOutermostPackage;
		return env;
	}

	/**
	 * Copy preset whose external, type-of and no-lock relation flags all follow
	 * copyExternalRelations; _withSameContainer keeps its default.
	 */
	public static CloneEnvironment generateCopyCloneEnvironment(final MDFOutermostPackage destinationOutermostPackage, final boolean copyExternalRelations) {
		final CloneEnvironment env = new CloneEnvironment();
		env._withAttributes = true;
		env._copyContextAttributes = true;
		env._withChildren = true;
		env._copyExternalRelations = copyExternalRelations;
		env._copyIsTypeOfRelations = copyExternalRelations;
		env._copyExternalRelationsIfTargetNeedsNoLock = copyExternalRelations;
		env._containerToLinkWith = null;
		env._createInstances = true;
		env._preserveElementUUIDs = false;
		env._foreignDestinationOutermostPackage = false;
		env._destinationOutermostPackage = destinationOutermostPackage;
		return env;
	}
	public MDFObject mdfClone(final CloneEnvironment env) {
		// Reuse that keeps UUIDs needs a tree lock on a checked-out, persisted source under access
		// and lock checks; without collection this throws, with collection a TREE_LOCKED state is
		// recorded.
		if (env._preserveElementUUIDs) {
			if (repository.isCheckAccess() && repository.isCheckLockState()) {
				if (this.isCheckedout()
						&& !ModifiableUtils.isTreeLocked(this)
						&& !refIsNewObject()) {
					if (repository._ignoreCheckInStatedAndLocksResult == null) {
						throw new GIllegalModelAccessException(
								Messages
										.getString("MDFObjectImpl.cloneNotLockedButCheckedOutException", this),
								this);
					} else {
						repository._ignoreCheckInStatedAndLocksResult
								.lockArtefact(MDFObjectWrapper.wrap(this),
										ModifiableState.TREE_LOCKED);
					}
				}
			}
		}

		checkReuseRightsInRightsmanagement(env);

		MDFObject result = null;

		// With _preserveAutoValues the clone runs with change documentation disabled, restored
		// when the try block closes.
		if (env._preserveAutoValues) {
			try (MDFOutermostPackageImpl.MDFAutoCloseable ignored = repository
						.execWithChangeDocumentationDisabled()) {
				result = internalMdfClone(env);
			}

		} else {
			result = internalMdfClone(env);
		}
		// Clone services are informed after the clone and its relations are complete.
		notifyModifyCloneService(env, result);

		return result;
	}

	private MDFObject internalMdfClone(final CloneEnvironment env) {
		// Steps: composite tree, then relations between the clones, then removal of unsynced
		// clones, then reactivation of container synchronization.
		final MDFObject result = internalCloneCompositeTree(env);

		if (env._cloneRelations) {
			this.cloneRelations(env);
		}
		if (env._evaluateSyncValidators) {
			removeNotSyncedArtifacts(env);
		}
		mdfActivateContainerSynchronization(env);
		return result;
	}

	protected static void removeNotSyncedArtifacts(CloneEnvironment env) {
		// Synchronization is off while clones are deleted; the finally block restores the
		// access-check flag and reactivates synchronization even on failure.
		mdfDeactivateContainerSynchronization(env);
		MDFOutermostPackage deoutermostPackage = env._destinationOutermostPackage;
		boolean checkAccess = deoutermostPackage.isCheckAccess();

		try {
			// Pruning applies only within the same package, with UUIDs preserved and sync
			// validators enabled; access checks are switched off for it.
			if (env._evaluateSyncValidators && !env._foreignDestinationOutermostPackage && env._preserveElementUUIDs) {
				// disable access check
				deoutermostPackage.setCheckAccess(false);

				Iterator<Map.Entry<MDFObjectImpl, MDFObjectImpl>> iterObj = env._originalToClone
						.entrySet().iterator();

				while (iterObj.hasNext()) {
					Map.Entry<MDFObjectImpl, MDFObjectImpl> iterElem = iterObj.next();
					MDFObjectImpl newObj = iterElem.getValue();

					// Iterator.remove keeps the walk over the map valid; each drop also removes
					// the reverse entry from _clonesToOriginal.
					if (newObj.mdfIsRemoved()) {
						iterObj.remove();
						env._clonesToOriginal.remove(newObj);
					} else {
						MContainer<?> container = newObj.mdfGetMDFContainer();
						if(container != null) {
							MContainerType containerType = container.mdfGetContainerType();
							// clones that are not synced artifacts of their container are deleted
							if (containerType != null
									&& !containerType.isSyncedArtifact(newObj, env)) {
								iterObj.remove();
								env._clonesToOriginal.remove(newObj);
	
								newObj.mdfDeleteInContext();
							}
						}
					}
				}
			}
		} finally {
			deoutermostPackage.setCheckAccess(checkAccess);
			mdfActivateContainerSynchronization(env);
		}
	}

	private void notifyModifyCloneService(final CloneEnvironment env,
			final MDFObject cloneObject) {

		// The static set is cleared before every notification, so ensureModifyCloneService looks
		// up the registered services again each time.
		_modifyCloneServices = null;

		ensureModifyCloneService();

		for (IMDFModifyCloneService modifycloneService : _modifyCloneServices) {
			modifycloneService.artifactHasBeenCloned(this, cloneObject, env);
		}

	}

	private void ensureModifyCloneService() {
		// Lazily fills the shared set from the OSGi service registry; without the activator it
		// stays empty.
		if (_modifyCloneServices == null) {
			_modifyCloneServices = new HashSet<IMDFModifyCloneService>();

			try {
				if (MDFActivator.getDefault() != null) {
					BundleContext context = MDFActivator.getDefault()
							.getBundle().getBundleContext();
					Collection<ServiceReference<IMDFModifyCloneService>> psrColl = context
							.getServiceReferences(IMDFModifyCloneService.class,
									null);
					if (psrColl != null) {
						for (ServiceReference<IMDFModifyCloneService> psr : psrColl) {
							IMDFModifyCloneService modifycloneService = context
									.getService(psr);
							_modifyCloneServices.add(modifycloneService);
						}
					}
				}
			} catch (InvalidSyntaxException e) {
				throw new MDFRuntimeException(
						"Could not initialize modify clone service", e); //$NON-NLS-1$
			}
		}
	}

	public MDFObject internalCloneCompositeTree(
			final CloneEnvironment cloneEnv) {
		MDFObject cloneObject;
		// The base internalClone throws UnsupportedOperationException, reported here as
		// UnsupportedReuseException for this object.
		try {
			cloneObject = internalClone(cloneEnv);
		} catch (UnsupportedOperationException e) {
			throw new UnsupportedReuseException(this);
		}
		if (cloneEnv._withChildren) {
			cloneChildren(cloneEnv, cloneObject);
		}
		return cloneObject;
	}

	public static void mdfCloneCheckOutFlags(CloneEnvironment env) {
		// Only when UUIDs are preserved do clones inherit the checkout and newest-revision flags
		// of their originals.
		if (env._preserveElementUUIDs) {
			for (Map.Entry<MDFObjectImpl, MDFObjectImpl> entry : env._originalToClone
					.entrySet()) {
				MDFObjectImpl origObj = entry.getKey();
				MDFObjectImpl cloneObj = entry.getValue();
				cloneObj.setCheckoutStatus(origObj.isCheckedout());
				cloneObj.setNewestRevisionStatus(origObj.isNewestRevision());
			}
		}
	}

	protected boolean mdfIsCloneExternalRelationIfTargetNeedsNoLock(
			final MDFRelationInfo mdfRel, final CloneEnvironment cloneEnv,
			final String mdfRelName,
			final IMDFMetamodelMetadata.DomainMetaClassType targetMetaClassboth,
			final IMDFMetamodelMetadata.DomainMetaClassType sourceMetaClassboth) {
		boolean result = false;

		// Decides whether an external relation may be cloned because its targets need no lock,
		// recording it when so. All must hold: the flag is on; with preserved UUIDs the relation
		// is not sync-context-only; source and target are not both functional; neither a target
		// lock nor a shared target lock is needed; every current target is fully writeable;
		// structured sync does not deny it.
		if (cloneEnv != null
				&& cloneEnv._copyExternalRelationsIfTargetNeedsNoLock) {
			if (cloneEnv._preserveElementUUIDs) {
				if (mdfGetSyncContextOnlyRelations().contains(mdfRelName)) {
					return false;
				}
			}
			// The domain-type test is symmetric, both sides must be FUNCTIONAL, so the order of
			// the two arguments does not matter.
			if (relevantForCopyExternalRelations(targetMetaClassboth,
					sourceMetaClassboth)) {
				return false;
			}
			final EnumSet<MDFAccessUtility.Lock> locks = MDFAccessUtility.getLocksForRelationInfo(
					this, null, mdfRel);

			if (!locks.contains(MDFAccessUtility.Lock.TARGET)
					&& !locks.contains(MDFAccessUtility.Lock.TARGET_SHARED)) {
				final Object val = this.mdfGetValue(mdfRelName);
				if (val instanceof MDFObject) {
					final MDFObject targetObj = (MDFObject) val;
					final ModifiableObjectWrapper wobj = new ModifiableObjectWrapper(
							targetObj);
					// containsAll: every WRITEABLE state must be present for the target.
					if (!ModifiableUtils.getModifiableState(wobj).containsAll(
							ModifiableState.WRITEABLE)) {
						return false;
					}
				} else if (val instanceof MDFFeatureListWrapper) {
					for (final Iterator<?> it = ((MDFFeatureListWrapper) val)
							.iterator(); it.hasNext();) {
						final MDFObject obj = (MDFObject) it.next();
						final ModifiableObjectWrapper wobj = new ModifiableObjectWrapper(
								obj);
						if (!ModifiableUtils.getModifiableState(wobj)
								.containsAll(ModifiableState.WRITEABLE)) {
							return false;
						}
					}
				}

				if (!repository.deniedByStrucuturedSync(this, mdfRel,
						mdfRelName)) {
					cloneEnv.addRelationSetBytargetNeedsNoLock(this, mdfRelName);
					result = true;
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Older form of the check above, without the domain-type condition.
	 */
	@Deprecated
	protected boolean mdfIsCloneExternalRelationIfTargetNeedsNoLock(
			final MDFRelationInfo mdfRel, final CloneEnvironment cloneEnv,
			final String mdfRelName) {
		boolean result = false;

		if (cloneEnv != null
				&& cloneEnv._copyExternalRelationsIfTargetNeedsNoLock) {
			if (cloneEnv._preserveElementUUIDs) {
				if (mdfGetSyncContextOnlyRelations().contains(mdfRelName)) {
					return false;
				}
			}

			final EnumSet<MDFAccessUtility.Lock> locks = MDFAccessUtility.getLocksForRelationInfo(
					this, null, mdfRel);

			if (!locks.contains(MDFAccessUtility.Lock.TARGET)
					&& !locks.contains(MDFAccessUtility.Lock.TARGET_SHARED)) {
				final Object val = this.mdfGetValue(mdfRelName);
				if (val instanceof MDFObject) {
					final MDFObject targetObj = (MDFObject) val;
					final ModifiableObjectWrapper wobj = new ModifiableObjectWrapper(
							targetObj);
					if (!ModifiableUtils.getModifiableState(wobj).containsAll(
							ModifiableState.WRITEABLE)) {
						return false;
					}
				} else if (val instanceof MDFFeatureListWrapper) {
					for (final Iterator<?> it = ((MDFFeatureListWrapper) val)
							.iterator(); it.hasNext();) {
						final MDFObject obj = (MDFObject) it.next();
						final ModifiableObjectWrapper wobj = new ModifiableObjectWrapper(
								obj);
						if (!ModifiableUtils.getModifiableState(wobj)
								.containsAll(ModifiableState.WRITEABLE)) {
							return false;
						}
					}
				}

				if (!repository.deniedByStrucuturedSync(this, mdfRel,
						mdfRelName)) {
					cloneEnv.addRelationSetBytargetNeedsNoLock(this, mdfRelName);
					result = true;
				} else {
					result = false;
				}
			}
		}
		return result;
	}

    /**
	 * Activates the synchronization of all containers collected in the environment.
	 */
	public static final void mdfActivateContainerSynchronization(CloneEnvironment environment) {
        // Only containers collected in the environment are toggled.
        for (MContainer<?> container : environment._mdfContainers) {
            ((MContainerImpl<?>)container).activateSynchronization();
        }
	}
    
    /**
	 * Deactivates the synchronization of all containers collected in the environment.
	 */
	public static final void mdfDeactivateContainerSynchronization(CloneEnvironment environment) {
        for (MContainer<?> container : environment._mdfContainers) {
            ((MContainerImpl<?>)container).deactivateSynchronization();
        }
	}

	/**
     * Creates the clone of this object; sub-classes have to implement it.
     */
	public MDFObject internalClone(CloneEnvironment environment) {
		// Subclasses provide the actual copy.
		throw new UnsupportedOperationException("not implemented here - sub-class-mission");
	}

    /**
     * Clones the relations from the clone-parts (originalToClone of the cloneEnvironment.)
     */
    public void cloneRelations(CloneEnvironment environment) {
        mdfDeactivateContainerSynchronization(environment);
        // Within one package a single pass over the originals suffices; across packages cloning
        // relations may add originals, so passes repeat until one finds nothing new. E.g. 3
        // originals that add 2 more: pass one handles 3, pass two handles 2, pass three counts 0
        // and stops.
        if(!environment._foreignDestinationOutermostPackage){
            for (MDFObjectImpl src: environment._originalToClone.keySet()) {
                src.internalCloneRelations(environment);
            }
        }else{ //cloning relations may add further originals, so repeat until no new ones appear
            Set<MDFObjectImpl> doneObjects = new HashSet<MDFObjectImpl>(environment._originalToClone.keySet().size());
            int count;
            do{
                count = 0;
                Set<MDFObjectImpl> tempKeys = new HashSet<MDFObjectImpl>(environment._originalToClone.keySet());
                for (MDFObjectImpl src : tempKeys) {
                    if(doneObjects.add(src)){
                        count++;
                        src.internalCloneRelations(environment);
                    }
                }
            }while(count != 0);
        }
        // Flags are copied after all relations exist; synchronization is reactivated last.
        mdfCloneCheckOutFlags(environment);
        mdfActivateContainerSynchronization(environment);
    }

    /**
     * Copies the context attributes (working directories) to the clone
     * if the environment asks for them.
     * 
     * @param clone The clone to copy to
     * @param environment The environment currently used for cloning
     */
    protected void cloneAttributes(MDFObject clone, CloneEnvironment environment) {
        // Copies only when the environment asks for context attributes.
        if (environment._copyContextAttributes) {
            clone.setGlobalWorkingDirectory(getGlobalWorkingDirectory());
            clone.setPersonalWorkingDirectory(getPersonalWorkingDirectory());
        }
    }
    
    /**
     * Clones the children of this object into the given clone; sub-classes have to implement it.
     */
    public void cloneChildren(CloneEnvironment environment, MDFObject clone) {
        throw new UnsupportedOperationException("not implemented here - sub-class-mission");
    }
    
    /**
     * Clones the relations of this object; sub-classes have to implement it.
     */
    public void internalCloneRelations(CloneEnvironment environment) {
        throw new UnsupportedOperationException("not implemented here - sub-class-mission");
    }

    /**
     * Runs mdfPrepareElementBeforeLink with synchronization off on both this object's and the
     * argument's container types; the finally block reactivates them in reverse order even when
     * the hook throws. Without reusable-container support the argument is returned untouched.
     */
    public final Object mdfPrepareElementBeforeWithDeactivatedContainerSync(Object oArg, int cmd, String role, int absIndexArg, String relationTaxon){
        // skip this if the outermost package does not support reusable containers
    	if(!mdfGetOutermostPackage().hasReusableContainerSupport())
    		return oArg;
    	// deactivate sync for the container types
    	MContainer<?> thisContainer = mdfGetMDFContainer(), targetContainer, thisContainerType, targetContainerType;
        thisContainerType = (thisContainer!=null)?thisContainer.mdfGetContainerType():null;
        targetContainer = !(oArg instanceof MDFObject)?null:((MDFObject)oArg).mdfGetMDFContainer();
        targetContainerType = (targetContainer!=null)?targetContainer.mdfGetContainerType():null;
        try{
            if(thisContainerType!=null){
            	((MContainerTypeImpl)thisContainerType).deactivateSynchronization();
            }
            if(targetContainerType!=null){
            	((MContainerTypeImpl)targetContainerType).deactivateSynchronization();
            }
            oArg = mdfPrepareElementBeforeLink(oArg, cmd, role, absIndexArg, relationTaxon);
        }finally{
        	// reactivate synchronization
        	if(targetContainerType!=null){
        		((MContainerTypeImpl)targetContainerType).activateSynchronization();
            }
        	if(thisContainerType!=null){
        		((MContainerTypeImpl)thisContainerType).activateSynchronization();
            }
        }
    	return oArg;
    }
    
    /**
     * Used to modify the element if necessary before a link operation is executed.
     * By default the element is returned unchanged.
     * @param oArg the object to add/remove/set from the relation
     * @return the element to use for the link operation
     */
    public Object mdfPrepareElementBeforeLink(Object oArg, int cmd, String roleName, int absIndexArg, String relationTaxon){
    	// Default hook: the element is used unchanged.
    	return oArg;
    }

    public String mdfGetUnit(String feature) {
        return null;
    }

    public boolean mdfHasUnit(String feature) {
        return false;
    }
    
    
    /**
     * Switches this object to a different object container.
     * @param container the new container
     */
    public void mdfSwitchToMDFContainer(MContainer<?> container){
    	   	
    	// Switches membership to container and recomputes the UUID from it: illegal reuse of a
    	// former root is corrected first, root status survives only if the new container accepts
    	// this object as root, an abandoned container is unregistered, duplicates by type UUID are
    	// refused, a changed root status may clone type-of instances under the last parent, and
    	// the UUID is composed last.
    	boolean rootStatusPreserved = false;
    	boolean isRootObjectBeforeSwitch = mdfIsMDFContainerRoot();
    	if(_mdfContainer != null){
            // A former root whose class can no longer be a root was reused illegally: its old UUID
            // is recorded, its context becomes the container holding the new container's root,
            // revision and branch are cleared, and the object UUID is hashed with
            // UUIDUtility.createMD5HashUUID.
            if(!mdfIsPossibleMDFContainerRoot() && mdfIsMDFContainerRoot()) {
                //The passed object was a root and can't be anymore. This is an illegal re-usage.
                //Correct that.
                ComposedUUID oldBaseUUID = ComposedUUIDParser.parseComposedUUID(getUUID());                
                repository.addIllegalReusageUUID(oldBaseUUID.getContextUUID(), oldBaseUUID);                
                MDFObject compartmentCandidate = container.mdfGetRoot();
                oldBaseUUID.setContextUUID(compartmentCandidate.mdfGetMDFContainer().getUUID());                
                oldBaseUUID.setRoot(false);
                oldBaseUUID.setRevision(null);
                oldBaseUUID.setBranchUUID(null);
                
                String sequence ="";
                if(oldBaseUUID.getLocalReuseSequence() > 0){
                    // The Java literal "\\" is one backslash; a positive sequence adds a suffix,
                    // e.g. sequence 3 hashes <rootType>\<object>\3, while 0 or less adds nothing.
                    sequence = "\\"+Integer.toString(oldBaseUUID.getLocalReuseSequence());
                }
                // TODO: Make it as a constant at UUIDUtility
                oldBaseUUID.setObjectUUID(UUIDUtility.createMD5HashUUID(compartmentCandidate.mdfGetTypeUUID() + "\\" + oldBaseUUID.getObjectUUID() + sequence));                
                
                ComposedUUID newBaseUUID = oldBaseUUID;
                mdfInternalSetUUIDWithoutCheck(newBaseUUID.toString());
            } else if(!ObjectUtils.equalsSafely(container.getUUID(), this._mdfContainer.getUUID())) {
                //Here the object is either re-set in a new version does not switches to a non-root state 
                //there can be re-usage of the root object.
                ComposedUUID key = this.repository.getOldVersionObjectUUIDForIllegalReusageUUID(_mdfContainer.getUUID());                
                // A move between instances of a container recorded as illegally reused re-hashes
                // the object UUID, appending the object UUID stored for that reuse, so the copy
                // stays distinct from the source.
                if(key != null){
                    ComposedUUID oldBaseUUID = ComposedUUIDParser.parseComposedUUID(getUUID());
                    String sequence = "";
                    if(key.getLocalReuseSequence() > 0){
                        sequence = "\\"+Integer.toString(key.getLocalReuseSequence());
                    }
                    //UUIDs should be different as it is a true copy of other (old) object
                    //i.e. it should be fine to clone an object and change the sub element again
                    //Hence we add the old objectUUID (of the reused object) of the source re-used object to the temporary (system-wide) UUID
                                        
                    oldBaseUUID.setObjectUUID(UUIDUtility.createMD5HashUUID(((MDFObject)container.mdfGetRoot()).mdfGetTypeUUID() + "\\" 
                                                + oldBaseUUID.getObjectUUID() + sequence + "\\" + key.getObjectUUID()));
                    ComposedUUID newBaseUUID = oldBaseUUID;
                    mdfInternalSetUUIDWithoutCheck(newBaseUUID.toString());
                }                
            }
            
            // Root status survives only if this object rooted the old container, the new one has
            // no other root, and its root type accepts this class.
            if(_mdfContainer.mdfGetRoot() == this &&
               (container.mdfGetRoot() == null || container.mdfGetRoot() == this) &&
               container.mdfGetRootType().isAssignableFrom(this.getClass()))
                    rootStatusPreserved = true;
            _mdfContainer.mdfRemoveContainedElement(this);
            // A root that loses its status leaves its container unrooted and unregistered; for an
            // instance, its type loses the instance and is unregistered when none remain.
            if(!rootStatusPreserved && isRootObjectBeforeSwitch) {
            	_mdfContainer.mdfSetRoot(null);
            	if(_mdfContainer instanceof MContainerType<?>){
            		repository.removeReusableContainer((MContainerType<?>)_mdfContainer);
            	}else if(_mdfContainer instanceof MContainerInstance){
            		if(_mdfContainer.mdfGetContainerType() != null){
	            		MContainerType<?> type = _mdfContainer.mdfGetContainerType();
	            		((MContainerTypeImpl)type).mdfRemoveInstance((MContainerInstance)_mdfContainer);
	            		if(type.mdfGetInstances().isEmpty()){
	            			this.repository.removeReusableContainer(type);
	            		}
            		}
            		this.repository.removeReusedContainer((MContainerInstance)_mdfContainer);
        		}
            }
    	}

    	// assert no duplicates of exclusive features:
    	String typeUUID = mdfGetTypeUUID();
    	// Within one instance each type UUID may occur only once; another element with this type
    	// UUID is rejected.
    	if(container instanceof MContainerInstance){
    		MDFObject existingInstance = container.mdfGetElementByTypeUUID(typeUUID);
	    	if(existingInstance != null){
	    		if(existingInstance != this){
		    		String errMsg = "Artefact of type " + ((MDFClassImpl)this.refGetClass()).mdfGetMofName() + " with UUID "
		    				+ this.getUUID() + " already exist in VersionObject " + container.mdfGetRoot();
		    		throw new MDFDuplicateInSameVersionObjectException(errMsg);
	    		}
	    	}
    	}
     	
    	// set the new container and register me as a child
    	_mdfContainer = container;
    	if (_mdfContainer != null) {
    		_mdfContainer.mdfAddContainedElement(this);
    	}
        
        // When root status changes and the last parent is known, the object gets a new XMI id and
        // its lock flag is cleared before type-of instances are cloned under that parent.
        if(isRootObjectBeforeSwitch != rootStatusPreserved && !repository.isExtendedMoveDisabled()) {
          Pair<MDFFeatured,String> parent = repository.getLastParentObject(this);
          if(parent != null){
            String xmiId = repository.generateXmiId();
            Log.printInfoText(
            "Switching to new XMI + handling TypeOfs. Old value ={0}, new value = {1} for artifact {2}:{3}",
            new Object[]{this.mdfGetXMIID(), xmiId, _uuid, ((MDFClassImpl)this.refGetClass()).mdfGetMofName()});
            this.mdfInternalSetXmiId(xmiId);
            // if you move you have to be unlocked!
            this.setLockStatus(false);
            
            handleTypeOfInstances(container.mdfGetRoot(), parent);
          }
        }
        // The remembered parent is dropped in every case.
        repository.removeLastParentObject(this);
        
        // set new uuid
		String newBranchString = container.mdfGetContainerType()==null?null:container.mdfGetContainerType().mdfGetBranch(); 
		// Revision and branch come from the new container's type when it has them, otherwise from
		// the current UUID; the context is the container's UUID only for an instance.
		String oldBranchUUID = ComposedUUIDParser.extractBranchUUID(_uuid);
		// branch changed?
		if(newBranchString != null && !newBranchString.equals(oldBranchUUID)){
			oldBranchUUID = newBranchString;
		}
		String instanceUUID = container instanceof MContainerInstance ? container.getUUID():null;
		
		String newRevisionString = container.mdfGetContainerType()==null?null:container.mdfGetContainerType().mdfGetRevision();
		String oldRevisionString = ComposedUUIDParser.extractRevison(_uuid);
		// revision changed?
		if(newRevisionString != null && !newRevisionString.equals(oldRevisionString)){
			oldRevisionString = newRevisionString;
		}
		// The root flag and local sequence follow rootStatusPreserved, so a member always gets
		// sequence 0; the result is stored without the container-check path.
		mdfInternalSetUUID(ComposedUUIDParser.composeUUID(instanceUUID, rootStatusPreserved, typeUUID, 
					oldRevisionString, oldBranchUUID, rootStatusPreserved?container.mdfGetLocalReuseSequence():0), false);
		
	}
    
    private void handleTypeOfInstances(MDFObject rootObject, Pair<MDFFeatured, String> parent) {
      // Finds roles through which instances refer to this object as their type; more than one such
      // role is refused.
      Map<String,Set<MDFObject>> oppositeRoleMap = MDFObjectUtil.getRoleNamesWithInstancesOfTypeObjects(this, rootObject);
      if(oppositeRoleMap.size() > 1){
          String errMsg = "Different typeof relations to the same instance are not supported! Role names: "
                  + oppositeRoleMap.entrySet().toString();
          throw new IllegalStateException(errMsg);
      }
      
        // Clones this object, with children and external relations but new UUIDs, into the
        // remembered parent under the remembered role, then points the clone's type-of role at the
        // same instances.
        if(oppositeRoleMap.size() > 0){
          // clone this
          for (Map.Entry<String, Set<MDFObject>> entry : oppositeRoleMap.entrySet()) {
              String roleName = entry.getKey();

              
              // with attributes
              CloneEnvironment cloneEnvironment = new CloneEnvironment();
              cloneEnvironment._withAttributes = true;
              // with context
              cloneEnvironment._copyContextAttributes = true;
              // with children
              cloneEnvironment._withChildren = true;
              cloneEnvironment._withSameContainer = false;
              // with relations
              cloneEnvironment._copyExternalRelations = true;

              cloneEnvironment._preserveElementUUIDs = false;
              cloneEnvironment._copyExternalRelationsIfTargetNeedsNoLock = true;
              cloneEnvironment._revisionIncrementor = null;

              cloneEnvironment._destinationBranch = null;
              cloneEnvironment._containerToLinkWith = null;
              cloneEnvironment._foreignDestinationOutermostPackage = false;
              cloneEnvironment._destinationOutermostPackage = this.repository;
              cloneEnvironment._fillOpenAssociationsSet = true;
              
              MDFObject clone = this.mdfClone(cloneEnvironment);
              MDFObjectUtil.addToParent(clone, parent.getValue1(), parent.getValue2());
              
              Class<?> roleType = clone.mdfGetFeatureType(roleName);
              // A collection role receives each instance not already present; a single-valued role
              // is set once per instance, so the last one iterated remains.
              if(Collection.class.isAssignableFrom(roleType)) {
                  Collection targetCollection = (Collection)clone.mdfGetValue(roleName);
                  for (MDFObject mdfObject : entry.getValue()) {
                      if(!targetCollection.contains(mdfObject)) {
                          targetCollection.add(mdfObject);
                      }
                  }
              } else {
                  for (MDFObject mdfObject : entry.getValue()) {
                      clone.mdfSetValue(roleName, mdfObject);
                  }
              }
              
              // The clone's children get the same treatment through the environment's
              // original-to-clone map.
              handleTypeOfRelationsForCloneChilds(this, cloneEnvironment._originalToClone, rootObject);
          }          
      }      
    }
    
    private void handleTypeOfRelationsForCloneChilds(MDFObject original, Map<MDFObjectImpl,MDFObjectImpl> originalToCloned, MDFObject rootObject) {
      // For each non-root child of the original: a fresh XMI id and cleared lock flag on the
      // child, then the matching clone's type-of roles are filled as at the top level, and the
      // child's own children follow recursively. Container roots below are skipped.
      Collection<MDFObject> contents = original.mdfGetElementContents();
      for (MDFObject mdfObject : contents) {
        if(mdfObject.mdfIsMDFContainerRoot()){
          // new instances
        } else {
          ((MDFObjectImpl)mdfObject).mdfInternalSetXmiId(repository.generateXmiId());
          ((MDFObjectImpl)mdfObject).setLockStatus(false);
          MDFObjectImpl cloned = originalToCloned.get(mdfObject);
          Map<String,Set<MDFObject>> oppositeRoleMap = MDFObjectUtil.getRoleNamesWithInstancesOfTypeObjects(mdfObject, rootObject);
          for (Map.Entry<String, Set<MDFObject>> entry : oppositeRoleMap.entrySet()) {
              String roleName = entry.getKey();
              Class<?> roleType = mdfObject.mdfGetFeatureType(roleName);
              if(Collection.class.isAssignableFrom(roleType)) {
                  Collection targetCollection = (Collection)cloned.mdfGetValue(roleName);
                  for (MDFObject mdfObject1 : entry.getValue()) {
                      if(!targetCollection.contains(mdfObject1)) {
                          targetCollection.add(mdfObject1);
                      }
                  }
              } else {
                  for (MDFObject mdfObject1 : entry.getValue()) {
                      cloned.mdfSetValue(roleName, mdfObject1);
                  }
              }              
          }
          handleTypeOfRelationsForCloneChilds(mdfObject, originalToCloned, rootObject);
        }
      }
      
    }

    protected boolean needContainerSync(){
        // With no related objects, the answer depends only on this object's container.
        return this.needContainerSync(EMPTY_MDFOBJECT_ARRAY);
    }
    
    protected boolean needContainerSync(MDFObject ... relatedObjects){
        // True when this object's container and its type both have synchronization enabled, and
        // either no related objects were given or at least one needs sync itself. Without
        // container the first condition becomes: related objects were given. E.g. no container
        // with one related object needing sync gives true; a container with sync disabled gives
        // false.
        boolean containerNeedSync = (_mdfContainer == null)?(relatedObjects.length > 0):false;
        boolean objectsNeedSync = (relatedObjects.length <= 0);
        // Check the container (if any)
        if(_mdfContainer != null && !((MContainerImpl<?>)_mdfContainer).synchronizationDisabled() ){
            MContainer<?> type = _mdfContainer.mdfGetContainerType();
            if( type != null && !((MContainerImpl<?>)type).synchronizationDisabled()){
                containerNeedSync = true;
            }
        }
        // Ok, check all objects
        for (MDFObject relatedObject : relatedObjects) {
            if(relatedObject != null && ((MDFObjectImpl)relatedObject).needContainerSync()){
                objectsNeedSync = true;
            }
        }
        return containerNeedSync && objectsNeedSync;
    }
        
    protected static void syncDelete(final MDFObject source, final MContainer<?> container, final MContainerType<?> type, 
            final String uuid, final String xmiId) {
        // Builds a delete change carrying the identifiers and applies it to the container and its
        // type with authority management disabled.
        final MDFDeleteChange<MContainer<?>> change = new MDFDeleteChange<MContainer<?>>();
        // change data
        change._source = source;
        change._uuid = uuid;
        change._xmiid = xmiId;
        // run
        ((MDFOutermostPackageImpl)source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(
                new Runnable() {
                    public void run() {
                        change.accept(container, ((MContainerTypeImpl)type));
                    }
                });
    }
    
    protected static void syncRelationRemove(MDFObject source, String roleName, 
            String oppositeRoleName, MDFObject target) {
        syncRelationRemoveAt(source, roleName, oppositeRoleName, target, -1);
    }
    
    protected static void syncRelationRemoveAt(final MDFObject source, String roleName, 
            String oppositeRoleName, MDFObject target, int absIndex) {
        // Relation-change helpers: each fills one MDFRelationChange, with position -1 where no
        // index applies, and applies it to the source's container and type with authority
        // management disabled; a source without container is redirected to the opposites instead.
        final MDFRelationChange<MContainer<?>> change = new MDFRelationChange<MContainer<?>>();
        // change data
        change._source = source;
        change._uuid = source.getUUID();
        change._sourceRoleName = roleName;
        change._oppositeRoleName = oppositeRoleName;
        change._oldOpposite = target;
        // The target must be non-null here; only syncRelationSet tolerates null ends.
        change._oldOppositeUUID = target.getUUID();
        change._newOpposite = null;
        change._newOppositeUUID = null;
        change._position = absIndex;
        // run
        if(!needToSwitchToNonNullContainerSource(change)) {
            ((MDFOutermostPackageImpl)source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(
                new Runnable() {
                    public void run() {
                        change.accept(source.mdfGetMDFContainer(), ((MContainerTypeImpl)source.mdfGetMDFContainer().mdfGetContainerType()));
                    }
                });
        }
    }
    
    protected static void syncRelationInsertAt(final MDFObject source, String roleName, 
            String oppositeRoleName, MDFObject target, int absIndex) {
        final MDFRelationChange<MContainer<?>> change = new MDFRelationChange<MContainer<?>>();
        // change data
        change._source = source;
        change._uuid = source.getUUID();
        change._sourceRoleName = roleName;
        change._oppositeRoleName = oppositeRoleName;
        change._oldOpposite = null;
        change._oldOppositeUUID = null;
        change._newOpposite = target;
        change._newOppositeUUID = target.getUUID();
        change._position = absIndex;
        // run
        if(!needToSwitchToNonNullContainerSource(change)) {
            ((MDFOutermostPackageImpl)source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(
                new Runnable() {
                    public void run() {
                        change.accept(source.mdfGetMDFContainer(), ((MContainerTypeImpl)source.mdfGetMDFContainer().mdfGetContainerType()));
                    }
                });
        }
    }

    
    protected static void syncRelationSetAt(final MDFObject source, String roleName, 
            String oppositeRoleName, MDFObject oldTarget, MDFObject newTarget, int absIndex) {
        final MDFRelationChange<MContainer<?>> change = new MDFRelationChange<MContainer<?>>();
        // change data
        change._source = source;
        change._uuid = source.getUUID();
        change._sourceRoleName = roleName;
        change._oppositeRoleName = oppositeRoleName;
        change._oldOpposite = oldTarget;
        change._oldOppositeUUID = oldTarget.getUUID();
        change._newOpposite = newTarget;
        change._newOppositeUUID = newTarget.getUUID();
        change._position = absIndex;
        // run
        if(!needToSwitchToNonNullContainerSource(change)) {
            ((MDFOutermostPackageImpl)source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(
                new Runnable() {
                    public void run() {
                        change.accept(source.mdfGetMDFContainer(), ((MContainerTypeImpl)source.mdfGetMDFContainer().mdfGetContainerType()));
                    }
                });
        }
    }
    
    protected static void syncRelationAdd(final MDFObject source, String roleName, 
            String oppositeRoleName, MDFObject target) {
        final MDFRelationChange<MContainer<?>> change = new MDFRelationChange<MContainer<?>>();
        // change data
        change._source = source;
        change._uuid = source.getUUID();
        change._sourceRoleName = roleName;
        change._oppositeRoleName = oppositeRoleName;
        change._oldOpposite = null;
        change._oldOppositeUUID = null;
        change._newOpposite = target;
        change._newOppositeUUID = target.getUUID();
        change._position = -1;
        // run
        if(!needToSwitchToNonNullContainerSource(change)) {
            ((MDFOutermostPackageImpl)source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(
                new Runnable() {
                    public void run() {
                        change.accept(source.mdfGetMDFContainer(), ((MContainerTypeImpl)source.mdfGetMDFContainer().mdfGetContainerType()));
                    }
                });
        }
    }

    protected static void syncRelationSet(final MDFObject source, String roleName, 
            String oppositeRoleName, MDFObject oldTarget, MDFObject newTarget) {
        final MDFRelationChange<MContainer<?>> change = new MDFRelationChange<MContainer<?>>();
        // change data
        change._source = source;
        change._uuid = source.getUUID();
        change._sourceRoleName = roleName;
        change._oppositeRoleName = oppositeRoleName;
        change._oldOpposite = oldTarget;
        change._oldOppositeUUID = oldTarget!=null?oldTarget.getUUID():null;
        change._newOpposite = newTarget;
        change._newOppositeUUID = newTarget!=null?newTarget.getUUID():null;
        change._position = -1;
        // run
        if(!needToSwitchToNonNullContainerSource(change)) {
            ((MDFOutermostPackageImpl)source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(
                new Runnable() {
                    public void run() {
                        change.accept(source.mdfGetMDFContainer(), ((MContainerTypeImpl)source.mdfGetMDFContainer().mdfGetContainerType()));
                    }
                });
        }
    }

  /**
   * If the source of the given relation change has no container, the change is
   * mirrored onto the old and new opposites that do have one.
   */
  private static boolean needToSwitchToNonNullContainerSource(MDFRelationChange<MContainer<?>> change)
  {
    // When the source has no container, mirrored changes with swapped roles are applied to
    // whichever old or new opposite has one, directly rather than through
    // runAuthorityManagementDisabled. It returns true even if neither opposite had a container,
    // and then nothing is applied.
    if (change._source.mdfGetMDFContainer() == null)
    {
      final MDFObject source = change._source;
      final String sourceUuid = change._uuid;
      final String sourceName = change._sourceRoleName;
      final String oppositeRole = change._oppositeRoleName;
      final MDFObject oldOppositeSource = change._oldOpposite;
      final String oldOppositeUuid = change._oldOppositeUUID;
      final MDFObject newOppositeSource = change._newOpposite;
      final String newOppositeUuid = change._newOppositeUUID;

      if (change._oldOpposite != null && change._oldOpposite.mdfGetMDFContainer() != null)
      {
        MDFRelationChange<MContainer<?>> changeOld = new MDFRelationChange<MContainer<?>>();
        changeOld._source = oldOppositeSource;
        changeOld._uuid = oldOppositeUuid;
        changeOld._sourceRoleName = oppositeRole;
        changeOld._oppositeRoleName = sourceName;
        changeOld._oldOpposite = source;
        changeOld._oldOppositeUUID = sourceUuid;
        changeOld._position = -1;
  
        changeOld.accept(
          oldOppositeSource.mdfGetMDFContainer(),
          (MContainerTypeImpl) oldOppositeSource.mdfGetMDFContainer().mdfGetContainerType());
      }
      
      if (change._newOpposite != null && change._newOpposite.mdfGetMDFContainer() != null)
      {
        MDFRelationChange<MContainer<?>> changeNew = new MDFRelationChange<MContainer<?>>();
        changeNew._source = newOppositeSource;
        changeNew._uuid = newOppositeUuid;
        changeNew._sourceRoleName = oppositeRole;
        changeNew._oppositeRoleName = sourceName;
        changeNew._newOpposite = source;
        changeNew._newOppositeUUID = sourceUuid;
        changeNew._position = -1;
  
        changeNew.accept(
          newOppositeSource.mdfGetMDFContainer(),
          (MContainerTypeImpl) newOppositeSource.mdfGetMDFContainer().mdfGetContainerType());
      }
      
      return true;
    }
    return false;
  }
  
  protected static void syncAttributeChange(final MDFObject _source, final String _attributeName, final AttributeKind _attributeKind, final Object _oldValue, final Object _newValue)
  {
    // Attribute-change helpers apply directly to the source's container and type with authority
    // management disabled; the callers in this class gate them with needContainerSync.
    final MDFAttributeChange<MContainer<?>> change = new MDFAttributeChange<MContainer<?>>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._attributeName = _attributeName;
    change._attributeKind = _attributeKind;
    change._oldValue = _oldValue;
    change._newValue = _newValue;
    
    ((MDFOutermostPackageImpl)_source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(new Runnable()
    {
      @Override
      public void run()
      {
        change.accept(_source.mdfGetMDFContainer(), (MContainerTypeImpl) _source.mdfGetMDFContainer().mdfGetContainerType());
      }
    });
  }

  protected static void syncAttributeAdd(final MDFObject _source, final String _attributeName, final AttributeKind _attributeKind, final Object _newValue)
  {
    final MDFAttributeChange<MContainer<?>> change = new MDFAttributeChange<MContainer<?>>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._attributeName = _attributeName;
    change._attributeKind = _attributeKind;
    change._oldValue = null;
    change._newValue = _newValue;
    change._position = -1;
    
    ((MDFOutermostPackageImpl)_source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(new Runnable()
    {
      @Override
      public void run()
      {
        change.accept(_source.mdfGetMDFContainer(), (MContainerTypeImpl) _source.mdfGetMDFContainer().mdfGetContainerType());
      }
    });
  }

  protected static void syncAttributeRemoveAt(final MDFObject _source, final String _attributeName, final AttributeKind _attributeKind, final Object _oldValue, final int _index)
  {
    final MDFAttributeChange<MContainer<?>> change = new MDFAttributeChange<MContainer<?>>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._attributeName = _attributeName;
    change._oldValue = _oldValue;
    change._attributeKind = _attributeKind;
    change._newValue = null;
    change._position = _index;
    
    ((MDFOutermostPackageImpl)_source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(new Runnable()
    {
      @Override
      public void run()
      {
        change.accept(_source.mdfGetMDFContainer(), (MContainerTypeImpl) _source.mdfGetMDFContainer().mdfGetContainerType());
      }
    });
  }

  protected static void syncAttributeRemove(final MDFObject _source, final String _attributeName, final AttributeKind _attributeKind, final Object _oldValue)
  {
    // Index -1 marks a removal without a position.
    syncAttributeRemoveAt(
      _source,
      _attributeName,
      _attributeKind,
      _oldValue,
      -1);
  }

  protected static void syncAttributeInsertAt(final MDFObject _source, final String _attributeName, final AttributeKind _attributeKind, final Object _newValue, final int _index)
  {
    final MDFAttributeChange<MContainer<?>> change = new MDFAttributeChange<MContainer<?>>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._attributeName = _attributeName;
    change._attributeKind = _attributeKind;
    change._oldValue = null;
    change._newValue = _newValue;
    change._position = _index;
    
    ((MDFOutermostPackageImpl)_source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(new Runnable()
    {
      @Override
      public void run()
      {
        change.accept(_source.mdfGetMDFContainer(), (MContainerTypeImpl) _source.mdfGetMDFContainer().mdfGetContainerType());
      }
    });
  }

  protected static void syncAttributeSetAt(final MDFObject _source, final String _attributeName, final AttributeKind _attributeKind, final Object _oldValue, final Object _newValue, final int _index)
  {
    final MDFAttributeChange<MContainer<?>> change = new MDFAttributeChange<MContainer<?>>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._attributeName = _attributeName;
    change._attributeKind = _attributeKind;
    change._oldValue = _oldValue;
    change._newValue = _newValue;
    change._position = _index;
    
    ((MDFOutermostPackageImpl)_source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(new Runnable()
    {
      @Override
      public void run()
      {
        change.accept(_source.mdfGetMDFContainer(), (MContainerTypeImpl) _source.mdfGetMDFContainer().mdfGetContainerType());
      }
    });
  }
  
  protected static void mdfChangeLogCreateChange(MDFObject _source, String _uuid, String _xmiid)
  {
    // Change-log builders: each fills one model change and hands it to the registered visitors; -1
    // marks changes without list position.
    MDFCreateChange<Object> change = new MDFCreateChange<Object>();
    change._source = _source;
    change._uuid = _uuid;
    change._xmiid = _xmiid;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }
  
  protected static void mdfChangeLogDeleteChange(MDFObject _source, String _uuid, String _xmiid)
  {
    MDFDeleteChange<Object> change = new MDFDeleteChange<Object>();
    change._source = _source;
    change._uuid = _uuid;
    change._xmiid = _xmiid;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }
  
  protected static void mdfChangeLogRelationRemove(MDFObject _source, String _sourceRoleName, String _oppositeRoleName, MDFObject _oldOpposite)
  {
    mdfChangeLogRelationRemoveAt(_source, _sourceRoleName, _oppositeRoleName, _oldOpposite, -1);
  }

  protected static void mdfChangeLogRelationRemoveAt(MDFObject _source, String _sourceRoleName, String _oppositeRoleName, MDFObject _oldOpposite, int _index)
  {
    MDFRelationChange<Object> change = new MDFRelationChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._sourceRoleName = _sourceRoleName;
    change._oppositeRoleName = _oppositeRoleName;
    change._oldOpposite = _oldOpposite;
    // The indexed and add relation forms dereference the opposite; only mdfChangeLogRelationSet
    // accepts null ends.
    change._oldOppositeUUID = _oldOpposite.getUUID();
    change._newOpposite = null;
    change._newOppositeUUID = null;
    change._position = _index;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }

  protected static void mdfChangeLogRelationInsertAt(MDFObject _source, String _sourceRoleName, String _oppositeRoleName, MDFObject _newOpposite, int _index)
  {
    MDFRelationChange<Object> change = new MDFRelationChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._sourceRoleName = _sourceRoleName;
    change._oppositeRoleName = _oppositeRoleName;
    change._oldOpposite = null;
    change._oldOppositeUUID = null;
    change._newOpposite = _newOpposite;
    change._newOppositeUUID = _newOpposite.getUUID();
    change._position = _index;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }

  protected static void mdfChangeLogRelationSetAt(MDFObject _source, String _sourceRoleName, String _oppositeRoleName, MDFObject _oldOpposite, MDFObject _newOpposite, int _index)
  {
    MDFRelationChange<Object> change = new MDFRelationChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._sourceRoleName = _sourceRoleName;
    change._oppositeRoleName = _oppositeRoleName;
    change._oldOpposite = _oldOpposite;
    change._oldOppositeUUID = _oldOpposite.getUUID();
    change._newOpposite = _newOpposite;
    change._newOppositeUUID = _newOpposite.getUUID();
    change._position = _index;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }

  protected static void mdfChangeLogRelationAdd(MDFObject _source, String _sourceRoleName, String _oppositeRoleName, MDFObject _newOpposite)
  {
    MDFRelationChange<Object> change = new MDFRelationChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._sourceRoleName = _sourceRoleName;
    change._oppositeRoleName = _oppositeRoleName;
    change._oldOpposite = null;
    change._oldOppositeUUID = null;
    change._newOpposite = _newOpposite;
    change._newOppositeUUID = _newOpposite.getUUID();
    change._position = -1;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }

  protected static void mdfChangeLogRelationSet(MDFObject _source, String _sourceRoleName, String _oppositeRoleName, MDFObject _oldOpposite, MDFObject _newOpposite)
  {
    MDFRelationChange<Object> change = new MDFRelationChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._sourceRoleName = _sourceRoleName;
    change._oppositeRoleName = _oppositeRoleName;
    change._oldOpposite = _oldOpposite;
    change._oldOppositeUUID =  _oldOpposite != null ? _oldOpposite.getUUID() : null;
    change._newOpposite = _newOpposite;
    change._newOppositeUUID = _newOpposite != null ? _newOpposite.getUUID() : null;
    change._position = -1;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }
  
  protected static void mdfChangeLogAttributeChange(MDFObject _source, String _attributeName, AttributeKind _attributeKind, Object _oldValue, Object _newValue)
  {
    MDFAttributeChange<Object> attributeChange = new MDFAttributeChange<Object>();
    attributeChange._source = _source;
    attributeChange._uuid = _source.getUUID();
    attributeChange._attributeName = _attributeName;
    attributeChange._attributeKind = _attributeKind;
    attributeChange._oldValue = _oldValue;
    attributeChange._newValue = _newValue;
    
    mdfChangeLogToRegisteredDeltaModels(attributeChange);
  }

  protected static void mdfChangeLogAttributeAdd(MDFObject _source, String _attributeName, AttributeKind _attributeKind, Object _newValue)
  {
    MDFAttributeChange<Object> change = new MDFAttributeChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._attributeName = _attributeName;
    change._attributeKind = _attributeKind;
    change._oldValue = null;
    change._newValue = _newValue;
    change._position = -1;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }

  protected static void mdfChangeLogAttributeRemoveAt(MDFObject _source, String _attributeName, AttributeKind _attributeKind, Object _oldValue, int _index)
  {
    MDFAttributeChange<Object> change = new MDFAttributeChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._attributeName = _attributeName;
    change._oldValue = _oldValue;
    change._attributeKind = _attributeKind;
    change._newValue = null;
    change._position = _index;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }

  protected static void mdfChangeLogAttributeRemove(MDFObject _source, String _attributeName, AttributeKind _attributeKind, Object _oldValue)
  {
    mdfChangeLogAttributeRemoveAt(
      _source,
      _attributeName,
      _attributeKind,
      _oldValue,
      -1);
  }

  protected static void mdfChangeLogAttributeInsertAt(MDFObject _source, String _attributeName, AttributeKind _attributeKind, Object _newValue, int _index)
  {
    MDFAttributeChange<Object> change = new MDFAttributeChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._attributeName = _attributeName;
    change._attributeKind = _attributeKind;
    change._oldValue = null;
    change._newValue = _newValue;
    change._position = _index;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }

  protected static void mdfChangeLogAttributeSetAt(MDFObject _source, String _attributeName, AttributeKind _attributeKind, Object _oldValue, Object _newValue, int _index)
  {
    MDFAttributeChange<Object> change = new MDFAttributeChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._attributeName = _attributeName;
    change._attributeKind = _attributeKind;
    change._oldValue = _oldValue;
    change._newValue = _newValue;
    change._position = _index;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }
  
  protected static void mdfChangeLogObjectFlagChange(MDFObject _source, int _flag, boolean _oldValue, boolean _newValue)
  {
    MDFObjectFlagChange<Object> change = new MDFObjectFlagChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._flag = _flag;
    change._oldValue = _oldValue;
    change._newValue = _newValue;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }  
  
  private static void mdfChangeLogToRegisteredDeltaModels(final AbstractMDFModelChange<Object> change)
  {
    // Every logged change first flushes the package's cached newest-revision answers for reuse
    // units and notes whether access checks were off.
    final MDFOutermostPackageImpl outermost = (MDFOutermostPackageImpl) change._source.mdfGetOutermostPackage();
    outermost.flushCachedIsNewestRevisionOfReuseUnit();
    change._disabledCheckAccess = !outermost.isCheckAccess();
    // changes caused by undo, redo or merging are delivered in full read-only mode
    if (outermost.getUndoManager() != null && (outermost.getUndoManager().isUndoing() || outermost.getUndoManager().isRedoing() || outermost.getUndoManager().isMerging()))
    {
    	// The cause flags tell visitors which undo-manager activity produced the change.
    	change._causedByUndo = outermost.getUndoManager().isUndoing();
    	change._causedByRedo = outermost.getUndoManager().isRedoing();
    	change._causedByMerging = outermost.getUndoManager().isMerging();
    	outermost.runInFullReadOnlyMode(new ICallable<Void, RuntimeException>()
        {
          @Override
          public Void call()
          {
            internalChangeLogToRegisteredDeltaModels(change, outermost);
            return null;
          }
        });
    }
    else
    {
    	internalChangeLogToRegisteredDeltaModels(change, outermost);
    }
  }

  protected static void internalChangeLogToRegisteredDeltaModels(final AbstractMDFModelChange<Object> change, final MDFOutermostPackageImpl outermostPackage)
  {
    // Each visitor is called in turn; a failure is logged with change and visitor and does not
    // stop the remaining visitors.
    outermostPackage.iterateOverModelChangeVisitors(new CallableAdapter<Void, Collection<ModelChangeVisitor<Object>>, RuntimeException>()
    {
      @Override
      public Void call()
      {
        for (ModelChangeVisitor<Object> visitor : _input)
        {
          try
          {
            change.accept(change._source, visitor);
          }
          catch (Throwable e)
          {
            Log.logException("Unexpected error while informing visitor {1} about model-change {0}", e, new Object[] { change, visitor });
          }
        }
        return null;
      }
    });
  }
  
  protected boolean mdfNeedChangeLog()
  {
    // Change logging is needed only while visitors are registered.
    return repository.hasModelChangeVisitors();
  }

  @Override
  public AttributeKind mdfGetAttributeKind(String _attributeName)
  {
    // Suffix and global directory are configuration attributes, the personal directory a
    // non-finalizable one; every other name counts as a version attribute.
    if ("nameUniquenessSuffix".equals(_attributeName))
    	return AttributeKindEnum.CONFIGURATION_ATTRIBUTE;
    if ("globalWorkingDirectory".equals(_attributeName))
    	return AttributeKindEnum.CONFIGURATION_ATTRIBUTE;
    if ("personalWorkingDirectory".equals(_attributeName))
    	return AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE;
    
    return AttributeKindEnum.VERSION_ATTRIBUTE;
  }
  
  protected void morphToInstanceIfNecessary(MDFObject _addedObject)
  {
    // Only a class that may root a container reacts to an added object.
    if (_addedObject == null || !mdfIsPossibleMDFContainerRoot())
      return;
    // Added object in an instance: if this object sits in a type it is instantiated under that
    // instance; if it sits in an instance or nowhere and is not a root, it becomes a version
    // object with a derived context.
    if (_addedObject.mdfGetMDFContainer() instanceof MContainerInstance)
    {
      if (!(_mdfContainer instanceof MContainerInstance) && _mdfContainer != null) {
        if (_mdfContainer instanceof MContainerType)
          morphToInstance(_addedObject.mdfGetMDFContainer());
      }
      else {
        if (mdfIsMDFContainerRoot())
          return;
        morphToVersionObjectWithDeterministicContext(_addedObject);
        return;
      }
    }
    else
    {
      // Added object not in an instance: only a non-root member of an instance joined by an object
      // from a type is morphed.
      if (!mdfIsMDFContainerRoot() && (_addedObject.mdfGetMDFContainer() instanceof MContainerType) && (_mdfContainer instanceof MContainerInstance)) {
        morphToVersionObjectWithDeterministicContext(_addedObject);
      }
      return;
    }
  }

  /**
   * Moves this object into its own container instance whose context, object and branch
   * UUIDs are derived by MD5 hashing from the current UUID and the added object's UUID.
   */
  private void morphToVersionObjectWithDeterministicContext(MDFObject _addedObject)
  {
    final MContainer<?> oldContainer = _mdfContainer;
    final ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(_uuid);

    // Leaves the old container; an emptied instance is unregistered and detached from its type,
    // and the type is unregistered when it has no instances left.
    if (_mdfContainer != null)
    {
      _mdfContainer.mdfRemoveContainedElement(this);
      if (_mdfContainer.mdfGetContained().isEmpty())
      {
        repository.removeReusedContainer((MContainerInstance) _mdfContainer);
        MContainerType<?> containerType = _mdfContainer.mdfGetContainerType();
        
        if (containerType != null) 
        {
          ((MContainerTypeImpl)containerType).mdfRemoveInstance((MContainerInstance) _mdfContainer);
          if (containerType.mdfGetInstances().isEmpty()) 
          {
            repository.removeReusableContainer(containerType);
          }
        }
      }
      _mdfContainer = null;
    }
    
    // New context is the hash of old context, a backslash and the object UUID; a null context
    // enters the hash input as the text null, following Java string concatenation.
    String contextUUID = UUIDUtility.createMD5HashUUID(composedUUID.getContextUUID() + "\\" + composedUUID.getObjectUUID());
    composedUUID.setContextUUID(contextUUID);
    composedUUID.setRoot(true);
    String compositeUuid = composedUUID.getObjectUUID();
    if (_addedObject != null)
    {
      String globalRemoteParentUUID = _addedObject.getUUID();
      String localParentUUID = ComposedUUIDParser.extractObjectUUID(globalRemoteParentUUID);
      // The branch follows the added object: a branch equal to the added object's object UUID
      // becomes this object's own object UUID, any other becomes the hash of this object UUID and
      // the added object's branch. The branch name is re-registered under the new branch UUID.
      if (composedUUID.getBranchUUID() != null)
      {
        String branchName = repository.getBranchName(composedUUID.getBranchUUID());
        if (composedUUID.getBranchUUID().equals(localParentUUID))
          composedUUID.setBranchUUID(composedUUID.getObjectUUID());
        else
          composedUUID.setBranchUUID(UUIDUtility.createMD5HashUUID(compositeUuid + "\\" + ComposedUUIDParser.extractBranchUUID(globalRemoteParentUUID)));

        repository.addBranchUuid2Name(composedUUID.getBranchUUID(), branchName);
      }
      // The object UUID becomes the hash of this object UUID and the added object's object UUID;
      // the revision is taken from the added object's UUID.
      composedUUID.setObjectUUID(UUIDUtility.createMD5HashUUID(compositeUuid + "\\" + localParentUUID));
      composedUUID.setRevision(ComposedUUIDParser.extractRevison(globalRemoteParentUUID));
    }

    // Type key: no context, root flag, derived object UUID, revision, branch and sequence.
    String uuid2Find = ComposedUUIDParser.composeUUID(null, true, composedUUID.getObjectUUID(), composedUUID.getRevision(), composedUUID.getBranchUUID(), composedUUID.getLocalReuseSequence());
    
    MContainerType<?> reusableContainer = mdfGetOutermostPackage().getReusableContainerByUUID(uuid2Find);
    boolean containerWasCreated = reusableContainer == null;
    
    // A registered type is reused; the second call covers the case where the first left no
    // container.
    handleMDFContainerCreation(repository, reusableContainer, true, contextUUID);
    if (_mdfContainer == null) {
      handleMDFContainerCreation(repository, reusableContainer, true, true);
    }
    MContainerInstanceImpl newContainer = (MContainerInstanceImpl) _mdfContainer;
    newContainer.mdfSetRoot(this);

    if (_addedObject != null)
    {
      // Child containers of the added object's container whose root lies below this object move
      // under the new container; a copy is iterated because the loop changes the set.
      for (Iterator<?> iterator = new HashSet(_addedObject.mdfGetMDFContainer().mdfGetChildContainer()).iterator(); iterator.hasNext();)
      {
        MContainerInstanceImpl container = (MContainerInstanceImpl) iterator.next();
        if (container.mdfGetRoot() != null && MDFObjectUtil.isParent(this, container.mdfGetRoot()))
        {
          _addedObject.mdfGetMDFContainer().mdfRemoveChildContainer(container);
          container.mdfSetParentContainer(newContainer);
        }
      }
      newContainer.mdfSetParentContainer(_addedObject.mdfGetMDFContainer());
    }

    newContainer.setUUID(composedUUID.getContextUUID());
    newContainer.mdfSetRootType(this.mdfGetInterfaceClass().asSubclass(MDFObject.class));
    // A freshly created type is keyed and registered only here; the instance is registered in all
    // cases.
    if (containerWasCreated)
    {
      MContainerType<?> touchedType = newContainer.mdfGetContainerType();
      touchedType.setUUID(uuid2Find);
      touchedType.mdfSetRevision(composedUUID.getRevision());
      touchedType.mdfSetBranch(composedUUID.getBranchUUID());
      
      mdfGetOutermostPackage().addReusableContainer(touchedType);
    }
    mdfGetOutermostPackage().addReusedContainer(newContainer);
    _mdfContainer = newContainer;
    
    updateMDFContainerOfRelatedObjects(oldContainer);
    
    // The UUID is stored last, after the container is complete.
    mdfInternalSetUUIDWithoutCheck(composedUUID.toString());
  }

  @Deprecated
  public void morphToInstance()
  {
    morphToInstance(null);
  }
	public void morphToInstance(MContainer<?> parentContainer){
		// Turns the type this object sits in into a new instance with a random UUID under
		// parentContainer: the type's members are moved out and re-UUID'd against the registered
		// instance, and its child containers move over.
		if(!mdfGetOutermostPackage().hasReusableContainerSupport())
			return;
		MContainerType<MDFObject> templateContainer = (MContainerType<MDFObject>)mdfGetMDFContainer();
		//clean db and create new wrappers
		if(mdfGetOutermostPackage().hasReusableContainerSupport())
			mdfGetOutermostPackage().getDB().prepareContainerTypeInstantiation(templateContainer);
		// Members and root are captured before the type is emptied.
		MDFObject[] contained = templateContainer.mdfGetContained().toArray(new MDFObject[0]);
		MDFObject root = templateContainer.mdfGetRoot();
		templateContainer.mdfRemoveAllContainedElement();
		MContainerInstance instance = templateContainer.mdfNewInstance();
		instance.mdfSetParentContainer(parentContainer);
		instance.setUUID(UUIDFactory.createUUID());
		// Registering the instance before the UUIDs change lets mdfInternalSetUUID find it by
		// context and link each object into it.
		mdfGetOutermostPackage().addReusedContainer(instance);
		if(root != null){
			root.mdfSetMDFContainer(null);
			if(root.getUUID() != null) {
				String objectUUID=ComposedUUIDParser.extractObjectUUID(root.getUUID());
				((MDFObjectImpl) root).mdfInternalSetUUID(MDFObjectUtil.composeUUID(instance,true,objectUUID));
			} else {
				// Objects without UUID are linked directly, the root also as instance root.
				root.mdfSetMDFContainer(instance);
				instance.mdfSetRoot(root);
				instance.mdfAddContainedElement(root);
			}
		}
		for(MDFObject m : contained){
			if (m != root) {
				m.mdfSetMDFContainer(null);
				if(m.getUUID() != null) {
					String objectUUID=ComposedUUIDParser.extractObjectUUID(m.getUUID());
					((MDFObjectImpl) m).mdfInternalSetUUID(MDFObjectUtil.composeUUID(instance,false,objectUUID));
				} else {
					m.mdfSetMDFContainer(instance);
				}
			}
		}
		//iterate over a copy, because the child containers are moved while iterating
		Iterator<MContainer<?>> childs = new HashSet<MContainer<?>>(templateContainer.mdfGetChildContainer()).iterator();
		while(childs.hasNext()){
			MContainer<?> child = childs.next();
			templateContainer.mdfRemoveChildContainer(child);
			instance.mdfAddChildContainer(child);
		}
		// _mdfContainer is read after the re-linking above; each of its members then runs the
		// related-object hook.
		for(MDFObject m : _mdfContainer.mdfGetContained())
			((MDFObjectImpl)m).mdfMorphRelatedObjectToInstance();
	}

	protected void mdfMorphRelatedObjectToInstance(){}

	/**
	 * morphs an object if necessary
	 * @param parentContainer
	 * @param objectInOldContainer the object this one is prepared for. The object is only morphed to an instance
	 * 	if this parameter is not <code>null</code> and is contained in a container instance.
	 * @return this object
	 */
	public MDFObject mdfPrepareForReusage(MContainer<?> parentContainer,MDFObject objectInOldContainer){
		ComposedUUID oldUuid=ComposedUUIDParser.parseComposedUUID(this.getUUID());
		// A possible root without container gets a fresh type, re-keyed by a version id the
		// database derives for this reuse, and the object takes that UUID; a non-empty branch from
		// it is adopted by the type.
		if(repository.hasReusableContainerSupport() && mdfGetMDFContainer() == null && mdfIsPossibleMDFContainerRoot()){
					handleMDFContainerCreation(repository, null,true,null);
					if(_mdfContainer == null){
						handleMDFContainerCreation(repository, null,true,false);
					}
					MContainerType<MDFObject> type = (MContainerType<MDFObject>) mdfGetMDFContainer();
					if(type != null){
						repository.removeReusableContainer(type);
						ComposedUUID uuid = repository.getDB().getNewVersionIdForPrepareForReusage(this,type,objectInOldContainer);
						if(uuid.getBranchUUID()!=null && uuid.getBranchUUID().length() >0){
							type.mdfSetBranch(uuid.getBranchUUID());
						}
						type.setUUID(uuid.toString());
						type.mdfSetRevision(uuid.getRevision());
						repository.addReusableContainer(type);
						this.mdfInternalSetUUID(uuid.toString(),false);
						updateMDFContainerOfRelatedObjects(null);
					}
		}
		//check if the old container is an instance
		if(objectInOldContainer != null && mdfGetMDFContainer() instanceof MContainerType && objectInOldContainer.mdfGetMDFContainer() instanceof MContainerInstance){
			morphToInstance(parentContainer);
		}
		ComposedUUID newUuid=ComposedUUIDParser.parseComposedUUID(this.getUUID());
		// A context-bound object whose root status changed gets a new XMI id and counts as
		// unlocked and newest, unless extended moves are disabled.
		if(oldUuid.getContextUUID() != null && oldUuid.isRoot() != newUuid.isRoot() && !repository.isExtendedMoveDisabled()){
			//a new XMI id is allocated
			String xmiId = repository.generateXmiId();
			Log.printInfoText(
					"Switching to new XMI. Old value ={0}, new value = {1} for artifact {2}:{3}",
					new Object[] { mdfGetXMIID(), xmiId, _uuid,((MDFClassImpl)refGetClass()).mdfGetMofName()});
			mdfInternalSetXmiId(xmiId);
			this.setLockStatus(false);
			this.setNewestRevisionStatus(true);
		}

		return this;
	}

	@Override
	public void mdfMorphToRevisionBranch(IRevisionIncrementor incrementor,String templateBranchId,boolean propagate,boolean reusedContainerRoot){
		mdfMorphToRevisionBranch(incrementor,templateBranchId,propagate,reusedContainerRoot,MDFMorphPurposeEnum.UNKNOW);
	}
	@Override
	public void mdfMorphToRevisionBranch(IRevisionIncrementor incrementor,String templateBranchId,boolean propagate,boolean reusedContainerRoot,MDFMorphPurposeEnum morphPurpose){
		// Without collection, every root of every instance of the type must be locked or new; with
		// collection, new checkout or check-in revisions record a missing LOCKED state for each
		// such member instead.
		if(repository._ignoreCheckInStatedAndLocksResult == null){
			Iterator<? extends MContainerInstance> i = mdfGetMDFContainer().mdfGetContainerType().mdfGetInstances().iterator();
			while (i.hasNext()) {
				MContainerInstance c = i.next();
				MDFObject root = c.mdfGetRoot();
				if(!((MDFObjectImpl)root).refIsLockedOrNewIgnoringRepositoryReadOnly())
					throw new GIllegalModelAccessException("unable to morph unmodifiable object to revision/branch", this);
			}
		}else{
			switch(morphPurpose){
			case NEW_CHECKOUT_REVISION:
			case NEW_CHECKIN_REVISION:{
				Iterator<? extends MContainerInstance> i = mdfGetMDFContainer().mdfGetContainerType().mdfGetInstances().iterator();
				while (i.hasNext()) {
					for(MDFObject obj : (Collection<MDFObject>) i.next().mdfGetContained()){
						if(!((MDFObjectImpl)obj).refIsLockedOrNewIgnoringRepositoryReadOnly())
							repository._ignoreCheckInStatedAndLocksResult.lockArtefact(MDFObjectWrapper.wrap(obj),ModifiableState.LOCKED);
					}
				}
			}
				break;
			default:
				break;
			}
		}
		// Only a container root can be morphed; a root whose container has no type gets a dummy
		// type keyed from its own UUID first.
		if(mdfGetMDFContainer() != null && mdfGetMDFContainer().mdfGetRoot() == this){
			if(mdfGetMDFContainer().mdfGetContainerType() == null){
				Log.warning("Unexpected null-containertype for object {0} of type {1}. Adding a dummy container-type.",new Object[]{this.getUUID(),mdfGetInterfaceClass().getCanonicalName()});
				MContainerType<MDFObject> type = ((MContainerInstance)this.mdfGetMDFContainer()).mdfCreateContainerType();
				ComposedUUID cuuid=ComposedUUIDParser.parseComposedUUID(getUUID());
				cuuid.setContextUUID(null);
				cuuid.setLocalReuseSequence(-1);
				type.mdfSetRevision(cuuid.getRevision());
				type.mdfSetBranch(cuuid.getBranchUUID());
				type.setUUID(cuuid.toString());
			}
			// The incrementor receives the type's current revision; a false result from the
			// container ends the morph here.
			if(!mdfGetMDFContainer().mdfMorphToRevisionBranch(incrementor == null ? null : incrementor.incrementRevision(this.mdfGetMDFContainer().mdfGetContainerType().mdfGetRevision()),templateBranchId,propagate))
				return;
			// For a reused root the subclass morph runs too, and with propagate also for the roots
			// of the type's other instances.
			if(reusedContainerRoot){
				this.internalMorphReusedToRevisionBranch(incrementor, templateBranchId);
				if(propagate){
					//morph the roots of all other instances of the container type
					for(MContainerInstance instance : this.mdfGetMDFContainer().mdfGetContainerType().mdfGetInstances())
						if(instance != this._mdfContainer)
							((MDFObjectImpl)instance.mdfGetRoot()).internalMorphReusedToRevisionBranch(incrementor, templateBranchId);
				}
			}
		}else{
			// The exception message names the reason: no container, or not its root.
			String reason = null;
			if(this.mdfGetMDFContainer() == null)
				reason = "Container is null";
			else{
				if(this.mdfGetMDFContainer().mdfGetRoot() != this)
					reason = "Object is no version object";
			}
			throw new UnsupportedOperationException(MessageFormat.format("morph to revision/branch it not supported on object {2} with uuid {0} because {1}",this.getUUID(),reason,this.mdfGetInterfaceClass().getCanonicalName()));
		}
	}
	protected void internalMorphReusedToRevisionBranch(IRevisionIncrementor incrementor,String templateBranchId){
		// Subclasses that can be reused roots provide this.
		throw new UnsupportedOperationException("morph to revision/branch it not supported on this object");
	}
	public void mdfUpdateUUIDForContainer(){
		mdfUpdateUUIDForContainer(false);
	}
	public void mdfUpdateUUIDForContainer(boolean freshObjectUUID){
		// Recomposes the UUID from the current container, keeping the object part or, for a root
		// asking for a fresh one, taking the type's object UUID; stored without container checks.
		// Without UUID there is nothing to do.
		if(_uuid == null)
			return;
		ComposedUUID cu=ComposedUUIDParser.parseComposedUUID(_uuid);
		String objectUUID=cu.getObjectUUID();
		if(freshObjectUUID && cu.isRoot()){
			//take the object uuid of the container type
			objectUUID = this._mdfContainer.mdfGetContainerType().mdfGetObjectUUID();
		}
		String newComposedUUID= MDFObjectUtil.composeUUID(this._mdfContainer,cu.isRoot(),objectUUID);
		mdfInternalSetUUID(newComposedUUID, false);
	
	}

	private void internalMDFDeleteAll(){
		checkExists();
		try {
			operationStarted();
			// A reusable root deletes every reuse of itself; anything else deletes just this
			// context.
			if(mdfGetOutermostPackage().hasReusableContainerSupport() && mdfIsMDFContainerRoot())
				internalMDFDeleteContainerRootAllReusages();
			else
				mdfDeleteInContext();
		}finally{
			operationFinished();
		}
	}
	private void internalMDFDeleteContainerRootAllReusages(){
		// Reuses already removed are skipped.
		for(MDFObject object : MDFObjectUtil.getReUsesOfObject(this)){
			if(!object.refIsRemoved())
				object.mdfDeleteInContext();
		}
	}
	private void internalMDFDeleteReusage() {
		checkExists();
		try {
			operationStarted();
			// A reusable root drops its links into the parent container; any other object is
			// unlinked from its composite role, by removal from a collection or by clearing.
			if (mdfGetOutermostPackage().hasReusableContainerSupport()
					&& mdfIsMDFContainerRoot())
				internalMDFDeleteContainerRootReusage();
			else {
				MDFObject composite = this.refImmediateComposite();
				String feature = mdfGetImmediateCompositeAttribute();
				if (composite != null && feature != null) {
					Object object = composite.mdfGetValue(feature);
					if (object instanceof Collection) {
						@SuppressWarnings("unchecked")
						Collection<MDFObject> coll = (Collection<MDFObject>) object;
						coll.remove(this);
					} else {
						composite.mdfSetValue(feature, null);
					}
				}
			}
		} finally {
			operationFinished();
		}
	}
	private void internalMDFDeleteContainerRootReusage() {
		// Links from this root to objects living in its parent container are removed: for each
		// association with an end typed by this class or a supertype, every other end marked
		// COMPOSITE is read as a feature of this object, and values in that container are
		// unlinked.
		MContainer<?> mdfContainer = this.mdfGetMDFContainer() != null ? this
				.mdfGetMDFContainer().mdfGetParentContainer() : null;
		if (mdfContainer != null) {
			MofClass mc = (MofClass) this.refMetaObject();
			Set<MofClass> classes = new HashSet<MofClass>();
			classes.add(mc);
			// Breadth-first over supertypes; the set's add result skips classes already seen.
			LinkedList<MofClass> pendingClasses = new LinkedList<MofClass>(mc
					.getSupertypes());
			while (!pendingClasses.isEmpty()) {
				MofClass mofClass = pendingClasses.removeFirst();
				if (classes.add(mofClass)) {
					pendingClasses
							.addAll(mofClass.getSupertypes());
				}
			}
			for (MofClass clazz : classes) {
				for (Object object : clazz.getTypedElements()) {
					if (object instanceof AssociationEnd) {
						for (Object association : ((Association) ((AssociationEnd) object)
								.getContainer()).getContents()) {
							if (association != object
									&& association instanceof AssociationEnd) {
								AssociationEnd end = (AssociationEnd) association;
								if (end.getAggregation() == AggregationKindEnum.COMPOSITE) {
									Object val = this.mdfGetValue(end.getName());
									if (val instanceof Collection) {
										for (Iterator<?> iter = ((Collection) val)
												.iterator(); iter.hasNext();) {
											Object next = iter.next();
											if (next instanceof MDFObject) {
												if (((MDFObject) next)
														.mdfGetMDFContainer() == mdfContainer) {
													iter.remove();
												}
											}
										}
									} else if (val instanceof MDFObject) {
										if (((MDFObject) val).mdfGetMDFContainer() == mdfContainer) {
											this.mdfSetValue(end.getName(), null);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// If the container is still attached to a parent afterwards, a warning is logged and the
		// link is cut.
		if (this.mdfIsMDFContainerRoot()
				&& this.mdfGetMDFContainer() != null
				&& this.mdfGetMDFContainer().mdfGetParentContainer() != null) {
			Log
					.warning(
							"Object with UUID {0} was deleted but not removed from container hierarchy",
							new Object[] { this.getUUID() });
			this.mdfGetMDFContainer().mdfSetParentContainer(null);
		}

	}
	private void internalMDFDeleteInContext(){
		checkExists();
		// Deletion requires read access and no invisible contents; an invisible reuse of the
		// context also blocks it.
		if(hasReadAccess() && !mdfContainsInvisbleElementContents()){
			{
				if(MDFObjectUtil.hasInvisibleContextReuse(this))
	    			throw new InvisibleContextReuseException(this);
			}
		}else
			throw new InvisibleChildrenException(this);
		try {
			// Read mode: write permission is not checked again here.
			operationStarted(true);
			if (mdfGetOutermostPackage().hasReusableContainerSupport() && mdfIsMDFContainerRoot())
				internalMDFDeleteContainerRootReusage();
			Set<MDFObject> elements = new HashSet<MDFObject>();
			// Children are gathered with authority management disabled through a holder filled
			// inside the Runnable; null entries are dropped.
			final Ref<Set<MDFObject>> holder = new Ref<Set<MDFObject>>();
			holder.setValue(elements);
			repository.runAuthorityManagementDisabled(new  Runnable() {
				@Override
				public void run() {
					holder.getValue().addAll(MDFObjectImpl.this.mdfGetElementContents());
					
				}
			});
			elements.remove(null);
			// Each child is deleted without sync, so only this object's deletion is propagated to
			// the other instances.
			for(MDFObject o : elements)
				((MDFObjectImpl)o).mdfDeleteInContextWithoutSync();
			
			// the same element is deleted in the other instances of the container type
			if (needContainerSync())
				syncDelete(this, _mdfContainer, _mdfContainer.mdfGetContainerType(), _uuid, _xmiId);

			// Only a non-root is detached from its parent here; roots were handled by
			// internalMDFDeleteContainerRootReusage.
			if(!this.mdfIsMDFContainerRoot())
				MDFObjectUtil.removeFromParent(this);
			repository.removeLastParentObject(this);
			
			// Composite cleanup runs with container sync disabled; the suffix is cleared and the
			// undo entry enlisted before internalRedoRemove changes state.
			try (MDFOutermostPackageImpl.MDFAutoCloseable b = repository.execWithDisabledSyncContainers()) { 
				this.cleanup();
			}
			this.mdfSetNameUniquenessSuffix(null);
			this.logRemove();
			internalRedoRemove();
		}finally{
			operationFinished();
		}
	}
	@Override
	public void mdfDeleteAll(){
		// Runs with authority management disabled.
		repository.runAuthorityManagementDisabled(new Runnable() {
			@Override
			public void run() {
				internalMDFDeleteAll();
			}
		});
	}
	
	@Override
	public void mdfDeleteInContext(){
		
		// The current undo status flags are saved and restored in finally, so adding
		// FLAG_SCHEDULED_FOR_REMOVE affects only this deletion.
		int objectStatusFlagConsideredForUndo = repository
				.getObjectStatusFlagConsideredForUndo();
		try {
			repository.addObjectStatusFlagConsideredForUndo(FLAG_SCHEDULED_FOR_REMOVE);
			repository.runAuthorityManagementDisabled(new Runnable() {
				@Override
				public void run() {
					// Deleting requires a tree lock; while collecting, a missing TREE_LOCKED state
					// is recorded when it is absent.
					if(repository.isCheckAccess() && repository.isCheckLockState() && repository._ignoreCheckInStatedAndLocksResult != null  
						&& !ModifiableUtils.isTreeLocked(MDFObjectImpl.this))
						repository._ignoreCheckInStatedAndLocksResult.lockArtefact(MDFObjectWrapper.wrap(MDFObjectImpl.this),ModifiableState.TREE_LOCKED);
					// mark the object tree, including integrated reuse unit cores and boundaries, as scheduled for removal
				markChildrenAsScheduledForRemove(MDFObjectImpl.this);
				// Only core and boundary objects whose composite is an integration element are
				// marked as well.
				if (MDFObjectImpl.this instanceof MDFReuseUnit) {
					for (MDFObject mdfObj : ((MDFReuseUnit) MDFObjectImpl.this)
							.mdfGetReuseUnitCore()) {
						if (mdfObj.refImmediateComposite() instanceof MDFReuseUnitCoreIntegration) {
							markChildrenAsScheduledForRemove(mdfObj);
						}

					}
					for (MDFObject mdfObj : ((MDFReuseUnit) MDFObjectImpl.this)
							.mdfGetReuseUnitBoundary()) {
						if (mdfObj.refImmediateComposite() instanceof MDFReuseUnitBoundaryIntegration) {
							markChildrenAsScheduledForRemove(mdfObj);
						}

					}
				}

					// The actual deletion runs inside the same authority-disabled block.
					internalMDFDeleteInContext();
				}

				});
			}finally{
				repository
						.setObjectStatusFlagConsideredForUndo(objectStatusFlagConsideredForUndo);
			}
	}

	/**
	 * Sets the scheduled-for-removal flag on parent and on each object
	 * MDFObjectUtil.executeForChild visits below it.
	 */
	private void markChildrenAsScheduledForRemove(MDFObject parent) {
		((ChangeTrackable) parent).setScheduledForRemove(true);
		MDFObjectUtil.executeForChild(parent,new CallableAdapter<Boolean,MDFObject, RuntimeException >(){

			@Override
			public Boolean call(){
				((ChangeTrackable) _input).setScheduledForRemove(true);
				return true;
		       }});
		
	}
	
	public void mdfDeleteInContextWithoutSync(){
		// Disables both authority management and container sync for the deletion.
		repository.runAuthorityManagementDisabled(new  ICallable<Void, RuntimeException>() {
			@Override
			public Void call() {
					repository.runDisabledSyncContainers(new ICallable<Void, RuntimeException>() {
						@Override
						public Void call(){
							internalMDFDeleteInContext();
							return null;
						}
					});
					return null;
				}
		});
	}
	
	@Override
	public void mdfDeleteReusage(){
		// Runs with authority management disabled.
		repository.runAuthorityManagementDisabled(new Runnable() {
			@Override
			public void run() {
				internalMDFDeleteReusage();
			}
		});
		
	}
	protected MDFObject internalPrepareElementBeforeLink (MDFObjectImpl newObject){
		//assure all added elements are in the same mdf container
		if(mdfGetMDFContainer() != newObject.mdfGetMDFContainer()){
			// An object from a type or without container, linked into an instance, is prepared for
			// reuse and returned as the replacement.
			if((mdfGetMDFContainer() instanceof MContainerInstance && 
					(newObject.mdfGetMDFContainer() instanceof MContainerType || newObject.mdfGetMDFContainer() == null))){
				MDFObject newObj=newObject.mdfPrepareForReusage(mdfGetMDFContainer(),this);
				return newObj;
			}else if(newObject.mdfGetMDFContainer() instanceof MContainerInstance && !newObject.mdfGetMDFContainer().mdfIsModelRootContainer() && newObject.mdfGetMDFContainer().mdfGetParentContainer() == null && newObject.mdfIsMDFContainerRoot() && (mdfGetMDFContainer() != null || ensureMDFContainer())){
				newObject.mdfGetMDFContainer().mdfSetParentContainer(mdfGetMDFContainer());
			}
		}
		// null means the element is used as given.
		return null;
	}
	/**
	 * Creates the mdf container from the context uuid if this object is not a container root
	 */
	private boolean ensureMDFContainer() {
		// A non-root object with a context joins the container of that context, created on demand.
		ComposedUUID uuid = ComposedUUIDParser.parseComposedUUID(getUUID());
		if(uuid.getContextUUID() != null && uuid.getContextUUID().length() > 0 && !uuid.isRoot()){
			_mdfContainer = mdfGetOutermostPackage().getOrCreateMDFContainer(uuid.getContextUUID());
			_mdfContainer.mdfAddContainedElement(this);
		}
		//always reports false
		return false;
	}
	/*
	 * morphs the element if it is the root of another container
	 */
	protected void internalMorphSingleElementToRevisionBranch(
			Object elementToMorphAt, IRevisionIncrementor incrementor,
			String branch){
		// Only a root of another container is morphed, without propagation and as a reused
		// container root.
		if ((elementToMorphAt instanceof MDFObjectImpl)) {
			MDFObjectImpl oa = (MDFObjectImpl) elementToMorphAt;
			if (oa.mdfIsMDFContainerRoot()
					&& (this.mdfGetMDFContainer() != oa.mdfGetMDFContainer()))
				oa.mdfMorphToRevisionBranch(incrementor, branch, false, true);
		}
	}
	@Override
	public void refSetValue (String attributeName, Object newValue) 
	{
		mdfSetValue (attributeName, newValue);
	}
	
	@Override
	public Object refGetValue (String attributName) 
	{
		return mdfGetValue (attributName);
	}

	/**
	 * Empty in this base class, so tagged relation sets built from it stay empty unless a subclass
	 * fills them.
	 */
	protected void internalCollectTaggedRelationOtherSideNames (MDFTag tag,
			Collection<String> foundRelations)
	{
		// for override in subclasses
	}

	protected void internalCollectTaggedRelationNames (MDFTag tag, Collection<String> foundRelations)
	{
		// for override in subclasses
	}

	protected void internalMorphCollectionToRevisionBranch (Collection<?> collection,
			IRevisionIncrementor revIncrementor, String revisionedBranchUUID)
	{
		if (collection != null)
		{
			// Iterates an array copy because morphing may change the collection.
			for (Object obj : collection.toArray())
			{
				internalMorphSingleElementToRevisionBranch (obj, revIncrementor,
						revisionedBranchUUID);
			}
		}
	}

	protected void internalMorphRelatedObjectInstance (Object o)
	{
		if (o != null)
		{
			// Assumes an MDFObjectImpl; a related object in a different container that is still a
			// type becomes an instance under this object's container.
			MDFObjectImpl obj = (MDFObjectImpl) o;
			if (mdfGetMDFContainer() != obj.mdfGetMDFContainer())
			{
				if (obj.mdfGetMDFContainer() instanceof MContainerType)
				{
					obj.morphToInstance (mdfGetMDFContainer());
				}
			}
		}
	}

	protected void internalMorphRelatedListToInstance (Collection<?> collection)
	{
		if (collection != null)
		{
			for (Object obj : collection.toArray())
			{
				// The list form skips elements that are not MDFObjectImpl.
				if (obj instanceof MDFObjectImpl)
				{
					MDFObjectImpl mdfObj = (MDFObjectImpl) obj;
					if (mdfGetMDFContainer() != mdfObj.mdfGetMDFContainer())
					{
						if (mdfObj.mdfGetMDFContainer() instanceof MContainerType)
						{
							mdfObj.morphToInstance (mdfGetMDFContainer());
						}
					}
				}
			}
		}
	}

	@Override
	public RefPackage refImmediatePackage ()
	{
		return refGetClass().refImmediatePackage();
	}

	@Override
	public RefPackage refOutermostPackage ()
	{
		return refGetClass().refOutermostPackage();
	}

	@Override
	public RefObject refMetaObject ()
	{
		return refGetClass().refMetaObject();
	}

	protected void checkNearestCommonParentForCheckout (MDFObject a, MDFObject b, boolean aInB,
			boolean bInA)
	{
		// Only under access checks.
		if (!repository.isCheckAccess())
		{
			return;
		}
		if (a != null && b != null)
		{
			// Reuse units around a and b, with their child units, are compared; a shared unit that
			// is checked in and not being removed must be checked out, recorded while collecting
			// (unless storage states are ignored) or enforced by exception.
			Set<MDFReuseUnit> aReu = new HashSet<MDFReuseUnit>();
			Set<MDFReuseUnit> bReu = new HashSet<MDFReuseUnit>();
			for (MDFReuseUnit unit : a.mdfGetCoreOfReuseUnits())
			{
				MDFObjectUtil.collectAllChildReuseUnits (unit, aReu);
			}
			for (MDFReuseUnit unit : a.mdfGetBoundaryOfReuseUnits())
			{
				MDFObjectUtil.collectAllChildReuseUnits (unit, aReu);
			}
			for (MDFReuseUnit unit : b.mdfGetCoreOfReuseUnits())
			{
				MDFObjectUtil.collectAllChildReuseUnits (unit, bReu);
			}
			for (MDFReuseUnit unit : b.mdfGetBoundaryOfReuseUnits())
			{
				MDFObjectUtil.collectAllChildReuseUnits (unit, bReu);
			}
			for (MDFReuseUnit unit : aReu)
			{
				if (bReu.contains (unit))
				{
					if (!((MDFObject) unit).mdfIsCheckedOut() && !((ChangeTrackable) unit).isScheduledForRemove())
					{
						if (repository._ignoreCheckInStatedAndLocksResult != null)
						{
							if (!repository._ignoreCheckinStatesInStorageForIllegalChanges)
							{
								repository._ignoreCheckInStatedAndLocksResult.lockArtefact (
										MDFObjectWrapper.wrap (unit),
										ModifiableState.CHECKED_OUT);
							}
						}
						else
						{
							throw new MDFReuseUnitConstraintViolationException (
									unit,
									a,
									"Relation not allowed to change, because it is part of checked in reuse unit");
						}
					}
				}
			}
		}
		// Scheduled removals skip the parent check: a is being removed, or b is being removed
		// while a is not inside b.
		if (a instanceof ChangeTrackable)
		{
			if (((ChangeTrackable) a).isScheduledForRemove())
			{
				return;
			}
			else
			{
				if (!aInB && b instanceof ChangeTrackable
						&& ((ChangeTrackable) b).isScheduledForRemove())
					return;
			}
		}
		// If a lies inside b, a itself is the reference object; otherwise the nearest common
		// ancestor.
		MDFObject commonParent = null;
		if (aInB)
		{
			commonParent = a;
		}
		else
		{
			if (b != null)
			{
				commonParent = MDFObjectUtil.findNearestCommonParent (a, b);
			}
		}
		if (commonParent != null)
		{
			// An invisible reuse throws; a checked-in common parent not recreated locally must be
			// checked out, recorded or enforced as above.
			if (((MDFObjectImpl) commonParent).hasInvisibleReuse())
				throw new InvisibleReuseException (commonParent);
			else if (!commonParent.mdfIsCheckedOut()
					&& !((ChangeTrackable) commonParent).isRecreatedLocally())
			{
				if (repository._ignoreCheckInStatedAndLocksResult == null)
				{
					throw new GCheckOutViolationOfCommonParentException (
							MessageFormat.format (
									"The common parent with uuid {0} is not checked out", commonParent.getUUID()), 
									commonParent, a, b);
				}
				else if (!repository._ignoreCheckinStatesInStorageForIllegalChanges)
				{
					repository._ignoreCheckInStatedAndLocksResult.lockArtefact (
							MDFObjectWrapper.wrap (commonParent), ModifiableState.CHECKED_OUT);
				}
			}
		}
	}
	
	protected void mdfReportMissingCheckOut (MDFObject objectNotCheckedOut)
	{
        // Records a missing CHECKED_OUT state while collecting, unless storage states are ignored;
        // without collection it throws.
        if (repository._ignoreCheckInStatedAndLocksResult != null)
        {
            if(!repository._ignoreCheckinStatesInStorageForIllegalChanges)
            {
            	repository._ignoreCheckInStatedAndLocksResult.lockArtefact(MDFObjectWrapper.wrap(objectNotCheckedOut), ModifiableState.CHECKED_OUT);
            }
        }
        else
        {
	        throw new GIllegalOppositeObjectAccessException (
	                "Object is not checked-out.", objectNotCheckedOut);
        }
	}

	protected static MDFObject mdfFindNearestCommonParent (MDFObject a, MDFObject b)
	{
		// Only strict ancestors count. Example: with a below P1 below Root and b = P1, b's
		// ancestors start at Root, so Root is returned, not P1. Null when no ancestor is shared.
		MDFObject parentOfA = a.refImmediateComposite();
		Set<MDFObject> parentsOfA = new HashSet<MDFObject>();
		while (parentOfA != null)
		{
			parentsOfA.add (parentOfA);
			parentOfA = parentOfA.refImmediateComposite();
		}
		MDFObject parentOfB = b.refImmediateComposite();
		MDFObject commonParent = null;
		while (parentOfB != null)
		{
			if (parentsOfA.contains (parentOfB))
			{
				commonParent = parentOfB;
				break;
			}
			else
			{
				parentOfB = parentOfB.refImmediateComposite();
			}
		}
		return commonParent;
	}

	@Override
	public boolean mdfIsCheckedOut ()
	{
		// Without access checks everything counts as checked out, and likewise with ignored
		// storage states. A root or container-less object answers for itself, a member defers to
		// its container's root, and a rootless container answers true.
		if (repository.isCheckAccess())
		{
			if (repository._ignoreCheckinStatesInStorageForIllegalChanges)
				return true;
			if (mdfIsMDFContainerRoot() || mdfGetMDFContainer() == null)
			{
				return isCheckedout();
			}
			else
			{
				MDFObject mdfContainerRoot = mdfGetMDFContainer().mdfGetRoot();
				if (mdfContainerRoot != null)
					return mdfContainerRoot.mdfIsCheckedOut();
			}
		}
		return true;
	}

	@Override
	public boolean mdfIsCheckedOutInDB ()
	{
		// Database variant of mdfIsCheckedOut, without the ignore shortcut.
		if (repository.isCheckAccess())
		{
			if (mdfIsMDFContainerRoot() || mdfGetMDFContainer() == null)
			{
				return isCheckedoutInDatabase();
			}
			else
			{
				MDFObject mdfContainerRoot = mdfGetMDFContainer().mdfGetRoot();
				if (mdfContainerRoot != null)
					return mdfContainerRoot.mdfIsCheckedOutInDB();
			}
		}
		return true;
	}

	@Deprecated
	protected boolean mdfContextAttributesChangable ()
	{
		if (repository.isCheckAccess())
			return MDFObjectUtil.areContextAttributeChangeable (this, null);
		else
			return true;
	}

	protected boolean mdfContextAttributesChangable (String attributeName)
	{
		// A refused context attribute fires a NOT_CHECKEDOUT refusal.
		if (repository.isCheckAccess())
			if (!MDFObjectUtil.areContextAttributeChangeable (this, attributeName))
			{
				((MDFOutermostPackageImpl) mdfGetOutermostPackage())
						.fireRefuseActionAttributeChange (this, attributeName,
								RefuseReason.NOT_CHECKEDOUT);
				return false;
			}
		return true;
	}

	@Deprecated
	public boolean mdfIsSyncedArtefact ()
	{
		return true;
	}

	@Override
	public boolean mdfIsReadOnlyArtifact ()
	{
		return repository.mdfIsReadOnlyArtifact (this);
	}

	@Override
	public void mdfSetReadOnlyArtifact (boolean isReadOnlyArtifact)
	{
		// The repository keeps the read-only artifact registry.
		if (isReadOnlyArtifact)
			repository.mdfAddToReadOnlyArtifacts (this);
		else
			repository.mdfRemoveFromReadOnlyArtifacts (this);
	}

	@Override
	public IStatus mdfCleanContextInformation (MDFCleanConfiguration configuration)
	{
		// An unchangeable object yields a single IMMUTABLE status; otherwise each enabled cleaning
		// step adds failures, and no failures means OK.
		if (refIsAllowedToChange())
		{
			List<IStatus> localResults = new ArrayList<IStatus>();
			MofClass mc = (MofClass) refMetaObject();
			if (configuration._cleanContextAttributes)
			{
				mdfCleanContextAttributes (mc, localResults, configuration);
			}
			if (configuration._cleanExternalRelations)
			{
				mdfCleanContextRelations (localResults, configuration);
			}
			if (localResults.size() == 0)
				return Status.OK_STATUS;
			else
				return new MultiStatus (
						"vellavex.mdf",
						0,
						localResults.toArray (new IStatus[localResults.size()]),
						Messages.getString ("MDFObjectImpl.CleanContextInformation.InformationsOccurred"), null); 
		}
		else
		{
			return new ResultStatus (getSeverity (configuration, MDFCleanFailures.IMMUTABLE),
					"vellavex.mdf", MessageFormat.format (
							Messages.getString ("MDFObjectImpl.CleanContextInformation.ObjectImmutable"), this), //$NON-NLS-1$ 
					MDFCleanFailures.IMMUTABLE);
		}
	}

	private void mdfCleanContextRelations (List<IStatus> localResults,
			MDFCleanConfiguration configuration)
	{
		// Association end pairs are indexed by the name of their second end, which is matched
		// against reference keys.
		Collection<Pair<AssociationEnd, AssociationEnd>> associationEnds = MDFObjectUtil
				.getAssociationEnds (this);
		Map<String, Pair<AssociationEnd, AssociationEnd>> assocsByRoleName = new HashMap<String, Pair<AssociationEnd, AssociationEnd>>();
		for (Pair<AssociationEnd, AssociationEnd> pair : associationEnds)
		{
			assocsByRoleName.put (pair.getValue2().getName(), pair);
		}
		Map<String, Object> references = new HashMap<String, Object>();
		mdfGetReferences (references);
		for (Map.Entry<String, Object> curEntry : references.entrySet())
		{
			String key;
			
			// Reference keys may be qualified; the part after the last dot is the role, e.g.
			// a.B.owner gives owner.
			int relationIdIndex = curEntry.getKey().lastIndexOf('.');
			if (relationIdIndex > -1)
			{
				key = curEntry.getKey().substring (relationIdIndex + 1);
			}
			else
				key = curEntry.getKey();
			Pair<AssociationEnd, AssociationEnd> pair = assocsByRoleName.get (key);
			// Only non-composite relations without isTypeOf or requiresCheckIn tags are cleaned.
			if (pair.getValue1().getAggregation() != AggregationKindEnum.COMPOSITE
					&& pair.getValue2().getAggregation() != AggregationKindEnum.COMPOSITE
					&& !hasTypeOfOrRequiresCheckInTag (pair.getValue2().getTag()))
			{
				if (!hasWriteAccess (key))
				{
					localResults.add (new ResultStatus (
							getSeverity (configuration, MDFCleanFailures.MISSING_WRITE_ACCESS_TO_ROLE),
							"vellavex.mdf",
							MessageFormat.format (
									Messages.getString ("MDFObjectImpl.CleanContextInformation.MissingWriteAccessToRole"), key, this), //$NON-NLS-1$
							MDFCleanFailures.MISSING_WRITE_ACCESS_TO_ROLE));
				}
				else if (curEntry.getValue() instanceof MDFObject)
				{
					// A single target is cleared unless the nearest common parent is reused or
					// unchangeable; each blocking reason becomes a status.
					MDFObject other = (MDFObject) curEntry.getValue();
					MDFObject commonParent = mdfFindNearestCommonParent (this, other);
					// remove relation when allowed
					if (hasReusages (commonParent))
					{
						localResults.add (new ResultStatus (getSeverity (configuration,
								MDFCleanFailures.REUSED_CONTEXT_RELATION),
								"vellavex.mdf",
								MessageFormat.format (
										Messages.getString ("MDFObjectImpl.CleanContextInformation.ReusedContextRelation"), key, this, commonParent), 
								MDFCleanFailures.REUSED_CONTEXT_RELATION)); 
					}
					else if (!commonParent.refIsAllowedToChange())
					{
						localResults.add (new ResultStatus (getSeverity (configuration,
								MDFCleanFailures.CONTEXT_IMMUTABLE),
								"vellavex.mdf",
								MessageFormat.format (
										Messages.getString ("MDFObjectImpl.CleanContextInformation.ContextObjectImmutable"), key, this, commonParent), 
								MDFCleanFailures.CONTEXT_IMMUTABLE));
					}
					else
					{
						mdfSetValue(key, null);
					}
				}
				else if (curEntry.getValue() instanceof Collection)
				{
					Collection<?> relatedObjectsCol = (Collection<?>) curEntry.getValue();
					// An array copy is iterated because allowed removals change the live
					// collection; non-MDFObject entries become error statuses.
					for (Object obj : relatedObjectsCol.toArray())
					{
						if (obj instanceof MDFObject)
						{
							MDFObject other = (MDFObject) obj;
							MDFObject commonParent = mdfFindNearestCommonParent (this, other);
							// remove relation when allowed
							if (MDFObjectUtil.isReUsed (commonParent))
							{
								localResults.add (new ResultStatus (getSeverity (configuration,
										MDFCleanFailures.REUSED_CONTEXT_RELATION),
										"vellavex.mdf",
										MessageFormat.format (
												Messages.getString ("MDFObjectImpl.CleanContextInformation.ReusedContextRelation"), key, this, commonParent), 
										MDFCleanFailures.REUSED_CONTEXT_RELATION)); 
							}
							else if (commonParent != null && !commonParent.refIsAllowedToChange())
							{
								localResults.add (new ResultStatus (getSeverity (configuration,
										MDFCleanFailures.CONTEXT_IMMUTABLE),
										"vellavex.mdf",
										MessageFormat.format (
												Messages.getString ("MDFObjectImpl.CleanContextInformation.ContextObjectImmutable"), key, this, commonParent), 
										MDFCleanFailures.CONTEXT_IMMUTABLE));
							}
							else
							{
								relatedObjectsCol.remove (obj);
							}
						}
						else
						{
							// resolve to MOF error
							localResults
									.add (new Status (
											Status.ERROR,
											"vellavex.mdf",
											MessageFormat.format (
													Messages.getString ("MDFObjectImpl.CleanContextInformation.NonMDFObjectEnd"), key, this, obj))); //$NON-NLS-1$
						}
					}
				}
				else if (curEntry.getValue() != null)
				{
					// resolve to MOF error
					localResults
							.add (new Status (
									Status.ERROR,
									"vellavex.mdf",
									MessageFormat.format (
											Messages.getString ("MDFObjectImpl.CleanContextInformation.NonMDFObjectCollection"), key, this))); //$NON-NLS-1$
				}
			}
		}
	}

	private boolean hasReusages (MDFObject commonParent)
	{
		// The database is asked first; otherwise a warning is logged and more than one instance of
		// the common parent's container type counts as reuse.
		if (repository.getDB().hasReusages (this))
			return true;
		else
		{
			Log.warning ("{0} has to model-access", new Object[]
			{ this });
			if (repository.hasReusableContainerSupport()
					&& commonParent.mdfGetMDFContainer().mdfGetContainerType().mdfGetInstances()
							.size() > 1)
			{
				return true;
			}
		}
		return false;
	}

	private void mdfCleanContextAttributes (MofClass mc, List<IStatus> localResults, MDFCleanConfiguration configuration)
	{
		// Context-specific attributes are reset to their initial values through the model bridge;
		// bridge failures are logged, missing write access becomes a status.
		for (Attribute attribute : MDFObjectUtil.getAllAttributes (mc))
		{
			if (attribute.getAttributeKind() == AttributeKindEnum.CONFIGURATION_ATTRIBUTE
					|| attribute.getAttributeKind() == AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE)
			{
				if (hasWriteAccess (attribute.getName()))
				{
					try
					{
                        ((IMDFModelBridge)repository.getModelBridge()).writeAttributeOnObject (
								attribute.getName(),
								attribute.getInitialValue(), this);
					}
					catch (GModelBridgeException e)
					{
						Log.logException (
								"Could not clean context information on object {0} for attribute {1}", e, //$NON-NLS-1$
								new Object[]
								{ getUUID(), attribute.getName() });
					}
				}
				else
				{
					localResults.add (new Status (getSeverity (configuration,
							MDFCleanFailures.MISSING_WRITE_ACCESS_TO_ATTRIBUTE),
							"vellavex.mdf",
							MessageFormat.format (
									Messages.getString ("MDFObjectImpl.CleanContextInformation.MissingWriteAccessToAttribute"), attribute.getName(), this))); //$NON-NLS-1$
				}
			}
		}
	}

	private int getSeverity (MDFCleanConfiguration configuration,
			MDFCleanFailures...failureChecks)
	{
		// INFO when any given failure kind is in the ignore list, otherwise ERROR.
		for (MDFCleanFailures cleanFailures : failureChecks)
		{
			if (configuration._ignoreFailures.contains (cleanFailures))
				return IStatus.INFO;
		}
		return IStatus.ERROR;
	}

	private boolean hasTypeOfOrRequiresCheckInTag (List<?> tags)
	{
		// Tag ids isTypeOf and requiresCheckIn.
		return hasTag (tags, "isTypeOf", "requiresCheckIn");
	}

	private boolean hasTag (List<?> tags, String... tagNames)
	{
		for (Object object : tags)
		{
			Tag tag = (Tag) object;
			for (String curTagName : tagNames)
			{
				if (curTagName.equals (tag.getTagId()))
					return true;
			}
		}
		return false;
	}

	@Override
	public boolean mdfIsSystemAttribute (String attributeName)
	{
		return false;
	}

	@Override
	public void checkForReuseInHierarchy (MDFObject possibleReUseRoot)
	{
		// Only under access checks, and only for a reusable root candidate with a container.
		if (!repository.isCheckAccess())
		{
			return;
		}
		if (possibleReUseRoot != null && possibleReUseRoot.mdfIsMDFContainerRoot() && possibleReUseRoot.mdfGetOutermostPackage().hasReusableContainerSupport())
		{
			MDFObject nextParent = this;
			ComposedUUID possibleReUseRootUUID = ComposedUUIDParser
					.parseComposedUUID (possibleReUseRoot.getUUID());
			if (possibleReUseRoot.mdfGetMDFContainer() != null)
			{
				while (nextParent != null)
				{
					// An ancestor in another instance of the candidate's type means a reuse of it
					// is already in the hierarchy.
					if (nextParent.mdfGetMDFContainer() != possibleReUseRoot.mdfGetMDFContainer()
							&& nextParent.mdfGetMDFContainer() != null
							&& nextParent.mdfGetMDFContainer().mdfGetContainerType() != null
							&& nextParent.mdfGetMDFContainer().mdfGetContainerType()
									.equals (
											possibleReUseRoot.mdfGetMDFContainer()
													.mdfGetContainerType()))
					{
						throw new GIllegalReuseException (
								"Object can not be added as child, because a reuse of it is already in hierarchy", 
								possibleReUseRoot);
					}
					// do not allow nesting of different revisions
					ComposedUUID nextParentUUID = ComposedUUIDParser
							.parseComposedUUID (nextParent.getUUID());
					// For the same object UUID, the candidate may not sit below an ancestor whose
					// revision is equal or lower.
					if (possibleReUseRootUUID.getObjectUUID().equals (
							nextParentUUID.getObjectUUID()))
					{
						// Relative revisions: the ancestor must also be relative and strictly
						// higher, e.g. candidate 2 under ancestor 3 passes, under 2 throws.
						// Absolute: an absolute ancestor must be strictly higher, e.g. candidate 3
						// under 2 throws, 1 under 2 passes; a relative ancestor passes.
						if (possibleReUseRootUUID.isRelativeRevision())
						{
							if (!nextParentUUID.isRelativeRevision()
									|| nextParentUUID.getRelativeRevision() <= possibleReUseRootUUID
											.getRelativeRevision())
							{
								throw new GIllegalModelAccessException (
										MessageFormat.format ("Object with uuid {0} can not be added because in parent hierarchy is an artifact with a lower revision ({1}) ", possibleReUseRoot.getUUID(), nextParent.getUUID()), nextParent);
							}
						}
						else
						{
							if (!nextParentUUID.isRelativeRevision()
									&& possibleReUseRootUUID.getRevisionAsNumber() >= nextParentUUID
											.getRevisionAsNumber())
							{
								throw new GIllegalModelAccessException (
										MessageFormat.format ("Object with uuid {0} can not be added because in parent hierarchy is an artifact with a lower revision ({1}) ", possibleReUseRoot.getUUID(), nextParent.getUUID()), nextParent);
							}
						}
					}
					nextParent = nextParent.refImmediateComposite();
				}
			}
		}
	}

	protected void checkCreationRightsInRightsmanagement ()
	{
		// The meta-class authority must be creation or creation-without-lock; otherwise a refusal
		// fires and creation fails. A missing provider is only warned about.
		if (repository.isRightsManagementActive()
				&& MDFActivator.getDefault() != null)
		{
			IAuthorityProvider authProvider = MDFActivator.getDefault().getAuthorityProvider();
			if (authProvider != null)
			{
				MDFClass metaClass = (MDFClass) refGetClass();
				RefEnum authorityEnum = authProvider.getMetaClassAuthority (metaClass);
				if (!authProvider.getCreationAuthorityEnum()
						.equals (authorityEnum)
						&& !authProvider
								.getCreationWithoutLockAuthorityEnum().equals (authorityEnum))
				{
					repository.fireRefuseActionCreationAccess (metaClass);
					throw new IllegalAuthorityCreateException (MessageFormat.format (
							"Insufficient Privilegs for the User to create {0}", metaClass.getClass().getName()), metaClass);  
				}
			}
			else
				Log.warning ("Authority Provider is not present.", new Object[0]); 
		}
	}

  @Override
  public Set<String> mdfGetTypeOfRelationNames() {
    MDFClassImpl mdfc = (MDFClassImpl) refGetClass();
    // Type-of names are computed once per meta class and cached there.
    if(mdfc.mdfGetCachedTypeOfRelationNames() == null) {
      Set<String> names = new HashSet<String>();
      internalCollectTaggedRelationNames(MDFTag.TYPE_OF, names);
      mdfc.mdfSetCachedTypeOfRelationNames(names);
    }
    return mdfc.mdfGetCachedTypeOfRelationNames();
  }

  @Override
  public Set<String> mdfGetOppositeTypeOfRelationNames() {
    // Opposite-side names are collected afresh on every call.
    Set<String> otherSideNames = new HashSet<String>();
    internalCollectTaggedRelationOtherSideNames(MDFTag.TYPE_OF, otherSideNames);
    return otherSideNames;
  }

  @Override
  public boolean mdfIsModelRoot() {
    return false;
  }

  protected void checkReuseRightsInRightsmanagement(CloneEnvironment env) {
    // Reuse here means cloning with preserved UUIDs; other clones skip the check.
    if (!env._preserveElementUUIDs) {
      return;
    }

    if (repository.isRightsManagementActive()) {
      IAuthorityProvider authProvider = MDFActivator.getDefault().getAuthorityProvider();
      if (authProvider != null) {
        MDFClass clazz = (MDFClass) refGetClass();
        if (authProvider.isReuseDenied(clazz)) {
          repository.fireRefuseActionMetaClassAccess(clazz);
          throw new IllegalAuthorityCreateException(
              "Insufficient Privilegs for the User to reuse {0} .", clazz);
        }
      } else {
        Log.warning("Authority Provider is not present.");
      }
    }
  }

  protected MDFRichText importMDFRichText(MDFRichText toImport) {
    Map<String, Pair<byte[], Boolean>> content = null;
    // Unless reloading of rich texts is enabled on the source package, content is read with
    // getAllRichTextContent(false).
    if (!((MDFOutermostPackageImpl) toImport.getOutermostPackage()).isReloadingOfRichTextsEnabled()) {
      content = toImport.getAllRichTextContent(false);
    } else {
      content = toImport.getAllRichTextContent();
    }
    try {
      Connection con = MDFRichTextLocalDataBaseManager.getConnectionToRichTextDataBase(repository);
      // Each entry is inserted and committed separately; a failure rolls back that entry and
      // aborts the import with an MDFRuntimeException, keeping earlier commits.
      for (Map.Entry<String, Pair<byte[], Boolean>> entry : content.entrySet()) {
        try {
          MDFRichTextLocalDataBaseManager.insertFileInRichTextDB(toImport.getUUID(), entry.getKey(),
              entry.getValue().getValue1(), entry.getValue().getValue2(), con);
          con.commit();
        } catch (Exception e) {
          con.rollback();
          throw new MDFRuntimeException(e);
        }
      }
    } catch (SQLException e) {
      throw new MDFRuntimeException(e);
    }
    // The returned text keeps the source's plain text, UUID, file id and checksum.
    MDFRichText newRichText = new MDFRichText(toImport.getPlainText(), toImport.getUUID(), toImport.getFileId(),
        toImport.getCheckSum());
    return newRichText;
  }

  protected void outermostPackageEquals(MDFOutermostPackage outermostPackage, Object reuseRootElement) {
    // outermost packages differ: consistency exception
    if (mdfGetOutermostPackage() != outermostPackage) {
      String expectedOPId;
      // Ids fall back to n/a when package, database or context is missing.
      if (outermostPackage == null || outermostPackage.getDB() == null || outermostPackage.getDB().getContext() == null) {
        expectedOPId = "n/a";
      } else {
        expectedOPId = outermostPackage.getDB().getContext().getId();
      }
      String actualOPId;
      if (mdfGetOutermostPackage() == null || mdfGetOutermostPackage().getDB() == null
          || mdfGetOutermostPackage().getDB().getContext() == null) {
        actualOPId = "n/a";
      } else {
        actualOPId = mdfGetOutermostPackage().getDB().getContext().getId();
      }

      throw new ClosureViolationException(reuseRootElement instanceof RefObject ? (RefObject)reuseRootElement : null,
          this, "outermost packages differ: " + mdfGetOutermostPackage() + " (Id: " + actualOPId + ")" + " != " + outermostPackage + " (Id: " + expectedOPId + ")");
    }
  }

  /**
   * Changes the context-uuid of this container-root, of its container and of all objects contained in it.
   * 
   * @param containerUUID
   *          the new context-uuid
   */
  public final void mdfChangeContextUUID(String containerUUID) {
    // Only a container root in an instance can change context; other cases throw.
    if (!mdfIsMDFContainerRoot()) {
      throw new UnsupportedOperationException(
          "unable to change context-uuid for non-version-object of meta-type "
              + ((MDFClassImpl) refGetClass()).mdfGetMofName() + " " + getUUID() + "/" + getXMIID());
    }

    // only container-instances can be changed
    if (!(_mdfContainer instanceof MContainerInstance)) {
      throw new UnsupportedOperationException(
          "unable to change context-uuid for non-containerinstance of meta-type "
              + ((MDFClassImpl) refGetClass()).mdfGetMofName() + " " + getUUID() + "/" + getXMIID());
    }

    // change container-uuid, re-registering the container at the repository
    repository.removeReusedContainer((MContainerInstance) _mdfContainer);
    // Unregister, rename, register, so the repository finds the instance under its new UUID.
    _mdfContainer.setUUID(containerUUID);
    repository.addReusedContainer((MContainerInstance) _mdfContainer);

    // change this objects uuid
    ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(getUUID());
    composedUUID.setContextUUID(containerUUID);
    // UUIDs are rewritten without container logic, first this root's and then every other
    // member's.
    mdfInternalSetUUIDWithoutCheck(composedUUID.toString());

    // change all other contained objects uuid
    for (MDFObject o : _mdfContainer.mdfGetContained()) {
      if (o != this) {
        composedUUID = ComposedUUIDParser.parseComposedUUID(o.getUUID());
        composedUUID.setContextUUID(containerUUID);
        ((MDFObjectImpl) o).mdfInternalSetUUIDWithoutCheck(composedUUID.toString());
      }
    }
  }

  @Override
  public boolean mdfIsUpdateableRevision() {
    // Without UUID the newest-revision flag is returned directly.
    if (getUUID() == null) {
      return this.isNewestRevision();
    }

    ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(getUUID());
    String revisionStr = composedUUID.getRevision();

    // Reuse units with an absolute revision ask the IReuseUnitService; results are cached per unit
    // in the repository.
    if (this instanceof MDFReuseUnit && revisionStr != null && !composedUUID.isRelativeRevision()) {
      // ask the IReuseUnitService for newer revisions of this reuse unit

      // try to get service
      if (MDFActivator.getDefault() == null) {
        // no bundle-support available, assumed to be a JUnit-test
        Log.warning("not bundle-environment. Assuming run as JUnit-test");
        return isNewestRevision();
      }

      Boolean cached = repository.getCachedIsNewestRevision((MDFReuseUnit) this);
      if (cached != null) {
        return !cached;
      }

      BundleContext context = MDFActivator.getDefault().getBundle().getBundleContext();

      try {
        ServiceReference[] services = context.getServiceReferences(IReuseUnitService.class.getName(), null);
        // Exactly one service is expected; null or several fall back to the newest-revision flag.
        if (services == null || services.length > 1) {
          Log.errorMessage("Wrong implementation number of service " + IReuseUnitService.class.getName());
          return isNewestRevision();
        }

        ServiceReference reference = services[0];
        IReuseUnitService service = (IReuseUnitService) context.getService(reference);
        int[] newerRevisions = service.getReuseUnitUpdateRevisionNumbers((MDFReuseUnit) this);

        // No newer revisions: not updateable when tied to a checked-in reuse unit, otherwise
        // updateable unless marked newest.
        if (newerRevisions.length == 0) {
          // no newer revision exists
          if (hasRelationToCheckedInReuseUnit(this)) {
            // related to a checked-in reuse unit: not updateable
            return false;
          } else {
            return !isNewestRevision();
          }
        }
        // get maximum of newerRevisions
        int max = -1;
        // Max over newer revisions; the cached newest flag is max <= own revision. E.g. own 4 with
        // newer {5, 7}: max 7, and 7 <= 4 is false, so the unit is cached as not newest.
        for (int new_k : newerRevisions) {
          if (new_k > max) {
            max = new_k;
          }
        }

        return (!repository.setCachedIsNewestRevision((MDFReuseUnit) this, max <= Integer.parseInt(revisionStr)));
      } catch (InvalidSyntaxException e) {
        Log.logException("unable to get service-reference of {0}", e, new Object[] {IReuseUnitService.class.getName()});
      }
      return !isNewestRevision();
    }

    // an object related to a checked-in reuse unit is not updateable
    if (hasRelationToCheckedInReuseUnit(this)) {
      return false;
    } else {
      // Otherwise updateable exactly when not marked as newest revision.
      return (!isNewestRevision());
    }
  }

  private static boolean hasRelationToCheckedInReuseUnit(MDFObject testObject) {

    // The object is associated as core to a checked-in reuseunit.
    Collection bound = testObject.mdfGetCoreOfReuseUnits();

    // True when any core or boundary reuse unit is checked in; otherwise the same test runs up the
    // composite chain, and a top-level object without such ties answers false.
    if (bound != null) {
      for (Iterator it = bound.iterator(); it.hasNext();) {
        if (!MDFObjectUtil.isCheckedOut((MDFReuseUnit) it.next())) {
          return true;
        }
      }
    }

    // The object is associated as boundary to a checked-in reuseunit.
    Collection bound2 = testObject.mdfGetBoundaryOfReuseUnits();

    if (bound2 != null) {
      for (Iterator it = bound2.iterator(); it.hasNext();) {
        if (!MDFObjectUtil.isCheckedOut((MDFReuseUnit) it.next())) {
          return true;
        }
      }
    }

    // the object is contained beneath an object which is
    // related to a checked-in reuseunit.
    MDFObject composite = testObject.refImmediateComposite();
    if (composite != null) {
      return (hasRelationToCheckedInReuseUnit(composite));
    } else {
      return false;
    }

  }

  /**
   * Whether the repository supports reusable containers.
   */
  @Override
  public boolean mdfIsReuseable() {
    return repository.hasReusableContainerSupport();
  }

  /**
   * Default: no reuse units.
   */
  @Override
  public Collection<MDFReuseUnit> mdfGetBoundaryOfReuseUnits() {
    return Collections.emptySet();
  }

  /**
   * Default: no reuse units.
   */
  @Override
  public Collection<MDFReuseUnit> mdfGetCoreOfReuseUnits() {
    return Collections.emptySet();
  }

  /**
   * Asks the repository's scope handler.
   */
  @Override
  public boolean mdfIsInScope() {
    // Scope questions are answered by the repository's scope handler.
    return (repository.getMdfScopeHandler().isInScope(this));
  }

  /**
   * Asks the repository's scope handler.
   */
  @Override
  public boolean mdfIsInScopeBoundary() {
    return (repository.getMdfScopeHandler().isInScopeBoundary(this));
  }

  @Override
  public boolean mdfIsOutOfScopeNavigable() {
    return (repository.getMdfScopeHandler().isOutOfScopeNavigable(this));
  }

  /**
   * Checks if the given object is in scope or in scope boundary. Returns true also if the object is not an MDFObject, or
   * scope is not active.
   */
  protected boolean isInScopeOrBoundary(Object o) {

    // Without active scope everything counts; proxies qualify by scope or boundary, loaded objects
    // also when navigable out of scope, and other values always qualify.
    if (repository.getMdfScopeHandler().isScopeActive()) {
      if (o instanceof MDFObjectProxy) {
        MDFObjectProxy proxy = (MDFObjectProxy) o;
        if (proxy.isInScope() || proxy.isInScopeBoundary()) {
          return (true);
        } else {
          return (false);
        }
      } else if (o instanceof MDFObject) {
        MDFObject _proxy = (MDFObject) o;
        if (_proxy.mdfIsInScope() || _proxy.mdfIsInScopeBoundary() || _proxy.mdfIsOutOfScopeNavigable()) {
          return (true);
        } else {
          return (false);
        }
      } else {
        // trivial result
        return (true);
      }
    } else {
      // trivial result
      return (true);
    }
  }

  protected MDFObject handleProxy(Object ref, String qualifiedReferenceName, String qualifiedOppositeReferenceName) {
    if (ref instanceof MDFObject) {
      return (MDFObject) ref;
    } else if (ref instanceof MDFNoReadAccessProxy) {
      fireRefuseActionObjectAccess((MDFNoReadAccessProxy) ref);
      return (null);
    } else if (ref instanceof MDFObjectProxy) {
      MDFObjectProxy proxy = (MDFObjectProxy) ref;

      MDFObject locallyKnown = mdfGetOutermostPackage().getLoadedXMIID2MDFObject().get(
          proxy.getXmiid());
      if (locallyKnown != null) {
        return (locallyKnown);
      } else if (!(mdfGetOutermostPackage().isDynamicLoadEnabled())) {
        return (null);
      } else if (mdfGetOutermostPackage().getDB().isInOfflineMode()) {
        fireRefuseDueNoDynamicLoadInOffline(this);
        return (null);

      } else {
        // instantly load the proxy
        mdfGetOutermostPackage()
            .getDB()
            .loadMDFObjectProxies(
                new MDFObjectProxy(this),
                qualifiedReferenceName,
                qualifiedOppositeReferenceName,
                new MDFObjectProxy[] {proxy});

        // now it should be known from outermost-package
        return mdfGetOutermostPackage().getElementByUUID(proxy.getUuid());
      }
    } else {
      throw new MDFRuntimeException("object was neither proxy nor mdfObject:" + ref);
    }
  }

  @Override
  public Iterator<MDFReference> mdfCreateReferenceIterator(EnumSet<MDFReferenceIterator.MDFReferenceIteratorKind> flags) {
    LinkedList<MDFReference> references = new LinkedList<MDFReference>();
    internalCollectMDFReferences(references);
    return new MDFReferenceIterator(references, flags);
  }

  /**
   * Collects all references, implemented by each subclass.
   * 
   * @param references
   *          in collection references are to be added.
   */
  @Override
  protected void internalCollectMDFReferences(Collection<MDFReference> references) {
    throw new UnsupportedOperationException("Not implemented here - overwrite in subclass");
  }

  /**
   * Updates the scope flags of this object or of the added element after an element has been added.
   */
  protected void mdfInternalUpdateScopeFlagAddedCase(Object addedElement, boolean newElementIsBoundary,
      boolean addedIsRoot, boolean addedIsBoundary, boolean removed) {
    boolean myInScopeFlag = MDFScopeUtil.isInScopeFlagSet(addedElement);

    // simple check, who goes beyond this check, must do something:
    if (this.isInScope() && !myInScopeFlag) {
      // marks element and down the tree as in scope
      if (addedIsRoot || addedIsBoundary) {
        MDFScopeUtil.markTreeAsInScope((MDFObject) addedElement);
      } else {
        MDFScopeUtil.markAsInBoundaryIfApplicable(addedElement);
      }
    } else if (!this.isInScope() && myInScopeFlag) {
      // marks this object and down the tree as in scope
      if (newElementIsBoundary || removed) {
        MDFScopeUtil.markTreeAsInScope(this);
      } else {
        MDFScopeUtil.markAsInBoundaryIfApplicable(this);
      }
    }
  }

  /**
   * Hook to update scope information after an element has been removed.
   */
  protected void mdfInternalUpdateScopeFlagRemovedCase(Object removedElement, boolean boundaryOnly, boolean addedIsRoot,
      boolean addedIsBoundary, boolean removed) {
    // by default, we do nothing here
  }

  protected Date getDateFromByte(byte p1, byte p2, byte p3, byte p4, byte p5) {
    return MDFObjectUtil.getDateFromByte(p1, p2, p3, p4, p5);
  }

  protected byte[] getByteFromDate(Date d) {
    return MDFObjectUtil.getByteFromDate(d);
  }

  protected boolean compareDateWithByteDate(Date d, byte p1, byte p2, byte p3, byte p4, byte p5) {
    Date byteDate = getDateFromByte(p1, p2, p3, p4, p5);

    if (d != null && byteDate != null) {
      return (d.equals(byteDate));
    } else {
      return (false);
    }
  }

  protected boolean equalsSafely(Object _this, Object other) {
    return (_this != null ? _this.equals(other) : other == null);
  }

  protected boolean mdfNeedChangeDocumentation() {
    return repository.isChangeDocumentaionEnabled();
  }

  public void mdfSetAutoValueLastModification(final String accessorName, final String autoValueKind) {
    if (!repository.isCheckAccess() || !repository.isCheckLockState()) {
      return;
    } else if (!this.refIsAllowedToChange(accessorName)) {
      return;
    } else {
      ((MDFOutermostPackageImpl) mdfGetOutermostPackage())
          .runWithChangeDocumentationDisabled(new ICallable<Void, RuntimeException>() {
            @Override
            public Void call() {
              internalMDFSetAutoValueLastModification(accessorName, autoValueKind);
              return null;
            }
          });

    }
  }

  public void mdfSetAutoValueCreation(final String accessorName, final String autoValueCreationKind) {
    ((MDFOutermostPackageImpl) mdfGetOutermostPackage())
        .runWithChangeDocumentationDisabled(new ICallable<Void, RuntimeException>() {
          @Override
          public Void call() {
            if (autoValueCreationKind.equals("systime")) {
              mdfSetValue(accessorName, new Date());
              internalMDFSetAutoValueLastModification(accessorName, autoValueCreationKind);
            } else if (autoValueCreationKind.equals("os.login")) {
              String username = System.getProperty("user.name");
              mdfSetValue(accessorName, username);
              internalMDFSetAutoValueLastModification(accessorName, autoValueCreationKind);
            }
            return null;

          }
        });
  }

  public void mdfSetAutoValueID(String accessorName, String autoValueKind) {

    ensureAutoValueSettersInitialized();

    for (IMDFAutoValueSetter clonedAutoValueSetter : _autoValueSetters) {
      clonedAutoValueSetter.setAutoValue(this, accessorName, MDFTag.AUTO_VALUE_ID);
    }
  }

  private void ensureAutoValueSettersInitialized() {
    if (_autoValueSetters == null) {
      _autoValueSetters = new HashSet<IMDFAutoValueSetter>();

      try {
        if (MDFActivator.getDefault() != null) {
          BundleContext context = MDFActivator.getDefault().getBundle().getBundleContext();
          ServiceReference[] serviceReferences = context.getServiceReferences(IMDFAutoValueSetter.class.getName(),
              null);

          if (serviceReferences != null) {
            for (ServiceReference serviceReference : serviceReferences) {
              _autoValueSetters.add((IMDFAutoValueSetter) context.getService(serviceReference));
            }
          }
        }
      } catch (InvalidSyntaxException e) {
        throw new MDFRuntimeException("Could not initialize modify clone service", e);
      }
    }
  }

  public MDFObject mdfGetLinkedValue(String mofNameofType_dot_Accesor, Object controllingValue) {
    String[] splitedValues = mofNameofType_dot_Accesor.split("\\.");
    String mofNameOfType = splitedValues[0].trim();
    String accessor = splitedValues[1].trim();
    return repository.getLinkedValue(mofNameOfType, accessor, controllingValue);
  }

  @SuppressWarnings("unchecked")
  @Override
  public String mdfGetPersonalWorkingDirectory() {
    MDFVolatileMap map = mdfGetOutermostPackage().getVolatileAttributeMap("personalWorkingDirectoryVolatileMap");
    if (map != null) {
      Pair<String, MDFObject> value = (Pair<String, MDFObject>) map.get(this);
      if (value != null && this.equals(value.getValue2())) {
        return value.getValue1() instanceof String ? value.getValue1() : null;
      }
    }
    return null;
  }

  @Override
  public String getPersonalWorkingDirectory() {
    return mdfGetPersonalWorkingDirectory();
  }

  @SuppressWarnings("unchecked")
  @Override
  public void mdfSetPersonalWorkingDirectory(String newPWD) {
    MDFVolatileMap map = mdfGetOutermostPackage().getVolatileAttributeMap("personalWorkingDirectoryVolatileMap");

    String oldPWD = null;
    if (map != null) {
      Pair<String, MDFObject> value = (Pair<String, MDFObject>) map.get(this);
      if (value != null) {
        oldPWD = value.getValue1();
      }
    }
    // an empty directory is stored as null
    String newValue = null;
    if (newPWD != null && !newPWD.isEmpty()) {
      newValue = newPWD;
    }

    if (!hasWriteAccess("personalWorkingDirectory")) {
      return;
    }
    if (!refIsRemoved()) {
      operationStarted4Attribute("personalWorkingDirectory", oldPWD, newPWD);
      try {
        if (oldPWD != newValue) {
          Object oldValueForEvent = oldPWD;
          if (newValue == null) {
            map.silentRemove(this);
          } else {
            map.silentPut(this, newValue);
          }
          if (needUndo()) {
            logPropertySet(_personalWorkingDirectorySetMethod, oldPWD, newValue);
          }
          if (mdfNeedChangeLog()) {
            mdfChangeLogAttributeChange(this, "personalWorkingDirectory",
                AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE, oldValueForEvent, newValue);
          }
          if (needEvent()) {
            firePropertySet("personalWorkingDirectory",
                AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE, oldValueForEvent, newValue);
          }
        }

      } finally {
        operationFinished();
      }
    } else {
      map.remove(this);
    }
  }

  @Override
  public void setPersonalWorkingDirectory(String pwd) {
    mdfSetPersonalWorkingDirectory(pwd);
  }

  @Override
  public String mdfGetGlobalWorkingDirectory() {
    MDFVolatileMap map = mdfGetOutermostPackage().getVolatileAttributeMap("globalWorkingDirectoryVolatileMap");
    if (map != null) {
      return (String) map.get(this);
    }
    return null;
  }

  @Override
  public String getGlobalWorkingDirectory() {
    return mdfGetGlobalWorkingDirectory();
  }

    @Override
    public void mdfSetGlobalWorkingDirectory(String globalWorkingDirectory) {
        final MDFObject mdfObject = this;
        MDFVolatileMap globalMap = mdfGetOutermostPackage().getVolatileAttributeMap("globalWorkingDirectoryVolatileMap");
        String oldGlobalWorkingDirectory = null;
        if (globalMap != null) {
            oldGlobalWorkingDirectory = (String) globalMap.get(this);
        }
        // an empty directory is stored as no directory
        String actualWDOwner = null;
        if (globalWorkingDirectory != null && !globalWorkingDirectory.isEmpty()) {
            actualWDOwner = globalWorkingDirectory;
        }
        if(!mdfContextAttributesChangable("globalWorkingDirectory"))
            return;
        if( !hasWriteAccess("globalWorkingDirectory")){
        	return;
        }
        operationStarted4Attribute("globalWorkingDirectory", oldGlobalWorkingDirectory, globalWorkingDirectory);
        try {
            if (!ObjectUtils.equalsSafely(oldGlobalWorkingDirectory, actualWDOwner)) {
                final String oldValue = oldGlobalWorkingDirectory;
                if (actualWDOwner == null) {
                    globalMap.remove(this);
                } else {
                    globalMap.put(this, actualWDOwner);
                }
                
                if (needUndo()) {
                    logPropertySet(_globalWorkingDirectorySetMethod, oldValue, actualWDOwner);
                }
                if (needContainerSync()) {
                    syncAttributeChange(mdfObject, "globalWorkingDirectory", AttributeKindEnum.CONFIGURATION_ATTRIBUTE, oldValue, actualWDOwner);
                }
                if (mdfNeedChangeLog()) {
                    mdfChangeLogAttributeChange(mdfObject, "globalWorkingDirectory", AttributeKindEnum.CONFIGURATION_ATTRIBUTE, oldValue, actualWDOwner);
                }
                if (mdfNeedChangeDocumentation()) {
                    mdfSetAutoValueLastModification("lastModificationTime", "systime");
                }
                if (mdfNeedChangeDocumentation()) {
                    mdfSetAutoValueLastModification("lastModificationUser", "os.login");
                }
                if (needEvent()) {
                    firePropertySet("globalWorkingDirectory", AttributeKindEnum.CONFIGURATION_ATTRIBUTE, oldValue, actualWDOwner);
                }
            }
        } finally {
            operationFinished();
        }
    }

    @Override
    public void setGlobalWorkingDirectory(String globalWorkingDirectory) {
        mdfSetGlobalWorkingDirectory(globalWorkingDirectory);
    }

    @Override
    public String getNameUniquenessSuffix() {
        return mdfGetNameUniquenessSuffix();
    }

    @Override
    public String mdfGetNameUniquenessSuffix() {
        final MDFObjectImpl mof = this;
        MDFVolatileMap volatileMap = mdfGetOutermostPackage().getVolatileAttributeMap("nameUniquenessSuffixMap");
        if (volatileMap != null) {
            return (String) volatileMap.get(mof);
        } else {
            return null;
        }

    }

    @Override
    public void setNameUniquenessSuffix(String nameUniquenessSuffix) {
        mdfSetNameUniquenessSuffix(nameUniquenessSuffix);
    }

    @Override
    public void mdfSetNameUniquenessSuffix(String nameUniquenessSuffix) {
        final MDFObject mdfObject = this;
        
        if(!mdfContextAttributesChangable("nameUniquenessSuffix"))
            return;
        if( !hasWriteAccess("nameUniquenessSuffix"))
        	return;
        
        MDFVolatileMap localMap = mdfGetOutermostPackage().getVolatileAttributeMap("nameUniquenessSuffixMap");
        String oldValue = (String) localMap.get(mdfObject);
        if (ObjectUtils.equalsSafely(oldValue,nameUniquenessSuffix)){
        	return;
        }
        
        operationStarted4Attribute("nameUniquenessSuffix", oldValue, nameUniquenessSuffix);
        try {
            if (nameUniquenessSuffix == null) {
                localMap.remove(mdfObject);
            } else {
                localMap.put(mdfObject, nameUniquenessSuffix);
            }

            if (needUndo()) {
                logPropertySet(_nameUniquenessSuffixSetMethod, oldValue, nameUniquenessSuffix);
            }
            if (needContainerSync()) {
                syncAttributeChange(mdfObject, "nameUniquenessSuffix", AttributeKindEnum.CONFIGURATION_ATTRIBUTE, oldValue, nameUniquenessSuffix);
            }
            if (mdfNeedChangeLog()) {
                mdfChangeLogAttributeChange(mdfObject, "nameUniquenessSuffix", AttributeKindEnum.CONFIGURATION_ATTRIBUTE, oldValue, nameUniquenessSuffix);
            }
            if (mdfNeedChangeDocumentation()) {
                mdfSetAutoValueLastModification("lastModificationTime", "systime");
            }
            if (mdfNeedChangeDocumentation()) {
                mdfSetAutoValueLastModification("lastModificationUser", "os.login");
            }
            if (needEvent()) {
                firePropertySet("nameUniquenessSuffix", AttributeKindEnum.CONFIGURATION_ATTRIBUTE, oldValue, nameUniquenessSuffix);
            }
        } finally {
            operationFinished();
        }
    }

    @Override
    public WorkingDirectoryInformation mdfGetInheritedWorkingDirectory() {
        return getInheritWorkingDirectory(this);
    }

    @Override
    public String mdfGetResultingWorkingDirectory() {
        if (this instanceof MDFFile) {
            final IMDFResource file = ((MDFFile) this).getFile(false);
            if (file != null) {
                return file.getLocation();
            }else{
            	return null;
            }
        } else {
            if (mdfGetOutermostPackage().getFileManager() == null) {
                return null;
            } else {
                final IPath fileLocation = mdfGetOutermostPackage().getFileManager().getFileLocationManager().calculateHierarchicalPath(this, mdfGetInheritedWorkingDirectory(), null);
                if (fileLocation != null) {
                    return fileLocation.toOSString();
                }
                return null;
            }
        }

    }

    private WorkingDirectoryInformation getInheritWorkingDirectory(MDFObject artifact) {
        final MDFVolatileMap personalMap = mdfGetOutermostPackage().getVolatileAttributeMap("personalWorkingDirectoryVolatileMap");
        if (personalMap.containsKey(artifact)) {
            final Object object = personalMap.get(artifact);
            if (object instanceof Pair) {
                final Object objWD = ((Pair) object).getValue1();
                final Object objContext = ((Pair) object).getValue2();
                if (objWD instanceof String && objContext instanceof MDFObject) {
                    return new WorkingDirectoryInformation(((MDFObject) objContext).getUUID(), (String) objWD, false, MDFContextUtil.getContextID((MDFObject) objContext));
                }
            }
        } else {
            final MDFVolatileMap globalMap = mdfGetOutermostPackage().getVolatileAttributeMap("globalWorkingDirectoryVolatileMap");
            if (globalMap.containsKey(artifact)) {
                final String directory = (String) globalMap.get(artifact);
                return new WorkingDirectoryInformation(artifact.getUUID(), directory, true, MDFContextUtil.getContextID(artifact));
            } else {
                // no owner found here: continue with the composite of this artifact
                MDFObject containerImpl = artifact;
                if (containerImpl.refImmediateComposite() != null) {
                    return getInheritWorkingDirectory(containerImpl.refImmediateComposite());
                }
            }
        }
        return null;
    }

    @Override
    public WorkingDirectoryInformation mdfGetInheritedGlobalWorkingDirectory() {
        return getInheritGlobalWorkingDirectory(this);
    }

    private WorkingDirectoryInformation getInheritGlobalWorkingDirectory(MDFObject artifact) {
        final MDFVolatileMap globalMap = mdfGetOutermostPackage().getVolatileAttributeMap("globalWorkingDirectoryVolatileMap");
        if (globalMap.containsKey(artifact)) {
            final String directory = (String) globalMap.get(artifact);
            return new WorkingDirectoryInformation(artifact.getUUID(), directory, true, MDFContextUtil.getContextID(artifact));
        } else {
            // no owner found here: continue with the composite of this artifact
            MDFObject containerImpl = artifact;
            if (containerImpl.refImmediateComposite() != null) {
                return getInheritGlobalWorkingDirectory(containerImpl.refImmediateComposite());
            }
        }
        return null;
    }

    @Override
    public WorkingDirectoryInformation mdfGetInheritedPersonalWorkingDirectory() {
        final MDFVolatileMap personalMap = mdfGetOutermostPackage().getVolatileAttributeMap("personalWorkingDirectoryVolatileMap");
        final Object object = personalMap.get(this);
        if (object instanceof Pair) {
            final Object objWd = ((Pair) object).getValue1();
            final Object objContext = ((Pair) object).getValue2();
            if (objWd instanceof String && objContext instanceof MDFObject) {
                return new WorkingDirectoryInformation(((MDFObject) objContext).getUUID(), (String) objWd, false, MDFContextUtil.getContextID((MDFObject) objContext));
            }
        }
        if (object == null && this instanceof MDFFile) {
            if (repository.getFileManager().isManagedFile((MDFFile) this)) {
                final String workspace = repository.getFileManager().getWorkspaceDirectoryForManagedFiles((MDFFile) this);
                if (workspace != null) {
                    return new WorkingDirectoryInformation(getUUID(), workspace, false, MDFContextUtil.getContextID(this));
                }
            }
        }
        return null;
    }

    @Override
    public boolean mdfIsGlobalWorkingDirectoryOwner() {
        String wd = mdfGetGlobalWorkingDirectory();
        if (wd == null || wd.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean mdfIsPersonalWorkingDirectoryOwner() {
        String wd = mdfGetPersonalWorkingDirectory();
        if (wd == null || wd.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Modifying specific attributes.
     */
    @Override
    public void mdfSetValue(String attributeName, Object value) {
        if ("personalWorkingDirectory".equals(attributeName)) {
            mdfSetPersonalWorkingDirectory((String) value);
            return;
        }

        if ("globalWorkingDirectory".equals(attributeName)) {
            mdfSetGlobalWorkingDirectory((String) value);
            return;
        }
        if ("nameUniquenessSuffix".equals(attributeName)) {
            mdfSetNameUniquenessSuffix((String) value);
            return;
        }
        super.mdfSetValue(attributeName, value);
    }

    /**
     * Getting types of specific attributes.
     */
    @Override
    public Class<?> mdfGetFeatureType(String attributeName) {
        if ("nameUniquenessSuffix".equals(attributeName)) {
            return String.class;
        }
        if ("globalWorkingDirectory".equals(attributeName)) {
            return String.class;
        }
        if ("personalWorkingDirectory".equals(attributeName)) {
            return String.class;
        }
        return super.mdfGetFeatureType(attributeName);
    }

    /**
     * Getting the value of specific attributes.
     */
    @Override
    public Object mdfGetValue(String attributeName) {
        if ("personalWorkingDirectory".equals(attributeName)) {
            return mdfGetPersonalWorkingDirectory();
        }
        if ("globalWorkingDirectory".equals(attributeName)) {
            return mdfGetGlobalWorkingDirectory();
        }
        if ("nameUniquenessSuffix".equals(attributeName)) {
            return mdfGetNameUniquenessSuffix();
        }
        return super.mdfGetValue(attributeName);
    }

    private void internalMDFSetAutoValueLastModification(String attrName, String text) {
        ensureAutoValueSettersInitialized();
        for (final IMDFAutoValueSetter avs : _autoValueSetters) {
            avs.setAutoValue(this, attrName, MDFTag.AUTO_VALUE_LAST_MODIFICATION);
        }
    }

    protected void mdfAutoValueIdChanged(String attrName, long id) {
        ensureAutoValueSettersInitialized();
        for (final IMDFAutoValueSetter avs : _autoValueSetters) {
            avs.autoValueChanged(this, attrName, MDFTag.AUTO_VALUE_ID, id);
        }
    }

    /**
     * There are no auto value attributes for this artifact.
     */
    @Override
    public boolean mdfIsAutoValueFeature(String name) {
        return false;
    }

    /**
     * Tests if the modelelement uses aggregation/composition (has children)
     */
    @Override
    public boolean mdfHasChildren() {
        return false;
    }

    /**
     * Tests if a role of a modelelement uses aggregation/composition (has children)
     */
    @Override
    public boolean mdfHasChildren(String roleName) {
        return false;
    }

    @Override
    public Set<String> mdfGetSyncContextOnlyRelations() {
        Set<String> relationNames = new HashSet<String>();
        internalCollectTaggedRelationNames(MDFTag.SYNC_CONTEXT_ONLY, relationNames);
        return relationNames;
    }

    public boolean needsContextCopyWhileCloning(MDFObjectImpl.CloneEnvironment env) {
        MContainer container = mdfGetMDFContainer();
        if (container != null) {
            MContainerType umlExtentType = container.mdfGetContainerType();
            if (umlExtentType != null) {
                return umlExtentType.createContextCopyWhileCloning(this);
            }
        }
        return false;
    }

    protected boolean isPartOfCloneEnvironment(CloneEnvironment cloneEnvironment, MDFObject originalFCO) {
        while (originalFCO != null) {
            if (cloneEnvironment._originalToClone.containsKey(originalFCO)) {
                return false;
            }
            originalFCO = originalFCO.refImmediateComposite();
        }
        return true;
    }

    /**
     * returns a set of relation names of this artifact, whose opposite side requires a shared lock
     */
    @Override
    public Set<String> mdfGetRequiresSharedLockRelations() {
        HashSet<String> result = new HashSet<String>();
        internalCollectTaggedRelationOtherSideNames(MDFTag.REQUIRES_SHARED_LOCK, result);
        return result;
    }

    /**
     * returns a set of relation names of this artifact to be ignored reg. synchronization
     */
    @Override
    public Set<String> mdfGetSyncContextOnlyRelationsOtherSide() {
        HashSet<String> result = new HashSet<String>();
        internalCollectTaggedRelationOtherSideNames(MDFTag.SYNC_CONTEXT_ONLY, result);
        return result;
    }

    /**
     * returns a set of relation names of this artifact that use the right of the opposite role
     */
    public Set<String> mdfGetUseRightOfOppositeRole() {
        HashSet<String> result = new HashSet<String>();
        internalCollectTaggedRelationOtherSideNames(MDFTag.USE_RIGHT_OF_OPPOSITE_ROLE, result);
        return result;
    }

    protected boolean isRelationHandledLikeTypeOfForCloneAndSync(Object other, String relName) {
        MContainer container = mdfGetMDFContainer();
        if (container != null) {
            MContainerType umlExtentType = container.mdfGetContainerType();
            if (umlExtentType != null && other instanceof MDFObject) {
                return umlExtentType.isRelationIsHandledLikeTypeOf(this, relName, (MDFObject) other);
            }
        }
        return false;
    }

    @Override
    public boolean mdfCanBeContextFreezingPoint() {
        return false;
    }

    /**
     * model roots are freezing points themselves
     */
    @Override
    public boolean mdfIsContextFreezingPoint() {
        return mdfIsModelRoot();
    }

    @Override
    public void mdfSetContextFreezingPoint(boolean newValue) {
        throw new UnsupportedOperationException("Context Freezing Point can not be set on artifact with UUID " + getUUID());
    }

    /**
     * There are no Context Freezing Point Attributes declared.
     */
    @Override
    public boolean mdfIsContextFreezingPointAttribute(String attributeName) {
        return false;
    }

    /**
     * Returns the meta class of the modelelement
     *
     * @return the typed model element
     */
    @Override
    public MDFClass mdfGetClass() {
        return (MDFClass) refGetClass();
    }

    /**
     * the class that holds the context name must redefine this method
     * and state the feature name that can be queried to find out contexts this artifact is member of
     * (~ context markers that make a model artifact context specific)
     */
    @Override
    public String mdfGetFeatureOfContextNameAttribute() {
        return null;
    }

    /**
     * the class that holds the context name must redefine feature-
     * ofContextNameAttribute(), and this method must be redefined to return the attribute that contains
     * the context name. Otherwise this methods must not be redefined.
     */
    @Override
    public String mdfGetContextName() {
        return null;
    }

    @Override
    public String mdfGetName() {
        String elementName = refGetElementName();
        return elementName;
    }

    @Override
    public MDFOwnershipEnum getOwnershipRecursive() {
        return getOwnershipRecursive(getOwnershipDefiningArtifact());
    }

    public static MDFOwnershipEnum getOwnershipRecursive(MDFObject ownershipDefiningArtifact) {
        MDFOwnershipEnum ownership = MDFOwnershipEnum.ARTIFACT_HAS_NO_OWNERSHIP;
        if (ownershipDefiningArtifact != null) {
            ownership = ownershipDefiningArtifact.mdfGetArtifactOwnership();
        }
        return ownership;
    }

    @Override
    public MDFObject getOwnershipDefiningArtifact() {
        OwnershipRangeCalculator ownershipRangeCalculator = new OwnershipRangeCalculator(this);
        return ownershipRangeCalculator.getOwnershipDefiningArtifact();
    }

    @Override
    public boolean mdfArtifactIsChangeableBecauseOfOwnership() {
        return mdfArtifactIsChangeableBecauseOfOwnership(null);
    }

    @Override
    public boolean mdfArtifactIsChangeableBecauseOfOwnership(String rightOfChangeName) {
        if (!repository.isCheckAccess()) {
            return true;
        }
        MDFOwnershipEnum ownership = getOwnershipRecursive(OwnershipUtilMdf.getOwnershipDefiningArtifact(this));
        AttributeOwnershipValidationInfo inputValidationInfo = new AttributeOwnershipValidationInfo((MDFObject) this, rightOfChangeName, ownership);
        OwnershipEvaluator ownershipEvaluator = new OwnershipEvaluator(inputValidationInfo);
        return ownershipEvaluator.evaluate();
    }

    private void mdfCheckOwnerShip4Relation(MDFObjectImpl sourceArtifact, String lefthand_attachedRightOfChange, Object oldValue, Object newValue) {
        if (!repository.isCheckAccess()) return;

        checkRelationOwnership(sourceArtifact, oldValue, lefthand_attachedRightOfChange);
        checkRelationOwnership(sourceArtifact, newValue, lefthand_attachedRightOfChange);
    }

    private void checkRelationOwnership(MDFObjectImpl sourceArtifact, Object targetObject, String rightOfChangeName) {
        if (!(targetObject instanceof MDFObject)) {
            return;
        }
        MDFObject targetDomainObject = (MDFObject) targetObject;
        if (!DetailedOwnershipEvaluator.isOneEndIsInSync(sourceArtifact, targetDomainObject)) {
            return;
        }

        if (!mdfArtifactIsChangeableBecauseOfOwnership(rightOfChangeName)) {
            mdfReportMissingOwnership(targetDomainObject, rightOfChangeName);
        }
    }

    /**
     * Records the missing ownership if ignored checks are collected, otherwise throws an
     * {@link MDFOwnershipViolationException}.
     */
    protected void mdfReportMissingOwnership(MDFObject targetDomainObject, String rightOfChangeName) {
        MDFObject mdfObject = targetDomainObject.getOwnershipDefiningArtifact();
        if (mdfObject == null) {
            Log.warning("Ownership defining artifact not found for: " + targetDomainObject.getUUID());
            mdfObject = targetDomainObject;
        }
        if(repository._ignoreCheckInStatedAndLocksResult != null){
    		repository._ignoreCheckInStatedAndLocksResult.lockArtefact(MDFObjectWrapper.wrap(mdfObject), ModifiableState.OWNERSHIP);
    	} else
        throw new MDFOwnershipViolationException(MessageFormat.format("This application has not the ownership of the mdfObject with uuid {0}", targetDomainObject.getUUID()), targetDomainObject);
    }

    @Override
    public MDFOwnershipEnum mdfGetArtifactOwnership() {
        return getOwnership();
    }

    protected String getStringValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return MDFObjectUtil.convertToString((Date) value);
        }
        return value.toString();
    }

    /**
     * Puts all attributes and their values into the given map, keyed with the
     * prefix ru.jallezo.mdf.ext.MDFObject.
     */
    @Override
    public void mdfGetAttributes(Map<String, String> result) {
        if (mdfGetOutermostPackage().hasQuickAttributeAccess()) {
            result.put("ru.jallezo.mdf.ext.MDFObject.globalWorkingDirectory", getGlobalWorkingDirectory());
            result.put("ru.jallezo.mdf.ext.MDFObject.nameUniquenessSuffix", getNameUniquenessSuffix());
        } else {
            try {
                result.putAll(((XMI11WriterSAX2) mdfGetOutermostPackage().getBridge().getXMIWriter()).getAttributes(this));
            } catch (SAXException e) {
                Log.logException("", e);
            }
        }

    }

    /**
     * records that this artifact has been reused, if ignored checks are collected
     */
    protected void logArtifactReused() {
        if (repository._ignoreCheckInStatedAndLocksResult != null) {
            repository._ignoreCheckInStatedAndLocksResult.addReusedArtefact(this);
        }
    }

    protected void writeArtifact(ObjectOutputStream stream, MDFOutermostPackageImpl.SerializationEnvironment env) throws IOException
    {
        String globalWorkingDirectory = mdfGetGlobalWorkingDirectory();

        if (globalWorkingDirectory != null) {
            stream.writeBoolean(true);
            stream.writeUTF(globalWorkingDirectory);
        } else {
            stream.writeBoolean(false);
        }

        if (repository.mdfSupportsNameUniquenessSuffix()) {
            String nameUniquenessSuffix = mdfGetNameUniquenessSuffix();

            if (nameUniquenessSuffix != null) {
                stream.writeBoolean(true);
                stream.writeUTF(nameUniquenessSuffix);
            } else {
                stream.writeBoolean(false);
            }
        }

        MDFOutermostPackage rep = mdfGetOutermostPackage();

        if (rep.hasReusableContainerSupport()) {
            stream.writeInt(env.getContainerID(_mdfContainer));
            stream.writeInt(_mdfContainer.mdfGetContainedSize());
            stream.writeBoolean(_mdfContainer.mdfGetRoot() == this);

            if (_mdfContainer.mdfGetParentContainer() != null) {
                stream.writeBoolean(true);
                stream.writeInt(env.getContainerID(_mdfContainer.mdfGetParentContainer()));
            } else {
                stream.writeBoolean(false);
            }
        }

        // When only default status flags are saved, DEFAULT_STATUS_FLAGS is written instead of the
        // object's current flags.
        if (env.isSaveOnlyDefaultStatusFlags()) {
            stream.writeInt( DEFAULT_STATUS_FLAGS );
        } else {
            stream.writeInt( getObjectStatusFlags() );
        }
    }

    protected void writeRelations(ObjectOutputStream stream, MDFOutermostPackageImpl.SerializationEnvironment env) throws IOException
    {
        if (_mdfElementOwner != null) {
            stream.writeBoolean(true);

            stream.writeInt(env.getObjectID(_mdfElementOwner));
            stream.writeShort(_mdfElementOwnerRelationInfo.getFlags());
            stream.writeUTF(_mdfElementOwnerRelationInfo.getOppositeRoleName());
            stream.writeUTF(_mdfElementOwnerRelationInfo.getRoleName());
        } else {
            stream.writeBoolean(false);
        }
    }

    protected void readArtifact(MDFOutermostPackageImpl.SerializationEnvironment env, ObjectInputStream stream)
            throws IOException, ClassNotFoundException
    {
        if (stream.readBoolean()) {
            mdfGetOutermostPackage()
                    .getVolatileAttributeMap("globalWorkingDirectoryVolatileMap")
                    .put(this, stream.readUTF());
        }

        if (repository.mdfSupportsNameUniquenessSuffix()) {
            if (stream.readBoolean()) {
                mdfGetOutermostPackage()
                        .getVolatileAttributeMap("nameUniquenessSuffixMap")
                        .put(this, stream.readUTF());
            }
        }

        if (mdfGetOutermostPackage().hasReusableContainerSupport()) {
            _mdfContainer = env.getContainerForID(stream.readInt());
            ((MContainerImpl) _mdfContainer).ensureContainedSetCreated(stream.readInt());

            if (stream.readBoolean()) {
                Class objClass = mdfGetInterfaceClass().asSubclass(MDFObject.class);

                ((MContainerImpl) _mdfContainer).mdfSetRootType(objClass);
                _mdfContainer.mdfSetRoot(this);

                MContainerType containerType = ((MContainerInstanceImpl) _mdfContainer).mdfGetContainerType();

                ((MContainerImpl) containerType).mdfSetRootType(_mdfContainer.mdfGetRootType());
            }

            ((MContainerImpl) _mdfContainer).unsynchronizedUnsafeAddContainedElement(this);

            if (stream.readBoolean()) {
                MContainer parentContainer = env.getContainerForID(stream.readInt());

                _mdfContainer.mdfSetParentContainer(parentContainer);
            }
        }

        if (mdfIsModelRoot()) {
            repository.addRoot(this);
        }

        setObjectStatusFlags(stream.readInt());
    }

    protected void readRelations(MDFOutermostPackageImpl.SerializationEnvironment env, ObjectInputStream stream) throws IOException
    {
        if (stream.readBoolean()) {
            _mdfElementOwner = env.getObjectForID(stream.readInt());
            _mdfElementOwnerRelationInfo = new MDFRelationInfo(stream.readShort(),
                    stream.readUTF(), stream.readUTF());
        }
    }

    protected void internalWriteMultiRelation(Collection<?> relationCollection,
                                              ObjectOutputStream stream, MDFOutermostPackageImpl.SerializationEnvironment env) throws IOException
    {
        if (relationCollection != null) {
            stream.writeInt(((MDFListImpl) relationCollection).size());

            for (Object object : ((MDFListImpl) relationCollection).internalGetList()) {
                if (object instanceof AbstractMDFObjectProxy) {
                    AbstractMDFObjectProxy proxy = (AbstractMDFObjectProxy) object;

                    stream.writeBoolean(true);
                    stream.writeShort(proxy.getSerializationIdentifier());
                    stream.writeUTF(proxy.getUuid());
                    stream.writeUTF(proxy.getXmiid());
                } else if (((MDFObject) object).hasReadAccess()) {
                    stream.writeBoolean(false);
                    stream.writeInt(env.getObjectID(object));
                }
            }
        } else {
            stream.writeInt(0);
        }
    }

    protected void internalWriteSingleRelation(Object object, ObjectOutputStream stream, MDFOutermostPackageImpl.SerializationEnvironment env)
            throws IOException
    {
        if (object != null) {
            stream.writeBoolean(true);

            if (object instanceof AbstractMDFObjectProxy) {
                stream.writeBoolean(true);

                stream.writeUTF(((AbstractMDFObjectProxy) object).getUuid());
                stream.writeUTF(((AbstractMDFObjectProxy) object).getXmiid());
            } else {
                if (((MDFObject) object).hasReadAccess()) {
                    stream.writeBoolean(false);

                    stream.writeInt(env.getObjectID(object));
                }
            }
        } else {
            stream.writeBoolean(false);
        }
    }

    protected MDFRestrictedFeatureListWrapper internalReadMultiRelation(boolean persistent, int flags,
                                                                        String relationName, int offset, String addRemoveRestrictionName,
                                                                        boolean allowedAdd, boolean allowedRemove, ObjectInputStream stream,
                                                                        MDFOutermostPackageImpl.SerializationEnvironment env) throws IOException
    {
        int size = stream.readInt();

        if (size > 0) {
            IModificationCountProvidable target = null;

            if (size < MDFListImpl.SWITCH_THRESHOLD) {
                target = new MDFUnmanagedArrayList(size);
            } else {
                target = new MDFUnmanagedCachedArrayList(new MDFUnmanagedArrayList(size));
            }

            MDFRestrictedFeatureListWrapper destList =
                    new MDFRestrictedFeatureListWrapper(this, persistent, flags,
                            relationName, offset,
                            addRemoveRestrictionName,
                            allowedAdd, allowedRemove,
                            target);

            for (int i = 0; i < size; i++) {
                if (stream.readBoolean()) {
                    short proxyId = stream.readShort();
                    String uuid = stream.readUTF();
                    String xmiId = stream.readUTF();

                    Object proxy = AbstractMDFObjectProxy.buildProxy(
                            proxyId, uuid, xmiId);

                    destList.internalAdd(proxy);
                } else {
                    Object obj = env.getObjectForID(stream.readInt());
                    target.add(obj);
                }
            }

            return destList;
        } else {
            return null;
        }
    }

    protected Object internalReadSingleRelation(ObjectInputStream stream, MDFOutermostPackageImpl.SerializationEnvironment env)
            throws IOException
    {
        Object obj = null;

        if (stream.readBoolean()) {
            boolean isProxy = stream.readBoolean();

            if (isProxy) {
                obj = new MDFObjectProxy(stream.readUTF(), stream.readUTF());
            } else {
                obj = env.getObjectForID(stream.readInt());
            }

        }

        return obj;
    }

    protected static void internalWriteString(String str, ObjectOutputStream stream) throws IOException
    {
        if (str.length() > 65535) {
            stream.writeBoolean(true);
            stream.writeObject(str);
        } else {
            stream.writeBoolean(false);
            stream.writeUTF(str);
        }
    }

    protected static String internalReadString(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        if (stream.readBoolean()) {
            return (String) stream.readObject();
        } else {
            return stream.readUTF();
        }
    }

    protected static void internalWriteMDFRichText(MDFRichText richText, ObjectOutputStream stream) throws IOException
    {
        stream.writeUTF(richText._uuid);
        stream.writeUTF(richText._checkSum);
        stream.writeUTF(richText._fileId);
        stream.writeBoolean(richText._plainTextCompressed);
        stream.writeInt(richText._plainTextUncompressedLength);
        stream.writeInt(richText._plainTextBytes.length);
        stream.write(richText._plainTextBytes);
    }

    protected static MDFRichText internalReadMDFRichText(ObjectInputStream stream) throws IOException
    {
        MDFRichText richText = new MDFRichText();

        richText._uuid = stream.readUTF();
        richText._checkSum = stream.readUTF();
        richText._fileId = stream.readUTF();
        richText._plainTextCompressed = stream.readBoolean();
        richText._plainTextUncompressedLength = stream.readInt();

        int plainTextBytesLength = stream.readInt();
        byte[] plainTextBytes = new byte[plainTextBytesLength];

        stream.readFully(plainTextBytes, 0, plainTextBytesLength);
        richText._plainTextBytes = plainTextBytes;

        return richText;
    }

    protected void evaluateChangeOfType(MDFObject oldType, Object newArtifactOrWrapper)
    {
        if (!repository.hasReusableContainerSupport() || isScheduledForRemove()) {
            return;
        }

        if (mdfIsCheckedOut()) {
            if (hasInvisibleReuse()) {
                throw new InvisibleReuseException(this);
            }
        }
        else {
            if (oldType != null) {
                if (newArtifactOrWrapper instanceof MDFObject) {
                    if (MDFObjectUtil.isReuse(oldType, (MDFObject) newArtifactOrWrapper)) {
                        repository.unregisterLostTypeForInstance(this, (MDFObject) newArtifactOrWrapper);
                        return;
                    }
                } else {
                    List<MDFObjectWrapper> lostTypes = repository._instancesWithLostTypesDuringOperation.get(
                            MDFObjectWrapper.wrap(this));

                    if (lostTypes != null) {
                        for (MDFObjectWrapper lostTypeWrapper : lostTypes) {
                            if (lostTypeWrapper != null && MDFObjectUtil.isReuse(oldType, lostTypeWrapper.getArtifact())) {
                                repository.unregisterLostTypeForInstance(this, lostTypeWrapper.getArtifact());
                                return;
                            }
                        }
                    }
                }
            }

            repository.registerLostTypeForInstance(this, (MDFObject) newArtifactOrWrapper);
        }
    }

    protected MContainerType<?> internalHandleRevisionBranchWhileCloning(MContainerType<?> containerType,
                                                                         CloneEnvironment env,
                                                                         String uuid)
    {
        MContainerType clonedMDFContainerType = containerType;

        if (containerType != null) {
            containerType.setUUID(uuid);

            if (env._revisionIncrementor != null) {
                String newRevision = env._revisionIncrementor.incrementRevision(
                        containerType.mdfGetRevision());
                String newBranch = env._branchCreator == null
                        ? containerType.mdfGetBranch()
                        : env._branchCreator.createBranch(uuid,
                        containerType.mdfGetBranch(), env._preserveElementUUIDs);

                clonedMDFContainerType = containerType.mdfCreateNewRevisionBranch(newRevision, newBranch);
            } else {
                if (env._branchCreator != null) {
                    String newBranch = env._branchCreator.createBranch(uuid,
                            containerType.mdfGetBranch(), env._preserveElementUUIDs);
                    boolean doIt = newBranch != null
                            ? !newBranch.equals(containerType.mdfGetBranch())
                            : containerType.mdfGetBranch() != null;

                    if (doIt) {
                        String newRevision = env._preserveElementUUIDs ? containerType.mdfGetRevision() : "0";

                        clonedMDFContainerType = containerType.mdfCreateNewRevisionBranch(
                                newRevision, newBranch);
                    }
                }
            }
        }

        return clonedMDFContainerType;
    }

    public Object businesshookMDFGetAdditionalData()
    {
        return null;
    }

    public void businesshookMDFSetAdditionalData(Object object)
    {
    }

    @Override
    protected void notifyFlagSet(int flag, boolean oldFlagValue, boolean newFlagValue)
    {
        if (oldFlagValue != newFlagValue) {
            mdfChangeLogObjectFlagChange(this, flag, oldFlagValue, newFlagValue);
        }
        
        super.notifyFlagSet(flag, oldFlagValue, newFlagValue);
    }

    public IMDFMetamodelMetadata.DomainMetaClassType getDomainMetaClassType()
    {
        String className = MDFObjectUtil.getCorrectClassTypeName(this);

        return ((MDFOutermostPackageImpl) mdfGetOutermostPackage()).getDomainMetaClassType(className);
    }

    protected boolean relevantForCopyExternalRelations(IMDFMetamodelMetadata.DomainMetaClassType sourceObjectMetaClassType,
                                                       IMDFMetamodelMetadata.DomainMetaClassType destObjectMetaClassType)
    {
        if (sourceObjectMetaClassType == IMDFMetamodelMetadata.DomainMetaClassType.FUNCTIONAL &&
                destObjectMetaClassType == IMDFMetamodelMetadata.DomainMetaClassType.FUNCTIONAL) {

            return true;
        }

        return false;
    }

    protected boolean isCurrentParentRole(String addRemoveRestriction)
    {
        if (_mdfElementOwnerRelationInfo != null &&
                _mdfElementOwnerRelationInfo.getRoleName().equals(addRemoveRestriction)) {

            return true;
        }

        return false;
    }

    /**
     * While cloning, following of relations can be done deeply or in a shallow
     * manner.<br>
     */
    public static final class CloneEnvironment implements Cloneable
    {
        private static final IBranchCreator defaultBranchCreator = new IBranchCreator()
        {
            @Override
            public String createBranch(String composedUUID, String oldBranch, boolean revisionPreserved)
            {
                if (oldBranch != null) {
                    ComposedUUID target = ComposedUUIDParser.parseComposedUUID(composedUUID);
                    return revisionPreserved ? oldBranch : target.getObjectUUID();
                } else {
                    return null;
                }
            }
        };

        public boolean _withAttributes;
        public boolean _copyContextAttributes;
        public boolean _withChildren;
        public boolean _withSameContainer;
        /**
         * Flag indicates if relations to objects outside the set of all
         * composite objects and their components are cloned at all. Normally
         * these relations are not being cloned.
         */
        public boolean _copyExternalRelations;

        public boolean _copyIsTypeOfRelations;

        /**
         * Flag indicates if relations to objects outside the set of all
         * composite objects and their components are cloned if the relation
         * needs no locks on the element (as structural feature of the clone's
         * root).
         */
        public boolean _copyExternalRelationsIfTargetNeedsNoLock = true;

        /**
         * Set containing rolenames (RelationEndDef.getRoleName())of external
         * relations that should not be copied.
         */
        public Set<String> _ignoredExternalRelations = null;

        public MContainer<?> _containerToLinkWith;
        public MContainer<?> _parentContainer;
        public MDFOutermostPackage _destinationOutermostPackage;
        public boolean _foreignDestinationOutermostPackage;
        public boolean _createInstances;
        public boolean _preserveAutoValues;
        public boolean _preserveElementUUIDs;
        public IRevisionIncrementor _revisionIncrementor;
        /**
         * Instead, use IBranchCreator.
         */
        @Deprecated
        public String _destinationBranch;
        public IBranchCreator _branchCreator = defaultBranchCreator;
        public Set<MContainer<?>> _mdfContainers = new HashSet();
        public Map<MDFObjectImpl, MDFObjectImpl> _clonesToOriginal = new MDFObjectImplCloneEnvironmentMap(this);
        public Map<MDFObjectImpl, MDFObjectImpl> _originalToClone = new MDFObjectImplCloneEnvironmentMap(this);

        public boolean _fillOpenAssociationsSet = false;

        public Map<MDFObject, Set<String>> _openAssociationMap = null;

        public Map<MDFObject, Set<String>> _relationsSetByTargetNeedNoLock;
        public boolean _cloneRelations = true; // cloneRelations - set to false if attributes and containments are handled manually
        public boolean _considerForceCopyContext = true; //Switch for not considering force copy context while cloning
        public boolean _considerForceAttributeCopyContext = true; //Switch for not considering force attribute copy context while cloning
        public boolean _considerDenyAttributeCopyContext = true; //Switch for not considering deny attribute copy context while cloning
        public boolean _evaluateSyncValidators = true;
        public boolean _preserveXMIIDs = false; //XMIIDs are to be changed (default) while cloning
        public boolean _preserveContextUUID = false; //Context UUIDs are to be changed (while cloning)
        public boolean _onlyFillOpenAssociationSet = false; //If true, only the open associations set of an MDFObjectImpl will be filled without actually performing clone operation.

        @Override
        public CloneEnvironment clone()
        {
            CloneEnvironment cloneEnv = null;

            try {
                cloneEnv = (CloneEnvironment) super.clone();
                cloneEnv._containerToLinkWith = null;
            } catch (CloneNotSupportedException e) {
                Log.logException("unexpected expception while cloning {0}", e, new Object[]{getClass().getSimpleName()});
            }

            return cloneEnv;
        }

        public void addOpenAssociationEnd(MDFObject owner, String role)
        {
            if (_openAssociationMap == null) {
                this._openAssociationMap = new HashMap<MDFObject, Set<String>>();
            }

            if (this._openAssociationMap.containsKey(owner)) {
                Set<String> assocRoles = this._openAssociationMap.get(owner);
                assocRoles.add(role);
            } else {
                Set<String> assocRoles = new HashSet();
                assocRoles.add(role);
                this._openAssociationMap.put(owner, assocRoles);
            }
        }

        public void addRelationSetBytargetNeedsNoLock(MDFObject owner, String roleOfAssociation)
        {
            if (_relationsSetByTargetNeedNoLock == null) {
                _relationsSetByTargetNeedNoLock = new HashMap<MDFObject, Set<String>>();
            }

            Set<String> relationNeedlessLockSet = _relationsSetByTargetNeedNoLock.get(owner);

            if (relationNeedlessLockSet == null) {
                relationNeedlessLockSet = new HashSet();
                _relationsSetByTargetNeedNoLock.put(owner, relationNeedlessLockSet);
            }

            relationNeedlessLockSet.add(roleOfAssociation);
        }

        public boolean ignoreExternalRelation(final String roleName)
        {
            if (_ignoredExternalRelations != null) {
                return _ignoredExternalRelations.contains(roleName);
            }

            return false;
        }
    }

}
