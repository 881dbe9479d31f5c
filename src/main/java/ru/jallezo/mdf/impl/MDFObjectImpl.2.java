package ru.jallezo.mdf.impl;
import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerImpl;
import vellavex.core.mm.container.MContainerInstance;
import vellavex.core.mm.container.MContainerInstanceImpl;
import vellavex.core.mm.container.MContainerType;
import vellavex.core.mm.container.MContainerTypeImpl;
import vellavex.log.Log;
import vellavex.mdf.dblayer.IDynamicLoadService;
import vellavex.mdf.modification.ModifiableState;
import vellavex.mdf.util.UUIDCompareUtil;
import vellavex.mdf.util.UUIDFactory;
import vellavex.utilities.ObjectUtils;
import vellavex.utilities.collections.HashSet;
import vellavex.utilities.uuid.UUIDPool;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;
import com.elredor.generalStore.model.MDFDuplicateUUIDException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import javax.jmi.model.AttributeKindEnum;
import javax.jmi.reflect.RefObject;

import almeRel.ChangeTrackable;

import org.eclipse.core.runtime.IAdaptable;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFObjectWrapper;

/**
 * Object of a metamodel repository whose identity is a composed UUID. When the outermost package
 * supports reusable containers, each UUID change also moves the object between container types and
 * container instances.
 */
public abstract class MDFObjectImpl extends MDFFeaturedImpl implements MDFObject,IAdaptable{
	/**
	 * Resolved once per class load. Passed to logPropertySet so the UUID change is recorded
	 * against the private two-argument setter.
	 */
	private static Method setuuid_method = mdfGetMethod1(MDFObjectImpl.class, "mdfInternalSetUUID", String.class); 
	private String _uuid = null;
	
	protected Object _mdfElementOwner = null; // the element this element is an owned composite of
	private String _xmiId;
	
	protected MContainer<?> _mdfContainer;

