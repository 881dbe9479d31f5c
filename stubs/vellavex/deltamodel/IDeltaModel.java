// Stand-in for the outside library vellavex.deltamodel (not served by any registry): IDeltaModel, written from its callers and implementers.
package vellavex.deltamodel;

import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.mm.impl.m2m.rm3.core.IOutermostPackage;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A delta model: the changes made to a model since a point in time, recorded by the UUIDs of the
 * created, changed and removed objects and of the objects whose UUID changed.
 */
public interface IDeltaModel {

	Set<String> getUUIDsOfCreatedObjects();

	Set<String> getUUIDsOfChangedObjects();

	/**
	 * Returns the data of the removed objects by their UUID.
	 */
	Map<String, ObjectData> getUUIDToRemovedObjectData();

	/**
	 * Returns the changed UUIDs, old UUID to new UUID.
	 */
	Map<String, String> getChangedUUIDMap();

	/**
	 * Returns the changed UUIDs, new UUID to old UUID.
	 */
	Map<String, String> getChangedUUIDMapNewToOld();

	/**
	 * Returns the UUIDs of the objects that were checked in implicitly.
	 */
	Set<String> getUUIDsOfImlicitCheckedInObjects();

	void addToImplicitCheckedInObjects(String implicitCheckedInUUID);

	/**
	 * Returns the names of the variants (branches) changed, by branch UUID.
	 */
	Map<String, String> getChangedVariantsUuid2Name();

	/**
	 * Replaces an old UUID by the new one among the created and changed objects.
	 */
	default void replaceUUIDOfChangedAndAddedObjectIfExist(String oldUUID, String newUUID) {
		if (getUUIDsOfChangedObjects().remove(oldUUID)) {
			getUUIDsOfChangedObjects().add(newUUID);
		}
		if (getUUIDsOfCreatedObjects().remove(oldUUID)) {
			getUUIDsOfCreatedObjects().add(newUUID);
		}
	}

	/**
	 * Replaces an old UUID by the new one among the implicitly checked-in objects.
	 */
	default void replaceUUIDOfImplicitCheckedInObjectIfExist(String oldUUID, String newUUID) {
		Set<String> checkedIn = getUUIDsOfImlicitCheckedInObjects();
		if (checkedIn.contains(oldUUID)) {
			checkedIn.remove(oldUUID);
			checkedIn.add(newUUID);
		}
	}

	/**
	 * Forgets all recorded changes.
	 */
	void clear();

	/**
	 * True when the delta holds any change.
	 */
	boolean existContent();

	boolean isAutosaveNeeded();

	void setAutosaveNeeded(boolean autosaveNeeded);

	/**
	 * Sets the delta model that records the changes after this one.
	 */
	void setSuccessor(IDeltaModel successor);

	void setSuccessorPre();

	void addUndoSavePoint(int label);

	void undoTillSavePoint(int label);

	void checkForIllegalModelChanges(int label);

	void clearUndoSavePoints();

	/**
	 * Writes the recorded changes of the model into binary models.
	 */
	Collection<IBinaryModelWrapper> convertToBinaryModelWrapper(IOutermostPackage<?> model);

	IDeltaModel clone() throws CloneNotSupportedException;
}
