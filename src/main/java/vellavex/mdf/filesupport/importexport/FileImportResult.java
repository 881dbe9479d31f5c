package vellavex.mdf.filesupport.importexport;

import vellavex.utilities.Pair;
import vellavex.utilities.collections.Triple;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFFile;

/**
 * Result of a file import job; the file objects that could not be imported are its invalid
 * elements.
 */
public class FileImportResult extends AbstractExportImportResult<MDFFile> {

	/**
	 * @return the zip errors as triples of no file object, the path of the failed file and the
	 *         error message.
	 */
	@Override
	public Set<Triple<MDFFile, String, String>> getZipErrors() {
		Set<Triple<MDFFile, String, String>> zipErrors = new HashSet<Triple<MDFFile, String, String>>();
		for (Pair<File, Throwable> zipError : _zipErrors) {
			// An import has no file map, so the file object is always null; the message may be
			// null if the error has none.
			zipErrors.add(new Triple<MDFFile, String, String>(null, zipError.getValue1().getAbsolutePath(),
					zipError.getValue2().getLocalizedMessage()));
		}
		return zipErrors;
	}
}
