// Stand-in for the outside library vellavex.utilities (not served by any registry): ObjectUtils, written from its callers.
package vellavex.utilities;

/**
 * Comparisons of values that may be null.
 */
public final class ObjectUtils {

	private ObjectUtils() {
	}

	/**
	 * True when both are null or the first equals the second.
	 */
	public static boolean equalsSafely(Object first, Object second) {
		if (first == second) {
			return true;
		}
		if (first == null || second == null) {
			return false;
		}
		return first.equals(second);
	}

	/**
	 * Like {@link #equalsSafely(Object, Object)}, but a null value counts as the default value.
	 */
	public static boolean equalsWithDefaultValue(Object first, Object second, Object defaultValue) {
		return equalsSafely(first == null ? defaultValue : first, second == null ? defaultValue : second);
	}
}
