// Stand-in for the outside library vellavex.utilities.collections (not served by any registry): MultiValueSetMap, written from its callers.
package vellavex.utilities.collections;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A multi value map that keeps the values of a key in a set: each value once per key, in the order
 * it was first added.
 */
public class MultiValueSetMap<K, V> extends AbstractMultiValueMap<K, V, Set<V>> {

	private static final long serialVersionUID = 1L;

	public MultiValueSetMap() {
		super();
	}

	private MultiValueSetMap(MultiValueSetMap<K, V> source) {
		super(source);
	}

	@Override
	protected Set<V> createCollection() {
		return new LinkedHashSet<V>();
	}

	@Override
	protected Set<V> unmodifiableCollection(Set<V> collection) {
		return Collections.unmodifiableSet(collection);
	}

	@Override
	public MultiValueSetMap<K, V> toUnmodifiable() {
		return new MultiValueSetMap<K, V>(this);
	}
}
