/*
 * Gathers what a model operation found missing or changed: attribute and relation changes per
 * object, the lock states each artifact still needs, reused artifacts, and renamed UUIDs and
 * XMI-IDs. Same-package code fills these maps through the add methods. lockArtefact sends lock
 * requests through addMissingState, which merges the states held for one artifact, and it records
 * the descendants of tree-locked artifacts so that later single or shared locks on them are
 * skipped. validateMissingStates first reconciles overlapping locks, then asks an OSGi validator
 * service for further locks and feeds them back through lockArtefact. The getters return read-only
 * views, and the lock getters turn the stored states into sets of XMI-IDs.
 */
package ru.jallezo.mdf.impl;

import vellavex.mdf.MDFActivator;
import vellavex.mdf.modification.ModifiableState;
import vellavex.utilities.Pair;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.reflect.RefObject;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import ru.jallezo.mdf.ext.IAddedRelation;
import ru.jallezo.mdf.ext.IAttributeValue;
import ru.jallezo.mdf.ext.IIgnoreCheckInStatesAndLocksResult;
import ru.jallezo.mdf.ext.IMissingStateValidator;
import ru.jallezo.mdf.ext.IRelationChange;
import ru.jallezo.mdf.ext.IRemovedRelation;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFObjectWrapper;
import ru.jallezo.mdf.ext.MDFOutermostPackage;

public class IgnoreCheckInStatesAndLocksResult implements IIgnoreCheckInStatesAndLocksResult{
    
    // Attributänderungen Map<Enthaltendes Objekt,Änderungen>
    Map<MDFObjectWrapper,List<IAttributeValue>> changedAttributes =
            new HashMap<MDFObjectWrapper,List<IAttributeValue>>();
    

    // Map<Objekt, Map<Relationsname,Relationsänderungen>>
    private Map<MDFObjectWrapper,Map<String,List<IRelationChange>>> changedRelations =
            new HashMap<MDFObjectWrapper,Map<String,List<IRelationChange>>>();
    
    /**
     * Holds, for each artifact, the lock states it still lacks. addMissingState keeps each set
     * merged, and reconcileMissingStates drops entries whose set has become empty.
     */
    private Map<MDFObjectWrapper,EnumSet<ModifiableState>> missingArtefactStates =
            new HashMap<MDFObjectWrapper,EnumSet<ModifiableState>>();
    
    /**
     * addChangedUUID writes this map and the reverse map below together, so each is the inverse of
     * the other. If two old UUIDs map to the same new UUID, the reverse map keeps only the last
     * old one.
     */
    private Map<String,String> changedUUIDs = new HashMap<String,String>();
    private Map<String,String> changedUUIDsNewToOld = new HashMap<String,String>();
    private Map<String,String> changedXMIIDs = new HashMap<String,String>();
    
    private Set<MDFObjectWrapper> reusedArtefacts = new HashSet<MDFObjectWrapper>();
    
    // Map<XMI_ID,MDFObjectWrapper>
    private Map<String,MDFObjectWrapper> wrappersByXmiid = 
            new HashMap<String,MDFObjectWrapper>();
    
    // set containing the xmiids of all artifacts that are included
    // in a TREE_LOCK.
    private Collection<String> lockedTreeXmiids = new HashSet<String>();
    
