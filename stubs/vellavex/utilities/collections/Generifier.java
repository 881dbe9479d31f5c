// Stand-in for the outside library vellavex.utilities.collections (not served by any registry): Generifier, written from its callers.
package vellavex.utilities.collections;

import java.util.Collection;
import java.util.List;

/**
 * Gives untyped collections (as the JMI interfaces return them) an element type.
 */
public final class Generifier {

	private Generifier() {
	}

	/**
	 * Returns the collection typed with the element type the caller expects; the elements are not
	 * checked.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Collection<T> cast(Collection<? extends T> collection) {
		return (Collection<T>) collection;
	}

	/**
	 * Returns the list typed with the given element type, after checking that every element is of
	 * that type (or null).
	 *
	 * @throws ClassCastException when an element is of another type
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> cast(Class<T> elementType, List<?> list) {
		if (list != null) {
			for (Object element : list) {
				if (element != null && !elementType.isInstance(element)) {
					throw new ClassCastException(element.getClass().getName() + " is no " + elementType.getName());
				}
			}
		}
		return (List<T>) list;
	}
}
