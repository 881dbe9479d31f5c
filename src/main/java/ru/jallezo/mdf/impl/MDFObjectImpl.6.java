package ru.jallezo.mdf.impl;
import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerImpl;
import vellavex.core.mm.container.MContainerInstance;
import vellavex.core.mm.container.MContainerType;
import vellavex.core.mm.container.MContainerTypeImpl;
import vellavex.core.mm.container.MDFDeleteChange;
import vellavex.core.mm.container.MDFRelationChange;
import vellavex.log.Log;
import vellavex.utilities.ObjectUtils;
import vellavex.utilities.Pair;
import vellavex.utilities.collections.HashSet;
import vellavex.utilities.uuid.UUIDUtility;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;
import com.elredor.generalStore.model.MDFDuplicateInSameVersionObjectException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import ru.jallezo.mdf.ext.MDFFeatured;
import ru.jallezo.mdf.ext.MDFObject;

/**
 * A basic implementation of MDFObject
 */
public abstract class MDFObjectImpl extends MDFFeaturedImpl implements MDFObject, IAdaptable {
    
    private String _uuid = null;    

    protected MContainer<?> _mdfContainer;
    private static final MDFObject[] EMPTY_MDFOBJECT_ARRAY = new MDFObject[0];

    /**
	 * Activates the synchronization of all containers collected in the environment.
	 */
	public static final void mdfActivateContainerSynchronization(CloneEnvironment environment) {
        for (MContainer<?> container : environment._mdfContainers) {
            ((MContainerImpl<?,?>)container).activateSynchronization();
        }
	}
    
    /**
	 * Deactivates the synchronization of all containers collected in the environment.
	 */
	public static final void mdfDeactivateContainerSynchronization(CloneEnvironment environment) {
        for (MContainer<?> container : environment._mdfContainers) {
            ((MContainerImpl<?,?>)container).deactivateSynchronization();
        }
	}

	/**
     * Creates the clone of this object; sub-classes have to implement it.
     */
	public MDFObject internalClone(CloneEnvironment environment) {
		throw new UnsupportedOperationException("not implemented here - sub-class-mission");
	}

    /**
     * Clones the relations from the clone-parts (originalToClone of the cloneEnvironment.)
     */
    public void cloneRelations(CloneEnvironment environment) {
        // Container synchronization stays off while all relations are cloned and check-out flags
        // are copied, and is switched back on only at the end. If internalCloneRelations throws,
        // synchronization is not reactivated.
        mdfDeactivateContainerSynchronization(environment);
        if(!environment._foreignDestinationOutermostPackage){
            for (MDFObjectImpl src: environment._originalToClone.keySet()) {
                src.internalCloneRelations(environment);
            }
        }else{ //cloning relations may add further originals, so repeat until no new ones appear
            // Relation cloning can add new entries to _originalToClone, so each pass iterates a
            // snapshot of the keys and this set records which originals already had their
            // relations cloned. The loop ends on the first pass that finds no unprocessed
            // original.
            Set<MDFObjectImpl> doneObjects = new HashSet<MDFObjectImpl>(environment._originalToClone.keySet().size());
            int count;
            do{
                count = 0;
                // A copy is iterated because internalCloneRelations may add to the live key set
                // during the loop.
                Set<MDFObjectImpl> tempKeys = new HashSet<MDFObjectImpl>(environment._originalToClone.keySet());
                for (MDFObjectImpl src : tempKeys) {
                    if(doneObjects.add(src)){
                        count++;
                        src.internalCloneRelations(environment);
                    }
                }
            }while(count != 0);
        }
        mdfCloneCheckOutFlags(environment);
        mdfActivateContainerSynchronization(environment);
    }

    /**
     * Copies the context attributes (working directories) to the clone
     * if the environment asks for them.
     * 
     * @param clone The clone to copy to
     * @param environment The environment currently used for cloning
     */
    protected void cloneAttributes(MDFObject clone, CloneEnvironment environment) {
        if (environment._copyContextAttributes) {
            clone.setGlobalWorkingDirectory(getGlobalWorkingDirectory());
            clone.setPersonalWorkingDirectory(getPersonalWorkingDirectory());
        }
    }
    
