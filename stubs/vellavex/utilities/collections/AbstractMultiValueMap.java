// Stand-in for the outside library vellavex.utilities.collections (not served by any registry): AbstractMultiValueMap, written from its callers.
package vellavex.utilities.collections;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map from keys to collections of values. {@link #put(Object, Object...)} adds values to the
 * collection of a key, creating it on first use; a key whose collection becomes empty is removed.
 * As a {@link Map} it maps each key to its collection. Keys keep the order in which they were
 * added.
 *
 * @param <K> the keys
 * @param <V> the values
 * @param <C> the collection kept per key
 */
public abstract class AbstractMultiValueMap<K, V, C extends Collection<V>> extends AbstractMap<K, C> implements Serializable {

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
	 * Adds the values to the collection of the key.
	 *
	 * @return true when the collection changed
	 */
	@SafeVarargs
	public final boolean put(K key, V... values) {
		checkModifiable();
		C collection = map.get(key);
		if (collection == null) {
			collection = createCollection();
			map.put(key, collection);
		}
		boolean changed = false;
		for (V value : values) {
			changed |= collection.add(value);
		}
		if (collection.isEmpty()) {
			map.remove(key);
		}
		return changed;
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
	 * Sets the collection of the key; the values are copied into a collection of this map.
	 */
	@Override
	public C put(K key, C values) {
		checkModifiable();
		C collection = createCollection();
		if (values != null) {
			collection.addAll(values);
		}
		if (collection.isEmpty()) {
			return map.remove(key);
		}
		return map.put(key, collection);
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

	@Override
	public int size() {
		return map.size();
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
	public Set<Map.Entry<K, C>> entrySet() {
		if (modifiable) {
			return map.entrySet();
		}
		Map<K, C> view = new LinkedHashMap<K, C>();
		for (Map.Entry<K, C> entry : map.entrySet()) {
			view.put(entry.getKey(), unmodifiableCollection(entry.getValue()));
		}
		return Collections.unmodifiableMap(view).entrySet();
	}

	private void checkModifiable() {
		if (!modifiable) {
			throw new UnsupportedOperationException("the multi value map is read-only");
		}
	}
}
