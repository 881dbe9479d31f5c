// Stand-in for the outside library vellavex.utilities.status (not served by any registry): ResultStatus, written from its callers.
package vellavex.utilities.status;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A single {@link Status} with a result.
 */
public class ResultStatus<T_Result> extends Status implements IResultStatus<T_Result> {

	private static final String PLUGIN_ID = "vellavex.utilities";

	private final T_Result result;

	public ResultStatus(int severity, String pluginId, String message) {
		this(severity, pluginId, message, null, null);
	}

	public ResultStatus(int severity, String pluginId, T_Result result) {
		this(severity, pluginId, "", null, result);
	}

	public ResultStatus(int severity, String pluginId, String message, T_Result result) {
		this(severity, pluginId, message, null, result);
	}

	public ResultStatus(int severity, String pluginId, String message, Throwable exception, T_Result result) {
		this(severity, pluginId, 0, message, exception, result);
	}

	/**
	 * Copies the status; the result is taken over when the status carries one.
	 */
	@SuppressWarnings("unchecked")
	public ResultStatus(IStatus status) {
		this(status.getSeverity(), status.getPlugin(), status.getCode(), status.getMessage(), status.getException(),
				status instanceof IResultStatus ? ((IResultStatus<T_Result>) status).getResult() : null);
	}

	private ResultStatus(int severity, String pluginId, int code, String message, Throwable exception, T_Result result) {
		super(severity, pluginId == null ? PLUGIN_ID : pluginId, code, message == null ? "" : message, exception);
		this.result = result;
	}

	@Override
	public T_Result getResult() {
		return result;
	}

	public static <T> ResultStatus<T> createOK() {
		return new ResultStatus<T>(IStatus.OK, PLUGIN_ID, 0, "", null, null);
	}

	public static <T> ResultStatus<T> createOK(T result) {
		return new ResultStatus<T>(IStatus.OK, PLUGIN_ID, 0, "", null, result);
	}

	public static <T> ResultStatus<T> createError(String message) {
		return new ResultStatus<T>(IStatus.ERROR, PLUGIN_ID, 0, message, null, null);
	}

	public static <T> ResultStatus<T> createError(String message, Throwable exception) {
		return new ResultStatus<T>(IStatus.ERROR, PLUGIN_ID, 0, message, exception, null);
	}

	/**
	 * An error that still carries a (partial) result, with a code telling the kind of error.
	 */
	public static <T> ResultStatus<T> createError(String message, T result, int code) {
		return new ResultStatus<T>(IStatus.ERROR, PLUGIN_ID, code, message, null, result);
	}

	public static <T> ResultStatus<T> createCancel(T result, String message) {
		return new ResultStatus<T>(IStatus.CANCEL, PLUGIN_ID, 0, message, null, result);
	}
}