	/**
	 * Applies a composed UUID and keeps container membership consistent with it. With
	 * checkContainer false, or without reusable-container support, or with a null UUID, only the
	 * UUID is stored. Setting the UUID it already holds does nothing.
	 */
	private void mdfInternalSetUUID(String p_uuid, boolean checkContainer)
	{
		String uuidParameter = p_uuid;
		if ((_uuid == null ? uuidParameter == null : _uuid.equals(uuidParameter)))
			return;
		

		if (!checkContainer 
				|| !mdfGetOutermostPackage().hasReusableContainerSupport()
				|| p_uuid==null) {
			mdfInternalSetUUIDWithoutCheck(p_uuid);
			return;
		}
		
		// From here p_uuid is not null, so parsing always has input. A missing object UUID is
		// logged and replaced with a fresh one rather than rejected.
		ComposedUUID u = ComposedUUIDParser.parseComposedUUID(uuidParameter);
		
		if (u.getObjectUUID()==null) {
			Log.errorMessage("Error in model. {0}:{1}/{2} has no object-UUID set. A new object-UUID is created." 
					, mdfGetInterfaceClass().getCanonicalName(), p_uuid, _xmiId);
			u.setObjectUUID(UUIDFactory.createUUID());
		}
		
		// The rebuilt string replaces the argument, so a generated object UUID is what finally
		// gets stored.
		p_uuid = u.toString();
		// Branch one: the object already sits in a container instance. Branch two, further down:
		// it sits in a container type, or in nothing.
		if (_mdfContainer instanceof MContainerInstance) {
			/* 
			 * The element itself already is part of the container-instance.
			 */
			if (u.getContextUUID()==null) {
				/* no context-uuid: the UUID is composed from the current container.
				 */
				boolean isRoot  = _mdfContainer.mdfGetRoot()==this;
				// With no context UUID, the UUID is recomposed from the current container, and the
				// context part comes from that container.
				p_uuid = MDFObjectUtil.composeUUID(_mdfContainer, isRoot, ComposedUUIDParser.extractObjectUUID(p_uuid));
				
				// Only the root defines the type's UUID. The type UUID is recomposed without
				// context and with reuse sequence -1, so every instance of the type shares it.
				if (isRoot && _mdfContainer.mdfGetContainerType()!=null) { 
					if (_mdfContainer.mdfGetContainerType().getUUID()==null 
							|| !_mdfContainer.mdfGetContainerType().getUUID().equals(u.getVersionID())) {
						// versionID has changed or a different uuid is set.
						ComposedUUID r = ComposedUUIDParser.parseComposedUUID(p_uuid);
						r.setContextUUID(null);
						r.setLocalReuseSequence(-1);
						_mdfContainer.mdfGetContainerType().setUUID(r.toString());
					}
					
				}
			
			} else if (!_mdfContainer.getUUID().equals(u.getContextUUID()) ) {
				// Wird u=uuid gerettet, dann so daß container-type vom neuen container-instance aus gegriffen wird.
					
				mdfGetOutermostPackage().removeReusedContainer((MContainerInstance) _mdfContainer);
				// The old instance was deregistered just above. If no registered instance has the
				// new context UUID, the current instance is renamed and registered again instead
				// of a new one being created.
				MContainerInstance newInstance = mdfGetOutermostPackage().getReusedContainerByUUID(u.getContextUUID()); 
				MContainerType theType = this._mdfContainer.mdfGetContainerType();
				if (newInstance==null) {
					// New Container
					newInstance =  ((MContainerInstance)(_mdfContainer));
					newInstance.setUUID(u.getContextUUID());
					if (u.isRoot()) {
						((MContainerInstanceImpl)newInstance).mdfSetLocalReuseSequence(u.getLocalReuseSequence());
					}
					mdfGetOutermostPackage().addReusedContainer(newInstance);
				} else {
					// A non-root object adopts the target instance's type. If that leaves its
					// former type with no instances, the former type is dropped from the
					// repository.
					if (u.isRoot()==false) {
						if (theType!=null) {
							// Only if this object is not becoming root, the type is used.
							((MContainerTypeImpl) theType).mdfRemoveInstance((MContainerInstance) _mdfContainer);
							if (theType.mdfGetInstances().size()==0) {
								repository.removeReusableContainer(theType);
							}
						}
						theType = newInstance.mdfGetContainerType();
					}
					// THe type becomes undefined, if another object was filled into the container prior to this.
					
					if (u.isRoot() && newInstance.mdfGetContainerType()!=null) {
						Log.errorMessage("Unexpected container-type in container-instance {0}", newInstance);
					}
					// Membership moves in this order: leave the old instance, switch
					// _mdfContainer, then join the new instance and register it with the type.
					_mdfContainer.mdfRemoveContainedElement(this);
					if (_mdfContainer.mdfGetContainedSize()==0) {
						((MContainerTypeImpl) theType).mdfRemoveInstance((MContainerInstance) _mdfContainer);
					}
					_mdfContainer = newInstance;
					
					if (u.isRoot()) {
						((MContainerImpl)_mdfContainer).mdfSetRootType(theType.mdfGetRootType());
						((MContainerImpl)_mdfContainer).mdfSetRoot(this);
						((MContainerInstanceImpl) _mdfContainer).mdfSetLocalReuseSequence(u.getLocalReuseSequence());
					}
					
					_mdfContainer.mdfAddContainedElement(this);
					theType.mdfAddInstance((MContainerInstance) _mdfContainer);
				}
				
				// looking for existing container-type
				MContainerType newType = mdfGetOutermostPackage().getReusableContainerByUUID(u.getVersionID()); 
				if (newType!=theType) {
					if (newType!=null) {
						newType.mdfAddInstance((MContainerInstance) _mdfContainer);
						if (theType.mdfGetInstances().isEmpty()) {
							mdfGetOutermostPackage().removeReusableContainer(theType);
						}
					} else {
						// change to a new container-type
						theType.mdfSetRevision(u.getRevision());
						theType.mdfSetBranch(u.getBranchUUID());
						if (u.isRoot()) {
							theType.setUUID(ComposedUUIDParser.composeUUID(null, true, u.getObjectUUID(), u.getRevision(), u.getBranchUUID(), -1));
						} else if (theType.getUUID()!=null) {
							theType.setUUID(ComposedUUIDParser.composeUUID(null, true, theType.mdfGetObjectUUID(), u.getRevision(), u.getBranchUUID(), -1));
						}
					}
				}
			} else if (_mdfContainer.mdfGetLocalReuseSequence()!=u.getLocalReuseSequence()) {
				if (u.isRoot()) {
					// change of local-reuse-sequence means that the type must be changed.
					_mdfContainer.mdfSetLocalReuseSequence(u.getLocalReuseSequence());
				}
			}
			// Only on a change, not on the first assignment. A root whose revision or branch
			// changed morphs the whole container. Then every other contained element recomputes
			// its own UUID.
			if (_uuid!=null) {
				MContainerType theType = _mdfContainer.mdfGetContainerType();
				if (theType!=null) {
					if (mdfIsMDFContainerRoot()) {
						// Branch/Revision an die gesamte Hierarchie ändern
						if (!ObjectUtils.equalsSafely(theType.mdfGetRevision(), u.getRevision()) 
								|| !ObjectUtils.equalsSafely(theType.mdfGetBranch(), u.getBranchUUID())) {

							_mdfContainer.mdfMorphToRevisionBranch(u.getRevision(), u.getBranchUUID(), false);
						}
						Collection containedElements = _mdfContainer.mdfGetContained();
						Iterator it = containedElements.iterator();
						while (it.hasNext()) {
							MDFObject element = (MDFObject) it.next();
							if (element !=this) {
								((MDFObjectImpl)element).mdfUpdateUUIDForContainer(); 
							}
						} 
					}
				}
			}
		} else {
			// Der Container ist potentiell anders
			MContainerType newType = (MContainerType) _mdfContainer;
			if (newType!=null){
				// Only the root of a type, or a context-free object that is already container
				// root, may take the type to a new UUID. An object that gains a context while not
				// root is detached from the type.
				if (u.isRoot() || u.getContextUUID()==null && mdfIsMDFContainerRoot()) {
					// nur wenn ich Root des Types bin, darf ich verschobene Blattobkekte mitnehmen
					// Oder wenn ich omnipotent bin.
					newType = 
						mdfInternalSwitchUUIDOfContainerType(u, newType, 
								ComposedUUIDParser.composeUUID(null, true, u.getObjectUUID(), u.getRevision(), u.getBranchUUID(), -1));
				
				} else if (u.getContextUUID()!=null) {
					// Abgekoppelt
					newType.mdfSetRoot(null);
					newType.mdfRemoveContainedElement(this);
					if (newType.mdfGetInstances()==null || newType.mdfGetInstances().isEmpty() ) {
						repository.removeReusableContainer(newType);
					}
					newType = null;
					_mdfContainer = null;
				} 
				
			}
			 
			// A context UUID binds the object to a container instance. That instance is looked up,
			// or created when none is registered.
			if (u.getContextUUID()!=null) {
				// Obejkt ist an einen Kontext gebunden
				if (newType!=null && u.isRoot()) {
					if (newType.mdfGetRoot()==this) {
						// Old type is abandoned. It is not a different type. Structure rearrangement, but not new types.
						newType.mdfSetRoot(null);
						newType.mdfRemoveContainedElement(this);
					}
				}
				// Respect that the container instance may has changed
				MContainerInstance newInstance = mdfGetOutermostPackage().getReusedContainerByUUID(u.getContextUUID());
				if (newInstance!=null) {
					if (u.isRoot()) {
						newInstance.mdfSetRoot(this);
						((MContainerImpl)newInstance).mdfSetRootType(mdfGetInterfaceClass().asSubclass(MDFObject.class));
						newInstance.mdfSetLocalReuseSequence(u.getLocalReuseSequence());
					} else {
						// check that container of type matches the containers-instance.
						// That is only relevant if the container is a fixed-revision type.
						if (repository.isFixingRevisionBranch4NonVersionObjects() 
								&& newInstance.mdfGetContainerType()!=null) {
							// With fixed revision/branch for non-version objects, a non-root
							// member takes the revision and branch of the instance's type, not the
							// ones it was given.
							ComposedUUID v = u.clone();
							v.setRevision(newInstance.mdfGetContainerType().mdfGetRevision());
							v.setBranchUUID(newInstance.mdfGetContainerType().mdfGetBranch());
							p_uuid = v.toString();
						} 
					}
					// An instance without a type adopts newType. Under fixed revision/branch, the
					// UUIDs of all members are rewritten to the type's revision and branch,
					// bypassing container checks.
					if (newType!=null && newInstance.mdfGetContainerType()==null) {
						newType.mdfAddInstance(newInstance);
						if (repository.isFixingRevisionBranch4NonVersionObjects()) {
							// Set the UUID of all components to unfixed versio and branch of container.
							Iterator i = newInstance.mdfGetContained().iterator();
							while (i.hasNext()) {
								MDFObject object = (MDFObject) i.next();
								ComposedUUID z = ComposedUUIDParser.parseComposedUUID(object.getUUID());
								z.setRevision(newType.mdfGetRevision());
								z.setBranchUUID(newType.mdfGetBranch());
								((MDFObjectImpl)object).mdfInternalSetUUIDWithoutCheck(z.toString());
							}
						}
						
					} else if (u.isRoot() && newType==null && newInstance.mdfGetContainerType()==null) {
						// it is allowed to create the root of a not yet existing type.
						String typeUUID = ComposedUUIDParser.composeUUID(null, true, u.getObjectUUID(), u.getRevision(), u.getBranchUUID(), u.getLocalReuseSequence()); 
						MContainerType theType = (MContainerType) newInstance.mdfCreateContainerType();
						theType.setUUID(typeUUID); // Nun auch auch die Sequence-Number dran
						theType.mdfSetBranch(u.getBranchUUID());
						theType.mdfSetRevision(u.getRevision());
						
					} else if (newInstance.mdfGetContainerType()!=null 
							&& newType!=null 
							&& newInstance.mdfGetContainerType()!=newType
					) {
						Log.errorMessage("Inconsistencies between container-instance {0} and container-type {1}. Normally they should belong together, but instance belongs to {2}", newInstance, newType, newInstance.mdfGetContainerType());
						
					}
				} else {
					MContainerInstance theInst = null;
					// If a type is known and this object can be its root, the instance comes from
					// that type. Otherwise a bare instance is built, and a type is found or
					// created only when this object is root.
					if (newType!=null && mdfIsPossibleMDFContainerRoot()) {
						// We create a new instance from the container-type
						theInst = newType.mdfNewInstance();
						theInst.mdfSetRoot(this);
						((MContainerInstanceImpl)theInst).mdfSetLocalReuseSequence(u.getLocalReuseSequence());
					} else {
						theInst = new MContainerInstanceImpl<MDFObject>(MDFObject.class, mdfGetOutermostPackage());
						if (u.isRoot()) {
							theInst.mdfSetRoot(this);
							((MContainerInstanceImpl) theInst).mdfSetLocalReuseSequence(u.getLocalReuseSequence());
							((MContainerImpl)theInst).mdfSetRootType(mdfGetInterfaceClass().asSubclass(MDFObject.class));
							String typeUUID = ComposedUUIDParser.composeUUID(null, true, u.getObjectUUID(), u.getRevision(), u.getBranchUUID(), u.getLocalReuseSequence()); 
							MContainerType theType = mdfGetOutermostPackage().getReusableContainerByUUID(typeUUID);
							if (theType!=null) {
								theType.mdfAddInstance(theInst);
							} else{
								theType = (MContainerType) theInst.mdfCreateContainerType();
								theType.setUUID(typeUUID);
								theType.mdfSetBranch(u.getBranchUUID());
								theType.mdfSetRevision(u.getRevision());
								mdfGetOutermostPackage().addReusableContainer(theType);
							}
						}
						
					}
					theInst.setUUID(u.getContextUUID());
					mdfGetOutermostPackage().addReusedContainer(theInst);
					newInstance = theInst;
				}
				_mdfContainer = newInstance;
				newInstance.mdfAddContainedElement(this);
			}
		}
		
		// The earlier steps may have rewritten p_uuid, for example with the fixed revision and
		// branch. The rewritten value is what gets stored.
		this.mdfInternalSetUUIDWithoutCheck(p_uuid);
		
	}


