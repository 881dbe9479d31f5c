package ru.jallezo.mdf.impl;

import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerInstance;
import vellavex.core.mm.container.MContainerType;
import vellavex.log.Log;
import vellavex.mdf.exception.InvisibleChildrenException;
import vellavex.mdf.exception.InvisibleContextReuseException;
import vellavex.mdf.modification.ModifiableState;
import vellavex.mdf.modification.ModifiableUtils;
import vellavex.mdf.util.UUIDFactory;
import vellavex.utilities.collections.HashSet;
import vellavex.utilities.collections.Ref;
import vellavex.utilities.concurrent.CallableAdapter;
import vellavex.utilities.concurrent.ICallable;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;
import com.elredor.generalStore.model.GIllegalModelAccessException;
import com.elredor.generalStore.utilities.MDFMorphPurposeEnum;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.MofClass;

import almeRel.ChangeTrackable;

import org.eclipse.core.runtime.IAdaptable;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFObjectWrapper;
import ru.jallezo.mdf.ext.MDFReuseUnit;
import ru.jallezo.mdf.ext.MDFReuseUnitBoundaryIntegration;
import ru.jallezo.mdf.ext.MDFReuseUnitCoreIntegration;

abstract public class MDFObjectImpl extends MDFFeaturedImpl implements MDFObject, IAdaptable{

	private String						_uuid					= null;	
	protected MContainer<?> _mdfContainer;
	public void morphToInstance(MContainer<?> parentContainer){
		if(!mdfGetOutermostPackage().hasReusableContainerSupport())
			return;
		MContainerType<MDFObject> templateContainer = (MContainerType<MDFObject>)mdfGetMDFContainer();
		//clean db and create new wrappers
		if(mdfGetOutermostPackage().hasReusableContainerSupport())
			mdfGetOutermostPackage().getDB().prepareContainerTypeInstantiation(templateContainer);
		MDFObject[] contained = templateContainer.mdfGetContained().toArray(new MDFObject[0]);
		MDFObject root = templateContainer.mdfGetRoot();
		// The contained set and root are captured before this call because it empties the template
		// container; the loops below rely on those copies.
		templateContainer.mdfRemoveAllContainedElement();
		MContainerInstance instance = templateContainer.mdfNewInstance();
		instance.mdfSetParentContainer(parentContainer);
		instance.setUUID(UUIDFactory.createUUID());
		mdfGetOutermostPackage().addReusedContainer(instance);
		if(root != null){
			// The root is detached before its UUID is recomposed, so a UUID-bearing root is left
			// without a container here; only a root without UUID is re-attached to the new
			// instance.
			root.mdfSetMDFContainer(null);
			if(root.getUUID() != null) {
				String objectUUID=ComposedUUIDParser.extractObjectUUID(root.getUUID());
				((MDFObjectImpl) root).mdfInternalSetUUID(MDFObjectUtil.composeUUID(instance,true,objectUUID));
			} else {
				root.mdfSetMDFContainer(instance);
				instance.mdfSetRoot(root);
				instance.mdfAddContainedElement(root);
			}
		}
		for(MDFObject m : contained){
			if (m != root) {
				// Non-root elements follow the same rule as the root: elements with a UUID take a
				// UUID recomposed against the instance, elements without one are re-attached
				// directly.
				m.mdfSetMDFContainer(null);
				if(m.getUUID() != null) {
					String objectUUID=ComposedUUIDParser.extractObjectUUID(m.getUUID());
					((MDFObjectImpl) m).mdfInternalSetUUID(MDFObjectUtil.composeUUID(instance,false,objectUUID));
				} else {
					m.mdfSetMDFContainer(instance);
				}
			}
		}
		//iterate over a copy, because the child containers are moved while iterating
		Iterator<MContainer<?>> childs = new HashSet<MContainer<?>>(templateContainer.mdfGetChildContainer()).iterator();
		while(childs.hasNext()){
			MContainer<?> child = childs.next();
			templateContainer.mdfRemoveChildContainer(child);
			instance.mdfAddChildContainer(child);
		}
		// This iterates the container held in the field, which may differ from the template
		// captured above if the UUID update moved this object.
		for(MDFObject m : _mdfContainer.mdfGetContained())
			((MDFObjectImpl)m).mdfMorphRelatedObjectToInstance();
	}

