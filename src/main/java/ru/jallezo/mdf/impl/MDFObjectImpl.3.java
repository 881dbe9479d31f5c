package ru.jallezo.mdf.impl;
import vellavex.mdf.IMDFModelAccess;
import vellavex.mdf.modification.ModifiableState;
import vellavex.mdf.modification.ModifiableUtils;
import vellavex.mdf.scope.IMDFScopeHandler;
import vellavex.mdf.scope.MDFScopeUtil;
import vellavex.utilities.concurrent.ICallable;
import com.elredor.generalStore.model.GIllegalModelAccessException;
import com.elredor.generalStore.model.MDFDuplicateXMIIDException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import javax.jmi.model.AttributeKindEnum;
import javax.jmi.reflect.InvalidObjectException;

import org.eclipse.core.runtime.IAdaptable;

import ru.jallezo.mdf.ext.IIgnoreCheckInStatesAndLocksResult;
import ru.jallezo.mdf.ext.MDFFeatured;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFObjectWrapper;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.event.MDFRefusedActionEvent;

public abstract class MDFObjectImpl extends MDFFeaturedImpl implements MDFObject, IAdaptable
{
  private static Method setxmiid_method = mdfGetMethod1(MDFObjectImpl.class, "mdfInternalSetXmiId", new Class[] { String.class });
  private String _uuid = null;

  protected Object _mdfElementOwner = null;
  private MDFRelationInfo _mdfElementOwnerRelationInfo = null;
  
  @Override
  public String mdfGetImmediateCompositeAttribute()
  {
    MDFRelationInfo info = _mdfElementOwnerRelationInfo;
    if (info != null) {
      return info.getOppositeRoleName();
    }
    return null;
  }

  @Override
  public String mdfGenXmiId()
  {
    // This generates and assigns a repository id on first call only. Later calls return the same
    // id.
    if (_xmiId == null)
    {
      mdfSetXmiId(repository.generateXmiId());
    }
    return _xmiId;
  }

  private String _xmiId;

  public String mdfGetXMIID()
  {
    return _xmiId;
  }

  @Override
  public void mdfSetXmiId(String new_xmiId)
  {
    checkExists();

    // An id can be assigned only once here. Passing null when no id is set does nothing. Renames
    // go through mdfInternalSetXmiId, which has no such guard.
    if (_xmiId != null) {
      throw new IllegalStateException("xmi.id already assigned to this element");
    }
    if (new_xmiId != null)
      mdfInternalSetXmiId(new_xmiId);
  }

  private static Method remove_method = mdfGetMethod0(MDFObjectImpl.class, "internalRedoRemove");
  private static Method recover_method = mdfGetMethod0(MDFObjectImpl.class, "internalUndoRemove");