    /* (non-Javadoc)
     * @see ru.jallezo.mdf.ext.IIgnoreCheckInStatesAndLocksResult#toString()
     */
    @Override
	public String toString() {
		
		// The platform line separator is used, so the report's line endings differ between
		// operating systems.
		String nl = System.getProperty("line.separator");
		
    	// The buffer starts at 65536 chars, so large reports seldom need to grow it.
    	StringBuilder sb = new StringBuilder(65536);
    	
    	sb.append("Changed Attributes");
    	sb.append(nl);
    	sb.append("==================");
    	sb.append(nl);
    	// These maps are HashMaps, so objects appear in no fixed order in each section.
    	for (Iterator it = changedAttributes.entrySet().iterator(); it.hasNext();) {
			Map.Entry el = (Map.Entry) it.next();
			sb.append(el.getKey());
			sb.append(nl);
			for (IAttributeValue val : (List<IAttributeValue>) el.getValue()) {
				// Each attribute line is indented with a tab, then a backslash and a dash as a
				// tree marker.
				sb.append("\t\\-");
				sb.append(val.getAttributeName());
				sb.append(": ");
				sb.append(val.getAttributeOldValue());
				sb.append(" --> ");
				sb.append(val.getAttributeNewValue());
				sb.append(nl);
			}
		}
    	
    	sb.append(nl);
    	sb.append("Changed Relations");
    	sb.append(nl);
    	sb.append("=================");
    	sb.append(nl);
    	
    	for (Iterator it = changedRelations.entrySet().iterator(); it.hasNext();) {
			Map.Entry obj = (Map.Entry) it.next();
			sb.append(obj.getKey());
			// The first relation name follows the "#" on the same line, after two spaces; each
			// later name starts a new line with the same two-space indent.
			sb.append("#");
			// iterate over all Relations
			Map<?, ?> map = ((Map<?, ?>) obj.getValue());
			for (Iterator it2 = map.entrySet().iterator(); it2.hasNext();) {
				Map.Entry rel = (Map.Entry) it2.next();
				sb.append("  ");
				sb.append((String) rel.getKey());
				sb.append(nl);
				for (IRelationChange relChg : (List<IRelationChange>) rel.getValue()) {
					sb.append("    at ");
					sb.append(relChg.getIndex());
					if (relChg instanceof IAddedRelation) {
						sb.append(" added=");
					} else if (relChg instanceof IRemovedRelation) {
						sb.append(" removed=");
					} else {
						// A change that is neither an IAddedRelation nor an IRemovedRelation is
						// still printed, but marked ILLEGAL.
						sb.append(" ILLEGAL=");
					}
					sb.append(relChg.getTarget());
					sb.append(nl);
				}
			}
		}
    	
    	sb.append(nl);
    	sb.append("Missing States");
    	sb.append(nl);
    	sb.append("==============");
    	sb.append(nl);
    	
    	for (Map.Entry<MDFObjectWrapper, EnumSet<ModifiableState>>
    			missingState : missingArtefactStates.entrySet()) {
			sb.append(missingState.getKey());
			sb.append(": ");
			// An EnumSet prints as a bracketed list, for example [LOCKED, SHARED_TREE_LOCKED].
			sb.append(missingState.getValue());
			sb.append(nl);
		}
    	
    	sb.append(nl);
    	sb.append("Reused Artifacts");
    	sb.append(nl);
    	sb.append("================");
    	sb.append(nl);
    	
    	for (MDFObjectWrapper reused : reusedArtefacts) {
			sb.append(reused);
			sb.append(nl);
		}
    	
    	sb.append(nl);
    	sb.append("Changed UUIDs");
    	sb.append(nl);
    	sb.append("=============");
    	sb.append(nl);
    	
    	for (Iterator<Map.Entry<String, String>> it = changedUUIDs.entrySet().iterator(); it.hasNext();) {
    		Map.Entry<String,String> el = it.next();
    		sb.append("OLD UUID: ");
    		sb.append(el.getKey());
    		sb.append(" -> NEW UUID: ");
    		sb.append(el.getValue());
    		sb.append(nl);
    	}
    	
    	
    	sb.append(nl);
    	sb.append("Changed XMIIDs");
    	sb.append(nl);
    	sb.append("==============");
    	sb.append(nl);
    	
    	for (Iterator<Map.Entry<String, String>> it = changedXMIIDs.entrySet().iterator(); it.hasNext();) {
    		Map.Entry<String,String> el = it.next();
    		sb.append("OLD XMIID: ");
    		sb.append(el.getKey());
    		sb.append(" -> NEW XMIID: ");
    		sb.append(el.getValue());
    		sb.append(nl);
    	}
		return sb.toString();
	}
	
	/* (non-Javadoc)
	 * @see ru.jallezo.mdf.ext.IIgnoreCheckInStatesAndLocksResult#getChangeAttributes()
	 */
    @Override
	public Map<MDFObjectWrapper, List<IAttributeValue>> getChangeAttributes() {
		// Only the outer map is read-only. The lists inside it are the same lists the add methods
		// append to, so later changes show through this view.
		return Collections.unmodifiableMap(changedAttributes);
	}
	
	/* (non-Javadoc)
	 * @see ru.jallezo.mdf.ext.IIgnoreCheckInStatesAndLocksResult#getChangeRelations()
	 */
    @Override
	public Map<MDFObjectWrapper, Map<String, List<IRelationChange>>> getChangeRelations() {
		return Collections.unmodifiableMap(changedRelations);
	}
	
