/*
 * A mutable window onto a contiguous range of an MDFFeatureListImpl, where view index i maps to
 * backing index _offset + i and every read or write is delegated there. The view keeps its own
 * size and a copy of the backing list's unmanaged modification count. Each operation compares that
 * copy with the live count and throws ConcurrentModificationException on a mismatch. Each write
 * through the view refreshes the copy, so the view's own changes never invalidate it. Iterators
 * and nested sub-lists reuse the same offset arithmetic.
 */
package almeRel;

import java.util.AbstractList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

import ru.jallezo.mdf.impl.MDFFeatureListImpl;

@SuppressWarnings("serial")
public class FeatureListView
    extends AbstractList<Object>
    implements RandomAccess
{
    private final MDFFeatureListImpl features;

    /**
     * Absolute start in the backing list, accumulated across nesting, e.g. a parent offset of 5
     * and a fromOffset of 2 give 7.
     */
    private final int _offset;

    /**
     * Changed only by writes through this view, so direct writes to the backing list leave it
     * stale; the mod-count check is what catches those.
     */
    private int _size;

    /**
     * fromOffset and toIndex are relative to the parent view, and the size is their difference,
     * e.g. subList(2, 6) gives 4 elements; no range check happens here because subList checks
     * before calling.
     */
    public FeatureListView(MDFFeatureListImpl er, int parentOffset, int fromOffset, int toIndex)
    {
        features = er;
        _offset = parentOffset + fromOffset;
        _size = toIndex - fromOffset;
        // Snapshot that every later checkForComodification compares against.
        modCount = features.getModCountOfUnmanagedList();
    }

    @Override
    public Object set(int index, Object element)
    {
        rangeCheck(index);
        checkForComodification();

        Object oldValue = features.set(_offset + index, element);
        // A backing write may raise its count, so the snapshot is refreshed; without this the next
        // call on the view would throw.
        modCount = features.getModCountOfUnmanagedList();
        return oldValue;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object get(int index)
    {
        rangeCheck(index);
        checkForComodification();
        return features.get(_offset + index);
    }

    @Override
    public int size()
    {
        checkForComodification();
        return _size;
    }

    @Override
    public void add(int index, Object element)
    {
        // Accepts index == _size, which appends at the end of the view.
        checkPositionIndex(index);
        checkForComodification();

        features.add(_offset + index, element);
        modCount = features.getModCountOfUnmanagedList();
        _size++;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object remove(int index)
    {
        rangeCheck(index);
        checkForComodification();
        Object result = features.remove(_offset + index);
        modCount = features.getModCountOfUnmanagedList();
        _size--;
        return result;
    }

    /**
     * The bounds are not checked here; AbstractList.clear calls this with 0 and size().
     */
    @Override
    protected void removeRange(int fromIndex, int toIndex)
    {
        checkForComodification();
        features.removeRange(_offset + fromIndex, _offset + toIndex);
        modCount = features.getModCountOfUnmanagedList();
        // The size shrinks by the range length, e.g. removing [1, 4) drops 3.
        _size -= (toIndex - fromIndex);
    }

    @Override
    public boolean addAll(Collection<? extends Object> c)
    {
        return addAll(_size, c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends Object> c)
    {
        checkPositionIndex(index);
        int cSize = c.size();
        // An empty collection returns false before the comodification check, so it succeeds even
        // on a stale view.
        if (cSize == 0)
        {
            return false;
        }

        checkForComodification();
        features.addAll(_offset + index, c);
        modCount = features.getModCountOfUnmanagedList();
        // cSize is read before delegating, so the growth matches the collection as it was passed
        // in.
        _size += cSize;
        return true;
    }

    @Override
    public Iterator<Object> iterator()
    {
        return listIterator();
    }

    @Override
    public ListIterator<Object> listIterator(final int index)
    {
        checkForComodification();
        checkPositionIndex(index);
        // The iterator indexes the backing list with this offset, but reads the view's _size live
        // in hasNext and next.
        final int offset = this._offset;

        return new ListIterator<Object>()
        {
            int cursor = index;

            int lastRet = -1;

            // The iterator keeps its own expected count, separate from the view's modCount, so it
            // also detects changes made through the view by other means.
            int expectedModCount = features.getModCountOfUnmanagedList();

            public boolean hasNext()
            {
                return cursor != _size;
            }

            @SuppressWarnings("unchecked")
            public Object next()
            {
                checkForComodification();
                int i = cursor;
                if (i >= _size)
                    throw new NoSuchElementException();
                cursor = i + 1;
                // lastRet records which element remove or set will act on.
                return features.get(offset + (lastRet = i));
            }

            public boolean hasPrevious()
            {
                return cursor != 0;
            }

            @SuppressWarnings("unchecked")
            public Object previous()
            {
                checkForComodification();
                int i = cursor - 1;
                if (i < 0)
                    throw new NoSuchElementException();
                cursor = i;
                return features.get(offset + (lastRet = i));
            }

            public int nextIndex()
            {
                return cursor;
            }

            public int previousIndex()
            {
                return cursor - 1;
            }

            public void remove()
            {
                if (lastRet < 0)
                    throw new IllegalStateException();
                checkForComodification();

                try
                {
                    // Removing through the view keeps _size and the view's modCount consistent.
                    // The cursor steps back to the removed index so that the element shifted into
                    // that slot is not skipped.
                    FeatureListView.this.remove(lastRet);
                    cursor = lastRet;
                    lastRet = -1;
                    expectedModCount = features.getModCountOfUnmanagedList();
                }
                catch (IndexOutOfBoundsException ex)
                {
                    // A failing index in the backing list is reported as a concurrent
                    // modification.
                    throw new ConcurrentModificationException();
                }
            }

            @SuppressWarnings("unchecked")
            public void set(Object e)
            {
                if (lastRet < 0)
                    throw new IllegalStateException();
                checkForComodification();

                try
                {
                    // Writes straight to the backing list at the absolute position, bypassing the
                    // view's own set and its range check.
                    features.set(offset + lastRet, e);
                    modCount = features.getModCountOfUnmanagedList();
                }
                catch (IndexOutOfBoundsException ex)
                {
                    throw new ConcurrentModificationException();
                }
            }

            @SuppressWarnings("unchecked")
            public void add(Object e)
            {
                checkForComodification();

                try
                {
                    int i = cursor;
                    // Inserting through the view grows _size. The cursor then moves past the new
                    // element and lastRet is cleared, so remove or set needs another next or
                    // previous first.
                    FeatureListView.this.add(i, e);
                    cursor = i + 1;
                    lastRet = -1;
                    expectedModCount = features.getModCountOfUnmanagedList();
                }
                catch (IndexOutOfBoundsException ex)
                {
                    throw new ConcurrentModificationException();
                }
            }

            final void checkForComodification()
            {
                if (expectedModCount != features.getModCountOfUnmanagedList())
                    throw new ConcurrentModificationException();
            }
        };
    }
    
    @Override
    public List<Object> subList(int fromIndex, int toIndex)
    {
        // The bounds are checked against this view's size, and the new view is positioned relative
        // to this view's offset.
        subListRangeCheck(fromIndex, toIndex, _size);
        return new FeatureListView(features, _offset, fromIndex, toIndex);
    }

    /**
     * Valid element indexes are 0 to _size - 1, whereas checkPositionIndex also allows _size.
     */
    private void rangeCheck(int index)
    {
        if (index < 0 || index >= _size)
            throw new IndexOutOfBoundsException(outOfBoundsMsg(index));
    }

    private void checkPositionIndex(int index)
    {
        if (index < 0 || index > _size)
            throw new IndexOutOfBoundsException(outOfBoundsMsg(index));
    }

    private String outOfBoundsMsg(int index)
    {
        return "Index: " + index + ", Size: " + _size;
    }

    private void checkForComodification()
    {
        if (features.getModCountOfUnmanagedList() != this.modCount)
            throw new ConcurrentModificationException();
    }

    /**
     * fromIndex equal to toIndex passes and yields an empty view.
     */
    static void subListRangeCheck(int fromIndex, int toIndex, int size)
    {
        if (fromIndex < 0)
            throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
        if (toIndex > size)
            throw new IndexOutOfBoundsException("toIndex = " + toIndex);
        if (fromIndex > toIndex)
            throw new IllegalArgumentException("fromIndex(" + fromIndex + ") > toIndex(" + toIndex + ")");
    }
}