    /**
     * Clones the children of this object into the given clone; sub-classes have to implement it.
     */
    public void cloneChildren(CloneEnvironment environment, MDFObject clone) {
        throw new UnsupportedOperationException("not implemented here - sub-class-mission");
    }
    
    /**
     * Clones the relations of this object; sub-classes have to implement it.
     */
    public void internalCloneRelations(CloneEnvironment environment) {
        throw new UnsupportedOperationException("not implemented here - sub-class-mission");
    }

    /**
     * When the outermost package has no reusable container support, the argument is returned
     * unchanged without calling mdfPrepareElementBeforeLink.
     */
    public final Object mdfPrepareElementBeforeWithDeactivatedContainerSync(Object oArg, int cmd, String role, int absIndexArg, String relationTaxon){
        // skip this if the outermost package does not support reusable containers
    	if(!mdfGetOutermostPackage().hasReusableContainerSupport())
    		return oArg;
    	// deactivate sync for the container types
    	MContainer<?> thisContainer = mdfGetMDFContainer(), targetContainer, thisContainerType, targetContainerType;
        thisContainerType = (thisContainer!=null)?thisContainer.mdfGetContainerType():null;
        // Only MDFObject arguments have a container. For other arguments only this object's
        // container type is paused.
        targetContainer = !(oArg instanceof MDFObject)?null:((MDFObject)oArg).mdfGetMDFContainer();
        targetContainerType = (targetContainer!=null)?targetContainer.mdfGetContainerType():null;
        // Both container types are paused before the prepare call, and the finally block turns
        // them back on in reverse order even if the prepare call throws.
        try{
            if(thisContainerType!=null){
            	((MContainerTypeImpl)thisContainerType).deactivateSynchronization();
            }
            if(targetContainerType!=null){
            	((MContainerTypeImpl)targetContainerType).deactivateSynchronization();
            }
            oArg = mdfPrepareElementBeforeLink(oArg, cmd, role, absIndexArg, relationTaxon);
        }finally{
        	// reactivate synchronization
        	if(targetContainerType!=null){
        		((MContainerTypeImpl)targetContainerType).activateSynchronization();
            }
        	if(thisContainerType!=null){
        		((MContainerTypeImpl)thisContainerType).activateSynchronization();
            }
        }
    	return oArg;
    }
    
    /**
     * Used to modify the element if necessary before a link operation is executed.
     * By default the element is returned unchanged.
     * @param oArg the object to add/remove/set from the relation
     * @return the element to use for the link operation
     */
    public Object mdfPrepareElementBeforeLink(Object oArg, int cmd, String roleName, int absIndexArg, String relationTaxon){
    	return oArg;
    }

    public String mdfGetUnit(String feature) {
        return null;
    }