	protected void mdfMorphRelatedObjectToInstance(){}

	/**
	 * morphs an object if necessary
	 * @param parentContainer
	 * @param objectInOldContainer the object this one is prepared for. The object is only morphed to an instance
	 * 	if this parameter is not <code>null</code> and is contained in a container instance.
	 * @return this object
	 */
	public MDFObject mdfPrepareForReusage(MContainer<?> parentContainer,MDFObject objectInOldContainer){
		ComposedUUID oldUuid=ComposedUUIDParser.parseComposedUUID(this.getUUID());
		// Only a possible container root that has no container yet gets a fresh container type
		// here; other objects go straight to the instance check below.
		if(repository.hasReusableContainerSupport() && mdfGetMDFContainer() == null && mdfIsPossibleMDFContainerRoot()){
					handleMDFContainerCreation(repository, null,true,null);
					// The second creation attempt passes false as the last argument and runs only
					// when the first left the container field unset.
					if(_mdfContainer == null){
						handleMDFContainerCreation(repository, null,true,false);
					}
					MContainerType<MDFObject> type = (MContainerType<MDFObject>) mdfGetMDFContainer();
					if(type != null){
						// The type is removed and re-added around the UUID change, so the
						// repository registers it under its new UUID and revision.
						repository.removeReusableContainer(type);
						ComposedUUID uuid = repository.getDB().getNewVersionIdForPrepareForReusage(this,type,objectInOldContainer);
						// The branch is set only for a non-empty branch UUID, so an empty branch
						// leaves the type's current branch untouched.
						if(uuid.getBranchUUID()!=null && uuid.getBranchUUID().length() >0){
							type.mdfSetBranch(uuid.getBranchUUID());
						}
						type.setUUID(uuid.toString());
						type.mdfSetRevision(uuid.getRevision());
						repository.addReusableContainer(type);
						this.mdfInternalSetUUID(uuid.toString(),false);
						updateMDFContainerOfRelatedObjects(null);
					}
		}
		//check if the old container is an instance
		if(objectInOldContainer != null && mdfGetMDFContainer() instanceof MContainerType && objectInOldContainer.mdfGetMDFContainer() instanceof MContainerInstance){
			morphToInstance(parentContainer);
		}
		ComposedUUID newUuid=ComposedUUIDParser.parseComposedUUID(this.getUUID());
		// A new XMI id is needed only when the object had a context and its root flag flipped
		// during preparation, and extended moves are enabled; the object then counts as unlocked
		// and newest revision.
		if(oldUuid.getContextUUID() != null && oldUuid.isRoot() != newUuid.isRoot() && !repository.isExtendedMoveDisabled()){
			//a new XMI id is allocated
			String xmiId = repository.generateXmiId();
			Log.printInfoText(
					"Switching to new XMI. Old value ={0}, new value = {1} for artifact {2}:{3}",
					new Object[] { mdfGetXMIID(), xmiId, _uuid,((MDFClassImpl)refGetClass()).mdfGetMofName()});
			mdfInternalSetXmiId(xmiId);
			this.setLockStatus(false);
			this.setNewestRevisionStatus(true);
		}

		return this;
	}

