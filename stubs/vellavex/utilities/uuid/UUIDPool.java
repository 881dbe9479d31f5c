// Stand-in for the outside library vellavex.utilities.uuid (not served by any registry): UUIDPool, written from its callers.
package vellavex.utilities.uuid;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A pool of UUID strings: equal UUIDs are held as one string instance. Strings no longer used
 * elsewhere leave the pool.
 */
public final class UUIDPool {

	private static final Map<String, WeakReference<String>> POOL = new WeakHashMap<String, WeakReference<String>>();

	private UUIDPool() {
	}

	/**
	 * Returns the pooled instance equal to the UUID, adding the UUID when there is none; null stays
	 * null.
	 */
	public static String add(String uuid) {
		if (uuid == null) {
			return null;
		}
		synchronized (POOL) {
			WeakReference<String> reference = POOL.get(uuid);
			String pooled = reference == null ? null : reference.get();
			if (pooled == null) {
				POOL.put(uuid, new WeakReference<String>(uuid));
				pooled = uuid;
			}
			return pooled;
		}
	}
}
