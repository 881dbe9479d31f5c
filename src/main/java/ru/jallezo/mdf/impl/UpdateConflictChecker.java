package ru.jallezo.mdf.impl;

import vellavex.utilities.Pair;
import vellavex.uuid.ComposedUUIDParser;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Tag;

import ru.jallezo.mdf.ext.IAttributeValue;
import ru.jallezo.mdf.ext.IIgnoreCheckInStatesAndLocksResult;
import ru.jallezo.mdf.ext.IRelationChange;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFObjectWrapper;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.MDFTag;

/**
 * Computes which parts of an incoming update clash with local locks, shared locks, relation
 * changes and attribute changes recorded in the lock result.
 */
public class UpdateConflictChecker {
	private Collection<String> locks = new HashSet<String>();
	private Collection<String> sharedLocks = new HashSet<String>();
	
	private Collection<String> changedRelationIds = new HashSet<String> ();
	private Map<String, Map<String, Object>> oldAttributeValues = new HashMap<String, Map<String, Object>>();
	private Map<String, String> uuidChangeMap = new HashMap<String, String>();
	
	private MDFOutermostPackage _outermostPackage;
	public static final String CONFLICT_ERROR = "conflictError";
	private IIgnoreCheckInStatesAndLocksResult lockResult;
	
	public UpdateConflictChecker(MDFOutermostPackage mdfop,
			IIgnoreCheckInStatesAndLocksResult lockResult) {
		this._outermostPackage = mdfop; 
		this.lockResult = lockResult;
		// The collections returned by the lock result are used directly and then extended with
		// tree locks, so those calls add to the lock result's own collections.
		this.locks = lockResult.getLocks();
		this.locks.addAll(lockResult.getTreeLocksAsLocks(this._outermostPackage));
		
		this.sharedLocks = lockResult.getSharedLocks();
		this.sharedLocks.addAll(lockResult.getSharedTreeLocksAsLocks(this._outermostPackage));
		
		for (Entry<MDFObjectWrapper, Map<String,List<IRelationChange>>> rel : lockResult.getChangeRelations().entrySet()) {
			this.changedRelationIds.add(rel.getKey().getXmiid());
			
			for (Entry<String, List<IRelationChange>> srcTargetSpec : rel.getValue().entrySet()) {
				for (IRelationChange target : srcTargetSpec.getValue()) {
					this.changedRelationIds.add(target.getTarget().getXmiid());
				}
			}
		}

		for (Entry<MDFObjectWrapper, List<IAttributeValue>> attr : lockResult.getChangeAttributes().entrySet()) {
			// Old values are grouped per object xmiid so several wrappers for the same xmiid share
			// one map.
			Map<String, Object> oldAttrVals = oldAttributeValues.get(attr.getKey().getXmiid());
			if (oldAttrVals == null) {
				oldAttrVals = new HashMap<String, Object>();
				oldAttributeValues.put(attr.getKey().getXmiid(), oldAttrVals);
			}
			List<IAttributeValue> vals = attr.getValue();
			// iterate backwards so the earliest recorded old value wins
			ListIterator<IAttributeValue> iterator = vals.listIterator(vals.size());
			while (iterator.hasPrevious()) {
				IAttributeValue val = iterator.previous();
				Object old = val.getAttributeOldValue();
				oldAttrVals.put(val.getAttributeName(), old);
			}
		}
		for (Entry<String, String> newUUID : this.lockResult.getChangedUUIDMap().entrySet()) {
			// store the inverted mapping (value -> key)
			this.uuidChangeMap.put(newUUID.getValue(), newUUID.getKey());
		}
	}

	/**
	 * Every check adds to the same result, and none depends on another's output, so the order only
	 * affects the order in which the sets are filled.
	 */
	public UpdateConflictResult determineConflict(UpdateDifference ud) {
		UpdateConflictResult result = new UpdateConflictResult(new HashSet<Integer>(), null);
		
		checkAddedObjects(ud, result);
		// checked-in artifact deleted or relation removed
		checkDeletedArtifacts(ud, result);
		checkChangedUuids(ud, result);
		// changed attribute val
		checkAttributeChanges(ud, result);
		// changed relation
		checkRelationConflicts(ud, result);
		// container or relation locked
		checkLocallyCheckouts(ud, result);
		
		checkCheckedInArtifacts(ud, result);
		
		
		// check relations of removed sources
		checkChangedRelations(ud, result);
		
		return result;
	}
	
