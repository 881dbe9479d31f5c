/*
 * Keeps a list of captured deltas behind the live delta content it inherits, so changes can be
 * taken in steps yet read as one model. startNewDelta snapshots the current content, converts the
 * snapshot to a binary wrapper against a given model, appends the pair and empties the inherited
 * content; deleteLatestDelta pops the last pair and loads its content back. The query overrides
 * combine every captured delta with the current content. convertToBinaryModelWrapper yields one
 * wrapper per captured delta plus a fresh one for the current content. Apart from the factory,
 * constructors, clear, clone and the serialization hooks, each method does its work holding
 * _lockSync after calling handleLock; Java monitors are reentrant, so nested calls between these
 * methods do not block.
 */
package vellavex.mdf.mdfdeltamodel;

import vellavex.deltamodel.ObjectData;
import vellavex.deltamodel.data.BinaryModelWrapper;
import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.mm.impl.m2m.rm3.core.IOutermostPackage;
import vellavex.utilities.Pair;
import vellavex.utilities.collections.AbstractMultiValueMap;
import vellavex.utilities.collections.MultiValueSetMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFObject;

public class MDFDeltaModelAuthChangeSupport extends MDFDeltamodel implements Serializable {

    public static final long serialVersionUID = -539218251597692445L;


    /**
     * 
     * @param deltaModels The captured deltas, each a {@link MDFDeltamodel} with its {@link BinaryModelWrapper}.
     * An empty collection may be provided.
     * 
     * @return A {@link MDFDeltaModelAuthChangeSupport}.
     */
    public static MDFDeltaModelAuthChangeSupport createFromModelWrappers(Collection<Pair<MDFDeltamodel, BinaryModelWrapper>> deltaModels) {
	return new MDFDeltaModelAuthChangeSupport(deltaModels);
    }
    
    public MDFDeltaModelAuthChangeSupport() {
	// Starts with no captured deltas, so every query below falls back to the inherited content
	// alone.
	_deltas = new ArrayList<Pair<MDFDeltamodel,BinaryModelWrapper>>();
    }
    
    private MDFDeltaModelAuthChangeSupport(Collection<Pair<MDFDeltamodel, BinaryModelWrapper>> deltaModels) {
	// Copies the caller's pairs into a list of its own, so later changes to the given collection
	// do not reach this model; the pairs themselves are shared.
	_deltas = new ArrayList<Pair<MDFDeltamodel,BinaryModelWrapper>>();
	_deltas.addAll(deltaModels);
    }

    /**
     * Captured deltas in the order they were taken, oldest first; each pair holds a snapshot delta
     * model and the binary wrapper converted from it, and the last entry is the one
     * deleteLatestDelta removes.
     */
    private List<Pair<MDFDeltamodel, BinaryModelWrapper>> _deltas;





    /** Captures the current delta and starts a new, empty one.
     * 
     * @param model the model the current delta is converted against */
    public void startNewDelta(IOutermostPackage<?> model) {
	synchronized (_lockSync) {
	    handleLock();
	    // The capture must come before the clear, since it snapshots the content that the clear
	    // then discards.
	    Pair<MDFDeltamodel, BinaryModelWrapper> pair = captureNewDelta(model);
	    _deltas.add(pair);
	    // super.clear() empties only the inherited content; the overridden clear() would also drop
	    // the list that was just extended.
	    super.clear();
	}

    }

    /** Captures a copy of the current delta and converts it to a binary wrapper model.
     * 
     * @param rootObj
     * @return A pair of the new {@link MDFDeltamodel} and corresponding {@link BinaryModelWrapper}.*/
    private Pair<MDFDeltamodel, BinaryModelWrapper> captureNewDelta(final IOutermostPackage<?> rootObj) {
	synchronized (_lockSync) {
	    handleLock();
	    // Snapshot through the inherited clone, not this class's override, whose extra step would
	    // also clone every captured delta.
	    final MDFDeltamodel delta = super.clone();

	    final MDFDeltaModelBinaryTransformation transformation = new MDFDeltaModelBinaryTransformation();

	    BinaryModelWrapper wrapper = new BinaryModelWrapper();
	    // The wrapper is produced from the snapshot rather than the live content, so it matches
	    // the model stored beside it in the pair.
	    transformation.convert(delta, rootObj, wrapper);


	    return new Pair<MDFDeltamodel, BinaryModelWrapper>(delta, wrapper);
	}
    }

