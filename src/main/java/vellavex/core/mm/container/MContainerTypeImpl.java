package vellavex.core.mm.container;

import vellavex.utilities.ObjectUtils;
import vellavex.uuid.ComposedUUIDParser;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.jmi.model.AttributeKind;
import javax.jmi.model.AttributeKindEnum;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFObjectImpl;

/**
 * Container type: the shared, versioned type of the container instances that reuse one model
 * tree, one instance per context. Its UUID is the UUID of the root element with revision and
 * branch, without context and local reuse sequence. Without a context the type itself holds the
 * root and the contained elements.
 * 
 * <p>
 * The type is also the visitor that keeps its instances in step: a change of an attribute, a
 * relation or a deletion in one container (the trigger) is repeated on the same elements (same type
 * UUID) in the other instances of the type. Context attributes, UUIDs and XMI ids, and relations
 * with an end tagged sync-context-only are not repeated. A relation to an element inside the trigger
 * container is repeated to that element's reuse in the other instance; a relation to an element
 * outside is repeated to the same element. A new composite child without a reuse in the other
 * instance is cloned into it. The changes are repeated with synchronization of the target
 * container switched off, so they do not trigger a synchronization themselves.
 */
public class MContainerTypeImpl<T_RootType extends MDFObject> extends MContainerImpl<T_RootType>
		implements MContainerType<T_RootType>, ModelChangeVisitor<MContainer<?>> {

	private String _revision;

	private String _branch;

	/**
	 * A new type counts as head revision until it is set otherwise.
	 */
	private boolean _headRevision = true;

	/**
	 * Created lazily; insertion ordered.
	 */
	private Set<MContainerInstance<T_RootType>> _instances;

	public MContainerTypeImpl(Class<T_RootType> rootType, MDFOutermostPackage packagedefinition) {
		super(rootType, packagedefinition);
	}

	/**
	 * A type is its own container type; this matters when the type itself holds elements.
	 */
	@Override
	public MContainerType<T_RootType> mdfGetContainerType() {
		return this;
	}

	// ====================================== revision and branch

	@Override
	public String mdfGetRevision() {
		return _revision;
	}

	@Override
	public void mdfSetRevision(String revision) {
		_revision = revision;
	}

	@Override
	public String mdfGetBranch() {
		return _branch;
	}

	@Override
	public void mdfSetBranch(String branch) {
		_branch = branch;
	}

	@Override
	public boolean mdfIsHeadRevision() {
		return _headRevision;
	}

	@Override
	public void mdfSetHeadRevision(boolean headRevision) {
		_headRevision = headRevision;
	}

	/**
	 * The object UUID part of the UUID of this type, null while the type has no UUID.
	 */
	@Override
	public String mdfGetObjectUUID() {
		if (getUUID() == null) {
			return null;
		}
		// The composed UUID is parsed on every call; nothing is cached.
		return ComposedUUIDParser.parseComposedUUID(getUUID()).getObjectUUID();
	}

	/**
	 * Gives this type the given object UUID, keeping revision and branch, and lets the elements
	 * the type holds itself (and, with includeSubContainers, those of its child containers)
	 * recompute their UUIDs. The instances are not touched.
	 */
	@Override
	public void mdfUpdateUUIDForContainerType(String uuid, boolean includeSubContainers) {
		// The UUID is set before the elements recompute theirs, so the recomputation sees the new
		// one.
		setUUID(composeTypeUUID(uuid, _revision, _branch));
		updateUUIDsOfContained(this, includeSubContainers);
	}

	private static void updateUUIDsOfContained(MContainer<?> container, boolean includeSubContainers) {
		// The loop runs over copies, so a recomputation that changes the container's collections
		// does not break it.
		for (MDFObject contained : new ArrayList<MDFObject>(container.mdfGetContained())) {
			((MDFObjectImpl) contained).mdfUpdateUUIDForContainer(true);
		}
		if (includeSubContainers) {
			for (MContainer<?> child : new ArrayList<MContainer<?>>(container.mdfGetChildContainer())) {
				updateUUIDsOfContained(child, true);
			}
		}
	}

	/**
	 * The type UUID for the object UUID, revision and branch: root flag set, no context, no local
	 * reuse sequence.
	 */
	private static String composeTypeUUID(String objectUUID, String revision, String branch) {
		return ComposedUUIDParser.composeUUID(null, true, objectUUID, revision, branch, -1);
	}

	/**
	 * Yields the container type of the same element for the given revision and branch: the one the
	 * outermost package already knows, or else a new clone of this type (not yet registered).
	 */
	@Override
	public MContainerType<T_RootType> mdfCreateNewRevisionBranch(String revision, String branch) {
		String objectUUID = mdfGetObjectUUID();
		if (objectUUID != null && mdfGetOutermostPackage() != null) {
			MContainerType<?> existing = mdfGetOutermostPackage()
					.getReusableContainerByUUID(composeTypeUUID(objectUUID, revision, branch));
			// The root type must match, so castTo cannot mismatch. A type under the same UUID but
			// with another root type is ignored, and a clone is made instead.
			if (existing != null && existing != this && mdfGetRootType().equals(existing.mdfGetRootType())) {
				return existing.castTo(mdfGetRootType());
			}
		}
		MContainerType<T_RootType> result = clone();
		result.mdfSetRevision(revision);
		result.mdfSetBranch(branch);
		// Without an object UUID the clone keeps whatever UUID cloning gave it.
		if (objectUUID != null) {
			result.setUUID(composeTypeUUID(objectUUID, revision, branch));
		}
		return result;
	}

	/**
	 * Moves this type to the given revision and branch: its UUID changes accordingly and all
	 * elements of the type and its instances recompute their UUIDs. Without forcePromote nothing
	 * happens if the outermost package already knows another type under the new UUID.
	 * 
	 * @return false when nothing changed
	 */
	@Override
	public boolean mdfMorphToRevisionBranch(String revision, String branch, boolean forcePromote) {
		// With the same revision and branch nothing is recomputed at all.
		if (ObjectUtils.equalsSafely(_revision, revision) && ObjectUtils.equalsSafely(_branch, branch)) {
			return false;
		}
		MDFOutermostPackage outermostPackage = mdfGetOutermostPackage();
		String objectUUID = mdfGetObjectUUID();
		String newUUID = objectUUID == null ? null : composeTypeUUID(objectUUID, revision, branch);
		// With forcePromote the type moves even when another type is already registered under the
		// new UUID.
		if (!forcePromote && newUUID != null && outermostPackage != null) {
			MContainerType<?> existing = outermostPackage.getReusableContainerByUUID(newUUID);
			if (existing != null && existing != this) {
				return false;
			}
		}
		// Only a type registered under its current UUID is re-registered. It is removed while its
		// UUID is still the old one and added again once the new one is set.
		boolean registered = outermostPackage != null && getUUID() != null
				&& outermostPackage.getReusableContainerByUUID(getUUID()) == this;
		if (registered) {
			outermostPackage.removeReusableContainer(this);
		}
		_revision = revision;
		_branch = branch;
		// Without an object UUID, revision and branch change but the UUID stays as it is.
		if (newUUID != null) {
			setUUID(newUUID);
		}
		if (registered) {
			outermostPackage.addReusableContainer(this);
		}
		updateUUIDsOfContained(this, false);
		// The instances are recomputed as well, unlike in mdfUpdateUUIDForContainerType.
		for (MContainerInstance<T_RootType> instance : new ArrayList<MContainerInstance<T_RootType>>(mdfGetInstances())) {
			updateUUIDsOfContained(instance, false);
		}
		return true;
	}

	// ====================================== instances

	@Override
	public Collection<MContainerInstance<T_RootType>> mdfGetInstances() {
		// Both results are read-only views, and the empty set stands until the first instance is
		// added.
		if (_instances == null) {
			return Collections.emptySet();
		}
		return Collections.unmodifiableCollection(_instances);
	}

	/**
	 * Makes the instance an instance of this type; it leaves its former type.
	 * 
	 * @return false if it already was an instance of this type
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean mdfAddInstance(MContainerInstance<?> instance) {
		MContainerType<?> formerType = instance.mdfGetContainerType();
		// The instance is removed only from a former type that is a different MContainerTypeImpl.
		// Any other MContainerType keeps its own record of the instance.
		if (formerType != this && formerType instanceof MContainerTypeImpl) {
			((MContainerTypeImpl<?>) formerType).mdfRemoveInstance(instance);
		}
		((MContainerInstanceImpl<T_RootType>) instance).mdfSetContainerType(this);
		// This returns false when the instance was already recorded, although its type pointer has
		// been set again.
		return mdfInternalAddInstance(instance);
	}

	/**
	 * Only records the instance; the instance itself must point to this type.
	 */
	@SuppressWarnings("unchecked")
	public boolean mdfInternalAddInstance(MContainerInstance<?> instance) {
		if (_instances == null) {
			// Insertion order fixes the order in which instances repeat a change in
			// getContainersToSync.
			_instances = new LinkedHashSet<MContainerInstance<T_RootType>>();
		}
		return _instances.add((MContainerInstance<T_RootType>) instance);
	}

	/**
	 * Forgets the instance.
	 * 
	 * @return false if it was no instance of this type
	 */
	public boolean mdfRemoveInstance(MContainerInstance<?> instance) {
		return _instances != null && _instances.remove(instance);
	}

	/**
	 * A new, empty instance of this type with the name of the type.
	 */
	@Override
	public MContainerInstance<T_RootType> mdfNewInstance() {
		MContainerInstanceImpl<T_RootType> instance = new MContainerInstanceImpl<T_RootType>(mdfGetRootType(),
				mdfGetOutermostPackage());
		// The name is set before registration, so the instance already carries it when it becomes
		// an instance of this type.
		instance.mdfSetName(mdfGetName());
		mdfAddInstance(instance);
		return instance;
	}

	/**
	 * Drops the type from the outermost package and from the container tree.
	 */
	@Override
	public void mdfInternalRemoveContainer() {
		if (mdfGetOutermostPackage() != null) {
			mdfGetOutermostPackage().removeReusableContainer(this);
		}
		mdfSetParentContainer(null);
		// The loop runs over an array copy because removing a child changes the child list. The
		// parent link is cut first.
		for (MContainer<?> child : mdfGetChildContainer().toArray(new MContainer<?>[0])) {
			mdfRemoveChildContainer(child);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T_DestinationRootType extends MDFObject> MContainerType<T_DestinationRootType> castTo(
			Class<T_DestinationRootType> destinationClass) {
		return (MContainerType<T_DestinationRootType>) super.castTo(destinationClass);
	}

	/**
	 * Same as the container clone; the clone has no instances.
	 */
	@Override
	public MContainerType<T_RootType> clone() {
		MContainerTypeImpl<T_RootType> cloned = (MContainerTypeImpl<T_RootType>) super.clone();
		if (cloned != null) {
			// Without this reset the clone would share this type's instance set.
			cloned._instances = null;
		}
		return cloned;
	}

	// ====================================== rules for cloning

	/**
	 * An element is a synchronized artefact of its container unless it hangs, on its way up to the
	 * root of the container, below a composite relation with an end tagged sync-context-only.
	 */
	@Override
	public boolean isSyncedArtifact(MDFObject o, MDFObjectImpl.CloneEnvironment cloneEnvironment) {
		MContainer<?> container = o.mdfGetMDFContainer();
		MDFObject current = o;
		// The walk stops at the root of the element's container. Without a container it climbs
		// until an element has no composite.
		while (current != null && (container == null || current != container.mdfGetRoot())) {
			MDFObject parent = (MDFObject) current.refImmediateComposite();
			if (parent == null) {
				break;
			}
			// The role is checked against the parent's tags, because the parent is the source side
			// of the composite relation.
			String role = current.mdfGetImmediateCompositeAttribute();
			if (role != null && isSyncContextOnly(parent, role)) {
				return false;
			}
			current = parent;
		}
		return true;
	}

	/**
	 * A relation belongs to one context when the end of either side is tagged sync-context-only.
	 * The tags know the end names only: the role of an end without a reference comes with its
	 * association ("pkg.Assoc.end"), which is cut off.
	 */
	private static boolean isSyncContextOnly(MDFObject source, String feature) {
		feature = MDFObjectUtil.shortenName(feature);
		return source.mdfGetSyncContextOnlyRelations().contains(feature)
				|| source.mdfGetSyncContextOnlyRelationsOtherSide().contains(feature);
	}

	/**
	 * This type needs no copy of the context while cloning; types of special metamodels may.
	 */
	@Override
	public boolean createContextCopyWhileCloning(MDFObject root) {
		return false;
	}

	/**
	 * This type handles no other relation like a type-of relation; types of special metamodels
	 * may.
	 */
	@Override
	public boolean isRelationIsHandledLikeTypeOf(MDFObject source, String path, MDFObject referencedElement) {
		return false;
	}

	// ====================================== synchronization of the instances

	@Override
	public void registered(MDFOutermostPackage registeredPackage) {
		// nothing to do: the type is called directly by the containers
	}

	@Override
	public void deregistered(MDFOutermostPackage pack) {
		// nothing to do
	}

	/**
	 * Creating an element changes no other instance; the element is repeated there once it is
	 * linked into the synchronized tree.
	 */
	@Override
	public void handleCreate(MContainer<?> modelTrigger, MDFCreateChange<MContainer<?>> change) {
		// nothing to do
	}

	/**
	 * Deletes the same element in the other instances; the root of another instance is a reuse of
	 * its own and stays.
	 */
	@Override
	public void handleDelete(MContainer<?> modelTrigger, MDFDeleteChange<MContainer<?>> change) {
		if (synchronizationDisabled() || change._source == null) {
			return;
		}
		for (final MContainer<?> target : getContainersToSync(modelTrigger)) {
			final MDFObject counterpart = findCounterpart(target, change._source);
			// The root of another instance is a reuse of its own and is never deleted from here.
			if (counterpart == null || counterpart == target.mdfGetRoot()) {
				continue;
			}
			runWithoutSynchronizationOf(target, new Runnable() {
				@Override
				public void run() {
					counterpart.mdfDeleteInContext();
				}
			});
		}
	}

	@Override
	public void handleAttributeChange(MContainer<?> modelTrigger, final MDFAttributeChange<MContainer<?>> change) {
		// Context, UUID and XMI-id attribute changes stay in the trigger container.
		if (synchronizationDisabled() || change._source == null || !isSyncedAttributeKind(change._attributeKind)) {
			return;
		}
		for (final MContainer<?> target : getContainersToSync(modelTrigger)) {
			final MDFObject counterpart = findCounterpart(target, change._source);
			if (counterpart == null) {
				continue;
			}
			runWithoutSynchronizationOf(target, new Runnable() {
				@Override
				public void run() {
					applyAttributeChange(counterpart, change);
				}
			});
		}
	}

	@Override
	public void handleRelationChange(final MContainer<?> modelTrigger, final MDFRelationChange<MContainer<?>> change) {
		// the feature of the source is the role of the opposite end
		if (synchronizationDisabled() || change._source == null || change._oppositeRoleName == null
				|| isSyncContextOnly(change._source, change._oppositeRoleName)) {
			return;
		}
		for (final MContainer<?> target : getContainersToSync(modelTrigger)) {
			final MDFObject counterpart = findCounterpart(target, change._source);
			if (counterpart == null) {
				continue;
			}
			runWithoutSynchronizationOf(target, new Runnable() {
				@Override
				public void run() {
					applyRelationChange(modelTrigger, target, counterpart, change);
				}
			});
		}
	}

	/**
	 * The containers that repeat a change made in the trigger: all instances of this type, and the
	 * type itself when it holds elements, except the trigger.
	 */
	private List<MContainer<?>> getContainersToSync(MContainer<?> trigger) {
		List<MContainer<?>> result = new ArrayList<MContainer<?>>();
		for (MContainerInstance<T_RootType> instance : mdfGetInstances()) {
			if (instance != trigger) {
				result.add(instance);
			}
		}
		// The type takes part only while it holds elements itself, for example when it is used
		// without a context.
		if (this != trigger && mdfGetContainedSize() > 0) {
			result.add(this);
		}
		return result;
	}

	/**
	 * The element of the target container with the same type UUID as the element, or null.
	 */
	private static MDFObject findCounterpart(MContainer<?> target, MDFObject element) {
		String typeUUID = element.mdfGetTypeUUID();
		if (typeUUID == null) {
			return null;
		}
		MDFObject counterpart = target.mdfGetElementByTypeUUID(typeUUID);
		// The element itself and removed counterparts are skipped, so a change is never repeated
		// on its own source or on a deleted element.
		if (counterpart == null || counterpart == element || counterpart.refIsRemoved()) {
			return null;
		}
		return counterpart;
	}

	private static void runWithoutSynchronizationOf(MContainer<?> target, Runnable runnable) {
		// A target that is not an MContainerImpl runs the change with synchronization still
		// active.
		if (target instanceof MContainerImpl) {
			((MContainerImpl<?>) target).runWithoutSynchronization(runnable);
		} else {
			runnable.run();
		}
	}

	/**
	 * Context attributes belong to one context, UUID and XMI id to one element; all other kinds
	 * are shared by the reuses.
	 */
	private static boolean isSyncedAttributeKind(AttributeKind kind) {
		return kind != AttributeKindEnum.CONFIGURATION_ATTRIBUTE
				&& kind != AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE
				&& kind != AttributeKindEnum.UUID_ATTRIBUTE && kind != AttributeKindEnum.XMIID_ATTRIBUTE;
	}

	/**
	 * Repeats the attribute change on the element: a position addresses an element of a list
	 * attribute, the old and new values of a collection attribute are removed and added, a single
	 * valued attribute is set.
	 */
	@SuppressWarnings("unchecked")
	private static void applyAttributeChange(MDFObject element, MDFAttributeChange<?> change) {
		String name = change._attributeName;
		if (!Collection.class.isAssignableFrom(element.mdfGetFeatureType(name))) {
			// Setting only on a difference avoids writing an equal value again.
			if (!ObjectUtils.equalsSafely(element.mdfGetValue(name), change._newValue)) {
				element.mdfSetValue(name, change._newValue);
			}
			return;
		}
		Collection<Object> values = (Collection<Object>) element.mdfGetValue(name);
		if (values == null) {
			return;
		}
		// List case, by the old and new values. Both given: replace at the position. New only:
		// insert, with the index clamped, so position 5 on a list of size 3 inserts at 3. Old
		// only: remove at the position if it holds the old value, else remove the first equal
		// entry.
		if (change._position >= 0 && values instanceof List) {
			List<Object> list = (List<Object>) values;
			int position = change._position;
			if (change._oldValue != null && change._newValue != null) {
				// A replacement beyond the end of the list is dropped.
				if (position < list.size()) {
					list.set(position, change._newValue);
				}
			} else if (change._newValue != null) {
				list.add(Math.min(position, list.size()), change._newValue);
			} else if (position < list.size() && ObjectUtils.equalsSafely(list.get(position), change._oldValue)) {
				list.remove(position);
			} else {
				list.remove(change._oldValue);
			}
			return;
		}
		// Unordered collections get the remove first and then the add, and a value already present
		// is not added twice.
		if (change._oldValue != null) {
			values.remove(change._oldValue);
		}
		if (change._newValue != null && !values.contains(change._newValue)) {
			values.add(change._newValue);
		}
	}

	/**
	 * Repeats the relation change on the element of the target container.
	 */
	@SuppressWarnings("unchecked")
	private static void applyRelationChange(MContainer<?> trigger, MContainer<?> target, MDFObject element,
			MDFRelationChange<?> change) {
		String role = change._oppositeRoleName;
		// Only the new opposite may be cloned into the target; the old one must already have a
		// reuse there.
		MDFObject oldOpposite = mapOpposite(trigger, target, change._oldOpposite, false);
		MDFObject newOpposite = mapOpposite(trigger, target, change._newOpposite, true);
		// If either end cannot be mapped, the whole change is skipped and the target stays
		// untouched.
		if ((change._oldOpposite != null && oldOpposite == null) || (change._newOpposite != null && newOpposite == null)) {
			// an end without a counterpart in the target container cannot be repeated
			return;
		}
		Object value = element.mdfGetValue(role);
		if (value instanceof Collection) {
			Collection<Object> values = (Collection<Object>) value;
			if (oldOpposite != null) {
				values.remove(oldOpposite);
			}
			if (newOpposite != null && !values.contains(newOpposite)) {
				if (change._position >= 0 && values instanceof List) {
					List<Object> list = (List<Object>) values;
					list.add(Math.min(change._position, list.size()), newOpposite);
				} else {
					values.add(newOpposite);
				}
			}
		} else if (value != newOpposite) {
			element.mdfSetValue(role, newOpposite);
		}
	}

	/**
	 * The opposite to use in the target container: for an element inside the trigger container
	 * (or a container below it) its reuse in the target container, for any other element the
	 * element itself. A new composite child without a reuse in the target container is cloned
	 * into it when cloneIfMissing is set.
	 */
	private static MDFObject mapOpposite(MContainer<?> trigger, MContainer<?> target, MDFObject opposite,
			boolean cloneIfMissing) {
		if (opposite == null) {
			return null;
		}
		// Elements outside the trigger's subtree are shared, so the same object is linked in the
		// target.
		if (!isInside(trigger, opposite.mdfGetMDFContainer())) {
			return opposite;
		}
		MDFObject reuse = MDFObjectUtil.findReuseInContainer(target, opposite);
		// Cloning happens only for an opposite held directly by the trigger, not for one in a
		// container below it.
		if (reuse == null && cloneIfMissing && opposite.mdfGetMDFContainer() == trigger) {
			reuse = opposite.mdfClone(true, true, true, false, true, true, null, null, target, null);
		}
		return reuse;
	}

	/**
	 * @return true if the container is the trigger or lies below it
	 */
	private static boolean isInside(MContainer<?> trigger, MContainer<?> container) {
		// The trigger itself counts as inside, and a null container is outside.
		for (MContainer<?> current = container; current != null; current = current.mdfGetParentContainer()) {
			if (current == trigger) {
				return true;
			}
		}
		return false;
	}
}
