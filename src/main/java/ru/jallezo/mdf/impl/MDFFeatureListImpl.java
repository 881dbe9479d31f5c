/*
 * Holds the values of one feature of a model object in the unmanaged list inherited from
 * MDFListImpl, and adds operation bracketing, validation, events and MDFObjectProxy handling on
 * top of it. Each mutating method calls operationStarted, makes the change, reports it through
 * elementAdded, elementRemoved or elementSetAt, and calls operationFinished in a finally block.
 * The proxysPresent flag makes reads call ensureProxysLoaded, which asks the repository database
 * to load proxies; any proxies still left are hidden from get, toArray and getLoadedList. The
 * undo/redo entry points check the index and element first, and on a mismatch they fire an
 * invalid-action event instead of throwing.
 */
package ru.jallezo.mdf.impl;

import vellavex.mdf.AbstractMDFObjectProxy;
import vellavex.mdf.MDFNoReadAccessProxy;
import vellavex.mdf.MDFObjectProxy;
import vellavex.mdf.dblayer.IDynamicLoadService;

import com.elredor.generalStore.model.GIllegalModelAccessException;
import com.elredor.generalStore.model.MDFDuplicateInSameVersionObjectException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import almeRel.FeatureListView;
import almeRel.AccessibleFeatureIterator;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.event.IMDFInvalidUndoRedoActionListener;

public abstract class MDFFeatureListImpl extends MDFListImpl {
  /**
   * Set to true whenever a proxy is added or set, and reset by clear and by ensureProxysLoaded's
   * rescan; removing a proxy does not clear it, so true means a proxy may be present and false
   * lets reads skip the scan.
   */
  private boolean proxysPresent = false;
  /**
   * Shared empty source for iterator() when no backing list exists yet.
   */
  private static final Collection<Object> emptyCollection = Collections.emptyList();

  public MDFFeatureListImpl(MDFObjectImpl owner, int offsetInObject, int collectionID, boolean containment) {
    super(owner, offsetInObject, collectionID, containment);
  }

  public MDFFeatureListImpl(MDFObjectImpl owner, boolean allowNULL, int offsetInObject, String roleName, int collectionId,
      String oppositeRoleName, boolean containment) {
    super(owner, allowNULL, offsetInObject, roleName, collectionId, oppositeRoleName, containment);
  }

  public MDFFeatureListImpl(MDFObjectImpl owner, boolean allowNULL, int offsetInObject, String roleName, int collectionId,
      String oppositeRoleName, boolean containment, boolean useExchangeElements) {
    super(owner, allowNULL, offsetInObject, roleName, collectionId, oppositeRoleName, containment, useExchangeElements);
  }

  // Methods which are overriden
  protected boolean isAccessRestrictedList() {
    // These three hooks return false here, so the scope and read-access checks in
    // isObjectAccessible and isObjectVisible are skipped unless a subclass returns true.
    return false;
  };

  protected boolean isRightsManagementActive() {
    return false;
  }

  protected boolean isScopeActive() {
    return false;
  }

  protected boolean isDynamicLoadActive() {
    // Dynamic load counts as active only when the repository database provides a service that is
    // not currently disabled.
    IDynamicLoadService service = _owner.repository.getDB().getDynamicLoadService();
    if (service != null) {
      return !service.isDynamicLoadCurrentlyDisabled(null);
    } else {
      return false;
    }
  }

  public Object setUndoRedo(int index, Object object) {
    // An index at or past the end means the list changed after the action was recorded, so an
    // event is fired and null is returned instead of an exception; a negative index still reaches
    // set and its bounds check.
    if (index < this.size()) {
      return this.set(index, object);
    } else {
      ((MDFOutermostPackageImpl) _owner.mdfGetOutermostPackage()).fireInvalidUndoRedoAction(_owner,
          IMDFInvalidUndoRedoActionListener.ErrorType.LIST_INDEX_CHANGED);
    }
    return null;
  }

  // Implementation of FeatureList
  protected abstract void attachList();

  public Object set(int index, Object element) {
    checkInBounds(index);
    this.ensureUnmanagedListExist();
    // The raw entry is read, so an unloaded proxy is compared by identity here and returned as the
    // old value.
    Object result = getFromUnmanagedList(index); // the original obj at index

    // same element can be set ..
    if (result == element)
      return element;

    // Validation runs before operationStarted, so a rejected element leaves no open operation and
    // no event; setting the identical object returns before any of this.
    canBeElementAdded(element, false);

    operationStarted(OperationKind.SET, index, result, element);
    try {
      if (element instanceof MDFObjectProxy)
        proxysPresent = true;

      setToUnmanagedList(index, element);
      // The old value is both reported and returned, as List.set requires.
      elementSetAt(index, result, element);
    } finally {
      operationFinished();
    }
    return result;
  }