    /** Removes the latest captured delta and restores the content of this model from it. */
    public void deleteLatestDelta() {
	// With nothing captured there is nothing to restore, and the current content is left as it is.
	if (_deltas.isEmpty()) {
	    return;
	}

	synchronized (_lockSync) {
	    handleLock();

	    // Removes the newest pair; with three captured deltas the one at index 2 goes and the two
	    // older ones stay.
	    Pair<MDFDeltamodel, BinaryModelWrapper> lastBin = _deltas.remove(_deltas.size() - 1);




	    // Replaces the current content with the removed snapshot, so changes made since that
	    // capture are lost; the removed wrapper is discarded.
	    restoreFromDelta(lastBin.getValue1());
	}

    }

    @Override
    public Collection<IBinaryModelWrapper> convertToBinaryModelWrapper(IOutermostPackage<?> rootObj) {
	synchronized (_lockSync) {
	    handleLock();

	    List<IBinaryModelWrapper> ret = new ArrayList<IBinaryModelWrapper>();
	    // Stored wrappers are reused in capture order instead of being converted again.
	    for (Pair<MDFDeltamodel, BinaryModelWrapper> pair : _deltas) {
		ret.add(pair.getValue2());
	    }

	    // The current content is converted afresh on each call and not appended to _deltas, so
	    // with two captured deltas the result holds three wrappers while the list still holds two.
	    IBinaryModelWrapper curWrapper = captureNewDelta(rootObj).getValue2();
	    ret.add(curWrapper);

	    return ret;
	}
    }



    /**
     * @return all objects created either in the current delta model or any captured delta
     */
    @Override
    public Set<String> getUUIDsOfCreatedObjects() {
	synchronized (_lockSync) {
	    handleLock();

	    // With no captured deltas the inherited set is returned directly, without the unmodifiable
	    // wrapping used below.
	    if (_deltas.isEmpty()) {
		return super.getUUIDsOfCreatedObjects();
	    }

	    // Copied into a new set so building the union leaves the inherited set untouched; a UUID
	    // recorded in several deltas appears once.
	    Set<String> tempUUIDCol = new HashSet<String>(super.getUUIDsOfCreatedObjects());

	    for (Pair<MDFDeltamodel, BinaryModelWrapper> delta : _deltas) {
		tempUUIDCol.addAll(delta.getValue1().getUUIDsOfCreatedObjects());
	    }
	    return Collections.unmodifiableSet(tempUUIDCol);
	}
    }

    @Override
    public boolean uuidsOfCreatedObjectsContainsKey(String key) {
	synchronized (_lockSync) {
	    handleLock();

	    // Stops at the first captured delta that reports the key; the current content is asked
	    // only when none of them has it.
	    for (Pair<MDFDeltamodel, BinaryModelWrapper> pair : _deltas) {
		if (pair.getValue1().uuidsOfCreatedObjectsContainsKey(key)) {
		    return true;
		}
	    }

	    return super.uuidsOfCreatedObjectsContainsKey(key);
	}
    }

    /**
     * @return all objects changed either in the current delta model or any captured delta
     */
    @Override
    public Set<String> getUUIDsOfChangedObjects() {
	synchronized (_lockSync) {
	    handleLock();

	    // Same shape as getUUIDsOfCreatedObjects: the inherited set alone when nothing is
	    // captured, otherwise an unmodifiable union.
	    if (_deltas.isEmpty()) {
		return super.getUUIDsOfChangedObjects();
	    }

	    Set<String> tempUUIDCol = new HashSet<String>(super.getUUIDsOfChangedObjects());

	    for (Pair<MDFDeltamodel, BinaryModelWrapper> delta : _deltas) {
		tempUUIDCol.addAll(delta.getValue1().getUUIDsOfChangedObjects());

	    }

	    return Collections.unmodifiableSet(tempUUIDCol);
	}
    }

    @Override
    public Set<String> getUUIDsOfImlicitCheckedInObjects() {
	synchronized (_lockSync) {
	    handleLock();

	    // Same shortcut and union as the two set queries above.
	    if (_deltas.isEmpty()) {
		return super.getUUIDsOfImlicitCheckedInObjects();
	    }

	    Set<String> tempUUIDCol = new HashSet<String>(super.getUUIDsOfImlicitCheckedInObjects());

	    for (Pair<MDFDeltamodel, BinaryModelWrapper> delta : _deltas) {
		tempUUIDCol.addAll(delta.getValue1().getUUIDsOfImlicitCheckedInObjects());

	    }

	    return Collections.unmodifiableSet(tempUUIDCol);
	}
    }

