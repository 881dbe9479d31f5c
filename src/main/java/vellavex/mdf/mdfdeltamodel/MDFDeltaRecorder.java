/*
 * Records model changes by UUID as they are visited: created and changed objects go into sets and
 * deleted objects into a map of ObjectData. Only the visitor side does any recording; the getters
 * hand out the live collections, while the other delta-model methods do nothing or return fixed
 * values, null among them.
 */
package vellavex.mdf.mdfdeltamodel;

import vellavex.core.mm.container.MDFAttributeChange;
import vellavex.core.mm.container.MDFCreateChange;
import vellavex.core.mm.container.MDFDeleteChange;
import vellavex.core.mm.container.MDFRelationChange;
import vellavex.core.mm.container.ModelChangeVisitor;
import vellavex.deltamodel.IDeltaModel;
import vellavex.deltamodel.ObjectData;
import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.mm.impl.m2m.rm3.core.IOutermostPackage;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFOutermostPackage;

/** A basic deltamodel which records the UUIDs of created, changed and removed objects. */
public class MDFDeltaRecorder implements ModelChangeVisitor<Object>, IDeltaModel {


    private Set<String> createdObjectUUIDs = new HashSet<String>();
    private Set<String> changedObjectUUIDs = new HashSet<String>();
    private Map<String, ObjectData> removedObjectDataByUUID = new HashMap<String, ObjectData>();

    private Map<String, String> _mapOfOldUUIDToNewUUID = new HashMap<String, String>();

    @Override
    public void handleAttributeChange(Object context, MDFAttributeChange<Object> attributeChange) {
	changedObjectUUIDs.add(attributeChange._source.getUUID());

    }


    @Override
    public void handleCreate(Object context, MDFCreateChange<Object> createChange) {
	createdObjectUUIDs.add(createChange._source.getUUID());
    }


    @Override
    public void handleDelete(Object context, MDFDeleteChange<Object> deleteChange) {
	// A delete cancels earlier records for the same object: creating and then deleting UUID u
	// leaves u only in the removed map, with _uuid and _xmiid kept in its ObjectData.
	createdObjectUUIDs.remove(deleteChange._uuid);
	changedObjectUUIDs.remove(deleteChange._uuid);
	removedObjectDataByUUID.put(deleteChange._uuid, new ObjectData(deleteChange._uuid, deleteChange._xmiid));
    }


    @Override
    public void handleRelationChange(Object context, MDFRelationChange<Object> relationChange) {
	// A relation change marks the source and both the old and the new opposite object as changed.
	changedObjectUUIDs.add(relationChange._source.getUUID());
	changedObjectUUIDs.add(relationChange._oldOppositeUUID);
	changedObjectUUIDs.add(relationChange._newOppositeUUID);

    }


    /**
     * These getters return the internal collections themselves, so a caller's changes alter what
     * this recorder holds.
     */
    public Set<String> getUUIDsOfChangedObjects() {
	return changedObjectUUIDs;
    }

    public Set<String> getUUIDsOfCreatedObjects() {
	return createdObjectUUIDs;
    }


    public Map<String, ObjectData> getUUIDToRemovedObjectData() {
	return removedObjectDataByUUID;
    }


    public Map<String, String> getChangedUUIDMap() {
	return _mapOfOldUUIDToNewUUID;
    }

    /**
     * Fixed empty results; this recorder does not track either of these.
     */
    public Map<String, String> getChangedUUIDMapNewToOld() {
	return Collections.emptyMap();
    }

    public Set<String> getUUIDsOfImlicitCheckedInObjects() {
	return Collections.emptySet();
    }


    @Override
    public void registered(MDFOutermostPackage mdfop) {

    }


    @Override
    public void deregistered(MDFOutermostPackage mdfop) {

    }


    @Override
    public MDFDeltaRecorder clone() throws CloneNotSupportedException {
	throw new CloneNotSupportedException();
    }


    public void clear() {

    }

    /**
     * Both report false whatever has been recorded, so the recorder never asks for autosave and
     * counts as having no content.
     */
    public boolean isAutosaveNeeded() {
	return false;
    }

    public boolean existContent() {
	return false;
    }

    public void setAutosaveNeeded(boolean pAutosaveNeeded) {
	
    }


    public void addToImplicitCheckedInObjects(String implicitCheckedInUUID) {
	
    }


    /**
     * Returns null rather than an empty map, so callers must check before iterating or merging.
     */
    public Map<String, String> getChangedVariantsUuid2Name() {
	return null;
    }


    public void setSuccessor(IDeltaModel successor) {
	
    }


    public void addUndoSavePoint(int label) {
	
    }


    public void undoTillSavePoint(int label) {
	
    }
    
    /**
     * Returns null, not a collection, so callers must check before using the result.
     */
    public Collection<IBinaryModelWrapper> convertToBinaryModelWrapper(IOutermostPackage<?> rootObj) {
	return null;
    }


    public void setSuccessorPre() {
	
    }


    public void checkForIllegalModelChanges(int label) {
	
    }

    public void clearUndoSavePoints() {

    }
}
