/*
 * Builds rich texts from OpenDocument zips made in memory, from plain text through RichTextUtil,
 * or from an expression. It checks which zip entries they keep, their plain text, equality by
 * content, long plain texts, content modifiers registered as OSGi services, the properties file,
 * and loading through a transfer service. A test that stores content calls repository(), which
 * gives a repository with its own rich text folder and records it so closeDatabases closes its
 * connection afterwards. Services registered by a test are unregistered in a finally block.
 */
package ru.jallezo.mdf.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

import almeRel.RichTextUtil;
import ru.jallezo.mdf.ext.IMDFRichTextModfifier;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;
import vellavex.mdf.MDFActivator;
import vellavex.mdf.filesupport.richtext.IRichTextTransferService;
import vellavex.mdf.xmisynchronize.XmiTestModel;
import vellavex.mdf.xmisynchronize.XmiTestPlatform;

/**
 * What a rich text keeps of an OpenDocument text, its plain text, check sum and expression, the
 * content modifiers run before saving, and where its content comes from when the local database
 * has none.
 */
public class MDFRichTextTest {

	@ClassRule
	public static final XmiTestPlatform PLATFORM = new XmiTestPlatform();

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	private final List<MOFModelPackageImpl> repositories = new ArrayList<MOFModelPackageImpl>();

	@After
	public void closeDatabases() {
		for (MOFModelPackageImpl repository : repositories) {
			MDFRichTextLocalDataBaseManager.closeConnection(repository);
		}
	}

	private MOFModelPackageImpl repository() throws Exception {
		MOFModelPackageImpl repository = XmiTestModel.newRepository();
		repository.setRichTextWorkspaceDirectory(folder.newFolder());
		repositories.add(repository);
		return repository;
	}

	private static BundleContext bundleContext() {
		return MDFActivator.getDefault().getBundle().getBundleContext();
	}

	/**
	 * The tests match on the prefixed tag names such as text:p, not on the namespace URIs.
	 */
	private static String contentXml(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<office:document-content xmlns:office=\"o\" xmlns:text=\"t\"><office:body><office:text>" + body
				+ "</office:text></office:body></office:document-content>";
	}

	/** A zip of the entries, given as name and content. */
	private static byte[] zip(String... namesAndContents) throws Exception {
		// Arguments alternate between name and content, and each content is written as UTF-8.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				zip.putNextEntry(new ZipEntry(namesAndContents[i]));
				zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		// Read after try-with-resources has closed the zip stream, so the finished archive is in
		// the buffer.
		return bytes.toByteArray();
	}

	@Test
	public void anOpenDocumentTextKeepsItsContentButNotItsIgnoredEntriesAndItsPreviewApart() throws Exception {
		// Of the five entries, only content.xml and the picture are kept; the mimetype, the
		// thumbnail and styles.xml are left out of the content map.
		byte[] odt = zip("mimetype", "application/vnd.oasis.opendocument.text", "Thumbnails/thumbnail.png", "png",
				"styles.xml", "<styles/>", "content.xml",
				contentXml("<text:p>a<text:s text:c=\"3\"/>b<text:s/>c<text:s text:c=\"x\"/>d</text:p>"),
				"Pictures/p.png", "picture");
		// The second argument is the HTML preview, which is kept in a map apart from the content.
		MDFRichText richText = new MDFRichText(odt,
				Collections.singletonMap(MDFRichText.HTML_CONTENT_DOCUMENT, "<html/>".getBytes()));
		richText.setOutermostPackage(repository());
		richText.storeMDFRichText();

		assertEquals(new HashSet<String>(java.util.Arrays.asList(MDFRichText.CONTENT_XML, "Pictures/p.png")),
				richText.getRichTextContent().keySet());
		assertEquals(Collections.singleton(MDFRichText.HTML_CONTENT_DOCUMENT), richText.getHTMLPreviewContent().keySet());
		// Trace of the spaces: text:s with c="3" gives three spaces, a bare text:s gives one, and
		// c="x", which is not a number, also gives one.
		assertEquals("a   b c d", richText.getPlainText());
		// After storeMDFRichText the rich text reports that it is loaded from the database.
		assertTrue(richText.isLoadedFromDatabase());
	}

	@Test
	public void richTextsOfEqualContentAreEqualWhateverTheirIds() throws Exception {
		byte[] odt = zip("content.xml", contentXml("<text:p>same</text:p>"));
		MDFRichText one = new MDFRichText(odt, null);
		MDFRichText other = new MDFRichText(odt, null);
		MDFRichText different = new MDFRichText(zip("content.xml", contentXml("<text:p>other</text:p>")), null);

		// Each construction gets a new UUID, yet equals and hashCode go by content.
		assertNotEquals(one.getUUID(), other.getUUID());
		assertEquals(one, other);
		assertEquals(one.hashCode(), other.hashCode());
		assertNotEquals(one, different);
	}

	@Test
	public void aLongPlainTextIsKeptCompressedAndComesBackWholeFromItsExpression() throws Exception {
		StringBuilder text = new StringBuilder();
		// 300 characters with a two-byte UTF-8 character at every tenth place; the package-visible
		// field shows that this plain text is kept compressed.
		for (int i = 0; i < 300; i++) {
			text.append(i % 10 == 0 ? "ä" : "x");
		}
		MDFRichText richText = RichTextUtil.createRichText(text.toString());

		assertTrue(richText._plainTextCompressed);
		assertEquals(text.toString(), richText.getPlainText());
		// The expression from toString carries the compressed text, and reading it back restores
		// the text, the UUID and the file id.
		MDFRichText read = MDFInputOutputUtils.convertExpressionToRichText(richText.toString());
		assertEquals(text.toString(), read.getPlainText());
		assertEquals(richText.getUUID(), read.getUUID());
		assertEquals(richText.getFileId(), read.getFileId());
		assertEquals(richText, read);
	}