	private void checkLocallyCheckouts(UpdateDifference ud, UpdateConflictResult result) {
		// get locally checked out objects
		Collection<String> checkouts = ud.getLocallyCheckouts();
		for (String locallyCheckedOut : checkouts) {
			MDFObject element = this._outermostPackage.getElementByUUID(locallyCheckedOut);
			if (element == null) {
				continue;
			}
			// Only the root of its container is checked, which stops one checkout being reported
			// once for each nested element.
			if (element.mdfGetMDFContainer().mdfGetRoot() != element) {
				// only work on root
				continue;
			}
			
			String newUUID = uuidChangeMap.get(locallyCheckedOut);
			if (newUUID != null) {
				// A conflict is reported when an object added by the update shares the version ID
				// of the object this checkout's UUID was remapped to.
				String ver = ComposedUUIDParser.parseComposedUUID(newUUID).getVersionID();
				for (String addedUUID : ud.getAddedObjectsUuid()) {
					if (ver.equals(ComposedUUIDParser.parseComposedUUID(addedUUID).getVersionID())) {
						result.addConflictUUIDChanged(element.getXMIID());
						break;
					}
				}
				
			}
			
			for (Pair refs : MDFObjectUtil.getAssociationEnds(element)) {
				for (Tag tag : ((AssociationEnd) refs.getValue1()).getTag()) {
					// Only references tagged as a type or as requiring check-in are followed, and
					// both multi-valued lists and single objects are checked against the
					// check-ins.
					if (tag.getTagId().equals(MDFTag.TYPE_OF.getTagName()) || tag.getTagId().equals(MDFTag.REQUIRES_CHECKIN.getTagName())) {
						Object val = element.mdfGetValue(((AssociationEnd) refs.getValue2()).getName());
						if (val instanceof MDFListImpl) {
							for (MDFObject chk : (Iterable<MDFObject>) (MDFListImpl) val) {
								String xmiid = chk.getXMIID();
								if (ud.getCheckedInObjectsXmiid().contains(xmiid)) {
									result.addConflictUUIDChanged(xmiid);
								}
							}
						}
						else if (val instanceof MDFObject) {
							String xmiid = ((MDFObject) val).getXMIID();
							if (ud.getCheckedInObjectsXmiid().contains(xmiid)) {
								result.addConflictUUIDChanged(xmiid);
							}
						}
					}
				}
			}
		}
	}

	private void checkChangedRelations(UpdateDifference ud, UpdateConflictResult result) {
		for (Entry<String, Map<String, Collection<String>>> rels : ud.getChangedRelationsSrcXmiToNameToTarget().entrySet()) {
			MDFObjectWrapper wrapper = this.lockResult.getMDFObjectWrapper(rels.getKey());
			if (wrapper != null) {
				MDFObject obj = wrapper.getArtifact();
				// Sources that were removed locally while the update changes their relations are
				// always a conflict, whatever the targets are.
				if (obj.refIsRemoved()) {
					result.addConflictChangedRelation(rels.getKey());
				}
			}
		}
	}

	/**
	 * Check if relations are targeting checked in objects
	 * 
	 * @param ud
	 * @param result
	 */
	private void checkRelationConflicts(UpdateDifference ud, UpdateConflictResult result) {

		for (Entry<MDFObjectWrapper, Map<String, List<IRelationChange>>> srcSpec : this.lockResult.getChangeRelations().entrySet()) {
			MDFObject src = srcSpec.getKey().getArtifact();
			if (src.refIsRemoved()) {
				continue;
			}
			Map<String, Collection<String>> changedRelations = ud.getChangedRelationsSrcXmiToNameToTarget().get(src.getXMIID());
			for (Entry<String, List<IRelationChange>> names : srcSpec.getValue().entrySet()) {
				List<IRelationChange> values = names.getValue();
				
				// check if a previously removed target was targeted 
				// by the current changes, which means a changed relation
				Collection<String> targettedValues = new HashSet<String>(); 
				// If the update has no changes for this source, the empty set makes every target
				// fall through to the continue below.
				if (changedRelations != null) {	
					targettedValues = changedRelations.get(names.getKey());
				}
				for (IRelationChange rl : values) {
					MDFObject trg = rl.getTarget().getArtifact();
					if (trg.refIsRemoved()) {
						continue;
					}
					// Changed Relations may arise when newly added relations are in conflict
					// with the states of the src or the new target or the container of target
					MDFObject common = MDFObjectUtil.findNearestCommonParent(src, trg);
					// A check-in of the nearest common parent of the source and the new target
					// touches both ends, so the relation is reported.
					if (common != null && ud.getCheckedInObjectsXmiid().contains(common.getXMIID())) {
						result.addConflictChangedRelation(src.getXMIID());
					}
					
					if (targettedValues == null || targettedValues.isEmpty()) {
						// no previously existing relation was present
						// no problem
						continue;
					}
					
					// if a replacing operation is on a non-multi relation this is a conflict since it 
					// may get lost
					if (!src.mdfGetOutermostPackage().getBridge().getMetamodelDependantStorage().isRelationMultiple(src, names.getKey())) {
						result.addConflictChangedRelation(src.getXMIID());
					}
				}
			}
		}
	}