    @Override
    public boolean uuidsOfChangedObjectsContainsKey(String key) {
	synchronized (_lockSync) {
	    handleLock();

	    for (Pair<MDFDeltamodel, BinaryModelWrapper> pair : _deltas) {
		if (pair.getValue1().uuidsOfChangedObjectsContainsKey(key)) {
		    return true;
		}
	    }

	    return super.uuidsOfChangedObjectsContainsKey(key);
	}
    }

    /** Returns all uuids removed either in the current delta model or any captured delta
     */
    @Override
    public Map<String, ObjectData> getUUIDToRemovedObjectData() {
	synchronized (_lockSync) {
	    handleLock();

	    // A null list is handled like an empty one here, unlike in the other queries.
	    if (_deltas == null || _deltas.size() == 0) {
		return super.getUUIDToRemovedObjectData();
	    }

	    // Captured deltas go in first and the current content last, so for a UUID recorded in
	    // several places the latest wins: data from delta 0 is overwritten by delta 1 and then by
	    // the current content.
	    Map<String, ObjectData> retMap = new HashMap<String, ObjectData>();
	    for (Pair<MDFDeltamodel, BinaryModelWrapper> delta : _deltas) {
		retMap.putAll(delta.getValue1().getUUIDToRemovedObjectData());
	    }
	    retMap.putAll(super.getUUIDToRemovedObjectData());

	    return Collections.unmodifiableMap(retMap);
	}
    }

    @Override
    public boolean uuidToRemovedObjectDataContainsKey(Object key) {
	synchronized (_lockSync) {
	    handleLock();

	    for (Pair<MDFDeltamodel, BinaryModelWrapper> pair : _deltas) {
		if (pair.getValue1().uuidToRemovedObjectDataContainsKey(key)) {
		    return true;
		}
	    }

	    return super.uuidToRemovedObjectDataContainsKey(key);
	}
    }

    /** Returns the data of the removed object, looked up in the captured deltas first, then in the current delta model
     */
    @Override
    public ObjectData getObjectDataForRemovedObject(String uuid) {
	synchronized (_lockSync) {
	    handleLock();

	    // Precedence runs the other way from getUUIDToRemovedObjectData: the oldest captured delta
	    // with non-null data answers, and the current content only when none does.
	    for (Pair<MDFDeltamodel, BinaryModelWrapper> pair : _deltas) {
		ObjectData data = pair.getValue1().getObjectDataForRemovedObject(uuid);
		if (data != null) {
		    return data;
		}
	    }

	    return super.getObjectDataForRemovedObject(uuid);
	}
    }

    @Override
    public Map<String, String> getChangedVariantsUuid2Name() {
	synchronized (_lockSync) {
	    handleLock();

	    // No empty-list shortcut here: a new unmodifiable map is built on every call, and later
	    // sources overwrite earlier ones for the same key.
	    Map<String, String> retMap = new HashMap<String, String>();
	    for (Pair<MDFDeltamodel, BinaryModelWrapper> delta : _deltas) {
		retMap.putAll(delta.getValue1().getChangedVariantsUuid2Name());
	    }
	    retMap.putAll(super.getChangedVariantsUuid2Name());

	    return Collections.unmodifiableMap(retMap);
	}
    }

    /**
     * Returns a collection of all relevant context uuids.
     * 
     * This method considers all captured deltas as well as this model.
     * @return The collection of all context uuids that are related to changes in this model.
     */
    @Override
    public AbstractMultiValueMap<String,String,Set<String>> getContextUUIDToReplacements() {
	synchronized (_lockSync) {
	    handleLock();

	    AbstractMultiValueMap<String,String,Set<String>> finalMap = new MultiValueSetMap<String, String>();

	    // Each entry's value set is added under its key in the multi-value map, captured deltas
	    // first and the current content last.
	    for (Pair<MDFDeltamodel, BinaryModelWrapper> delta : _deltas) {
		for (@SuppressWarnings("unchecked")
		Map.Entry<String,Set<String>> e : delta.getValue1().getContextUUIDToReplacements().entrySet()) {
		    finalMap.putAll(e.getKey(), e.getValue());
		}
	    }

	    for (@SuppressWarnings("unchecked")
	    Map.Entry<String,Set<String>> e : super.getContextUUIDToReplacements().entrySet()) {
		finalMap.putAll(e.getKey(), e.getValue());
	    }


	    return finalMap.toUnmodifiable();



	}
    }

