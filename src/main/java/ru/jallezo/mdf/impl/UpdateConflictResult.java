package ru.jallezo.mdf.impl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A collection of per-category sets of xmiids in conflict, filled by the checker, where adding the
 * same id twice has no effect.
 */
public class UpdateConflictResult {
	/**
	 * Set once by the constructor, with no add method, so it holds whatever collection the caller
	 * passed in.
	 */
	private Collection<Integer> conflictLocks = null;
	private IAdaptable adaptable;
	// artifacts that are added in update
	private Set<String> addedArtifacts = new HashSet<String>();
	// artifacts that are deleted in update from locked artifacts
	private Set<String> deletedArtifacts = new HashSet<String>();
	// artifacts with changed UUIDs
	private Set<String> uuidsChanged = new HashSet<String>();
	// artifacts with changed AVs
	private Set<String> attributeChanged = new HashSet<String>();
	// artifacts with changed relations
	private Set<String> changedRelations = new HashSet<String>();
	// checked in artifacts
	private Set<String> checkedInArtifacts = new HashSet<String>();
	
	
	public UpdateConflictResult(Collection<Integer> conflictLocks,
			IAdaptable adaptable) {
		super();
		this.conflictLocks = conflictLocks;
		this.adaptable = adaptable;
	}
	/**
	 * The adapter can be replaced after construction, and the checker always passes null at first.
	 */
	public void setAdapter(IAdaptable adapter) {
		this.adaptable = adapter;
	}
	/**
	 * @return the conflictLocks
	 */
	public Collection<Integer> getConflictLocks() {
		return conflictLocks;
	}
	/**
	 * @return the adaptable
	 */
	public IAdaptable getAdaptable() {
		return adaptable;
	}
	
	/**
	 * New artifacts that are related to locked artifacts
	 * 
	 * @param name
	 */
	public void addConflictAddedArtifacts(String name) {
		this.addedArtifacts.add(name);
	}
	/**
	 * The getters return the live sets, so callers that change them change this result too.
	 */
	public Set<String> getConflictAddedArtifacts() {
		return addedArtifacts;
	}
	
	/**
	 * Deleted artifacts that correspond to locked artifacts
	 * 
	 * @param name
	 */
	public void addConflictDeletedArtifact(String name) {
		this.deletedArtifacts.add(name);
	}
	public Set<String> getConflictDeletedArtifacts() {
		return deletedArtifacts;
	}
	
	/**
	 * Uuid objects that correspond to locked artifacts
	 * 
	 * @param name
	 */
	public void addConflictUUIDChanged(String name) {
		this.uuidsChanged.add(name);
	}
	public Set<String> getConflictUUIDsChanged() {
		return uuidsChanged;
	}
	
	/**
	 * Attribute changed objects that correspond to locked artifacts
	 * 
	 * @param name
	 */
	public void addConflictAttributeChanged(String name) {
		// A contains check is not needed because the set ignores duplicates, and behaviour is the
		// same as a plain add.
		if (!this.attributeChanged.contains(name)) {
			this.attributeChanged.add(name);
		}
	}
	public Set<String> getConflictAttributeChanged() {
		return attributeChanged;
	}
	
	/**
	 * Changed relations from artifacts that correspond to locked objects
	 * 
	 * @param name
	 */
	public void addConflictChangedRelation(String name) {
		if (!this.changedRelations.contains(name)) {
			this.changedRelations.add(name);
		}
	}
	
	public Set<String> getConflictChangedRelations() {
		return this.changedRelations;
	}
	public void addConflictCheckedInArtifact(String name) {
		this.checkedInArtifacts.add(name);
	}
	public Set<String> getConflictCheckedInArtifacts() {
		return this.checkedInArtifacts;
	}
	
}