  public final void mdfInternalSetXmiId(final String new_xmiId)
  {
    // The whole id change runs with dynamic loading disabled, so no element loads while the index
    // is between delist and enlist.
    this.repository.runWithDisabledDynamicLoad(
      new ICallable<Void, IllegalArgumentException>(){
        @Override
        public Void call() {
          // Setting the id that is already held is a no-op: no undo entry, no change-log record
          // and no re-registration in the repository's xmi id index.
          if (new_xmiId == null ? _xmiId == null : new_xmiId.equals(_xmiId)) {
            return null;
          }
          boolean new_xmi_should_be_set = true;
          boolean old_exists = true;
          if ((new_xmiId == null) && (MDFObjectImpl.this._xmiId != null)) {
            new_xmi_should_be_set = false;
            old_exists = true;
          } else if ((new_xmiId != null) && (MDFObjectImpl.this._xmiId == null)) {
            old_exists = false;
          }
          // Duplicate ids are rejected before anything is logged or delisted, so a collision
          // leaves this element's id, the undo log and the repository index unchanged.
          if ((new_xmiId != null) && (MDFObjectImpl.this.repository.getLoadedXMIID2MDFObject().containsKey(new_xmiId)))
          {
            throw new MDFDuplicateXMIIDException(new StringBuilder().append("Element with xmi id: ").append(new_xmiId).append(" already exists in the repository").toString());
          }
          // The undo entry records the old and new ids through setxmiid_method so undo replays
          // mdfInternalSetXmiId. It must be logged before _xmiId is overwritten, because it
          // captures the current value.
          MDFObjectImpl.this.logPropertySet(MDFObjectImpl.setxmiid_method, MDFObjectImpl.this._xmiId, new_xmiId, new_xmi_should_be_set, old_exists);

          // The element is delisted under its old id before the field changes and enlisted under
          // the new one afterwards. Reversing this order would leave the index keyed by a stale
          // id.
          if (MDFObjectImpl.this._xmiId != null) {
            MDFObjectImpl.this.repository.delistElementWithXmiId(MDFObjectImpl.this);
          }
          String oldXmiId = MDFObjectImpl.this._xmiId;
          IgnoreCheckInStatesAndLocksResultImpl igi = MDFObjectImpl.this.repository._ignoreCheckInStatedAndLocksResult;
          // New or removed objects are skipped, so the ignore-result is only renamed for elements
          // that already exist and are still alive.
          if ((igi != null) && (!MDFObjectImpl.this.refIsNewObject()) && (!MDFObjectImpl.this.refIsRemoved()))
          {
            igi.renameXmiId(oldXmiId, new_xmiId);

            // A rename under lock checking without the current user's lock is recorded as a
            // missing LOCKED state rather than refused.
            if ((MDFObjectImpl.this.repository.isCheckAccess()) && 
              (MDFObjectImpl.this.repository.isCheckLockState()) && (!MDFObjectImpl.this.refIsLockedByCurrentUser()))
            {
              igi.addMissingState(MDFObjectWrapper.wrap(MDFObjectImpl.this), ModifiableState.LOCKED);
            }

          }

          MDFObjectImpl.this._xmiId = new_xmiId;

          if (new_xmiId != null) {
            MDFObjectImpl.this.repository.enlistElementWithXmiId(MDFObjectImpl.this);
          }
          // A first assignment (old id null) is logged as a creation carrying the UUID. Any later
          // change is logged as an attribute change of "XMIID" with old and new values.
          if (oldXmiId != null)
          {
            MDFObjectImpl.mdfChangeLogAttributeChange(MDFObjectImpl.this, "XMIID", AttributeKindEnum.XMIID_ATTRIBUTE, oldXmiId, new_xmiId);
          }
          else
            MDFObjectImpl.mdfChangeLogCreateChange(MDFObjectImpl.this, MDFObjectImpl.this._uuid, new_xmiId);
          return null;
        }
      });
  }

  public final void mdfSetElementOwner(Object ownerO, MDFRelationInfo relationInfo)
  {
    // Clearing ownership requires an existing owner. Clearing twice throws.
    if ((ownerO == null) && (this._mdfElementOwner == null)) {
      throw new RuntimeException("Attempt to clear ownership of non owned element.");
    }
    if (ownerO == null) {
      // With reusable containers and extended move enabled, the former parent is remembered before
      // the owner field is cleared, because afterwards it is no longer reachable.
      if ((repository.hasReusableContainerSupport()) && 
        (!repository.isExtendedMoveDisabled())) {
        repository.storeLastParentObject(this, (MDFFeatured)this._mdfElementOwner);
      }
      this._mdfElementOwner = null;
      this._mdfElementOwnerRelationInfo = null;
      // An element with no owner becomes a repository root.
      repository.addRoot(this);
      repository.containerChanged(this);
      return;
    }
    // When the element moves to a different owner, the old owner drops its reference first, using
    // the role name stored with the old relation. Re-setting the same owner skips this step.
    if ((this._mdfElementOwner != null) && (this._mdfElementOwner != ownerO))
    {
      ((MDFObject)this._mdfElementOwner).refDereferenceRefObject(this._mdfElementOwnerRelationInfo.getOppositeRoleName(), this);
    }
    this._mdfElementOwner = ownerO;
    this._mdfElementOwnerRelationInfo = relationInfo;

    // This applies only when access checks are off: moving a checked-out element under a parent
    // that is not checked out queues the element for check-in along with that parent.
    if ((!repository.isCheckAccess()) && (repository.isAutomaticallyPropagateCheckinFromParent()) && ((this._mdfElementOwner instanceof MDFObject)) && (!((MDFObject)this._mdfElementOwner).isCheckedout()))
    {
      if ((isCheckedout()) || (isCheckedoutInDatabase())) {
        repository.addObjectToCheckin(this);
      }
    }

    repository.removeRoot(this);

    IMDFScopeHandler scope_handler = repository.getMdfScopeHandler();

    // This adds the element to the active scope when new artifacts are being scoped and the new
    // owner is not already flagged as in scope.
    if ((scope_handler.isAddingNewArtifactsToScope()) && (!MDFScopeUtil.isInScopeFlagSet(ownerO)))
    {
      scope_handler.addToScope(Collections.singleton(this), true, scope_handler.getActiveScopeUUID());
    }

    repository.containerChanged(this);

    if (repository.hasReusableContainerSupport())
      repository.getDB().containerChanged(this);
  }