	/* (non-Javadoc)
	 * @see ru.jallezo.mdf.ext.IIgnoreCheckInStatesAndLocksResult#getMissingArtefactsStates()
	 */
    @Override
	public Map<MDFObjectWrapper, EnumSet<ModifiableState>> getMissingArtefactsStates() {
		return Collections.unmodifiableMap(missingArtefactStates);
	}
	
	/* (non-Javadoc)
	 * @see ru.jallezo.mdf.ext.IIgnoreCheckInStatesAndLocksResult#getReusedArtefactSet()
	 */
    @Override
	public Set<MDFObjectWrapper> getReusedArtefactSet() {
		return Collections.unmodifiableSet(reusedArtefacts);
	}
	
	/* (non-Javadoc)
	 * @see ru.jallezo.mdf.ext.IIgnoreCheckInStatesAndLocksResult#getChangedUUIDMap()
	 */
    @Override
	public Map<String, String> getChangedUUIDMap() {
		return Collections.unmodifiableMap(changedUUIDs);
	}
	
	/**
	 * convenience method to return an inverted view of the changed UUIDs map.
	 * The keys are the new UUIDs, the values are the old UUIDs.
	 */
	public Map<String, String> getChangedUUIDMapNewToOld() {
		return Collections.unmodifiableMap(changedUUIDsNewToOld);
	}
	
	/* (non-Javadoc)
	 * @see ru.jallezo.mdf.ext.IIgnoreCheckInStatesAndLocksResult#getChangedXMIIDMap()
	 */
    @Override
	public Map<String, String> getChangedXMIIDMap() {
		return Collections.unmodifiableMap(changedXMIIDs);
	}
	
	/**
	 * Records a lock state for an artifact and spreads it further. A TREE_LOCKED on an artifact
	 * that is not removed marks all its descendants. A LOCKED or SHARED_LOCKED adds the same state
	 * to each object that reuses the artifact. Those reusers go straight to addMissingState, so
	 * the tree-lock skip below is not applied to them.
	 */
	void lockArtefact(MDFObjectWrapper artefactWrapper, ModifiableState newState) {
		// Only LOCKED, TREE_LOCKED and SHARED_LOCKED are skipped inside a recorded tree;
		// SHARED_TREE_LOCKED and other states still pass. Example: after a TREE_LOCKED on package
		// P has collected child C, a later LOCKED on C returns here. A LOCKED on C recorded before
		// P's tree lock stays until reconcileMissingStates removes it.
		if ((newState == ModifiableState.LOCKED ||
			 newState == ModifiableState.TREE_LOCKED ||
			 newState == ModifiableState.SHARED_LOCKED) &&
		    lockedTreeXmiids.contains(artefactWrapper.getXmiid())) {
		    // artifact is already locked by a tree lock. Do nothing.
		    return;
		}
	    addMissingState(artefactWrapper, newState);
		MDFObject artifact = artefactWrapper.getArtifact();
		// A removed artifact gets the state, but its children are not walked.
		if (newState == ModifiableState.TREE_LOCKED && !artifact.refIsRemoved()) {
		    Collection children = new HashSet();
			MDFObjectUtil.getAllChildrenRecursive(artifact,children);
			for (RefObject obj : (Collection<RefObject>) children) {
			    lockedTreeXmiids.add(obj.getXMIID());
			}
		}
		if (newState == ModifiableState.LOCKED) {
			for (Iterator it = MDFObjectUtil.getReUsesOfObject(artifact, false).iterator(); it.hasNext();) {
				MDFObject reUser = (MDFObject) it.next();
			    addMissingState(MDFObjectWrapper.wrap(reUser), ModifiableState.LOCKED);
			}
		} else if (newState == ModifiableState.SHARED_LOCKED) {
            for (Iterator it = MDFObjectUtil.getReUsesOfObject(artifact, false).iterator(); it.hasNext();) {
            	MDFObject reUser = (MDFObject) it.next();
                addMissingState(MDFObjectWrapper.wrap(reUser), ModifiableState.SHARED_LOCKED);
            }
		}
		
	}
	
