/*
 * Tests the import of rich text entries from older archives, where each file lies under
 * "uuid/name". A zip is built in memory with four such entries for one UUID, each holding its own
 * name as bytes, so an assertion can tell which entry ended up where. Every entry is fed in
 * archive order to a handler bound to the repository's rich text folder. The database is then read
 * back for both content and preview files.
 */
package vellavex.mdf.filesupport.richtext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.jallezo.mdf.impl.MDFRichTextLocalDataBaseManager;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;
import vellavex.mdf.xmisynchronize.XmiTestModel;

/**
 * The entries of rich texts that older archives hold as files ("uuid/name") move into the rich
 * text database of the folder they are imported to.
 */
public class OldFileBasedRichTextEntryHandlerTest {

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A fresh repository per test; the test points its rich text folder at a temporary directory.
	 */
	private final MOFModelPackageImpl repository = XmiTestModel.newRepository();

	@After
	public void closeDatabase() {
		// Closes the connection for the rich text folder before the TemporaryFolder rule deletes
		// it, since rules run after @After methods.
		MDFRichTextLocalDataBaseManager.closeConnection(repository.getRichTextWorkspaceDirectory());
	}

	@Test
	public void fileBasedEntriesMoveIntoTheDatabaseTheirHtmlAsPreviewAndTheOldPreviewNot() throws Exception {
		File directory = folder.newFolder();
		repository.setRichTextWorkspaceDirectory(directory);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : new String[] { "u1/content.xml", "u1/Pictures/p.png", "u1/contentAsHTML/document.html",
					"u1/preeviewHTML/document.html" }) {
				zip.putNextEntry(new ZipEntry(name));
				// Each entry's bytes are its own name, e.g. "u1/Pictures/p.png", so stored content
				// reveals its source entry.
				zip.write(name.getBytes());
			}
		}
		OldFileBasedRichTextEntryHandler handler = new OldFileBasedRichTextEntryHandler(directory);

		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			ZipEntry entry;
			// The handler reads the current entry's data from the stream it is given, so it is
			// called while that entry is the open one.
			while ((entry = zip.getNextEntry()) != null) {
				handler.handleEntry(entry, zip);
			}
		}
		// Closed before reading, using the absolute form of the directory.
		MDFRichTextLocalDataBaseManager.closeConnection(directory.getAbsoluteFile());

		// Two content files remain for u1 (the assertion names Pictures/p.png); neither HTML entry
		// is among them.
		assertEquals(2, MDFRichTextLocalDataBaseManager.getRichTextFiles(repository, "u1", false).size());
		assertArrayEquals("u1/Pictures/p.png".getBytes(),
				MDFRichTextLocalDataBaseManager.getRichTextFiles(repository, "u1", false).get("Pictures/p.png"));
		// The single preview file is document.html with the bytes of the contentAsHTML entry, so
		// the old preeviewHTML entry is not kept as the preview.
		assertEquals(Collections.singleton("document.html"),
				MDFRichTextLocalDataBaseManager.getRichTextFiles(repository, "u1", true).keySet());
		assertArrayEquals("u1/contentAsHTML/document.html".getBytes(),
				MDFRichTextLocalDataBaseManager.getRichTextFiles(repository, "u1", true).get("document.html"));
	}
}
