/*
 * Presents a Map view over an unfiltered hash map in which an entry is visible only while the
 * filter passes its value. Reads such as get, containsKey, size, keySet, values and entrySet apply
 * the filter, and keySet routes each key through KeyFilter to its value. Writes such as put,
 * putAll, remove and clear go straight to the backing map. Values are stored as Object and cast to
 * the value type when read out. After detachModelReferences, calls that use the map throw
 * NullPointerException.
 */
package almeRel;

import com.elredor.generalStore.utilities.ICollectionFilter;

import gnu.trove.map.hash.THashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilteredMap<T_Key, T_Value> implements Map<T_Key, T_Value> {

   
	/**
	 * Entry view backed by the same map. Membership and removal go through the filtered get and
	 * iteration through EntryIterator, while add and addAll write to the backing map and report
	 * true only when a previous value was replaced.
	 */
	class EntrySet implements Set<Entry<T_Key, T_Value>> {

		@SuppressWarnings("unchecked")
		public Iterator<Entry<T_Key, T_Value>> iterator() {		
			return new EntryIterator(_map.entrySet().iterator());
		}

		/**
		 * A matching entry needs a visible, non-null value equal to the entry's value, so a key
		 * mapped to null or hidden by the filter counts as absent.
		 */
		public boolean contains(Object o) {
			if (!(o instanceof Map.Entry)) {
				return false;
			}
			Entry entry = (Entry) o;
			Object v=get(entry.getKey());
			if (v != null) {

				return v.equals(entry.getValue());

			} else {
				return false;
			}
		}

		public boolean remove(Object o) {

			if (!(o instanceof Map.Entry)) {
				return false;
			}

			Entry entry = (Entry) o;
			// Removes the mapping only when it is visible and its value matches the entry's value.
			if (contains(entry)) {
				_map.remove(entry.getKey());
				return true;
			} else {
				return false;
			}
		}

		public int size() {
			return FilteredMap.this.size();
		}

		public void clear() {
			_map.clear();
		}

		public boolean isEmpty() {
			return _map.isEmpty();
		}

		public Object[] toArray() {
			List<Object> list = new ArrayList<Object>(_map.size());
			for (Object entry : this) {
				list.add(entry);
			}
			return list.toArray();
		}

		public <T> T[] toArray(T[] a) {
			List<Object> list = new ArrayList<Object>(_map.size());
			for (Object entry : this) {
				list.add(entry);
			}
			return list.toArray(a);
		}

		public boolean add(Map.Entry<T_Key, T_Value> e) {
			if (_map.put(e.getKey(), e.getValue()) != null) {
				return true;
			} else {
				return false;
			}
		}

		public boolean containsAll(Collection<?> c) {
			Iterator<?> itor = c.iterator();
			while (itor.hasNext()) {
				if (!contains(itor.next())) {
					return false;
				}
			}

			return true;
		}

		public boolean addAll(Collection<? extends Entry<T_Key, T_Value>> c) {
			boolean changed = false;

			for (Map.Entry<T_Key, T_Value> obj : c) {
				changed |= (_map.put(obj.getKey(), obj.getValue()) != null);
			}

			return changed;
		}

		public boolean retainAll(Collection<?> c) {
			boolean changed = false;
			Iterator<?> itor = iterator();
			while (itor.hasNext()) {
				// Removal goes through the iterator, which removes from the backing map.
				if (!c.contains(itor.next())) {
					itor.remove();
					changed = true;
				}
			}

			return changed;
		}

		public boolean removeAll(Collection<?> c) {
			boolean changed = false;
			Iterator<?> itor = c.iterator();
			while (itor.hasNext()) {
				// Removes each element of c as an entry.
				changed |= remove(itor.next());
			}
			return changed;
		}

	}

	/**
	 * Das ist der Iterator, der im EntrySet verwendet wird. Es liest von der
	 * zugrunde liegenden Map
	 */
	class EntryIterator implements Iterator<Entry<T_Key, T_Value>> {

			
		public EntryIterator(Iterator<Entry<T_Key, Object>> delegate){
			this.delegate=delegate;			
		}
		
		private final Iterator<Entry<T_Key,Object>> delegate;
		
		private Entry<T_Key,T_Value> nextEntry;
		
		
		/**
		 * hasNext looks ahead: it skips entries whose value fails the filter and parks the first
		 * passing one in nextEntry, which next hands out and clears. Calling next without hasNext
		 * runs the same search directly.
		 */
		public boolean hasNext() {				
			if (nextEntry != null) {
				return true;
			} else {
				while (delegate.hasNext()) {
					Entry<T_Key, Object> entry = delegate.next(); //if it passes the filter it is a T_Value
					if (filter.passes(entry.getValue())) {
						
						nextEntry=toCheckedEntry(entry);
						
						return true;
					}
				}
				return false; //no more valid entries
			}
		}
		

		private Entry<T_Key, T_Value> toCheckedEntry(
				Entry<T_Key, Object> entry) {
			// A value that passes the filter but is not an instance of the value type throws
			// ClassCastException here, while null values are let through.
			if (entry.getValue()!=null&&!valueType.isInstance(entry.getValue())) {
				throw new ClassCastException("unable to cast "+entry.getValue().getClass().getCanonicalName()+" to "+valueType.getCanonicalName());
			}else {
				return (Entry<T_Key, T_Value>) entry;
			}
		}

		public Entry<T_Key, T_Value> next() {
			
			
			if (nextEntry!=null){
				Entry<T_Key, T_Value> entry=nextEntry;
				nextEntry=null;
				return entry;
			}else{
				while (delegate.hasNext()) {
					Entry<T_Key, Object> entry = delegate.next(); //if it passes the filter it is a T_Value
					if (filter.passes(entry.getValue())) {
						return toCheckedEntry(entry);
					}
				}
				return null; //no more valid entries
			}

		}

		public void remove() {			
			delegate.remove();
		}

	}

    /** the unfiltered backing map **/
	private Map<T_Key, Object> _map;

    private final ICollectionFilter filter;

    private final Class<T_Value> valueType;
    
	private final Class<T_Key> keyType;
	
	{
		// The backing map starts with room for 1024 entries at load factor 0.75 and is created
		// before the constructor body runs.
		_map = new THashMap<T_Key, Object>(1024, 0.75f);
	}

	public FilteredMap(Class<T_Key> keyType,Class<T_Value> valueType, ICollectionFilter filter) {		
		this.filter = filter;
		this.keyType=keyType;
		this.valueType = valueType;
	}

	/**
	 * The filter is asked about the stored value first, and for an absent key it sees null. The
	 * key itself is looked up only if that passes.
	 */
	public boolean containsKey(Object key) {
		Object obj = _map.get(key);
		if (filter.passes(obj))
			return _map.containsKey(key);
		else
			return false;
	}

	public boolean containsValue(Object value) {
		if (!filter.passes(value))
			return false;
		return _map.containsValue(value);
	}

	public T_Value get(Object key) {
		Object obj = _map.get(key);
		if (filter.passes(obj)) {
			// Class.cast throws ClassCastException for a non-null value of another type.
			return valueType.cast(obj);
		}
		return null;
	}

	public boolean isEmpty() {
		Iterator<Object> i = _map.values().iterator();

		while (i.hasNext()) {
			Object obj = i.next();
			if (filter.passes(obj)) {
				return false;
			}
		}
		return true;
	}

	public Set<Map.Entry<T_Key, T_Value>> entrySet() {
		
		return new EntrySet();
	}

	public int size() {
		int i=0;
				
		for (Object object : _map.values()) {
			if (filter.passes(object)){
				++i;
			}
		}
		return i;
	}

	public Set<T_Key> keySet() {
		return new FilteredSet<T_Key,T_Key>(keyType, keyType,_map.keySet(),new KeyFilter(filter));	
	}


	/**
	 * Filter for keySet: a key passes when the wrapped filter passes the value that key currently
	 * maps to.
	 */
	class KeyFilter implements ICollectionFilter{

		private final ICollectionFilter delegate;
		
		public KeyFilter(ICollectionFilter delegate) {
			this.delegate=delegate;
		}
		

		public boolean passes(Object obj) {			
			return delegate.passes(_map.get(obj));		
		}

		public void detachModelReferences() {
			if (delegate!=null){
				delegate.detachModelReferences();
			}					
		}		
	}
	
	
	public Collection<T_Value> values() {		
		return new FilteredCollection<T_Value,Object>(valueType,Object.class,_map.values(),filter);		
	}

	public T_Value put(T_Key arg0, T_Value arg1) {	
		// The previous value is cast too, so if the old stored value is of another type, put
		// throws ClassCastException after the new value is already stored.
		return valueType.cast(_map.put(arg0, arg1));
	}

	public T_Value remove(Object arg0) {
		return valueType.cast(_map.remove(arg0));		
	}

	public void putAll(java.util.Map<? extends T_Key, ? extends T_Value> arg0) {
		 _map.putAll(arg0);		
	}

	public void clear() {
		 _map.clear();		
	}

	public void detachModelReferences() {
		filter.detachModelReferences();
		_map=null;
	}
	
}
