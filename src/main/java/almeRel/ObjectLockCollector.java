/*
 * Gathers the model objects that need locking for an edit: the objects themselves, their immediate
 * composites, and objects reached through references or a given role, as the MDFAccessUtility lock
 * modes for each role dictate. Results are collected into sets, so duplicates vanish and the
 * returned list follows the set's iteration order, not the input order.
 */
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

import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFObject;

public class ObjectLockCollector {
	
	/**
	 * Each source is added if editable, and its immediate composite is considered whether or not
	 * the source itself was added.
	 */
	public static List<RefObject> collectEditable(Collection<RefObject> sourceObjects) {
		Collection<RefObject> collectedObjects = new HashSet<RefObject>();
	
		for (RefObject refObj : sourceObjects) {
			if (isEditable(refObj) && !collectedObjects.contains(refObj)) {
				collectedObjects.add(refObj);
			}
			collectComposite(collectedObjects, refObj);
		}
		return new ArrayList<RefObject>(collectedObjects);
	}

	@Deprecated
	public static List<RefObject> collectEditableAndShared(Collection<RefObject> sourceObjects) {
		Collection<RefObject> collectedObjects = new HashSet<RefObject>();
		
		Collection<RefObject> collectedReferencedSharedObjects = new HashSet<RefObject>();
		for (RefObject refObj : sourceObjects) {
			if (isEditable(refObj) && !collectedObjects.contains(refObj)) {
				collectedObjects.add(refObj);
			}
			collectComposite(collectedObjects, refObj);
			collectReferencedOf(collectedObjects, collectedReferencedSharedObjects, refObj, true);
		}
		return new ArrayList<RefObject>(collectedObjects);
	}

	/**
	 * The caller passes and owns both result sets; editable sources go into the first, and
	 * referenced objects are sorted by lock mode into one or the other.
	 */
	public static void collectReferenced(Collection<RefObject> sourceObjects, Collection<RefObject> collectedObjects, Collection<RefObject> collectedReferencedSharedObjects) {
		for (RefObject refObj : sourceObjects) {
			if (isEditable(refObj) && !collectedObjects.contains(refObj)) {
				collectedObjects.add(refObj);
			}		
			collectReferencedOf(collectedObjects, collectedReferencedSharedObjects, refObj, true);
		}
	}

	private static void collectReferencedOf(Collection<RefObject> collectedObjects, Collection<RefObject> collectedReferencedSharedObjects, RefObject refObj, boolean refereeAndShared) {
		// Null or removed objects contribute no references.
		if (refObj == null || refObj.refIsRemoved()) {
			return;
		}
		
		final IMDFModelBridge bridge = ((MDFObject) refObj).mdfGetOutermostPackage().getBridge();
		final MDFObject source = (MDFObject) refObj;

		final Map<String, Object> refs = new HashMap<String, Object>();
		((MDFObject) refObj).mdfGetReferences(refs);
		
		for (Map.Entry<String, Object> refsEntry : refs.entrySet()) {
			final Object reference = refsEntry.getValue();
			if(reference == null) {
				continue;
			}
			// Reference keys are shortened before being used as the role for the lock lookup.
			final String currentRole = MDFObjectUtil.shortenName(refsEntry.getKey());
			if(reference instanceof MDFObject) {
				// Single Reference
				EnumSet<MDFAccessUtility.Lock> roleTypes = MDFAccessUtility.getLocksForRole(bridge, source, (MDFObject) reference, currentRole);
				// TARGET wins over TARGET_SHARED when a role reports both, and referenced objects
				// are added without an isEditable check.
				if(roleTypes.contains(MDFAccessUtility.Lock.TARGET)) {
					collectedObjects.add((MDFObject) reference);
				} else if(roleTypes.contains(MDFAccessUtility.Lock.TARGET_SHARED)) {
					collectedReferencedSharedObjects.add((MDFObject) reference);
				}
			} else if (reference instanceof Collection) {
					final Collection referenceCollection = (Collection) reference;
					for(Object referenceObject : referenceCollection) {
						EnumSet<MDFAccessUtility.Lock> roleTypes = MDFAccessUtility.getLocksForRole(bridge, source, (MDFObject) referenceObject, currentRole);

						if(roleTypes.contains(MDFAccessUtility.Lock.TARGET)) {
							collectedObjects.add((MDFObject) referenceObject);
						} else if(roleTypes.contains(MDFAccessUtility.Lock.TARGET_SHARED)) {
							collectedReferencedSharedObjects.add((MDFObject) referenceObject);
						}
					}
			}
		}
	}
	
	private static void collectComposite(Collection<RefObject> collectedObjects, RefObject element) {
		final RefObject comp = element.refImmediateComposite();
		// A source without a composite contributes only itself.
		if (comp != null && isEditable(comp)) {
			if(!collectedObjects.contains(comp)) {
				collectedObjects.add(comp);
			}
		}
	}

	/**
	 * Rejects removed objects, new objects and objects the current user already locks.
	 */
	public static boolean isEditable(RefObject o) {
		return !(o.refIsRemoved() || o.refIsNewObject() || o.refIsLockedByCurrentUser());
	}

	/**
	 * Collects the objects to lock for the given role of src.
	 */
	public static List<RefObject> collectLinked(MDFObject src, String roleName) {
		// With no linked objects a TARGET mode adds nothing, so the result holds at most src.
		return collectLinkedTo(src, new ArrayList<MDFObject>(), roleName);
	}

	public static List<RefObject> collectLinkedWith(MDFObject src, MDFObject assoc, String roleName) {
		ArrayList<MDFObject> l = new ArrayList<MDFObject>();
		if(assoc != null) {
			l.add(assoc);
		}
		return collectLinkedTo(src, l, roleName);
	}

	/**
	 * The lock mode comes from the role between src and the first linked object, or from the role
	 * name alone when the list is empty; SOURCE adds src and TARGET adds every linked object.
	 */
	public static List<RefObject> collectLinkedTo(MDFObject src, List<MDFObject> linkedTo, String roleName) {
		List<RefObject> l = new ArrayList<RefObject>();
		final IMDFModelBridge bridge = src.mdfGetOutermostPackage().getBridge();
		final EnumSet<MDFAccessUtility.Lock> lockModeForThat;

		if(!linkedTo.isEmpty()) {
			lockModeForThat = MDFAccessUtility.getLocksForRole(bridge, src, linkedTo.get(0), roleName);
		} else {
			lockModeForThat = MDFAccessUtility.getLocksForRoleName(bridge, src, roleName);
		}
		if(lockModeForThat.contains(MDFAccessUtility.Lock.SOURCE)) {
			l.add(src);
		}
		if(lockModeForThat.contains(MDFAccessUtility.Lock.TARGET)) {
			l.addAll(linkedTo);
		}
		return l;
	}
}