	/**
	 * Merges a new state into the artifact's set, applying three rules in order. Example: adding
	 * LOCKED to {SHARED_LOCKED} gives {LOCKED}, and adding TREE_LOCKED to {LOCKED} gives
	 * {TREE_LOCKED}. Adding SHARED_LOCKED to {TREE_LOCKED} gives {TREE_LOCKED, SHARED_LOCKED},
	 * because no rule covers that pair. The rules only run when a set already existed; a new set
	 * holds just the one state.
	 */
	void addMissingState(MDFObjectWrapper artefactWrapper, ModifiableState newState) {
		EnumSet<ModifiableState> states = missingArtefactStates.get(artefactWrapper);
		if (states == null) {
			// The set made here is stored in the map and later changed in place, so later calls
			// must not replace it.
			states = EnumSet.of(newState);
			missingArtefactStates.put(artefactWrapper, states);
		} else {
			states.add(newState);
			// special rule - if both LOCKED and SHARED_LOCKED
			// exist, the result is LOCKED, because this superseeds
			// the shared lock.
			if (states.contains(ModifiableState.LOCKED) && states.contains(ModifiableState.SHARED_LOCKED)) {
				states.remove(ModifiableState.SHARED_LOCKED);
			}
			// similar rules for TREE_LOCKED
			if (states.contains(ModifiableState.TREE_LOCKED) &&
			    states.contains(ModifiableState.SHARED_TREE_LOCKED)) {
				states.remove(ModifiableState.SHARED_TREE_LOCKED);
			}
			if (states.contains(ModifiableState.TREE_LOCKED) &&
			    states.contains(ModifiableState.LOCKED)) {
				states.remove(ModifiableState.LOCKED);
			}
		}
		
    }

    /**
     * Does nothing when the artifact has no entry. A set emptied here stays in the map until
     * reconcileMissingStates removes it; the lock getters ignore it meanwhile, because they test
     * for a specific state.
     */
    public void removeMissingArtifactState(MDFObjectWrapper artefactWrapper,
        ModifiableState newState) {
        
        EnumSet<ModifiableState> states = missingArtefactStates.get(artefactWrapper);
        if (states == null) {
            return;
        } else {
            states.remove(newState);
        }
    }
    
	/**
	 * Changes are appended in call order, and the index is stored as given, not adjusted for
	 * earlier changes in the same list.
	 */
	void addAddedRelation(MDFObjectWrapper oldArtefactFrom, String relName, int idx, MDFObjectWrapper oldArtefactTo) {
		List<IRelationChange> relChangeList = relationChanges(oldArtefactFrom, relName);
		relChangeList.add(new AddedRelation(idx, oldArtefactTo));
	}

	void addRemovedRelation(MDFObjectWrapper oldArtefactFrom, String relName, int idx, MDFObjectWrapper oldArtefactTo) {
		List<IRelationChange> relChangeList = relationChanges(oldArtefactFrom, relName);
		relChangeList.add(new RemovedRelation(idx, oldArtefactTo));
	}
	
	/**
	 * Creates the per-object map and the per-relation list on first use, so callers always get a
	 * list they can append to.
	 */
	private List<IRelationChange> relationChanges(MDFObjectWrapper oldArtefactFrom, String relName) {
		Map<String,List<IRelationChange>> relations = changedRelations.get(oldArtefactFrom);
		if (relations == null) {
			relations = new HashMap<String,List<IRelationChange>>();
			changedRelations.put(oldArtefactFrom,relations);
		}
		List<IRelationChange> relChangeList = relations.get(relName);
		if (relChangeList == null) {
			relChangeList = new ArrayList<IRelationChange>();
			relations.put(relName,relChangeList);
		}
		return relChangeList;
	}

	void addReusedArtefact(MDFObject baseObject) {
		reusedArtefacts.add(MDFObjectWrapper.wrap(baseObject));
	}

	void addChangedUUID(String oldUuid, String newUuid) {
		changedUUIDs.put(oldUuid, newUuid);
		changedUUIDsNewToOld.put(newUuid,oldUuid);
	}

	void addChangedXMIID(String oldXmiid, String newXmiid) {
		changedXMIIDs.put(oldXmiid, newXmiid);
	}
	
	/**
	 * Unlike the other add methods, this one is public, so code outside the package can register
	 * wrappers for lookup by XMI-ID.
	 */
	public void registerMDFObjectWrapper(MDFObjectWrapper wrapper) {
		wrappersByXmiid.put(wrapper.getXmiid(), wrapper);
	}
	
	/* (non-Javadoc)
	 * @see ru.jallezo.mdf.ext.IIgnoreCheckInStatesAndLocksResult#getMDFObjectWrapper(java.lang.String)
	 */
	@Override
	public MDFObjectWrapper getMDFObjectWrapper(String xmiid) {
		return wrappersByXmiid.get(xmiid);
	}

	@Override
	public boolean isNestedExecution() {
		// TODO find some way of accurately detecting nested executions
		return false;
	}

