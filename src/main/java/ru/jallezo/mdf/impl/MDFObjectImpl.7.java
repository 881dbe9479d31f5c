package ru.jallezo.mdf.impl;

import vellavex.core.mm.container.AbstractMDFModelChange;
import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerInstance;
import vellavex.core.mm.container.MContainerInstanceImpl;
import vellavex.core.mm.container.MContainerType;
import vellavex.core.mm.container.MContainerTypeImpl;
import vellavex.core.mm.container.MDFAttributeChange;
import vellavex.core.mm.container.MDFCreateChange;
import vellavex.core.mm.container.MDFDeleteChange;
import vellavex.core.mm.container.MDFObjectFlagChange;
import vellavex.core.mm.container.MDFRelationChange;
import vellavex.core.mm.container.ModelChangeVisitor;
import vellavex.log.Log;
import vellavex.utilities.collections.HashSet;
import vellavex.utilities.concurrent.CallableAdapter;
import vellavex.utilities.concurrent.ICallable;
import vellavex.utilities.uuid.UUIDUtility;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import java.util.Collection;
import java.util.Iterator;
import javax.jmi.model.AttributeKind;
import javax.jmi.model.AttributeKindEnum;

import org.eclipse.core.runtime.IAdaptable;
import ru.jallezo.mdf.ext.MDFObject;

