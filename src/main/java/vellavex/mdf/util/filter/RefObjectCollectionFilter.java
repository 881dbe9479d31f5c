package vellavex.mdf.util.filter;

import java.util.Collections;
import java.util.List;

import javax.jmi.reflect.RefObject;

/**
 * Filters a list of model objects through a filter extension, on demand and in portions (see
 * {@link AbstractRefObjectFilter#getFilteredElements(int)}).
 */
public class RefObjectCollectionFilter extends AbstractRefObjectFilter<RefObject> {

    public RefObjectCollectionFilter(IFilterExtension pFilter, List<RefObject> pElements) {
        // The chain holds exactly this one extension, in a list that cannot be added to or
        // changed.
        super(Collections.singletonList(pFilter), pElements);
    }

    @Override
    protected RefObject execute(RefObject pInput) {
        // Each element is run through the filter chain of the superclass.
        return filter(pInput);
    }
}