	/**
	 * The validator is looked up first, but reconciliation runs even when no validator is
	 * registered. The loop goes over a copy of the map, because lockArtefact adds entries while it
	 * runs; iterating the live map would fail. States added by the validator are not validated
	 * again here, and they are not reconciled a second time.
	 */
	@Override
	public void validateMissingStates() {
		IMissingStateValidator validator = findMissingStateValidator();
		// before actually executing the validation, perform some
		// reconcilliation: If TREE_LOCK exists, the same artefact
		// may not be part of LOCK
		reconcileMissingStates();
        if (validator == null) {
            return;
        }
        for (Map.Entry<MDFObjectWrapper,EnumSet<ModifiableState>> entry
                 : new HashMap<MDFObjectWrapper,EnumSet<ModifiableState>>(missingArtefactStates).entrySet()) {
        	
        	MDFObjectWrapper wrapper = entry.getKey();
        	// Removed artifacts are never passed to the validator.
        	if (wrapper.getArtifact().refIsRemoved()) {
        		continue;
        	}
            for (ModifiableState lockType : entry.getValue()) {
                for (Pair reqState : 
                        validator.validate(wrapper, lockType)) {
                    
                    // Each pair must hold an MDFObject in its first value and a ModifiableState in
                    // its second. Any other types throw a ClassCastException here.
                    lockArtefact(MDFObjectWrapper.wrap((MDFObject) reqState.getValue1()),
                        			(ModifiableState) reqState.getValue2());
                }
            }
        }

	}
	
	/**
	 * Removes locks that a tree lock already covers. Example: P is TREE_LOCKED and its child C has
	 * {LOCKED}, so C's LOCKED is dropped and C's entry is removed. If C instead has {TREE_LOCKED},
	 * that is dropped too. The tree-locked list is built before anything is removed, so a tree
	 * lock dropped later in this pass still counts as a parent for other entries.
	 */
	private void reconcileMissingStates() {
		List<MDFObjectWrapper> treeLocked = new ArrayList<MDFObjectWrapper>();
		List<MDFObjectWrapper> locked = new ArrayList<MDFObjectWrapper>();
		for (Map.Entry<MDFObjectWrapper,EnumSet<ModifiableState>> entry : missingArtefactStates.entrySet()) {
			if (entry.getValue().contains(ModifiableState.TREE_LOCKED)) {
				treeLocked.add(entry.getKey());
			}
			if (entry.getValue().contains(ModifiableState.LOCKED)) {
				locked.add(entry.getKey());
			}
		}
		for (Iterator<Map.Entry<MDFObjectWrapper,EnumSet<ModifiableState>>> it = missingArtefactStates.entrySet().iterator(); it.hasNext();) {
			Map.Entry<MDFObjectWrapper, EnumSet<ModifiableState>> entry = it.next();
			EnumSet<ModifiableState> mss = entry.getValue();
			if (mss.contains(ModifiableState.TREE_LOCKED)) {
				// first rule: if we have both LOCK and TREE_LOCK of the
				// same element, the LOCK is superfluous.
				if (mss.contains(ModifiableState.LOCKED)) {
					mss.remove(ModifiableState.LOCKED);
				}
				// then iterate over all other TREE_LOCK objects. If this
				// object is any way a parent of our object, remove the LOCK
				// state.
				for (MDFObjectWrapper locker : treeLocked) {
					// Every tree-locked wrapper is tested, and the first parent found is enough to
					// strip both states.
					if (isParentArtefact(locker,entry.getKey())) {
						// a locked subtree exists that contains the parent.
						// So don't lock down here.
						mss.remove(ModifiableState.LOCKED);
						// similar: if a subtree exists already, don't create
						// new anymore.
						mss.remove(ModifiableState.TREE_LOCKED);
						break;
					}
				}
			} else if (mss.contains(ModifiableState.LOCKED)) {
				// iterate over all TREE_LOCK objects. If one of them is
				// a parent of our object, remove the LOCK state.
				for (MDFObjectWrapper locker : treeLocked) {
					if (isParentArtefact(locker, entry.getKey())) {
						// a locked subtree contains this object. So don't lock down here.
						mss.remove(ModifiableState.LOCKED);
						break;
					}
				}
			}
			// Removing through the iterator keeps the loop valid while it walks the same map.
			if (mss.isEmpty()) {
				// set was completely emptied - remove.
				it.remove();
			}
		}
	}
	
	private boolean isParentArtefact(MDFObjectWrapper possibleParent, MDFObjectWrapper possibleChild) {
		return MDFObjectUtil.isParent(possibleParent.getArtifact(),possibleChild.getArtifact());
	}
	
