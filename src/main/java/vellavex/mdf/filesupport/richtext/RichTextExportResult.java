package vellavex.mdf.filesupport.richtext;

import vellavex.mdf.filesupport.importexport.AbstractExportImportResult;
import vellavex.utilities.Pair;
import vellavex.utilities.collections.Triple;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFFile;
import ru.jallezo.mdf.ext.MDFObject;

/**
 * Instances of this class hold information about the result of a rich text export job.
 */
public class RichTextExportResult extends AbstractExportImportResult<Pair<String, MDFObject>> {

	/**
	 * @return The zip errors as triples of no file, the path of the zip file and the error message.
	 */
	@Override
	public Set<Triple<MDFFile, String, String>> getZipErrors() {
		// A fresh set is built on each call, so editing it leaves the stored errors untouched.
		Set<Triple<MDFFile, String, String>> zipErrors = new HashSet<Triple<MDFFile, String, String>>();
		for (Pair<File, Throwable> zipError : _zipErrors) {
			// The MDFFile slot is always null here, because export errors carry only the zip file
			// and the throwable.
			zipErrors.add(new Triple<MDFFile, String, String>(null, zipError.getValue1().getAbsolutePath(), zipError.getValue2().getLocalizedMessage()));
		}
		return zipErrors;
	}

}
