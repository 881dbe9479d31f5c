// Stand-in for the outside library vellavex.utilities.io (not served by any registry): IZipEntryHandler, written from its callers.
package vellavex.utilities.io;

import java.io.InputStream;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Takes over the entries of a zip archive whose entry type it handles, instead of having them
 * unpacked as files (see {@link ZIPUtil#unzipEntries}).
 */
public interface IZipEntryHandler {

	/**
	 * Returns the entry types (as written by {@link Zip64Util#addFileRecursively}) this handler
	 * takes.
	 */
	Set<String> applicableEntrieIdentifier();

	/**
	 * Handles an entry read with java.util.zip; the stream is positioned at the entry's data.
	 */
	void handleEntry(ZipEntry entry, ZipInputStream zipInputStream);

	/**
	 * Handles an entry read with the ZIP64-capable TrueZIP library.
	 */
	void handleZip64Entry(de.schlichtherle.util.zip.ZipEntry entry, InputStream inputstream);
}
