package vellavex.mdf.filesupport.importexport;

import vellavex.utilities.Pair;
import vellavex.utilities.collections.Triple;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFFile;

/**
 * Result of a file export job; it knows which file object each exported file belongs to, so zip
 * errors name the file object.
 */
public class FileExportResult extends AbstractExportImportResult<MDFFile> {

	/**
	 * Keyed by File, which compares by path, so a file must be registered with the same path it
	 * has in the zip errors.
	 */
	private final Map<File, MDFFile> _fileToMDFFile = new HashMap<File, MDFFile>();

	/**
	 * Records that the local file is the content of the file object.
	 */
	public void addFileToMDFFile(File file, MDFFile mdfFile) {
		// A later call for the same file replaces the earlier file object.
		_fileToMDFFile.put(file, mdfFile);
	}

	/**
	 * @return the zip errors as triples of the file object of the failed file (null if unknown),
	 *         its path and the error message.
	 */
	@Override
	public Set<Triple<MDFFile, String, String>> getZipErrors() {
		Set<Triple<MDFFile, String, String>> zipErrors = new HashSet<Triple<MDFFile, String, String>>();
		for (Pair<File, Throwable> zipError : _zipErrors) {
			File file = zipError.getValue1();
			// A file never registered gives null as the file object; the message may be null if
			// the error has none.
			zipErrors.add(new Triple<MDFFile, String, String>(_fileToMDFFile.get(file), file.getAbsolutePath(),
					zipError.getValue2().getLocalizedMessage()));
		}
		return zipErrors;
	}
}