  @Deprecated
  public void mdfCheckSetElementContainer(MDFFeatured c, String relationFromContainerToElement)
  {
  }

  @Deprecated
  public final void mdfSetElementContainer(MDFFeatured container, String relationFromContainerToElement)
  {
    // The relation info is built with kind 0 and an empty opposite role name, so
    // mdfGetImmediateCompositeAttribute returns "" for elements attached this way.
    mdfSetElementOwner(container, new MDFRelationInfo((short)0, relationFromContainerToElement, ""));
  }

  @Override
  public final String mdfGetUUID()
  {
    return this._uuid;
  }

  @Override
  public void mdfSetUUID(String new_uuid)
  {
    checkExists();

    // A UUID may be replaced when the type UUID is null, empty or the literal text "null".
    // Otherwise a second assignment throws.
    if ((this._uuid != null) && (!"null".equals(mdfGetTypeUUID())) && (!"".equals(mdfGetTypeUUID())) && (mdfGetTypeUUID() != null))
    {
      throw new IllegalStateException("UUID already assigned to this element");
    }
    if (new_uuid != null)
      mdfInternalSetUUID(new_uuid);
  }

  protected final void logRemove()
  {
    if ((this.repository._undoManager != null) && (this.repository.isUndoable())) {
      // The undo of a removal is recover_method and the redo is remove_method. logCreate registers
      // the same pair in the opposite roles.
      this.repository.enlistUndo(this, recover_method, OBJ0, remove_method, OBJ0, false, true);
    }
  }

  protected final void logCreate()
  {
    if ((this.repository._undoManager != null) && (this.repository.isUndoable())) {
      this.repository.enlistUndo(this, remove_method, OBJ0, recover_method, OBJ0, true, false);
    }
  }

  @Override
  public final void checkExists()
  {
    if (isRemoved()) {
      ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionAlreadyDeleted(this);
      throw new InvalidObjectException(this, "object has been removed.");
    }
  }

  protected void operationStarted(boolean forRead)
  {
    // Only write operations on live objects without write access are checked. Because of the outer
    // !forRead condition, the inner forRead branch is never reached.
    if ((!refIsRemoved()) && (!hasWriteAccess()) && (!forRead))
    {
      boolean r = true;

      if (!forRead) {
        r = refIsAllowedToChange();
      }
      else if (forRead) {
        r = ModifiableUtils.isEditableContext(this);
      }
      if (!r) {
        throw new GIllegalModelAccessException(MessageFormat.format("Object is not allowed to change (DB:{0} Authority:{1}). Last refused actions: {2}", new Object[] { Boolean.valueOf(r), Boolean.valueOf(hasWriteAccess()), formatLastRefusedActions(this.repository.getLastActionRefusedEvents()) }), this);
      }
    }
    super.operationStarted();
  }

