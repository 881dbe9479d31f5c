// Stand-in for the outside library vellavex.utilities.concurrent (not served by any registry): CallableWrapper, written from its callers.
package vellavex.utilities.concurrent;

import java.util.concurrent.Callable;

/**
 * Runs a {@link Callable} as an {@link ICallable}; what the callable throws is passed on as it is.
 */
public class CallableWrapper<T_Result, T_Exception extends Exception> implements ICallable<T_Result, T_Exception> {

	private final Callable<T_Result> callable;

	public CallableWrapper(Callable<T_Result> callable) {
		this.callable = callable;
	}

	@Override
	public T_Result call() throws T_Exception {
		try {
			return callable.call();
		} catch (Exception e) {
			throw CallableWrapper.<RuntimeException> passOn(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <E extends Exception> E passOn(Exception e) throws E {
		throw (E) e;
	}
}