    @Override
    public Map<MDFObject, ObjectData> getCreatedObjectsToObjectDataMap() {
	synchronized (_lockSync) {
	    handleLock();

	    // Keyed by the MDFObject itself; for an equal key later sources replace earlier ones, with
	    // the current content applied last.
	    Map<MDFObject, ObjectData> retMap = new HashMap<MDFObject, ObjectData>();
	    for (Pair<MDFDeltamodel, BinaryModelWrapper> delta : _deltas) {
		retMap.putAll(delta.getValue1().getCreatedObjectsToObjectDataMap());
	    }
	    retMap.putAll(super.getCreatedObjectsToObjectDataMap());

	    return Collections.unmodifiableMap(retMap);
	}
    }

    @Override
    public boolean createdObjectsToObjectDataContainsKey(Object key) {
	synchronized (_lockSync) {
	    handleLock();

	    for (Pair<MDFDeltamodel, BinaryModelWrapper> pair : _deltas) {
		if (pair.getValue1().createdObjectsToObjectDataContainsKey(key)) {
		    return true;
		}
	    }

	    return super.createdObjectsToObjectDataContainsKey(key);
	}
    }

    @Override
    public ObjectData getObjectDataForCreatedObject(MDFObject createdObject) {
	synchronized (_lockSync) {
	    handleLock();

	    // The oldest captured delta with non-null data wins, as in getObjectDataForRemovedObject.
	    for (Pair<MDFDeltamodel, BinaryModelWrapper> pair : _deltas) {
		ObjectData data = pair.getValue1().getObjectDataForCreatedObject(createdObject);
		if (data != null) {
		    return data;
		}
	    }

	    return super.getObjectDataForCreatedObject(createdObject);
	}
    }

    @Override
    public Map<String, String> getChangedUUIDMap() {
	synchronized (_lockSync) {
	    handleLock();

	    // For the same key later deltas override earlier ones, and the current content overrides
	    // all of them.
	    Map<String, String> retMap = new HashMap<String, String>();
	    for (Pair<MDFDeltamodel, BinaryModelWrapper> delta : _deltas) {
		retMap.putAll(delta.getValue1().getChangedUUIDMap());
	    }
	    retMap.putAll(super.getChangedUUIDMap());

	    return Collections.unmodifiableMap(retMap);
	}
    }

    @Override
    public Map<String, String> getChangedUUIDMapNewToOld() {
	synchronized (_lockSync) {
	    handleLock();

	    Map<String, String> retMap = new HashMap<String, String>();
	    for (Pair<MDFDeltamodel, BinaryModelWrapper> delta : _deltas) {
		retMap.putAll(delta.getValue1().getChangedUUIDMapNewToOld());
	    }
	    retMap.putAll(super.getChangedUUIDMapNewToOld());

	    return Collections.unmodifiableMap(retMap);
	}
    }

    /**
     * Replaces the inherited content with that of deltaModel: it is cleared first, so nothing of
     * the present content survives, then each kind of recorded data is handed to the matching add
     * or set method. The created-objects map goes in as a new HashMap, so this model and the
     * snapshot do not share that map.
     */
    private void restoreFromDelta(MDFDeltamodel deltaModel) {
	synchronized (_lockSync) {
	    handleLock();
	    super.clear();

	    addUUIDsOfCreatedObjects(deltaModel.getUUIDsOfCreatedObjects());

	    addUUIDsOfChangedObjects(deltaModel.getUUIDsOfChangedObjects());

	    addUUIDsOfRemovedObjects(deltaModel.getUUIDToRemovedObjectData());

	    addChangedUUIDMap(deltaModel.getChangedUUIDMap());

	    addToChangedVariants(deltaModel.getChangedVariantsUuid2Name());

	    addToContextUUIDToReplacement(deltaModel.getContextUUIDToReplacements());

	    setCreatedObjectsToObjectDataMap(new HashMap<MDFObject, ObjectData>(deltaModel.getCreatedObjectsToObjectDataMap()));
	}
    }

