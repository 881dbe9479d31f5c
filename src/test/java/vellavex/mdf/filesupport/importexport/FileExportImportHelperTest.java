/*
 * Tests moving rich texts from one model to another through a zip archive. Each test stores rich
 * texts in the source model's database with storedRichText. It then either calls move, which
 * exports them into a new archive file and imports that file into the target's rich text folder,
 * or calls the export directly. Both models share the class-wide test platform and a per-test
 * temporary folder. Their database connections are closed after every test.
 */
package vellavex.mdf.filesupport.importexport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import de.schlichtherle.io.archive.zip.ZipOutputArchive;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFRichText;
import ru.jallezo.mdf.impl.MDFRichTextLocalDataBaseManager;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;
import vellavex.mdf.xmisynchronize.XmiTestModel;
import vellavex.mdf.xmisynchronize.XmiTestPlatform;
import vellavex.utilities.Pair;

/**
 * Moving the rich texts of a model to another model through a model archive: exported from the
 * local rich text database of the one into the archive, imported from the archive into the rich
 * text folder of the other.
 */
public class FileExportImportHelperTest {

	/**
	 * Class rule, so a single platform serves every test of the class and both repositories are
	 * created within it.
	 */
	@ClassRule
	public static final XmiTestPlatform PLATFORM = new XmiTestPlatform();

	/**
	 * Per-test folder holding the rich text folders, the archives and the temporary export
	 * database that the second test looks for.
	 */
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Fresh repositories for every test, since JUnit creates a new instance of the class for each
	 * test method.
	 */
	private final MOFModelPackageImpl source = XmiTestModel.newRepository();
	private final MOFModelPackageImpl target = XmiTestModel.newRepository();

	@After
	public void closeDatabases() {
		MDFRichTextLocalDataBaseManager.closeConnection(source);
		MDFRichTextLocalDataBaseManager.closeConnection(target);
	}

	/** A rich text with the text, stored in the model's database under a committed file id. */
	private static MDFRichText storedRichText(MOFModelPackageImpl model, String text, String fileId) throws Exception {
		// A new empty DOM document whose single root element carries the text, e.g. "Hello", as
		// its text content.
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		document.appendChild(document.createElement("office:document-content")).setTextContent(text);
		MDFRichText richText = new MDFRichText(document);
		// The package and file id are set before storeMDFRichText, the call that writes the rich
		// text into that model's database.
		richText.setOutermostPackage(model);
		richText.setFileId(fileId);
		richText.storeMDFRichText();
		return richText;
	}

	/** Exports the rich texts into a new archive and imports it into the target model. */
	private void move(boolean copyToTemporaryDatabase, MDFRichText... richTexts) throws Exception {
		// The export takes two maps keyed by the rich text UUID: the rich texts themselves and,
		// for each, an owner set that is left empty here.
		Map<String, MDFRichText> byUuid = new HashMap<String, MDFRichText>();
		Map<String, Set<Pair<String, MDFObject>>> owners = new HashMap<String, Set<Pair<String, MDFObject>>>();
		for (MDFRichText richText : richTexts) {
			byUuid.put(richText.getUUID(), richText);
			owners.put(richText.getUUID(), new HashSet<Pair<String, MDFObject>>());
		}
		// A new empty file in the per-test folder that receives the archive.
		File archive = folder.newFile();
		ZipOutputArchive zip = new ZipOutputArchive(new FileOutputStream(archive), "UTF-8", 1, null);
		// The archive is closed in finally so the zip is complete on disk before the import reads
		// it back from the same file.
		try {
			// The fifth argument is always true here; the last test shows that true drops the rich
			// texts marked for deletion from the source database. A null exception in the returned
			// status means the export succeeded.
			assertEquals(null, FileExportImportHelper.exportRichTextFiles(zip, byUuid, owners, source, true,
					copyToTemporaryDatabase, new NullProgressMonitor()).getException());
		} finally {
			zip.close();
		}
		// Imports the whole archive into the target's rich text folder given as an absolute path.
		FileExportImportHelper.importAllRichTexts(archive, target.getRichTextWorkspaceDirectory().getAbsolutePath(),
				new NullProgressMonitor());
	}