    public boolean mdfHasUnit(String feature) {
        return false;
    }
    
    
    /**
     * Switches this object to a different object container.
     * @param container the new container
     */
    public void mdfSwitchToMDFContainer(MContainer<?> container){
    	   	
    	// The old root status is read before anything changes, because the container and the UUID
    	// are both rewritten below.
    	boolean rootStatusPreserved = false;
    	boolean isRootObjectBeforeSwitch = mdfIsMDFContainerRoot();
    	if(_mdfContainer != null){
            // A root that is no longer allowed to be a root is reused illegally. The old UUID is
            // recorded with the repository and then rebased onto the target container's root as a
            // non-root with no revision or branch.
            if(!mdfIsPossibleMDFContainerRoot() && mdfIsMDFContainerRoot()) {
                //The passed object was a root and can't be anymore. This is an illegal re-usage.
                //Correct that.
                ComposedUUID oldBaseUUID = ComposedUUIDParser.parseComposedUUID(getUUID());                
                repository.addIllegalReusageUUID(oldBaseUUID.getContextUUID(), oldBaseUUID);                
                MDFObject compartmentCandidate = container.mdfGetRoot();
                oldBaseUUID.setContextUUID(compartmentCandidate.mdfGetMDFContainer().getUUID());                
                oldBaseUUID.setRoot(false);
                oldBaseUUID.setRevision(null);
                oldBaseUUID.setBranchUUID(null);
                
                // The local reuse sequence is added only when it is positive, so sequence 0 and
                // sequence 1 give different hash inputs. Example: for sequence 2 the hash input
                // ends in "\2".
                String sequence ="";
                if(oldBaseUUID.getLocalReuseSequence() > 0){
                    sequence = "\\"+Integer.toString(oldBaseUUID.getLocalReuseSequence());
                }
                // TODO: Make it as a constant at UUIDUtility
                oldBaseUUID.setObjectUUID(UUIDUtility.createMD5HashUUID(compartmentCandidate.mdfGetTypeUUID() + "\\" + oldBaseUUID.getObjectUUID() + sequence));                
                
                ComposedUUID newBaseUUID = oldBaseUUID;
                mdfInternalSetUUIDWithoutCheck(newBaseUUID.toString());
            } else if(!ObjectUtils.equalsSafely(container.getUUID(), this._mdfContainer.getUUID())) {
                //Here the object is either re-set in a new version does not switches to a non-root state 
                //there can be re-usage of the root object.
                ComposedUUID key = this.repository.getOldVersionObjectUUIDForIllegalReusageUUID(_mdfContainer.getUUID());                
                // A key is found only if the old container was recorded as an illegal reuse.
                // Adding the key's object UUID to the hash makes a copy of a copy produce a
                // different UUID from the first copy.
                if(key != null){
                    ComposedUUID oldBaseUUID = ComposedUUIDParser.parseComposedUUID(getUUID());
                    String sequence = "";
                    if(key.getLocalReuseSequence() > 0){
                        sequence = "\\"+Integer.toString(key.getLocalReuseSequence());
                    }
                    //UUIDs should be different as it is a true copy of other (old) object
                    //i.e. it should be fine to clone an object and change the sub element again
                    //Hence we add the old objectUUID (of the reused object) of the source re-used object to the temporary (system-wide) UUID
                                        
                    oldBaseUUID.setObjectUUID(UUIDUtility.createMD5HashUUID(((MDFObject)container.mdfGetRoot()).mdfGetTypeUUID() + "\\" 
                                                + oldBaseUUID.getObjectUUID() + sequence + "\\" + key.getObjectUUID()));
                    ComposedUUID newBaseUUID = oldBaseUUID;
                    mdfInternalSetUUIDWithoutCheck(newBaseUUID.toString());
                }                
            }
            
            // Root status is kept only if this object is the old container's root, the new
            // container has no root or already has this one, and the new container's root type
            // accepts this class.
            if(_mdfContainer.mdfGetRoot() == this &&
               (container.mdfGetRoot() == null || container.mdfGetRoot() == this) &&
               container.mdfGetRootType().isAssignableFrom(this.getClass()))
                    rootStatusPreserved = true;
            // When root status is lost, the old container loses its root. The repository then
            // forgets it: a container type directly, or an instance through its type, and the type
            // is removed as well once it has no instances left.
            _mdfContainer.mdfRemoveContainedElement(this);
            if(!rootStatusPreserved && isRootObjectBeforeSwitch) {
            	_mdfContainer.mdfSetRoot(null);
            	if(_mdfContainer instanceof MContainerType<?,?>){
            		repository.removeReusableContainer((MContainerType<?,?>)_mdfContainer);
            	}else if(_mdfContainer instanceof MContainerInstance){
            		if(_mdfContainer.mdfGetContainerType() != null){
	            		MContainerType<?,?> type = _mdfContainer.mdfGetContainerType();
	            		((MContainerTypeImpl)type).mdfRemoveInstance((MContainerInstance)_mdfContainer);
	            		if(type.mdfGetInstances().isEmpty()){
	            			this.repository.removeReusableContainer(type);
	            		}
            		}
            		this.repository.removeReusedContainer((MContainerInstance)_mdfContainer);
        		}
            }
    	}

    	// assert no duplicates of exclusive features:
    	String typeUUID = mdfGetTypeUUID();
    	// Only container instances enforce one element per type UUID. Finding a different object
    	// with the same type throws before any new container is set, but after this object has
    	// been removed from its old container.
    	if(container instanceof MContainerInstance){
    		MDFObject existingInstance = container.mdfGetElementByTypeUUID(typeUUID);
	    	if(existingInstance != null){
	    		if(existingInstance != this){
		    		String errMsg = "Artefact of type " + ((MDFClassImpl)this.refGetClass()).mdfGetMofName() + " with UUID "
		    				+ this.getUUID() + " already exist in VersionObject " + container.mdfGetRoot();
		    		throw new MDFDuplicateInSameVersionObjectException(errMsg);
	    		}
	    	}
    	}
     	
    	// set the new container and register me as a child
    	_mdfContainer = container;
    	// Registration with the container happens before the XMI id and UUID are recomputed below.
    	if (_mdfContainer != null) {
    		_mdfContainer.mdfAddContainedElement(this);
    	}
        
        // This runs only when root status actually changed, meaning a root became a non-root. The
        // object gets a fresh XMI id and is unlocked before type-of relations are rebuilt.
        if(isRootObjectBeforeSwitch != rootStatusPreserved && !repository.isExtendedMoveDisabled()) {
          Pair<MDFFeatured,String> parent = repository.getLastParentObject(this);
          if(parent != null){
            String xmiId = repository.generateXmiId();
            Log.printInfoText(
            "Switching to new XMI + handling TypeOfs. Old value ={0}, new value = {1} for artifact {2}:{3}",
            new Object[]{this.mdfGetXMIID(), xmiId, _uuid, ((MDFClassImpl)this.refGetClass()).mdfGetMofName()});
            this.mdfInternalSetXmiId(xmiId);
            // if you move you have to be unlocked!
            this.setLockStatus(false);
            
            handleTypeOfInstances(container.mdfGetRoot(), parent);
          }
        }
        // The last-parent entry is always cleared, whether or not it was used.
        repository.removeLastParentObject(this);
        
        // set new uuid
		String newBranchString = container.mdfGetContainerType()==null?null:container.mdfGetContainerType().mdfGetBranch(); 
		// The branch and revision already in the UUID are kept unless the new container type
		// provides a different non-null value.
		String oldBranchUUID = ComposedUUIDParser.extractBranchUUID(_uuid);
		// branch changed?
		if(newBranchString != null && !newBranchString.equals(oldBranchUUID)){
			oldBranchUUID = newBranchString;
		}
		String instanceUUID = container instanceof MContainerInstance ? container.getUUID():null;
		
		String newRevisionString = container.mdfGetContainerType()==null?null:container.mdfGetContainerType().mdfGetRevision();
		String oldRevisionString = ComposedUUIDParser.extractRevison(_uuid);
		// revision changed?
		if(newRevisionString != null && !newRevisionString.equals(oldRevisionString)){
			oldRevisionString = newRevisionString;
		}
		// The reuse sequence enters the UUID only for a preserved root; every other object gets 0.
		mdfInternalSetUUID(ComposedUUIDParser.composeUUID(instanceUUID, rootStatusPreserved, typeUUID, 
					oldRevisionString, oldBranchUUID, rootStatusPreserved?container.mdfGetLocalReuseSequence():0), false);
		
	}
    
