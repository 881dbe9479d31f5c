/*
 * Drops an object only when it is locked and the model access of its outermost package reports the
 * lock as not held by the current user; unlocked objects and the user's own locks pass unchanged.
 */
package vellavex.mdf.util.filter;

import vellavex.mdf.IMDFModelAccess;

import java.util.Set;

import javax.jmi.reflect.RefObject;

import almeRel.ChangeTrackable;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * This filter removes objects that are locked by another user.
 */
public class LockedByOtherUserFilter implements IFilterExtension {

    @Override
    public RefObject filter(RefObject pObject, Set<RefObject> pVisitedObjects) {
	IMDFModelAccess db = ((MDFObject) pObject).mdfGetOutermostPackage().getDB();
	if (((ChangeTrackable) pObject).isLocked()) {
	    if (!db.isLockedByCurrentUser(pObject.getXMIID())) {
		return null;
	    }
	}
	return pObject;
    }

}