	/**
	 * Moves a type to typeUUID for a root object and returns the type now in effect. A type with
	 * no instances is unregistered and reused. A type still in use is cloned so its instances keep
	 * it. If typeUUID is already registered, this object switches to that type, but only when it
	 * has no composite owner.
	 */
	public MContainerType<?> mdfInternalSwitchUUIDOfContainerType(
			ComposedUUID u, MContainerType<?> newType, String typeUUID) {
		MContainerType theType = newType;
		MContainerType<?> newTypeContent = (MContainerType<?>) mdfGetOutermostPackage().getReusableContainerByUUID(typeUUID);
		
		boolean becomeRoot = this == _mdfContainer.mdfGetRoot();
		MDFObject[] containedObjects = _mdfContainer.mdfGetContained().toArray(new MDFObject[0]);
		
		if (theType.mdfGetInstances().size() == 0) {
			// old type can be reused, if the current object has no usage of it.
			mdfGetOutermostPackage().removeReusableContainer(theType);
		} else {
			theType = (MContainerType<?>) theType.clone();
			Class<? extends MDFObject> theClass = mdfGetInterfaceClass().asSubclass(MDFObject.class);
			if (!theType.mdfGetRootType().isAssignableFrom(theClass)) {
				((MContainerTypeImpl)theType).mdfSetRootType(theClass);
			}
			theType.mdfSetRoot(this);
		}
		
		if (newTypeContent!=null) {
			if (refImmediateComposite()==null) {
				// Nur wenn ich ein Objekt bin, das für sich steht, 
				// darf es geswitcht werden.
				// die alte Instanz entfernen
				_mdfContainer = newTypeContent;
				Class<? extends MDFObject> theClass = mdfGetInterfaceClass().asSubclass(MDFObject.class);
				((MContainerTypeImpl)newTypeContent).mdfSetRootType(theClass);
				newTypeContent.castTo(theClass);
				if (becomeRoot) {
					// Denn nur der bleibt Root, da dieser ein neuer Type ist.
					
					_mdfContainer.mdfSetRoot(this);
					// The members snapshot was taken before _mdfContainer changed, so it still
					// lists the old members.
					_mdfContainer.mdfAddAllToContainedElement(Arrays.asList(containedObjects));
				}
				theType = newTypeContent;
			} 
		} else {
			theType.mdfSetRevision(u.getRevision());
			theType.mdfSetBranch(u.getBranchUUID());
			
			theType.setUUID(typeUUID);
			mdfGetOutermostPackage().addReusableContainer(theType);
			// Type is now fixed to a class
			Class<? extends MDFObject> theClass = mdfGetInterfaceClass().asSubclass(MDFObject.class);
			
			((MContainerTypeImpl)theType).mdfSetRootType(theClass);
			theType.castTo(theClass);
			
		}
		
		return theType;
	}
	
