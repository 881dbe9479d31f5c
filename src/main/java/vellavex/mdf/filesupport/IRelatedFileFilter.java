package vellavex.mdf.filesupport;

import java.io.File;

import ru.jallezo.mdf.ext.MDFFile;

/**
 * Selects the related files of an object that {@link IMDFFileManager#getRelatedFiles(ru.jallezo.mdf.ext.MDFObject, IRelatedFileFilter)}
 * returns.
 */
public interface IRelatedFileFilter {

	/**
	 * @param file the file object
	 * @param location its location on the local file system
	 * @return true if the file is returned.
	 */
	boolean accept(MDFFile file, File location);
}
