package vellavex.mdf.util.filter;

import vellavex.utilities.collections.HashSet;

import java.util.Set;

import javax.jmi.reflect.RefObject;

/**
 * Filters out objects that already passed this filter once.
 */
public class DuplicateFilter implements IFilterExtension {

	/**
	 * Kept per instance and never cleared, so an object passes only once over the filter's
	 * lifetime.
	 */
	private Set<RefObject> seenObjects = new HashSet<RefObject>();

	@Override
	public RefObject filter(RefObject pObject, Set<RefObject> pVisitedObjects) {
		if (seenObjects.contains(pObject)) {
			return null; // filter out
		} else {
			seenObjects.add(pObject);
			return pObject;
		}
	}

}
