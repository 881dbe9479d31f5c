// Stand-in for the outside library vellavex.utilities.status (not served by any registry): IResultStatus, written from its callers.
package vellavex.utilities.status;

import org.eclipse.core.runtime.IStatus;

/**
 * A status that also carries the result of the operation it reports on.
 */
public interface IResultStatus<T_Result> extends IStatus {

	/**
	 * Returns the result; it may be null, and for a failed operation it may be partial.
	 */
	T_Result getResult();
}