    private void handleTypeOfInstances(MDFObject rootObject, Pair<MDFFeatured, String> parent) {
      Map<String,Set<MDFObject>> oppositeRoleMap = MDFObjectUtil.getRoleNamesWithInstancesOfTypeObjects(this, rootObject);
      // Type-of relations are supported through only one role name. Two or more role names throw
      // before any clone is made, so the loop below runs at most once.
      if(oppositeRoleMap.size() > 1){
          String errMsg = "Different typeof relations to the same instance are not supported! Role names: "
                  + oppositeRoleMap.entrySet().toString();
          throw new IllegalStateException(errMsg);
      }
      
        if(oppositeRoleMap.size() > 0){
          // clone this
          for (Map.Entry<String, Set<MDFObject>> entry : oppositeRoleMap.entrySet()) {
              String roleName = entry.getKey();

              
              // with attributes
              CloneEnvironment cloneEnvironment = new CloneEnvironment();
              cloneEnvironment._withAttributes = true;
              // with context
              cloneEnvironment._copyContextAttributes = true;
              // with children
              cloneEnvironment._withChildren = true;
              cloneEnvironment._withSameContainer = false;
              // with relations
              cloneEnvironment._copyExternalRelations = true;

              cloneEnvironment._preserveElementUUIDs = false;
              cloneEnvironment._copyExternalRelationsIfTargetNeedsNoLock = true;
              cloneEnvironment._revisionIncrementor = null;

              cloneEnvironment._destinationBranch = null;
              cloneEnvironment._containerToLinkWith = null;
              cloneEnvironment._foreignDestinationOutermostPackage = false;
              cloneEnvironment._destinationOutermostPackage = this.repository;
              cloneEnvironment._fillOpenAssociationsSet = true;
              
              MDFObject clone = this.mdfClone(cloneEnvironment);
              // The clone takes the place of this object under its previous parent, and the
              // type-of instances are reattached to it.
              MDFObjectUtil.addToParent(clone, (MDFFeatured)parent.getValue1(), parent.getValue2());
              
              Class<?> roleType = clone.mdfGetFeatureType(roleName);
              // For collection features, instances the clone already has are skipped so nothing is
              // added twice. For single-valued features each set replaces the previous one, so
              // only the last instance remains.
              if(Collection.class.isAssignableFrom(roleType)) {
                  Collection targetCollection = (Collection)clone.mdfGetValue(roleName);
                  for (MDFObject mdfObject : entry.getValue()) {
                      if(!targetCollection.contains(mdfObject)) {
                          targetCollection.add(mdfObject);
                      }
                  }
              } else {
                  for (MDFObject mdfObject : entry.getValue()) {
                      clone.mdfSetValue(roleName, mdfObject);
                  }
              }
              
              handleTypeOfRelationsForCloneChilds(this, cloneEnvironment._originalToClone, rootObject);
          }          
      }      
    }
    