	/**
	 * Finds a validator service if one is present.
	 * @return
	 * An instance of IMissingStateValidator if a service has been published,
	 * or <code>null</code> if not.
	 */
	private IMissingStateValidator findMissingStateValidator() {
		// The bundle context is null when the bundle is not active, and then no validator is used.
		// If several validators are registered, OSGi returns a single reference.
		BundleContext context = MDFActivator.getDefault().getBundle().getBundleContext();
		if (context != null) {
			ServiceReference ref = context.getServiceReference(IMissingStateValidator.class.getName());
			if (ref != null) {
				Object service = context.getService(ref);
				if (service instanceof IMissingStateValidator) {
					return (IMissingStateValidator) service;
				}
 			}
		}
		return null;
	}

	@Override
	public boolean hasRequiredLocks() {
		// Returns true when any artifact has at least one of the four lock states. The
		// LockCollection is built here only to test whether it is empty.
		return !collectRequiredLocks().isEmpty();
	}

	private LockCollection collectRequiredLocks() {
		// collect all required locks
		Collection<String> singleLockFullArtifacts = getLocks();
		Collection<String> singleLockSharedArtifacts = getSharedLocks();
		Collection<String> treeLockFullArtifacts = getTreeLocks();
		Collection<String> treeLockSharedArtifacts = getSharedTreeLocks();
		LockCollection requiredLocks = new LockCollection();
		requiredLocks.addSingleLockFull(singleLockFullArtifacts);
		requiredLocks.addSingleLockShared(singleLockSharedArtifacts);
		requiredLocks.addTreeLockFull(treeLockFullArtifacts);
		requiredLocks.addTreeLockShared(treeLockSharedArtifacts);
		return requiredLocks;
	}

	@Override
	public Collection<String> getLocks() {
		return getXmiidsInState(ModifiableState.LOCKED);
	}
	
	@Override
	public Collection<String> getSharedLocks() {
		return getXmiidsInState(ModifiableState.SHARED_LOCKED);
	}
	
	@Override
	public Collection<String> getTreeLocks() {
		return getXmiidsInState(ModifiableState.TREE_LOCKED);
	}
	
	@Override
	public Collection<String> getSharedTreeLocks() {
		return getXmiidsInState(ModifiableState.SHARED_TREE_LOCKED);
	}

	@Override
	public Collection<String> getTreeLocksAsLocks(
	    MDFOutermostPackage outermostPackage) {
	    
	    // Turns each tree-lock root into its own XMI-ID plus the XMI-IDs of all its descendants
	    // found in the given package.
	    return expandToChildren(outermostPackage,getXmiidsInState(ModifiableState.TREE_LOCKED));
	}

    @Override
    public Collection<String> getSharedTreeLocksAsLocks(
        MDFOutermostPackage outermostPackage) {
        
        return expandToChildren(outermostPackage,getXmiidsInState(ModifiableState.SHARED_TREE_LOCKED));
    }
    
    /**
     * A root's XMI-ID is always added, even when the package does not know it or the object is
     * removed; children are added only for roots that are found and not removed. Overlapping trees
     * collapse in the result set.
     */
    private static Collection<String> expandToChildren(MDFOutermostPackage outermostPackage, Collection<String> treeXmiids) {
        Collection<String> result = new HashSet<String>();
        for (String xmiid : treeXmiids) {
            result.add(xmiid);
            MDFObject relatedObject = outermostPackage.getElementByXmiId(xmiid);
            if (relatedObject != null && !relatedObject.refIsRemoved()) {
                Collection children = new HashSet();
                MDFObjectUtil.getAllChildrenRecursive(relatedObject,children);
                for (RefObject child : (Collection<RefObject>) children) { 
                    result.add(child.getXMIID());
                }
            }
        }
        return result;
        
    }
	
	/**
	 * Goes through the read-only view, so nothing is changed. Two wrappers with the same XMI-ID
	 * give one entry in the result.
	 */
	private Collection<String> getXmiidsInState(ModifiableState state) {
		Set<String> result = new HashSet<String>();
		for (Map.Entry<MDFObjectWrapper,EnumSet<ModifiableState>> entry :
		         getMissingArtefactsStates().entrySet()) {
			MDFObjectWrapper artefact = entry.getKey();
			if (entry.getValue().contains(state)) {
				result.add(artefact.getXmiid());
			}
		}
		return result;
	}
	
}
