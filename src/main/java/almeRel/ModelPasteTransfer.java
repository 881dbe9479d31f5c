/*
 * Moves a list of model objects under a new parent, choosing for each one a child role of the
 * target that can hold it. canBePasted() checks constraints, containment cycles, role availability
 * and movability, and may overwrite the shared childRoleName, which paste() then tries first when
 * attaching. paste() detaches each object from its old container, attaches it under the found
 * role, runs the post actions and then empties the source list. Objects listed in originalParents
 * take the propagation path instead, where the constraints choose the parent.
 */
package almeRel;

import vellavex.mdf.exception.InvisibleContextReuseException;
import vellavex.mdf.filesupport.IMDFFileManager;
import vellavex.utilities.caching.TempCacheRegistry;

import com.elredor.generalStore.model.transfer.GModelTransfer;
import com.elredor.generalStore.model.transfer.IGCopyMovePostActions;
import com.elredor.generalStore.model.transfer.IGModelTransferConstrains;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jmi.model.MofClass;
import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFFile;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFObjectImpl;

/**
 * Moves the source objects into a new parent element. {@code canBePasted()} checks whether the move is allowed, {@code paste()} performs it,
 * optionally restricted by the configured constraints and followed by the configured post actions.
 */
public class ModelPasteTransfer implements GModelTransfer {

	/**
	 * Cast copies of the constructor's objects; emptied at the end of paste().
	 */
	private List<MDFObject> sourceObjects;

	/**
	 * Role name tried first when looking up a target role; it starts as the first source's current
	 * containment role and is replaced on each successful role check in canBePasted().
	 */
	private String childRoleName;

	private IGModelTransferConstrains constraints = null;

	private IGCopyMovePostActions[] postActions = null;

	/**
	 * Objects found here are skipped by canBePasted() and re-parented through propagateParent() in
	 * paste(); the mapped value is handed to the constraints as the original parent.
	 */
	private Map<MDFObject, MDFObject> originalParents = new HashMap<MDFObject, MDFObject>();

	private boolean isImport = false;

	/**
	 * Filled on the first getRelatedFiles() call and returned as is afterwards.
	 */
	private Map<MDFFile, File> relatedFiles = null;

	public ModelPasteTransfer(List<? extends RefObject> sourceObjects_i) {
		this(sourceObjects_i, false);
	}

	public ModelPasteTransfer(final List<? extends RefObject> sourceObjects_i, final boolean isImport) {
		sourceObjects = wrapSources(sourceObjects_i, isImport);
		this.isImport = isImport;
		// With an empty list childRoleName stays null, so role lookup falls back to scanning every
		// available role.
		if (!sourceObjects_i.isEmpty()) {
			childRoleName = (((MDFObject) sourceObjects_i.get(0)).mdfGetImmediateCompositeAttribute());
		}
	}

	private List<MDFObject> wrapSources(final List<? extends RefObject> sourceObjects_i, final boolean isImport) {
		final ArrayList<MDFObject> l = new ArrayList<MDFObject>();
		for (final RefObject refObject : sourceObjects_i) {
			l.add((MDFObject) refObject);
		}
		return l;
	}

