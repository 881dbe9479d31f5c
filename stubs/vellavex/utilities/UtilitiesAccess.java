// Stand-in for the outside library vellavex.utilities (not served by any registry): UtilitiesAccess, written from its callers.
package vellavex.utilities;

import vellavex.utilities.fileaccess.FileReaderFactory;

/**
 * Entry point to the shared utility services.
 */
public final class UtilitiesAccess {

	private static final FileReaderFactory FILE_READER_FACTORY = new FileReaderFactory();

	private UtilitiesAccess() {
	}

	/**
	 * Returns the factory that opens files for reading as text.
	 */
	public static FileReaderFactory getFileReaderFactory() {
		return FILE_READER_FACTORY;
	}
}
