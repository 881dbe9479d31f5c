// Stand-in for the outside library vellavex.utilities.collections (not served by any registry): MultiValueMap, written from its callers.
package vellavex.utilities.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A multi value map that keeps the values of a key in a list, in the order they were added.
 */
public class MultiValueMap<K, V> extends AbstractMultiValueMap<K, V, List<V>> {

	private static final long serialVersionUID = 1L;

	public MultiValueMap() {
		super();
	}

	private MultiValueMap(MultiValueMap<K, V> source) {
		super(source);
	}

	@Override
	protected List<V> createCollection() {
		return new ArrayList<V>();
	}

	@Override
	protected List<V> unmodifiableCollection(List<V> collection) {
		return Collections.unmodifiableList(collection);
	}

	@Override
	public MultiValueMap<K, V> toUnmodifiable() {
		return new MultiValueMap<K, V>(this);
	}
}
