package almeRel;

import com.elredor.generalStore.utilities.ICollectionFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This is a collection that automatically filters the content of a backing
 * collection.
 * <br>
 * This is a kind of <i>window</i> on that collection, so changes are reflected instantly!
 * </br>
 * This means each iterator request will be filtered, as well as all content
 * functions like {@link List#contains}, {@link List#size}, {@link Collection#isEmpty()} or so.
 */
public class FilteredCollection<T_Element, T_Inner> implements Collection<T_Element> {

    private final ICollectionFilter filter;
    private final Collection<T_Inner> backing;

	private Class<T_Element> _type;
	private Class<T_Inner> innerType;

    /**
	 * This creates a new filtered collection.
    * @param backingCol The initial backing collection.
    * @param f The filter to be applied.
    */
    public FilteredCollection(Class<T_Element> type, Class<T_Inner> innerType, Collection<T_Inner> backingCol, ICollectionFilter f) {
        this.backing = backingCol;
        this.filter = f;

        _type = type;
		this.innerType = innerType;
    }

    /**
     * Get the number of objects that pass the filter.
     * @return The filtered size.
     */
    public int size() {
        // Walks the whole backing collection on every call, so the cost is linear in the backing
        // size, not the filtered size.
        int ret = 0;
        for (Object o : backing) {
            if (filter.passes(o)) ret++;
        }
        return ret;
    }

    /**
     * Check whether any object passes.
     * @return True if no object is passing the filter, false otherwise.
     */
    public boolean isEmpty() {
        // Goes through size(), so even a non-empty result scans every backing element.
        if (size() == 0) return true;
        return false;
    }

    /**
     * Check whether an object is in this collection <u>and</u> will be not filtered.
     * @param o The object to be tested.
     * @return True if the object is in the collection and passes the filtering, false otherwise.
     */
    public boolean contains(Object o) {
        if (backing.contains(o) && filter.passes(o)) return true;
        return false;
    }

    /**
     * Creates a new iterator of this collection.
     * @return A new iterator based on {@link FilteredIterator}.
     */
    public Iterator<T_Element> iterator() {
        return new FilteredIterator<T_Element>(_type, backing.iterator(), filter);
    }

    /**
     * Creates an array of objects in correct order.
     * @return An array of all objects that passes the filter.
     */
    public Object[] toArray() {
        // backing.size() is only a capacity upper bound; the list holds just the passing elements.
        List<T_Inner> ret = new ArrayList<T_Inner>(backing.size());
        for (Object o : this) {
            ret.add((T_Inner)o);
        }
        return ret.toArray();
    }

    public <T> T[] toArray(T[] array) {
        List<T_Element> ret = new ArrayList<T_Element>(backing.size());
        for (Object o : this) {
            ret.add((T_Element)o);
        }
        return ret.toArray(array);
    }

    /**
     * Add a new object to the backing collection.
     * @param e The object to be added.
     * @return True if the object could be added, false otherwise.
     */
    public boolean add(T_Element e) {
        // innerType.cast throws ClassCastException for a value that is not a T_Inner. An added
        // element that fails the filter is stored but stays invisible through this view.
        return backing.add(innerType.cast(e));
    }

    /**
     * Remove any object from the backing collection.
     * @param o The object to be removed.
     * @return True if the object was removed, false otherwise.
     */
    public boolean remove(Object o) {
        // remove, containsAll, removeAll, retainAll and clear act on the unfiltered backing
        // collection. containsAll can therefore be true where contains is false, and clear also
        // drops hidden elements.
        return backing.remove(o);
    }

    /**
     * Check whether all objects in a given collection exist in the backing collection.
     * @param clctn The collection to be tested.
     * @return True if all objects exist, false otherwise.
     */
    public boolean containsAll(Collection<?> clctn) {
        return backing.containsAll(clctn);
    }

    /**
     * Add all objects in a collection to the backing collection.
     * @param clctn The collection to be added.
     * @return True if the backing collection changed, false otherwise.
     */
    public boolean addAll(Collection<? extends T_Element> clctn) {
        boolean ret = false;
        for (Object o : clctn) {
            // |= keeps adding after the first success; the result is true if any single add
            // changed the backing collection.
            ret |= backing.add(innerType.cast(o));
        }
        return ret;
    }

    /**
     * Remove all objects in a collection from the backing collection.
     * @param clctn The collection to be removed.
     * @return True if the backing collection changed, false otherwise.
     */
    public boolean removeAll(Collection<?> clctn) {
        return backing.removeAll(clctn);
    }

    /**
     * Retains only the objects of the backing collection that are in a given collection.
     * @param clctn The collection to be intersected with.
     * @return True if the backing collection changed, false otherwise.
     */
    public boolean retainAll(Collection<?> clctn) {
        return backing.retainAll(clctn);
    }

    /**
     * Clear the backing collection.
     */
    public void clear() {
        backing.clear();
    }
}
