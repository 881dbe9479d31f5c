package ru.jallezo.mdf.ext.event;

import java.util.EventListener;

/**
 * One callback per kind of refused action, each taking its own event subclass.
 */
public interface IMDFRefusedActionListener extends EventListener {

    public abstract void refusedDueReadOnly(MDFRefusedReadOnlyAction event);

    public abstract void refusedDueMissingLock(MDFRefusedMissingLockAction event);

    public abstract void refusedDueMissingSharedLock(MDFRefusedMissingSharedLockAction event);

    /**
     * Only the feature change refusal carries a separate RefuseReason.
     */
    public abstract void refusedFeatureChange(MDFRefusedFeatureChangeAction event, RefuseReason reason);

    public abstract void refusedFeatureAccess(MDFRefusedFeatureAccessAction event);

    public abstract void refusedDueAlreadyDeleted(MDFRefusedAlreadyDeletedAction event);

    public abstract void refusedMetaClassAccess(MDFRefusedMetaClassAccessAction event);

    public abstract void refusedObjectAccess(MDFRefusedObjectAccessAction event);

    /**
     * Overload of refusedObjectAccess; the call is chosen by the static type of the event, proxy
     * or plain object.
     */
    public abstract void refusedObjectAccess(MDFRefusedObjectProxyAccessAction event);

    public abstract void refusedMetaClassChange(MDFRefusedMetaClassChangeAction event);

    public abstract void refusedObjectChange(MDFRefusedObjectChangeAction event);

    public abstract void refusedDueNoDynamicLoadInOffline(MDFRefusedNoDynamicLoadInOfflineAction event);

    public abstract boolean monitorCallingThreadOnly();

    public abstract void refusedCreationAccess(MDFRefusedCreationAccessAction event);
}
