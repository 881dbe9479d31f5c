package vellavex.mdf.mdfdeltamodel.replace;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFFeaturedImpl;

/**
 * With this handler, the replace transformation removes relation targets of replaced objects
 * which are not contained in the relation targets of the base object.
 */
public class DeleteDeletedRelationsHandler {
	
	/**
	 * Remove all feature targets of replaceObject (or set them to null) if not contained in <code>targets</code> as it represents the
	 * set of relation targets of the base object for the object to be replaced.
	 * @param targets The relation targets of the replace process
	 * @param allReplacedObjects All objects for which this is run
	 */
	public static void deleteDeletedRelations(Collection<MDFReplaceTransformationRelationWrapper> targets, Collection<MDFObject> allReplacedObjects) {
		// Objects with no wrapper whose source equals them are left untouched.
		for (MDFObject replaceObject : allReplacedObjects) {
			// get target store of this object
			MDFReplaceTransformationRelationWrapper targetWrapper = null;
			// Linear search, so the cost grows with targets times objects. Only the first wrapper
			// with a matching source is used.
			for (MDFReplaceTransformationRelationWrapper create2DeleteTarget : targets) {
				MDFObject source = create2DeleteTarget.getSource();
				if (source.equals(replaceObject)) {
					targetWrapper = create2DeleteTarget;
					break;
				}
			}
			
			if (targetWrapper != null) {
				// go through all relations
				List<String> allReferenceRoleNames = MDFObjectUtil.getAllReferenceRoleNames(replaceObject);
				for (Object o : allReferenceRoleNames) {
					// Entries that are not Strings are skipped.
					if (!(o instanceof String)) {
						continue;
					}
					String roleName = (String) o;
					
					// current targets of this relation
					Object targetObject = replaceObject.mdfGetValue(roleName);
					// targets of this relation in base case
					List<MDFObject> relation2Targets = targetWrapper.getTargetsOfRelation(roleName);

					if (isCollectionFeature(replaceObject, roleName)) {
						// collection feature -> relation to many => remove non-contained objects from targetObject collection
						Collection<MDFObject> toDelete = new ArrayList<MDFObject>();
						// A collection-typed role whose value is not a Collection is left as it
						// is.
						if (targetObject instanceof Collection<?>) {
							Collection<?> targetCollection = (Collection<?>) targetObject;
							// fill toDelete list with targets of the relation for replaceObject, which are not contained in the base case
							for (Object target : targetCollection) {
								if (!relation2Targets.contains(target)) {
									toDelete.add((MDFObject) target);
								}
							}
							// delete objects in toDelete list from current targetObject collection
							for (MDFObject object : toDelete) {
								targetCollection.remove(object);
							}
						}
					} else {
						// there is only one target of the relation => if the target is not contained in the targetStore (will at most contain one entry), it will be set to null
						// there is a relation, but it should be deleted (not contained in targetStore entry)
						if (!relation2Targets.contains(targetObject)) {
							replaceObject.mdfSetValue(roleName, null);
						}
					}
				}
			}
		}
	}

	private static boolean isCollectionFeature(MDFObject object, String roleName) {
        MDFFeaturedImpl featureImpl = (MDFFeaturedImpl) object;
        Class<?> type = featureImpl.mdfGetFeatureType(roleName);
        // Only these exact declared types count as many-valued. Subtypes such as ArrayList would
        // be treated as single-valued.
        return type == List.class || type == Set.class || type == Collection.class; 
	}
}
