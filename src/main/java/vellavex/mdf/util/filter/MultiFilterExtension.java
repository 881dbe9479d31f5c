package vellavex.mdf.util.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import javax.jmi.reflect.RefObject;

/**
 * The {@link IFilterExtension#filter(RefObject, Set)} method delegates to the registered
 * {@link IFilterExtension}s in the order of registering. Each one receives the original object.
 * 
 * <ul>
 * <li>{@link MultiFilterExtension#filter(RefObject, Set)} returns <code>null</code> on the first
 * <code>null</code> response</li>
 * <li>Otherwise the value of the last registered {@link IFilterExtension} is returned.</li>
 * </ul>
 */
public class MultiFilterExtension implements IFilterExtension {

    private Collection<IFilterExtension> filters;

    /**
     * construct an empty filter - consider it as pass-filter
     */
    public MultiFilterExtension() {
        super();
        this.filters = new ArrayList<IFilterExtension>();
    }

    public void addFilter(IFilterExtension pFilter) {
        this.filters.add(pFilter);
    }

    @Override
    public RefObject filter(RefObject pObject, Set<RefObject> pVisitedObjects) {
        RefObject result = pObject;
        for (IFilterExtension filter : filters) {
            // Every filter gets the original object, not the previous filter's result.
            result = filter.filter(pObject, pVisitedObjects);
            if (result == null) {
                return null;
            }
        }
        // With no filters the input passes unchanged; otherwise the last filter's result is
        // returned.
        return result;
    }

}
