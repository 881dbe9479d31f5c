package ru.jallezo.mdf.impl;

import vellavex.mdf.MDFNoReadAccessProxy;

import com.elredor.generalStore.model.GUnauthorizedModelAccessException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;

/**
 * Die Liste unterstuetzt zwei Sichten. Die eine Sicht enthaelt alle Elemente und wird ein unmanagedList bezeichnet und wird im 
 * Parent gefuehrt. Die andere Sicht ist die aktuelle Liste, die nur die Elemente enthaelt auf die der Benutzer lesenden
 * oder schreibenden Zugriff hat. Alle Zugriffe auf die Liste werden auf diese Sicht angewendet.
 * 
 */
public class MDFRestrictedFeatureListWrapper extends MDFFeatureListWrapper {

	/**
	 * @param owner
	 * @param oneToMany
	 * @param oppositeClassId
	 * @param oppositeRoleName
	 * @param oppositeMinCard
	 * @param oppositeIndexRoleName
	 * @param isComposite
	 */
	public MDFRestrictedFeatureListWrapper(MDFObjectImpl owner,
										   boolean oneToMany, int oppositeClassId, 
										   String oppositeRoleName,
										   int oppositeMinCard, 
										   String oppositeIndexRoleName, 
										   boolean isComposite) {
		
		super(owner, oneToMany, oppositeClassId, oppositeRoleName, oppositeMinCard, oppositeIndexRoleName, isComposite);
	}

	/**
	 * @param owner
	 * @param oppositeClassId
	 * @param oppositeRoleName
	 * @param oppositeMinCard
	 * @param oppositeIndexRoleName
	 * @param isComposite
	 */
	public MDFRestrictedFeatureListWrapper(MDFObjectImpl owner,
										   int oppositeClassId, 
										   String oppositeRoleName, 
										   int oppositeMinCard,
										   String oppositeIndexRoleName,	
										   boolean isComposite) {
		
		super(owner, false, oppositeClassId, oppositeRoleName, oppositeMinCard, oppositeIndexRoleName, isComposite);
	}
	
	public MDFRestrictedFeatureListWrapper(MDFObjectImpl owner, 
			   							   boolean oneToMany, int oppositeClassId, 
			   							   String oppositeRoleName,
			   							   int oppositeMinCard, 
			   							   String oppositeIndexRoleName,
			   							   boolean isComposite,
			   							   boolean isVector) {

		super(owner, oneToMany, oppositeClassId, oppositeRoleName, oppositeMinCard, oppositeIndexRoleName, isComposite, isVector);
	}
	
    /**
     * @param owner
     * @param oppositeClassId
     * @param oppositeRoleName
     * @param oppositeMinCard
     * @param oppositeIndexRoleName
     * @param isComposite
     * @param isVector
     */
    public MDFRestrictedFeatureListWrapper(MDFObjectImpl owner, int oppositeClassId, 
    									   String oppositeRoleName, int oppositeMinCard,
    									   String oppositeIndexRoleName, boolean isComposite,
    									   boolean isVector) {
        
        super(owner, false, oppositeClassId, oppositeRoleName, oppositeMinCard, oppositeIndexRoleName, isComposite, isVector);
    }


    public MDFRestrictedFeatureListWrapper(MDFObjectImpl owner, int oppositeClassId,
            String oppositeRoleName, boolean isComposite) {
        // The shorter constructors pass -1 as oppositeMinCard and null as oppositeIndexRoleName,
        // and chain to the full constructors.
        this(owner, false, oppositeClassId, oppositeRoleName, -1, null, isComposite);
    }
    
    public MDFRestrictedFeatureListWrapper(MDFObjectImpl owner, boolean oneToMany,
            int oppositeClassId, String oppositeRoleName, boolean isComposite) {
        this(owner, oneToMany, oppositeClassId, oppositeRoleName, -1, null, isComposite);
    }
    

    public MDFRestrictedFeatureListWrapper(MDFObjectImpl owner, boolean oneToMany,
            							   int oppositeClassId, String oppositeRoleName, 
            							   boolean isComposite, boolean isVector) {
        this(owner, oneToMany, oppositeClassId, oppositeRoleName, -1, null, isComposite, isVector);
        
    }
    
    public MDFRestrictedFeatureListWrapper(MDFObjectImpl owner, int oppositeClassId,
            							   String oppositeRoleName, boolean isComposite, boolean isVector) {
    	
        this(owner, false, oppositeClassId, oppositeRoleName, -1, null, isComposite, isVector);
    }


