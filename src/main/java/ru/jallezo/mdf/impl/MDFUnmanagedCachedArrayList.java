package ru.jallezo.mdf.impl;

import java.util.AbstractList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;

/**
 * Unmanaged list for large relation ends (beyond {@link MDFListImpl#SWITCH_THRESHOLD}): it keeps
 * the elements in the list it was created over and, beside it, a count of each element, so that
 * contains, indexOf of absent elements and remove of absent elements need no scan of the list.
 * {@link #destroy()} hands the plain list back when the list shrinks again.
 */
public class MDFUnmanagedCachedArrayList<T_Element> extends AbstractList<T_Element>
        implements IModificationCountProvidable<T_Element>, RandomAccess {

    /**
     * The list holding the elements in order.
     */
    private IModificationCountProvidable<T_Element> elements;

    /**
     * How often each element is held in the list.
     */
    private Map<Object, int[]> counts;

    /**
     * Takes over the given list: it holds the elements from now on, and must not be changed
     * through any other reference until {@link #destroy()} returns it.
     */
    public MDFUnmanagedCachedArrayList(IModificationCountProvidable<T_Element> list) {
        this.elements = list;
        // Twice the size, at least 16, so counting the initial elements causes no rehash at the
        // default load factor; 1000 elements give room for 2000.
        this.counts = new HashMap<Object, int[]>(Math.max(16, list.size() * 2));
        for (T_Element element : list) {
            count(element);
        }
    }

    private void count(Object element) {
        // A one-slot array is a mutable counter, so an increment needs no second put.
        int[] c = counts.get(element);
        if (c == null) {
            counts.put(element, new int[]{1});
        } else {
            c[0]++;
        }
    }

    private void uncount(Object element) {
        int[] c = counts.get(element);
        if (c != null) {
            // Entries go at zero so that containsKey alone answers contains; uncounting an element
            // never counted does nothing.
            if (--c[0] <= 0) {
                counts.remove(element);
            }
        }
    }

    /**
     * Returns the plain list with the current elements and drops the cache. This list must not be
     * used afterwards.
     */
    public IModificationCountProvidable<T_Element> destroy() {
        IModificationCountProvidable<T_Element> result = elements;
        // After this, every method throws NullPointerException.
        elements = null;
        counts = null;
        return result;
    }

    @Override
    public T_Element get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public T_Element set(int index, T_Element element) {
        // No modCount change: replacing an element is not a structural change for iterators.
        T_Element old = elements.set(index, element);
        uncount(old);
        count(element);
        return old;
    }

    @Override
    public void add(int index, T_Element element) {
        elements.add(index, element);
        count(element);
        modCount++;
    }

    @Override
    public boolean add(T_Element element) {
        elements.add(element);
        count(element);
        modCount++;
        return true;
    }

    @Override
    public T_Element remove(int index) {
        T_Element old = elements.remove(index);
        uncount(old);
        modCount++;
        return old;
    }

    @Override
    public boolean remove(Object element) {
        // Only absent elements skip the scan; present ones are still found by a linear indexOf.
        if (!counts.containsKey(element)) {
            return false;
        }
        // Goes through remove(int) so that the count and modCount are updated too.
        remove(elements.indexOf(element));
        return true;
    }

    @Override
    public boolean contains(Object element) {
        return counts.containsKey(element);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        for (Object element : collection) {
            if (!counts.containsKey(element)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int indexOf(Object element) {
        // A present element still costs a linear scan.
        return counts.containsKey(element) ? elements.indexOf(element) : -1;
    }

    @Override
    public int lastIndexOf(Object element) {
        return counts.containsKey(element) ? elements.lastIndexOf(element) : -1;
    }

    @Override
    public void clear() {
        // The counts are cleared with the elements so both stay in step.
        elements.clear();
        counts.clear();
        modCount++;
    }

    @Override
    public Object[] toArray() {
        return elements.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return elements.toArray(a);
    }

    @Override
    public int getModCount() {
        // Counts only the changes made through this wrapper, starting at 0, not those of the
        // wrapped list.
        return modCount;
    }

    @Override
    public void trimToSize() {
        elements.trimToSize();
    }

    /**
     * Not supported, as for {@link MDFUnmanagedArrayList}.
     */
    @Override
    public List<T_Element> subList(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException();
    }
}
