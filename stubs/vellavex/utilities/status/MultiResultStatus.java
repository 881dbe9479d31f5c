// Stand-in for the outside library vellavex.utilities.status (not served by any registry): MultiResultStatus, written from its callers.
package vellavex.utilities.status;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

/**
 * A {@link MultiStatus} with a result.
 */
public class MultiResultStatus<T_Result> extends MultiStatus implements IResultStatus<T_Result> {

	private static final String PLUGIN_ID = "vellavex.utilities";

	private T_Result result;

	public MultiResultStatus(String pluginId, int code, String message, Throwable exception) {
		super(pluginId, code, message == null ? "" : message, exception);
	}

	public MultiResultStatus(String pluginId, int code, IStatus[] children, String message, Throwable exception) {
		super(pluginId, code, children, message == null ? "" : message, exception);
	}

	@Override
	public T_Result getResult() {
		return result;
	}

	/**
	 * A status, OK until children with a higher severity are added.
	 */
	public static <T> MultiResultStatus<T> create(String message, T result) {
		MultiResultStatus<T> status = new MultiResultStatus<T>(PLUGIN_ID, 0, message, null);
		status.result = result;
		return status;
	}

	/**
	 * An error status that still carries a (partial) result.
	 */
	public static <T> MultiResultStatus<T> createError(T result, String message, Throwable exception) {
		MultiResultStatus<T> status = new MultiResultStatus<T>(PLUGIN_ID, 0, message, exception);
		status.setSeverity(IStatus.ERROR);
		status.result = result;
		return status;
	}
}
