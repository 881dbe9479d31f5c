/*
 * Presents a read-only collection that, while a scope or rights management is active on the
 * outermost package, shows only the elements the caller may see. Each public query first asks
 * isAccessRestrictedList; if neither mode is on, it delegates to the unfiltered parent view.
 * Otherwise size, isEmpty, toArray and getCollection work on a filtered collection built by
 * getAccessibleElements. The iterator filters lazily over the internal set through
 * RestrictedAccessIterator. Visibility is decided per element by isObjectAccessible.
 */
package ru.jallezo.mdf.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;

public class MDFRestrictedUnmodifiableLiveCol extends MDFUnmodifiableLiveCol {

    private final MDFOutermostPackage outermostPackage;

    public MDFRestrictedUnmodifiableLiveCol(Collection innerCol, MDFOutermostPackage outermostPackage) {
        super(innerCol);
        this.outermostPackage = outermostPackage;
    }

    @Override
    public Iterator iterator() {

        // The mode is checked again on every call, so the same instance can switch between
        // filtered and unfiltered behaviour.
        if (!isAccessRestrictedList()) {
            return super.iterator();
        }
        return new RestrictedAccessIterator(getInternalSet().iterator());
    }

    @Override
    public boolean isEmpty() {
        if (!isAccessRestrictedList()) {
            return super.isEmpty();
        }

        // Builds the whole filtered collection just to test for emptiness.
        return getAccessibleElements().isEmpty();
    }

    @Override
    public int size() {

        if (!isAccessRestrictedList()) {
            return super.size();
        }
        // Walks every element of the internal set on each call; internalElementCount gives the raw
        // count instead.
        return getAccessibleElements().size();
    }

    protected boolean isAccessRestrictedList() {

        // Filtering applies when either mode is on; only with both off does the class act like its
        // parent.
        if (!outermostPackage.getMdfScopeHandler().isScopeActive() && !outermostPackage.isRightsManagementActive())
            return false;
        else
            return true;
    }

    protected boolean isObjectAccessible(MDFObject object) {

        boolean result = true;

        // Scope Check
        if (!object.mdfIsInScope() && !object.mdfIsInScopeBoundary()) {
            result = false;
        } else if (!object.hasReadAccess()) {
            result = false;
        }

        return result;
    }

    public int internalElementCount() {
        return super.size();
    }

    @Override
    public Object[] toArray() {

        if (!isAccessRestrictedList()) {
            return super.toArray();
        }
        else {
            return getAccessibleElements().toArray();
        }
    }

    @Override
    public Object[] toArray(Object a[]) {

        if (!isAccessRestrictedList()) {
            return super.toArray(a);
        }
        else {
            return getAccessibleElements().toArray(a);
        }

    }

    public Collection<?> getCollection() {
        
    	// Unrestricted callers get this live view; restricted callers get the result of
    	// getAccessibleElements, a separate list unless every element is visible.
    	if(!isAccessRestrictedList()) {
    		return this;
    	} else {
    		return getAccessibleElements();
    	}

    }
    
    private Collection<?> getAccessibleElements() {
		
		Set inputList = super.getInternalSet();
		Collection list = inputList;
		
		if (isAccessRestrictedList() && !inputList.isEmpty()) {
			
			list = null;
			
			Iterator iterator = inputList.iterator();
			while (iterator.hasNext()) {
				
				Object object = iterator.next();
				
				// Every element must be an MDFObject, or this cast throws ClassCastException.
				if (isObjectAccessible((MDFObject)object)) {
					
					if (list == null) {
						
						list = new ArrayList();
					}
					
					list.add(object);
				}
			}
			
			// Example: for the set {A, B, C} with B hidden, the result is the new list [A, C]. If
			// all three are visible, the internal set itself is returned. If none is visible, the
			// shared empty list is returned.
			if (list == null)
				list = Collections.EMPTY_LIST;
			else if (list.size() != inputList.size()) {
				
				;
			}
			else
				list = inputList;
		}
		
		return list;
	}

    /**
     * Skips hidden elements on demand, keeping at most one visible element buffered between
     * hasNext and next.
     */
    class RestrictedAccessIterator implements Iterator {


        private Object nextObject;
        private boolean hasBufferedNext = false;

        private int nextIndex = 0;

        private Iterator iterator;


        public RestrictedAccessIterator(Iterator fullIterator) {

            this.iterator = fullIterator;
        }

        /**
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext() {

            if (hasBufferedNext) {
                return true;
            }

            return advanceToNext();
        }

        /**
         * @see java.util.Iterator#next()
         */
        public Object next() {

            if (!hasBufferedNext) {
                if (!advanceToNext()) {
                    throw new NoSuchElementException();
                }
            }
            nextIndex++;
            Object toReturn = nextObject;
            // Clearing the buffer makes the next hasNext call advance the underlying iterator
            // again.
            clearNext();
            return toReturn;
        }


        private void clearNext() {

            nextObject = null;
            hasBufferedNext = false;
        }


        /**
         * Consumes hidden elements from the underlying iterator until it finds a visible one, or
         * returns false when the iterator is exhausted.
         */
        private boolean advanceToNext() {
            boolean foundOne = false;
            while (!foundOne) {
                if (!iterator.hasNext()) {
                    return false;
                }
                Object obj = iterator.next();
                if (isObjectAccessible((MDFObject)obj)) {
                    foundOne = true;
                    nextObject = obj;
                    hasBufferedNext = true;
                }
            }
            return true;
        }


        /**
         * @see java.util.Iterator#remove()
         */
        public void remove() {

            throw new UnsupportedOperationException(); // read only
        }


    }

}
