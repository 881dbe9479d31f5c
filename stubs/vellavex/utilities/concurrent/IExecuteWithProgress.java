// Stand-in for the outside library vellavex.utilities.concurrent (not served by any registry): IExecuteWithProgress, written from its callers.
package vellavex.utilities.concurrent;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An operation that reports its progress to a monitor and may be canceled through it.
 */
public interface IExecuteWithProgress<T_Result> {

	T_Result execute(IProgressMonitor monitor);
}