    @Override
    public void clear() {
	// Drops the captured deltas as well as the inherited content; startNewDelta and
	// restoreFromDelta call super.clear() to keep the list.
	super.clear();
	_deltas = new ArrayList<Pair<MDFDeltamodel,BinaryModelWrapper>>();
    }

    @Override
    public Set<String> collectUUIDsOfAddedAndChangedObject() {
	synchronized (_lockSync) {
	    handleLock();

	    // Autosave is activated on every captured delta and on the inherited content before the
	    // UUIDs are collected.
	    activateAutosave();

	    Set<String> uuids = super.collectUUIDsOfAddedAndChangedObject(); 

	    // Captured deltas' UUIDs are added into the set the inherited method returned, and that
	    // set is handed back unwrapped.
	    for (Pair<MDFDeltamodel, BinaryModelWrapper> pair : _deltas) {
		uuids.addAll(pair.getValue1().collectUUIDsOfAddedAndChangedObject());
	    }
	    return uuids;


	}
    }

    @Override
    public boolean isAutosaveNeeded() {
	synchronized (_lockSync) {
	    handleLock();

	    // True as soon as any captured delta needs autosave; otherwise the inherited flag decides.
	    for (Pair<MDFDeltamodel, BinaryModelWrapper> pair : _deltas) {
		if (pair.getValue1().isAutosaveNeeded()) {
		    return true;
		}
	    }

	    return super.isAutosaveNeeded();
	}
    }


    @Override
    public void setAutosaveNeeded(boolean pAutosaveNeeded) {
	synchronized (_lockSync) {
	    handleLock();

	    // The flag goes to every captured delta and to the inherited content, since
	    // isAutosaveNeeded asks all of them.
	    for (Pair<MDFDeltamodel, BinaryModelWrapper> pair : _deltas) {
		pair.getValue1().setAutosaveNeeded(pAutosaveNeeded);
	    }

	    super.setAutosaveNeeded(pAutosaveNeeded);
	}
    }


    @Override
    protected void activateAutosave() {
	synchronized (_lockSync) {
	    handleLock();

	    for (Pair<MDFDeltamodel, BinaryModelWrapper> pair : _deltas) {
		pair.getValue1().activateAutosave();
	    }
	    super.activateAutosave();
	}
    }

    @Override
    public boolean existContent() {
	synchronized (_lockSync) {
	    handleLock();

	    // Any captured delta with content makes the whole model count as non-empty, even when the
	    // current content is empty, as right after startNewDelta.
	    for (Pair<MDFDeltamodel, BinaryModelWrapper> pair : _deltas) {
		if (pair.getValue1().existContent()) {
		    return true;
		}
	    }

	    return super.existContent();
	}
    }

    @Override
    public MDFDeltamodel clone() {
	// Not locked; the copy gets its own list and its own clone of each captured delta model, while
	// the binary wrappers are shared by reference between original and copy.
	MDFDeltaModelAuthChangeSupport deltaModel = new MDFDeltaModelAuthChangeSupport();
	copyContentTo(deltaModel);
	for (Pair<MDFDeltamodel, BinaryModelWrapper> delta : _deltas) {
	    deltaModel._deltas.add(new Pair<MDFDeltamodel, BinaryModelWrapper>(delta.getValue1().clone(), delta.getValue2()));
	}

	return deltaModel;
    }

    /**
     * Writes the captured list as a count followed by each pair's delta model and then its
     * wrapper, so Pair itself is never serialized; readObject must read them back in exactly this
     * order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
	out.writeInt(_deltas.size());
	for (Pair<MDFDeltamodel, BinaryModelWrapper> pair : _deltas) {
	    out.writeObject(pair.getValue1());
	    out.writeObject(pair.getValue2());
	}
    }

    /**
     * Rebuilds the list from the count and the model-then-wrapper pairs written by writeObject;
     * the field is assigned here because constructors of a serializable class are not run on
     * deserialization.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	this._deltas = new ArrayList<Pair<MDFDeltamodel,BinaryModelWrapper>>();
	int n = in.readInt();
	for (int i = 0; i < n; i++) {
	    MDFDeltamodel dm = (MDFDeltamodel)in.readObject();
	    BinaryModelWrapper wrapper = (BinaryModelWrapper)in.readObject();
	    _deltas.add(new Pair<MDFDeltamodel, BinaryModelWrapper>(dm, wrapper));
	}
    }
}