	/**
	 * Erzeugt eine nicht detachte Liste mit einem Provider fuer den Aenderungszaehler.
	 * @param modificationCountProvider
	 */
	protected MDFRestrictedFeatureListWrapper(MDFObjectImpl owner,
											  boolean oneToMany, 
											  int oppositeClassId,
											  String oppositeRoleName,
											  int oppositeMinCard,
											  String oppositeIndexRoleName,
											  boolean isComposite,
											  boolean isVector,
											  IModificationCountProvidable<Object> modificationCountProvider) {

		super(owner, oneToMany, oppositeClassId, oppositeRoleName, oppositeMinCard, oppositeIndexRoleName, isComposite, isVector);

		// This list is never detached: it shares the modification-count provider passed in, which
		// is assigned right after this call.
		setDetached(false);
    	// Die Liste bekommt den Provider mit den Aenderungsattributen des Parents.
    	adoptUnmanagedList(modificationCountProvider);
	}
	
	/**
	 * @see java.util.List#add(int, java.lang.Object)
	 */
	@Override
	public void add(int index, Object object) {
		
		// Every operation branches the same way: with neither scope nor rights management active,
		// the parent view is used unchanged.
		if (!isAccessRestrictedList()) {
			
			super.add(index, object);
		}
		else {
			
			// darf nur mit mit Schreibzugriff erfolgen
			if (_owner.hasWriteAccess(_roleName)) {
				
				// Index 0 is passed on unmapped, and only a positive visible index is translated
				// into the full list. Without write access the call is silently ignored rather
				// than throwing.
				if (index > 0) {
					
					super.add(toVisibleIndex(index), object);
				}
				else {
					
					super.add(index, object);
				}
			}
		}
	}

	

	/**
	 * @see java.util.List#add(java.lang.Object)
	 */
	@Override
	public boolean add(Object object) {
		
		boolean result = false;
		
		// Wenn kein MDFManageMent aktiv, dann ist alles wie bisher.
		if (!isAccessRestrictedList()) {
			
			result = super.add(object);
		}
		else {

			// darf nur mit mit Schreibzugriff erfolgen
			if (_owner.hasWriteAccess(_roleName)) {
				
				result = super.add(object);
			}
			else {
				
				throw new GUnauthorizedModelAccessException("no right to change relation " + _roleName, _owner);
			}
		}
		
		return result;
	}

	/**
	 * @see java.util.List#addAll(java.util.Collection)
	 */
	@Override
	public boolean addAll(Collection c) {
		
		boolean result = false;

		// Wenn kein MDFManageMent aktiv, dann ist alles wie bisher.
		if (!isAccessRestrictedList()) {
			
			result = super.addAll(c);
		}
		else {
			
			// darf nur mit mit Schreibzugriff erfolgen
			if (_owner.hasWriteAccess(_roleName)) {
				
				result = super.addAll(c);
			}
			else {
				
				throw new GUnauthorizedModelAccessException("no right to change relation " + _roleName, _owner);
			}
		}
		
		return result;
	}

	/**
	 * @see java.util.List#addAll(int, java.util.Collection)
	 */
	@Override
	public boolean addAll(int index, Collection c) {

		boolean result = false;
		
		// Wenn kein MDFManageMent in einem Package aktiv ist, dann ist alles wie bisher.
		if (!isAccessRestrictedList()) {
			
			result = super.addAll(index, c);
		}
		else {
			
			// darf nur mit mit Schreibzugriff erfolgen
			if (_owner.hasWriteAccess(_roleName)) {
				
				// The outermost package is checked again here: only with rights management on is
				// the visible index mapped. Under scope alone the index goes through raw.
				MDFOutermostPackage opackage = _owner.mdfGetOutermostPackage();
				
				if (opackage.isRightsManagementActive()) {
					
					if (index > 0) {
						
						result = super.addAll(toVisibleIndex(index), c);
					}
					else {
						
						result = super.addAll(index, c);
					}
				}
				else {
					
					result = super.addAll(index, c);
				}
			}
		}
		
		return result;
	}

	/**
	 * @see java.util.List#clear()
	 */
	@Override
	public void clear() {
		
		// Wenn kein MDFManageMent aktiv, dann ist alles wie bisher.
		if (!isAccessRestrictedList()) {
			
			super.clear();
		}
		else {
			
			// darf nur mit mit Schreibzugriff erfolgen
			if (_owner.hasWriteAccess(_roleName)) {
				
				super.clear();
			}
		}
	}

