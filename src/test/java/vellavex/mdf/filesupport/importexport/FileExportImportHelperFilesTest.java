/*
 * Tests how a model's files travel through export and import. Each test builds a repository with a
 * folder "specs" and attaches files to new documents in it. The tests then check what goes into
 * the archive: managed files or all files, a stored copy fetched again, offline and unreadable
 * files reported, and backup copies taken. They also check how imported files are stored on the
 * file server, under new or kept ids, with check sums and, when enabled, missing files recorded.
 */
package vellavex.mdf.filesupport.importexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Before;
import org.junit.Test;

import de.schlichtherle.io.archive.zip.ZipOutputArchive;

import ru.jallezo.mdf.ext.MDFFile;
import ru.jallezo.mdf.ext.MDFFile2;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.DefaultMDFModelAccess;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import vellavex.mdf.filesupport.FilesTestModel;
import vellavex.mdf.filesupport.FilesTestModel.FilesTest;
import vellavex.mdf.filesupport.importexport.FileExportImportHelper.MissingFileInformation;
import vellavex.mdf.xmisynchronize.MDFXMIWriter;
import vellavex.utilities.collections.Triple;

/**
 * The files of a model in its export and import: the export of a model into an archive takes the
 * files of its file objects along (the managed ones, or all), and the files of an imported model
 * are stored in the repository through the file manager the host program hands in.
 */
public class FileExportImportHelperFilesTest extends FilesTest {

	private MDFOutermostPackageImpl repository;
	private MDFObject specs;

	@Before
	public void newModel() throws Exception {
		// A fresh repository before each test, so documents and ids do not carry over.
		repository = files.newRepository();
		specs = FilesTestModel.newFolder(repository, "specs");
	}

	/** A new document in the folder specs with a file of that name and content attached. */
	private MDFFile2 document(String fileName, String content) throws Exception {
		// A new temporary folder for each file, so files of the same name in one test do not
		// collide.
		File file = new File(folder.newFolder(), fileName);
		write(file, content);
		MDFFile2 document = FilesTestModel.newDocument(specs, fileName);
		// Attaching gives the document a file id and copies the file into its local folder.
		document.mdfReattachFile(file);
		return document;
	}