  public void removeRange(int fromIndex, int toIndex) {
    // Each next/remove pair removes the element now at fromIndex through the iterator's remove
    // path; for fromIndex 2 and toIndex 5 the loop runs three times.
    ListIterator it = listIterator(fromIndex);
    for (int i = 0, n = toIndex - fromIndex; i < n; i++) {
      it.next();
      it.remove();
    }
  }

  /**
   * isEmpty, size and contains count raw entries, proxies included, while get returns null for a
   * proxy left unloaded.
   */
  public boolean isEmpty() {
    return isUnmanagedListEmpty();
  }

  public Object get(int idx) {
    checkInBounds(idx);

    // ensureProxysLoaded returns true when proxies remain, either because loading was skipped or
    // because it left some; in that case a proxy at idx is reported as null.
    if (proxysPresent && ensureProxysLoaded()) {
      Object obj = getFromUnmanagedList(idx);
      if (obj instanceof MDFObjectProxy)
        return null;
      else
        return obj;
    } else
      return getFromUnmanagedList(idx);
  }

  public int size() {
    return getSizeOfUnmanagedList();
  }

  public boolean contains(Object element) {
    return containedInUnmanagedList(element);
  }

  public Iterator iterator() {
    if (proxysPresent) {
      ensureProxysLoaded();
    }
    // Proxies are loaded before iteration starts; with no backing list an empty iterator is
    // returned.
    return unmanagedList == null ? emptyCollection.iterator() : new AccessibleFeatureIterator(this, 0);
  }

  protected List getLoadedList() {
    // A proxy-free copy is made only when proxies remain; otherwise the internal list itself is
    // returned.
    if (proxysPresent && ensureProxysLoaded()) {
      return getMDFObjectProxyFreeList(internalGetList());
    }
    return (List) internalGetList();
  }

  public Object[] toArray() {
    Object[] elementData;
    // Same rule as getLoadedList: leftover proxies are dropped from the array, so its length can
    // be less than size().
    if (proxysPresent && ensureProxysLoaded()) {
      Collection noProxysList = getMDFObjectProxyFreeList(internalGetList());
      elementData = noProxysList.toArray();
    } else {
      Collection fullList = internalGetList();
      elementData = fullList.toArray();
    }
    return elementData;
  }

  public Object[] toArray(Object a[]) {
    Collection elementData;
    if (this.proxysPresent && ensureProxysLoaded()) {
      elementData = getMDFObjectProxyFreeList(internalGetList());
    } else
      elementData = internalGetList();

    return elementData.toArray(a);
  }

  public boolean add(Object element) {
    if (element instanceof MDFObjectProxy)
      proxysPresent = true;

    // Appending is an insert at the current raw size, with the same checks and events as add(int,
    // Object).
    insertElement(getSizeOfUnmanagedList(), element);
    return true;
  }

  public void internalAdd(Object element) {
    if (element instanceof MDFObjectProxy)
      proxysPresent = true;

    super.internalAdd(element);
  }

  public boolean remove(Object element) {
    // Null is refused explicitly rather than searched for.
    if (element == null)
      throw new NullPointerException();
    Object elementToRemove = null;
    int index = indexOfUnmanagedList(element);
    if (index >= 0) {// Index is valid
      checkInBounds(index);
      elementToRemove = null;
      operationStarted(OperationKind.REMOVE, index, element, null);
      try {
        // The check runs inside try so that operationFinished still runs if it throws.
        canBeElementRemoved(element, index);

        elementToRemove = removeFromUnmanagedList(index);
        // Removing a proxy sends no elementRemoved, unlike remove(int), which reports every
        // element.
        if (!(elementToRemove instanceof MDFObjectProxy)) {
          elementRemoved(index, elementToRemove);
        }
      } finally {
        operationFinished();
      }
      return true;
    }
    return false;
  }

  public boolean containsAll(Collection collection) {
    // Proxies are loaded first so that loaded objects can be matched against the collection.
    checkNotNull(collection);
    if (proxysPresent) {
      ensureProxysLoaded();
    }
    return containedAllInUnmanagedList(collection);
  }

  public boolean addAll(Collection collection) {
    for (Object element : collection) {
      if (collection instanceof MDFObjectProxy) {
        proxysPresent = true;
        break;
      }

    }
    // Delegates to the indexed form at the raw end of the list.
    return addAll(getSizeOfUnmanagedList(), collection);
  }