	/**
	 * @see ru.jallezo.mdf.impl.MDFFeatureListWrapper#internalAdd(java.lang.Object)
	 */
	@Override
	public void internalAdd(Object object) {

		// Wenn kein MDFManageMent aktiv, dann ist alles wie bisher.
		if (!isAccessRestrictedList()) {
			
			super.internalAdd(object);
		}
		else {
			
			// darf nur mit mit Schreibzugriff erfolgen....
			if (_owner.hasWriteAccess(_roleName)) {
				
				super.internalAdd(object);
			}
			else 
				throw new GUnauthorizedModelAccessException("no right to change relation " + _roleName, _owner);
		}	
	}

	/**
	 * @see ru.jallezo.mdf.impl.MDFFeatureListWrapper#internalRemove(java.lang.Object)
	 */
	@Override
	public void internalRemove(Object object) {
		
		// Wenn kein MDFManageMent aktiv, dann ist alles wie bisher.
		if (!isAccessRestrictedList()) {
			
			super.internalRemove(object);
		}
		else {
			
			// darf nur mit mit Schreibzugriff erfolgen....
			if (_owner.hasWriteAccess(_roleName)) {
				
				super.internalRemove(object);
			}
			else 
				throw new GUnauthorizedModelAccessException("no right to change relation " + _roleName, _owner);
		}
	}

	/**
	 * @see java.util.List#remove(int)
	 */
	@Override	
	public Object remove(int index) {
		
		Object result = null;
		
		// Wenn kein MDFManageMent aktiv, dann ist alles wie bisher.
		if (!isAccessRestrictedList()) {
			
			result = super.remove(index);
		}
		else {
			
			// darf nur mit mit Schreibzugriff erfolgen
			if (_owner.hasWriteAccess(_roleName)) {
				
				// The caller's index counts visible elements only, so it must be mapped to the
				// full list before removal.
				result = super.remove(toVisibleIndex(index));
			}
		}
		
		return result;
	}
	

	/**
	 * @see java.util.List#remove(java.lang.Object)
	 */
	@Override
	public boolean remove(Object object) {
		
		boolean result = false;

		// Wenn kein MDFManageMent aktiv, dann ist alles wie bisher.
		if (!isAccessRestrictedList()) {
			
			result = super.remove(object);
		}
		else {
			
			// darf nur mit mit Schreibzugriff erfolgen
			if (_owner.hasWriteAccess(_roleName))
				result = super.remove(object);
			else 
				throw new GUnauthorizedModelAccessException("no right to change relation " + _roleName, _owner);
		}
		
		return result;
	}

	/**
	 * @see java.util.List#removeAll(java.util.Collection)
	 */
	@Override
	public boolean removeAll(Collection c) {
		
		boolean result = false;
		
		// Wenn kein MDFManageMent aktiv, dann ist alles wie bisher.
		if (!isAccessRestrictedList()) {
			
			result = super.removeAll(c);
		}
		else {
			
			// darf nur mit mit Schreibzugriff erfolgen
			if (_owner.hasWriteAccess(_roleName))
				result = super.removeAll(c);
			else 
				throw new GUnauthorizedModelAccessException("no right to change relation " + _roleName, _owner);
		}

		return result;
	}

	/**
	 * @see java.util.List#retainAll(java.util.Collection)
	 */
	@Override
	public boolean retainAll(Collection c) {
		
		boolean result = false;
		
		// Wenn kein MDFManageMent aktiv, dann ist alles wie bisher.
		if (!isAccessRestrictedList()) {
			
			result = super.retainAll(c);
		}
		else {
			
			// darf nur mit mit Schreibzugriff erfolgen
			if (_owner.hasWriteAccess(_roleName)) {
				
				// Without write access retainAll returns false and leaves the list unchanged.
				result = super.retainAll(c);
			}
		}
		
		return result;
	}
	
	/**
	 * @see java.util.List#set(int, java.lang.Object)
	 */
	@Override
	public Object set(int index, Object element) {
		
		// Always unsupported, whether or not restriction is active.
		throw new UnsupportedOperationException("set at specific index ist not supported");
	}

