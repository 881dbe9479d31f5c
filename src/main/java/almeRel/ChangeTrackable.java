package almeRel;

import com.elredor.generalStore.model.MDFOwnershipEnum;

/**
 * Keeps the repository state of an artefact: the object status flags (lock, check-out, revision,
 * reuse and scope states), which are stored with the artefact and written to delta models, plus
 * the runtime states removed, ownership and the cached object access rights.
 * 
 * <p>
 * Every change of a status flag is reported to {@link #logFlagSet(int, boolean, boolean)} (for
 * undo) and {@link #notifyFlagSet(int, boolean, boolean)} (for listeners) with the flag's bit as
 * its id; subclasses connect both to their repository.
 */
public abstract class ChangeTrackable {

	/** The artefact is locked. */
	public static final int FLAG_LOCKED = 1;

	/** The artefact was changed since it was loaded. */
	public static final int FLAG_CHANGED = 2;

	/** The artefact was changed while access checks were disabled. */
	public static final int FLAG_DISABLED_CHECK_ACCESS = 4;

	/** The artefact lies inside the active scope. */
	public static final int FLAG_IN_SCOPE = 8;

	/** The artefact lies on the boundary of the active scope. */
	public static final int FLAG_IN_SCOPE_BOUNDARY = 16;

	/** The artefact is checked out (or new). */
	public static final int FLAG_CHECKED_OUT = 32;

	/** The artefact is the newest revision. */
	public static final int FLAG_NEWEST_REVISION = 64;

	/** The artefact lies outside the active scope but can be navigated to. */
	public static final int FLAG_OUT_OF_SCOPE_NAVIGABLE = 128;

	/** The artefact is part of a tree that is being deleted. */
	public static final int FLAG_SCHEDULED_FOR_REMOVE = 512;

	/** The artefact is checked out in the database. */
	public static final int FLAG_CHECKED_OUT_IN_DATABASE = 1024;

	/** The artefact is a shared object. */
	public static final int FLAG_SHARED_OBJECT = 2048;

	/** The artefact was deleted and created again in this workspace. */
	public static final int FLAG_RECREATED_LOCALLY = 8192;

	/** The artefact holds a shared lock. */
	public static final int FLAG_SHARED_LOCKED = 131072;

	/** The artefact has reuses. */
	public static final int FLAG_HAS_REUSE = 1048576;

	/** The artefact has reuses the current user cannot see. */
	public static final int FLAG_INVISIBLE_REUSE = 2097152;

	/** A new artefact is checked out and the newest revision. */
	public static final int DEFAULT_STATUS_FLAGS = FLAG_CHECKED_OUT | FLAG_NEWEST_REVISION;

	/**
	 * New artefacts start as checked out and newest revision. setObjectStatusFlags replaces this
	 * value without any undo entry.
	 */
	private int _statusFlags = DEFAULT_STATUS_FLAGS;

	private boolean _removed = false;

	/**
	 * Both access caches start as permitted until a subclass stores a real check result.
	 */
	private boolean _readAccessCached = true;

	private boolean _writeAccessCached = true;

	/**
	 * -1 means the artefact was not stored in a database.
	 */
	private long _primaryKey = -1L;

	/**
	 * Never null: setOwnership maps null to this value.
	 */
	private MDFOwnershipEnum _ownership = MDFOwnershipEnum.ARTIFACT_HAS_NO_OWNERSHIP;

	// ------------------------------------------------------------ status flags

	/**
	 * @return all object status flags as one int.
	 */
	public int getObjectStatusFlags() {
		return _statusFlags;
	}

	/**
	 * Replaces all object status flags without undo logging and without notification, e.g. when
	 * the artefact is read from a serialized model.
	 */
	public void setObjectStatusFlags(int statusFlags) {
		_statusFlags = statusFlags;
	}

	/**
	 * Takes over all object status flags, e.g. from a delta model; each flag that changes is logged
	 * and notified like a single flag change.
	 */
	public void setFlags(int statusFlags) {
		// XOR keeps only the bits that differ. For example, current 96 (checked out and newest
		// revision) and new 97 give changed = 1, so only FLAG_LOCKED is logged and notified.
		int changed = _statusFlags ^ statusFlags;
		// Walks all 32 bits, including the sign bit. Shifting 1 << 31 once more yields 0, which
		// ends the loop.
		for (int bit = 1; bit != 0; bit <<= 1) {
			if ((changed & bit) != 0) {
				// Goes through setFlag so that each changed bit gets its own undo entry and
				// notification. Bits without a named constant are taken over too.
				setFlag(bit, FlagUtil.hasFlag(statusFlags, bit));
			}
		}
	}

	/**
	 * @return true if the status flag with the given bit is set.
	 */
	public boolean hasFlag(int flag) {
		return FlagUtil.hasFlag(_statusFlags, flag);
	}

	/**
	 * Sets or clears the status flag with the given bit; a real change is logged for undo and
	 * notified. Undo and redo restore flags through this method.
	 */
	public void setFlag(int flag, boolean value) {
		boolean oldValue = hasFlag(flag);
		// A call that changes nothing writes no undo entry and sends no notification. Undo and
		// redo rely on this.
		if (oldValue == value) {
			return;
		}
		// The flags are updated before logging and notification, so undo and listeners see the new
		// state through hasFlag.
		_statusFlags = value ? FlagUtil.setFlag(_statusFlags, flag) : FlagUtil.clearFlag(_statusFlags, flag);
		logFlagSet(flag, oldValue, value);
		notifyFlagSet(flag, oldValue, value);
	}