	@Override
	public boolean canBePasted(MDFObject targetObject_i) {
		if (sourceObjects == null || targetObject_i == null || sourceObjects.isEmpty()) {
			return false;
		}

		for (final MDFObject sourceObject : sourceObjects) {

			if (originalParents.containsKey(sourceObject)) {
				continue; // skip for that propagation state
			}

			if (constraints != null && !constraints.isAllowedToMove(sourceObject, targetObject_i)) {
				return false;
			}
			// A target inside the source's own subtree, or the source itself, would make the
			// object contain itself.
			if (MDFObjectUtil.isDescendant(targetObject_i, sourceObject) || sourceObject == targetObject_i) {
				return false;
			}

			// check for a role name under the target object; a refused probe keeps the role name paste prefers
			final String roleName = getChildRoleName(sourceObject, childRoleName, targetObject_i);
			if (roleName == null) {
				return false;
			}
			childRoleName = roleName;

			if (!MoveSupport.isMoveable(sourceObject)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Available roles of the target's metaclass come from the AVAILABLE_CHILDREN_ROLE_NAMES cache
	 * when that cache is registered, minus any roles the constraints exclude for this pair; null
	 * is returned when no role fits.
	 */
	private String getChildRoleName(final MDFObject original, final String childRoleName, final MDFObject targetObject) {
		// prefers the given role name, otherwise searches all available child role names of the target
		String availableChildRoleName;
		final MofClass childClass = (MofClass) targetObject.refMetaObject();

		final HashMap<MofClass, List<String>> roleNameCache = (HashMap<MofClass, List<String>>) TempCacheRegistry.getInstance().getCache("AVAILABLE_CHILDREN_ROLE_NAMES");
		final List<String> availableRoleNames;

		if (roleNameCache != null) {
			// use cache if possible
			List<String> lastResult = roleNameCache.get(childClass);
			if (lastResult == null) {
				lastResult = MDFObjectUtil.getAvailableChildrenRoleNames(childClass);
				roleNameCache.put(childClass, lastResult);
			}
			// a copy, since the excluded roles are removed from it below
			availableRoleNames = new ArrayList<String>(lastResult);
		} else {
			availableRoleNames = MDFObjectUtil.getAvailableChildrenRoleNames(childClass);
		}

		if (constraints != null) {
			final List<String> rolesToBeExcluded = constraints.getRolenamesToExclude(original, targetObject);
			availableRoleNames.removeAll(rolesToBeExcluded);
		}
		availableChildRoleName = null;
		if (availableRoleNames.contains(childRoleName)) {
			availableChildRoleName = pickRoleName(original, childRoleName, targetObject, availableChildRoleName);
		}
		if (availableChildRoleName == null) {
			// search all available role names for a suitable one
			for (final String currentRoleName : availableRoleNames) {
				// pickRoleName returns its incoming value when a role does not fit, so the last
				// fitting role in list order wins; with roles a, b, c where a and c fit, c is
				// returned.
				availableChildRoleName = pickRoleName(original, currentRoleName, targetObject, availableChildRoleName);
			}
		}
		return availableChildRoleName;
	}

	/**
	 * A collection feature fits when its element type accepts the object; a single-valued feature
	 * fits only when its slot is currently empty and its type accepts the object.
	 */
	private String pickRoleName(final MDFObject original, final String currentRoleName, final MDFObject targetObject, String availableChildRoleName) {
		final MDFObjectImpl mdfImpl = (MDFObjectImpl) targetObject;

		Class fType = mdfImpl.mdfGetFeatureType(currentRoleName);
		if (Collection.class.isAssignableFrom(fType)) {
			if (mdfImpl.mdfGetFeatureElementType(currentRoleName).isInstance(original)) {
				availableChildRoleName = currentRoleName;
			}
		} else {
			// References are read into a map keyed by role name to see whether the single slot is
			// already occupied.
			final Map<String, Object> refs = new HashMap<String, Object>();
			mdfImpl.mdfGetReferencesInternal(refs);
			if (refs.get(currentRoleName) == null && fType.isInstance(original)) {
				availableChildRoleName = currentRoleName;
			}
		}
		return availableChildRoleName;
	}

	@Override
	public boolean paste(MDFObject newParent) {
		return paste(newParent, new ArrayList<MDFObject>());
	}

	@Override
	public boolean paste(final MDFObject newParent, final Collection<MDFObject> pastedObjects) {
		if (sourceObjects == null || newParent == null) {
			return false;
		}

		final List<RefObject> pastedParents = new ArrayList<RefObject>();

		for (final MDFObject sourceObject : sourceObjects) {
			// The exception ends the loop, so objects earlier in the list have already been moved
			// and the post actions do not run.
			if(MDFObjectUtil.hasInvisibleContextReuse(sourceObject)) {
				throw new InvisibleContextReuseException(sourceObject);
			}
			if (!originalParents.containsKey(sourceObject)) {
				pasteInto(newParent, sourceObject, pastedParents);
			} else {
				propagateParent(sourceObject, newParent);
			}
		}

		boolean result = true;
		// Each non-null action runs, since &= always evaluates its right side; the result becomes
		// false if any action returns false.
		if (postActions != null) {
			for (final IGCopyMovePostActions currentPostAction : postActions) {
				if (currentPostAction != null) {
					result &= currentPostAction.postMoveAction(sourceObjects, pastedParents, isImport);
				}
			}
		}

		// After clearing, canBePasted() returns false and a further paste moves nothing.
		sourceObjects.clear();
		return result;
	}

	@Override
	public MDFObject checkForChangingParent(final MDFObject targetObject) {
		return targetObject;
	}

	private void pasteInto(final MDFObject newParent, final MDFObject sourceObject, final List<RefObject> parentObjects) {
		final MDFObject oldParent = (MDFObject) sourceObject.refImmediateComposite();
		// Each distinct old parent is recorded once and handed to the post actions.
		if (!parentObjects.contains(oldParent)) {
			parentObjects.add(oldParent);
		}

		final String roleName = sourceObject.mdfGetImmediateCompositeAttribute();
		// The role is looked up again against the actual new parent; if none fits, the object
		// stays where it is.
		final String foundChildRoleName = getChildRoleName(sourceObject, childRoleName, newParent);
		if (foundChildRoleName != null) {
			detachFrom(sourceObject, roleName, oldParent);
			newParent.refAddChild(foundChildRoleName, sourceObject);
		}
	}

	/**
	 * Without constraints, or when they return null or the current parent, nothing moves.
	 */
	private void propagateParent(final RefObject sourceObject, final RefObject newParent) {
		final RefObject originalParent = originalParents.get(sourceObject);
		final String roleName = ((MDFObject) sourceObject).mdfGetImmediateCompositeAttribute();
		final RefObject oldParent = sourceObject.refImmediateComposite();
		RefObject updatedParent = null;

		if (constraints != null) {
			updatedParent = constraints.getParentForPropagatedElement(sourceObject, originalParent, newParent);
		}
		if (updatedParent != null && oldParent != updatedParent) {
			// The object's current role is tried first when attaching under the updated parent.
			final String childRoleName2 = getChildRoleName((MDFObject) sourceObject, roleName, (MDFObject) updatedParent);
			if (childRoleName2 != null) {
				detachFrom(sourceObject, roleName, oldParent);
				((MDFObject)updatedParent).refAddChild(childRoleName2, (MDFObject) sourceObject);
			}
		}
	}

	/**
	 * Detach an object from its composite parent (resp. its old parent)
	 */
	private void detachFrom(final RefObject sourceObject, final String roleName, final RefObject oldParent) {
		// The role is read on the old parent: a collection-valued role has the object removed from
		// it, any other role is set to null.
		final Object oldContainer = ((MDFObject) oldParent).mdfGetValue(roleName);
		if (oldContainer instanceof Collection) {
			((Collection) oldContainer).remove(sourceObject);
		} else {
			((MDFObject) oldParent).mdfSetValue(roleName, null);
		}
	}

	@Override
	public List<MDFObject> getCreatedElements() {
		return null;
	}

	@Override
	public void setConfig(IGModelTransferConstrains config) {
		this.constraints = config;
	}

	@Override
	public void setPostActions(IGCopyMovePostActions[] postActions) {
		this.postActions = postActions;
	}

	@Override
	public void setImportPartly(boolean isImport) {
	}

	@Override
	public void setIsImport(boolean isImport) {
		this.isImport = isImport;
	}

	@Override
	public void setIsFileMode(boolean val) {
	}

	@Override
	public void setIsCreateNewUUID(boolean val) {
	}

	@Override
	public List<String> getUUIDsOfElementsInTransfer() {
		List<String> result = new ArrayList<String>();
		// UUIDs are read from the current source list, which is empty after paste().
		for (MDFObject o : sourceObjects) {
			result.add(o.getUUID());
		}
		return Collections.unmodifiableList(result);
	}

	public List<MDFObject> getSourceObjects() {
		return Collections.unmodifiableList(sourceObjects);
	}

	public Map<MDFFile, File> getRelatedFiles() {
		if (relatedFiles == null) {
			relatedFiles = new HashMap<MDFFile, File>();
			for (MDFObject o : sourceObjects) {
				// Sources whose outermost package has no file manager add nothing; a later entry
				// replaces an earlier one for the same file.
				IMDFFileManager manager = o.mdfGetOutermostPackage().getFileManager();
				if (manager != null) {
					relatedFiles.putAll(manager.getRelatedFiles(o));
				}
			}
		}
		return relatedFiles;
	}
	@Override
	public MDFOutermostPackage getOrigOutermostPackage() {
		if (sourceObjects == null || sourceObjects.size() == 0)
			return null;
		// Only the first source's outermost package is consulted.
		return sourceObjects.iterator().next().mdfGetOutermostPackage();
	}

}