	/**
	 * @see java.util.List#contains(java.lang.Object)
	 */
	@Override
	public boolean contains(Object object) {

		// A hidden element is reported as absent even when the full list holds it.
		boolean accessible = isObjectAccessible(object);			
		if (!accessible)
			return false;
		else
			return super.contains(object);
	}

	/**
	 * @see java.util.List#containsAll(java.util.Collection)
	 */
	@Override
	public boolean containsAll(Collection c) {
		
		boolean containsAll = true;
		
		if (!isAccessRestrictedList())
			containsAll = super.containsAll(c);
		else {
			
			// Without read access nothing is contained, not even for an empty argument.
			if (!_owner.hasReadAccess(_roleName)) {
				
				containsAll = false;
			}
			else {
				
				// Abweichend von der Super-Implementation achten wir hier auf
				// eine MDFManagement Beruecksichtigung und pruefen alle Elements manuell ab.
				checkNotNull(c);
				
				// Each element goes through the restricted contains, so one hidden element makes
				// the result false. An empty collection yields true.
				for (Iterator it = c.iterator(); it.hasNext(); ) {
					
					if (!contains(it.next())) {
						
						containsAll = false;
						break;
					}
				}
			}
		}
		
		return containsAll;
	}

	/**
	 * Siehe JDK Doku. Diese Op erfordert Leserechte auf die Feature Operation.
	 * 
	 * @see java.util.List#get(int)
	 */
	@Override
	public Object get(int index){
	
		Object result;
		
		if (!isAccessRestrictedList()) {
			
			result = super.get(index);
		}
		else {

			// Hoert hier auf rasch...
			if (!_owner.hasReadAccess(_roleName)) {
				
				// Without read access get returns null instead of throwing, so null can mean "no
				// access" as well as a stored null.
				result = null;
			}
			else {
				
				// Bounds are checked on the index as given, before it is translated into the full
				// list.
				checkInBounds(index);
				// Nun muss das Element noch umgeschrieben werden....
				result = super.get(toVisibleIndex(index));
			
			}
		}
		
		return result;
	}

	/**
	 * @see java.util.List#indexOf(java.lang.Object)
	 * Erfordert Leserechte auf das mit der Liste assoziierte Relationsende.
	 */
	@Override
	public int indexOf(Object object) {
		
		// Berechtigungs Check...
		if (!isAccessRestrictedList())
			return super.indexOf(object);
		
		if (!_owner.hasReadAccess(_roleName)) {
			
			// Without read access every lookup reports not found.
			return -1;
		}
		
		int index = -1;
		int visibleIndex = -1;
		
        // listIterator() already yields an empty iterator when read access is missing.
        ListIterator it = listIterator();
        if (object == null) {
            while (it.hasNext()) {
        	
        	MDFObject element = (MDFObject) it.next();
        		
        	if (element == null) {
        		
        		index = ++visibleIndex;
        		break;
        	}
        	else {
        		
    			// For a null search, only readable elements advance the counted position.
    			if (element.hasReadAccess()) {
    				
    				++visibleIndex;
    			}
        	}
            }
        } 
        else {
            while (it.hasNext()) {
            	
            	MDFObject element = (MDFObject) it.next();	
                if (object.equals(element)) {
                	
                	index = ++visibleIndex;
                	break;
                }
                else {
               	
        			// listIterator() skips hidden elements, so every element passed advances the counted position.
        			++visibleIndex;
                }
            }
        }

		return index;
	}

	/**
	 * @see java.util.List#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		
		// This goes through size(), so emptiness reflects only the visible elements.
		if (size() == 0)
			return true;
		else
			return false;
	}


	/**
	 * @see java.util.List#lastIndexOf(java.lang.Object)
	 * Der hier gelieferte Index ist mit dem von indexOf identisch.
	 */
	@Override
	public int lastIndexOf(Object object) {
		
		// Duplicates are not searched from the end; the first match is returned.
		return indexOf(object);
	}

	/**
	 * Ohne Leserecht auf die Relation wird ein leerer Iterator geliefert.
	 * 
	 * @see java.util.List#iterator()
	 */
	@Override
	public Iterator iterator() {

		Iterator iterator;
		
		if (isAccessRestrictedList() && !_owner.hasReadAccess(_roleName)) {
			
			// An empty immutable iterator is returned, so callers see no elements and cannot
			// remove any.
			iterator = Collections.emptyList().iterator();
		}
		else
			iterator = super.iterator();
		
		return iterator;
	}

