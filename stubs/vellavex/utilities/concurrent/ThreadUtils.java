// Stand-in for the outside library vellavex.utilities.concurrent (not served by any registry): ThreadUtils, written from its callers.
package vellavex.utilities.concurrent;

/**
 * Thread helpers.
 */
public final class ThreadUtils {

	private ThreadUtils() {
	}

	/**
	 * Returns the top-level parent of a thread: the thread that started the work the given thread
	 * runs on its behalf. The JVM keeps no parent of a thread, and this stand-in keeps no registry
	 * of helper threads, so every thread is its own top-level parent.
	 */
	public static Thread getTopLevelParentThreadForChildThread(Thread thread) {
		return thread;
	}
}