    /**
     * Descendants that are container roots are skipped together with their subtrees. Every other
     * descendant gets a fresh XMI id, is unlocked, and has its type-of instances copied onto its
     * clone in _originalToClone, recursively.
     */
    private void handleTypeOfRelationsForCloneChilds(MDFObject original, Map<MDFObjectImpl,MDFObjectImpl> originalToCloned, MDFObject rootObject) {
      Collection<MDFObject> contents = original.mdfGetElementContents();
      for (MDFObject mdfObject : contents) {
        if(mdfObject.mdfIsMDFContainerRoot()){
          // new instances
        } else {
          ((MDFObjectImpl)mdfObject).mdfInternalSetXmiId(repository.generateXmiId());
          ((MDFObjectImpl)mdfObject).setLockStatus(false);
          // This assumes every non-root descendant was cloned. A descendant missing from the map
          // makes cloned null.
          MDFObjectImpl cloned = originalToCloned.get(mdfObject);
          Map<String,Set<MDFObject>> oppositeRoleMap = MDFObjectUtil.getRoleNamesWithInstancesOfTypeObjects(mdfObject, rootObject);
          for (Map.Entry<String, Set<MDFObject>> entry : oppositeRoleMap.entrySet()) {
              String roleName = entry.getKey();
              Class<?> roleType = mdfObject.mdfGetFeatureType(roleName);
              if(Collection.class.isAssignableFrom(roleType)) {
                  Collection targetCollection = (Collection)cloned.mdfGetValue(roleName);
                  for (MDFObject mdfObject1 : entry.getValue()) {
                      if(!targetCollection.contains(mdfObject1)) {
                          targetCollection.add(mdfObject1);
                      }
                  }
              } else {
                  for (MDFObject mdfObject1 : entry.getValue()) {
                      cloned.mdfSetValue(roleName, mdfObject1);
                  }
              }              
          }
          handleTypeOfRelationsForCloneChilds(mdfObject, originalToCloned, rootObject);
        }
      }
      
    }

