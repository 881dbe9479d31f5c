package ru.jallezo.mdf.impl;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.jmi.reflect.RefClass;

/**
 * A read-only union of refAllOfClass() over the given classes. Only the class list is copied.
 * size, contains and iteration query the extents on every call, so they follow model changes.
 */
@SuppressWarnings("unchecked")
public class MDFAllTypeCollection implements Collection {
	
	private final List classes;
	private List snapshot = null;
	
	public MDFAllTypeCollection(List classes) {
		this.classes = new ArrayList(classes);
	}

	@Override
	public int size() {
		// Sums the extent sizes. An object returned by two classes is counted twice.
		int toRet = 0;
		for (Iterator iter = classes.iterator(); iter.hasNext();) {
			RefClass rc = (RefClass) iter.next();
			toRet += rc.refAllOfClass().size();
		}
		return toRet;
	}

	@Override
	public boolean isEmpty() {
		if (size() == 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean contains(Object o) {
		for (Iterator iter = classes.iterator(); iter.hasNext();) {
			RefClass rc = (RefClass) iter.next();
			if (rc.refAllOfClass().contains(o)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Iterator iterator() {
		return new AllInstancesIterator();
	}

	@Override
	public Object[] toArray() {
		List allTypeCollections = new ArrayList(classes.size());
		// get a snapshot of all the collections
		for (Iterator iter = classes.iterator(); iter.hasNext();) {
			RefClass rc = (RefClass) iter.next();
			Collection col = rc.refAllOfClass();
			// For this collection type, the array is filled from getCollection() rather than from
			// the wrapper.
			if (col instanceof MDFRestrictedUnmodifiableLiveCol) {
				allTypeCollections.add(((MDFRestrictedUnmodifiableLiveCol) col).getCollection());
			} else {
				allTypeCollections.add(col);
			}
		}
		// find out our number of elements
		int numElements = 0;
		for (Iterator iter = allTypeCollections.iterator(); iter.hasNext();) {
			Collection col = (Collection) iter.next();
			numElements += col.size();
		}
		// create our new Array
		Object[] toRet = new Object[numElements];
		// and add the objects to it
		int addIdx = 0;
		for (Iterator iter = allTypeCollections.iterator(); iter.hasNext();) {
			Collection col = (Collection) iter.next();
			for (Iterator iterator = col.iterator(); iterator.hasNext();) {
				Object object = iterator.next();
				toRet[addIdx] = object;
				addIdx++;
			}
		}
		return toRet;
	}

	/**
	 * see {@link Collection#toArray(Object[])}
	 */
	@Override
	public Object[] toArray(Object[] arrayToFill) {
		// As Collection.toArray requires, an array that is too small is replaced by a new one of
		// the same component type. size() is recomputed on each call here.
		if (arrayToFill.length < this.size()){
            arrayToFill = (Object[])Array.newInstance(arrayToFill.getClass().getComponentType(), this.size());
        }
		int addIdx = 0;
		for (Iterator iter = iterator(); iter.hasNext();) {
			Object nextObject = iter.next();
			arrayToFill[addIdx] = nextObject;
			addIdx++;
		}
		// As Collection.toArray requires, the slot after the last element is set to null to mark
		// the end.
		if (arrayToFill.length > this.size()) {
			arrayToFill[this.size()] = null;
		}
		return arrayToFill;
	}

	/**
	 * see {@link Collection#containsAll(Collection)}
	 */
	@Override
	public boolean containsAll(Collection col) {
		// Each element here removes every matching occurrence from the copy. So a value listed
		// twice in col counts as contained if it occurs here once.
		Collection colCopy = new ArrayList(col);
		for (Iterator iter = iterator(); iter.hasNext();) {
			Object o = iter.next();
			while (colCopy.remove(o)) {
				// remove every occurrence of o
			}
		}
		if (colCopy.size() == 0) {
			return true;
		}
		return false;
	}

    /**
     * equals() according to the contract of {@link Collection#equals(Object)}
     */
	@Override
	public boolean equals(Object o) {
		if (o == this){
            return true;
        }

        if (!(o instanceof java.util.Collection)){
            return false;
        }

        //compare the entries
        Iterator e1 = iterator();
        Iterator e2 = ((Collection) o).iterator();

        while (e1.hasNext() && e2.hasNext()) {
            Object o1 = e1.next();
            Object o2 = e2.next();
            if (!((o1 == null) ? (o2 == null) : o1.equals(o2))){
                return false;
            }
        }
        return !(e1.hasNext() || e2.hasNext());
	}

	/**
	 * Not supported, throws {@link UnsupportedOperationException}
	 */
	@Override
	public boolean add(Object o) {
		throw new UnsupportedOperationException("Method add() not supported.");
	}

	/**
	 * Not supported, throws {@link UnsupportedOperationException}
	 */
	@Override
	public boolean remove(Object o) {
		throw new UnsupportedOperationException("Method remove() not supported.");
	}

	/**
	 * Not supported, throws {@link UnsupportedOperationException}
	 */
	@Override
	public boolean addAll(Collection c) {
		throw new UnsupportedOperationException("Method addAll() not supported.");
	}

	/**
	 * Not supported, throws {@link UnsupportedOperationException}
	 */
	@Override
	public boolean removeAll(Collection c) {
		throw new UnsupportedOperationException("Method removeAll() not supported.");
	}

	/**
	 * Not supported, throws {@link UnsupportedOperationException}
	 */
	@Override
	public boolean retainAll(Collection c) {
		throw new UnsupportedOperationException("Method retainAll() not supported.");
	}

	/**
	 * Not supported, throws {@link UnsupportedOperationException}
	 */
	@Override
	public void clear() {
		throw new UnsupportedOperationException("Method clear() not supported.");
	}

    /**
     * Walks the classes in list order and fetches each extent only when the previous one is used
     * up. Empty extents are skipped.
     */
    final class AllInstancesIterator implements Iterator {
    	private Iterator iter = null;
        private final Iterator classIterator;
        
        public AllInstancesIterator(){
        	classIterator = classes.iterator();
        }
        
        @Override
		public Object next(){
        	// hasNext moves on past empty extents, so iter is positioned before next reads from
        	// it.
        	if(hasNext()){
        		return iter.next();
        	}else{
        		throw new NoSuchElementException();
        	}
        }
        
        @Override
		public boolean hasNext(){
        	if((iter != null) && (iter.hasNext())){
    			// this is the ordinary case
        		// the iter contains further objects
    			return true;
    		}else{
    			// init new iterator
    			// but first check to be sure there is a next elem
    			while(classIterator.hasNext()){
    				iter = ((RefClass) classIterator.next()).refAllOfClass().iterator();
    				if(iter.hasNext()){
    					return true;
    				}
    			}
    			// no further non-empty instances
    			return false;
    		}
        }

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Method remove() not supported.");			
		}
    }
}