public abstract class MDFObjectImpl
  extends MDFFeaturedImpl
  implements MDFObject, IAdaptable
{
  private String _uuid = null;
  protected MContainer<?> _mdfContainer;

  /**
   * If the source of the given relation change has no container, the change is
   * mirrored onto the old and new opposites that do have one.
   */
  private static boolean needToSwitchToNonNullContainerSource(MDFRelationChange<MContainer<?>> change)
  {
    if (change._source.mdfGetMDFContainer() == null)
    {
      final MDFObject source = change._source;
      final String sourceUuid = change._uuid;
      final String sourceName = change._sourceRoleName;
      final String oppositeRole = change._oppositeRoleName;
      final MDFObject oldOppositeSource = change._oldOpposite;
      final String oldOppositeUuid = change._oldOppositeUUID;
      final MDFObject newOppositeSource = change._newOpposite;
      final String newOppositeUuid = change._newOppositeUUID;

      if (change._oldOpposite != null && change._oldOpposite.mdfGetMDFContainer() != null)
      {
        // Mirrored change: the opposite becomes the source and the roles are swapped. The original
        // source is recorded as the removed opposite, with position -1 for no index.
        MDFRelationChange<MContainer<?>> changeOld = new MDFRelationChange<MContainer<?>>();
        changeOld._source = oldOppositeSource;
        changeOld._uuid = oldOppositeUuid;
        changeOld._sourceRoleName = oppositeRole;
        changeOld._oppositeRoleName = sourceName;
        changeOld._oldOpposite = source;
        changeOld._oldOppositeUUID = sourceUuid;
        changeOld._position = -1;
  
        changeOld.accept(
          oldOppositeSource.mdfGetMDFContainer(),
          (MContainerTypeImpl) oldOppositeSource.mdfGetMDFContainer().mdfGetContainerType());
      }
      
      if (change._newOpposite != null && change._newOpposite.mdfGetMDFContainer() != null)
      {
        // Mirrored change for the new opposite: the original source is recorded as the added
        // opposite, with the roles swapped.
        MDFRelationChange<MContainer<?>> changeNew = new MDFRelationChange<MContainer<?>>();
        changeNew._source = newOppositeSource;
        changeNew._uuid = newOppositeUuid;
        changeNew._sourceRoleName = oppositeRole;
        changeNew._oppositeRoleName = sourceName;
        changeNew._newOpposite = source;
        changeNew._newOppositeUUID = sourceUuid;
        changeNew._position = -1;
  
        changeNew.accept(
          newOppositeSource.mdfGetMDFContainer(),
          (MContainerTypeImpl) newOppositeSource.mdfGetMDFContainer().mdfGetContainerType());
      }
      
      return true;
    }
    return false;
  }
  
  /**
   * The sync* methods apply an attribute change directly to the source's container with authority
   * management disabled. The source must have a container, or
   * mdfGetMDFContainer().mdfGetContainerType() fails with a null pointer.
   */
  protected static void syncAttributeChange(final MDFObject _source, final String _attributeName, final AttributeKind _attributeKind, final Object _oldValue, final Object _newValue)
  {
    final MDFAttributeChange<MContainerType<?>> change = new MDFAttributeChange<MContainerType<?>>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._attributeName = _attributeName;
    change._attributeKind = _attributeKind;
    change._oldValue = _oldValue;
    change._newValue = _newValue;
    
    ((MDFOutermostPackageImpl)_source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(new Runnable()
    {
      @Override
      public void run()
      {
        change.accept(_source.mdfGetMDFContainer(), (MContainerTypeImpl) _source.mdfGetMDFContainer().mdfGetContainerType());
      }
    });
  }

  protected static void syncAttributeAdd(final MDFObject _source, final String _attributeName, final AttributeKind _attributeKind, final Object _newValue)
  {
    final MDFAttributeChange<MContainerType<?>> change = new MDFAttributeChange<MContainerType<?>>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._attributeName = _attributeName;
    change._attributeKind = _attributeKind;
    change._oldValue = null;
    change._newValue = _newValue;
    change._position = -1;
    
    ((MDFOutermostPackageImpl)_source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(new Runnable()
    {
      @Override
      public void run()
      {
        change.accept(_source.mdfGetMDFContainer(), (MContainerTypeImpl) _source.mdfGetMDFContainer().mdfGetContainerType());
      }
    });
  }

  protected static void syncAttributeRemoveAt(final MDFObject _source, final String _attributeName, final AttributeKind _attributeKind, final Object _oldValue, final int _index)
  {
    final MDFAttributeChange<MContainerType<?>> change = new MDFAttributeChange<MContainerType<?>>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._attributeName = _attributeName;
    change._oldValue = _oldValue;
    change._attributeKind = _attributeKind;
    change._newValue = null;
    change._position = _index;
    
    ((MDFOutermostPackageImpl)_source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(new Runnable()
    {
      @Override
      public void run()
      {
        change.accept(_source.mdfGetMDFContainer(), (MContainerTypeImpl) _source.mdfGetMDFContainer().mdfGetContainerType());
      }
    });
  }

  /**
   * Position -1 means the change carries no index.
   */
  protected static void syncAttributeRemove(final MDFObject _source, final String _attributeName, final AttributeKind _attributeKind, final Object _oldValue)
  {
    syncAttributeRemoveAt(
      _source,
      _attributeName,
      _attributeKind,
      _oldValue,
      -1);
  }

  protected static void syncAttributeInsertAt(final MDFObject _source, final String _attributeName, final AttributeKind _attributeKind, final Object _newValue, final int _index)
  {
    final MDFAttributeChange<MContainerType<?>> change = new MDFAttributeChange<MContainerType<?>>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._attributeName = _attributeName;
    change._attributeKind = _attributeKind;
    change._oldValue = null;
    change._newValue = _newValue;
    change._position = _index;
    
    ((MDFOutermostPackageImpl)_source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(new Runnable()
    {
      @Override
      public void run()
      {
        change.accept(_source.mdfGetMDFContainer(), (MContainerTypeImpl) _source.mdfGetMDFContainer().mdfGetContainerType());
      }
    });
  }

  protected static void syncAttributeSetAt(final MDFObject _source, final String _attributeName, final AttributeKind _attributeKind, final Object _oldValue, final Object _newValue, final int _index)
  {
    final MDFAttributeChange<MContainerType<?>> change = new MDFAttributeChange<MContainerType<?>>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._attributeName = _attributeName;
    change._attributeKind = _attributeKind;
    change._oldValue = _oldValue;
    change._newValue = _newValue;
    change._position = _index;
    
    ((MDFOutermostPackageImpl)_source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(new Runnable()
    {
      @Override
      public void run()
      {
        change.accept(_source.mdfGetMDFContainer(), (MContainerTypeImpl) _source.mdfGetMDFContainer().mdfGetContainerType());
      }
    });
  }
  
  protected static void mdfChangeLogCreateChange(MDFObject _source, String _uuid, String _xmiid)
  {
    MDFCreateChange<Object> change = new MDFCreateChange<Object>();
    change._source = _source;
    change._uuid = _uuid;
    change._xmiid = _xmiid;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }
  
  protected static void mdfChangeLogDeleteChange(MDFObject _source, String _uuid, String _xmiid)
  {
    MDFDeleteChange<Object> change = new MDFDeleteChange<Object>();
    change._source = _source;
    change._uuid = _uuid;
    change._xmiid = _xmiid;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }
  
  /**
   * Position -1 means the change carries no index. _oldOpposite must not be null, since its UUID
   * is read.
   */
  protected static void mdfChangeLogRelationRemove(MDFObject _source, String _sourceRoleName, String _oppositeRoleName, MDFObject _oldOpposite)
  {
    mdfChangeLogRelationRemoveAt(_source, _sourceRoleName, _oppositeRoleName, _oldOpposite, -1);
  }

  protected static void mdfChangeLogRelationRemoveAt(MDFObject _source, String _sourceRoleName, String _oppositeRoleName, MDFObject _oldOpposite, int _index)
  {
    MDFRelationChange<Object> change = new MDFRelationChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._sourceRoleName = _sourceRoleName;
    change._oppositeRoleName = _oppositeRoleName;
    change._oldOpposite = _oldOpposite;
    change._oldOppositeUUID = _oldOpposite.getUUID();
    change._newOpposite = null;
    change._newOppositeUUID = null;
    change._position = _index;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }

  /**
   * _newOpposite must not be null, since its UUID is read unconditionally.
   */
  protected static void mdfChangeLogRelationInsertAt(MDFObject _source, String _sourceRoleName, String _oppositeRoleName, MDFObject _newOpposite, int _index)
  {
    MDFRelationChange<Object> change = new MDFRelationChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._sourceRoleName = _sourceRoleName;
    change._oppositeRoleName = _oppositeRoleName;
    change._oldOpposite = null;
    change._oldOppositeUUID = null;
    change._newOpposite = _newOpposite;
    change._newOppositeUUID = _newOpposite.getUUID();
    change._position = _index;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }

  /**
   * Both opposites must be non-null here. The unindexed mdfChangeLogRelationSet is the variant
   * that tolerates null on either side.
   */
  protected static void mdfChangeLogRelationSetAt(MDFObject _source, String _sourceRoleName, String _oppositeRoleName, MDFObject _oldOpposite, MDFObject _newOpposite, int _index)
  {
    MDFRelationChange<Object> change = new MDFRelationChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._sourceRoleName = _sourceRoleName;
    change._oppositeRoleName = _oppositeRoleName;
    change._oldOpposite = _oldOpposite;
    change._oldOppositeUUID = _oldOpposite.getUUID();
    change._newOpposite = _newOpposite;
    change._newOppositeUUID = _newOpposite.getUUID();
    change._position = _index;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }

  protected static void mdfChangeLogRelationAdd(MDFObject _source, String _sourceRoleName, String _oppositeRoleName, MDFObject _newOpposite)
  {
    MDFRelationChange<Object> change = new MDFRelationChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._sourceRoleName = _sourceRoleName;
    change._oppositeRoleName = _oppositeRoleName;
    change._oldOpposite = null;
    change._oldOppositeUUID = null;
    change._newOpposite = _newOpposite;
    change._newOppositeUUID = _newOpposite.getUUID();
    change._position = -1;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }

  /**
   * Either opposite may be null, for example when a single-valued reference is cleared or first
   * set. Its UUID is then recorded as null.
   */
  protected static void mdfChangeLogRelationSet(MDFObject _source, String _sourceRoleName, String _oppositeRoleName, MDFObject _oldOpposite, MDFObject _newOpposite)
  {
    MDFRelationChange<Object> change = new MDFRelationChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._sourceRoleName = _sourceRoleName;
    change._oppositeRoleName = _oppositeRoleName;
    change._oldOpposite = _oldOpposite;
    change._oldOppositeUUID =  _oldOpposite != null ? _oldOpposite.getUUID() : null;
    change._newOpposite = _newOpposite;
    change._newOppositeUUID = _newOpposite != null ? _newOpposite.getUUID() : null;
    change._position = -1;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }
  
  protected static void mdfChangeLogAttributeChange(MDFObject _source, String _attributeName, AttributeKind _attributeKind, Object _oldValue, Object _newValue)
  {
    MDFAttributeChange<Object> attributeChange = new MDFAttributeChange<Object>();
    attributeChange._source = _source;
    attributeChange._uuid = _source.getUUID();
    attributeChange._attributeName = _attributeName;
    attributeChange._attributeKind = _attributeKind;
    attributeChange._oldValue = _oldValue;
    attributeChange._newValue = _newValue;
    
    mdfChangeLogToRegisteredDeltaModels(attributeChange);
  }

  protected static void mdfChangeLogAttributeAdd(MDFObject _source, String _attributeName, AttributeKind _attributeKind, Object _newValue)
  {
    MDFAttributeChange<Object> change = new MDFAttributeChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._attributeName = _attributeName;
    change._attributeKind = _attributeKind;
    change._oldValue = null;
    change._newValue = _newValue;
    change._position = -1;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }

  protected static void mdfChangeLogAttributeRemoveAt(MDFObject _source, String _attributeName, AttributeKind _attributeKind, Object _oldValue, int _index)
  {
    MDFAttributeChange<Object> change = new MDFAttributeChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._attributeName = _attributeName;
    change._oldValue = _oldValue;
    change._attributeKind = _attributeKind;
    change._newValue = null;
    change._position = _index;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }

  protected static void mdfChangeLogAttributeRemove(MDFObject _source, String _attributeName, AttributeKind _attributeKind, Object _oldValue)
  {
    mdfChangeLogAttributeRemoveAt(
      _source,
      _attributeName,
      _attributeKind,
      _oldValue,
      -1);
  }

  protected static void mdfChangeLogAttributeInsertAt(MDFObject _source, String _attributeName, AttributeKind _attributeKind, Object _newValue, int _index)
  {
    MDFAttributeChange<Object> change = new MDFAttributeChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._attributeName = _attributeName;
    change._attributeKind = _attributeKind;
    change._oldValue = null;
    change._newValue = _newValue;
    change._position = _index;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }

  protected static void mdfChangeLogAttributeSetAt(MDFObject _source, String _attributeName, AttributeKind _attributeKind, Object _oldValue, Object _newValue, int _index)
  {
    MDFAttributeChange<Object> change = new MDFAttributeChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._attributeName = _attributeName;
    change._attributeKind = _attributeKind;
    change._oldValue = _oldValue;
    change._newValue = _newValue;
    change._position = _index;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }
  
  protected static void mdfChangeLogObjectFlagChange(MDFObject _source, int _flag, boolean _oldValue, boolean _newValue)
  {
    MDFObjectFlagChange<Object> change = new MDFObjectFlagChange<Object>();
    change._source = _source;
    change._uuid = _source.getUUID();
    change._flag = _flag;
    change._oldValue = _oldValue;
    change._newValue = _newValue;
    
    mdfChangeLogToRegisteredDeltaModels(change);
  }  
  
  private static void mdfChangeLogToRegisteredDeltaModels(final AbstractMDFModelChange<Object> change)
  {
    final MDFOutermostPackageImpl outermost = (MDFOutermostPackageImpl) change._source.mdfGetOutermostPackage();
    // The cached newest-revision flag is flushed before the change is delivered, so visitors do
    // not see a stale value.
    outermost.flushCachedIsNewestRevisionOfReuseUnit();
    // Records whether access checks were off when the change happened, so visitors can tell.
    change._disabledCheckAccess = !outermost.isCheckAccess();
    // changes caused by undo, redo or merging are delivered in full read-only mode
    if (outermost.getUndoManager() != null && (outermost.getUndoManager().isUndoing() || outermost.getUndoManager().isRedoing() || outermost.getUndoManager().isMerging()))
    {
    	// The three cause flags are copied separately, since more than one may be true at once.
    	change._causedByUndo = outermost.getUndoManager().isUndoing();
    	change._causedByRedo = outermost.getUndoManager().isRedoing();
    	change._causedByMerging = outermost.getUndoManager().isMerging();
    	outermost.runInFullReadOnlyMode(new ICallable<Void, RuntimeException>()
        {
          @Override
          public Void call()
          {
            internalChangeLogToRegisteredDeltaModels(change, outermost);
            return null;
          }
        });
    }
    else
    {
    	internalChangeLogToRegisteredDeltaModels(change, outermost);
    }
  }

  protected static void internalChangeLogToRegisteredDeltaModels(final AbstractMDFModelChange<Object> change, final MDFOutermostPackageImpl outermostPackage)
  {
    outermostPackage.iterateOverModelChangeVisitors(new CallableAdapter<Void, Collection<ModelChangeVisitor<Object>>, RuntimeException>()
    {
      @Override
      public Void call()
      {
        for (ModelChangeVisitor<Object> visitor : _input)
        {
          try
          {
            // Each visitor is isolated. A failing visitor is logged and the rest are still
            // informed, so one bad listener cannot stop delivery.
            change.accept(change._source, visitor);
          }
          catch (Throwable e)
          {
            Log.logException("Unexpected error while informing visitor {1} about model-change {0}", e, new Object[] { change, visitor });
          }
        }
        return null;
      }
    });
  }
  
  /**
   * Change logging is only worth building when some visitor is registered on the repository.
   */
  protected boolean mdfNeedChangeLog()
  {
    return repository.hasModelChangeVisitors();
  }

  @Override
  public AttributeKind mdfGetAttributeKind(String _attributeName)
  {
    // These names are configuration attributes. Only personalWorkingDirectory is non-finalizable.
    // Every other name counts as a version attribute.
    if ("nameUniquenessSuffix".equals(_attributeName))
    	return AttributeKindEnum.CONFIGURATION_ATTRIBUTE;
    if ("globalWorkingDirectory".equals(_attributeName))
    	return AttributeKindEnum.CONFIGURATION_ATTRIBUTE;
    if ("personalWorkingDirectory".equals(_attributeName))
    	return AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE;
    
    return AttributeKindEnum.VERSION_ATTRIBUTE;
  }
  
  /**
   * Adjusts this object's container after _addedObject is attached. It does nothing for a null
   * object or when this object cannot be a container root.
   */
  protected void morphToInstanceIfNecessary(MDFObject _addedObject)
  {
    if (_addedObject == null || !mdfIsPossibleMDFContainerRoot())
      return;
    if (_addedObject.mdfGetMDFContainer() instanceof MContainerInstance)
    {
      // This object holds a type while the added object holds an instance, so this object becomes
      // an instance of that one. A null container falls into the else branch instead.
      if (!(_mdfContainer instanceof MContainerInstance) && _mdfContainer != null) {
        if (_mdfContainer instanceof MContainerType)
          morphToInstance(_addedObject.mdfGetMDFContainer());
      }
      else {
        // An existing root keeps its container. Otherwise this object is split into its own
        // deterministic instance.
        if (mdfIsMDFContainerRoot())
          return;
        morphToVersionObjectWithDeterministicContext(_addedObject);
        return;
      }
    }
    else
    {
      // The added object is still at type level while this object is an instance and not a root,
      // so this object is moved into its own derived instance.
      if (!mdfIsMDFContainerRoot() && (_addedObject.mdfGetMDFContainer() instanceof MContainerType) && (_mdfContainer instanceof MContainerInstance)) {
        morphToVersionObjectWithDeterministicContext(_addedObject);
      }
      return;
    }
  }

  /**
   * Moves this object into its own container instance whose context, object and branch
   * UUIDs are derived by MD5 hashing from the current UUID and the added object's UUID.
   */
  private void morphToVersionObjectWithDeterministicContext(MDFObject _addedObject)
  {
    final MContainer<?> oldContainer = _mdfContainer;
    // Parsed before any change, so all derived values below start from the pre-morph UUID.
    final ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(_uuid);

    if (_mdfContainer != null)
    {
      _mdfContainer.mdfRemoveContainedElement(this);
      // When this object was the last element, the instance is unregistered. The type is dropped
      // too once it has no instances left.
      if (_mdfContainer.mdfGetContained().isEmpty())
      {
        repository.removeReusedContainer((MContainerInstance) _mdfContainer);
        MContainerType<?> containerType = _mdfContainer.mdfGetContainerType();
        
        if (containerType != null) 
        {
          ((MContainerTypeImpl)containerType).mdfRemoveInstance((MContainerInstance) _mdfContainer);
          if (containerType.mdfGetInstances().isEmpty()) 
          {
            repository.removeReusableContainer(containerType);
          }
        }
      }
      _mdfContainer = null;
    }
    
    // Context UUID is an MD5 hash of "<context>\<object>", so the same object under the same
    // context always lands in the same derived context. Changing the separator or the order
    // changes every derived UUID.
    String contextUUID = UUIDUtility.createMD5HashUUID(composedUUID.getContextUUID() + "\\" + composedUUID.getObjectUUID());
    composedUUID.setContextUUID(contextUUID);
    composedUUID.setRoot(true);
    String compositeUuid = composedUUID.getObjectUUID();
    if (_addedObject != null)
    {
      String globalRemoteParentUUID = _addedObject.getUUID();
      String localParentUUID = ComposedUUIDParser.extractObjectUUID(globalRemoteParentUUID);
      if (composedUUID.getBranchUUID() != null)
      {
        // The branch name is read under the old branch UUID before it is replaced, then registered
        // again under the new one.
        String branchName = repository.getBranchName(composedUUID.getBranchUUID());
        // If the branch UUID equals the parent's local object UUID, the branch is renamed to the
        // object UUID. That object UUID is still the old one, because setObjectUUID runs only
        // afterwards.
        if (composedUUID.getBranchUUID().equals(localParentUUID))
          composedUUID.setBranchUUID(composedUUID.getObjectUUID());
        else
          composedUUID.setBranchUUID(UUIDUtility.createMD5HashUUID(compositeUuid + "\\" + ComposedUUIDParser.extractBranchUUID(globalRemoteParentUUID)));

        repository.addBranchUuid2Name(composedUUID.getBranchUUID(), branchName);
      }
      // Object UUID becomes MD5 of "<old object uuid>\<local parent object uuid>". compositeUuid
      // was captured before this, so the branch hash above and this hash both use the pre-morph
      // object UUID.
      composedUUID.setObjectUUID(UUIDUtility.createMD5HashUUID(compositeUuid + "\\" + localParentUUID));
      composedUUID.setRevision(ComposedUUIDParser.extractRevison(globalRemoteParentUUID));
    }

    // Key for reusable container types: it has no context part and its root flag is set. Instances
    // of the same object, revision, branch and reuse sequence therefore share one container type.
    String uuid2Find = ComposedUUIDParser.composeUUID(null, true, composedUUID.getObjectUUID(), composedUUID.getRevision(), composedUUID.getBranchUUID(), composedUUID.getLocalReuseSequence());
    
    MContainerType<?> reusableContainer = mdfGetOutermostPackage().getReusableContainerByUUID(uuid2Find);
    boolean containerWasCreated = reusableContainer == null;
    
    // First attempt creates the container with the derived context UUID. The boolean overload
    // below is the fallback when that leaves no container.
    handleMDFContainerCreation(repository, reusableContainer, true, contextUUID);
    if (_mdfContainer == null) {
      handleMDFContainerCreation(repository, reusableContainer, true, true);
    }
    MContainerInstanceImpl newContainer = (MContainerInstanceImpl) _mdfContainer;
    newContainer.mdfSetRoot(this);

    if (_addedObject != null)
    {
      // The child containers are iterated over a copy, because the loop detaches children from the
      // added object's container while iterating.
      for (Iterator<?> iterator = new HashSet(_addedObject.mdfGetMDFContainer().mdfGetChildContainer()).iterator(); iterator.hasNext();)
      {
        MContainerInstanceImpl container = (MContainerInstanceImpl) iterator.next();
        // Only child containers whose root lies beneath this object are moved under the new
        // container. Other children stay with the added object's container.
        if (container.mdfGetRoot() != null && MDFObjectUtil.isParent(this, container.mdfGetRoot()))
        {
          _addedObject.mdfGetMDFContainer().mdfRemoveChildContainer(container);
          container.mdfSetParentContainer(newContainer);
        }
      }
      newContainer.mdfSetParentContainer(_addedObject.mdfGetMDFContainer());
    }

    newContainer.setUUID(composedUUID.getContextUUID());
    newContainer.mdfSetRootType(this.mdfGetInterfaceClass().asSubclass(MDFObject.class));
    // Identity, revision and branch are stamped only on a freshly created type. A reused type
    // keeps its values and is not registered again.
    if (containerWasCreated)
    {
      MContainerType<?> touchedType = newContainer.mdfGetContainerType();
      touchedType.setUUID(uuid2Find);
      touchedType.mdfSetRevision(composedUUID.getRevision());
      touchedType.mdfSetBranch(composedUUID.getBranchUUID());
      
      mdfGetOutermostPackage().addReusableContainer(touchedType);
    }
    mdfGetOutermostPackage().addReusedContainer(newContainer);
    _mdfContainer = newContainer;
    
    // Related objects still point at the old container, so they are passed the old one to compare
    // against. It was captured before _mdfContainer was cleared.
    updateMDFContainerOfRelatedObjects(oldContainer);
    
    // The new composed UUID is set last, after the container switch. getUUID calls made during the
    // move still see the old value.
    mdfInternalSetUUIDWithoutCheck(composedUUID.toString());
  }

  /**
   * Delegates with no target container.
   */
  @Deprecated
  public void morphToInstance()
  {
    morphToInstance(null);
  }
}