  @Override
  public void operationStarted()
  {
    operationStarted(false);
  }

  private String formatLastRefusedActions(MDFRefusedActionEvent[] events) {
    StringBuffer sb = new StringBuffer();
    sb.append("{");
    if (events.length > 0) {
      sb.append(events[0]);
      for (int i = 1; i < events.length; i++) {
        sb.append(", ");
        sb.append(events[i]);
      }
    }
    sb.append("}");

    return sb.toString();
  }

  protected void operationStarted(String attributeName)
  {
    checkAccess(attributeName);

    super.operationStarted();
  }

  protected void checkAccess(String attributeName) {
    if ((!refIsRemoved()) && (!refIsAllowedToChange(attributeName)))
      throw new GIllegalModelAccessException(new StringBuilder().append("Attribute is not allowed to change (").append(attributeName).append(").  Last refused actions: ").append(formatLastRefusedActions(this.repository.getLastActionRefusedEvents())).toString(), this);
  }

  protected void operationStarted4Attribute(String attributeName, Object oldValue, Object newValue)
  {
    // The access check runs only when the value really changes. Equal old and new values,
    // including both null, always pass.
    if (!(((oldValue == null) && (newValue == null)) || ((oldValue != null) && (oldValue.equals(newValue)))))
    {
      mdfCheckAccess4Attribute(attributeName, oldValue, newValue);
    }
    super.operationStarted();
  }

  protected void mdfCheckAccess4Attribute(String attributeName, Object oldValue, Object newValue)
  {
    if (!mdfIsAllowedToChangeAttribute(attributeName)) {
      // Without an ignore-result collector a refused change throws. With one, the change is
      // recorded per object as an AttributeValue and allowed to proceed.
      if (this.repository._ignoreCheckInStatedAndLocksResult == null)
      {
        throw new GIllegalModelAccessException(new StringBuilder().append("Attribute is not allowed to change (").append(attributeName).append(").  Last refused actions: ").append(formatLastRefusedActions(this.repository.getLastActionRefusedEvents())).toString(), this);
      }

      MDFObjectWrapper mdfObjectWrapper = MDFObjectWrapper.wrap(this);
      List attributeValues = this.repository._ignoreCheckInStatedAndLocksResult.ignoredAttributeChanges.get(mdfObjectWrapper);
      if (attributeValues == null) {
        attributeValues = new ArrayList();
        this.repository._ignoreCheckInStatedAndLocksResult.ignoredAttributeChanges.put(mdfObjectWrapper, attributeValues);
      }
      attributeValues.add(new AttributeValue(attributeName, oldValue, newValue));
    }
  }

  private boolean mdfIsAllowedToChangeAttribute(String attributeName)
  {
    boolean result;
    if (this.repository.isReadOnly()) {
      ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionReadOnly(this);

      result = false;
    }
    else {
      result = mdfIsAllowedToChangeAttributeIgnoringRepositoryReadOnly(attributeName); }
    return result;
  }

  private boolean mdfIsAllowedToChangeAttributeIgnoringRepositoryReadOnly(String attributeName) {
    boolean result;
    // A change is allowed when checks are off, the object is locked by the current user, or the
    // object is new. Otherwise the class must grant write access without a lock for this
    // attribute, and a null name never qualifies.
    if ((!this.repository.isCheckAccess()) || (!this.repository.isCheckLockState()) || (refIsLockedByCurrentUser()) || (refIsNewObject()))
    {
      result = true;
    } else {
      boolean allowed = (attributeName != null) && (refGetClass().hasWriteAccessIfNothingLocked(attributeName));

      if (allowed)
      {
        result = true;
      } else {
        ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionNotLocked(this);

        if (this.repository._ignoreCheckInStatedAndLocksResult != null)
          this.repository._ignoreCheckInStatedAndLocksResult.addMissingState(MDFObjectWrapper.wrap(this), ModifiableState.LOCKED);
        result = false;
      }
    }
    return result;
  }