	/**
	 * @see java.util.List#listIterator()
	 */
	@Override
	public ListIterator listIterator() {
		
		ListIterator iterator;
		
		if (isAccessRestrictedList() && !_owner.hasReadAccess(_roleName)) {
			
			iterator = Collections.emptyList().listIterator();
		}
		else
			iterator = super.listIterator();
		
		return iterator;
	}

	/**
	 * Bei aktivem Rechtemanagement nicht unterstuetzt.
	 * 
	 * @see java.util.List#listIterator(int)
	 */
	@Override
	public ListIterator listIterator(int index) {

		// Only rights management is tested here, so under scope alone a positioned iterator is
		// still handed out.
		if (_owner.mdfGetOutermostPackage().isRightsManagementActive()) {
			
			throw new UnsupportedOperationException();
		}
		else
			return super.listIterator(index);
	}

	/**
	 * Ueber eine Indexbasierte sublist darf die Liste nicht erfragt werden.
	 * 
	 * 
	 * @see java.util.List#subList(int, int)
	 */
	@Override
	public List subList(int fromIndex, int toIndex) {

		// Always unsupported, since an index range over the hidden view would be ambiguous.
		throw new UnsupportedOperationException();
	}

	/**
	 * Ohne lesenden Zugriff auf die Liste ist die Groesse 0.
	 * 
	 * @see ru.jallezo.mdf.impl.MDFFeatureListWrapper#size()
	 */
	@Override
	public int size() {
		
		int size;
		
		if (!isAccessRestrictedList())
			size = super.size();
		else {
			
			if (!_owner.hasReadAccess(_roleName)) {
				
				size = 0;
			}
			else {
				
				// Counts over the full internal list, so the cost grows with all elements, not
				// just the visible ones.
				List list = internalGetList();
				
				// Es werden nur die sichtbaren Elemente der unmanagedList gezaehlt.
				int counter = 0;
				
				Iterator iterator = list.iterator();
				
				while (iterator.hasNext()) {
					
					Object object = iterator.next();

					boolean objectVisible = isObjectVisible(object);
					if (objectVisible) {
						++counter;
					}
				}
				
				size = counter;
			}
		}
		
		return size;
	}

	/**
	 * @see java.util.List#toArray()
	 */
	@Override
	public Object[] toArray() {
	    Object[] ret_val;
	    
	    if ( !isAccessRestrictedList() ) {
	        // Even unrestricted, no-read-access proxies are filtered out of the loaded list.
	        ret_val = getMDFNotVisibleObjectProxyFreeList(getLoadedList()).toArray();
	        return ret_val;
	    }    
	    
		if (!_owner.hasReadAccess(_roleName)) {
			
			ret_val = Collections.emptyList().toArray();
		    return ret_val;
		}
        Collection c;
        if (hasProxys() && ensureProxysLoaded() ) {
            c = getMDFObjectProxyFreeList(getAccessibleElements());
        }
        else {
            c = getAccessibleElements();
        }
		ret_val = c.toArray();
		return ret_val;
	}
	
	/**
	 * Returns a new list in the original order, without MDFNoReadAccessProxy elements. The input
	 * list is not modified.
	 */
	protected final List getMDFNotVisibleObjectProxyFreeList( List objects ) {
	    List ret_val = new ArrayList( objects.size() );
	    for (Iterator iter = objects.iterator(); iter.hasNext();) {
            Object element = iter.next();
            if(!(element instanceof MDFNoReadAccessProxy)) {
                ret_val.add(element);
            }
        } 
        
	    return ret_val;
	}

    /**
	 * @see java.util.List#toArray(java.lang.Object[])
	 */
	@Override
    public Object[] toArray(Object[] oArray) {
        
        Object[] ret_val;
        
        if (!isAccessRestrictedList()) {
            ret_val = getMDFNotVisibleObjectProxyFreeList(getLoadedList()).toArray(oArray);
            return ret_val;
        }
        if (!_owner.hasReadAccess(_roleName)) {
            // Without read access an empty result of the runtime type of oArray is returned.
            ret_val = Collections.emptyList().toArray(oArray);
            return ret_val;
        }
        Collection c;
        
        if (hasProxys() && ensureProxysLoaded() ) {
            c = getMDFObjectProxyFreeList(getAccessibleElements());
        }
        else {
            c = getAccessibleElements();
        }
        ret_val = c.toArray(oArray);
        return ret_val;
    }

