package vellavex.mdf.mdfdeltamodel;

import vellavex.deltamodel.IDeltaModel;
import vellavex.deltamodel.ObjectData;
import vellavex.deltamodel.data.BinaryModelWrapper;
import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.log.Log;
import vellavex.mm.impl.m2m.rm3.core.IOutermostPackage;
import vellavex.utilities.Pair;
import vellavex.utilities.collections.AbstractMultiValueMap;
import vellavex.utilities.collections.MultiValueSetMap;
import vellavex.utilities.concurrent.ICallable;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MDFDeltamodel implements IDeltaModel, Cloneable, Serializable, IDeltaModelVerifier {
	/** Ensure class fields can be exchanged with old version */
	private static final long serialVersionUID = -4783760979264053476L;

	/**
	 * Set only through acquireLock and releaseLock, always while holding _lockSync.
	 */
	private boolean _locked = false;
	
	/** Monitor guarding the lock state of the delta model. */
	protected Object _lockSync = new Object();
	
	private Thread _lockingThread = null;
	
	/** Maps the created MDFObjects to their object data. */
	private Map<MDFObject, ObjectData> _createdObjectsToObjectDataMap;
	
	/** Holds the removed objects. Map is uuid to object data. */
	private Map<String, ObjectData> _uuidToDeletedObjectData;
	
	/** Holds the uuids of the changed objects. */
	private Set<String> _uuidOfChangedObjects;
	
	/** Holds the uuids of the created objects. */
	private Set<String> _uuidOfCreatedObjects;
	
	/** Implicitly checked-in/out objects have no content-delta. */
	private Set<String> _uuidOfImplicitCheckedInObjects;
	
	/** Holds the mapping old uuid to modified uuid. */
	private Map<String, String> _mapOfOldUUIDToNewUUID;
	
	/** Holds the mapping modified uuid back to old uuid. */
	private Map<String, String> _mapOfNewUUIDToOldUUID;
	
	/** Stores the information about the changed variants (Map: uuid - name). */
	private Map<String, String> _mapOfChangedVariantsUuid2Name;
	
	/** Map of context UUIDs to specific replacements */
	private AbstractMultiValueMap<String, String, Set<String>> _mapOfContextUUIDToReplacement;
	
	/** Indicates that clear() was called */
	private boolean _cleared;
	
	/** Successor whose content is taken over on the next clear() */
	private MDFDeltamodel _successor = null;
	
	/** 
	 * Indicates that changes were made to the delta model which need to be saved.
	 */
	private boolean _autosaveNeeded = true;

	/**
	 * Constructor
	 */
	public MDFDeltamodel() {
		_locked = false;
		_lockingThread = null;
		_createdObjectsToObjectDataMap = new HashMap<MDFObject, ObjectData>();
		_uuidToDeletedObjectData = new HashMap<String, ObjectData>();
		_uuidOfChangedObjects = new HashSet<String>();
		_uuidOfCreatedObjects = new HashSet<String>();
		_uuidOfImplicitCheckedInObjects = new HashSet<String>();
		_mapOfOldUUIDToNewUUID = new HashMap<String, String>();
		_mapOfNewUUIDToOldUUID = new HashMap<String, String>();
		_mapOfChangedVariantsUuid2Name = new HashMap<String, String>();
		_mapOfContextUUIDToReplacement = new MultiValueSetMap<String, String>();
		
		_cleared=false;
		_successor=null;
		
		_autosaveNeeded=true;
	}

	private void acquireLock() throws InterruptedException {
		synchronized (_lockSync) {
			// The explicit lock is not reentrant: a thread already holding it that calls
			// runWithLockedDeltaModel again waits here until some other thread notifies, so nested
			// calls must be avoided.
			while (_locked) {
				Log.warning("blocking Thread "+Thread.currentThread()+" due to locking of delta-model by Thread "+_lockingThread);
				_lockSync.wait();
			}
			_locked=true;
			_lockingThread = Thread.currentThread();
		}
	}
	
	private void releaseLock() {
		synchronized (_lockSync) {
			_locked=false;
			_lockingThread = null;
			// notifyAll wakes both acquireLock waiters and every accessor blocked in handleLock,
			// since all of them wait on the same monitor.
			_lockSync.notifyAll();
		}
	}
	
	/**
	 * acquireLock runs before try, so if waiting is interrupted releaseLock is not run and a lock
	 * held by another thread stays intact.
	 */
	public <T_Result> T_Result runWithLockedDeltaModel(Callable<T_Result> callable_) throws Exception {
		acquireLock();
		try {
			return callable_.call();
		} finally {
			releaseLock();
		}
	}
	
	protected void handleLock() {
		// Caller must already hold _lockSync, since wait() is called on it. A thread holding the
		// explicit lock passes straight through, which lets the callable given to
		// runWithLockedDeltaModel use every synchronized accessor without blocking itself. An
		// interruption is logged and the wait resumes, so this never returns while another thread
		// holds the lock.
		while (_locked && _lockingThread!=Thread.currentThread()) {
			Log.warning("blocking Thread "+Thread.currentThread()+" due to locking of delta-model by Thread "+_lockingThread);
			try {
				_lockSync.wait();
			} catch (InterruptedException exc_) {
				Log.logException("unexpected interruption while waiting to unlock DeltaModel", exc_);
			}
		}
	}
	
	public void addToDeletedObjects(ObjectData objectData_) {
		if (objectData_ != null) {
			synchronized (_lockSync) {
				handleLock();
			
				activateAutosave();
				_uuidToDeletedObjectData.put(objectData_.getUuid(), objectData_);
			}
		}
	}
	
	public Map<String, ObjectData> getUUIDToRemovedObjectData() {
		synchronized (_lockSync) {
			handleLock();
		
			return Collections.unmodifiableMap(_uuidToDeletedObjectData);
		}
	}
	
	public boolean uuidToRemovedObjectDataContainsKey(Object uuid_) {
		synchronized (_lockSync) {
			handleLock();
		
			return _uuidToDeletedObjectData.containsKey(uuid_);
		}
	}
	
	public ObjectData getObjectDataForRemovedObject(String uuid_) {
		synchronized (_lockSync) {
			handleLock();
		
			return _uuidToDeletedObjectData.get(uuid_);
		}
	}

	public Map<String, String> getChangedVariantsUuid2Name() {
		synchronized (_lockSync) {
			handleLock();
		
			return Collections.unmodifiableMap(_mapOfChangedVariantsUuid2Name);
		}
	}
	
	public void addToChangedVariants(final String key_, final String value_) {
		synchronized (_lockSync) {
			handleLock();
		
			activateAutosave();
			_mapOfChangedVariantsUuid2Name.put(key_, value_);
		}
	}
	
	public void addToChangedVariants(final Map<String, String> map_) {
		synchronized (_lockSync) {
			handleLock();
		
			activateAutosave();
			_mapOfChangedVariantsUuid2Name.putAll(map_);
		}
	}
	
	public AbstractMultiValueMap<String, String, Set<String>> getContextUUIDToReplacements() {
		synchronized (_lockSync) {
			handleLock();
		
			return _mapOfContextUUIDToReplacement.toUnmodifiable();
		}
	}
	
	public void addToContextUUIDToReplacements(final String uuid_, final String newRevisionUuid_) {
		synchronized (_lockSync) {
			handleLock();
		
			activateAutosave();
			_mapOfContextUUIDToReplacement.put(uuid_, newRevisionUuid_);
		}
	}

	public void addToContextUUIDToReplacement(AbstractMultiValueMap<String, String, Set<String>> mapOfContextUUIDToReplacements_) {
		synchronized (_lockSync) {
			handleLock();
		
			activateAutosave();
			for (Entry<String, Set<String>> currentContext2ReplacementsEntry : mapOfContextUUIDToReplacements_.entrySet()) {
				_mapOfContextUUIDToReplacement.putAll(currentContext2ReplacementsEntry.getKey(), currentContext2ReplacementsEntry.getValue());
			}
		}
	}
	
	public void removeFromContextUUIDToReplacements(final String uuid_, final String newRevisionUuid_) {
		synchronized (_lockSync) {
			handleLock();
		
			activateAutosave();
			_mapOfContextUUIDToReplacement.remove(uuid_, newRevisionUuid_);
		}
	}
	
	public void addToChangedObjectsCollection(final String uuid_) {
		if (uuid_ != null) {
			synchronized (_lockSync) {
				// Like handleLock, this loop lets the thread holding the explicit lock pass, so it
				// can be called from inside runWithLockedDeltaModel.
				while (_locked && _lockingThread!=Thread.currentThread()) {
					Log.warning("blocking Thread "+Thread.currentThread()+" due to locking of delta-model by Thread "+_lockingThread);
					try {
						_lockSync.wait();
					} catch (InterruptedException exc_) {
						Log.logException("unexpected interruption while waiting to unlock DeltaModel", exc_);
					}
				}
				activateAutosave();
				
				// Changing an object revokes its deletion; a UUID already recorded as created is
				// not also recorded as changed, so created and changed stay disjoint.
				if (_uuidToDeletedObjectData.containsKey(uuid_)) {
					_uuidToDeletedObjectData.remove(uuid_);
				}
				if (_uuidOfCreatedObjects.contains(uuid_)) {
					return;
				}
				if (!_uuidOfChangedObjects.contains(uuid_)) {
					_uuidOfChangedObjects.add(uuid_);
				}
			}
		}
	}

	public Set<String> getUUIDsOfChangedObjects() {
		synchronized (_lockSync) {
			handleLock();
		
			return Collections.unmodifiableSet(_uuidOfChangedObjects);
		}
	}

	public Set<String> getUUIDsOfImlicitCheckedInObjects() {
		synchronized (_lockSync) {
			handleLock();
		
			return Collections.unmodifiableSet(_uuidOfImplicitCheckedInObjects);
		}
	}

	public boolean uuidsOfChangedObjectsContainsKey(String uuid_) {
		synchronized (_lockSync) {
			handleLock();
		
			return _uuidOfChangedObjects.contains(uuid_);
		}
	}

	public void addToCreatedObjectsCollection(final String uuid_) {
		if (uuid_ != null) {
			synchronized (_lockSync) {
				handleLock();
			
				activateAutosave();
				markAsCreated(uuid_);
			}
		}
	}
	
	public void addToImplicitCheckedInObjects(final String uuid_) { 
		if (uuid_ != null) {
			synchronized (_lockSync) {
				handleLock();
			
				activateAutosave();
				_uuidOfImplicitCheckedInObjects.add(uuid_);
			}
		}
	}
	
	private void addAllImplicitCheckedInObjects(final Set<String> uuids_) {
		if (uuids_ != null) {
			synchronized (_lockSync) {
				handleLock();
			
				activateAutosave();
				_uuidOfImplicitCheckedInObjects.addAll(uuids_);
			}
		}
	}
	
	private void markAsCreated(final String uuid_) {
		// Created wins over deleted and changed: the UUID ends up in exactly one of the three
		// collections.
		if (_uuidToDeletedObjectData.containsKey(uuid_)) {
			_uuidToDeletedObjectData.remove(uuid_);
		}
		if (_uuidOfChangedObjects.contains(uuid_)) {
			_uuidOfChangedObjects.remove(uuid_);
		}
		_uuidOfCreatedObjects.add(uuid_);
		
		activateAutosave();
	}

	public void addToCreatedObjectsCollection(final MDFObject obj_) {
		synchronized (_lockSync) {
			handleLock();
		
			activateAutosave();
			
			// An object already removed from the model is ignored, so only live objects get object
			// data keyed by the object itself.
			if (!obj_.refIsRemoved()) {
				String uuid = obj_.getUUID();
				String xmiid = ((MDFObjectImpl)obj_).mdfGetXMIID();
				_createdObjectsToObjectDataMap.put(obj_, new ObjectData(uuid, xmiid));
				markAsCreated(uuid);
			}
		}
	}
	
	/**
	 * Takes over the given map by reference without locking; copyContentTo therefore passes a
	 * fresh copy.
	 */
	public void setCreatedObjectsToObjectDataMap(Map<MDFObject, ObjectData> createdObjectsToObjectDataMap_) {
		activateAutosave();
		_createdObjectsToObjectDataMap = createdObjectsToObjectDataMap_;
	}

	public Set<String> getUUIDsOfCreatedObjects() {
		synchronized (_lockSync) {
			handleLock();
		
			return Collections.unmodifiableSet(_uuidOfCreatedObjects);
		}
	}
	
	public boolean uuidsOfCreatedObjectsContainsKey(String uuid_) {
		synchronized (_lockSync) {
			handleLock();
		
			return _uuidOfCreatedObjects.contains(uuid_);
		}
	}
	
	public boolean containsCreated(String uuid_) {
		boolean exists = false;
		// A UUID also counts as created when it is the new side of an old-to-new remapping.
		exists = uuidsOfCreatedObjectsContainsKey(uuid_);
		if (exists) {
			return true;
		} else {
			Map<String, String> mapChanged = getChangedUUIDMapNewToOld();
			exists = mapChanged.containsKey(uuid_);
			if (exists) {
				return true;
			} 
		}
		return false;
	}

	public Map<MDFObject, ObjectData> getCreatedObjectsToObjectDataMap() {
		synchronized (_lockSync) {
			handleLock();
		
			return Collections.unmodifiableMap(_createdObjectsToObjectDataMap);
		}
	}
	
	public boolean createdObjectsToObjectDataContainsKey(Object uuid_) {
		synchronized (_lockSync) {
			handleLock();
		
			return _createdObjectsToObjectDataMap.containsKey(uuid_);
		}
	}

	public ObjectData getObjectDataForCreatedObject(MDFObject uuid_) {
		synchronized (_lockSync) {
			handleLock();
		
			return _createdObjectsToObjectDataMap.get(uuid_);
		}
	}
	
	public Set<String> collectUUIDsOfAddedAndChangedObject() {
		synchronized (_lockSync) {
			handleLock();
		
			final Set<String> uuidsOfAddedAndChangedObjectSet = new HashSet<String>();
			uuidsOfAddedAndChangedObjectSet.addAll(_uuidOfCreatedObjects);
			uuidsOfAddedAndChangedObjectSet.addAll(_uuidOfChangedObjects);

			return uuidsOfAddedAndChangedObjectSet;
		}
	}

	public void clear() {
		synchronized (_lockSync) {
			handleLock();
		
			activateAutosave();
			_uuidOfCreatedObjects.clear();
			_uuidToDeletedObjectData.clear();
			_uuidOfChangedObjects.clear();
			_uuidOfImplicitCheckedInObjects.clear();
			_createdObjectsToObjectDataMap.clear();
			_mapOfOldUUIDToNewUUID.clear();
			_mapOfNewUUIDToOldUUID.clear();
			_mapOfChangedVariantsUuid2Name.clear();
			_mapOfContextUUIDToReplacement.clear();
			
			// take over the successor's content, otherwise remember the cleared state
			if (_successor!=null) {
				_successor.copyContentTo(this);
				_successor=null;
				_cleared=false;
			} else {
				_cleared=true;
			}
		}
	}
	
	public void setSuccessor(IDeltaModel successor_) {
		synchronized (_lockSync) {
			
			handleLock();
		
			if (_cleared) {
				((MDFDeltamodel)successor_).copyContentTo(this);
				_successor=null;
				_cleared=false;
			} else {
				_successor=(MDFDeltamodel)successor_;
			}
		}
	}
	
	public void setSuccessorPre() {
		// currently nothing to do
	}
	
	public void verifyWithCacheModelWithAuthorityManagementDisabled(final MDFOutermostPackage mdfop_) {
		((MDFOutermostPackageImpl)mdfop_).runAuthorityManagementDisabled(new Runnable() {
			@Override
			public void run() {
				verifyWithCacheModel(mdfop_);
			}
		});
	}
	
	public void verifyWithCacheModelWithAuthorityManagementDisabled(final MDFOutermostPackage mdfop_, final boolean mapChanged2New_) {
		((MDFOutermostPackageImpl)mdfop_).runAuthorityManagementDisabled(new Runnable() {
			@Override
			public void run() {
				verifyWithCacheModel(mdfop_, mapChanged2New_);
			}
		});
	}
	
	/**
	 * Runs without _lockSync and without handleLock, so callers must serialise it with other
	 * accessors themselves.
	 */
	public void verifyForTypeChanges(final MDFOutermostPackage mdfop_, Set<String> xmiids_) {
		for (String xmiid : xmiids_) {
			MDFObject obj = mdfop_.getElementByXmiId(xmiid);
			if (obj==null) {
				continue;
			}
			_uuidToDeletedObjectData.remove(obj.getUUID());
			String newUuid = obj.getUUID();
			// For a UUID that is not a remapping target, oldUuid is null; the removals then affect
			// only null keys and the loop's equals on the values finds no match.
			String oldUuid = _mapOfNewUUIDToOldUUID.get(newUuid);
			_mapOfOldUUIDToNewUUID.remove(oldUuid);
			_uuidOfCreatedObjects.remove(oldUuid);
			// delete the entries mapping to the old uuid
			Set<String> ocuurrTmp = new HashSet<String>();
			for (Entry<String, String> mapEntry : _mapOfNewUUIDToOldUUID.entrySet()) {
				if (mapEntry.getValue().equals(oldUuid)) {
					ocuurrTmp.add(mapEntry.getKey());
				}
			}
			for (String val : ocuurrTmp) {
				_mapOfNewUUIDToOldUUID.remove(val);
				_uuidOfChangedObjects.remove(val);
			}	    
		}		
	}
	
	@Override
	public void verifyWithCacheModel(final MDFOutermostPackage mdfop_) {
		verifyWithCacheModel(mdfop_, false);
	}
	
	public void verifyWithCacheModel(final MDFOutermostPackage mdfop_, final boolean mapChanged2New_) {
		try {
			mdfop_.runWithDisabledDynamicLoad(new ICallable<Void, Exception>() {
				@Override
				public Void call() throws Exception {
					synchronized(_lockSync) {
						mdfop_.getMdfScopeHandler().runScopeDisabled(new ICallable<Void,Exception>() {
							@Override
							public Void call() throws Exception {
								handleLock();
							
								activateAutosave();
				
								Set<String> uuidsToRemove = new HashSet<String>();
								for (ObjectData objectData : _uuidToDeletedObjectData.values()) {
									// A deleted entry whose object is again found by both UUID and
									// XMI id was not really deleted and is dropped.
									if (mdfop_.getElementByUUID(objectData.getUuid())!=null && mdfop_.getElementByXmiId(objectData.getXmiid()) != null) {
										uuidsToRemove.add(objectData.getUuid());
									} else {
										// a deleted object which was created as a new object is no longer a deletion
										boolean isNewObject = mdfop_.getDB().isNewObject(objectData.getXmiid());
										if (_uuidOfCreatedObjects.contains(objectData.getUuid()) && isNewObject) {
											uuidsToRemove.add(objectData.getUuid());
										}
										// if old uuid was created, the object was not deleted, it was modified
										String newUuid = objectData.getUuid();
										String oldUuid = _mapOfNewUUIDToOldUUID.get(newUuid);
										if (oldUuid!=null && _uuidOfCreatedObjects.contains(oldUuid)) {
											uuidsToRemove.add(newUuid);
										}
									}
								}	
								for (String uuid : uuidsToRemove) {
									_uuidToDeletedObjectData.remove(uuid);
								}
					
								uuidsToRemove.clear();
								// A remapping is dropped when the old object still exists, when
								// the new object is missing, or when it turns an absolute revision
								// into a relative one.
								for (Entry<String, String> entry : _mapOfOldUUIDToNewUUID.entrySet()) {
									String oldUUID = entry.getKey();
									String newUUID = entry.getValue();
						    
									MDFObject oldobj = mdfop_.getElementByUUID(oldUUID);
									if (oldobj!= null) {
										uuidsToRemove.add(oldUUID);
									}
									MDFObject newobj = mdfop_.getElementByUUID(newUUID);
									if (newobj==null) {
										uuidsToRemove.add(oldUUID);
									}
									if (ComposedUUIDParser.parseComposedUUID(oldUUID).isRelativeRevision() && !ComposedUUIDParser.parseComposedUUID(newUUID).isRelativeRevision()) {
										uuidsToRemove.add(oldUUID);
									}
								}
					    
								for (String uuid : uuidsToRemove) {
									// The new UUID is read before the removal, because afterwards
									// the lookup would return null and the reverse entry would
									// remain.
									String newUUID = _mapOfOldUUIDToNewUUID.get(uuid);
									
									_mapOfOldUUIDToNewUUID.remove(uuid);
									_mapOfNewUUIDToOldUUID.remove(newUUID);
								} 			    
					    
								Set<String> correctMapCreated = new HashSet<String>();
								for (String createdUUID : _uuidOfCreatedObjects) {
									if (_mapOfOldUUIDToNewUUID.containsKey(createdUUID)) {
										String newUUID = _mapOfOldUUIDToNewUUID.get(createdUUID);
										// The containsKey check repeats the enclosing condition
										// and is always false here; the branch skips only when the
										// target is already created.
										if (!_mapOfOldUUIDToNewUUID.containsKey(createdUUID) || _uuidOfCreatedObjects.contains(newUUID)) {
											continue;
										}
										uuidsToRemove.add(createdUUID);
										correctMapCreated.add(newUUID);
									
										// The target replaces the created old UUID: both leave the
										// changed set, the target is added as created below, and
										// without revision support or for a UUID with a revision
										// the remapping itself is kept.
										_uuidOfChangedObjects.remove(createdUUID);
										_uuidOfChangedObjects.remove(newUUID);
							    	
										if (ComposedUUIDParser.parseComposedUUID(createdUUID).getRevision()==null 
											&& mdfop_.getDB().getDatabaseSupportKnowledge().hasRevisionSupport()) {
											_mapOfOldUUIDToNewUUID.remove(createdUUID);
											_mapOfNewUUIDToOldUUID.remove(newUUID);
										}
									}
								}
								_uuidOfCreatedObjects.addAll(correctMapCreated);
							
								for (String uuid : _uuidOfCreatedObjects) {
									MDFObject obj = mdfop_.getElementByUUID(uuid);
									if (obj==null) {
										uuidsToRemove.add(uuid);
									}
								}
								// uuidsToRemove still holds old UUIDs from the previous steps, so
								// those are also removed from the created set here.
								_uuidOfCreatedObjects.removeAll(uuidsToRemove);
					    
								for (Entry<MDFObject, ObjectData> createdObj : _createdObjectsToObjectDataMap.entrySet()) {
									if(createdObj.getKey().refIsRemoved()) {
										continue;
									}
									
									String uuid = createdObj.getKey().getUUID();
									// Created objects still live in the model are re-added unless
									// they were just dropped above.
									if (!uuidsToRemove.contains(uuid) && !_uuidOfCreatedObjects.contains(uuid)) {
										_uuidOfCreatedObjects.add(uuid);
									}
								}					
					    
								uuidsToRemove.clear();       	
							
								Set<String> uuidToAdd = new HashSet<String>();
								for (String changedUUID : _uuidOfChangedObjects) {
									MDFObject objChanged = mdfop_.getElementByUUID(changedUUID);
									if (objChanged==null) {
										// With mapChanged2New_ set, a changed UUID whose object is
										// gone is replaced by its remapping target when that
										// target exists; otherwise it is simply dropped.
										if (mapChanged2New_) { // means that one can replace the changed-uuid with the uuid
																// from the old-to-new-uuid-map
											String newUUID = _mapOfOldUUIDToNewUUID.get(changedUUID);
											if (newUUID!=null) {
												objChanged = mdfop_.getElementByUUID(newUUID);
												
												if (objChanged!=null) {
													uuidToAdd.add(newUUID);
												}
											}
										}
										uuidsToRemove.add(changedUUID);
									}							
								}
								_uuidOfChangedObjects.removeAll(uuidsToRemove);
								_uuidOfChangedObjects.addAll(uuidToAdd);
					
							    //CHECK-OUT
								uuidsToRemove.clear(); // "uuidsToRemove" is used as temp storage
								for (String uuidTmp : _uuidOfImplicitCheckedInObjects) {
									MDFObject objTmp = (MDFObject) mdfop_.getElementByUUID(uuidTmp);
									if (objTmp!=null) {
										// An implicitly checked-in object that is now checked out,
										// or no longer exists, leaves the set.
										if (objTmp.mdfIsCheckedOut()){
								    		uuidsToRemove.add(uuidTmp);
								    	}
									} else {
										uuidsToRemove.add(uuidTmp);
									}
								}
								_uuidOfImplicitCheckedInObjects.removeAll(uuidsToRemove);
							
								Set<String> allBranchUUIDs = new vellavex.utilities.collections.HashSet();
								for (Iterator<String> it = _uuidOfChangedObjects.iterator(); it.hasNext();) {
									allBranchUUIDs.add(ComposedUUIDParser.extractBranchUUID(it.next()));
								}
								for (Iterator<String> it = _uuidOfCreatedObjects.iterator(); it.hasNext();) {
									allBranchUUIDs.add(ComposedUUIDParser.extractBranchUUID(it.next()));
								}
								for (Iterator<String> it = _mapOfNewUUIDToOldUUID.keySet().iterator(); it.hasNext();) {
									allBranchUUIDs.add(ComposedUUIDParser.extractBranchUUID(it.next()));
								}
								for (Iterator<String> it = _mapOfOldUUIDToNewUUID.values().iterator(); it.hasNext();) {
									allBranchUUIDs.add(ComposedUUIDParser.extractBranchUUID(it.next()));
								}
							
								//Cleanup of changed variants
								uuidsToRemove.clear();
								// Variant entries survive only for branches still referenced by a
								// changed, created or remapped UUID.
								for (Iterator<Entry<String, String>> it = _mapOfChangedVariantsUuid2Name.entrySet().iterator(); it.hasNext(); ) {
									String uuid = it.next().getKey();
									if (!allBranchUUIDs.contains(uuid)) {
										it.remove();
									}
								}
							
								//Cleanup of Context-To-Replacement map
								uuidsToRemove.clear();
								Collection<String> allContextUUIDs =  new HashSet<String>();
								for (Iterator<String> it = _uuidOfCreatedObjects.iterator(); it.hasNext();) {
									allContextUUIDs.add(ComposedUUIDParser.extractContextUUID(it.next()));
								}
								// Replacement entries survive only for contexts of still created
								// UUIDs, so this step has to run after the created set is final.
								for (String contextUUID : _mapOfContextUUIDToReplacement.keySet()) {
									if (!allContextUUIDs.contains(contextUUID)){
										uuidsToRemove.add(contextUUID);
									}
								}
								for (String uuidToRemove : uuidsToRemove) {
									_mapOfContextUUIDToReplacement.remove(uuidToRemove);
								}
							
								//Cleanup of Old-To-New-Map
							    //Case 1: UUID has no context, but UUID of replacement has a context
								uuidsToRemove.clear();
								// A remapping from a context-free UUID to a created UUID with a
								// context is dropped in both directions.
								for (Entry<String, String> entry : _mapOfOldUUIDToNewUUID.entrySet()) {
									String oldUUID = entry.getKey();
									String newUUID = entry.getValue();
								
									if (_uuidOfCreatedObjects.contains(newUUID) && 
										ComposedUUIDParser.extractContextUUID(oldUUID)== null &&
										ComposedUUIDParser.extractContextUUID(newUUID)!= null) {
										uuidsToRemove.add(oldUUID);
									}
								}
								for (String oldUUID : uuidsToRemove) {
									String newUUID = _mapOfOldUUIDToNewUUID.get(oldUUID);
								
									_mapOfOldUUIDToNewUUID.remove(oldUUID);
									_mapOfNewUUIDToOldUUID.remove(newUUID);
								} 
							
								return null;
							}
						});
					}
					return null;
				}
			});
		} catch (Exception exc) {
			Log.logException("Failed to run disabled dynamic load", exc);
		}
	}

	public boolean existContent() {
		synchronized (_lockSync) {
			handleLock();
		
			return !_uuidOfChangedObjects.isEmpty()
			|| !_uuidOfCreatedObjects.isEmpty()
			|| !_uuidToDeletedObjectData.isEmpty()
			|| !_mapOfOldUUIDToNewUUID.isEmpty();	
		}
	}

	public void addUUIDsOfRemovedObjects(final Map<String, ObjectData> uuidsOfRemovedObjectsMap) {
		synchronized (_lockSync) {
			handleLock();
		
			activateAutosave();
			_uuidToDeletedObjectData.putAll(uuidsOfRemovedObjectsMap);
		}
	}

	public void addUUIDsOfChangedObjects(final Set<String> uuidsOfChangedObjectsSet) {
		synchronized (_lockSync) {
			handleLock();
		
			activateAutosave();
			_uuidOfChangedObjects.addAll(uuidsOfChangedObjectsSet);
		}
	}

	public void addChangedUUIDMap(final String oldUUID, final String newUUID) {
		synchronized (_lockSync) {
			handleLock();
		
			activateAutosave();
			// Chains collapse to the original: remapping b->c after a->b stores a->c. Mapping back
			// to the original removes the entry; in that case the reverse removal uses the
			// intermediate key b.
			String oldUUIDTmp = _mapOfNewUUIDToOldUUID.get(oldUUID);
			if (oldUUIDTmp == null) {
				oldUUIDTmp = oldUUID;
			}
			if (oldUUIDTmp.equals(newUUID)) {
				_mapOfOldUUIDToNewUUID.remove(oldUUIDTmp);
				_mapOfNewUUIDToOldUUID.remove(oldUUID);
			} else {
				_mapOfNewUUIDToOldUUID.remove(oldUUID);
				_mapOfOldUUIDToNewUUID.put(oldUUIDTmp, newUUID);
				_mapOfNewUUIDToOldUUID.put(newUUID, oldUUIDTmp);
			}
		}
	}

	public void addChangedUUIDMap(final Map<String, String> changedUUIDMap) {
		synchronized (_lockSync) {
			handleLock();
		
			activateAutosave();
			for (Entry<String, String> entry : changedUUIDMap.entrySet()) {
				// Entries are taken as they are, without collapsing chains, unlike the
				// single-entry overload.
				_mapOfOldUUIDToNewUUID.put(entry.getKey(), entry.getValue());
				_mapOfNewUUIDToOldUUID.put(entry.getValue(), entry.getKey());
			}
		}
	}

	public void addUUIDsOfCreatedObjects(final Collection<String> uuidsOfCreatedObjectsSet) {
		synchronized (_lockSync) {
			handleLock();
		
			activateAutosave();
			_uuidOfCreatedObjects.addAll(uuidsOfCreatedObjectsSet);
		}
	}

	/**
	 * Removes the UUIDs of deleted and of created objects
	 * from the "changedUUIDs".
	 */
	public void cleanupChangedUUIDs() {
		synchronized (_lockSync) {
			handleLock();
		
			activateAutosave();
			_uuidOfChangedObjects.removeAll(_uuidToDeletedObjectData.keySet());
			_uuidOfChangedObjects.removeAll(_uuidOfCreatedObjects);
		}
	}

	public void removeUUIDsOfRemovedObjects(final Set<String> uuidsOfRemovedObjects) {
		synchronized (_lockSync) {
			handleLock();
		
			activateAutosave();
			for (String uuid : uuidsOfRemovedObjects) {
				_uuidToDeletedObjectData.remove(uuid);
			}
		}
	}

	public void removeUUIDsOfCreatedObjects(final Set<String> uuids) {
		synchronized (_lockSync) {
			handleLock();
		
			activateAutosave();
			_uuidOfCreatedObjects.removeAll(uuids);
		}
	}

	public void removeUUIDsOfChangedObjects(final Set<String> uuids) {
		synchronized (_lockSync) {
			handleLock();
		
			activateAutosave();
			_uuidOfChangedObjects.removeAll(uuids);
		}
	}

	public void removeUUIDOfChangedObjects(final String uuid) {
		if (uuid != null) {
			synchronized (_lockSync) {
				handleLock();
			
				activateAutosave();
				_uuidOfChangedObjects.remove(uuid);
			}
		}
	}

	public void removeUUIDOfCreatedObjects(final String uuid) {
		if (uuid != null) {
			synchronized (_lockSync) {
				handleLock();
			
				activateAutosave();
				_uuidOfCreatedObjects.remove(uuid);
			}
		}
	}

	public Map<String, String> getChangedUUIDMap() {
		synchronized (_lockSync) {
			handleLock();
		
			return Collections.unmodifiableMap(_mapOfOldUUIDToNewUUID);
		}
	}
	
	public Map<String, String> getChangedUUIDMapNewToOld() {
		synchronized (_lockSync) {
			handleLock();
		
			return Collections.unmodifiableMap(_mapOfNewUUIDToOldUUID);
		}
	}

	@Override
	public MDFDeltamodel clone() {
		return copyContentTo(new MDFDeltamodel());
	}
	
	public MDFDeltamodel copyContentTo(final MDFDeltamodel other_) {
		synchronized (_lockSync) {
			handleLock();
		
			// Runs while holding this model's monitor and then takes the other model's monitor;
			// two models copying into each other at the same time could wait on each other.
			other_.addUUIDsOfCreatedObjects(_uuidOfCreatedObjects);
			other_.addUUIDsOfChangedObjects(_uuidOfChangedObjects);
			other_.addUUIDsOfRemovedObjects(_uuidToDeletedObjectData);
			other_.addChangedUUIDMap(_mapOfOldUUIDToNewUUID);
			other_.addToChangedVariants(_mapOfChangedVariantsUuid2Name);
			other_.addToContextUUIDToReplacement(_mapOfContextUUIDToReplacement);
			other_.addAllImplicitCheckedInObjects(_uuidOfImplicitCheckedInObjects);
			other_.setCreatedObjectsToObjectDataMap(new HashMap<MDFObject, ObjectData>(_createdObjectsToObjectDataMap));
			return other_;
		}
	}

	/**
	 * Two types of revisions are allowed: relative and absolute. Absolute revisions are unmodifiable, they
	 * represent revision of objects in the persistent storage. Relative revisions can change their values, 
	 * they represent temporary revisions of objects made in specific contexts: versions, work units etc. 
	 * The later are described by ComposedUUID objects with the relative revision. For example:
	 * 
	 * 11.bc#2 - the object "bc" created (revision 2) in the context of work unit 11
	 * ab.bc#5/12 - the object "bc" modified (revision 5) in context 12 with respect to entity 11.bc#2
	 * 
	 * These composed UUIDs can appear in the "addedUUIDs", "changedUUIDs", "changedUUIDMap" ("old","new")
	 * 
	 * This method remaps "old","new" entities in the changedUUIDMap to ensure a 
	 * consistent past state: x <- (mod-1 | new) <- (mod-2 | ...)
	 * 
	 * @param mdfop_ - Package containing the model objects
	 */
	public void consolidateRelativeRevisions(MDFOutermostPackage mdfop_) {
		synchronized (_lockSync) {
			handleLock();
		
			//Put all relative revisions into one set
			Set<ComposedUUID> relativeRevisionUuids = new HashSet<ComposedUUID>();
			relativeRevisionUuids.addAll(collectRelativeRevisions(_uuidOfCreatedObjects));
			relativeRevisionUuids.addAll(collectRelativeRevisions(_uuidOfChangedObjects));
			relativeRevisionUuids.addAll(collectRelativeRevisions(_mapOfNewUUIDToOldUUID.keySet()));
			relativeRevisionUuids.addAll(collectRelativeRevisions(_mapOfOldUUIDToNewUUID.keySet()));
			//If set is empty we are done
			if (relativeRevisionUuids.size() == 0) {
				return;
			}
			
			//Transform it into a pair list
			List<Pair<ComposedUUID,ComposedUUID>> remapPairs = buildRevisionPairs(relativeRevisionUuids);
	
			//Replace old-to-new map
			remapUuidMap(remapPairs, _mapOfOldUUIDToNewUUID, _mapOfNewUUIDToOldUUID,mdfop_);
			
			//Replace new-to-old map
			remapUuidMap(remapPairs, _mapOfNewUUIDToOldUUID, _mapOfOldUUIDToNewUUID,mdfop_);
		
			//Replace changed
			remapUuidSet(remapPairs, _uuidOfChangedObjects,mdfop_);
			
			//Replace created
			remapUuidSet(remapPairs, _uuidOfCreatedObjects,mdfop_);
			
		}	
	}
	
	
	/**
	 * Replaces old revision numbers in the uuidSet by new ones 
	 * specified by the "remapPairs" list.
	 * 
	 * @param remapPairs - Pairs of old and new uuids
	 * @param uuidSet - UUID set which is to be remapped according to "remapPairs"
	 */
	private void remapUuidSet(List<Pair<ComposedUUID,ComposedUUID>> remapPairs, 
			Set<String> uuidSet, MDFOutermostPackage mdfop_) {
		
		//Iterate over all pairs of composed uuids
		for (Pair<ComposedUUID, ComposedUUID> currPair : remapPairs) {
			String oldUUID = currPair.getValue1().toString();
			//Check if uuid set contains old uuid
			if (uuidSet.contains(oldUUID)) {
				String newUUID = currPair.getValue2().toString();
				//Replace old uuid with new uuid
				uuidSet.remove(oldUUID);
				uuidSet.add(newUUID);
				
				// An old UUID that is a key of the new-to-old map is treated as already handled by
				// the map pass, so the model object is only renamed here when no map entry covers
				// it.
				if(!_mapOfNewUUIDToOldUUID.containsKey(oldUUID)){
					//Set new uuid in MDF object
					MDFObject object = mdfop_.getElementByUUID(oldUUID);
					if(object != null) {
						((MDFObjectImpl)object).mdfInternalSetUUID(newUUID);
					
						if(_createdObjectsToObjectDataMap.containsKey(object)) {
							activateAutosave();
							_createdObjectsToObjectDataMap.remove(object);
							_createdObjectsToObjectDataMap.put(object, new ObjectData(newUUID, object.getXMIID()));
						}
					}	
				}
				
			}
		}
	}
	
	/**
	 * Replaces old revision numbers in the uuidMap by new ones 
	 * specified by the "remapPairs" list. Besides, adds
	 * the reverse entry to "reverseMap_"
	 * 
	 * @param remapPairs - Pairs of old and new uuids
	 * @param uuidMap_ - UUID map which is to be remapped according to "remapPairs"
	 * @param reverseMap_ - Map from the values of uuidMap_ back to its keys
	 */
	private void remapUuidMap(List<Pair<ComposedUUID,ComposedUUID>> remapPairs, 
			Map<String, String> uuidMap_, Map<String, String> reverseMap_, MDFOutermostPackage mdfop_) {
		
		//Iterate over all pairs of composed uuids
		for (Pair<ComposedUUID, ComposedUUID> currPair : remapPairs) {
			String oldUUID = currPair.getValue1().toString();
			//Check if uuid map contains old uuid
			if (uuidMap_.containsKey(oldUUID)) {
				String newUUID = currPair.getValue2().toString();
				String origUUID = uuidMap_.get(oldUUID);
				//Replace old uuid (key) with new uuid (key). Map the old value to the new key
				uuidMap_.remove(oldUUID);
				uuidMap_.put(newUUID, origUUID);
				reverseMap_.put(origUUID, newUUID);
				
				//Set new uuid in MDF object
				MDFObject object = mdfop_.getElementByUUID(oldUUID);
				if(object != null) {
					((MDFObjectImpl)object).mdfInternalSetUUID(newUUID);
					
					if(_createdObjectsToObjectDataMap.containsKey(object)) {
						activateAutosave();
						_createdObjectsToObjectDataMap.remove(object);
						_createdObjectsToObjectDataMap.put(object, new ObjectData(newUUID, object.getXMIID()));
					}
				}
			}
		}
	}

	/**
	 * Extracts all relative revisions UUIDs from a set of UUIDS. The resulting set
	 * contains the parsed ComposedUUID objects.
	 * 
	 * @param uuidCollection_ - UUIDs to examine
	 * @return the relative revision UUIDs
	 */
	private Set<ComposedUUID> collectRelativeRevisions(Collection<String> uuidCollection_) {
		Set<ComposedUUID> resultSet = new vellavex.utilities.collections.HashSet();
		for (String currUUID : uuidCollection_) {
			ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(currUUID);
			if (composedUUID.isRelativeRevision()) {
				resultSet.add(composedUUID);
			}
		}
		return resultSet;
	}
	
	/**
	 * Build a list of pairs (oldRevision,newRevision) from a set of relative revision objects
	 * 
	 * @param revisionSet_ - relative revision objects
	 * @return the pairs of revisions which have to be remapped
	 */
	private List<Pair<ComposedUUID,ComposedUUID>> buildRevisionPairs(Set<ComposedUUID> revisionSet_) {
		
		List<Pair<ComposedUUID,ComposedUUID>> resultList = new ArrayList<Pair<ComposedUUID,ComposedUUID>>();
		
		// Keyed by object UUID, with a TreeMap per object so that revision numbers are visited in
		// ascending order during renumbering; several composed UUIDs may share one revision number
		// and are all renumbered together.
		Map<String, TreeMap<Long, Set<ComposedUUID>>> objectsMap = new HashMap<String, TreeMap<Long,Set<ComposedUUID>>>();
		
		//Put all revision objects into one map [origin uuid, revision number --> Revision object set]
		for (ComposedUUID revisionObject : revisionSet_) {
			TreeMap<Long, Set<ComposedUUID>> revisionMap = objectsMap.get(revisionObject.getObjectUUID());
			
			//Create the entry if not yet existent
			if (revisionMap==null) {
				revisionMap = new TreeMap<Long, Set<ComposedUUID>>();
				objectsMap.put(revisionObject.getObjectUUID(), revisionMap);
			}
			
			//Put the current revision objects in the sorted sub-map
			Long revisionNumber = revisionObject.getRelativeRevision();
			Set<ComposedUUID> revisionSet = revisionMap.get(revisionNumber);
			if (revisionSet == null) {
				revisionSet = new HashSet<ComposedUUID>();
				revisionMap.put(revisionNumber, revisionSet);
			}
			revisionSet.add(revisionObject);
		}
		
		//Now compute the remap pairs for all origin UUIDs (if remapping is required at all)
		for (Entry<String, TreeMap<Long, Set<ComposedUUID>>> currEntry : objectsMap.entrySet()) {
			long newRevision = 1;
			//Run over all sorted revision entries	
			for (Entry<Long, Set<ComposedUUID>> currRevisonEntry : currEntry.getValue().entrySet()) {
				// Revisions per object are renumbered densely from 1 in ascending order; only gaps
				// produce pairs. Example: relative revisions 2, 5 and 9 of one object become 1, 2
				// and 3, yielding pairs 2->1, 5->2 and 9->3, while revisions 1, 2 and 3 yield no
				// pairs at all.
				if (newRevision != currRevisonEntry.getKey()) {
		
					//If a replacement is required, create all pairs
					for (ComposedUUID oldRevisionObject : currRevisonEntry.getValue()) {
						ComposedUUID newRevisionObject = oldRevisionObject.clone();
						newRevisionObject.setRelativeRevision(newRevision);
						resultList.add(new Pair<ComposedUUID,ComposedUUID>(oldRevisionObject,newRevisionObject));
					}
				}
				newRevision++;
			}
		} 
		return resultList;
	}
	
	/**
	 * Set by every mutator; it is only reset through setAutosaveNeeded.
	 */
	protected void activateAutosave() {
		_autosaveNeeded=true;
	}
	
	@Override
	public boolean isAutosaveNeeded() {
		return _autosaveNeeded;
	}
	
	@Override
	public void setAutosaveNeeded(boolean autoSaveNeeded_) {
		_autosaveNeeded=autoSaveNeeded_;
	}

	@Override
	public void replaceUUIDOfChangedAndAddedObjectIfExist(String oldUUID_, String newUUID_) {
		// Unlike the implicit checked-in variant, the new UUID is always added, even if the old
		// one was absent; no locking is done here.
		_uuidOfChangedObjects.remove(oldUUID_);
		_uuidOfChangedObjects.add(newUUID_);
	}

	@Override
	public void replaceUUIDOfImplicitCheckedInObjectIfExist(String oldUUID_, String newUUID_) {
		if(_uuidOfImplicitCheckedInObjects.remove(oldUUID_)) { // Replace if delta model contains checked in object
			_uuidOfImplicitCheckedInObjects.add(newUUID_);
		}
	}

	/**
	 * Only the UUID sets and the old-to-new and variant maps are written; created objects, context
	 * replacements and lock state are not persisted.
	 */
	private void writeObject(ObjectOutputStream out_) throws IOException {
		out_.writeObject(_uuidOfCreatedObjects);
		out_.writeObject(_uuidOfChangedObjects);
		out_.writeObject(_uuidOfImplicitCheckedInObjects);
		out_.writeObject(_uuidToDeletedObjectData);
		out_.writeObject(_mapOfOldUUIDToNewUUID);
		out_.writeObject(_mapOfChangedVariantsUuid2Name);
	}
	
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in_) throws IOException, ClassNotFoundException {
		_uuidOfCreatedObjects = (Set<String>)in_.readObject();
		_uuidOfChangedObjects = (Set<String>)in_.readObject();
		_uuidOfImplicitCheckedInObjects = (Set<String>)in_.readObject();
		_uuidToDeletedObjectData = (HashMap<String, ObjectData>)in_.readObject();
		_mapOfOldUUIDToNewUUID = (HashMap<String, String>)in_.readObject();
		// The reverse map is rebuilt from the old-to-new map, so the two stay exact inverses after
		// reading.
		Set<Entry<String, String>> entries = _mapOfOldUUIDToNewUUID.entrySet();
		_mapOfNewUUIDToOldUUID = new HashMap<String, String>();
		for (Entry<String, String> entry : entries) {
			_mapOfNewUUIDToOldUUID.put(entry.getValue(), entry.getKey());
		}
		_mapOfChangedVariantsUuid2Name = (HashMap<String, String>)in_.readObject();
		
		// The monitor is recreated because it is not written; context replacements and
		// created-object data start empty.
		_lockSync = new Object();
		_mapOfContextUUIDToReplacement = new MultiValueSetMap<String, String>();
		_createdObjectsToObjectDataMap = new HashMap<MDFObject, ObjectData>();
	}
	
	@Override
	public void addUndoSavePoint(int i_) {
		// Disabled for MDF
	}
	
	@Override
	public void undoTillSavePoint(int i_) {
		// Disabled for MDF
	}
	
	@Override
	public Collection<IBinaryModelWrapper> convertToBinaryModelWrapper(IOutermostPackage<?> iop_) {
		final MDFDeltaModelBinaryTransformation mDFDeltaModelBinaryTransformation = new MDFDeltaModelBinaryTransformation();
		BinaryModelWrapper modelWrapper = new BinaryModelWrapper();
		mDFDeltaModelBinaryTransformation.convert(this, iop_, modelWrapper);
		
		// The transformation writes everything into one wrapper, so exactly one element is
		// returned.
		return Collections.singletonList((IBinaryModelWrapper) modelWrapper);
	}
	
	@Override
	public void checkForIllegalModelChanges(int previousSavePoint_) {
		// Disabled for MDF
	}

	@Override
	public void clearUndoSavePoints() {
		// Disabled for MDF
	}
}
