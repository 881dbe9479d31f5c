package ru.jallezo.mdf.impl;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A read-only "live" collection, such as all instances of a class or all links of an association:
 * callers cannot change it, but the repository adds and removes elements through
 * {@link #internalAdd(Object)} and {@link #internalRemove(Object)}, and every holder sees those
 * changes. Elements are kept once each, in the order they were added.
 */
public class MDFUnmodifiableLiveCol extends AbstractCollection {

    private final Set internalSet;

    public MDFUnmodifiableLiveCol() {
        // A LinkedHashSet keeps insertion order and drops duplicates.
        internalSet = new LinkedHashSet();
    }

    /**
     * Starts with the elements of the given collection; later changes of that collection are not
     * seen.
     */
    public MDFUnmodifiableLiveCol(Collection innerCol) {
        // Twice the size, at least 16, so copying in the elements causes no rehash.
        internalSet = new LinkedHashSet(Math.max(16, innerCol.size() * 2));
        internalSet.addAll(innerCol);
    }

    /**
     * The set behind this collection, with all elements.
     */
    protected Set getInternalSet() {
        // This set can be changed directly, which bypasses the read-only view; subclasses must
        // keep holders in mind.
        return internalSet;
    }

    public void internalAdd(Object element) {
        // Adding an element already held neither duplicates it nor moves it in the order.
        internalSet.add(element);
    }

    public void internalRemove(Object element) {
        internalSet.remove(element);
    }

    @Override
    public Iterator iterator() {
        // Iterates the live set, so an internalAdd or internalRemove during iteration makes next()
        // fail fast with ConcurrentModificationException.
        final Iterator inner = internalSet.iterator();
        return new Iterator() {
            public boolean hasNext() {
                return inner.hasNext();
            }

            public Object next() {
                return inner.next();
            }

            public void remove() {
                throw new UnsupportedOperationException(); // read only
            }
        };
    }

    @Override
    public int size() {
        return internalSet.size();
    }

    @Override
    public boolean isEmpty() {
        return internalSet.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return internalSet.contains(o);
    }

    @Override
    public Object[] toArray() {
        return internalSet.toArray();
    }

    @Override
    public Object[] toArray(Object[] a) {
        return internalSet.toArray(a);
    }

    /**
     * All mutators throw; the content changes only through internalAdd and internalRemove.
     */
    @Override
    public boolean add(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }
}