	private void checkCheckedInArtifacts(UpdateDifference ud, UpdateConflictResult result) {
		Set<String> checkedInUUIDs = ud.getCheckedInObjectsXmiid();
		
		if (checkedInUUIDs.isEmpty()) {
			// nothing has been checked-in
			return;
		}
		// if any locks of modified objects or the modified objects themselves are locked
		// as well as entities of modified substructures are locked, we have a conflict
		for (String check : checkedInUUIDs) {
			if (this.locks.contains(check) || this.sharedLocks.contains(check)) {
				result.addConflictCheckedInArtifact(check);
			}
		}
		
		// find all disjunct subtrees
		Collection<MDFObject> possibleConflictingRoots = new HashSet<MDFObject>();
		for (String uuid : checkedInUUIDs) {
			MDFObject update = this._outermostPackage.getElementByXmiId(uuid);
			// object might be deleted in the changes
			if (update != null) {
				possibleConflictingRoots.add(update);
			}
		}
		// Nested check-ins are reduced to their top-most roots so that each lock is tested once
		// against each disjoint subtree.
		Collection<MDFObject> disjunctRoots = MDFObjectUtil.getRootsOfDisjunctSubtreesAndDeleteChilds(possibleConflictingRoots);
		
		// for disjunct subtrees, find any locks associated with the subtree
		for (String lock : this.locks) {
			MDFObject lockedObject = this._outermostPackage.getElementByXmiId(lock);
			if (lockedObject == null) {
				continue;
			}
			for (MDFObject disjunct : disjunctRoots) {
				// A lock anywhere below a checked-in root marks that root, not the locked element,
				// as in conflict.
				if (MDFObjectUtil.isParent(disjunct, lockedObject)) {
					result.addConflictCheckedInArtifact(disjunct.getXMIID());
				}
			}
		}
		
		for (String lock : this.sharedLocks) {
			MDFObject lockedObject = this._outermostPackage.getElementByXmiId(lock);
			if (lockedObject == null) {
				continue;
			}
			for (MDFObject disjunct : disjunctRoots) {
				if (MDFObjectUtil.isParent(disjunct, lockedObject)) {
					result.addConflictCheckedInArtifact(disjunct.getXMIID());
				}
			}
		}
	}
	
	/**
	 * Determines changed attributes regarding the attributes values that are contained within the update
	 * and the attribute values that were stored with the locks (and therefore prior to the update).
	 */
	private void checkAttributeChanges(UpdateDifference ud, UpdateConflictResult result) {
		for (Entry<String, Map<String, String>> attributes : ud.getChangedObjectsXmiToAttribute().entrySet()) {
			Map<String, Object> previousAttributeValues = this.oldAttributeValues.get(attributes.getKey());
			if (previousAttributeValues == null) {
				// no recorded old values for this object
				continue;
			}
			
			for (Entry<String, String> attr : attributes.getValue().entrySet()) {
				// Attributes changed in the update without a recorded old value are skipped, and
				// only attributes that were locally changed can conflict.
				if (previousAttributeValues.containsKey(attr.getKey())) {
					Object prevVal = previousAttributeValues.get(attr.getKey());
					if (prevVal != null) {
						// The comparison uses the string form of the old value, because update
						// values are strings.
						if (!prevVal.toString().equals(attr.getValue())) {
							// if the value is different than the one prior to the change,
							// we have a conflict
							result.addConflictAttributeChanged(attributes.getKey());
						}
					}
					else {
						// the previous value was empty but the update carries a value
						if (attr.getValue() != null && !attr.getValue().isEmpty()) {
							result.addConflictAttributeChanged(attributes.getKey());
						}
					}
				}
			}
		}
	}

