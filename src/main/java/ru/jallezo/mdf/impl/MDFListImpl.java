/*
 * Base for a model object's multi-valued feature. It keeps the elements in a backing list,
 * unmanagedList, and wraps each change with checks, lock handling and notifications to the owning
 * MDFObjectImpl. The backing list is created on demand. It is swapped for an
 * MDFUnmanagedCachedArrayList once an add would pass SWITCH_THRESHOLD, and swapped back when a
 * remove brings it to the threshold or below. A flag byte records that state along with the
 * options fixed at construction. Placeholder proxies already in the list are replaced in place
 * when the matching element arrives. Subclasses must supply the remaining List and Set operations
 * and the abstract proxy hooks.
 */
package ru.jallezo.mdf.impl;

import vellavex.mdf.AbstractMDFObjectProxy;
import vellavex.mdf.MDFNoReadAccessProxy;
import vellavex.mdf.MDFObjectProxy;

import com.elredor.generalStore.utilities.mofmodel.MDFAccessUtility;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;

import almeRel.ChangeTrackable;

import ru.jallezo.mdf.ext.ITrimmable;
import ru.jallezo.mdf.ext.MDFObject;

/**
 * Implements both List and Set, so an instance is ordered and indexable, while a unique list also
 * rejects duplicates through checkCollection and checkNotContains.
 */
public abstract class MDFListImpl implements List, Set, ITrimmable {

  /**
   * Default threshold for switching to cached list is 1000 items. Could be redefined by using system property
   * "mdf.collection.cache.threshold"
   */
  public static final int SWITCH_THRESHOLD = Integer.getInteger("mdf.collection.cache.threshold", 1000);

  /**
   * A list of elements which are what the "this"-list is showing. May be an array list
   * or a cached array list.
   */
  IModificationCountProvidable<Object> unmanagedList = null;
  protected final int _collectionId;
  /**
   * A value of -1 means there is no opposite collection, and canBeElementAdded and
   * canBeElementRemoved then skip the check on the other end.
   */
  protected final int _oppositeCollectionId;
  protected final MDFObjectImpl _owner;

  /**
   * A new list starts detached; the other bits are set only by the constructor or by
   * setSwitched.
   */
  private byte flags = FLAG_DETACHED;
  /**
   * Each flag is its own bit, so flags combine with | and are tested with &; for example, a
   * detached unique list holds 0x08 | 0x01 = 0x09.
   */
  private static final byte FLAG_UNIQUE            = 0x01;
  private static final byte FLAG_CONTAINS_CHILDREN = 0x02;
  private static final byte FLAG_OPPOSITE_TYPE_OF  = 0x04;
  private static final byte FLAG_DETACHED          = 0x08;
  private static final byte FLAG_SWITCHED          = 0x10;
  
  /**
   * Reset to null by operationStarted at the start of each operation, so it never survives a
   * change.
   */
  private List cachedElements;

  /**
   * Each flag getter tests a single bit. UNIQUE, CONTAINS_CHILDREN and OPPOSITE_TYPE_OF are only
   * ever set by the constructor.
   */
  protected boolean isUnique() {
    if ((this.flags & FLAG_UNIQUE) != 0) {
      return true;
    }
    return false;
  }

  protected boolean containsChildren() {
    if ((this.flags & FLAG_CONTAINS_CHILDREN) != 0) {
      return true;
    }
    return false;
  }

  protected boolean isOppositeTypeOf() {
    if ((this.flags & FLAG_OPPOSITE_TYPE_OF) != 0) {
      return true;
    }
    return false;
  }

