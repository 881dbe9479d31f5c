package vellavex.mdf.util.filter;

import javax.jmi.reflect.RefObject;

/**
 * Filter extension that only checks objects: valid objects pass unchanged, others are filtered
 * out.
 */
public abstract class AbstractJustCheckingFilterExtension extends AbstractFilterExtension {

    @Override
    protected RefObject filter(RefObject pObject) {
        // The object is never replaced: the result is the input itself or null.
        return isValid(pObject) ? pObject : null;
    }

    /**
     * @return true if the object passes the filter.
     */
    protected abstract boolean isValid(RefObject pObject);
}
