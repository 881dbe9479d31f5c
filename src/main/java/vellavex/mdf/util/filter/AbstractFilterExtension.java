package vellavex.mdf.util.filter;

import java.util.Set;

import javax.jmi.reflect.RefObject;

/**
 * Filter extension that does not need the visited objects.
 */
public abstract class AbstractFilterExtension implements IFilterExtension {

    @Override
    public RefObject filter(RefObject pObject, Set<RefObject> pVisitedObjects) {
        // The visited objects are dropped, so subclasses cannot see repeats or cycles through
        // them.
        return filter(pObject);
    }

    /**
     * @return the object to go on with, or null to filter the object out.
     */
    protected abstract RefObject filter(RefObject pObject);
}
