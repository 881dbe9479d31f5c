/*
 * Compares two composed UUIDs, mostly given as strings and parsed first, to tell which of their
 * parts differ: object, branch, revision, context or local reuse sequence. Most checks require the
 * same object UUID and then compare one other part, using a local null-safe string comparison
 * where that part may be null. isCheckout combines these into a rule for one revision step or a
 * new branch.
 */
package vellavex.mdf.util;

import vellavex.utilities.ObjectUtils;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;

public class UUIDCompareUtil {

    /**
     * 
     * @param pOldUUID
     * @param pNewUUID
     * @return <code>true</code> iff the given UUIDs belong to the same object
     *         but have different branches.
     */
    public static boolean isBranchChanged(String pOldUUID, String pNewUUID) {
	return isBranchChanged(ComposedUUIDParser.parseComposedUUID(pOldUUID),
		ComposedUUIDParser.parseComposedUUID(pNewUUID));
    }

    /**
     * 
     * @param pOldUUID
     * @param pNewUUID
     * @return <code>true</code> iff the given UUIDs belong to the same object
     *         but have different branches.
     */
    public static boolean isBranchChanged(ComposedUUID pOldUUID, ComposedUUID pNewUUID) {
	// Object UUIDs are compared with equals, so the old one must be non-null; branch UUIDs may be
	// null.
	boolean isCorresponding = pOldUUID.getObjectUUID().equals(pNewUUID.getObjectUUID());
	boolean isBranchEqual = equalsNullSafe(pOldUUID.getBranchUUID(), pNewUUID.getBranchUUID());
	// Object X on branches b1 and b2 gives true; objects X and Y give false whatever their
	// branches.
	if (isCorresponding && !isBranchEqual) {
	    return true;
	} else {
	    return false;
	}
    }
    
    private static boolean equalsNullSafe(String pString1, String pString2) {
	// Two nulls count as equal; one null against a non-null counts as different.
	return pString1 == null ? pString2 == null : (pString2 == null ? false : pString1.equals(pString2));
    }

    public static boolean isRevisionChanged(String pOldUUID, String pNewUUID) {
	return isRevisionChanged(ComposedUUIDParser.parseComposedUUID(pOldUUID),
		ComposedUUIDParser.parseComposedUUID(pNewUUID));
    }

    public static boolean isRevisionChanged(ComposedUUID pOldUUID, ComposedUUID pNewUUID) {
	boolean isCorresponding = pOldUUID.getObjectUUID().equals(pNewUUID.getObjectUUID());
	// Revisions are compared as strings, null-safely, not as numbers.
	boolean isRevisionEqual = equalsNullSafe(pOldUUID.getRevision(), pNewUUID.getRevision());
	if (isCorresponding && !isRevisionEqual) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * 
     * @param pOldUUID
     * @param pNewUUID
     * @return <code>true</code> iff the given UUIDs belong to the the same type
     *         of object.
     */
    public static boolean isOfSameTypeUUID(String pOldUUID, String pNewUUID) {
	ComposedUUID oldUUID = ComposedUUIDParser.parseComposedUUID(pOldUUID);
	ComposedUUID newUUID = ComposedUUIDParser.parseComposedUUID(pNewUUID);
	// Only the object UUIDs are compared; branch, revision and context are ignored.
	return oldUUID.getObjectUUID().equals(newUUID.getObjectUUID());
    }

    public static boolean isReusageContainerChanged(String pOldUUID, String pNewUUID) {
	ComposedUUID oldUUID = ComposedUUIDParser.parseComposedUUID(pOldUUID);
	ComposedUUID newUUID = ComposedUUIDParser.parseComposedUUID(pNewUUID);
	boolean isCorresponding = oldUUID.getObjectUUID().equals(newUUID.getObjectUUID());
	boolean isReUSageEqual = equalsNullSafe(oldUUID.getContextUUID(), newUUID.getContextUUID());
	if (isCorresponding && !isReUSageEqual) {
	    return true;
	} else {
	    return false;
	}
    }
    
    public static boolean isCheckout(String pOldUUID, String pNewUUID) {
	ComposedUUID oldUUID = ComposedUUIDParser.parseComposedUUID(pOldUUID);
	ComposedUUID newUUID = ComposedUUIDParser.parseComposedUUID(pNewUUID);
	// Context and object must both match; context is compared with equals here, so the old context
	// UUID must be non-null.
	if (!oldUUID.getContextUUID().equals(newUUID.getContextUUID())) {
	    return false;
	}
	if (!oldUUID.getObjectUUID().equals(newUUID.getObjectUUID())) {
	    return false;
	}
	// Revision 3 followed by 4 is a checkout whatever the branch; otherwise a branch change counts
	// only when the new revision is 0, e.g. old revision 5 on b1 and new revision 0 on b2.
	if (oldUUID.getRevisionAsNumber() == (newUUID.getRevisionAsNumber() - 1)) {
	    return true;
	} else {
	    if (!oldUUID.getBranchUUID().equals(newUUID.getBranchUUID())) {
		if (newUUID.getRevisionAsNumber() == 0) {
		    return true;
		}
	    }
	}
	return false;
    }
    
    
    public static boolean isDifferentObject(ComposedUUID uuid1, ComposedUUID uuid2) {
	return !(uuid1.getObjectUUID().equals(uuid2.getObjectUUID()));
    }

    public static boolean isDifferentRevisionOrBranch(ComposedUUID uuid1, ComposedUUID uuid2) {
	// Both checks require the same object, so different objects always give false.
	if (isBranchChanged(uuid1, uuid2) || isRevisionChanged(uuid1, uuid2)) {
	    return true;
	}
	return false;
    }		       

    public static boolean isDifferentContext(ComposedUUID uuid1, ComposedUUID uuid2) {
	return !(ObjectUtils.equalsSafely(uuid1.getContextUUID(), uuid2.getContextUUID()));
    }
    
    public static boolean isDifferentLrs(ComposedUUID uuid1, ComposedUUID uuid2) {
	// The object UUID is not compared; the version ID and context UUID must match while the
	// sequences differ.
	if ((uuid1.getLocalReuseSequence() != uuid2.getLocalReuseSequence())
		&& (uuid1.getVersionID().equals(uuid2.getVersionID()))
		&& (uuid1.getContextUUID().equals(uuid2.getContextUUID()))) {
	    return true;
	}
	return false;
    }		       

	 
    
}