	@Override
	public void mdfMorphToRevisionBranch(IRevisionIncrementor incrementor,String templateBranchId,boolean propagate,boolean reusedContainerRoot){
		mdfMorphToRevisionBranch(incrementor,templateBranchId,propagate,reusedContainerRoot,MDFMorphPurposeEnum.UNKNOW);
	}
	@Override
	public void mdfMorphToRevisionBranch(IRevisionIncrementor incrementor,String templateBranchId,boolean propagate,boolean reusedContainerRoot,MDFMorphPurposeEnum morphPurpose){
		// Without an ignore map every root of every instance of the container type must be locked
		// or new, otherwise the morph fails; with the map, unlocked contents are recorded as
		// locked instead of throwing.
		if(repository._ignoreCheckInStatedAndLocksResult == null){
			Iterator<MContainerInstance> i = mdfGetMDFContainer().mdfGetContainerType().mdfGetInstances().iterator();
			while (i.hasNext()) {
				MContainerInstance c = i.next();
				MDFObject root = c.mdfGetRoot();
				if(!((MDFObjectImpl)root).refIsLockedOrNewIgnoringRepositoryReadOnly())
					throw new GIllegalModelAccessException("unable to morph unmodifiable object to revision/branch", this);
			}
		}else{
			switch(morphPurpose){
			case NEW_CHECKOUT_REVISION:
			case NEW_CHECKIN_REVISION:{
				Iterator<MContainerInstance> i = mdfGetMDFContainer().mdfGetContainerType().mdfGetInstances().iterator();
				while (i.hasNext()) {
					for(MDFObject obj : (Collection<MDFObject>) i.next().mdfGetContained()){
						if(!((MDFObjectImpl)obj).refIsLockedOrNewIgnoringRepositoryReadOnly())
							repository._ignoreCheckInStatedAndLocksResult.put(MDFObjectWrapper.wrap(obj),ModifiableState.LOCKED);
					}
				}
			}
				break;
			default:
				break;
			}
		}
		// Only the root of its container may be morphed; any other object, or one without a
		// container, ends in an UnsupportedOperationException.
		if(mdfGetMDFContainer() != null && mdfGetMDFContainer().mdfGetRoot() == this){
			if(mdfGetMDFContainer().mdfGetContainerType() == null){
				Log.warning("Unexpected null-containertype for object {0} of type {1}. Adding a dummy container-type.",new Object[]{this.getUUID(),mdfGetInterfaceClass().getCanonicalName()});
				// A missing container type is rebuilt from this object's UUID with the context
				// removed and a reuse sequence of -1, taking the revision and branch from it.
				MContainerType<MDFObject> type = ((MContainerInstance)this.mdfGetMDFContainer()).mdfCreateContainerType();
				ComposedUUID cuuid=ComposedUUIDParser.parseComposedUUID(getUUID());
				cuuid.setContextUUID(null);
				cuuid.setLocalReuseSequence(-1);
				type.mdfSetRevision(cuuid.getRevision());
				type.mdfSetBranch(cuuid.getBranchUUID());
				type.setUUID(cuuid.toString());
			}
			// The container decides first; when it reports false, no reused root, not even this
			// one, is morphed.
			if(!mdfGetMDFContainer().mdfMorphToRevisionBranch(incrementor == null ? null : incrementor.incrementRevision(this.mdfGetMDFContainer().mdfGetContainerType().mdfGetRevision()),templateBranchId,propagate))
				return;
			if(reusedContainerRoot){
				this.internalMorphReusedToRevisionBranch(incrementor, templateBranchId);
				if(propagate){
					//morph the roots of all other instances of the container type
					for(MContainerInstance instance : this.mdfGetMDFContainer().mdfGetContainerType().mdfGetInstances())
						if(instance != this._mdfContainer)
							((MDFObjectImpl)instance.mdfGetRoot()).internalMorphReusedToRevisionBranch(incrementor, templateBranchId);
				}
			}
		}else{
			String reason = null;
			if(this.mdfGetMDFContainer() == null)
				reason = "Container is null";
			else{
				if(this.mdfGetMDFContainer().mdfGetRoot() != this)
					reason = "Object is no version object";
			}
			throw new UnsupportedOperationException(MessageFormat.format("morph to revision/branch it not supported on object {2} with uuid {0} because {1}",this.getUUID(),reason,this.mdfGetInterfaceClass().getCanonicalName()));
		}
	}
	/**
	 * Subclasses that can be reused container roots override this; the base version always throws.
	 */
	protected void internalMorphReusedToRevisionBranch(IRevisionIncrementor incrementor,String templateBranchId){
		throw new UnsupportedOperationException("morph to revision/branch it not supported on this object");
	}
	public void mdfUpdateUUIDForContainer(){
		mdfUpdateUUIDForContainer(false);
	}
	/**
	 * Without a UUID nothing happens. With freshObjectUUID a root takes the object UUID of its
	 * container type instead of its own.
	 */
	public void mdfUpdateUUIDForContainer(boolean freshObjectUUID){
		if(_uuid == null)
			return;
		ComposedUUID cu=ComposedUUIDParser.parseComposedUUID(_uuid);
		String objectUUID=cu.getObjectUUID();
		if(freshObjectUUID && cu.isRoot()){
			//take the object uuid of the container type
			objectUUID = this._mdfContainer.mdfGetContainerType().mdfGetObjectUUID();
		}
		String newComposedUUID= MDFObjectUtil.composeUUID(this._mdfContainer,cu.isRoot(),objectUUID);
		mdfInternalSetUUID(newComposedUUID, false);
	
	}