	public void mdfInternalSetUUIDWithoutCheck(String p_uuid)
	{
		mdfInternalSetUUIDWithoutCheck(p_uuid, setuuid_method);
	}
	
	/**
	 * Stores the UUID without any container handling. Throws MDFDuplicateUUIDException if another
	 * loaded element already holds the new UUID. The order is: delist the old UUID, intern the new
	 * one, record it for check-in, then enlist it.
	 */
	private void mdfInternalSetUUIDWithoutCheck(String p_uuid, Method executedMethod)
	{
		if (ObjectUtils.equalsSafely(_uuid, p_uuid))
			return;
		
		if(repository.getLoadedUUID2MDFObject().get(p_uuid) != null)
			throw new MDFDuplicateUUIDException("Element with UUID: " + p_uuid + " already exists in the repository");
		
		// These flags are true unless the value moves between null and non-null in that direction.
		// For example, null to "x" gives newIsNull false.
		boolean oldWasNull = true;
		boolean newIsNull = true;
		
		if(p_uuid == null && _uuid != null)
			oldWasNull = false;
		else if(p_uuid != null && _uuid == null)
			newIsNull = false;
		
		logPropertySet(executedMethod, _uuid, p_uuid, oldWasNull, newIsNull);
		
		
		if (_uuid!=null) repository.delistElementWithUUID(this);
		String oldUUID = _uuid;
		
		_uuid = UUIDPool.add(p_uuid);
		
		// Only edits of existing objects are recorded, never new objects and never clearing to
		// null.
		if (repository.isCheckAccess() 
				&& repository._ignoreCheckInStatedAndLocksResult!=null 
				&& p_uuid !=null //  Nur Änderungen zum Editieren merken
				&& !refIsNewObject() // Neue Objekte niemals merken
				) {
			repository._ignoreCheckInStatedAndLocksResult.addChangedUUID(oldUUID, p_uuid);
			
			if (repository.isCheckLockState() && !refIsLockedByCurrentUser()) {
				repository._ignoreCheckInStatedAndLocksResult.addMissingArtifactState(MDFObjectWrapper.wrap(this), ModifiableState.LOCKED);
			}
			
			// A changed revision or branch replaces this object's own checked-out requirement with
			// requirements on the related objects. Objects whose UUID is already among the changed
			// ones are skipped.
			if (((UUIDCompareUtil.isRevisionChanged(_uuid, oldUUID)) 
					|| (UUIDCompareUtil.isBranchChanged(_uuid, oldUUID))) 
			) {
				Set set = new HashSet();
				MDFObjectUtil.collectInstanceOfOrRequiredCheckout(this, set);
				repository._ignoreCheckInStatedAndLocksResult.removeMissingArtifactState(MDFObjectWrapper.wrap(this),  ModifiableState.CHECKED_OUT);
				
				Iterator it = set.iterator();
				while (it.hasNext()) {
					MDFObject object = (MDFObject) it.next();
					
					// checked-out stand prüfen , dann wenn shon im result, dann interessiert mich der alte Zustand nicht
					if (repository._ignoreCheckInStatedAndLocksResult.getChangedUUIDMapNewToOld().get(object.getUUID())==null) {
						repository._ignoreCheckInStatedAndLocksResult.addMissingArtifactState(MDFObjectWrapper.wrap(object), ModifiableState.CHECKED_OUT);
					}
				}
				
				
			}
		}
		if (_uuid!=null) // the uuid may set to null, when the package is no longer a top-object
			repository.enlistElementWithUUID(this);

		// The first UUID assignment is logged as a creation. Later changes are logged as attribute
		// changes and fired as property events.
		if (oldUUID != null) {
			mdfChangeLogAttributeChange(this, "UUID", AttributeKindEnum.UUID_ATTRIBUTE, 
					oldUUID, p_uuid);
			firePropertySet("uuid", AttributeKindEnum.UUID_ATTRIBUTE, oldUUID, p_uuid); 
		} else {
			mdfChangeLogCreateChange(this, p_uuid, _xmiId);
		}
	}
	