  protected void operationStarted4Relation(String roleName, int method_id, Object o1, Object o2)
  {
    mdfCheckAccess4Relation(roleName, method_id, o1, o2);
    super.operationStarted();
  }

  protected void mdfCheckAccess4Relation(String roleName, int method_id, Object o1, Object o2)
  {
    // Removed objects skip ownership and lock checks for relation changes.
    if (refIsRemoved())
    {
      return;
    }

    mdfCheckOwnerShip4Relation(this, roleName, o1, o2);

    if (!mdfIsAllowedToChangeRelation(roleName)) {
      IgnoreCheckInStatesAndLocksResultImpl igi = this.repository._ignoreCheckInStatedAndLocksResult;
      if (igi == null)
      {
        throw new GIllegalModelAccessException(new StringBuilder().append("Relation is not allowed to change (").append(roleName).append(").  Last refused actions: ").append(formatLastRefusedActions(this.repository.getLastActionRefusedEvents())).toString(), this);
      }

      // Under an ignore-result collector a replaced link is recorded as a removal of o1 with index
      // -1 plus an addition of o2 at method_id. A pure removal keeps method_id.
      if ((o2 instanceof MDFObject)) {
        if ((o1 instanceof MDFObject)) {
          igi.recordRemovedLink(MDFObjectWrapper.wrap(this), roleName, -1, MDFObjectWrapper.wrap((MDFObject)o1));
        }
        igi.recordAddedLink(MDFObjectWrapper.wrap(this), roleName, method_id, MDFObjectWrapper.wrap((MDFObject)o2));
      }
      else if ((o1 instanceof MDFObject))
        igi.recordRemovedLink(MDFObjectWrapper.wrap(this), roleName, method_id, MDFObjectWrapper.wrap((MDFObject)o1));
    }
  }

  private boolean mdfIsAllowedToChangeRelation(String roleName)
  {
    boolean result;
    if (this.repository.isReadOnly()) {
      ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionReadOnly(this);

      result = false;
    }
    else {
      result = mdfIsAllowedToChangeRelationIgnoringRepositoryReadOnly(roleName); }
    return result;
  }

  private boolean mdfIsAllowedToChangeRelationIgnoringRepositoryReadOnly(String roleName) {
    boolean result;
    if ((!this.repository.isCheckAccess()) || (!this.repository.isCheckLockState()))
    {
      result = true;
    } else {
      boolean isExclusiveLockedByCurrentUser = refIsLockedByCurrentUser();

      if (isExclusiveLockedByCurrentUser)
      {
        result = true;
      } else {
        boolean isSharedLockedByCurrentUser = false;
        // The shared lock is queried only if the role permits changes under a shared lock, so a
        // shared lock on other roles never grants access.
        boolean sharedLockAllowed = MDFObjectUtil.isAllowedToChangeWithSharedLock(this, roleName);

        if (sharedLockAllowed)
        {
          isSharedLockedByCurrentUser = refIsSharedLockedByCurrentUser();
        }

        if (isSharedLockedByCurrentUser)
        {
          result = true;
        } else {
          boolean isNew = refIsNewObject();

          if (isNew)
          {
            result = true;
          } else {
            boolean allowed = (roleName != null) && (refGetClass().hasWriteAccessIfNothingLocked(roleName));

            if (allowed)
            {
              result = true;
            } else {
              ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionNotLocked(this);

              if (this.repository._ignoreCheckInStatedAndLocksResult != null) {
                // an exclusive lock is missing unless a shared lock would have sufficed
                if (!sharedLockAllowed) {
                  this.repository._ignoreCheckInStatedAndLocksResult.addMissingState(MDFObjectWrapper.wrap(this), ModifiableState.LOCKED);
                } else
                {
                  this.repository._ignoreCheckInStatedAndLocksResult.addMissingState(MDFObjectWrapper.wrap(this), ModifiableState.SHARED_LOCKED);
                }
              }

              result = false;
            }
          }
        }
      }
    }
    return result;
  }

