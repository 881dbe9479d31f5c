package ru.jallezo.mdf.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ArrayList, die das Fail Fast Verhalten "ein wenig" kontrolliert. Bei
 * subList() krachts!
 */
public class MDFUnmanagedArrayList<T_Element> extends ArrayList<T_Element> implements IModificationCountProvidable<T_Element> {
    private static final long	serialVersionUID	= 3800992903383626254L;

    /**
     * Default constructor.
     */
    public MDFUnmanagedArrayList() {
        super();
    }

    /**
     * Constructs a list containing the elements of the specified collection, in the
     * order they are returned by the collection's iterator.
     *
     * @param c the collection whose elements are to be placed into this list.
     */
    public MDFUnmanagedArrayList(Collection<? extends T_Element> c) {
        super(c);
    }

    /**
     * Constructs an empty list with the specified initial capacity.
     *
     * @param initialCapacity the initial capacity of the list
     * @exception IllegalArgumentException if the specified initial capacity
     * is negative
     */
    public MDFUnmanagedArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public int getModCount() {
        // This is the inherited counter, which ArrayList increments on structural changes.
        return modCount;
    }

    @Override
    public List<T_Element> subList(int fromIndex, int toIndex) {
        // Always throws, so any code that relies on List.subList, such as range views, fails on
        // this class.
        throw new UnsupportedOperationException();
    }
}
