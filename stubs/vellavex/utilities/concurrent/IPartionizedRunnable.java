// Stand-in for the outside library vellavex.utilities.concurrent (not served by any registry): IPartionizedRunnable, written from its callers.
package vellavex.utilities.concurrent;

import java.util.List;

/**
 * Works on the items a {@link GenericEventPartitionizer} collected, one partition at a time.
 */
public interface IPartionizedRunnable<T_Item> {

	/**
	 * Handles one partition: the items in the order they were enqueued.
	 */
	void run(List<T_Item> partition);
}
