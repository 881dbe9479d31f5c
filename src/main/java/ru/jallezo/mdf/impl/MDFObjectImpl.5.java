package ru.jallezo.mdf.impl;
import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerType;
import vellavex.mdf.MDFActivator;
import vellavex.mdf.mmregistry.IMDFMetamodelMetadata;
import vellavex.mdf.modification.ModifiableObjectWrapper;
import vellavex.mdf.modification.ModifiableState;
import vellavex.mdf.modification.ModifiableUtils;
import vellavex.utilities.caching.TempCacheRegistry;
import vellavex.utilities.collections.HashSet;
import com.elredor.generalStore.model.GIllegalModelAccessException;
import com.elredor.generalStore.model.MDFRuntimeException;
import com.elredor.generalStore.model.UnsupportedReuseException;
import com.elredor.generalStore.model.authority.IAuthorityProvider;
import com.elredor.generalStore.utilities.mofmodel.MDFAccessUtility;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import javax.jmi.reflect.RefEnum;

import org.eclipse.core.runtime.IAdaptable;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import ru.jallezo.mdf.ext.IMDFModifyCloneService;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFObjectWrapper;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.event.RefuseReason;

/**
 * implementation of an MDF object
 */
public abstract class MDFObjectImpl extends MDFFeaturedImpl
		implements MDFObject, IAdaptable {

	/**
	 * container that contains this object
	 */
	protected MContainer<?> _mdfContainer;

	/**
	 * services notified after an object has been cloned
	 */
	private static Set<IMDFModifyCloneService> _modifyCloneServices;

	/**
	 * marker system that checks, if this object is write accessable without
	 * anything locked
	 */
	public boolean hasWriteAccessIfNoLocking(final String attributeName) {
		// Without rights management every attribute is writable; with it, a refusal event is fired
		// before false is returned.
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

		// The metaclass check runs first and fires its own refusal event, so the object cache is
		// not built when the metaclass already forbids writing.
		if (repository.isRightsManagementActive()) {
			if (!ignoreMetaclass) {
				if (!refGetClass().hasWriteAccess()) {
					((MDFOutermostPackageImpl) this.mdfGetOutermostPackage())
							.fireRefuseActionMetaClassChange(this);
					return false;
				}
			}

			// The object's rights cache is built lazily on first use and rebuilt after
			// invalidation.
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

	protected final void invalidateRightsManagementCache(
			final Set<MDFObject> visitedObjects) {
		// The flag is cleared before recursing, so the next access check rebuilds the cache.
		setRightsManagementInitialized(false);
		refGetClass().invalidateRightsManagementCache();

		// invalidate loaded contents
		for (final MDFObject mdfObject : mdfGetLoadedElementContents()) {
			if (!mdfObject.refIsRemoved()) {
				// The visited set prevents endless recursion through cycles of contents and
				// instance references.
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
					// The immediate composite is skipped so invalidation never climbs back to the
					// parent.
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
		// An uninitialized cache has nothing to invalidate.
		if (!isRightsManagementInitialized()) {
			return;
		}
		if (repository.getMetaModel() != null
				&& repository.getBridge() != null) {

			// Dynamic loading and authority checks are switched off while walking, so the walk
			// neither loads new objects nor triggers access checks; failures are only printed.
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
		// With no authority provider the object defaults to full read and write access.
		boolean explicitAccess = true;
		boolean explicitWriteAccess = true;
		final IAuthorityProvider explicitSccessTester = MDFActivator
				.getDefault().getAuthorityProvider();

		if (explicitSccessTester != null) {
			final Map<String, RefEnum> attributesAndRoleNames = new HashMap<String, RefEnum>();
			// get attribute names for this object
			Collection<String> col;
			final HashMap<Object, Collection<String>> referenceNames = (HashMap<Object, Collection<String>>) TempCacheRegistry
					.getInstance().getCache(
							"CACHE_ATTRIBUTES_REFERENCE_ROLE_NAMES");
			// Role names are cached per implementation class when the temporary cache is
			// available, and computed every time otherwise.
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

			// Each feature starts writable and readable, not explicitly writable; the provider may
			// fill a value into the map to override it.
			for (final String referenceName : col) {
				attributesAndRoleNames.put(referenceName, null);
				this.setWriteAccessCached(true, referenceName);
				this.setReadAccessCached(true, referenceName);
				this.setExplicitWriteAccessCached(false, referenceName);
			}

			final RefEnum result = explicitSccessTester.getObjectAuthority(
					this, attributesAndRoleNames);
			// A null object authority falls back to the parent's access, or stays at full access
			// for a root object.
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

			for (final Map.Entry<String, RefEnum> entries : attributesAndRoleNames
					.entrySet()) {
				final RefEnum authority = entries.getValue();
				// Only features for which the provider returned an authority get explicit rights.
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

		this.setReadAccessCache(explicitAccess);
		this.setWriteAccessCached(explicitWriteAccess);
		// The initialized flag is set last, after all cache values are in place.
		this.setRightsManagementInitialized(true);
	}

	@Override
	public boolean mdfIsPossibleElementOfMDFContainer(
			final MContainer<?> container) {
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

		// Only a container that supports reuse can have a root, and this object must be the very
		// instance it reports.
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

		// A fixed revision number is wrapped as an incrementor that ignores the old revision; null
		// gives no incrementor.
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

		final CloneEnvironment cloneEnv = new CloneEnvironment();
		cloneEnv._withAttributes = copyAttributes;
		cloneEnv._copyContextAttributes = copyAttributes;
		// The positional flags map onto the environment with some coupling: createNewUUIDs sets
		// both UUID preservation and isTypeOf copying, and copyAttributes drives both plain and
		// context attributes.
		cloneEnv._withChildren = copySubs;
		cloneEnv._withSameContainer = isInSameContainer;
		cloneEnv._copyExternalRelations = linkExternalRelations;
		// A true createNewUUIDs sets _preserveElementUUIDs, so the clone keeps the original UUIDs
		// and mdfClone(CloneEnvironment) applies its checkout and lock check.
		cloneEnv._preserveElementUUIDs = createNewUUIDs;
		cloneEnv._copyIsTypeOfRelations = createNewUUIDs;
		cloneEnv._revisionIncrementor = revisionNumberIncrementor;
		cloneEnv._destinationBranch = destinationBranch;
		cloneEnv._containerToLinkWith = containerToLink;
		// The destination counts as foreign only when a package is given and it is a different
		// instance from this object's own package; passing null or the own package both keep the
		// clone local.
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
		// Both arguments are ignored; the environment always targets this object's own outermost
		// package.
		final CloneEnvironment env = generateDefaultReusageCloneEnvironment(this
				.mdfGetOutermostPackage());

		return mdfClone(env);
	}

	public static CloneEnvironment generateDefaultReusageCloneEnvironment(
			final MDFOutermostPackage destinationOutermostPackage) {
		final CloneEnvironment env = new CloneEnvironment();
		env._withAttributes = true;
		env._copyContextAttributes = true;
		env._withChildren = true;
		env._withSameContainer = true;
		// Reusage keeps UUIDs and copies only external relations whose targets need no lock; the
		// copy environment below differs only in creating new UUIDs.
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
	 * One flag controls external, isTypeOf and no-lock relations together; the same-container flag
	 * is left at its default.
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
		// Keeping UUIDs makes the clone stand in for the original, so a checked-out original must
		// have its tree locked unless it is new; the check runs only when both access and lock
		// state checking are on.
		if (env._preserveElementUUIDs) {
			if (repository.isCheckAccess() && repository.isCheckLockState()) {
				if (this.isCheckedout()
						&& !ModifiableUtils.isTreeLocked(this)
						&& !refIsNewObject()) {
					// Without an ignore collector the violation is thrown; with one, the
					// TREE_LOCKED state is recorded as ignored and cloning continues.
					if (repository._ignoreCheckInStatedAndLocksResult == null) {
						throw new GIllegalModelAccessException(
								Messages
										.getString("MDFObjectImpl.cloneNotLockedButCheckedOutException", this),
								this);
					} else {
						repository._ignoreCheckInStatedAndLocksResult
								.ignoreState(MDFObjectWrapper.wrap(this),
										ModifiableState.TREE_LOCKED);
					}
				}
			}
		}

		checkReuseRightsInRightsmanagement(env);

		MDFObject result = null;

		// With auto values preserved, change documentation is switched off only for the clone
		// itself; try-with-resources restores it even when cloning throws.
		if (env._preserveAutoValues) {
			try (MDFOutermostPackageImpl.MDFAutoCloseable ignored = repository
						.execWithChangeDocumentationDisabled()) {
				result = internalMdfClone(env);
			}

		} else {
			result = internalMdfClone(env);
		}
		// Services are notified after relations, sync cleanup and container synchronization have
		// run, so they see the finished clone.
		notifyModifyCloneService(env, result);

		return result;
	}

	private MDFObject internalMdfClone(final CloneEnvironment env) {
		// Relations are cloned only after the whole composite tree exists, so relations between
		// cloned elements can be resolved to their clones.
		final MDFObject result = internalCloneCompositeTree(env);

		if (env._cloneRelations) {
			this.cloneRelations(env);
		}
		if (env._evaluateSyncValidators) {
			removeNotSyncedArtifacts(env);
		}
		// Container synchronization is reactivated here whether or not the sync cleanup ran.
		mdfActivateContainerSynchronization(env);
		return result;
	}

	protected static void removeNotSyncedArtifacts(CloneEnvironment env) {
		// Synchronization stays off while clones are deleted, and access checks are disabled so
		// the deletion is not refused; both are restored in the finally block even if a delete
		// throws.
		mdfDeactivateContainerSynchronization(env);
		MDFOutermostPackage deoutermostPackage = env._destinationOutermostPackage;
		boolean checkAccess = deoutermostPackage.isCheckAccess();

		try {
			// Only clones that keep their UUIDs inside the same outermost package are checked
			// against their container type.
			if (env._evaluateSyncValidators && !env._foreignDestinationOutermostPackage && env._preserveElementUUIDs) {
				// disable access check
				deoutermostPackage.setCheckAccess(false);

				Iterator<Map.Entry<MDFObject, MDFObject>> iterObj = env._originalToClone
						.entrySet().iterator();

				while (iterObj.hasNext()) {
					Map.Entry<MDFObject, MDFObject> iterElem = iterObj.next();
					MDFObjectImpl newObj = (MDFObjectImpl) iterElem.getValue();

					// Clones already removed are dropped from both maps so the two maps stay in
					// step; removal goes through the iterator to avoid a concurrent modification
					// error.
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
	
								// The clone is deleted only after its map entries are gone, so
								// later steps never reach a deleted object through the maps.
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

		// The service set is cleared on every call, so each clone looks up the registered services
		// again and picks up any registered or removed since the last clone.
		_modifyCloneServices = null;

		ensureModifyCloneService();

		for (IMDFModifyCloneService modifycloneService : _modifyCloneServices) {
			modifycloneService.artifactHasBeenCloned(this, cloneObject, env);
		}

	}

	private void ensureModifyCloneService() {
		if (_modifyCloneServices == null) {
			_modifyCloneServices = new HashSet<IMDFModifyCloneService>();

			try {
				if (MDFActivator.getDefault() != null) {
					BundleContext context = MDFActivator.getDefault()
							.getBundle().getBundleContext();
					Collection<ServiceReference<IMDFModifyCloneService>> psrColl = context
							.getServiceReferences(IMDFModifyCloneService.class,
									null);
					// No matching services leaves an empty set, and the notification loop then
					// does nothing.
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
		// Checkout and newest-revision flags are copied only for UUID-preserving clones, which
		// represent the same elements.
		if (env._preserveElementUUIDs) {
			for (Map.Entry<MDFObject, MDFObject> entry : env._originalToClone
					.entrySet()) {
				MDFObjectImpl origObj = (MDFObjectImpl) entry.getKey();
				MDFObjectImpl cloneObj = (MDFObjectImpl) entry.getValue();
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

		if (cloneEnv != null
				&& cloneEnv._copyExternalRelationsIfTargetNeedsNoLock) {
			// Relations used only in sync contexts are never copied when UUIDs are kept.
			if (cloneEnv._preserveElementUUIDs) {
				if (mdfGetSyncContextOnlyRelations().contains(mdfRelName)) {
					return false;
				}
			}
			if (relevantForCopyExternalRelations(targetMetaClassboth,
					sourceMetaClassboth)) {
				return false;
			}
			final EnumSet<MDFAccessUtility.Lock> locks = MDFAccessUtility.getLocksForRelationInfo(
					this, null, mdfRel);

			// A relation that locks its target is never copied here; otherwise every current
			// target, single or list, must be fully writeable, and the first one that is not
			// rejects the relation.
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

				// Accepted relations are recorded on the environment; a structured-sync denial
				// still rejects them.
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

}
