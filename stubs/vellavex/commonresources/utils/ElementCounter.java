// Stand-in for the outside library vellavex.commonresources.utils (not served by any registry): ElementCounter, written from its callers.
package vellavex.commonresources.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts how often each element was added.
 */
public class ElementCounter<T> {

	private final Map<T, Integer> counts = new LinkedHashMap<T, Integer>();

	/**
	 * Counts the element once more.
	 */
	public void add(T element) {
		Integer count = counts.get(element);
		counts.put(element, count == null ? 1 : count + 1);
	}
}
