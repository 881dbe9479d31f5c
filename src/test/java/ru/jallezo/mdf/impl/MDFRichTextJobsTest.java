/*
 * Exercises storing and reloading rich texts with repositories from a generated notes model, each
 * test using its own folder as the rich text database. PLATFORM and GENERATED are class rules, so
 * the notes model is generated once into a shared temporary folder before all tests and closed
 * after them. The first test stores a text, closes the connection and reads it back through a new
 * repository on the same folder, starting only from its expression. The second replaces the text
 * of a note and checks that a cleanup removes the replaced rich text.
 */
package ru.jallezo.mdf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;

import javax.jmi.reflect.RefObject;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import almeRel.RichTextUtil;
import vellavex.mdf.xmisynchronize.XmiTestPlatform;

/**
 * The rich text jobs: a new rich text stored in the rich text database of its repository and
 * loaded back from there, and the text of a model object changed.
 */
public class MDFRichTextJobsTest {

	@ClassRule
	public static final XmiTestPlatform PLATFORM = new XmiTestPlatform();

	@ClassRule
	public static final TemporaryFolder GENERATED = new TemporaryFolder();

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	private static NotesTestModel notes;

	@BeforeClass
	public static void generateNotes() throws Exception {
		notes = NotesTestModel.generate(GENERATED.getRoot());
	}

	@AfterClass
	public static void closeNotes() throws Exception {
		notes.close();
	}

	/**
	 * Parses the content.xml entry of the rich text into a DOM, so tests can count or read its
	 * text:p paragraphs.
	 */
	private static Document content(MDFRichText richText) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(richText.getRichTextContent().get(MDFRichText.CONTENT_XML)));
	}

	@Test
	public void aNewRichTextIsStoredAndLoadedBackFromTheReopenedDatabase() throws Exception {
		File richTexts = folder.newFolder("richtexts");
		MDFOutermostPackageImpl repository = notes.newRepository(richTexts);
		MDFRichText richText = RichTextUtil.createRichText("Hello\nworld");
		richText.setOutermostPackage(repository);
		richText.storeMDFRichText();
		// Closing the connection before reading back means the load below has to open the database
		// in the same folder again.
		MDFRichTextLocalDataBaseManager.closeConnection(repository);

		// the model keeps the rich text as its expression: uuid, file id, check sum and plain text
		MDFRichText loaded = MDFInputOutputUtils.convertExpressionToRichText(richText.toString());
		loaded.setOutermostPackage(notes.newRepository(richTexts));
		try {
			assertEquals("Hello\nworld", loaded.getPlainText());
			assertEquals(richText, loaded);
			// Two paragraphs, one for each line of the text.
			assertEquals(2, content(loaded).getElementsByTagName("text:p").getLength());
		} finally {
			MDFRichTextLocalDataBaseManager.closeConnection(repository);
		}
	}

	@Test
	public void aNewTextOfANoteIsStoredAndTheReplacedOneIsCleanedUp() throws Exception {
		MDFOutermostPackageImpl repository = notes.newRepository(folder.newFolder("richtexts"));
		try {
			RefObject note = NotesTestModel.newNote(repository, "n1");
			note.refSetValue("text", RichTextUtil.createRichText("first"));
			MDFRichText first = (MDFRichText) note.refGetValue("text");

			// appendParagraph returns a new rich text, and setting it replaces first as the note's
			// text; the note's value then belongs to this repository.
			note.refSetValue("text", RichTextUtil.appendParagraph(first, "second"));
			MDFRichText changed = (MDFRichText) note.refGetValue("text");
			assertSame(repository, changed.getOutermostPackage());

			// the cleanup keeps the rich texts the model still refers to
			MDFRichTextLocalDataBaseManager.cleanupRichTextDatabase(repository, Collections.singleton(changed.getUUID()),
					new NullProgressMonitor());
			// The UUID of first is not in the kept set, so its files are gone after the cleanup;
			// changed holds first's paragraph plus the appended one at index 1.
			assertTrue(MDFRichTextLocalDataBaseManager.getRichTextFiles(repository, first.getUUID(), false).isEmpty());
			assertEquals("second", content(changed).getElementsByTagName("text:p").item(1).getTextContent());
		} finally {
			MDFRichTextLocalDataBaseManager.closeConnection(repository);
		}
	}
}