	private static void write(File file, String content) throws Exception {
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The entries of the archive, each with its content. */
	private static Map<String, String> entries(File archive) throws Exception {
		Map<String, String> entries = new HashMap<String, String>();
		try (ZipFile zip = new ZipFile(archive)) {
			for (java.util.zip.ZipEntry entry : Collections.list(zip.entries())) {
				// Reads each entry fully as UTF-8 text, keyed by its name in the archive.
				entries.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}

	/** Exports the files with exportFiles into a new archive. */
	private FileExportResult export(Set<MDFFile> mdfFiles, boolean filterManagedFiles, boolean copyFromBackupFiles,
			File archive) throws Exception {
		ZipOutputArchive zip = new ZipOutputArchive(new FileOutputStream(archive), "UTF-8", 1, null);
		try {
			return FileExportImportHelper.exportFiles(zip, mdfFiles, filterManagedFiles, copyFromBackupFiles);
		} finally {
			// Closing writes the archive out; the tests read its entries only after this.
			zip.close();
		}
	}

	@Test
	public void aModelExportedToAnArchiveTakesItsManagedFilesAlong() throws Exception {
		MDFFile2 spec = document("spec.pdf", "%PDF-1.4 spec");
		document("notes.txt", "notes");
		manager.manage(spec);
		File archive = new File(folder.getRoot(), "specs.rm3");

		// The writer without arguments takes only managed files, so spec.pdf goes in and
		// notes.txt, which is not managed, stays out.
		assertTrue(new MDFXMIWriter().writeModel(archive, specs, false, true));

		Map<String, String> entries = entries(archive);
		assertTrue(entries.keySet().toString(), entries.containsKey("model.xmi"));
		assertEquals("%PDF-1.4 spec", entries.get("spec.pdf"));
		assertFalse(entries.containsKey("notes.txt"));
	}

	@Test
	public void anExportOfAllFilesTakesTheOthersAlongToo() throws Exception {
		manager.manage(document("spec.pdf", "%PDF-1.4 spec"));
		document("notes.txt", "notes");
		File archive = new File(folder.getRoot(), "specs.rm3");

		// The writer built with true takes the files of all file objects, managed or not.
		assertTrue(new MDFXMIWriter(true).writeModel(archive, specs, false, true));

		Map<String, String> entries = entries(archive);
		assertEquals("%PDF-1.4 spec", entries.get("spec.pdf"));
		assertEquals("notes", entries.get("notes.txt"));
	}

	@Test
	public void theFilesOfAnImportedModelAreStoredInTheRepositoryUnderNewIds() throws Exception {
		MDFFile2 spec = document("spec.pdf", "%PDF-1.4 spec");
		MDFFile2 notes = document("notes.txt", "notes");

		FileExportImportHelper.storeImportedFilesInRepository(specs, new NullProgressMonitor());

		// After storing, the id is no longer a temporary one; the message shows the id if the
		// check fails.
		assertFalse(spec.getFileID(), FileExportImportHelper.isFileNameTemporary(spec));
		// The server holds each file under the new id that the document now carries.
		assertEquals("%PDF-1.4 spec", read(manager.onServer(spec.getFileID())));
		assertEquals("notes", read(manager.onServer(notes.getFileID())));
	}

	@Test
	public void theFileObjectsOfAFolderAreCollectedByTheirType() throws Exception {
		MDFFile2 spec = document("spec.pdf", "%PDF-1.4 spec");
		MDFFile2 notes = document("notes.txt", "notes");
		FilesTestModel.newDocument(FilesTestModel.newFolder(repository, "drafts"), "draft.txt");
		Set<MDFFile> collected = new HashSet<MDFFile>();

		// Only the documents below specs are gathered; draft.txt lies in the folder drafts and
		// stays out.
		FileExportImportHelper.pareseFileObjectsOfType("Document", specs, collected);

		assertEquals(new HashSet<MDFFile>(java.util.Arrays.asList(spec, notes)), collected);
	}

	// ---- exportFiles: which content goes into the archive ----

	@Test
	public void aLocalCopyThatDiffersFromTheStoredFileIsFetchedAgainBeforeTheExport() throws Exception {
		MDFFile2 spec = document("spec.pdf", "%PDF-1.4 spec");
		// Stores the file on the server under its own id, so a good copy exists to fetch again.
		FileExportImportHelper.storeImportedFilesInRepositoryKeepFileId(Collections.<MDFFile>singleton(spec), repository,
				new NullProgressMonitor());
		// Changes the local copy without the model knowing, so it no longer matches what was
		// stored.
		write(spec.getFile().getFile(), "changed behind the model's back");
		File archive = new File(folder.getRoot(), "files.zip");

		FileExportResult result = export(Collections.<MDFFile>singleton(spec), false, false, archive);

		assertTrue(result.getInvalidElements().isEmpty());
		// The archive holds the stored content, not the changed local copy, and no file object is
		// reported invalid.
		assertEquals("%PDF-1.4 spec", entries(archive).get("spec.pdf"));
	}

	@Test
	public void offlineAFileWithoutLocalCopyIsReportedAndLeftOut() throws Exception {
		// A model access that always reports offline, so the export cannot fetch files from the
		// server.
		repository.setDatabase(new DefaultMDFModelAccess<Object, Object>() {
			@Override
			public boolean isInOfflineMode() {
				return true;
			}
		});
		MDFFile2 spec = document("spec.pdf", "%PDF-1.4 spec");
		MDFFile2 notes = document("notes.txt", "notes");
		// notes.txt has no local copy, and offline it cannot be fetched.
		assertTrue(notes.getFile().getFile().delete());
		File archive = new File(folder.getRoot(), "files.zip");

		FileExportResult result = export(new HashSet<MDFFile>(java.util.Arrays.asList(spec, notes)), false, false, archive);

		// Offline, the file object without a copy is listed as invalid and only spec.pdf reaches
		// the archive.
		assertEquals(Collections.singleton(notes), result.getInvalidElements());
		assertEquals(Collections.singleton("spec.pdf"), entries(archive).keySet());
	}

	@Test
	public void aFileThatCannotBeFetchedIsReportedWithItsFileObject() throws Exception {
		MDFFile2 notes = document("notes.txt", "notes");
		File local = notes.getFile().getFile();
		// The file was never stored on the server, so the export cannot get it back.
		assertTrue(local.delete());

		FileExportResult result = export(Collections.<MDFFile>singleton(notes), false, false,
				new File(folder.getRoot(), "files.zip"));

		// The zip error names the file object, the absolute path of the missing copy and the
		// message of the failed opening.
		assertEquals(Collections.singleton(new Triple<MDFFile, String, String>(notes, local.getAbsolutePath(),
				messageOfOpening(local))), result.getZipErrors());
	}

	private static String messageOfOpening(File missing) {
		// Opens the missing file to get the platform's own error message, so the expected message
		// matches on any system; an AssertionError is not an IOException, so an existing file
		// fails the test.
		try (java.io.FileInputStream in = new java.io.FileInputStream(missing)) {
			throw new AssertionError(missing + " exists");
		} catch (java.io.IOException e) {
			return e.getLocalizedMessage();
		}
	}

	@Test
	public void anExportFromTheBackupsTakesTheBackupCopiesAndRemovesThem() throws Exception {
		MDFFile2 spec = document("spec.pdf", "%PDF-1.4 spec");
		// The backup folder lies in the default file folder of the repository, which is the folder
		// "files" of the workspace.
		File backups = new File(manager.service.getFileLocationManager().getDefaultFileFolder(repository).toFile(), "backup");
		backups.mkdirs();
		// The backup copy holds different content from the attached file, so the archive shows
		// which of the two was taken.
		write(new File(backups, "spec.pdf"), "%PDF-1.4 backup");
		File archive = new File(folder.getRoot(), "files.zip");

		export(Collections.<MDFFile>singleton(spec), false, true, archive);

		// With copyFromBackupFiles true, the archive takes the backup content, and afterwards the
		// backup folder is gone.
		assertEquals("%PDF-1.4 backup", entries(archive).get("spec.pdf"));
		assertFalse(backups.exists());
	}

	// ---- storing the files of an imported model ----

	@Test
	public void storedWithTheirIdsTheFilesKeepThem() throws Exception {
		MDFFile2 spec = document("spec.pdf", "%PDF-1.4 spec");
		String id = spec.getFileID();

		// Stores every file object below specs under the id it already has.
		FileExportImportHelper.storeImportedFilesInRepositoryKeepFileId(specs, new HashSet<MissingFileInformation>(),
				new NullProgressMonitor());

		assertEquals(id, spec.getFileID());
		assertEquals("%PDF-1.4 spec", read(manager.onServer(id)));
	}

	@Test
	public void aFileWithoutCheckSumIsStoredWithTheCheckSumOfItsLocalCopy() throws Exception {
		MDFFile2 spec = document("spec.pdf", "%PDF-1.4 spec");
		// An empty check sum makes the store compute one from the local copy.
		spec.mdfSetCheckSum("", manager.service);

		FileExportImportHelper.storeImportedFilesInRepository(Collections.<MDFFile>singleton(spec), repository,
				new NullProgressMonitor());

		// The computed check sum is the CRC-32 of the local copy, in decimal.
		assertEquals(manager.calculateChecksum(spec.getFile().getFile()), spec.getCheckSum());
	}

	@Test
	public void withDummyFilesAFileWithoutLocalCopyIsListedAsMissingAndGetsACommittedId() throws Exception {
		MDFFile2 spec = document("spec.pdf", "%PDF-1.4 spec");
		String id = spec.getFileID();
		assertTrue(spec.getFile().getFile().delete());
		Set<MissingFileInformation> missing = new HashSet<MissingFileInformation>();
		// Set only for this call and cleared in finally, so no other test sees dummy file creation
		// enabled.
		System.setProperty("enableDummyFileCreation", "true");
		try {
			FileExportImportHelper.storeImportedFilesInRepositoryKeepFileId(specs, missing, new NullProgressMonitor());
		} finally {
			System.clearProperty("enableDummyFileCreation");
		}

		// The file object without a local copy is recorded once, with its UUID, its old id and its
		// file name.
		assertEquals(1, missing.size());
		MissingFileInformation information = missing.iterator().next();
		assertEquals(spec.getUUID(), information.getUuid());
		assertEquals(id, information.getOriginalFileId());
		assertEquals("spec.pdf", information.getFileName());
		// The committed id is the old id without its first character; no file was stored on the
		// server under the old id.
		assertEquals(id.substring(1), spec.getFileID());
		assertFalse(manager.onServer(id).exists());
	}
}