  @Override
  public boolean refIsAllowedToChange()
  {
    boolean allow;
    if (this.repository.isReadOnly()) {
      ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionReadOnly(this);

      allow = false;
    }
    else {
      allow = refIsAllowedToChangeIgnoringRepositoryReadOnly(); }
    return allow;
  }

  @Override
  public boolean refIsAllowedToChangeConsiderSharedLock() {
    boolean allow;
    if (this.repository.isReadOnly()) {
      ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionReadOnly(this);

      allow = false;
    }
    else {
      allow = refIsSharedLockedOrNewIgnoringRepositoryReadOnly(); }
    return allow;
  }

  private boolean refIsAllowedToChangeIgnoringRepositoryReadOnly() {
    boolean allow;
    if ((!this.repository.isCheckAccess()) || (!this.repository.isCheckLockState()))
    {
      allow = true;
    } else {
      if (refIsLockedByCurrentUser())
      {
        // Holding the lock is not enough here: the object must also be checked out.
        // refIsLockedOrNewIgnoringRepositoryReadOnly omits this requirement.
        allow = isCheckedout();
      }
      else if (refIsNewObject()) {
        allow = true;
      } else {
        ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionNotLocked(this);

        allow = false;
      }
    }
    return allow;
  }

  public boolean refIsLockedOrNewIgnoringRepositoryReadOnly() {
    boolean allow;
    if ((!this.repository.isCheckAccess()) || (!this.repository.isCheckLockState()))
    {
      allow = true;
    } else {
      if (refIsLockedByCurrentUser())
      {
        allow = true;
      }
      else if (refIsNewObject()) {
        allow = true;
      } else {
        ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionNotLocked(this);

        allow = false;
      }
    }
    return allow;
  }

  public boolean refIsSharedLockedOrNewIgnoringRepositoryReadOnly() {
    boolean allow;
    if ((!this.repository.isCheckAccess()) || (!this.repository.isCheckLockState()))
    {
      allow = true;
    } else {
      if (refIsSharedLockedByCurrentUser())
      {
        allow = true;
      }
      else if (refIsNewObject())
        allow = true;
      else {
        // Unlike the exclusive variant, this refusal fires no not-locked event.
        allow = false;
      }
    }
    return allow;
  }

  @Override
  public boolean refIsLockedByCurrentUser()
  {
    boolean result;
    // With delayed locking, a pending LOCKED state or a tree lock on this element or any composite
    // ancestor counts as locked before the database confirms it.
    if (refIsAboutToBeLockedByCurrentUser())
    {
      result = true;
    } else {
      boolean isLockedByAnyUser = refIsLockedByAnyUser();

      if (isLockedByAnyUser)
      {
        IMDFModelAccess modelAccess = this.repository.getDB();

        if (modelAccess != null)
        {
          // Removed elements are never reported as locked, even if the database still holds a lock
          // for their id.
          if (isRemoved())
          {
            result = false;
          } else {
            result = modelAccess.isLockedByCurrentUser(getXMIID());
          }
        }
        else result = false;

      }
      else
      {
        result = false;
      }
    }
    return result;
  }

  private boolean refIsAboutToBeLockedByCurrentUser() {
    if (!MDFOutermostPackage.DELAYED_LOCKING)
    {
      return false;
    }

    IIgnoreCheckInStatesAndLocksResult igi = ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).getIgnoreCheckInStatesAndLocksResult();

    if (igi == null)
    {
      return false;
    }

    // The pending-lock lookup is keyed by the raw _xmiId field. An element without an id finds no
    // wrapper and returns false.
    MDFObjectWrapper wrapper = igi.getMDFObjectWrapper(this._xmiId);

    if (wrapper == null)
    {
      return false;
    }

    EnumSet states = (EnumSet)igi.getMissingArtefactsStates().get(wrapper);

    if ((states != null) && (states.contains(ModifiableState.LOCKED)))
    {
      return true;
    }
    Collection treeLocks = igi.getTreeLocks();
    MDFObject element = this;

