/*
 * Walks a MDFFeatureListImpl's unmanaged list through a delegate ListIterator, and routes remove,
 * set and add through the list's operationStarted/operationFinished bracketing, checks and
 * elementRemoved/elementAdded events. next and previous record lastReturnedIndex, which remove and
 * set use as the event index. Crossing MDFListImpl.SWITCH_THRESHOLD makes add replace the backing
 * list with a MDFUnmanagedCachedArrayList and makes remove restore a plain list. After each swap
 * the delegate is recreated at the same nextIndex.
 */
package ru.jallezo.mdf.impl;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Implementation of an iterator used by collections for the MDFFeatureListImpl.
 * 
 */
public class MDFFeatureListIterator implements ListIterator<Object> {
  private static final List<Object> emptyList = Collections.emptyList();
  public MDFFeatureListImpl _actualListToIterate;
  protected ListIterator<Object> _delegateIterator;
  /**
   * Stays -1 until next or previous has been called.
   */
  private int lastReturnedIndex = -1;

  public MDFFeatureListIterator(MDFFeatureListImpl featureList, int index) {
    _actualListToIterate = featureList;
    // With no backing list the iterator starts empty; add creates the list later.
    _delegateIterator = _actualListToIterate.unmanagedList == null ? emptyList.listIterator() : _actualListToIterate.unmanagedList
        .listIterator(index);
  }

  public boolean hasNext() {
    return _delegateIterator.hasNext();
  }

  public Object next() {
    lastReturnedIndex = _delegateIterator.nextIndex();
    return _delegateIterator.next();
  }

  public void remove() {
    // The element is read before removal so that the checks and the event can still refer to it.
    Object element = _actualListToIterate.getFromUnmanagedList(lastReturnedIndex);
    _actualListToIterate.operationStarted(MDFListImpl.OperationKind.REMOVE, lastReturnedIndex, null, element);
    try {
      _actualListToIterate.canBeElementRemoved(element);

      _delegateIterator.remove();

      // Once a switched list shrinks to the threshold or below, it is destroyed back into a plain
      // list; the old delegate belongs to the replaced list, so a new one is opened at the same
      // position.
      if (_actualListToIterate.isSwitched() && _actualListToIterate.unmanagedList.size() <= MDFListImpl.SWITCH_THRESHOLD) {
        _actualListToIterate.setSwitched(false);
        _actualListToIterate.unmanagedList = ((MDFUnmanagedCachedArrayList) _actualListToIterate.unmanagedList).destroy();
        _delegateIterator = _actualListToIterate.unmanagedList.listIterator(_delegateIterator.nextIndex());
      }
      _actualListToIterate.elementRemoved(lastReturnedIndex, element);
    } finally {
      _actualListToIterate.operationFinished();
    }
  }

  public boolean hasPrevious() {
    return _delegateIterator.hasPrevious();
  }

  public Object previous() {
    lastReturnedIndex = _delegateIterator.previousIndex();
    return _delegateIterator.previous();
  }

  public int nextIndex() {
    return _delegateIterator.nextIndex();
  }

  public int previousIndex() {
    return _delegateIterator.previousIndex();
  }

  public void set(Object element) {
    Object oldElement = _actualListToIterate.getFromUnmanagedList(lastReturnedIndex);
    _actualListToIterate.operationStarted(MDFListImpl.OperationKind.SET, lastReturnedIndex, oldElement, element);

    // A no-op set still opens and closes the operation but fires no events.
    try {
      // checks
      if (oldElement == element) {
        return;
      }

      _delegateIterator.set(element);
      // A replacement is reported as the old element's removal followed by an addition at the same
      // index.
      _actualListToIterate.elementRemoved(lastReturnedIndex, oldElement);

      element = _actualListToIterate._owner.mdfPrepareElementBeforeWithDeactivatedContainerSync(element,
          _actualListToIterate._collectionId, _actualListToIterate._roleName, _actualListToIterate._oppositeCollectionId,
          _actualListToIterate._oppositeRoleName);
      _actualListToIterate.elementAdded(lastReturnedIndex, element);
    } finally {
      _actualListToIterate.operationFinished();
    }
  }

  public void add(Object element) {
    // The first add on a list with no backing store creates it, attaches it, and opens the
    // delegate at position 0.
    if (_actualListToIterate.unmanagedList == null) {
      _actualListToIterate.ensureUnmanagedListExist();
      _actualListToIterate.attachList();
      _delegateIterator = _actualListToIterate.unmanagedList.listIterator(0);
    }

    _actualListToIterate.operationStarted(MDFListImpl.OperationKind.ADD, -1, null, element);
    try {
      _actualListToIterate.canBeElementAdded(element);

      // switch to the cached list once the threshold is exceeded
      if (!_actualListToIterate.isSwitched() && _actualListToIterate.unmanagedList.size() + 1 > MDFListImpl.SWITCH_THRESHOLD) {
        _actualListToIterate.setSwitched(true);
        _actualListToIterate.unmanagedList = new MDFUnmanagedCachedArrayList<Object>(_actualListToIterate.unmanagedList);
        _delegateIterator = _actualListToIterate.unmanagedList.listIterator(_delegateIterator.nextIndex());
      }
      _delegateIterator.add(element);

      element = _actualListToIterate._owner.mdfPrepareElementBeforeWithDeactivatedContainerSync(element,
          _actualListToIterate._collectionId, _actualListToIterate._roleName, _actualListToIterate._oppositeCollectionId,
          _actualListToIterate._oppositeRoleName);
      // The event index is the position of the inserted element.
      _actualListToIterate.elementAdded(_delegateIterator.previousIndex(), element);
    } finally {
      _actualListToIterate.operationFinished();
    }
  }
}
