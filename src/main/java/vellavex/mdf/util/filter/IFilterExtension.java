package vellavex.mdf.util.filter;

import java.util.Set;

import javax.jmi.reflect.RefObject;

/**
 * One step of a filter chain over model objects.
 */
public interface IFilterExtension {

    /**
     * @param pObject the object to filter
     * @param pVisitedObjects objects already visited by the filter run, may be null
     * @return the object to go on with (the given one or a replacement), or null to filter the
     *         object out
     */
    RefObject filter(RefObject pObject, Set<RefObject> pVisitedObjects);
}
