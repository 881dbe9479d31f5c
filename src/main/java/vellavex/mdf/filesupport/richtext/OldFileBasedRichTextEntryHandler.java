/*
 * Migrates rich text files from an older zip layout into the local rich text database kept under
 * the given directory. Both zip entry callbacks pass the entry name and stream to migrateEntry,
 * which splits the name into a rich text UUID and a file name, marks files under the HTML content
 * directory, and inserts them. Preview HTML entries are skipped.
 */
package vellavex.mdf.filesupport.richtext;

import vellavex.log.Log;
import vellavex.utilities.io.IZipEntryHandler;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ru.jallezo.mdf.impl.MDFRichTextLocalDataBaseManager;

public class OldFileBasedRichTextEntryHandler implements IZipEntryHandler {
	public static final String HTML_CONTENT_DIRECTORY = "contentAsHTML";
	private final File directory;
	
	public OldFileBasedRichTextEntryHandler(final File directory) {
		this.directory = directory;
	}
	
	/**
	 * Returns a singleton set with the UID String of the file based rich text
	 * zip type.
	 */
	@Override
	public Set<String> applicableEntrieIdentifier() {
		return Collections.singleton("richtextfile");
	}

	@Override
	public void handleEntry(final ZipEntry entry, final ZipInputStream zipInputStream) {
		migrateEntry(entry.getName(), zipInputStream);
	}

	@Override
	public void handleZip64Entry(final de.schlichtherle.util.zip.ZipEntry entry, final InputStream inputstream) {
		migrateEntry(entry.getName(), inputstream);
	}
	
	private void migrateEntry(final String entryName, final InputStream inputStream) {
		if (entryName.contains("preeviewHTML/")) {
			return;
		}
		//look for first occurrence of "/"
		int index = entryName.indexOf("/");
		
		// The name must contain a '/', because this split runs before the try block. For example,
		// "abc/contentAsHTML/page.html" gives the UUID "abc" and the file name
		// "contentAsHTML/page.html".
		String richTextUuid = entryName.substring(0, index);
		String fileName = entryName.substring(index + 1);
		
		int directoryIndex = fileName.indexOf(HTML_CONTENT_DIRECTORY);
		boolean isHTML = directoryIndex != -1;
		// The prefix up to and including the directory and its slash is cut, so
		// "contentAsHTML/page.html" becomes "page.html" and is stored as HTML, while "abc/img.png"
		// keeps "img.png" with isHTML false.
		if (isHTML) {
			//+1 because of the "/"
			fileName = fileName.substring(directoryIndex + HTML_CONTENT_DIRECTORY.length() + 1);
		}
		
		try {
			MDFRichTextLocalDataBaseManager.insertFileInRichTextDB(directory.getAbsolutePath(), richTextUuid, fileName, inputStream, isHTML);
		} catch (Exception e) {
			// A failed insert is logged with the UUID and not rethrown, so the entry callback
			// returns normally.
			Log.logException("Could not migrate old file based rich text to db based one. " +
					"UUID of richtext: " + richTextUuid, e);
		}
		
	}

}