  protected boolean isDetached() {
    if ((this.flags & FLAG_DETACHED) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Clears only its own bit with & ~FLAG_DETACHED, so the other bits survive; for example, 0x09
   * becomes 0x01.
   */
  protected void setDetached(boolean detached) {
    if (detached) {
      this.flags |= FLAG_DETACHED;
    } else {
      this.flags &= ~FLAG_DETACHED;
    }
  }
  
  /**
   * In the shown code this bit is set together with the swap to MDFUnmanagedCachedArrayList, and
   * the remove methods rely on it before casting unmanagedList to that type.
   */
  protected boolean isSwitched() {
	    if ((this.flags & FLAG_SWITCHED) != 0) {
	      return true;
	    }
	    return false;
	  }
  
  protected void setSwitched(boolean switched) {
	    if (switched) {
	      this.flags |= FLAG_SWITCHED;
	    } else {
	      this.flags &= ~FLAG_SWITCHED;
	    }
	  }

	/**
	 * A null role name makes operationStarted find no relation info, so no lock checks run for
	 * this list.
	 */
	protected String _roleName;
	protected String _oppositeRoleName;

  /**
   * Passes -1 as the opposite collection id and null role names, so lists built this way get no
   * opposite-end checks.
   */
  public MDFListImpl(MDFObjectImpl owner, int collectionId, boolean unique) {
    this(owner, false, collectionId, null, -1, null, unique, false);
  }

  public MDFListImpl(MDFObjectImpl owner, int collectionId, int oppositeCollectionId, boolean unique) {
    this(owner, false, collectionId, null, oppositeCollectionId, null, unique, false);
  }

	public MDFListImpl(MDFObjectImpl owner, boolean oppositeTypeOf, int collectionId, String roleName, int oppositeCollectionId, String oppositeRoleName, boolean unique)
	{
		this(owner, oppositeTypeOf, collectionId, roleName, oppositeCollectionId, oppositeRoleName, unique, false);
	}

	/**
	 * The field initializer has already set FLAG_DETACHED before this body runs, so a new list is
	 * detached plus whichever bits are requested here.
	 */
	public MDFListImpl(MDFObjectImpl owner, boolean oppositeTypeOf, int collectionId, String roleName, int oppositeCollectionId, String oppositeRoleName, boolean unique, boolean containsChildren)
	{
		_owner = owner;
		_collectionId = collectionId;
		_roleName = roleName;
		_oppositeCollectionId = oppositeCollectionId;
		_oppositeRoleName = oppositeRoleName;
	    if (unique) {
	      this.flags |= FLAG_UNIQUE;
	    }
	    if (containsChildren) {
	      this.flags |= FLAG_CONTAINS_CHILDREN;
	    }
	    if (oppositeTypeOf) {
	      this.flags |= FLAG_OPPOSITE_TYPE_OF;
	    }

  }

  protected final void checkNotNull(Object element) {
    if (element == null) {
      throw new NullPointerException();
    }
  }

  protected final void checkExists() {
    _owner.checkExists();
  }

  /**
   * For a unique list, throws on the first element the Set has already seen, so the later size comparison can only
   * fail if a duplicate was missed. Each element is also checked with canBeElementAdded while
   * iterating.
   */
  protected final void checkCollection(Collection collection) {
    Set s = new HashSet();
    Iterator i = collection.iterator();
    while (i.hasNext()) {
      Object element = i.next();
      // Example for a unique list [a, b, a]: the third add returns false and a DuplicateException
      // names a. A non-unique list lets the repeat through, and canBeElementAdded still runs once
      // for each occurrence.
      if (!s.add(element) && isUnique())
        throw new javax.jmi.reflect.DuplicateException(element, _owner, "there are doublicates in the collection");
      canBeElementAdded(element);
    }

    if ((s.size() < collection.size()) && isUnique()) {
      throw new javax.jmi.reflect.DuplicateException(null, _owner, "there are duplicates in the collection (unknown duplicates)");
    }
  }

  /**
   * Hook run before a change. If lock checking is on and relation info exists, it checks access
   * for each lock and notifies the repository. Otherwise it calls _owner.operationStarted with the
   * role name.
   */
  protected final void operationStarted(OperationKind operationKind, int index, Object existingObject, Object addingObject) {
	// Cleared first, so the cached elements are dropped even if a later check throws.
	this.cachedElements = null;
    _owner.checkExists();
    if (this._owner.repository.isCheckLockState()) {
        // A list without role name holds the values of an attribute: it has no relation info.
        MDFRelationInfo lfr = this._roleName == null ? null : this._owner.mdfGetClass().mdfGetRelationInfo(this._roleName);
	    if (lfr != null) {
		    // Only ADD, SET and REMOVE get per-lock access checks. The other kinds go straight on
		    // to the repository's operationStarted.
		    switch (operationKind) {
		      case ADD: 
		      case SET: 
		      case REMOVE:
                    // The object handed to the lock lookup is existingObject if it is an
                    // MDFObject, otherwise addingObject if that one is, otherwise null. For
                    // example, a SET that replaces x with y looks up locks for x.
                    for (MDFAccessUtility.Lock lock : MDFAccessUtility.getLocksForRelationInfo(this._owner, existingObject instanceof MDFObject ?
                            (MDFObject) existingObject : addingObject instanceof MDFObject ? (MDFObject) addingObject : null, lfr))
		            {
                        switch (lock)
		                {
		                  case SOURCE_SHARED: 
		                  case SOURCE: {
		                    this._owner.mdfCheckAccess4Relation(this._roleName, index, existingObject, addingObject);
		                    break;
		                  }
		                  case TARGET_SHARED: 
		                  case TARGET: {
		                    // On the target side, the element leaving the list is checked on its
		                    // opposite role unless the relation info says to ignore the lock on
		                    // remove. The element arriving is checked with the owner as the value
		                    // being added.
		                    if ((existingObject instanceof MDFObject) && !lfr.isToTargetIgnoreLockForRemove()) {
                                ((MDFObjectImpl) existingObject).mdfCheckAccess4Relation(this._oppositeRoleName, -1, this._owner, null);
		                    }
		                    if (addingObject instanceof MDFObject) {
                                ((MDFObjectImpl) addingObject).mdfCheckAccess4Relation(this._oppositeRoleName, -1, null, this._owner);
		                    }
		                    break;
		                  }
		                }
		            }
		            this._owner.repository.operationStarted();
		            return;
		    }
            this._owner.repository.operationStarted();
            return;
	    }
    }
    // Reached when lock checking is off or no relation info was found.
    _owner.operationStarted(_roleName);
  }

  protected final void operationFinished() {
      this._owner.operationFinished();
  }

  protected final void checkSameRepository(MDFObjectImpl obj) {
    // Compares the outermost packages by identity, not by equals.
    if (_owner.mdfGetOutermostPackage() != obj.mdfGetOutermostPackage())
      throw new javax.jmi.reflect.ClosureViolationException(obj, null, "not the same repository");
  }

  protected final void checkNotContains(Object element) {
    if (containedInUnmanagedList(element)) {
      throw new javax.jmi.reflect.DuplicateException(element, _owner);
    }
  }

  /**
   * These read helpers treat a null backing list as empty: not contained, size 0, index -1, mod
   * count 0. containedAllInUnmanagedList returns false even for an empty argument.
   */
  protected boolean containedInUnmanagedList(Object element) {
	if (unmanagedList != null) {
		return unmanagedList.contains(element);
	  }
	  return false;
  }

  protected int getSizeOfUnmanagedList() {
    return unmanagedList == null ? 0 : unmanagedList.size();
  }

  protected boolean isUnmanagedListEmpty() {
    return unmanagedList == null ||  unmanagedList.isEmpty();
  }

  /**
   * Must run before addToUnmanagedList, since switchToCachedListIfNeeded calls
   * unmanagedList.size() without a null check.
   */
  protected void ensureUnmanagedListExist() {
    if (unmanagedList == null) {
      // TODO: Determine a good array list size
      unmanagedList = new MDFUnmanagedArrayList(1);
    }
  }
  
  @Override
  public void trimToSize() {
	  if (unmanagedList != null) {
		  unmanagedList.trimToSize();
	  }
  }

  protected boolean addToUnmanagedList(Object element) {
	  // The switch check runs before inserting, so the element goes into whichever list results
	  // from it.
	  switchToCachedListIfNeeded();
	return unmanagedList.add(element);
  }

  protected void addToUnmanagedList(int index, Object element) {
	  switchToCachedListIfNeeded();
    unmanagedList.add(index, element);
  }

	/**
	 * Example with the default threshold: at 1000 elements the next add gives sizeAfterAdd 1001 >
	 * 1000, so the list is wrapped in the cached variant. At 999 elements the result is 1000 and
	 * nothing changes.
	 */
	private void switchToCachedListIfNeeded() {
		if (!isSwitched()) {
			int sizeAfterAdd = unmanagedList.size() + 1;
			if (sizeAfterAdd > SWITCH_THRESHOLD) {
				setSwitched(true);
				unmanagedList = new MDFUnmanagedCachedArrayList(unmanagedList);
			}
		}
	}

  protected Object removeFromUnmanagedList(int index) {
	  // Checks the size the list will have after removal before removing. At 1001 elements the
	  // result is 1000 <= 1000, so the list returned by destroy replaces the cached one and the
	  // element is removed from it. Switching happens above 1000 and switching back at 1000.
	  if (isSwitched()) {
			int resultedSize = unmanagedList.size() - 1;
			if (resultedSize <= SWITCH_THRESHOLD) {
				setSwitched(false);
				unmanagedList = ((MDFUnmanagedCachedArrayList)unmanagedList).destroy();
			}
		}
	return unmanagedList.remove(index);
  }

  protected boolean removeFromUnmanagedList(Object element) {
	  // Here the removal happens first, so the size read afterwards is already the final size. The
	  // method returns false without touching the flags when there is no backing list or the
	  // element was absent.
	  if (unmanagedList!=null && unmanagedList.remove(element)) {
		  if (isSwitched()) {
				int resultedSize = unmanagedList.size();
				if (resultedSize <= SWITCH_THRESHOLD) {
					setSwitched(false);
					unmanagedList = ((MDFUnmanagedCachedArrayList)unmanagedList).destroy();
				}
			}
		  return true;
	  } else {
		  return false;
	  }
  }

  protected void setToUnmanagedList(int index, Object element) {
    // Replacing an element leaves the size unchanged, so no switch check is needed.
    unmanagedList.set(index, element);
  }

  protected Object getFromUnmanagedList(int index) {
    return unmanagedList.get(index);
  }

  protected boolean containedAllInUnmanagedList(Collection<?> collection) {
    return unmanagedList == null ? false : unmanagedList.containsAll(collection);
  }

	public int indexOfUnmanagedList(Object element)
	{
        return unmanagedList == null ? -1 : unmanagedList.indexOf(element);
	}

  protected int lastIndexOfUnmanagedList(Object element) {
    return unmanagedList == null ? -1 : unmanagedList.lastIndexOf(element);
  }
  
  public int getModCountOfUnmanagedList() {
	  return unmanagedList == null ? 0 : unmanagedList.getModCount();
  }

  /**
   * Example: a null or empty backing list equals null, and a null backing list equals any empty
   * List. A null backing list against [x] gives false, and every other case is decided by the
   * backing list's equals.
   */
  protected boolean equalsUnmanagedList(Object object) {
    if ((unmanagedList == null) && (object == null))
      return true;
    if (unmanagedList != null && unmanagedList.isEmpty() && object == null)
      return true;
    if (!(object instanceof List))
      return false;
    if (unmanagedList == null && ((List)object).isEmpty())
      return true;
    return unmanagedList == null ? false : unmanagedList.equals(object);
  }

  protected int hashCodeOfUnmanagedList() {
    // 1 is the hash the List contract gives an empty list, so a missing backing list hashes like
    // an empty one.
    return unmanagedList == null ? 1 : unmanagedList.hashCode();
  }

	public void internalAdd(Object value)
	{
		// Appends at the current end and notifies the owner.
		internalAdd(value, getSizeOfUnmanagedList(), true);
	}

	protected void internalAdd(Object value, int index, boolean notifySetElementAdd)
	{
		ensureUnmanagedListExist();
		int i = index;
		// In trustworthy mode the value is inserted at index without proxy replacement and without
		// notifying the owner.
		if (_owner.mdfGetOutermostPackage().isInTrustworthyMode())
		{
			addToUnmanagedList(i, value);
		}
		else
		{
			// Schauen ob das Objekt schon als Proxie vorhanden ist
			boolean added = false;
			// A real object replaces, in place, the first placeholder proxy with the same UUID. In
			// that case the index argument is ignored and the size stays the same.
			if ((value instanceof MDFObject) && hasProxys())
			{
				for (int j = 0; j < getSizeOfUnmanagedList(); j++)
				{
					Object tmpValue = getFromUnmanagedList(j);
					if ((tmpValue instanceof AbstractMDFObjectProxy) && ((AbstractMDFObjectProxy) tmpValue).getUuid().equals(((MDFObject) value).getUUID()))
					{
						setToUnmanagedList(j, value);
						added = true;
						break;
					}
				}
			}
			else if (value instanceof MDFNoReadAccessProxy)
			{
				// A no-read-access proxy replaces the first real object or placeholder proxy with
				// the same XMI id. This runs whether or not hasProxys is true.
				for (int j = 0; j < getSizeOfUnmanagedList(); j++)
				{
					Object tmpValue = getFromUnmanagedList(j);
					if ((tmpValue instanceof MDFObject) && ((MDFObject) tmpValue).getXMIID().equals(((MDFNoReadAccessProxy) value).getXmiid()))
					{
						setToUnmanagedList(j, value);
						added = true;
						break;
					}
					else if ((tmpValue instanceof AbstractMDFObjectProxy) && ((AbstractMDFObjectProxy) tmpValue).getXmiid().equals(((MDFNoReadAccessProxy) value).getXmiid()))
					{
						setToUnmanagedList(j, value);
						added = true;
						break;
					}
				}
			}
            else if (value instanceof MDFObjectProxy)
            {
                // A newer MDFObjectProxy replaces the first earlier MDFObjectProxy with the same
                // UUID.
                for (int j = 0; j < getSizeOfUnmanagedList(); j++)
                {
                    Object tmpValue = getFromUnmanagedList(j);
                    if ((tmpValue instanceof MDFObjectProxy) && (((MDFObjectProxy) tmpValue).getUuid().equals(((MDFObjectProxy) value).getUuid())))
                    {
                        setToUnmanagedList(j, value);
                        added = true;
                        break;
                    }
                }
            }
			if (!added)
			{
				addToUnmanagedList(i, value);
			}
			// Real objects are reported to the owner even when they replaced a proxy instead of
			// being inserted.
			if ((value instanceof MDFObject) && notifySetElementAdd)
			{
				_owner.internalElementAdded(this, _collectionId, value);
			}
		}
	}

  public void internalRemove(Object element) {
    // The owner is notified only when an element was actually removed.
    if (removeFromUnmanagedList(element)) {
      _owner.internalElementRemoved(this, _collectionId, element);
    }
  }

  public void internalClear() {
    internalClear(false);
  }

  /**
   * Checks access for each element before removing it through the iterator. This keeps the loop's index
   * in step with the position the element had.
   */
  public void internalClear(boolean checkCheckedOut) {
	if (unmanagedList != null)
	{
		for (ListIterator i = unmanagedList.listIterator(); i.hasNext();)
		{
			// Because each pass removes its element before the next one, nextIndex() is 0 on every
			// pass, so the access checks and elementRemoved see the position the element holds at
			// that moment.
			int index = i.nextIndex();
			Object element = i.next();
			if (checkCheckedOut) {
                // Elements already scheduled for removal are not reported as missing a check-out.
                if ((element instanceof MDFObject) && (!((ChangeTrackable)element).isScheduledForRemove())) {
                    if (! ((MDFObject)element).mdfIsCheckedOut()) _owner.mdfReportMissingCheckOut((MDFObject)element);
                }
            }
			if (element instanceof MDFObject)
			{
				MDFObject mdfobject = (MDFObject) element;
				// Objects already removed from the model are dropped without access checks or
				// notification.
				if (mdfobject.refIsRemoved()) {
					i.remove();
					continue;
				}
				// Lock checks use the remove flag and run only for elements not yet scheduled for
				// removal.
				if (!((ChangeTrackable)mdfobject).isScheduledForRemove()) {
			      MDFRelationInfo lfr = this._owner.mdfGetClass().mdfGetRelationInfo(this._roleName);
			      if (lfr != null) {

                      for (MDFAccessUtility.Lock lock : MDFAccessUtility.getLocksForRelationInfoWithRemoveFlag(this._owner, mdfobject, lfr, true))
			          {
                          switch (lock)
			              {
			                case SOURCE_SHARED: 
			                case SOURCE: {
			                  this._owner.mdfCheckAccess4Relation(this._roleName, index, mdfobject, null);
			                  break;
			                }
			                case TARGET_SHARED: 
			                case TARGET: {
                                ((MDFObjectImpl) mdfobject).mdfCheckAccess4Relation(this._oppositeRoleName, -1, this._owner, null);
			                  break;
			                }
			              }
			          }
				  }
				}
			}
			// Removal follows the checks, so a failing check throws with this element still in the
			// list; elements handled earlier are already gone.
			i.remove();

				// A proxy is resolved by XMI id to the real element before the owner is notified.
				// If no element is found, no notification is sent.
				if (element instanceof MDFObjectProxy)
				{
                    MDFObject astElement = _owner.mdfGetOutermostPackage().getElementByXmiId(((MDFObjectProxy) element).getXmiid());
                    if (astElement == null)
					continue; // Element schon gelöscht, dann brauchen wir nicht mehr
					element = astElement;
				}

				if  (element instanceof MDFNoReadAccessProxy)
				{
					continue; // Element schon gelockt, dann brauchen wir nicht mehr
				}

			elementRemoved(index, element);
		}

	}
  }

  protected void canBeElementAdded(Object element, boolean callModelMethod) {
    canBeElementAdded(element, -1, callModelMethod);
  }

  /**
   * The owner check is skipped when the list already holds a placeholder proxy with the element's
   * UUID, because the add then replaces that proxy. The opposite-end check still runs, with
   * EMPTY_LIST as the list and the owner as the element.
   */
  protected void canBeElementAdded(Object element, int index, boolean callModelMethod) {
    boolean hasProxie = false;
    if (hasProxys() && unmanagedList != null) {
      Iterator it = unmanagedList.iterator();
      while (it.hasNext()) {
        Object next = it.next();
        if ((next instanceof AbstractMDFObjectProxy) && (element instanceof MDFObject)
              && ((AbstractMDFObjectProxy)next).getUuid().equals(((MDFObject)element).getUUID())) {
            hasProxie = true;
            break;
        }
      }
    }
    if (!hasProxie) {
      _owner.canBeElementAdded(this, _collectionId, element, index, callModelMethod);
    }
      if (_oppositeCollectionId > -1 && element instanceof MDFObjectImpl) {
          ((MDFObjectImpl)element).canBeElementAdded(MDFListImpl.EMPTY_LIST, _oppositeCollectionId, _owner, index, true);
      }
  }

  protected void canBeElementAdded(Object element) {
    canBeElementAdded(element, true);
  }

  protected void canBeElementRemoved(Object element, int index) {
    _owner.canBeElementRemoved(this, _collectionId, element, index);

      if (_oppositeCollectionId > -1 && element instanceof MDFObjectImpl) {
          ((MDFObjectImpl)element).canBeElementRemoved(MDFListImpl.EMPTY_LIST, _oppositeCollectionId, _owner, -1);
      }

  }

  protected void canBeElementRemoved(Object element) {
    canBeElementRemoved(element, -1);
  }

  protected final void elementAdded(int index, Object element) {
      // Proxies are stored without any owner notification.
      if (element instanceof AbstractMDFObjectProxy) {
          return;
      }

      if (element instanceof MDFObject) {
          // When the element is not in trustworthy mode and its opposite feature has an MDFObject
          // type, that feature is set to null before the owner records itself as the element's
          // container.
          if ((_oppositeRoleName != null) && (!((MDFObject) element).mdfGetOutermostPackage().isInTrustworthyMode())) {
              Class type4Relation = ((MDFObject) element).mdfGetFeatureType(_oppositeRoleName);
              if (MDFObject.class.isAssignableFrom(type4Relation)) {
                  ((MDFObject) element).mdfSetValue(_oppositeRoleName, null);
              }
          }
          _owner.mdfUpdateMDFContainerFor(_collectionId, (MDFObject) element, null);
      }
      _owner.elementAdded(this, _collectionId, index, element);
  }

  protected final void elementRemoved(int index, Object element) {
    _owner.elementRemoved(this, _collectionId, index, element);
  }

  protected final void checkInBounds(int index) {
    // Example with size 3: checkInBounds accepts 0 to 2 for get and set, while checkWideBounds
    // accepts 0 to 3, so an element can be inserted at the end.
    if ((index < 0) || (index >= getSizeOfUnmanagedList())) {
      throw new javax.jmi.reflect.OutOfBoundsException(index, getSizeOfUnmanagedList(), _owner);
    }
  }

  protected final void checkWideBounds(int index) {
    if ((index < 0) || (index > (getSizeOfUnmanagedList()))) {
      throw new javax.jmi.reflect.OutOfBoundsException(index, getSizeOfUnmanagedList(), _owner);
    }
  }

  protected void elementSetAt(int index, Object oldElement, Object newElement) {
    this._owner.elementSetAt(this, this._collectionId, index, oldElement, newElement);
  }

  public void clear() {
    // Clears through the subclass's listIterator, so each removal goes through its checks and
    // notifications.
    removeRange(0, size());
  }

  protected void removeRange(int fromIndex, int toIndex) {
    ListIterator iterator = listIterator(fromIndex);
    // Example: fromIndex 2 and toIndex 5 gives cnt 3, removing three elements starting at index 2.
    // Each remove() leaves the iterator at the same position, and a cnt of 0 or less removes
    // nothing.
    int cnt = toIndex - fromIndex;
    for (int i = 0; i < cnt; i++) {
      iterator.next();
      iterator.remove();
    }
  }

  public Collection<?> internalGetList() {
    // Returns a read-only view, not a copy, so later changes to the backing list show through it.
    return unmanagedList == null ? Collections.emptyList() :
            Collections.unmodifiableList(unmanagedList);
  }

  public Class<?> internalGetListClass() {
	// Lets callers see which backing list implementation is in use; returns null before the first
	// add.
	return unmanagedList == null ? null : unmanagedList.getClass();
  }

  /**
   * Gates the proxy search in internalAdd and canBeElementAdded for real objects.
   */
  protected abstract boolean hasProxys();
  
  public String getOppositeRoleName() {
      return _oppositeRoleName;
  }

    /**
     * Placeholder passed as the list when the opposite object is asked canBeElementAdded or
     * canBeElementRemoved. It has a null owner and collection id -1. Reads behave as an empty
     * list, index access throws IndexOutOfBoundsException, and every add throws
     * IllegalArgumentException.
     */
    static private final MDFListImpl EMPTY_LIST = new MDFListImpl(null, -1, false) {

        public Object[] toArray(Object[] a) {
            return new Object[0];
        }

        public Object[] toArray() {
            return new Object[0];
        }

        public List subList(int fromIndex, int toIndex) {
            throw new IndexOutOfBoundsException();
        }

        public int size() {
            return 0;
        }

        public Object set(int index, Object element) {
            throw new IndexOutOfBoundsException();
        }

        public boolean retainAll(Collection c) {
            return false;
        }

        public boolean removeAll(Collection c) {
            return false;
        }

        public Object remove(int index) {
            throw new IndexOutOfBoundsException();
        }

        public boolean remove(Object o) {
            return false;
        }

        // Throws for every index, including 0.
        public ListIterator listIterator(int index) {
            throw new IndexOutOfBoundsException();
        }

        public ListIterator listIterator() {
            return Collections.emptyList().listIterator();
        }

        public int lastIndexOf(Object o) {
            return -1;
        }

        public Iterator iterator() {
            return Collections.emptyList().iterator();
        }

        public boolean isEmpty() {
            return true;
        }

        public int indexOf(Object o) {
            return -1;
        }

        public Object get(int index) {
            throw new IndexOutOfBoundsException();
        }

        public boolean containsAll(Collection c) {
            return false;
        }

        public boolean contains(Object o) {
            return false;
        }

        public boolean addAll(int index, Collection c) {
            throw new IllegalArgumentException("unable to add elements to a final empty list");
        }

        public boolean addAll(Collection c) {
            throw new IllegalArgumentException("unable to add elements to a final empty list");
        }

        public void add(int index, Object element) {
            throw new IllegalArgumentException("unable to add elements to a final empty list");
        }

        public boolean add(Object o) {
            throw new IllegalArgumentException("unable to add elements to a final empty list");
        }

        public void trimToSize() {
        }


        @Override
        protected boolean hasProxys() {
            return false;
        }

        @Override
        public boolean containsInvisibleElements() {
            return false;
        }

        @Override
        public void removeProxy(String proxyClassName) {
        }
    };

  /**
   * List and Set both define a default spliterator; this list reports its elements in order.
   */
  @Override
  public Spliterator spliterator() {
    // Draws elements from iterator() and reports size() as the initial size.
    return Spliterators.spliterator(this, Spliterator.ORDERED);
  }

  public abstract boolean containsInvisibleElements();

  public abstract void removeProxy(String proxyClassName);

	/**
	 * Only ADD, SET and REMOVE trigger per-lock access checks in operationStarted.
	 */
	public static enum OperationKind
	{
		ADD, SET, REMOVE, ADD_ALL, RETAIN_ALL, CLEAR
	}
}
