// Stand-in for the outside library vellavex.utilities.concurrent (not served by any registry): ICallable, written from its callers.
package vellavex.utilities.concurrent;

/**
 * A computation with a result that may throw exceptions of one given type.
 *
 * @param <T_Result> the result
 * @param <T_Exception> the exception the computation may throw
 */
public interface ICallable<T_Result, T_Exception extends Exception> {

	T_Result call() throws T_Exception;
}