	/**
	 * Records a flag change for undo; does nothing here.
	 */
	protected void logFlagSet(int flagId, boolean oldValue, boolean newValue) {
	}

	/**
	 * Tells listeners about a flag change; does nothing here.
	 */
	protected void notifyFlagSet(int flagId, boolean oldValue, boolean newValue) {
	}

	public boolean isLocked() {
		return hasFlag(FLAG_LOCKED);
	}

	public void setLockStatus(boolean locked) {
		setFlag(FLAG_LOCKED, locked);
	}

	public boolean isSharedLocked() {
		return hasFlag(FLAG_SHARED_LOCKED);
	}

	public void setSharedLockStatus(boolean sharedLocked) {
		setFlag(FLAG_SHARED_LOCKED, sharedLocked);
	}

	public boolean isCheckedout() {
		return hasFlag(FLAG_CHECKED_OUT);
	}

	public void setCheckoutStatus(boolean checkedOut) {
		setFlag(FLAG_CHECKED_OUT, checkedOut);
	}

	public boolean isCheckedoutInDatabase() {
		return hasFlag(FLAG_CHECKED_OUT_IN_DATABASE);
	}

	public void setDBCheckoutStatus(boolean checkedOutInDatabase) {
		setFlag(FLAG_CHECKED_OUT_IN_DATABASE, checkedOutInDatabase);
	}

	public boolean isNewestRevision() {
		return hasFlag(FLAG_NEWEST_REVISION);
	}

	public void setNewestRevisionStatus(boolean newestRevision) {
		setFlag(FLAG_NEWEST_REVISION, newestRevision);
	}

	public boolean isRecreatedLocally() {
		return hasFlag(FLAG_RECREATED_LOCALLY);
	}

	public void setRecreatedLocallyStatus(boolean recreatedLocally) {
		setFlag(FLAG_RECREATED_LOCALLY, recreatedLocally);
	}

	public void setSharedObject(boolean sharedObject) {
		setFlag(FLAG_SHARED_OBJECT, sharedObject);
	}

	public boolean isScheduledForRemove() {
		return hasFlag(FLAG_SCHEDULED_FOR_REMOVE);
	}

	public void setScheduledForRemove(boolean scheduledForRemove) {
		setFlag(FLAG_SCHEDULED_FOR_REMOVE, scheduledForRemove);
	}

	public void setChanged(boolean changed) {
		setFlag(FLAG_CHANGED, changed);
	}

	public void setDisabledCheckAccessStatus(boolean disabledCheckAccess) {
		setFlag(FLAG_DISABLED_CHECK_ACCESS, disabledCheckAccess);
	}

	public boolean hasReuse() {
		return hasFlag(FLAG_HAS_REUSE);
	}

	public void setHasReuse(boolean hasReuse) {
		setFlag(FLAG_HAS_REUSE, hasReuse);
	}

	public boolean hasInvisibleReuse() {
		return hasFlag(FLAG_INVISIBLE_REUSE);
	}

	public void setInvisibleReuse(boolean invisibleReuse) {
		setFlag(FLAG_INVISIBLE_REUSE, invisibleReuse);
	}

	public boolean isInScope() {
		return hasFlag(FLAG_IN_SCOPE);
	}

	public void setInScope(boolean inScope) {
		setFlag(FLAG_IN_SCOPE, inScope);
	}

	public boolean isInScopeBoundary() {
		return hasFlag(FLAG_IN_SCOPE_BOUNDARY);
	}

	public void setInScopeBoundary(boolean inScopeBoundary) {
		setFlag(FLAG_IN_SCOPE_BOUNDARY, inScopeBoundary);
	}

	public boolean isOutOfScopeNavigable() {
		return hasFlag(FLAG_OUT_OF_SCOPE_NAVIGABLE);
	}

	public void setOutOfScopeNavigable(boolean outOfScopeNavigable) {
		setFlag(FLAG_OUT_OF_SCOPE_NAVIGABLE, outOfScopeNavigable);
	}

	// ------------------------------------------------------------ runtime states

	/**
	 * @return true once the artefact was removed from the repository (and not restored by undo).
	 */
	public boolean isRemoved() {
		return _removed;
	}

	public void setRemoved(boolean removed) {
		// Not a status flag: changes here are neither logged for undo nor notified.
		_removed = removed;
	}

	/**
	 * @return the database key of the artefact, -1 if it was not stored in a database.
	 */
	public long getPrimaryKey() {
		return _primaryKey;
	}

	/**
	 * @return the ownership of the artefact itself.
	 */
	public MDFOwnershipEnum getOwnership() {
		return _ownership;
	}

	public void setOwnership(MDFOwnershipEnum ownership) {
		// Null is stored as ARTIFACT_HAS_NO_OWNERSHIP, so getOwnership never returns null.
		_ownership = ownership == null ? MDFOwnershipEnum.ARTIFACT_HAS_NO_OWNERSHIP : ownership;
	}

	// ------------------------------------------------------------ cached object access rights

	/**
	 * @return the cached right of the current user to read the artefact.
	 */
	public boolean hasReadAccessCached() {
		return _readAccessCached;
	}

	protected void setReadAccessCache(boolean accessPermitted) {
		_readAccessCached = accessPermitted;
	}

	/**
	 * @return the cached right of the current user to change the artefact.
	 */
	protected boolean hasWriteAccessCached() {
		return _writeAccessCached;
	}

	protected void setWriteAccessCached(boolean accessPermitted) {
		_writeAccessCached = accessPermitted;
	}
}
