package almeRel;

import java.util.NoSuchElementException;

import ru.jallezo.mdf.impl.MDFFeatureListImpl;
import ru.jallezo.mdf.impl.MDFFeatureListIterator;

/**
 * Hides elements that the list reports as inaccessible. The next element and the previous element
 * are each looked ahead and cached.
 */
public class AccessibleFeatureIterator extends MDFFeatureListIterator
{
    private Object nextObject;

    private boolean nextCached = false;

    private Object previousObject;

    private boolean previousCached = false;

    /**
     * Counts only the elements returned, so the indices ignore skipped inaccessible elements and
     * need no calls on the list.
     */
    private int nextIndex = 0;

    /**
     * Constructs an iterator in a list for a given feature.
     * 
     * @param mdfFeatureList to iterate
     * @param modCount passed on to the underlying iterator
     */
    public AccessibleFeatureIterator(MDFFeatureListImpl mdfFeatureList, int modCount)
    {
        super(mdfFeatureList, modCount);
    }

    @Override
    public boolean hasNext()
    {
        if (nextCached)
        {
            return true;
        }
        else
        {
            return advanceNext();
        }
    }

    @Override
    public boolean hasPrevious()
    {
        if (previousCached)
        {
            return true;
        }
        else
        {
            return advancePrevious();
        }
    }

    @Override
    public Object next()
    {
        if (!nextCached && !advanceNext())
        {
            throw new NoSuchElementException();
        }
        // The index changes only after an element is sure to exist, so a failed next leaves it as
        // it was.
        nextIndex++;
        Object current = nextObject;
        // For the next instance the object has to be retrieved again.
        clearNext();
        return current;
    }

    @Override
    public int nextIndex()
    {
        // This will need no calls on the underlying MDFFeatureList.
        return nextIndex;
    }

    @Override
    public Object previous()
    {
        if (!previousCached && !advancePrevious())
        {
            throw new NoSuchElementException();
        }
        nextIndex--;
        Object current = previousObject;
        // For the next instance the object has to be retrieved again.
        clearPrevious();
        return current;
    }

    @Override
    public int previousIndex()
    {
        // This will need no calls on the underlying MDFFeatureList.
        return nextIndex - 1;
    }

    private void clearNext()
    {
        nextObject = null;
        nextCached = false;
    }

    private boolean advanceNext()
    {
        // The underlying cursor has moved past the cached previous element. Going forward must
        // first step over it, which the recursive call does; then the search starts again from
        // there.
        if (previousCached)
        {
            // Reset the existence of a previous object and get it again at the next position.
            clearPrevious();
            if (!advanceNext())
            {
                // next does not exist anymore
                return false;
            }

            // If the previous object was de- or unaccessible it is clear now. The existence of
            // objects is now fully known at the next position.
            clearNext();
        }
        Object nextObject = null;
        // Get objects as long as the objects are not accessible
        do
        {
            // Inaccessible elements are skipped. If none of the remaining elements is accessible,
            // the iterator reports that it has no next element.
            if (super.hasNext())
            {
                nextObject = super.next();
            }
            else
            {
                // The end of the list is reached without an accessible instance.
                return false;
            }
        }
        while (!_actualListToIterate.isObjectAccessible(nextObject));
        this.nextObject = nextObject;
        nextCached = true;
        // The next object is now gathered and stored.
        return true;
    }

    private void clearPrevious()
    {
        previousObject = null;
        previousCached = false;
    }

    private boolean advancePrevious()
    {
        // The mirror image of advanceNext: the cached next element is consumed first, so that the
        // underlying cursor lines up before searching backwards.
        if (nextCached)
        {
            // Reset the existence of a next object and get it again at the previous position.
            clearNext();
            if (!advancePrevious())
            {
                // previous does not exist anymore
                return false;
            }

            // If the next object was de- or unaccessible it is clear now. The existence of
            // objects is now fully known at the previous position.
            clearPrevious();
        }
        Object previousObject = null;
        // Get objects as long as the objects are not accessible
        do
        {
            if (super.hasPrevious())
            {
                previousObject = super.previous();
            }
            else
            {
                // The start of the list is reached without an accessible instance.
                return false;
            }
        }
        while (!_actualListToIterate.isObjectAccessible(previousObject));
        this.previousObject = previousObject;
        previousCached = true;
        // The previous object is now gathered and stored.
        return true;
    }
}