	/**
	 * The false flag selects the content files rather than the HTML preview ones; an empty map
	 * means the database holds nothing for that UUID.
	 */
	private static Map<String, byte[]> content(MOFModelPackageImpl model, MDFRichText richText) throws Exception {
		return MDFRichTextLocalDataBaseManager.getRichTextFiles(model, richText.getUUID(), false);
	}

	@Test
	public void richTextsExportedToAnArchiveAreImportedIntoAnotherModel() throws Exception {
		// Each model gets its own subfolder, so the source and target databases are separate.
		source.setRichTextWorkspaceDirectory(folder.newFolder("source"));
		target.setRichTextWorkspaceDirectory(folder.newFolder("target"));
		MDFRichText richText = storedRichText(source, "Hello", "F1");

		move(true, richText);

		Map<String, byte[]> imported = content(target, richText);
		// The imported rich text holds exactly one file, the content XML, and its bytes equal the
		// source's.
		assertEquals(Collections.singleton(MDFRichText.CONTENT_XML), imported.keySet());
		assertArrayEquals(content(source, richText).get(MDFRichText.CONTENT_XML), imported.get(MDFRichText.CONTENT_XML));
	}

	@Test
	public void underThreeQuartersOfTheDatabaseOnlyTheExportedRichTextsGoIntoTheArchive() throws Exception {
		source.setRichTextWorkspaceDirectory(folder.newFolder("source"));
		target.setRichTextWorkspaceDirectory(folder.newFolder("target"));
		MDFRichText exported = storedRichText(source, "exported", "F1");
		MDFRichText other = storedRichText(source, "other", "F2");

		// 1 of 2 rich texts: the archive gets a temporary database with the exported one only
		move(true, exported);

		// Only the exported rich text reaches the target, and the source still holds the other one
		// after the export.
		assertFalse(content(target, exported).isEmpty());
		assertTrue(content(target, other).isEmpty());
		assertFalse(content(source, other).isEmpty());
		// the temporary database beside the rich text folder is gone
		assertFalse(new File(folder.getRoot(), "tempExportDatabase").exists());
	}

	@Test
	public void onlyACleanExportDropsTheRichTextsMarkedForDeletion() throws Exception {
		source.setRichTextWorkspaceDirectory(folder.newFolder("source"));
		MDFRichText exported = storedRichText(source, "exported", "F1");
		MDFRichText marked = storedRichText(source, "marked", "F2");
		// Marks the second rich text as a deletion candidate; it is left out of the export maps.
		MDFRichTextLocalDataBaseManager.markRichTextAsDeletionCandidate(source, marked.getUUID(), true);
		Map<String, MDFRichText> byUuid = Collections.singletonMap(exported.getUUID(), exported);
		Map<String, Set<Pair<String, MDFObject>>> owners = new HashMap<String, Set<Pair<String, MDFObject>>>();
		owners.put(exported.getUUID(), new HashSet<Pair<String, MDFObject>>());

		// the export keeps them unless it is to clean the database
		for (boolean clean : new boolean[] { false, true }) {
			ZipOutputArchive zip = new ZipOutputArchive(new FileOutputStream(folder.newFile()), "UTF-8", 1, null);
			try {
				FileExportImportHelper.exportRichTextFiles(zip, byUuid, owners, source, clean, false);
			} finally {
				zip.close();
			}
			// Expects the marked rich text to be gone from the source database exactly when clean
			// is true.
			assertEquals(clean, content(source, marked).isEmpty());
		}
		// The exported rich text survives even the clean run.
		assertFalse(content(source, exported).isEmpty());
	}
}
