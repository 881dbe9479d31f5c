package vellavex.mdf.filesupport.richtext;

import vellavex.mdf.filesupport.importexport.AbstractExportImportResult;
import vellavex.utilities.collections.Triple;

import java.util.Collections;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFFile;

/**
 * Instances of this class return information about the results of a rich text import job.
 */
public class RichTextImportResult extends AbstractExportImportResult<Object> {

	/**
	 * @return The empty set.
	 */
	@Override
	public Set<Triple<MDFFile, String, String>> getZipErrors() {
		// Import never reports zip errors.
		return Collections.emptySet();
	}

}
