// Stand-in for the outside library vellavex.utilities.concurrent (not served by any registry): CallableAdapter, written from its callers.
package vellavex.utilities.concurrent;

/**
 * A callable that works on an input set before each call, so one instance can be called for
 * several inputs in turn.
 *
 * @param <T_Result> the result
 * @param <T_Input> the input
 * @param <T_Exception> the exception the call may throw
 */
public abstract class CallableAdapter<T_Result, T_Input, T_Exception extends Exception> implements ICallable<T_Result, T_Exception> {

	/** The input of the next call. */
	protected T_Input _input;

	public void setInput(T_Input input) {
		this._input = input;
	}
}
