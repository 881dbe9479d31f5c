/*
 * Collects the differences an update brings: UUID renames, added UUIDs, removed and checked-in XMI
 * ids, changed attribute values per object, changed relation targets per source and relation name,
 * and local checkouts. The add methods fill these collections.
 * UpdateConflictChecker.determineConflict reads them through the getters and records any conflicts
 * in an UpdateConflictResult.
 */
package ru.jallezo.mdf.impl;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An instance starts empty and nothing is ever removed, so it accumulates everything added to it.
 */
public class UpdateDifference {
	// Old-new uuid change map
	private Map<String,String> changedUuidOldToNew = new HashMap<String,String>();
	// new uuids
	private Set<String> addedObjectsUuid = new HashSet<String>();
	// removed object xmi ids
	private Set<String> deletedObjectsXmiid = new HashSet<String>();
	// checked-in xmiids
	private Set<String> checkedInObjectsXmiid = new HashSet<String>();
	// changed objects attribute maps (xmiid -> attribute name -> attribute val)
	private Map<String, Map<String, String>> changedObjectsXmiToAttribute = new HashMap<String, Map<String, String>>();
	// changed/added relations (source xmiid -> relation name -> target xmiids)
	private Map<String, Map<String, Collection<String>>> changedRelationsSrcXmiToNameToTarget = new HashMap<String, Map<String, Collection<String>>>();
	
	// locally checked-out objects
	private Set<String> locallyCheckouts = new HashSet<String>();
	
	
	/**
	 * A second call with the same old UUID replaces the earlier new UUID.
	 */
	public void addToChangedUUID(String oldUUID, String newUUID) {
		this.changedUuidOldToNew.put(oldUUID, newUUID);			
	}
	
	public void addToNewObjects(String newUUID) {
		this.addedObjectsUuid.add(newUUID);
	}
	
	public void addToCheckedInObjects(String xmiid) {
		this.checkedInObjectsXmiid.add(xmiid);
	}
	
	/**
	 * UpdateConflictChecker.checkAttributeChanges compares the stored value, as a string, against
	 * the old value recorded with the locks and reports a conflict when they differ. A later call
	 * for the same xmiid and attribute overwrites the earlier value.
	 */
	public void addToChangedArtifacts(String xmiid, String attr, String oldval) {
		Map<String, String> chAttOldAttr = this.changedObjectsXmiToAttribute.get(xmiid);
		if (chAttOldAttr == null) {
			chAttOldAttr = new HashMap<String, String>();
			this.changedObjectsXmiToAttribute.put(xmiid, chAttOldAttr);
		}
		chAttOldAttr.put(attr, oldval);
	}
	
	public void addToRemovedObjects(String xmiid) {
		this.deletedObjectsXmiid.add(xmiid);
	}

	/**
	 * Names are stored after MDFObjectUtil.shortenName, so lookups by relation name must use the
	 * shortened form. The nested map and set are created on first use, and a repeated target for
	 * the same source and name is kept once.
	 */
	public void addChangedRelation(String srcXMIId, String trgXMIId, String name) {
		name = MDFObjectUtil.shortenName(name);
		Map<String, Collection<String>> chrel = this.changedRelationsSrcXmiToNameToTarget.get(srcXMIId);
		if (chrel == null) {
			chrel = new HashMap<String, Collection<String>>();
			this.changedRelationsSrcXmiToNameToTarget.put(srcXMIId, chrel);
		}
		Collection<String> trgs = chrel.get(name);
		if (trgs == null) {
			trgs = new HashSet<String>();
			chrel.put(name, trgs);
		}
		trgs.add(trgXMIId);
	}
	
	/**
	 * These getters return the live collections, so callers can change this object's contents
	 * through them.
	 */
	public Map<String, String> getChangedUuidOldToNew() {
		return changedUuidOldToNew;
	}
	public Set<String> getAddedObjectsUuid() {
		return addedObjectsUuid;
	}
	public Set<String> getDeletedObjectsXmiid() {
		return deletedObjectsXmiid;
	}
	public Set<String> getCheckedInObjectsXmiid() {
		return checkedInObjectsXmiid;
	}
	public Map<String, Map<String, String>> getChangedObjectsXmiToAttribute() {
		return changedObjectsXmiToAttribute;
	}
	public Map<String, Map<String, Collection<String>>> getChangedRelationsSrcXmiToNameToTarget() {
		return changedRelationsSrcXmiToNameToTarget;
	}
	
	/**
	 * Adds a local checkout of an object
	 * 
	 * @param xmiid
	 */
	public void addLocallyCheckedOut(String xmiid) {
		this.locallyCheckouts.add(xmiid);
	}
	
	/**
	 * Gets the locally checked-out objects
	 * 
	 * @return an unmodifiable view of the local checkouts
	 */
	public Collection<String> getLocallyCheckouts() {
		// The view cannot be modified, but it reflects later addLocallyCheckedOut calls.
		return Collections.unmodifiableSet(this.locallyCheckouts);
	}
}