  public boolean addAll(int index, Collection collection) {
    checkNotNull(collection);
    checkWideBounds(index);
    // One ADD_ALL operation wraps the per-element add calls, and each of those also brackets its
    // own ADD operation through insertElement.
    this.operationStarted(MDFListImpl.OperationKind.ADD_ALL, index, null, collection);
    try {
      for (Object element : collection) {
        if (element instanceof MDFObjectProxy) {
          proxysPresent = true;
          break;
        }

      }
      int i = index;
      boolean objectIsAdded = false;
      ensureUnmanagedListExist();
      try {
        for (Object object : collection) {
          add(i, object);
          objectIsAdded = true;
          i++;
        }// end of FOR
        return true;
      } catch (GIllegalModelAccessException e) {
        // Only GIllegalModelAccessException triggers rollback: the inserted entries are removed
        // from the last one back, with raw removals that fire no events. For index 3 and two added
        // elements, i is 5, so positions 4 and then 3 are removed before the exception is
        // rethrown.
        if (objectIsAdded) {
          // undo the elements added so far
          while (i > index) {
            i--;
            removeFromUnmanagedList(i);
          }
        }
        throw e;
      }
    } finally {
      this.operationFinished();
    }
  }

  public boolean removeAll(Collection collection) {
    checkNotNull(collection);
    boolean wasChanged = false;
    Object element;
    for (Iterator it = collection.iterator(); it.hasNext();) {
      element = it.next();
      // Each element of the collection removes at most one occurrence, the first one, through
      // remove(int) with its checks and events.
      int index = indexOfUnmanagedList(element);
      if (index >= 0) {
        remove(index);
        wasChanged = true;
      }
    }
    return wasChanged;
  }

  public boolean retainAll(Collection collection) {
    checkNotNull(collection);
    for (Object object : collection) {
      if (collection instanceof MDFObjectProxy) {
        proxysPresent = true;
        break;
      }

    }
    // Index -1 marks an operation on the whole list.
    this.operationStarted(MDFListImpl.OperationKind.RETAIN_ALL, -1, null, collection);
    try {
      int oldSize = getSizeOfUnmanagedList();
      // iterator() loads proxies first, and each it.remove goes through the iterator's checked
      // removal.
      Iterator it = iterator();
      while (it.hasNext()) {
        Object element = it.next();
        if (!collection.contains(element)) {
          it.remove();
        }
      }
      // Reports a change exactly when the raw size differs from its value before the loop.
      return oldSize != getSizeOfUnmanagedList();
    } finally {
      this.operationFinished();
    }
  }

  public void clear() {

    this.operationStarted(MDFListImpl.OperationKind.CLEAR, -1, null, null);
    try {
      // Removing from the tail backwards keeps later entries from shifting, and each removal goes
      // through MDFFeatureListIterator.remove with its checks and events.
      ListIterator iter = new MDFFeatureListIterator(this, getSizeOfUnmanagedList());
      while (iter.hasPrevious()) {
        iter.previous();
        iter.remove();
      }
      proxysPresent = false;
    } finally {
      this.operationFinished();
    }
  }

  public boolean equals(Object obj) {
    // Equality and hash use the raw list, proxies included.
    return equalsUnmanagedList(obj);
  }

  public int hashCode() {
    return hashCodeOfUnmanagedList();
  }

  public Object removeUndoRedo(int index, Object object) {
    // The recorded object must still be at index; because get returns null for an unloaded proxy,
    // such an entry never matches and fires LIST_INDEX_CHANGED.
    if ((index < 0) || (index >= this.size())) {
      ((MDFOutermostPackageImpl) _owner.mdfGetOutermostPackage()).fireInvalidUndoRedoAction(_owner,
          IMDFInvalidUndoRedoActionListener.ErrorType.LIST_INDEX_CHANGED);
      return null;
    }
    Object obj = this.get(index);
    if ((object == null) || (!object.equals(obj))) {
      ((MDFOutermostPackageImpl) _owner.mdfGetOutermostPackage()).fireInvalidUndoRedoAction(_owner,
          IMDFInvalidUndoRedoActionListener.ErrorType.LIST_INDEX_CHANGED);
      return null;
    }
    return this.remove(index);
  }

