// Stand-in for the outside library vellavex.utilities (not served by any registry): CollectionUtils, written from its callers.
package vellavex.utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers for untyped collections.
 */
public final class CollectionUtils {

	private CollectionUtils() {
	}

	/**
	 * Returns the elements of the collection that are instances of the target type, in their
	 * order, typed as the target type.
	 */
	public static <T> List<T> toTargetTypedIterable(Collection<?> collection, Class<T> targetType) {
		List<T> result = new ArrayList<T>();
		if (collection != null) {
			for (Object element : collection) {
				if (targetType.isInstance(element)) {
					result.add(targetType.cast(element));
				}
			}
		}
		return result;
	}
}
