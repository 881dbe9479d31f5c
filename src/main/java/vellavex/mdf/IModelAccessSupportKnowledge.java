package vellavex.mdf;

/**
 * Capability flags of a repository connection. Callers check these flags before using optional
 * features.
 */
public interface IModelAccessSupportKnowledge {

	/**
	 * True if the repository stores preferences.
	 */
	boolean isPreferencesSupported();

	/**
	 * True if reusage of objects is supported.
	 */
	boolean hasReusageSupported();

	boolean hasRevisionSupport();

	boolean hasBranchSupport();

	boolean hasBaseliningSupport();

	boolean hasCommitSupport();

	/**
	 * @return TRUE, if the connection supports locking.
	 */
	boolean hasLockSupport();

	/**
	 * 
	 * @return true if {@link IDynamicLoadService} is supported
	 */
	boolean isDynamicLoadSupported();

	/**
	 * @return true if {@link IDynamicLoadService} is activated
	 */
	boolean isDynamicLoadActive();

	/**
	 * True if searching by date is supported.
	 */
	boolean hasSearchDateSupport();

	/**
	 * If TRUE, the MDFOutermostPackage can return a commit history
	 */
	boolean hasCommitHistorySupport();

	/**
	 * If TRUE, the MDFOutermostPackage can return a version history
	 */
	boolean hasVersionHistorySupport();

	/**
	 * If TRUE, working copies can be saved to an external path
	 */
	boolean hasExternalWorkingCopySupport();

	/**
	 * Whether changes of the given context need to be merged through the local delta
	 */
	boolean needToMergeThroughLocalDelta(String contextName);

	/**
	 * TRUE, the Repository has model management features.
	 */
	boolean hasModelManagementSupport();

	/**
	 * True if searching in history is supported.
	 */
	boolean hasHistorySearchSupport();


	/**
	 * Determines if a server connection exists
	 */
	boolean isServerConnection();

	/**
	 * Max length for user name.
	 */
	public int getMaxLengthOfUserName();

	/**
	 * Max length for user password.
	 */
	public int getMaxLengthOfUserPassword();

	/**
	 * @return true, if the model itself handles the update before lock
	 */
	public boolean handlesUpdateBeforeLockAutomatically();

	/**
	 * @return true, if model supports repositoryModelAdapter.rollback  to undo changes.
	 */
	public boolean supportsLocalRestoreIllegalModelChanges();

	/**
	 * True if reused objects can be checked in without holding a lock.
	 */
	boolean supportsCheckinReuseWithoutLock();
	
}
