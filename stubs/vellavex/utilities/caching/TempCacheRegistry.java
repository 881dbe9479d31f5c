// Stand-in for the outside library vellavex.utilities.caching (not served by any registry): TempCacheRegistry, written from its callers.
package vellavex.utilities.caching;

import java.util.HashMap;
import java.util.Map;

/**
 * Named caches that exist only while an operation runs: the operation registers a cache before it
 * starts and removes it when it ends; code called meanwhile fetches it by name and works without it
 * when it is absent. Caches belong to the thread that registered them, and nested registrations of
 * the same name share one cache, which is dropped when the outermost registration is removed.
 */
public final class TempCacheRegistry {

	private static final TempCacheRegistry INSTANCE = new TempCacheRegistry();

	private final ThreadLocal<Map<String, RegisteredCache>> caches = new ThreadLocal<Map<String, RegisteredCache>>() {
		@Override
		protected Map<String, RegisteredCache> initialValue() {
			return new HashMap<String, RegisteredCache>();
		}
	};

	private static final class RegisteredCache {
		private final Object cache;
		private int registrations;

		RegisteredCache(Object cache) {
			this.cache = cache;
		}
	}

	private TempCacheRegistry() {
	}

	public static TempCacheRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Registers a cache of the given class (created with its no-argument constructor) under the
	 * name; when one is registered already, it is kept.
	 */
	@SuppressWarnings("rawtypes")
	public void registerCache(String name, Class<? extends Map> cacheClass) {
		Map<String, RegisteredCache> threadCaches = caches.get();
		RegisteredCache registered = threadCaches.get(name);
		if (registered == null) {
			try {
				registered = new RegisteredCache(cacheClass.getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("unable to create a cache of " + cacheClass.getName(), e);
			}
			threadCaches.put(name, registered);
		}
		registered.registrations++;
	}

	/**
	 * Returns the cache registered under the name, or null when there is none.
	 */
	public Object getCache(String name) {
		RegisteredCache registered = caches.get().get(name);
		return registered == null ? null : registered.cache;
	}

	/**
	 * Ends one registration of the cache; the cache is dropped with its last registration.
	 */
	public void removeCache(String name) {
		Map<String, RegisteredCache> threadCaches = caches.get();
		RegisteredCache registered = threadCaches.get(name);
		if (registered != null && --registered.registrations <= 0) {
			threadCaches.remove(name);
		}
	}
}
