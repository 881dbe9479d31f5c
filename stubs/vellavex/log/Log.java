// Stand-in for the outside library vellavex.log (not served by any registry): Log, written from its callers.
package vellavex.log;

import vellavex.log.utility.ProgressTask;

import java.io.PrintStream;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;

/**
 * The console log of the program: every message is written with its level to the console (errors
 * and warnings to standard error, the rest to standard output). Messages with parameters are
 * {@link MessageFormat} patterns.
 */
public final class Log {

	private static volatile ProgressTask progressBarTask;

	private Log() {
	}

	/**
	 * Formats the pattern with the parameters; without parameters the pattern is returned as it is.
	 */
	public static String formatString(String pattern, Object[] params) {
		if (pattern == null) {
			return "";
		}
		if (params == null || params.length == 0) {
			return pattern;
		}
		try {
			return MessageFormat.format(pattern, params);
		} catch (IllegalArgumentException e) {
			// not a valid pattern: the text and the parameters are written as they are
			StringBuilder text = new StringBuilder(pattern);
			for (Object param : params) {
				text.append(' ').append(param);
			}
			return text.toString();
		}
	}

	public static void errorMessage(String message, Object... params) {
		write("ERROR", System.err, formatString(message, params), null);
	}

	public static void warning(String message, Object... params) {
		write("WARNING", System.err, formatString(message, params), null);
	}

	public static void printInfoText(String message, Object... params) {
		write("INFO", System.out, formatString(message, params), null);
	}

	public static void trace(String message, Object... params) {
		write("TRACE", System.out, formatString(message, params), null);
	}

	/**
	 * Writes the message and the exception with its stack trace.
	 */
	public static void logException(String message, Throwable exception, Object... params) {
		write("ERROR", System.err, formatString(message, params), exception);
	}

	/**
	 * Writes the message and the exception text, without the stack trace.
	 */
	public static void logExceptionSilent(String message, Throwable exception) {
		String text = formatString(message, null);
		if (exception != null) {
			text = text + " (" + exception + ")";
		}
		write("ERROR", System.err, text, null);
	}

	/**
	 * Writes a status with the level of its severity; the children of a multi-status follow it.
	 */
	public static void log(IStatus status) {
		if (status == null) {
			return;
		}
		String level;
		PrintStream stream = System.err;
		switch (status.getSeverity()) {
		case IStatus.ERROR:
			level = "ERROR";
			break;
		case IStatus.WARNING:
			level = "WARNING";
			break;
		case IStatus.CANCEL:
			level = "CANCEL";
			stream = System.out;
			break;
		default:
			level = "INFO";
			stream = System.out;
			break;
		}
		String plugin = status.getPlugin();
		String text = plugin == null || plugin.isEmpty() ? status.getMessage() : "[" + plugin + "] " + status.getMessage();
		write(level, stream, text, status.getException());
		if (status.isMultiStatus()) {
			for (IStatus child : status.getChildren()) {
				log(child);
			}
		}
	}

	/**
	 * Shows the text as the current status; a running progress task adds its progress in percent.
	 */
	public static void printStatusBar(String text) {
		ProgressTask task = progressBarTask;
		if (task != null && task.getMaximum() > task.getMinimum()) {
			int percent = (int) (100L * (task.getValue() - task.getMinimum()) / (task.getMaximum() - task.getMinimum()));
			write("STATUS", System.out, text + " (" + percent + "%)", null);
		} else {
			write("STATUS", System.out, text, null);
		}
	}

	/**
	 * Sets the task whose progress is shown with the status texts; null when no task runs.
	 */
	public static void setProgressBarTask(ProgressTask task) {
		progressBarTask = task;
	}

	private static void write(String level, PrintStream stream, String text, Throwable exception) {
		synchronized (Log.class) {
			stream.println(level + ": " + (text == null ? "" : text));
			if (exception != null) {
				exception.printStackTrace(stream);
			}
			stream.flush();
		}
	}
}
