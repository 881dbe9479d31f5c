package com.elredor.generalStore.model.transfer;

import java.util.List;

import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * The rules of a model transfer (move and paste): which moves are allowed, which child roles must
 * not be used and where propagated elements go.
 */
public interface IGModelTransferConstrains {

	/**
	 * @return true if the source may be moved below the target.
	 */
	boolean isAllowedToMove(MDFObject source, MDFObject target);

	/**
	 * @return the child role names of the target that must not take the original.
	 */
	List<String> getRolenamesToExclude(MDFObject original, MDFObject target);

	/**
	 * @return the new parent of an element whose parent is propagated from originalParent to
	 *         newParent, or null to leave it where it is.
	 */
	RefObject getParentForPropagatedElement(RefObject element, RefObject originalParent, RefObject newParent);
}
