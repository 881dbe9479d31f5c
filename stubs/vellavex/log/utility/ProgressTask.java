// Stand-in for the outside library vellavex.log.utility (not served by any registry): ProgressTask, written from its callers.
package vellavex.log.utility;

/**
 * A task whose progress can be shown while it runs: the current value lies between the minimum and
 * the maximum. Registered with {@link vellavex.log.Log#setProgressBarTask(ProgressTask)}.
 */
public interface ProgressTask {

	int getMinimum();

	int getMaximum();

	int getValue();
}
