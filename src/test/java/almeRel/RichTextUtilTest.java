/*
 * Tests RichTextUtil by building rich texts and parsing their CONTENT_XML entry as a DOM, then
 * checking spans, automatic styles, space runs and paragraphs. The import test differs from the
 * others: it stores a rich text in a workspace folder, then replaces that text's content with
 * entries read from an in-memory zip. JUnit makes a fresh instance for each test, so each test
 * gets its own repository. The After hook closes the local database connection only when a test
 * has set a workspace directory, and the import test is the only one that sets one.
 */
package almeRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.jallezo.mdf.impl.MDFRichText;
import ru.jallezo.mdf.impl.MDFRichTextLocalDataBaseManager;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;
import vellavex.mdf.xmisynchronize.XmiTestModel;
import vellavex.mdf.xmisynchronize.XmiTestPlatform;

/**
 * Rich texts made from plain text and simple HTML, merged, and given new content from a zip.
 */
public class RichTextUtilTest {

	/**
	 * As a ClassRule, the platform is set up once and applied around all tests of the class, so it
	 * must be public and static.
	 */
	@ClassRule
	public static final XmiTestPlatform PLATFORM = new XmiTestPlatform();

	/**
	 * A new folder is made for each test and deleted after it; the import test uses it as the rich
	 * text workspace.
	 */
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	private final MOFModelPackageImpl repository = XmiTestModel.newRepository();

	/**
	 * This runs after every test, but the guard skips the close unless the repository was given a
	 * workspace directory.
	 */
	@After
	public void closeDatabase() {
		if (repository.getRichTextWorkspaceDirectory() != null) {
			MDFRichTextLocalDataBaseManager.closeConnection(repository);
		}
	}

	/**
	 * The parser is not namespace-aware by default, so elements are looked up by their prefixed
	 * names, such as "text:span" or "style:style".
	 */
	private static Document content(MDFRichText richText) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(richText.getRichTextContent().get(MDFRichText.CONTENT_XML)));
	}

	/** The text properties of the automatic style the element names. */
	private static Element style(Document document, Element element) {
		// Looks through all automatic styles for the one whose style:name matches the element's
		// text:style-name, and returns the first text-properties child of that style.
		NodeList styles = document.getElementsByTagName("style:style");
		for (int i = 0; i < styles.getLength(); i++) {
			Element style = (Element) styles.item(i);
			if (style.getAttribute("style:name").equals(element.getAttribute("text:style-name"))) {
				return (Element) style.getElementsByTagName("style:text-properties").item(0);
			}
		}
		// An element whose style name matches no style ends the test here, with the missing name
		// in the message.
		throw new AssertionError("no style " + element.getAttribute("text:style-name"));
	}

	@Test
	public void htmlBecomesStyledSpansAndRunsOfSpacesAreKept() throws Exception {
		// With the flag set, the markup is parsed: the b element and the font element each become
		// a styled span.
		MDFRichText richText = RichTextUtil.createRichTextChecked("<b>bold</b>  and <font color=\"red\">red</font>", true);

		// Both spaces of the run survive in the plain text.
		assertEquals("bold  and red", richText.getPlainText());
		Document document = content(richText);
		NodeList spans = document.getElementsByTagName("text:span");
		// Only the bold text and the coloured text are in spans, so there are exactly two.
		assertEquals(2, spans.getLength());
		assertEquals("bold", style(document, (Element) spans.item(0)).getAttribute("fo:font-weight"));
		// The named colour red is written into the style as the hex value #ff0000.
		assertEquals("#ff0000", style(document, (Element) spans.item(1)).getAttribute("fo:color"));
		// In the XML, the run of two spaces is stored as one text:s element whose count is 2.
		assertEquals("2", ((Element) document.getElementsByTagName("text:s").item(0)).getAttribute("text:c"));

		// without the flag the markup is text
		assertEquals("<b>bold</b>", RichTextUtil.createRichText("<b>bold</b>").getPlainText());
	}

	@Test
	public void aMergedRichTextHasTheParagraphsOfBothAndTheStylesOfTheAppendedOne() throws Exception {
		// The plain text comes first and the underlined HTML text is appended after it.
		MDFRichText merged = RichTextUtil.mergeRichTexts(RichTextUtil.createRichText("one"),
				RichTextUtil.createRichTextChecked("<u>two</u>", true));

		Document document = content(merged);
		NodeList paragraphs = document.getElementsByTagName("text:p");
		// Each source text gives one paragraph, so the merged text has two, in the order the texts
		// were given.
		assertEquals(2, paragraphs.getLength());
		assertEquals("one", paragraphs.item(0).getTextContent());
		assertEquals("solid", style(document, (Element) paragraphs.item(1)).getAttribute("style:text-underline-style"));
	}

	@Test
	public void importedBytesReplaceTheContentAndMarkedEntriesBecomeThePreview() throws Exception {
		// The workspace must be set before the text is stored; setting it also makes the After
		// hook close the connection.
		repository.setRichTextWorkspaceDirectory(folder.newFolder());
		MDFRichText richText = RichTextUtil.createRichText("old");
		// The text is attached to the repository before it is stored, so the import has a stored
		// text to replace.
		richText.setOutermostPackage(repository);
		richText.storeMDFRichText();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the zip in try-with-resources writes its central directory, which must happen
		// before toByteArray is called.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(MDFRichText.CONTENT_XML));
			zip.write("<new/>".getBytes());
			ZipEntry preview = new ZipEntry(MDFRichText.HTML_CONTENT_DOCUMENT);
			// The marker bytes in the entry's extra field set this entry apart as the HTML
			// preview, not as content.
			preview.setExtra(RichTextUtil.htmlPreviewMarker.getBytes());
			zip.putNextEntry(preview);
			zip.write("<HTML><BODY>new <b>text</b></BODY></HTML>".getBytes());
		}

		RichTextUtil.importRichTextBytes(bytes.toByteArray(), richText, true);

		// The old content is gone, and the marked preview entry is not kept as a content entry, so
		// only CONTENT_XML is left.
		assertEquals(Collections.singleton(MDFRichText.CONTENT_XML), richText.getRichTextContent().keySet());
		assertEquals("<new/>", new String(richText.getRichTextContent().get(MDFRichText.CONTENT_XML)));
		// The display text is the inner body of the preview HTML, without the HTML and BODY tags.
		assertEquals("new <b>text</b>", RichTextUtil.getDisplayText(richText));
		// The size is larger than the 6 bytes of "<new/>", so it counts more than the single
		// content entry.
		assertTrue(RichTextUtil.getRichTextContentSize(richText) > "<new/>".length());
	}
}
