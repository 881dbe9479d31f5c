/*
 * Default no-op implementations of the copy, move and file copy/move post-action hooks, so a
 * subclass overrides only the hooks it needs.
 */
package almeRel;

import com.elredor.generalStore.model.transfer.IGCopyMovePostActions;

import java.util.List;
import java.util.Map;

import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Klasse in der die postAktionen zusammengefasst werden
 * 
 *
 */
public abstract class AbstractCopyMovePostActions implements IGCopyMovePostActions {
	
	
	@Override
	public void postCopyAction(List<MDFObject> createdObjects, Map<String, String> uuidList, Map<String, String> rebuildReference, Object context, boolean fixUuids) {
		// Do nothing normaly	
	}

	/**
	 * Returns true whatever the arguments are, so a subclass that keeps this default always
	 * reports the move step as passed.
	 */
	@Override
	public boolean postMoveAction(List<? extends RefObject> objectsToMove, List<RefObject> movedObjects, boolean relatedToExistingOnly) {
		// Do nothing normaly
		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void postFileCopyMoveAction(List<? extends RefObject> objects) {
		// Do nothing normaly
	}

}
