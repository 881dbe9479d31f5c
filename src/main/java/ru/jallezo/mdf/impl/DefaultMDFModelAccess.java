/*
 * Supplies a model access that works without any server or database. Most queries answer with
 * fixed values, such as no connection, no shared locks, every object new and every uuid locked by
 * the current user, and the post-operation hooks report OK. Real work happens in only a few
 * places: the constructor gives the login a fresh data store name, hasReusages inspects the
 * object's container, getFileManager asks the registry, and getNewVersionIdForPrepareForReusage
 * builds a first-revision id. The login and the model context are the only mutable state, and
 * setLogin and setContext replace them.
 */
package ru.jallezo.mdf.impl;

import vellavex.authentication.DefaultLogin;
import vellavex.authentication.ILogin;
import vellavex.core.mm.container.MContainerInstance;
import vellavex.core.mm.container.MContainerType;
import vellavex.deltamodel.IDeltaModel;
import vellavex.mdf.IMDFModelAccess;
import vellavex.mdf.IModelAccessSupportKnowledge;
import vellavex.mdf.MDFObjectProxy;
import vellavex.mdf.dblayer.IDynamicLoadService;
import vellavex.mdf.filesupport.IMDFFileManager;
import vellavex.mdf.filesupport.MDFFileManagerRegistry;
import vellavex.mdf.util.ModelUniquePathUtils;
import vellavex.mdf.util.UUIDFactory;
import vellavex.uuid.ComposedUUID;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import almeRel.ModelContextBase;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import ru.jallezo.mdf.ext.IExecutionWithIgnoreCheckInStatesAndLocks;
import ru.jallezo.mdf.ext.MDFObject;

/**
 * Default implementation of <code>IMDFModelAccess</code>.<br>
 */
@SuppressWarnings("unchecked")
public class DefaultMDFModelAccess<T_ModelType, T_ElementType> implements IMDFModelAccess <T_ModelType, T_ElementType>{
    /**
     * Starts as a DefaultLogin whose data store name the constructor fills; setLogin replaces the
     * whole object, and getLoginInfo then returns the new one instead.
     */
    private ILogin loginInfo = new DefaultLogin();
    /**
     * Null until setContext is called; getContext returns it unchanged.
     */
    private ModelContextBase modelContext;
    
    public DefaultMDFModelAccess() {
        // Each instance gets its own newly created UUID from UUIDFactory as its data store name.
        this.loginInfo.setDataStoreName(UUIDFactory.createUUID());
    }
    
    
    public T_ElementType getModelGObjectByUUID(String uuid){
        return null;
    }

    public IDynamicLoadService getDynamicLoadService() {
        return null;
    }

    public MDFObject loadContainer(String containerTypeUUID, String containerInstanceUUID, MContainerInstance<?> containerInstance) {
        // Container loading always fails here, so callers must not rely on it with this access.
        throw new UnsupportedOperationException("loadContainer is not supported here");
    }

    public MDFObject[] loadMDFObjectProxies(MDFObjectProxy contextObject, String referenceRoleName, String typeName, MDFObjectProxy[] objectProxies) {
        return null;
    }

    public boolean isInOfflineMode() {
        return false;
    }

    public boolean isLockedByCurrentUser(String mdfRelativeUUID) {
        return true;
    }

    public boolean isNewObject(String uuid) {
        return true;
    }

    public Map<String, T_ElementType> getOwnExclusiveLockObjects() {
        return Collections.emptyMap();
    }

