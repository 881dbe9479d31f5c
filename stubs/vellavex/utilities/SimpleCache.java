// Stand-in for the outside library vellavex.utilities (not served by any registry): SimpleCache, written from its callers.
package vellavex.utilities;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of at most a given number of values by key; when it is full, the value used least
 * recently is dropped. Safe for use by several threads.
 */
public class SimpleCache<T_Value> {

	private final Map<String, T_Value> entries;

	public SimpleCache(final int maximumSize) {
		this.entries = new LinkedHashMap<String, T_Value>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, T_Value> eldest) {
				return size() > maximumSize;
			}
		};
	}

	public synchronized boolean containsKey(String key) {
		return entries.containsKey(key);
	}

	public synchronized T_Value get(String key) {
		return entries.get(key);
	}

	public synchronized void put(String key, T_Value value) {
		entries.put(key, value);
	}
}
