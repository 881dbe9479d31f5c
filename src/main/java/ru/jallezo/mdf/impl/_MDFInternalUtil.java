/*
 * Records the lock state an object needs for reuse, but only when a result holder exists and both
 * access and lock checks are on. A checked-out object without a tree lock is recorded as
 * TREE_LOCKED, and an object that is not checked out is recorded as SHARED_TREE_LOCKED unless it
 * already has that lock or the database supports check-in reuse without locks.
 */
package ru.jallezo.mdf.impl;

import vellavex.mdf.modification.ModifiableState;
import vellavex.mdf.modification.ModifiableUtils;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFObjectWrapper;

public class _MDFInternalUtil {

    public static void evaluateAndAddMissingArtifactStatesForReuse(MDFOutermostPackageImpl imopi, MDFObject mdfobj) {
        // Null or removed objects are ignored, so no lock is recorded for them.
        if (mdfobj == null || mdfobj.mdfIsRemoved()) {
            return;
        }
        
        if (imopi._ignoreCheckInStatedAndLocksResult != null && imopi.isCheckAccess() && imopi.isCheckLockState()) {
            if (mdfobj.isCheckedout() && !ModifiableUtils.isTreeLocked(mdfobj)) {
                imopi._ignoreCheckInStatedAndLocksResult.lockArtefact(
                    MDFObjectWrapper.wrap(mdfobj), ModifiableState.TREE_LOCKED);
            } else if (!mdfobj.isCheckedout() && !ModifiableUtils.isSharedTreeLocked(mdfobj)
                //reuse at repository level does not require shared tree lock by database
                && !imopi.getDB().getDatabaseSupportKnowledge().supportsCheckinReuseWithoutLock()) {
                imopi._ignoreCheckInStatedAndLocksResult.lockArtefact(
                    MDFObjectWrapper.wrap(mdfobj), ModifiableState.SHARED_TREE_LOCKED);
            }
        }
    }
}