	private void internalMDFDeleteAll(){
		checkExists();
		try {
			operationStarted();
			// A container root with reuse support is deleted in every reuse; any other object only
			// in its current context.
			if(mdfGetOutermostPackage().hasReusableContainerSupport() && mdfIsMDFContainerRoot())
				internalMDFDeleteContainerRootAllReusages();
			else
				mdfDeleteInContext();
		}finally{
			operationFinished();
		}
	}
	private void internalMDFDeleteContainerRootAllReusages(){
		for(MDFObject object : MDFObjectUtil.getReUsesOfObject(this)){
			// Earlier deletions may already have removed later reuses, so removed ones are
			// skipped.
			if(!object.refIsRemoved())
				object.mdfDeleteInContext();
		}
	}
	private void internalMDFDeleteReusage() {
		checkExists();
		try {
			operationStarted();
			if (mdfGetOutermostPackage().hasReusableContainerSupport()
					&& mdfIsMDFContainerRoot())
				internalMDFDeleteContainerRootReusage();
			else {
				// A non-root reuse is only unlinked from its composite: removed from a
				// multi-valued feature or cleared in a single-valued one.
				MDFObject composite = this.refImmediateComposite();
				String feature = mdfGetImmediateCompositeAttribute();
				if (composite != null && feature != null) {
					Object object = composite.mdfGetValue(feature);
					if (object instanceof Collection) {
						@SuppressWarnings("unchecked")
						Collection<MDFObject> coll = (Collection<MDFObject>) object;
						coll.remove(this);
					} else {
						composite.mdfSetValue(feature, null);
					}
				}
			}
		} finally {
			operationFinished();
		}
	}
	private void internalMDFDeleteContainerRootReusage() {
		MContainer<?> mdfContainer = this.mdfGetMDFContainer() != null ? this
				.mdfGetMDFContainer().mdfGetParentContainer() : null;
		if (mdfContainer != null) {
			MofClass mc = (MofClass) this.refMetaObject();
			// The class and all its supertypes are gathered breadth-first; the set keeps shared
			// supertypes from being visited twice.
			Set<MofClass> classes = new HashSet<MofClass>();
			classes.add(mc);
			LinkedList<MofClass> pendingClasses = new LinkedList<MofClass>(mc
					.getSupertypes());
			while (!pendingClasses.isEmpty()) {
				MofClass mofClass = (MofClass) pendingClasses.removeFirst();
				if (classes.add((MofClass) mofClass)) {
					pendingClasses
							.addAll(mofClass.getSupertypes());
				}
			}
			for (MofClass clazz : classes) {
				for (Object object : clazz.getTypedElements()) {
					if (object instanceof AssociationEnd) {
						for (Object association : ((Association) ((AssociationEnd) object)
								.getContainer()).getContents()) {
							// For every association end of these classes, the opposite composite
							// ends are examined; values that live in the parent container of this
							// root's container are unlinked.
							if (association != object
									&& association instanceof AssociationEnd) {
								AssociationEnd end = (AssociationEnd) association;
								if (end.getAggregation() == AggregationKindEnum.COMPOSITE) {
									Object val = this.mdfGetValue(end.getName());
									if (val instanceof Collection) {
										for (Iterator<?> iter = ((Collection) val)
												.iterator(); iter.hasNext();) {
											Object next = iter.next();
											if (next instanceof MDFObject) {
												if (((MDFObject) next)
														.mdfGetMDFContainer() == mdfContainer) {
													iter.remove();
												}
											}
										}
									} else if (val instanceof MDFObject) {
										if (((MDFObject) val).mdfGetMDFContainer() == mdfContainer) {
											this.mdfSetValue(end.getName(), null);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// When this root still has a parent container after unlinking, the link is cut directly
		// and a warning is logged.
		if (this.mdfIsMDFContainerRoot()
				&& this.mdfGetMDFContainer() != null
				&& this.mdfGetMDFContainer().mdfGetParentContainer() != null) {
			Log
					.warning(
							"Object with UUID {0} was deleted but not removed from container hierarchy",
							new Object[] { this.getUUID() });
			this.mdfGetMDFContainer().mdfSetParentContainer(null);
		}

	}
	private void internalMDFDeleteInContext(){
		checkExists();
		// Deletion requires read access and no invisible contents, otherwise
		// InvisibleChildrenException; visible objects still fail on an invisible context reuse.
		if(hasReadAccess() && !mdfContainsInvisbleElementContents()){
			{
				if(MDFObjectUtil.hasInvisibleContextReuse(this))
	    			throw new InvisibleContextReuseException(this);
			}
		}else
			throw new InvisibleChildrenException(this);
		try {
			operationStarted(true);
			if (mdfGetOutermostPackage().hasReusableContainerSupport() && mdfIsMDFContainerRoot())
				internalMDFDeleteContainerRootReusage();
			Set<MDFObject> elements = new HashSet<MDFObject>();
			final Ref<Set<MDFObject>> holder = new Ref<Set<MDFObject>>();
			holder.setValue(elements);
			repository.runAuthorityManagementDisabled(new  Runnable() {
				@Override
				public void run() {
					// Contents are collected with authority management disabled so elements hidden
					// from the current user are deleted too.
					holder.getValue().addAll(MDFObjectImpl.this.mdfGetElementContents());
					
				}
			});
			// Null entries are dropped before the contents are deleted recursively.
			elements.remove(null);
			for(MDFObject o : elements)
				((MDFObjectImpl)o).mdfDeleteInContextWithoutSync();
			
			

			// A container root is not removed from a parent here; container roots were unlinked by
			// the reusage deletion above.
			if(!this.mdfIsMDFContainerRoot())
				MDFObjectUtil.removeFromParent(this);
			repository.removeLastParentObject(this);
			
			try (MDFOutermostPackageImpl.MDFAutoCloseable b = repository.execWithDisabledSyncContainers()) { 
				this.cleanup();
			}
			this.mdfSetNameUniquenessSuffix(null);
			this.logRemove();
			internalRedoRemove();
		}finally{
			operationFinished();
		}
	}
	@Override
	public void mdfDeleteAll(){
		repository.runAuthorityManagementDisabled(new Runnable() {
			@Override
			public void run() {
				internalMDFDeleteAll();
			}
		});
	}
	
	@Override
	public void mdfDeleteInContext(){
		
		// The current undo status flags are saved and restored in finally, so adding flag 512
		// affects only this deletion.
		int objectStatusFlagConsideredForUndo = repository
				.getObjectStatusFlagConsideredForUndo();
		try {
			repository.addObjectStatusFlagConsideredForUndo(512);
			repository.runAuthorityManagementDisabled(new Runnable() {
				@Override
				public void run() {
					// With access and lock checks on, a tree that is not locked is recorded as
					// tree-locked in the ignore map so its deletion is not rejected.
					if(repository.isCheckAccess() && repository.isCheckLockState() && repository._ignoreCheckInStatedAndLocksResult != null  
						&& !ModifiableUtils.isTreeLocked(MDFObjectImpl.this))
						repository._ignoreCheckInStatedAndLocksResult.put(MDFObjectWrapper.wrap(MDFObjectImpl.this),ModifiableState.TREE_LOCKED);
					// mark the object tree, including integrated reuse unit cores and boundaries, as scheduled for removal
				markChildrenAsScheduledForRemove(MDFObjectImpl.this);
				if (MDFObjectImpl.this instanceof MDFReuseUnit) {
					for (MDFObject mdfObj : ((MDFReuseUnit) MDFObjectImpl.this)
							.mdfGetReuseUnitCore()) {
						if (mdfObj.refImmediateComposite() instanceof MDFReuseUnitCoreIntegration) {
							markChildrenAsScheduledForRemove(mdfObj);
						}

					}
					for (MDFObject mdfObj : ((MDFReuseUnit) MDFObjectImpl.this)
							.mdfGetReuseUnitBoundary()) {
						if (mdfObj.refImmediateComposite() instanceof MDFReuseUnitBoundaryIntegration) {
							markChildrenAsScheduledForRemove(mdfObj);
						}

					}
				}

					internalMDFDeleteInContext();
				}

				});
			}finally{
				repository
						.setObjectStatusFlagConsideredForUndo(objectStatusFlagConsideredForUndo);
			}
	}

	/**
	 * Marks the parent and each child reached by the traversal as scheduled for removal.
	 */
	private void markChildrenAsScheduledForRemove(MDFObject parent) {
		((ChangeTrackable) parent).setScheduledForRemove(true);
		MDFObjectUtil.executeForChild(parent,new CallableAdapter<Boolean,MDFObject, RuntimeException >(){

			@Override
			public Boolean call(){
				((ChangeTrackable) _input).setScheduledForRemove(true);
				return true;
		       }});
		
	}
	
	public void mdfDeleteInContextWithoutSync(){
		repository.runAuthorityManagementDisabled(new  ICallable<Void, RuntimeException>() {
			@Override
			public Void call() {
					repository.runDisabledSyncContainers(new ICallable<Void, RuntimeException>() {
						@Override
						public Void call(){
							internalMDFDeleteInContext();
							return null;
						}
					});
					return null;
				}
		});
	}
	
	@Override
	public void mdfDeleteReusage(){
		repository.runAuthorityManagementDisabled(new Runnable() {
			@Override
			public void run() {
				internalMDFDeleteReusage();
			}
		});
		
	}
	protected MDFObject internalPrepareElementBeforeLink (MDFObjectImpl newObject){
		//assure all added elements are in the same mdf container
		if(mdfGetMDFContainer() != newObject.mdfGetMDFContainer()){
			if((mdfGetMDFContainer() instanceof MContainerInstance && 
					(newObject.mdfGetMDFContainer() instanceof MContainerType || newObject.mdfGetMDFContainer() == null))){
				MDFObject newObj=newObject.mdfPrepareForReusage(mdfGetMDFContainer(),this);
				return newObj;
			}else if(newObject.mdfGetMDFContainer() instanceof MContainerInstance && !newObject.mdfGetMDFContainer().mdfIsModelRootContainer() && newObject.mdfGetMDFContainer().mdfGetParentContainer() == null && newObject.mdfIsMDFContainerRoot() && (mdfGetMDFContainer() != null || ensureMDFContainer())){
				newObject.mdfGetMDFContainer().mdfSetParentContainer(mdfGetMDFContainer());
			}
		}
		return null;
	}
	/**
	 * Creates the mdf container from the context uuid if this object is not a container root
	 */
	private boolean ensureMDFContainer() {
		ComposedUUID uuid = ComposedUUIDParser.parseComposedUUID(getUUID());
		// Only a non-root object with a non-empty context UUID is added to the container of that
		// context.
		if(uuid.getContextUUID() != null && uuid.getContextUUID().length() > 0 && !uuid.isRoot()){
			_mdfContainer = mdfGetOutermostPackage().getOrCreateMDFContainer(uuid.getContextUUID());
			_mdfContainer.mdfAddContainedElement(this);
		}
		//always reports false
		return false;
	}
	/*
	 * morphs the element if it is the root of another container
	 */
	protected void internalMorphSingleElementToRevisionBranch(
			Object elementToMorphAt, IRevisionIncrementor incrementor,
			String branch){
		if ((elementToMorphAt instanceof MDFObjectImpl)) {
			MDFObjectImpl oa = (MDFObjectImpl) elementToMorphAt;
			// Only an element that roots a container other than this object's is morphed, without
			// propagation and as a reused root.
			if (oa.mdfIsMDFContainerRoot()
					&& (this.mdfGetMDFContainer() != oa.mdfGetMDFContainer()))
				oa.mdfMorphToRevisionBranch(incrementor, branch, false, true);
		}
	}

}