	public final void mdfInternalSetUUID(String p_uuid)
	{
		mdfInternalSetUUID(p_uuid, true);
	}

	
	@Override
	public boolean mdfIsRemoved()
	{
		return isRemoved();
	}

	/**
	 * Undoes a removal. It runs inside an operation bracket, so operationFinished runs even if a
	 * step throws.
	 */
	public final void internalUndoRemove()
	{
		operationStarted();
		try
		{
			setRemoved(false);
			((ChangeTrackable) this).setScheduledForRemove(false);
			repository.addRoot(this);
			if (_uuid != null)
			{
				repository.enlistElementWithUUID(this);
				repository.enlistElementWithXmiId(this);
			}
			fireCreated();
			addToProxy(this);
			mdfChangeLogCreateChange(this, _uuid, _xmiId);
		}
		finally
		{
			operationFinished();
		}
	}

	public final void internalRedoRemove()
	{
		operationStarted(true);
		try {
			// the uuid and xmi-id needs to be saved for memento logging, prior to setting removed status
			String uuid = _uuid;
			String xmiId = _xmiId;
			
			repository.removeRoot(this);
			setRemoved(true);
			fireRemoved();
			// Clearing the UUID also delists this object from the repository's UUID index.
			mdfInternalSetUUID(null);
			mdfInternalSetXmiId(null);
			
			if (mdfGetOutermostPackage().hasReusableContainerSupport()) {
				if (_mdfContainer!=null) {
					// A container root takes its instance down and falls back to the type. The
					// type is removed too once it has no members, child containers or instances.
					if (mdfIsMDFContainerRoot()) {
						MContainerType<?> theType = _mdfContainer.mdfGetContainerType();
						((MContainerImpl)_mdfContainer).mdfInternalRemoveContainer();
						_mdfContainer.setUUID(null);
						_mdfContainer = theType;
						
						if (theType.mdfGetContainedSize()==0
								&& theType.mdfGetChildContainer().size()==0 && theType.mdfGetInstances().size()==0) {
							((MContainerImpl)theType).mdfInternalRemoveContainer();
							theType.setUUID(null);
						}
					} else {
						_mdfContainer.mdfRemoveContainedElement(this);
						_mdfContainer = null;
					}
				}
			}			
			
			// however, repository._elementsWithUUID automatically removes the element upon
			// nullification of UUID, which is why it doesn't have to be done from this end
			removeFromProxy(this);

			// the values saved above are logged, since _uuid and _xmiId are null by now
			mdfChangeLogDeleteChange(this, uuid, xmiId);
		}
		finally
		{
			operationFinished();
		}
	}
	

