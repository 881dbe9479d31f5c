package vellavex.mdf;

import vellavex.authentication.ILogin;
import vellavex.core.mm.container.MContainerInstance;
import vellavex.core.mm.container.MContainerType;
import vellavex.deltamodel.IDeltaModel;
import vellavex.mdf.dblayer.IDynamicLoadService;
import vellavex.mdf.filesupport.IMDFFileManager;
import vellavex.uuid.ComposedUUID;

import java.util.Collection;
import java.util.Map;

import almeRel.ModelContextBase;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

import ru.jallezo.mdf.ext.IExecutionWithIgnoreCheckInStatesAndLocks;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.UpdateConflictResult;

/**
 * Model access is the base Provider to work with model elements.
 * 
 * @param <T_ModelType>
 * @param <T_ElementType>
 */
public interface IMDFModelAccess <T_ModelType, T_ElementType> {

	
	/**
	 * Returns the model element with the given uuid.
	 * 
	 * @param uuid
	 *            The uuid of the model element to look for
	 * @return The model element or null, if no such element exists
	 */
	public T_ElementType getModelGObjectByUUID(String uuid);

	/**
	 * Loads the container from DB with calling method of MDFOutermostPackage
	 * without UpdateTree.
	 * 
	 * @param uuid
	 * @param contextUUID
	 * @param container
	 * @return the loaded container
	 */
	@Deprecated
	public MDFObject loadContainer(String uuid, String contextUUID,
			MContainerInstance<?> container);

	/**
	 * Loads the {@link MDFObject}s from DB with the calling method of
	 * {@link MDFOutermostPackage}.
	 * 
	 * @param mdfObjectProxies
	 * 
	 * @return Loaded elements
	 */
	public MDFObject[] loadMDFObjectProxies(MDFObjectProxy parent, String role, String metaType, MDFObjectProxy[] mdfObjectProxies);

	/**
	 * Loads {@link MDFObject}s from DB with the calling method of
	 * {@link MDFOutermostPackage} without UpdateTree.
	 */
	public void loadMDFObjectProxies(
			IAdaptable caller,
			MDFObjectProxy[] mdfObjectProxies
		);

	/**
	 * @return Returns the {@link IDynamicLoadService}.
	 */
	public IDynamicLoadService getDynamicLoadService();
	
	/**
	 * In offline mode no server connection is used.
	 */
	public boolean isInOfflineMode();

	/**
	 * 
	 * @return true, if the current mdfobject is locked by current user
	 */
	public boolean isLockedByCurrentUser(String mdfObjectUUID);

	/**
	 * @return true, if the current mdfobject is shared locked by current user
	 */
	public boolean isSharedLockedByCurrentUser(String mdfObjectUUID);

	/**
	 * 
	 * @return true, if the current mdfobjet is shared locked from another user
	 */
	public boolean isSharedLockedByOtherUser(String mdfObjectUUID);

	/**
	 * 
	 * @return true, if the mdfobject is new (even, if the container is on the
	 *         way to be created)
	 */
	public boolean isNewObject(String mdfObjectUUID);

	/**
	 * @return a {@link Map} of the elements which are exclusively locked by
	 *         the current user
	 */
	public Map<String, T_ElementType> getOwnExclusiveLockObjects();
	
	/**
	 * The model context the access currently works in.
	 */
	public ModelContextBase getContext();
	
	public void setContext(ModelContextBase context);

	/**
	 * True if the given artefact root is reused elsewhere.
	 */
	public boolean hasReusages(MDFObject rootForArtefact);
	
	/**
	 * Notifies the access that the container of the given object changed.
	 */
	public void containerChanged(MDFObject mdfObject);

	public IMDFFileManager getFileManager();
	
	/**
	 * Loads all instances of the given type recursively
	 */
	public void loadAllOfType(Class<?> objectType, IProgressMonitor progressMonitor) throws Exception;
	
	/**
	 * Login of the current connection.
	 */
	public ILogin getLoginInfo();
	
	/**
	 * The unique path is built from the login. Local changes are included unless
	 * ignoreLocalChanges is set.
	 */
	public String getUniquePath(ILogin loginInfo, boolean ignoreLocalChanges);

	/**
	 * A hint that the subtree under the container is about to be traversed, for example to
	 * prefetch it.
	 */
	public void hintSubtreeTraverse(MDFObject container);

	public boolean isConnected();

	/**
	 * Requests locks on the given UUIDs. The returned status reports success or failure.
	 */
	IStatus requestOwnership(Collection<String> uuidsToLock);
	
	/**
	 * Releases locks on the given UUIDs. The returned status reports the outcome.
	 */
	IStatus releaseOwnership(Collection<String> uuidsToRelease);
		
	/**
	 * Locks after an operation and checks for conflicts.
	 */
	IStatus performPostOperationLockWithConflictCheck(IExecutionWithIgnoreCheckInStatesAndLocks execution);
	
	/**
	 * Applies the chosen conflict resolution after a failed lock.
	 */
	IStatus performPostOperationUpdateAfterConflict(UpdateConflictResult conflictResult);

	/**
	 * @return <code>true</code>, if this system requires the lock mechanism
	 *         that supports undo after the lock, <code>false</code> otherwise.
	 */
	boolean supportsUndoAfterLock();

	/**
	 * Called before a container of the given type is instantiated.
	 */
	void prepareContainerTypeInstantiation(MContainerType<?> containerType);
	
	/**
	 * True when the loaded model is a historic version and not the current one.
	 */
	boolean isHistoricVersion();
	
	/**
	 * Describes which repository features this connection supports.
	 */
	IModelAccessSupportKnowledge getDatabaseSupportKnowledge();

	IDeltaModel getDeltaModel();

	/**
	 * Returns a {@link ComposedUUID} with fresh uuids. This is used, when an
	 * object is reused - either because the object is logically an already
	 * existing object of the current repository or when the object is copied.
	 * <p>
	 * @param mdfObject The object to prepare reusage
	 * @param containerWithMcRevision The container to calculate the new UUID in
	 * @param reusingContainer The container that reuses the object
	 * @return A new UUID
	 */
	ComposedUUID getNewVersionIdForPrepareForReusage(MDFObject mdfObject,
			MContainerType<?> containerWithMcRevision, MDFObject reusingContainer);
}