    protected boolean needContainerSync(){
        return this.needContainerSync(EMPTY_MDFOBJECT_ARRAY);
    }
    
    protected boolean needContainerSync(MDFObject ... relatedObjects){
        // With no container, synchronization is needed only when related objects are given. A
        // container needs synchronization only when both it and its type have synchronization
        // enabled.
        boolean containerNeedSync = (_mdfContainer == null)?(relatedObjects.length > 0):false;
        // With no related objects this condition is true. Otherwise at least one non-null related
        // object must need synchronization itself.
        boolean objectsNeedSync = (relatedObjects.length <= 0);
        // Check the container (if any)
        if(_mdfContainer != null && !((MContainerImpl<?, ?>)_mdfContainer).synchronizationDisabled() ){
            MContainer<?> type = _mdfContainer.mdfGetContainerType();
            if( type != null && !((MContainerImpl<?, ?>)type).synchronizationDisabled()){
                containerNeedSync = true;
            }
        }
        // Ok, check all objects
        for (MDFObject relatedObject : relatedObjects) {
            if(relatedObject != null && ((MDFObjectImpl)relatedObject).needContainerSync()){
                objectsNeedSync = true;
            }
        }
        return containerNeedSync && objectsNeedSync;
    }
        
    protected static void syncDelete(final MDFObject source, final MContainer<?> container, final MContainerType<?> type, 
            final String uuid, final String xmiId) {
        final MDFDeleteChange<MContainer<?>> change = new MDFDeleteChange<MContainer<?>>();
        // change data
        change._source = source;
        change._uuid = uuid;
        change._xmiid = xmiId;
        // run
        ((MDFOutermostPackageImpl)source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(
                new Runnable() {
                    public void run() {
                        // The change is applied with authority management turned off for the
                        // source's outermost package.
                        change.accept(container, ((MContainerTypeImpl)type));
                    }
                });
    }
    
    protected static void syncRelationRemove(MDFObject source, String roleName, 
            String oppositeRoleName, MDFObject target) {
        // An index of -1 means the change has no position.
        syncRelationRemoveAt(source, roleName, oppositeRoleName, target, -1);
    }
    
    protected static void syncRelationRemoveAt(final MDFObject source, String roleName, 
            String oppositeRoleName, MDFObject target, int absIndex) {
        final MDFRelationChange<MContainer<?>> change = new MDFRelationChange<MContainer<?>>();
        // change data
        change._source = source;
        change._uuid = source.getUUID();
        change._sourceRoleName = roleName;
        change._oppositeRoleName = oppositeRoleName;
        change._oldOpposite = target;
        // The target must be non-null here; unlike syncRelationSet, there is no null check.
        change._oldOppositeUUID = target.getUUID();
        change._newOpposite = null;
        change._newOppositeUUID = null;
        change._position = absIndex;
        // run
        if(!needToSwitchToNonNullContainerSource(change)) {
            ((MDFOutermostPackageImpl)source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(
                new Runnable() {
                    public void run() {
                        change.accept(source.mdfGetMDFContainer(), ((MContainerTypeImpl)source.mdfGetMDFContainer().mdfGetContainerType()));
                    }
                });
        }
    }
    
    protected static void syncRelationInsertAt(final MDFObject source, String roleName, 
            String oppositeRoleName, MDFObject target, int absIndex) {
        final MDFRelationChange<MContainer<?>> change = new MDFRelationChange<MContainer<?>>();
        // change data
        change._source = source;
        change._uuid = source.getUUID();
        change._sourceRoleName = roleName;
        change._oppositeRoleName = oppositeRoleName;
        change._oldOpposite = null;
        change._oldOppositeUUID = null;
        change._newOpposite = target;
        change._newOppositeUUID = target.getUUID();
        change._position = absIndex;
        // run
        if(!needToSwitchToNonNullContainerSource(change)) {
            ((MDFOutermostPackageImpl)source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(
                new Runnable() {
                    public void run() {
                        change.accept(source.mdfGetMDFContainer(), ((MContainerTypeImpl)source.mdfGetMDFContainer().mdfGetContainerType()));
                    }
                });
        }
    }

    
    protected static void syncRelationSetAt(final MDFObject source, String roleName, 
            String oppositeRoleName, MDFObject oldTarget, MDFObject newTarget, int absIndex) {
        final MDFRelationChange<MContainer<?>> change = new MDFRelationChange<MContainer<?>>();
        // change data
        change._source = source;
        change._uuid = source.getUUID();
        change._sourceRoleName = roleName;
        change._oppositeRoleName = oppositeRoleName;
        change._oldOpposite = oldTarget;
        // Both targets must be non-null, since their UUIDs are read without a check.
        change._oldOppositeUUID = oldTarget.getUUID();
        change._newOpposite = newTarget;
        change._newOppositeUUID = newTarget.getUUID();
        change._position = absIndex;
        // run
        if(!needToSwitchToNonNullContainerSource(change)) {
            ((MDFOutermostPackageImpl)source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(
                new Runnable() {
                    public void run() {
                        change.accept(source.mdfGetMDFContainer(), ((MContainerTypeImpl)source.mdfGetMDFContainer().mdfGetContainerType()));
                    }
                });
        }
    }
    
    protected static void syncRelationAdd(final MDFObject source, String roleName, 
            String oppositeRoleName, MDFObject target) {
        final MDFRelationChange<MContainer<?>> change = new MDFRelationChange<MContainer<?>>();
        // change data
        change._source = source;
        change._uuid = source.getUUID();
        change._sourceRoleName = roleName;
        change._oppositeRoleName = oppositeRoleName;
        change._oldOpposite = null;
        change._oldOppositeUUID = null;
        change._newOpposite = target;
        change._newOppositeUUID = target.getUUID();
        change._position = -1;
        // run
        if(!needToSwitchToNonNullContainerSource(change)) {
            ((MDFOutermostPackageImpl)source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(
                new Runnable() {
                    public void run() {
                        change.accept(source.mdfGetMDFContainer(), ((MContainerTypeImpl)source.mdfGetMDFContainer().mdfGetContainerType()));
                    }
                });
        }
    }

    protected static void syncRelationSet(final MDFObject source, String roleName, 
            String oppositeRoleName, MDFObject oldTarget, MDFObject newTarget) {
        final MDFRelationChange<MContainer<?>> change = new MDFRelationChange<MContainer<?>>();
        // change data
        change._source = source;
        change._uuid = source.getUUID();
        change._sourceRoleName = roleName;
        change._oppositeRoleName = oppositeRoleName;
        change._oldOpposite = oldTarget;
        // Either target may be null here, and then its UUID is recorded as null.
        change._oldOppositeUUID = oldTarget!=null?oldTarget.getUUID():null;
        change._newOpposite = newTarget;
        change._newOppositeUUID = newTarget!=null?newTarget.getUUID():null;
        change._position = -1;
        // run
        if(!needToSwitchToNonNullContainerSource(change)) {
            ((MDFOutermostPackageImpl)source.mdfGetOutermostPackage()).runAuthorityManagementDisabled(
                new Runnable() {
                    public void run() {
                        change.accept(source.mdfGetMDFContainer(), ((MContainerTypeImpl)source.mdfGetMDFContainer().mdfGetContainerType()));
                    }
                });
        }
    }

}
