// Stand-in for the outside library vellavex.utilities.concurrent (not served by any registry): RunnableWrapper, written from its callers.
package vellavex.utilities.concurrent;

/**
 * Runs a {@link Runnable} as an {@link ICallable} without result.
 */
public class RunnableWrapper implements ICallable<Void, RuntimeException> {

	private final Runnable runnable;

	public RunnableWrapper(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public Void call() {
		runnable.run();
		return null;
	}
}
