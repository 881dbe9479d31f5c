package almeRel;

import vellavex.mdf.bridge.IMDFModelBridge;

import com.elredor.generalStore.utilities.mofmodel.MDFAccessUtility;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFRelationInfo;

/**
 * Collects the objects that must be locked before objects are deleted: deleting an object removes
 * every relation of the object and of its contained objects, so the objects at the other end of
 * these relations need the lock their role demands for a removal.
 */
public class DeleteLockCollector {

	/**
	 * Fills the given sets with the objects outside the deleted trees that need a lock
	 * (lockNeeded) or a shared lock (sharedLockNeeded) for the deletion of the given objects.
	 * Objects inside the deleted trees are never collected; their roots are tree locked by the
	 * caller. An object that needs both kinds of lock is only collected as lockNeeded.
	 */
	public static void fillElementsToLock(Collection<RefObject> objectsToDelete, Set<RefObject> lockNeeded,
			Set<RefObject> sharedLockNeeded) {
		// The whole deleted set must be known first so that relations between deleted objects are
		// skipped below.
		final Set<MDFObject> deletedObjects = collectDeletedTrees(objectsToDelete);

		for (MDFObject source : deletedObjects) {
			// The bridge is taken from each source's own outermost package, since the sources may
			// come from different packages.
			final IMDFModelBridge<?, ?, ?> bridge = source.mdfGetOutermostPackage().getBridge();
			final Map<String, Object> refs = new HashMap<String, Object>();
			source.mdfGetReferences(refs);

			for (Map.Entry<String, Object> refsEntry : refs.entrySet()) {
				final String role = MDFObjectUtil.shortenName(refsEntry.getKey());
				for (MDFObject target : toTargets(refsEntry.getValue())) {
					// Objects that are deleted themselves need no lock of their own.
					if (deletedObjects.contains(target)) {
						continue;
					}
					final EnumSet<MDFAccessUtility.Lock> locks = getLocksForRemoval(bridge, source, target, role);
					// An exclusive lock covers a shared one, so the target moves out of
					// sharedLockNeeded and lands in only one set.
					if (locks.contains(MDFAccessUtility.Lock.TARGET)) {
						lockNeeded.add(target);
						sharedLockNeeded.remove(target);
					} else if (locks.contains(MDFAccessUtility.Lock.TARGET_SHARED) && !lockNeeded.contains(target)) {
						sharedLockNeeded.add(target);
					}
				}
			}
		}
	}

	/**
	 * The given objects with all objects they contain, directly or indirectly. Removed objects are
	 * left out.
	 */
	private static Set<MDFObject> collectDeletedTrees(Collection<RefObject> objectsToDelete) {
		final Set<MDFObject> result = new HashSet<MDFObject>();
		final List<MDFObject> toVisit = new ArrayList<MDFObject>();
		for (RefObject refObject : objectsToDelete) {
			// Elements that are not MDFObjects are ignored.
			if (refObject instanceof MDFObject) {
				toVisit.add((MDFObject) refObject);
			}
		}
		while (!toVisit.isEmpty()) {
			// Taking from the end makes this a depth-first walk without shifting the list.
			final MDFObject current = toVisit.remove(toVisit.size() - 1);
			// A failed add means the object was already visited, so shared contents and cycles are
			// handled once. Contents of a removed object are only reached through another path.
			if (current.refIsRemoved() || !result.add(current)) {
				continue;
			}
			toVisit.addAll(current.mdfGetElementContents());
		}
		return result;
	}

	/**
	 * The objects held by a reference value: the object itself or the objects of a collection.
	 */
	private static Collection<MDFObject> toTargets(Object referenceValue) {
		// Null or any other value type gives an empty list.
		final Collection<MDFObject> targets = new ArrayList<MDFObject>();
		if (referenceValue instanceof MDFObject) {
			targets.add((MDFObject) referenceValue);
		} else if (referenceValue instanceof Collection) {
			for (Object element : (Collection<?>) referenceValue) {
				if (element instanceof MDFObject) {
					targets.add((MDFObject) element);
				}
			}
		}
		return targets;
	}

	/**
	 * The locks for removing the relation; the relation info of the source class is preferred, as
	 * it knows the ignore-lock-for-remove settings, otherwise the metamodel decides.
	 */
	private static EnumSet<MDFAccessUtility.Lock> getLocksForRemoval(IMDFModelBridge<?, ?, ?> bridge, MDFObject source,
			MDFObject target, String role) {
		final MDFRelationInfo relationInfo = source.mdfGetClass().mdfGetRelationInfo(role);
		// Classes without relation info for the role fall back to the metamodel lookup below.
		if (relationInfo != null) {
			return MDFAccessUtility.getLocksForRelationInfoWithRemoveFlag(source, target, relationInfo, true);
		}
		return MDFAccessUtility.getLocksForRole(bridge, source, target, role);
	}
}