  public Object remove(int index) {
    checkInBounds(index);

    Object elementToRemove = null;
    // The raw entry is taken, so a proxy is passed to the checks and reported like any other
    // element.
    Object element = getFromUnmanagedList(index);

    operationStarted(OperationKind.REMOVE, index, element, null);
    try {
      canBeElementRemoved(element, index);

      elementToRemove = removeFromUnmanagedList(index);
      elementRemoved(index, elementToRemove);
    } finally {
      operationFinished();
    }

    return elementToRemove;
  }

  public int indexOf(Object element) {
    return indexOfUnmanagedList(element);
  }

  public int lastIndexOf(Object element) {
    return lastIndexOfUnmanagedList(element);
  }

  public ListIterator listIterator() {
    if (proxysPresent) {
      ensureProxysLoaded();
    }
    return new AccessibleFeatureIterator(this, 0);
  }

  protected final List getMDFObjectProxyFreeList(Collection<?> oldList) {
    // Copies in order and skips every MDFObjectProxy; a list with no proxies comes back as an
    // equal-sized copy.
    List newList = new ArrayList(oldList.size());
    for (Object elem : oldList) {
      if (!(elem instanceof MDFObjectProxy)) {
        newList.add(elem);
      }
    }
    return newList;
  }

  public ListIterator listIterator(int index) {

    // index == size is allowed; it positions the iterator after the last element.
    if (index < 0 || index > this.getSizeOfUnmanagedList()) {
      throw new IndexOutOfBoundsException();
    }
    if (proxysPresent) {
      ensureProxysLoaded();
    }
    return new AccessibleFeatureIterator(this, index);
  }

  public List subList(int fromIdx, int toIdx) {
    int size = getSizeOfUnmanagedList();
    // Accepts 0 <= fromIdx <= toIdx <= size on the raw size, so an empty view with fromIdx ==
    // toIdx is valid.
    if ((fromIdx >= 0) && (toIdx <= size) && (fromIdx <= toIdx)) {
      return new FeatureListView(this, 0, fromIdx, toIdx);
    }

    throw new IndexOutOfBoundsException();
  }

  public void addUndoRedo(int index, Object object) {
    MDFOutermostPackageImpl pckg = (MDFOutermostPackageImpl) _owner.mdfGetOutermostPackage();
    // An index up to size is accepted, since inserting at the end is valid; a removed target
    // object fires TARGET_OBJECT_REMOVED instead of being re-added.
    if (index > this.size()) {
      pckg.fireInvalidUndoRedoAction(_owner, IMDFInvalidUndoRedoActionListener.ErrorType.LIST_INDEX_CHANGED);
      return;
    }
    if ((object instanceof MDFObjectImpl) && (((MDFObjectImpl) object).refIsRemoved())) {
      pckg.fireInvalidUndoRedoAction(_owner, IMDFInvalidUndoRedoActionListener.ErrorType.TARGET_OBJECT_REMOVED);
      return;
    }
    this.add(index, object);
  }

  public void add(int index, Object element) {
    insertElement(index, element);
  }

  private void insertElement(int index, Object element) {

    operationStarted(OperationKind.ADD, index, null, element);

    try {
      if (element instanceof MDFObjectProxy) {
        proxysPresent = true;
      }

      // In trustworthy mode the bounds check and canBeElementAdded are skipped, so the caller must
      // supply a valid index and element.
      if (!_owner.mdfGetOutermostPackage().isInTrustworthyMode()) {
        checkWideBounds(index);
        canBeElementAdded(element, index, true);
      }

      // The owner may return a different object, and the returned object is the one that is stored
      // and reported.
      Object newElement = _owner.mdfPrepareElementBeforeWithDeactivatedContainerSync(element, _collectionId, _roleName,
          _oppositeCollectionId, _oppositeRoleName);

      internalAdd(newElement, index, false);
      elementAdded(index, newElement);
    }

    catch (MDFDuplicateInSameVersionObjectException e) {
      // Removes whatever was placed at index before the exception is rethrown.
      removeFromUnmanagedList(index);
      throw e;
    } finally {
      operationFinished();
    }
  }

  public boolean isObjectAccessible(Object element) {
    // Proxies are never accessible here, even though isObjectVisible lets them through while
    // dynamic load is active.
    if (element instanceof MDFObjectProxy) {
      return false;
    }
    if (isNotVisibleProxy(element)) {
      return false;
    }
    if (isScopeActive()) {
      if (!isInScopeOrBoundary(element)) {
        return false;
      }
    }
    if (isRightsManagementActive()) {
      if (!((MDFObject) element).hasReadAccess()) {
        return false;
      }
    }
    return true;
  }

