// Stand-in for the outside library vellavex.utilities.collections (not served by any registry): AbstractMultiValueMap, written from its callers.
package vellavex.utilities.collections;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map from keys to collections of values. {@link #put(Object, Object)} adds one value to the
 * collection of a key, creating it on first use; a key whose collection becomes empty is removed.
 * Read as a {@link Map} it maps each key to its collection (callers take it as a
 * {@code Map<K, C>}); since {@code put} takes single values, it implements the raw {@link Map}
 * type. Keys keep the order in which they were added.
 *
 * @param <K> the keys
 * @param <V> the values
 * @param <C> the collection kept per key
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractMultiValueMap<K, V, C extends Collection<V>> implements Map, Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<K, C> map;
	private final boolean modifiable;

	protected AbstractMultiValueMap() {
		this.map = new LinkedHashMap<K, C>();
		this.modifiable = true;
	}

	/**
	 * Creates a read-only view of the given map.
	 */
	protected AbstractMultiValueMap(AbstractMultiValueMap<K, V, C> source) {
		this.map = Collections.unmodifiableMap(source.map);
		this.modifiable = false;
	}

	/**
	 * Creates an empty collection for the values of one key.
	 */
	protected abstract C createCollection();

	/**
	 * Wraps the collection of one key so that it cannot be changed.
	 */
	protected abstract C unmodifiableCollection(C collection);

	/**
	 * Returns a read-only view of this map: changes of this map show through it, but it cannot be
	 * changed itself, nor can the collections it hands out.
	 */
	public abstract AbstractMultiValueMap<K, V, C> toUnmodifiable();

	/**
	 * Adds the value to the collection of the key.
	 *
	 * @return the collection of the key
	 */
	@Override
	@SuppressWarnings("unchecked")
	public C put(Object key, Object value) {
		checkModifiable();
		C collection = map.get(key);
		if (collection == null) {
			collection = createCollection();
			map.put((K) key, collection);
		}
		collection.add((V) value);
		return collection;
	}

	/**
	 * Adds all the values to the collection of the key.
	 *
	 * @return true when the collection changed
	 */
	public boolean putAll(K key, Collection<? extends V> values) {
		checkModifiable();
		if (values == null || values.isEmpty()) {
			return false;
		}
		C collection = map.get(key);
		if (collection == null) {
			collection = createCollection();
			map.put(key, collection);
		}
		return collection.addAll(values);
	}

	/**
	 * Adds all values of the given map (a map of keys to collections of values).
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void putAll(Map other) {
		for (Object object : other.entrySet()) {
			Map.Entry entry = (Map.Entry) object;
			if (entry.getValue() instanceof Collection) {
				putAll((K) entry.getKey(), (Collection<? extends V>) entry.getValue());
			} else {
				put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Removes one value from the collection of the key; the key goes when no value is left.
	 *
	 * @return true when the value was there
	 */
	@Override
	public boolean remove(Object key, Object value) {
		checkModifiable();
		C collection = map.get(key);
		if (collection == null) {
			return false;
		}
		boolean removed = collection.remove(value);
		if (collection.isEmpty()) {
			map.remove(key);
		}
		return removed;
	}

	/**
	 * Removes the key with its collection.
	 *
	 * @return the collection the key had, or null
	 */
	@Override
	public C remove(Object key) {
		checkModifiable();
		return map.remove(key);
	}

	/**
	 * Returns the collection of the key, or null when the key has no values.
	 */
	@Override
	public C get(Object key) {
		C collection = map.get(key);
		if (collection == null || modifiable) {
			return collection;
		}
		return unmodifiableCollection(collection);
	}

	@Override
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	/**
	 * True when some key has the given collection of values.
	 */
	@Override
	public boolean containsValue(Object collection) {
		return map.containsValue(collection);
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public void clear() {
		checkModifiable();
		map.clear();
	}

	@Override
	public Set<K> keySet() {
		return map.keySet();
	}

	@Override
	public Collection<C> values() {
		if (modifiable) {
			return map.values();
		}
		return readOnlyView().values();
	}

	@Override
	public Set<Map.Entry<K, C>> entrySet() {
		if (modifiable) {
			return map.entrySet();
		}
		return readOnlyView().entrySet();
	}

	private Map<K, C> readOnlyView() {
		Map<K, C> view = new LinkedHashMap<K, C>();
		for (Map.Entry<K, C> entry : map.entrySet()) {
			view.put(entry.getKey(), unmodifiableCollection(entry.getValue()));
		}
		return Collections.unmodifiableMap(view);
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || (obj instanceof AbstractMultiValueMap && map.equals(((AbstractMultiValueMap<?, ?, ?>) obj).map));
	}

	@Override
	public int hashCode() {
		return map.hashCode();
	}

	@Override
	public String toString() {
		return map.toString();
	}

	private void checkModifiable() {
		if (!modifiable) {
			throw new UnsupportedOperationException("the multi value map is read-only");
		}
	}
}