	/**
	 * Checks all changes to UUIDs.
	 */
	private void checkChangedUuids(UpdateDifference ud, UpdateConflictResult result) {
		for (Entry<String, String> changed : ud.getChangedUuidOldToNew().entrySet()) {
			String oldUuid = changed.getKey();
			String newUuid = changed.getValue();
			checkUuidChange(newUuid, oldUuid, result);
		}
	}

	/**
	 * Checks any artifacts marked as deleted. Deletion is only considered if the
	 * object is locked or has changed relations.
	 */
	private void checkDeletedArtifacts(UpdateDifference ud, UpdateConflictResult result) {
		for (String objectUUID : ud.getDeletedObjectsXmiid()) {
			if (isLockedOrChangedRelation(objectUUID)) {
				result.addConflictDeletedArtifact(objectUUID);
			}
		}
	}

	private void checkAddedObjects(UpdateDifference ud, UpdateConflictResult result) {
		Set<String> uuids = ud.getAddedObjectsUuid();
		for (String uuid : uuids) {
			checkAddedVersion(uuid, result);
		}
	}

	/**
	 * Checks locks and changed relations.
	 * 
	 * @param xmiid
	 * @return whether the object is locked or part of a changed relation
	 */
	private boolean isLockedOrChangedRelation(String xmiid) {
		if (this.locks.contains(xmiid)) {
			return true;
		}
		if (changedRelationIds.contains(xmiid)) {
			return true;
		}
		return false;
	}

	private void checkUuidChange(String newUUID, String oldUUID, UpdateConflictResult result) {
		// The new UUID is tried first because the update may already be applied, with the old UUID
		// as a fallback.
		MDFObject update = this._outermostPackage.getElementByUUID(newUUID);
		if (update == null) {
			update = this._outermostPackage.getElementByUUID(oldUUID);
		}
		if (update == null) {
			// if it is not contained, ignore it
			return;
		}
		if (this.locks.contains(update.getXMIID())) {
			result.addConflictUUIDChanged(update.getXMIID());
		}
		// also check reused artifacts sharing the old version ID
		for (MDFObjectWrapper reusedArtifactWrapper : this.lockResult.getReusedArtefactSet()) {
			// Reused artifacts are compared by the version ID part of the old UUID only, not by
			// the whole UUID.
			if (ComposedUUIDParser.parseComposedUUID(reusedArtifactWrapper.getArtifact().getUUID()).getVersionID().equals(ComposedUUIDParser.parseComposedUUID(oldUUID).getVersionID())) {
				result.addConflictUUIDChanged(update.getXMIID());
			}
		}
		
	}

	private void checkAddedVersion(String newUUID, UpdateConflictResult result) {
		// check if any locked objects have the same version ID as the added object
		String versionID = ComposedUUIDParser.parseComposedUUID(newUUID).getVersionID();
		// Keys of the lock sets are xmiids, and each is resolved so its UUID's version ID can be
		// compared. Locks whose objects are gone are skipped.
		for (String prevUUID : this.locks) {
			MDFObject prev = this._outermostPackage.getElementByXmiId(prevUUID);
			if (prev == null) {
				continue;
			}
			if (versionID.equals(ComposedUUIDParser.parseComposedUUID(prev.getUUID()).getVersionID())) {
				result.addConflictAddedArtifacts(prevUUID);
			}
		}
		for (String prevUUID : this.sharedLocks) {
			MDFObject prev = this._outermostPackage.getElementByXmiId(prevUUID);
			if (prev == null) {
				continue;
			}
			if (versionID.equals(ComposedUUIDParser.parseComposedUUID(prev.getUUID()).getVersionID())) {
				result.addConflictAddedArtifacts(prevUUID);
			}
		}
	}

	public static boolean hasConflict(UpdateConflictResult cl) {
		// Returns true if any of the six conflict sets is non-empty. The conflict lock collection
		// is not looked at here.
		if (cl.getConflictAddedArtifacts().size() <= 0 &&
				cl.getConflictChangedRelations().size() <= 0 &&
				cl.getConflictDeletedArtifacts().size() <= 0 && 
				cl.getConflictAttributeChanged().size() <= 0 &&
				cl.getConflictUUIDsChanged().size() <= 0 &&
				cl.getConflictCheckedInArtifacts().size() <= 0) {
			return false;
		}
		return true;
	}
	
}