    // The walk goes up through refImmediateComposite until the root, so a tree lock on any
    // ancestor covers this element.
    while (element != null) {
      if (treeLocks.contains(element.getXMIID()))
      {
        return true;
      }
      element = element.refImmediateComposite();
    }

    return false;
  }

  @Override
  public boolean refIsSharedLockedByCurrentUser() {
    boolean result;
    if (refIsAboutToBeSharedLockedByCurrentUser())
    {
      result = true;
    } else {
      boolean isSharedLockedByAnyUser = refIsSharedLockedByAnyUser();

      if (isSharedLockedByAnyUser)
      {
        IMDFModelAccess modelAccess = this.repository.getDB();

        if (modelAccess != null)
        {
          if (isRemoved())
          {
            result = false;
          } else {
            result = modelAccess.isSharedLockedByCurrentUser(getXMIID());
          }
        }
        else result = false;

      }
      else
      {
        result = false;
      }
    }
    return result;
  }

  private boolean refIsAboutToBeSharedLockedByCurrentUser() {
    if (!MDFOutermostPackage.DELAYED_LOCKING)
    {
      return false;
    }

    IIgnoreCheckInStatesAndLocksResult igi = ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).getIgnoreCheckInStatesAndLocksResult();

    if (igi == null)
    {
      return false;
    }

    MDFObjectWrapper wrapper = igi.getMDFObjectWrapper(this._xmiId);

    if (wrapper == null)
    {
      return false;
    }

    EnumSet states = (EnumSet)igi.getMissingArtefactsStates().get(wrapper);

    if ((states != null) && (states.contains(ModifiableState.SHARED_LOCKED)))
    {
      return true;
    }
    Collection treeLocks = igi.getSharedTreeLocks();
    MDFObject element = this;

    while (element != null) {
      if (treeLocks.contains(element.getXMIID()))
      {
        return true;
      }
      element = element.refImmediateComposite();
    }

    return false;
  }

  @Override
  public boolean refIsSharedLockedByOtherUser() {
    boolean result;
    boolean isSharedLockedByAnyUser = refIsSharedLockedByAnyUser();
    if (isSharedLockedByAnyUser)
    {
      IMDFModelAccess modelAccess = this.repository.getDB();

      if (modelAccess != null)
      {
        if (isRemoved())
        {
          result = false;
        } else {
          result = modelAccess.isSharedLockedByOtherUser(getXMIID());
        }
      }
      else result = false;

    }
    else
    {
      result = false;
    }return result;
  }

  @Override
  public boolean refIsSharedLockedByAnyUser() {
    boolean isSharedLocked = isSharedLocked();
    return isSharedLocked;
  }

  @Override
  public boolean refIsAllowedToChange(String attributeName)
  {
    boolean allow;
    if (this.repository.isReadOnly()) {
      ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionReadOnly(this);

      allow = false;
    }
    else {
      allow = refIsAllowedToChangeIgnoringRepositoryReadOnly(attributeName); }
    return allow;
  }

  private boolean refIsAllowedToChangeIgnoringRepositoryReadOnly(String attributeName) {
    boolean allowed;
    if ((!this.repository.isCheckAccess()) || (!this.repository.isCheckLockState()))
    {
      allowed = true;
    } else {
      if (refIsLockedByCurrentUser())
      {
        allowed = true;
      }
      else if ((MDFObjectUtil.isAllowedToChangeWithSharedLockOld(this, attributeName)) && (refIsSharedLockedByCurrentUser()))
      {
        allowed = true;
      }
      else if (refIsNewObject()) {
        allowed = true;
      } else {
        // This is the last resort for unlocked, non-new objects. Only a refusal here fires the
        // not-locked event.
        allowed = (attributeName != null) && (refGetClass().hasWriteAccessIfNothingLocked(attributeName));

        if (!allowed) {
          ((MDFOutermostPackageImpl)mdfGetOutermostPackage()).fireRefuseActionNotLocked(this);
        }
      }
    }
    return allowed;
  }
}