	@Test
	public void modifiersChangeTheContentBeforeItIsSavedAndUnchangedContentKeepsItsBytes() throws Exception {
		// The spaces inside the tags show whether the content was rewritten: with no modifier, the
		// kept bytes equal the input exactly.
		String content = contentXml("<text:p  >secret</text:p  >");
		byte[] odt = zip("content.xml", content);
		assertArrayEquals(content.getBytes(StandardCharsets.UTF_8),
				new MDFRichText(odt, null).getRichTextContent().get(MDFRichText.CONTENT_XML));

		List<ServiceRegistration<IMDFRichTextModfifier>> modifiers = new ArrayList<ServiceRegistration<IMDFRichTextModfifier>>();
		// One modifier returns false without changing anything; the other rewrites the first
		// paragraph and returns true.
		modifiers.add(bundleContext().registerService(IMDFRichTextModfifier.class, document -> false, null));
		modifiers.add(bundleContext().registerService(IMDFRichTextModfifier.class, document -> {
			document.getElementsByTagName("text:p").item(0).setTextContent("hidden");
			return true;
		}, null));
		try {
			MDFRichText richText = new MDFRichText(odt, null);

			assertEquals("hidden", richText.getPlainText());
			String saved = new String(richText.getRichTextContent().get(MDFRichText.CONTENT_XML), StandardCharsets.UTF_8);
			// The saved content was serialized again from the modified document, so the tags lose
			// their spaces; the first argument puts the saved text into the failure message.
			assertTrue(saved, saved.contains("<text:p>hidden</text:p>"));
		} finally {
			for (ServiceRegistration<IMDFRichTextModfifier> modifier : modifiers) {
				modifier.unregister();
			}
		}
	}

	@Test
	public void aModifiedContentKeepsTheEntriesReadBeforeIt() throws Exception {
		// The picture comes before content.xml in the zip; a modifier that reports a change must
		// not lose entries that were read earlier.
		byte[] odt = zip("Pictures/p.png", "picture", "content.xml", contentXml("<text:p>secret</text:p>"));
		ServiceRegistration<IMDFRichTextModfifier> modifier = bundleContext().registerService(
				IMDFRichTextModfifier.class, document -> true, null);
		try {
			MDFRichText richText = new MDFRichText(odt, null);

			assertEquals(new HashSet<String>(java.util.Arrays.asList(MDFRichText.CONTENT_XML, "Pictures/p.png")),
					richText.getRichTextContent().keySet());
			assertArrayEquals("picture".getBytes(), richText.getRichTextContent().get("Pictures/p.png"));
		} finally {
			modifier.unregister();
		}
	}

	@Test
	public void thePropertiesFileIsStoredWithTheTextAndReplacedAfterwards() throws Exception {
		MDFRichText richText = RichTextUtil.createRichText("text");
		richText.setOutermostPackage(repository());
		// Set before storing and replaced afterwards; the content then holds two entries, so the
		// replacement does not add a second properties entry.
		richText.setPropertiesFile("a=1".getBytes());
		richText.storeMDFRichText();
		assertArrayEquals("a=1".getBytes(), richText.getPropertiesFile());

		richText.setPropertiesFile("a=2".getBytes());

		assertArrayEquals("a=2".getBytes(), richText.getPropertiesFile());
		assertEquals(2, richText.getRichTextContent().size());
	}

	@Test
	public void onlyARichTextOfACommittedFileIdIsLoadedThroughTheTransferService() throws Exception {
		MOFModelPackageImpl repository = repository();
		MDFRichText stored = RichTextUtil.createRichText("stored on the server");
		final Map<String, byte[]> serverContent = stored.getRichTextContent();
		final List<String> loaded = new ArrayList<String>();
		// The transfer service records the file id it is asked for and fills the rich text with
		// the content of stored.
		ServiceRegistration<IRichTextTransferService> service = bundleContext().registerService(
				IRichTextTransferService.class, richText -> {
					loaded.add(richText.getFileId());
					richText.storeContents(serverContent, false);
				}, null);
		try {
			// The file id of this rich text was never committed, so nothing is loaded and the
			// service is not called.
			MDFRichText local = MDFInputOutputUtils.convertExpressionToRichText(
					RichTextUtil.createRichText("local").toString());
			local.setOutermostPackage(repository);
			assertTrue(local.getAllRichTextContent().isEmpty());
			assertTrue(loaded.isEmpty());

			// With the file id F1, the content is fetched through the service; the count staying
			// at one after the second read shows that the content is then kept by the rich text.
			MDFRichText committed = new MDFRichText(stored.getPlainText(), stored.getUUID(), "F1", stored.getCheckSum());
			committed.setOutermostPackage(repository);

			assertArrayEquals(serverContent.get(MDFRichText.CONTENT_XML),
					committed.getAllRichTextContent().get(MDFRichText.CONTENT_XML).getValue1());
			assertEquals(Collections.singletonList("F1"), loaded);
			assertFalse(committed.getRichTextContent().isEmpty());
			assertEquals(1, loaded.size());
		} finally {
			service.unregister();
		}
	}
}