	/**
	 * Triggers a dynamic load one level deep when a load service exists, but always returns an
	 * empty set.
	 */
	@Override
	public Set<MDFObject> mdfGetElementContents()
	{
		IDynamicLoadService loadService = this.mdfGetOutermostPackage().getDB().getDynamicLoadService();
		if(loadService != null)
			loadService.loadCompositionTree(null, this, 1, false);
		
		return new LinkedHashSet<MDFObject>();
	}
	
	
	
	@Override
	public boolean mdfContainsInvisbleElementContents()
	{
		return false;
	}
	
	@Override
	public int mdfGetElementContentSize()
	{
		Set contents = mdfGetInternalElementContents();
		if(contents != null)
			return contents.size();
		
		return 0;
	}
	
	@Override
	public Set<MDFObject> mdfGetLoadedElementContents()
	{
		return new HashSet<MDFObject>();
	}
	
	public Set<Object> mdfGetInternalElementContents()
	{
		return new HashSet<Object>();
	}
	
	protected void mdfInternalAddLoadedArtifact(Object artifact, Set<MDFObject> set)
	{
		if(artifact instanceof MDFObject)
			set.add((MDFObject) artifact);
	}
	
	/**
	 * A null collection adds nothing. A non-null collection that is not an MDFListImpl throws
	 * ClassCastException.
	 */
	protected void mdfInternalAddLoadedArtifactList(Collection<?> c, Set<MDFObject> set)
	{
		MDFListImpl theList = (MDFListImpl) c;
		if(theList != null)
		{
			Iterator it = theList.internalGetList().iterator();
			while(it.hasNext())
			{
				Object object = it.next();
				if(object instanceof MDFObject)
					set.add((MDFObject) object);
			}
		}
	}

	@Override
	public final MDFObject refImmediateComposite() {
		// Owners that are not RefObject, including null, count as having no composite.
		if (this._mdfElementOwner instanceof RefObject) {
			return (MDFObject) this._mdfElementOwner;
		} else {
			return null;
		}
	}

	@Override
	public final RefObject refOutermostComposite() {
		RefObject argument;
		// Follows composite owners upward. An object with no owner is its own outermost composite.
		for (argument = this; (argument.refImmediateComposite() != null);
				argument = argument.refImmediateComposite()) {}
		return argument;
	}

}
