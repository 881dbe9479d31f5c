package com.elredor.generalStore.model.transfer;

import java.util.List;
import java.util.Map;

import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Actions run after a copy, a move or a file copy/move of model elements.
 */
public interface IGCopyMovePostActions {

	/**
	 * Runs after a copy.
	 * 
	 * @param createdObjects the objects created by the copy
	 * @param uuidList maps the UUIDs of the originals to those of the copies
	 * @param rebuildReference references to be rebuilt, as UUID pairs
	 * @param context the context the copy was made in
	 * @param fixUuids whether the UUIDs of the copies were kept fixed
	 */
	void postCopyAction(List<MDFObject> createdObjects, Map<String, String> uuidList,
			Map<String, String> rebuildReference, Object context, boolean fixUuids);

	/**
	 * Runs after a move.
	 * 
	 * @param objectsToMove the moved objects
	 * @param movedObjects the former parents of the moved objects
	 * @param relatedToExistingOnly true for an import
	 * @return false if the action failed
	 */
	boolean postMoveAction(List<? extends RefObject> objectsToMove, List<RefObject> movedObjects,
			boolean relatedToExistingOnly);

	/**
	 * Runs after files were copied or moved.
	 */
	void postFileCopyMoveAction(List<? extends RefObject> objects);
}