  protected boolean isObjectVisible(Object element) {
    if (isNotVisibleProxy(element)) {
      return false;
    }
    if (isScopeActive()) {
      if (!isInScopeOrBoundary(element)) {
        return false;
      }
    }
    if (isRightsManagementActive()) {
      if (element instanceof MDFObject) {
        if (!((MDFObject) element).hasReadAccess()) {
          return false;
        }
      }
    }
    if (element instanceof MDFObjectProxy) {
      if (!isDynamicLoadActive()) {
        return false;
      }
    }
    return true;
  }

  protected boolean isInScopeOrBoundary(Object element) {
    // A proxy must be in scope or on the scope boundary, and a model object may also be
    // out-of-scope navigable; elements of any other type pass.
    if (isScopeActive()) {
      if (element instanceof MDFObjectProxy) {
        MDFObjectProxy proxy = (MDFObjectProxy) element;
        if ((!proxy.isInScope()) && (!proxy.isInScopeBoundary())) {
          return false;
        }
      } else if (element instanceof MDFObject) {
        MDFObject object = (MDFObject) element;
        if ((!object.mdfIsInScope()) && (!object.mdfIsInScopeBoundary()) && (!object.mdfIsOutOfScopeNavigable())) {
          return false;
        }
      }
      // clients with active scope and "non-scoped" code can access
      // all objects
    }
    return true;
  }

  protected boolean isNotVisibleProxy(Object element) {
    // A no-read-access proxy is always invisible, but the refusal event is fired only while rights
    // management is active on the outermost package.
    if (element instanceof MDFNoReadAccessProxy) {
      if (_owner.mdfGetOutermostPackage().isRightsManagementActive())
        _owner.fireRefuseActionObjectAccess((AbstractMDFObjectProxy) element);
      return true;
    }
    return false;
  }

  // ListOwner methods
  protected boolean hasProxys() {
    return proxysPresent;
  }

  protected boolean ensureProxysLoaded() {
    boolean containedProxy = false;
    // Returns true without loading when proxies exist but dynamic load is disabled or the database
    // is offline, and leaves proxysPresent unchanged in those cases. Otherwise it sends every
    // entry to loadMDFObjectProxies, then rescans, and sets proxysPresent and the result to true
    // only if a proxy is still present.
    Collection unmanagedList = internalGetList();
    // Determine if there are any proxies to be loaded
    for (Object element : unmanagedList) {
      if (element instanceof MDFObjectProxy) {
        containedProxy = true;
        break;
      }
    }
    // Load them if necessary
    if (containedProxy) {
      if (!_owner.repository.isDynamicLoadEnabled()) {
        return containedProxy;
      }
      if (_owner.repository.getDB().isInOfflineMode()) {
        _owner.repository.fireRefuseDueNoDynamicLoadInOffline(_owner);
        return containedProxy;
      }
      List proxyElements = new ArrayList();

      // Loaded objects are wrapped as proxies too, so the load call receives every entry in list
      // order.
      for (Object element : unmanagedList) {
        if (element instanceof MDFObjectProxy)
          proxyElements.add((MDFObjectProxy) element);

        if (element instanceof MDFObject)
          proxyElements.add(new MDFObjectProxy((MDFObject) element));
      }
      _owner.repository.getDB().loadMDFObjectProxies(new MDFObjectProxy(_owner), _roleName, _oppositeRoleName,
          (MDFObjectProxy[]) proxyElements.toArray(new MDFObjectProxy[] {}));
      containedProxy = false;
    }
    // Determine if there are any elements left in proxy state
    proxysPresent = false;
    for (Object element : unmanagedList) {
      if (element instanceof MDFObjectProxy) {
        proxysPresent = true;
        return true;
      }
    }
    return containedProxy;
  }

  public final boolean containsInvisibleElements() {
    // Checks read access on every element whether or not isRightsManagementActive is on for this
    // list.
    for (Object obj : internalGetList()) {
      if (obj instanceof MDFNoReadAccessProxy) {
        return true;
      }
      if ((obj instanceof MDFObject) && (!((MDFObject) obj).hasReadAccess())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Removes the MDFObjectProxy with the given XMIID from the list.
   * 
   * @param xmiid the XMIID of the MDFObjectProxy.
   */
  public void removeProxy(String xmiid) {
    // Removes the first matching proxy straight from the raw list with no operation or events;
    // returning right after the removal avoids going on iterating over the changed list.
    for (Object obj : this.unmanagedList) {
      if (obj instanceof AbstractMDFObjectProxy) {
        if (((AbstractMDFObjectProxy) obj).getXmiid().equals(xmiid)) {
          unmanagedList.remove(obj);
          return;
        }
      }
    }
  }
}
