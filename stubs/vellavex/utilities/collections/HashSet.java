// Stand-in for the outside library vellavex.utilities.collections (not served by any registry): HashSet, written from its callers.
package vellavex.utilities.collections;

import java.util.Collection;

/**
 * The hash set of the utilities: a {@link java.util.HashSet}.
 */
public class HashSet<E> extends java.util.HashSet<E> {

	private static final long serialVersionUID = 1L;

	public HashSet() {
		super();
	}

	public HashSet(int initialCapacity) {
		super(initialCapacity);
	}

	public HashSet(Collection<? extends E> elements) {
		super(elements);
	}
}
