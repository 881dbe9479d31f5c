package vellavex.mdf.util.filter;

import vellavex.utilities.collections.HashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.jmi.reflect.RefObject;

/**
 * 
 * Base class for filter tools of element lists <br>
 * Provides the elements of a list that are processed through an ordered list of filter
 * extensions.
 * 
 * 
 * 
 * @param <T> type of the processed elements
 */
public abstract class AbstractRefObjectFilter<T> {

    /**
     * The filter extensions, applied in list order.
     */
    protected List<IFilterExtension> _filters;
    private List<T> filteredElements;
    private List<T> sourceElements;
    /**
     * Shared by all filter extensions across every call on this instance.
     */
    private Set<RefObject> visitedObjects;
    /**
     * Position in the source list where the next call resumes.
     */
    private int sourceIndex;

    /**
     * fill the initial filter list.
     * 
     * @param pFilters list from the factory method
     * @param pElementList list from the factory
     */
    public AbstractRefObjectFilter(List<IFilterExtension> pFilters, List<T> pElementList) {
        super();
        this._filters = new ArrayList<IFilterExtension>();
        this.sourceIndex = 0;
        this.filteredElements = new ArrayList<T>();
        // Copies the given filters so later additions do not affect the caller's list.
        this._filters.addAll(pFilters);
        this.sourceElements = pElementList;
        this.visitedObjects = new HashSet<RefObject>();
    }

    /**
     * customization point. Processes one source element.
     * 
     * @param pInput
     * @return the processed element, or <code>null</code> to drop it.
     */
    protected abstract T execute(T pInput);

    /**
     * Runs filters in order, each on the previous result; the first null drops the object and
     * skips the rest.
     */
    protected RefObject filter(RefObject pInput) {
        RefObject filterResult = pInput;
        for (IFilterExtension filter : _filters) {
            RefObject saveResult = filter.filter(filterResult, visitedObjects);
            if (saveResult == null) {
                filterResult = null;
                break;
            } else if (saveResult != filterResult) {
                filterResult = saveResult;
            }
        }
        return filterResult;
    }

    /**
     * Process the backing list until the filtered list holds <code>pLimit</code> elements or the
     * source list is exhausted. Repeated calls continue where the previous call stopped.
     * 
     * @param pLimit maximum number of returned elements
     * @return filtered elements
     */
    public List<T> getFilteredElements(int pLimit) {
        // Reopens the iterator at the saved index, so a source list changed between calls may skip
        // or repeat elements.
        ListIterator<T> sourceIterator = this.sourceElements.listIterator(sourceIndex);
        int previousSize = filteredElements.size();
        while (filteredElements.size() < pLimit && sourceIndex < sourceElements.size()
                && sourceIterator.hasNext()) {
            T next = sourceIterator.next();
            // Saved before execute, so an element is consumed even if execute throws.
            sourceIndex = sourceIterator.nextIndex();
            T filterResult = execute(next);
            if (filterResult != null) {
                this.filteredElements.add(filterResult);
            }
        }
        if (filteredElements.size() > previousSize) {
            this.filteredElements = filterAdditional(filteredElements);
        }
        // Already collected elements count toward the limit, so a smaller limit than before
        // returns only a prefix.
        int subListLimit = filteredElements.size() > pLimit ? pLimit : filteredElements.size();
        // Returns a view backed by the internal list; it changes on later calls.
        return filteredElements.subList(0, subListLimit);
    }

    /**
     * Hook run only when new elements were added; its result replaces the internal list.
     */
    protected List<T> filterAdditional(List<T> pFilteredElements) {
        return pFilteredElements;
    }

    public List<T> getFilteredElements() {
        // Limit equals the source size, so all remaining elements are processed.
        return getFilteredElements(sourceElements.size());
    }

    public List<T> getUnfilteredElements() {
        return Collections.unmodifiableList(this.sourceElements);
    }

    public void addFilterExtension(IFilterExtension pFilter) {
        this._filters.add(pFilter);
    }
}
