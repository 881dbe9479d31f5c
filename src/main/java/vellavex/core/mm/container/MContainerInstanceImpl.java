/*
 * A container instance linked to one container type. Morphing to another revision and branch swaps
 * that type for a reused or cloned one and refreshes the UUIDs of the root and contained objects.
 * Attaching to a parent assigns a local reuse sequence one above any sibling of the same type, and
 * removal detaches the instance from its type, parent, children and the package's reuse registry.
 */
package vellavex.core.mm.container;

import vellavex.utilities.ObjectUtils;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.undo.MDFUndoManager;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MContainerInstanceImpl<T_RootType extends MDFObject> extends MContainerImpl<T_RootType>
		implements MContainerInstance<T_RootType> {

	private MContainerType<T_RootType> containerType;
	/**
	 * Set when the parent is cleared, so the next attach recomputes the reuse sequence although
	 * one was assigned.
	 */
	private boolean reuseSequencePending = false;

	public MContainerInstanceImpl(Class<T_RootType> rootType, MDFOutermostPackage packagedefinition) {
		super(rootType, packagedefinition);

	}

	/**
	 * A given sequence of zero or more is kept on the next attach unless the instance was detached
	 * in between.
	 */
	public MContainerInstanceImpl(Class<T_RootType> rootType, MDFOutermostPackage packagedefinition, String uuid,
			int sequence) {
		super(rootType, packagedefinition);
		this._uuid = uuid;
		this._localReuseSequence = sequence;
	}

	@Override
	public MContainerType<T_RootType> mdfGetContainerType() {
		return this.containerType;
	}

	public void mdfSetContainerType(MContainerType<T_RootType> m2MContainerTypeImpl) {
		this.containerType = m2MContainerTypeImpl;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T_DestinationRootType extends MDFObject> MContainerInstance<T_DestinationRootType> castTo(
			Class<T_DestinationRootType> destinationClass) {
		return (MContainerInstance<T_DestinationRootType>) super.castTo(destinationClass);
	}

	@Override
	public MContainerType<T_RootType> mdfCreateContainerType() {
		// A new type is made only with a root present and no type set; otherwise the current type,
		// possibly null, is returned.
		if (mdfGetRoot() != null && mdfGetContainerType() == null) {
			MContainerType<T_RootType> newContainerType = (MContainerType<T_RootType>) new MContainerTypeImpl<T_RootType>(
					mdfGetRootType(), mdfGetOutermostPackage());
			newContainerType.mdfAddInstance(this);
			return newContainerType;
		} else {
			return mdfGetContainerType();
		}

	}

	@Override
	public MContainerInstance<T_RootType> clone() {
		MContainerInstanceImpl<T_RootType> cloned = (MContainerInstanceImpl<T_RootType>) super.clone();
		cloned.containerType = null;
		return cloned;
	}

	@Override
	public boolean mdfMorphToRevisionBranch(String revision, String branch, boolean onlyContainerType) {
		// An unchanged revision and branch return false without touching the package;
		// containerType must not be null here.
		if (ObjectUtils.equalsSafely(this.containerType.mdfGetRevision(), revision)
				&& ObjectUtils.equalsSafely(this.containerType.mdfGetBranch(), branch)) {
			// already set. nothing to do here
			return false;
		}
		MContainerType<?> ct;
		// Lock-state checks are off for the whole morph and the previous setting comes back in
		// finally, even on an exception.
		boolean oldLockCheck = ((MDFOutermostPackageImpl) mdfGetOutermostPackage()).isCheckLockState();
		try {
			((MDFOutermostPackageImpl) mdfGetOutermostPackage()).setCheckLockState(false);
			if (!onlyContainerType) {
				// backup current containerType
				MContainerTypeImpl<T_RootType> oldCt = (MContainerTypeImpl<T_RootType>) this.containerType;
				// do we already instanciated this new containerType?
				oldCt.mdfRemoveInstance(this);
				ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(oldCt.getUUID());
				composedUUID.setRevision(revision);
				composedUUID.setBranchUUID(branch);
				String newUUID = composedUUID.toString();
				// The new UUID is the old one with revision and branch replaced; an existing
				// reusable type under it is shared instead of cloned.
				ct = mdfGetOutermostPackage().getReusableContainerByUUID(newUUID);
				if (ct != null) {
					// use already created instance
					this.containerType = ct.castTo(mdfGetRootType());
				} else {
					// create a new one
					this.containerType = oldCt.clone();
					this.containerType.setUUID(newUUID);
					this.containerType.mdfSetRevision(revision);
					this.containerType.mdfSetBranch(branch);
					mdfGetOutermostPackage().addReusableContainer(this.containerType);
				}
				if (oldCt.mdfGetChildContainer().size() == 0 && oldCt.mdfGetInstances().size() == 0
						&& oldCt.mdfGetContained().size() == 0) {
					mdfGetOutermostPackage().removeReusableContainer(oldCt);
				}
				((MContainerTypeImpl<T_RootType>) this.containerType).mdfInternalAddInstance(this);
				// Root and every contained object refresh their container-based UUIDs only after
				// the new type is in place.
				MDFObject root1 = mdfGetRoot();
				if (root1 != null) {
					((MDFObjectImpl) root1).mdfUpdateUUIDForContainer();
				}
				for (MDFObject o : mdfGetContained()) {
					((MDFObjectImpl) o).mdfUpdateUUIDForContainer();
				}
				return true;
			} else {
				// morph the container type itself
				ct = containerType;
				// Here the type object itself is morphed, and this instance keeps the same type
				// reference.
				ct.mdfMorphToRevisionBranch(revision, branch, true);
				return true;
			}
		} finally {
			((MDFOutermostPackageImpl) mdfGetOutermostPackage()).setCheckLockState(oldLockCheck);
		}
	}

	@Override
	public void mdfInternalRemoveContainer() {
		if (containerType != null) {
			MContainerTypeImpl<T_RootType> m2mContainerTypeImpl = (MContainerTypeImpl<T_RootType>) containerType;
			m2mContainerTypeImpl.mdfRemoveInstance(this);

		}
		this.mdfSetParentContainer(null);
		// Copied to an array first because mdfGetChildContainer is a view of the live set that
		// mdfRemoveChildContainer changes.
		for (MContainer<?> container : this.mdfGetChildContainer().toArray(new MContainer<?>[0])) {
			this.mdfRemoveChildContainer(container);
		}

		mdfGetOutermostPackage().removeReusedContainer(this);
	}

	@Override
	public void mdfSetParentContainer(MContainer<?> container) {

		MDFUndoManager undoManager = ((MDFOutermostPackageImpl) mdfGetOutermostPackage()).getUndoManager();
		if (container != null) {
			// Example: siblings of the same type with sequences 0 and 2 give 3; with no such
			// sibling the result is -1 + 1 = 0.
			if (mdfGetLocalReuseSequence() < 0 || reuseSequencePending) {
				int reuseSequence = -1;
				// recalculate only outside of undo/redo
				if (((MDFOutermostPackageImpl) mdfGetOutermostPackage()).isRecalculateLocalReuseSequences()
						&& (undoManager == null
								|| (!undoManager.isUndoing() && !undoManager.isRedoing()))) {
					for (MContainer<?> p : container.mdfGetChildContainer()) {
						MContainerType<?> pType = p.mdfGetContainerType();
						// Siblings match only by the identical type object, not by equal UUIDs.
						if (containerType == pType) {
							reuseSequence = Math.max(p.mdfGetLocalReuseSequence(), reuseSequence);
						}
					}
					reuseSequence++;
					mdfSetLocalReuseSequence(reuseSequence);
					if (mdfGetRoot() != null) {
						((MDFObjectImpl) mdfGetRoot()).mdfChangeLocalReuseSequence(reuseSequence);
					}
				} else {
					// During undo/redo or without recalculation the sequence is read from the
					// root's UUID; without a root the stored value stays.
					if (mdfGetRoot() != null) {
						mdfSetLocalReuseSequence(
								ComposedUUIDParser.extractLocalReuseSequence(mdfGetRoot().getUUID()));
					}
				}
			}
			reuseSequencePending = false;
		} else {
			reuseSequencePending = true;
		}

		super.mdfSetParentContainer(container);
	}
}
