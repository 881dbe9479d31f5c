package vellavex.mdf.filesupport.importexport;

import vellavex.utilities.Pair;
import vellavex.utilities.collections.Triple;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFFile;

/**
 * Result of an export or import job of files or rich texts: the elements that could not be
 * handled, the errors while zipping and the exception that ended the job, if any.
 * 
 * @param <T_InvalidElement> type of the elements that could not be handled
 */
public abstract class AbstractExportImportResult<T_InvalidElement> {

	/**
	 * The zip errors as pairs of the file and the error.
	 */
	protected List<Pair<File, Throwable>> _zipErrors = new ArrayList<Pair<File, Throwable>>();

	/**
	 * A set, so an element reported twice is kept once.
	 */
	private final Set<T_InvalidElement> _invalidElements = new HashSet<T_InvalidElement>();

	/**
	 * Stays null when the job ended without an exception.
	 */
	private Exception _exception;

	/**
	 * @return the elements that could not be handled; the set can be changed.
	 */
	public Set<T_InvalidElement> getInvalidElements() {
		// The live set, not a copy; changes by the caller change this result.
		return _invalidElements;
	}

	public void addInvalidElement(T_InvalidElement element) {
		_invalidElements.add(element);
	}

	/**
	 * Replaces the zip errors; null means no errors.
	 */
	public void setZipErrors(List<Pair<File, Throwable>> zipErrors) {
		// Null becomes an empty list so subclasses can iterate without a null check; a given list
		// is kept, not copied.
		_zipErrors = zipErrors == null ? new ArrayList<Pair<File, Throwable>>() : zipErrors;
	}

	/**
	 * @return the zip errors as triples of the file object (if known), the path of the file and
	 *         the error message.
	 */
	public abstract Set<Triple<MDFFile, String, String>> getZipErrors();

	/**
	 * @return the exception that ended the job, or null.
	 */
	public Exception getException() {
		return _exception;
	}

	public void setException(Exception exception) {
		_exception = exception;
	}
}
