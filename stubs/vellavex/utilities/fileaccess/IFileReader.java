// Stand-in for the outside library vellavex.utilities.fileaccess (not served by any registry): IFileReader, written from its callers.
package vellavex.utilities.fileaccess;

import java.io.IOException;
import java.io.Reader;

/**
 * A text file opened for reading.
 */
public interface IFileReader {

	/**
	 * Returns the reader over the text; closing it releases the file.
	 */
	Reader getReader() throws IOException;
}