    /**
     * Returns true only when all three hold: the item is non-null, its outermost package has
     * reusable container support, and its container's type has more than one instance. Example: a
     * type with 2 instances gives true and one with 1 gives false; a null item gives false without
     * any further call.
     */
    public boolean hasReusages(MDFObject reusedItem) {
        if (reusedItem != null) {
            if (reusedItem.mdfGetOutermostPackage().hasReusableContainerSupport()) {
                if (reusedItem.mdfGetMDFContainer().mdfGetContainerType().mdfGetInstances().size() > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public void containerChanged(MDFObject anyObjectFromContainer) {
    }

    /**
     * @see vellavex.mdf.IMDFModelAccess#getFileManager()
     */
    public IMDFFileManager getFileManager() {
        // The file manager is looked up in the registry by the fixed key "FileManager" on every
        // call; nothing is cached here.
        return MDFFileManagerRegistry.getFileManager("FileManager");
    }

    public ILogin getLoginInfo(){
    	return this.loginInfo;
    }
    
    public String getUniquePath(ILogin userInfo, boolean extendPath){
        // Delegates to the file system variant of the unique path helper for whatever login is
        // passed.
        return ModelUniquePathUtils.getUniquePathFileSystemModel(userInfo, extendPath);
    }
    
    
    public void hintSubtreeTraverse(MDFObject root) {
        
    }

    public void loadMDFObjectProxies(IAdaptable adaptable, MDFObjectProxy[] objectProxies) {
    }

    public void loadAllOfType(Class<?> cls, IProgressMonitor progressMonitor) throws Exception {
    }

    public boolean isSharedLockedByCurrentUser(String mdfRelativeUUID) {
        return false;
    }

    public boolean isSharedLockedByOtherUser(String mdfRelativeUUID) {
        return false;
    }

    public void setLogin(ILogin loginInfo) {
        this.loginInfo = loginInfo;
    }
    
    public boolean isConnected() {
        return false;
    }

    /**
     * Ownership requests and releases yield no status object at all, so a caller must check for
     * null before reading it.
     */
    public IStatus requestOwnership(Collection<String> mdfRelativeUUIDs) {
        return null;
    }
    
    public IStatus releaseOwnership(Collection<String> mdfRelativeUUIDs) {
        return null;
    }
    
    /**
     * Both post-operation hooks succeed without doing anything and report the shared OK status.
     */
    public IStatus performPostOperationLockWithConflictCheck(IExecutionWithIgnoreCheckInStatesAndLocks locksExecution) {
        return Status.OK_STATUS;
    }
    
    public IStatus performPostOperationUpdateAfterConflict(UpdateConflictResult conflictUpdateResult) {
        return Status.OK_STATUS;
    }
    
    public boolean supportsUndoAfterLock() {
        return false;
    }


    public void prepareContainerTypeInstantiation(MContainerType<?> containerType) {
    }

    public boolean isHistoricVersion() {
        return false;
    }

    /**
     * @see vellavex.mdf.IMDFModelAccess#getDatabaseSupportKnowledge()
     */
    public IModelAccessSupportKnowledge getDatabaseSupportKnowledge() {
        
        // A new anonymous instance is built on each call. Every capability answers false and both
        // maximum lengths are 0, so no server, locking, history, branching or dynamic loading
        // support is offered.
        return new IModelAccessSupportKnowledge() {
            public boolean needToMergeThroughLocalDelta(String packageName) {
                return false;
            }
            public boolean isServerConnection() {
                return false;
            }
            public boolean supportsLocalRestoreIllegalModelChanges() {
                return false;
            }
            public boolean hasLockSupport() {
                return false;
            }
            public boolean hasModelManagementSupport() {
                return false;
            }
            public boolean hasReusageSupported() {
                return false;
            }
            public boolean hasVersionHistorySupport() {
                return false;
            }
            public boolean hasCommitSupport() {
                return false;
            }
            public boolean hasExternalWorkingCopySupport() {
                return false;
            }
            public boolean hasCommitHistorySupport() {
                return false;
            }
            public boolean hasBranchSupport() {
                return false;
            }
            public boolean hasBaseliningSupport() {
                return false;
            }
            public boolean hasHistorySearchSupport() {
                return false;
            }
            public boolean hasRevisionSupport() {
                return false;
            }
            public boolean hasSearchDateSupport() {
                return false;
            }
            public int getMaxLengthOfUserName() {
                return 0;
            }
            public int getMaxLengthOfUserPassword() {
                return 0;
            }
            public boolean supportsCheckinReuseWithoutLock() {
                return false;
            }
            public boolean isPreferencesSupported() {
                return false;
            }
            public boolean isDynamicLoadSupported() {
                return false;
            }
            public boolean isDynamicLoadActive() {
                return false;
            }
            public boolean handlesUpdateBeforeLockAutomatically() {
                return false;
            }
        };
    }

    /**
     * @see vellavex.mdf.IMDFModelAccess#getDeltaModel()
     */
    public IDeltaModel getDeltaModel() {
        return null;
    }

    /**
     * @see vellavex.mdf.IMDFModelAccess#getNewVersionIdForPrepareForReusage(MDFObject, MContainerType, MDFObject)
     */
    public ComposedUUID getNewVersionIdForPrepareForReusage(MDFObject capsuleObject, MContainerType<?> containerType, MDFObject sourceObject) {
        // Only the capsule's type UUID is used; containerType and sourceObject do not affect the
        // id. The id is marked as root with relative revision 1.
        ComposedUUID newId = new ComposedUUID();
        newId.setObjectUUID(capsuleObject.mdfGetTypeUUID());
        newId.setRelativeRevision(1L);
        newId.setRoot(true);
        return newId;
    }

    /**
     * Final, so subclasses cannot override how the context is read or stored.
     */
    public final ModelContextBase getContext() {
        return this.modelContext;
    }

    public final void setContext(ModelContextBase modelContext) {
        this.modelContext = modelContext;
    }
    
}