	/**
	 * Rechnet einen Index der sichtbaren Sicht in den Index der unmanagedList um.
	 * Liegt der Index ausserhalb der unmanagedList, bleibt er unveraendert.
	 */
	private int toVisibleIndex(int accessibleIndex) {
		
		// Maps a visible index to its position in the full list. Example: full list [A visible, B
		// hidden, C visible], index 1: the counter reaches 2 at position 2, so 2 is returned.
		int toreturn = accessibleIndex;
		
		// An index at or beyond the full list size is returned unchanged.
		if (getSizeOfUnmanagedList() <= accessibleIndex)
			;
		else {
			
			// Es werden nur die sichtbaren Elemente der unmanagedList gezaehlt.
			int counter = 0;
			int i;
	
			for (i = 0; i < getSizeOfUnmanagedList(); ++i) {
				
				Object object = getFromUnmanagedList(i);
				
				final boolean objectVisible = isObjectVisible(object);
				if (objectVisible) {
					
					++counter;
				}
				
				if (counter > accessibleIndex) {
					
					break;
				}
			}
			
			// If fewer visible elements exist than the index needs, i ends at the full list size.
			toreturn = i;
		}
		
		return toreturn;
	}

	/**
	 * Hier muessen die Elemente zurueckgeliefert werden, die der
	 * Benutzer sehen darf.
	 * 
	 * @return Collection
	 */
	private Collection getAccessibleElements() {

		Collection inputList = internalGetList();
		Collection list = inputList;
		
		if (isAccessRestrictedList() && !inputList.isEmpty()) {
			
			// The result list is created lazily, only once the first accessible element is found.
			list = null;
			
			Iterator iterator = inputList.iterator();
			while (iterator.hasNext()) {
				
				Object object = iterator.next();
				
				if (isObjectAccessible(object)) {
					
					if (list == null) {
						
						list = new ArrayList();
					}
					
					list.add(object);
				}
			}
			
			// Returns the immutable EMPTY_LIST when nothing is accessible. Callers must not add to
			// it.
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

	@Override
	protected boolean isAccessRestrictedList() {

		// Restriction applies as soon as either scope or rights management is active.
		if (!isScopeActive() && !isRightsManagementActive())
			return false;
		else
			return true;
	}

	@Override
	protected boolean isRightsManagementActive() {

		return _owner.repository.isRightsManagementActive();
	}

	@Override
	protected boolean isScopeActive() {
		
		return _owner.repository.getMdfScopeHandler().isScopeActive();
	}


	/**
	 * @see ru.jallezo.mdf.impl.MDFFeatureListWrapper#canBeElementRemoved(java.lang.Object, int)
	 */
	@Override
	protected void canBeElementRemoved(Object element, int index) {

		super.canBeElementRemoved(element, index);
		
		// Feature Access Right Management aktiv ?
		if (isAccessRestrictedList() && (_oppositeRoleName != null)) {
		
			// Removing also needs write access on the opposite role of the element, not only on
			// this role.
			if ((element instanceof MDFObjectImpl) && !((MDFObjectImpl)element).hasWriteAccess(_oppositeRoleName)) {
				
				throw new GUnauthorizedModelAccessException("No write access to role " + _oppositeRoleName + " to remove " + element, _owner);
			}
		}
	}
	
	@Override
	protected void canBeElementRemoved(final Object element) {
		
		// -1 marks a removal without a known index.
		this.canBeElementRemoved(element, -1);
	}

	/**
	 * @see ru.jallezo.mdf.impl.MDFFeatureListWrapper#canBeElementAdded(java.lang.Object, int, boolean)
	 */
	@Override
	protected void canBeElementAdded(Object element, int index, boolean append) {

		super.canBeElementAdded(element, index, append);
		
		// Feature Access Right Management aktiv ?
		if (isAccessRestrictedList() && (_oppositeRoleName != null)) {
		
			// Wenn das Element ein Domainobject ist, dann muss dort
			// das Gegenstueck-Featureende schreibbar sein.
			if ((element instanceof MDFObjectImpl) && !((MDFObjectImpl)element).hasWriteAccess(_oppositeRoleName)) {
				
				throw new GUnauthorizedModelAccessException("No write access to role " + _oppositeRoleName + " to add " + element, _owner);
			}
		}
	}
	
	@Override
	protected void canBeElementAdded(final Object element) {
		
		// -1 with append true marks adding at the end.
		this.canBeElementAdded(element, -1, true);
	}

}
