/*
 * Checks attaching files to Document objects of the generated Files repository, using the
 * repositories, file manager and folder that FilesTest supplies as files, manager and folder.
 * Attaching goes through mdfReattachFile, which returns a ResourceResult and fills in the
 * document's file id, name, size and checksum. The tests check that only the manager's service
 * object may set these fields directly, that a clone carries them, that undo clears them and redo
 * restores them, and which extensions each file class gets from the file classes above it.
 */
package ru.jallezo.mdf.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import ru.jallezo.mdf.ext.MDFFile.MDFFileExtension;
import ru.jallezo.mdf.ext.MDFFile2;
import ru.jallezo.mdf.ext.undo.MDFUndoManager;
import vellavex.mdf.filesupport.FilesTestModel;
import vellavex.mdf.filesupport.FilesTestModel.FilesTest;
import vellavex.mdf.filesupport.IMDFFileManager;
import vellavex.mdf.filesupport.ResourceResult;

/**
 * Files attached to model objects: a document of the generated Files metamodel (a file class, so
 * an MDFFileImpl2) gets a file through the file manager the host program hands in.
 */
public class MDFFileJobsTest extends FilesTest {

	/**
	 * Writes the content as UTF-8 into a new file of the inherited folder; newFile throws if the
	 * name exists, so a test uses each name once.
	 */
	private File newFile(String name, String content) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void aFileAttachedToADocumentIsDescribedByItAndReachedThroughIt() throws Exception {
		MDFOutermostPackageImpl repository = files.newRepository();
		MDFFile2 document = FilesTestModel.newDocument(FilesTestModel.newFolder(repository, "specs"), "Spec");
		// Eight ASCII characters, hence the file size 8 below.
		File pdf = newFile("spec.pdf", "%PDF-1.4");

		ResourceResult result = document.mdfReattachFile(pdf);

		// The description is the failure message, shown if the type is not OK.
		assertEquals(result.getDescription(), ResourceResult.ResultType.OK, result.getType());
		// The id comes from the manager; only its leading underscore is checked.
		assertTrue(document.getFileID(), document.getFileID().startsWith("_"));
		assertEquals("spec.pdf", document.getOrigFileName());
		assertEquals(8, document.getFileSize());
		// The stored checksum must equal what the test's manager computes for the same file.
		assertEquals(manager.calculateChecksum(pdf), document.getCheckSum());
		// The file reached through the document holds the same bytes as the source.
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(document.getFile().getFile().toPath()));
		// Attaching marks the document as a changed file of its repository.
		assertTrue(repository.getChangedFiles().contains(document));
	}

	@Test
	public void onlyTheFileManagerOfTheRepositoryDescribesAFile() throws Exception {
		MDFFile2 document = FilesTestModel.newDocument(FilesTestModel.newFolder(files.newRepository(), "specs"), "Spec");

		// The second argument is checked against the manager's service: with any other object, or
		// null, the value is ignored and the field stays null.
		document.mdfSetFileID("forged", new Object());
		document.mdfSetCheckSum("forged", null);
		assertNull(document.getFileID());
		assertNull(document.getCheckSum());

		// Only manager.service is accepted, after which getFileID and mdfGetFileID agree.
		document.mdfSetFileID("F1", manager.service);
		assertEquals("F1", document.getFileID());
		assertEquals("F1", document.mdfGetFileID());
	}

	@Test
	public void withoutAFileManagerNoFileIsAttachedOrReached() throws Exception {
		MDFOutermostPackageImpl repository = files.newRepository();
		// An access whose getFileManager returns null, installed before the document is created.
		repository.setDatabase(new DefaultMDFModelAccess<Object, Object>() {
			@Override
			public IMDFFileManager getFileManager() {
				return null;
			}
		});
		MDFFile2 document = FilesTestModel.newDocument(FilesTestModel.newFolder(repository, "specs"), "Spec");

		ResourceResult result = document.mdfReattachFile(newFile("spec.pdf", "%PDF-1.4"));

		// The failure comes back as an ERROR result rather than an exception, and nothing is set
		// on the document.
		assertEquals(ResourceResult.ResultType.ERROR, result.getType());
		assertNull(document.getFile());
		assertNull(document.getFileID());
	}

	@Test
	public void aFileClassHasTheExtensionsOfItsOwnAndOfItsFileSupertypes() throws Exception {
		MDFOutermostPackageImpl repository = files.newRepository();

		// Document has pdf and txt; Drawing adds svg to those it inherits.
		assertEquals(Arrays.asList("pdf application/pdf", "txt text/plain"),
				extensions(FilesTestModel.newFile(repository, "Document", "Spec")));
		assertEquals(Arrays.asList("pdf application/pdf", "svg image/svg+xml", "txt text/plain"),
				extensions(FilesTestModel.newFile(repository, "Drawing", "Plan")));
		// the file classes without a file class above them
		assertEquals(Collections.singleton(repository.refGetClass("Document")), new HashSet<Object>(repository.getFileBaseClasses()));
	}

	/**
	 * Shows that extensions pass through a supertype that is not itself a file class.
	 */
	@Test
	public void aFileClassHasTheExtensionsOfTheFileClassesAboveAPlainSupertype() throws Exception {
		// Sketch is a Figure, no file class, which is a Document
		assertEquals(Arrays.asList("pdf application/pdf", "svg image/svg+xml", "txt text/plain"),
				extensions(FilesTestModel.newFile(files.newRepository(), "Sketch", "Draft")));
	}

	/**
	 * Joins each extension with its MIME type and sorts the pairs, so the comparisons ignore the
	 * order mdfGetFileExtensions yields; a duplicate would show up as an extra entry.
	 */
	private static List<String> extensions(MDFFile2 file) {
		List<String> result = new ArrayList<String>();
		for (MDFFileExtension extension : file.mdfGetFileExtensions()) {
			result.add(extension.getExtension() + " " + extension.getMimeType());
		}
		Collections.sort(result);
		return result;
	}

	@Test
	public void aCloneOfADocumentDescribesTheSameFile() throws Exception {
		MDFOutermostPackageImpl repository = files.newRepository();
		MDFFile2 document = FilesTestModel.newDocument(FilesTestModel.newFolder(repository, "specs"), "Spec");
		document.mdfReattachFile(newFile("spec.pdf", "%PDF-1.4"));

		// Clones with the default copy environment built for this repository.
		MDFFile2 clone = (MDFFile2) ((MDFObjectImpl) document).mdfClone(MDFObjectImpl.generateDefaultCopyCloneEnvironment(repository));

		assertEquals(document.getFileID(), clone.getFileID());
		assertEquals("spec.pdf", clone.getOrigFileName());
		assertEquals(8, clone.getFileSize());
		assertEquals(document.getCheckSum(), clone.getCheckSum());
		// Every describing field is copied, the modification time included, as well as the plain
		// title attribute.
		assertEquals(document.getFileLastModificationTime(), clone.getFileLastModificationTime());
		assertEquals("Spec", clone.refGetValue("title"));
	}

	@Test
	public void undoingAnAttachForgetsTheDescriptionOfTheFile() throws Exception {
		final MDFOutermostPackageImpl repository = files.newRepository();
		final MDFFile2 document = FilesTestModel.newDocument(FilesTestModel.newFolder(repository, "specs"), "Spec");
		MDFUndoManager undoManager = new MDFUndoManager();
		// The undo manager is registered before the transaction so that it records the attach.
		repository.addUndoManager(undoManager);
		final File pdf = newFile("spec.pdf", "%PDF-1.4");
		// The attach runs inside runTransactional, so the single undo below has to revert every
		// field it set.
		repository.runTransactional(new Callable<ResourceResult>() {
			@Override
			public ResourceResult call() {
				return document.mdfReattachFile(pdf);
			}
		}, null);

		assertTrue(undoManager.undo());

		assertNull(document.getFileID());
		assertNull(document.getOrigFileName());
		// The file size is numeric, so after the undo it reads 0 rather than null.
		assertEquals(0, document.getFileSize());
		assertNull(document.getCheckSum());
		// Redo restores the description the undo cleared.
		assertTrue(undoManager.redo());
		assertEquals("spec.pdf", document.getOrigFileName());
		assertEquals(8, document.getFileSize());
	}
}
