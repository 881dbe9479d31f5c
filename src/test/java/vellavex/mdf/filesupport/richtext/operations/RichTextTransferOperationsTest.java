/*
 * Tests storing rich texts of notes to a file server and loading them back through the transfer
 * operations and FileExportImportHelper. The server is a per-test folder, and the file manager is
 * a dynamic proxy that dispatches on method names. It zips a rich text's local content into a
 * transfers folder, copies it to the server under a file id, and on download copies it back and
 * imports it into the rich text's repository. The fields answer and asynchronousDownloads let a
 * test steer the upload result and observe asynchronous loads. The generated notes model is shared
 * by every test, while repositories, server and transfers are per test.
 */
package vellavex.mdf.filesupport.richtext.operations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import almeRel.ModelContextBase;
import almeRel.RichTextUtil;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.DefaultMDFModelAccess;
import ru.jallezo.mdf.impl.MDFInputOutputUtils;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.MDFRichText;
import ru.jallezo.mdf.impl.MDFRichTextLocalDataBaseManager;
import ru.jallezo.mdf.impl.NotesTestModel;
import vellavex.mdf.filesupport.IMDFFileManager;
import vellavex.mdf.filesupport.ResourceResult;
import vellavex.mdf.filesupport.ResourceResult.ResultType;
import vellavex.mdf.filesupport.importexport.FileExportImportHelper;
import vellavex.mdf.filesupport.richtext.IRichTextResource;
import vellavex.mdf.filesupport.richtext.StorableRichText;
import vellavex.mdf.xmisynchronize.XmiTestPlatform;
import vellavex.utilities.Pair;
import vellavex.utilities.status.IResultStatus;

/**
 * Rich texts of notes sent to a file server and loaded back from it through the transfer
 * operations, the way the file support of the program runs them. The server is a folder here; its
 * file manager zips the content of a rich text for the upload and imports a download into the rich
 * text database of the rich text's repository.
 */
public class RichTextTransferOperationsTest {

	@ClassRule
	public static final XmiTestPlatform PLATFORM = new XmiTestPlatform();

	/**
	 * Class-wide folder holding the notes model, generated once for all tests.
	 */
	@ClassRule
	public static final TemporaryFolder GENERATED = new TemporaryFolder();

	/**
	 * Per-test folder for the server, the transfers and the folder of each repository.
	 */
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Built once in generateNotes and closed in closeNotes; each test makes its own repositories
	 * from it.
	 */
	private static NotesTestModel notes;

	/**
	 * Every repository created by repository(), so that closeDatabases can close each database
	 * after the test.
	 */
	private final List<MDFOutermostPackageImpl> repositories = new ArrayList<MDFOutermostPackageImpl>();
	/**
	 * Created on the first repository() call of a test and shared by every repository of that
	 * test, so two repositories see the same server.
	 */
	private File server;
	/**
	 * Where resource() writes upload zips; tests check it is empty after a store.
	 */
	private File transfers;
	/** What the server answers to an upload. */
	private ResultType answer = ResultType.OK;
	/** The resources handed to the server for an asynchronous download. */
	private final Set<Object> asynchronousDownloads = new HashSet<Object>();

	@BeforeClass
	public static void generateNotes() throws Exception {
		notes = NotesTestModel.generate(GENERATED.getRoot());
	}

	@AfterClass
	public static void closeNotes() throws Exception {
		notes.close();
	}

	@After
	public void closeDatabases() {
		for (MDFOutermostPackageImpl repository : repositories) {
			MDFRichTextLocalDataBaseManager.closeConnection(repository);
		}
	}

	/** A repository connected to the server (in a model context) or one without any file manager. */
	private MDFOutermostPackageImpl repository(boolean connected) throws Exception {
		// Server and transfers are created only once per test; a second repository reuses them.
		if (server == null) {
			server = folder.newFolder("server");
			transfers = folder.newFolder("transfers");
		}
		MDFOutermostPackageImpl repository = notes.newRepository(folder.newFolder());
		// The anonymous model access returns this file manager, or null for an unconnected
		// repository.
		final IMDFFileManager fileManager = connected ? fileManager() : null;
		DefaultMDFModelAccess<Object, Object> access = new DefaultMDFModelAccess<Object, Object>() {
			@Override
			public IMDFFileManager getFileManager() {
				return fileManager;
			}
		};
		if (connected) {
			// The context name takes the number of repositories made so far, e.g. the second one
			// in a test gets the class name followed by "1", so contexts stay distinct.
			access.setContext(new ModelContextBase(getClass().getName() + repositories.size(), null));
		}
		repository.setDatabase(access);
		repositories.add(repository);
		return repository;
	}

	/** An object of the interface with the given methods; it is equal only to itself. */
	private static <T> T implement(Class<T> type, BiFunction<String, Object[], Object> methods) {
		// Object methods are answered here by identity, so proxies can sit in hash sets and
		// compare as set elements. Every other method goes to the function by name with its
		// arguments, which may be null for a method without parameters.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "toString":
						return type.getSimpleName();
					default:
						return methods.apply(method.getName(), args);
					}
				}));
	}

	/** The resource of a rich text: a zip file named after its uuid with its local content. */
	private IRichTextResource resource(MDFRichText richText) throws Exception {
		File file = new File(transfers, richText.getUUID() + ".zip");
		// The non-preview flag false is passed; a preview entry is still recognised by the second
		// value of its pair.
		Map<String, Pair<byte[], Boolean>> content = richText.getAllRichTextContent(false);
		// With no local content no zip is written, but the resource still names the file.
		if (!content.isEmpty()) {
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
				for (Map.Entry<String, Pair<byte[], Boolean>> entry : content.entrySet()) {
					ZipEntry zipEntry = new ZipEntry(entry.getKey());
					// Entries whose pair flag is true carry the HTML preview marker as the zip
					// extra field.
					if (entry.getValue().getValue2()) {
						zipEntry.setExtra(RichTextUtil.htmlPreviewMarker.getBytes());
					}
					zip.putNextEntry(zipEntry);
					zip.write(entry.getValue().getValue1());
				}
			}
		}
		// The resource answers only these three methods; any other throws, so the test fails if
		// the code under test asks for more.
		return implement(IRichTextResource.class, (name, args) -> {
			switch (name) {
			case "getFile":
				return file;
			case "getRichText":
				return richText;
			case "getFileId":
				return richText.getFileId();
			default:
				throw new UnsupportedOperationException(name);
			}
		});
	}

	/** Uploads each rich text under a new file id, or under its own one. */
	private ResourceResult upload(List<StorableRichText> richTexts, Set<String> committedIds, boolean keepFileId)
			throws Exception {
		// A non-OK answer returns before anything is copied, so the server stays empty after a
		// canceled or failed upload.
		if (answer != ResultType.OK) {
			return new ResourceResult(answer, "server says " + answer);
		}
		for (StorableRichText storable : richTexts) {
			MDFRichText richText = storable.getRichTextResource().getRichText();
			// A new id counts the server files, e.g. "F0" on an empty server and "F1" after one
			// upload.
			String fileId = keepFileId ? richText.getFileId() : "F" + server.list().length;
			// Files.copy without REPLACE_EXISTING throws if a server file with that id already
			// exists.
			Files.copy(storable.getRichTextResource().getFile().toPath(), new File(server, fileId).toPath());
			// The new id is set on the rich text and added to the caller's set of committed ids.
			richText.setFileId(fileId);
			committedIds.add(fileId);
		}
		return new ResourceResult(ResultType.OK);
	}

	private ResourceResult download(Set<IRichTextResource> resources) throws Exception {
		for (IRichTextResource resource : resources) {
			// The server copy replaces the local zip before it is imported into the rich text's
			// own repository.
			Files.copy(new File(server, resource.getFileId()).toPath(), resource.getFile().toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			RichTextUtil.importRichTextFile(resource, resource.getRichText().getOutermostPackage());
		}
		return new ResourceResult(ResultType.OK);
	}

	@SuppressWarnings("unchecked")
	private IMDFFileManager fileManager() {
		// Checked exceptions from upload, download or resource are wrapped in
		// IllegalStateException, since the function cannot throw them; runtime exceptions pass
		// through unchanged.
		return implement(IMDFFileManager.class, (name, args) -> {
			try {
				switch (name) {
				case "getId":
					return "FileManager";
				case "getResource":
					return resource((MDFRichText) args[0]);
				case "putRichTexts":
					// The third argument is the set of committed ids that upload fills; the second
					// one is not used.
					return upload((List<StorableRichText>) args[0], (Set<String>) args[2], false);
				case "putRichTextsKeepFileId":
					return upload((List<StorableRichText>) args[0], (Set<String>) args[2], true);
				case "getFilesSynchronous":
					return download((Set<IRichTextResource>) args[0]);
				case "getFiles":
					// Only records the resources and returns null; nothing is downloaded.
					asynchronousDownloads.addAll((Set<?>) args[0]);
					return null;
				case "hasRepositoryConnection":
					return false;
				default:
					throw new UnsupportedOperationException(name);
				}
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private static MDFRichText text(RefObject note) {
		// The rich text kept in the note's "text" attribute.
		return (MDFRichText) note.refGetValue("text");
	}

	/** Stores the rich texts of the note to the server as the file support does. */
	private static Set<String> store(MDFOutermostPackageImpl repository, RefObject note) {
		// Collects the rich texts of the note that must be stored, with the repository's bridge
		// and the flag false, then stores them. The committed file ids come back.
		return FileExportImportHelper.storeImportedRichTextsInRepository((MDFObject) note,
				FileExportImportHelper.collectRichTextsMustBeStored((MDFObject) note, repository.getBridge(), false));
	}

	@Test
	public void aRichTextStoredToTheServerIsLoadedIntoTheDatabaseOfAnotherRepository() throws Exception {
		MDFOutermostPackageImpl repository = repository(true);
		RefObject note = NotesTestModel.newNote(repository, "n1");
		note.refSetValue("text", RichTextUtil.createRichText("Hello"));

		Set<String> committed = store(repository, note);

		// Exactly one file id is committed, the one the rich text now carries.
		assertEquals(Collections.singleton(text(note).getFileId()), committed);
		// the upload files are gone
		assertEquals(0, transfers.list().length);

		// another client reads the model (the rich text as its expression) into an empty database
		MDFOutermostPackageImpl other = repository(true);
		RefObject copy = NotesTestModel.newNote(other, "n1");
		// The copy gets the rich text from the original's expression string, which carries no
		// content, as the next assertion shows.
		copy.refSetValue("text", MDFInputOutputUtils.convertExpressionToRichText(text(note).toString()));
		assertTrue(text(copy).getAllRichTextContent(false).isEmpty());

		// Loads the rich texts of the copy's attributes that need loading; afterwards its content
		// XML must equal the original's.
		FileExportImportHelper.loadRichTexts(FileExportImportHelper.readAllRichTextsAttributesMustBeLoaded((MDFObject) copy));

		assertArrayEquals(text(note).getRichTextContent().get(MDFRichText.CONTENT_XML),
				text(copy).getRichTextContent().get(MDFRichText.CONTENT_XML));
	}

	private StorableRichText storable(RefObject note) throws Exception {
		// Built from the rich text UUID, the attribute name "text", the note UUID and a fresh
		// zipped resource.
		return new StorableRichText(text(note).getUUID(), "text", ((MDFObject) note).getUUID(), resource(text(note)));
	}

	@Test
	public void aCanceledOrFailedUploadGivesThatStatusAndTheUploadFilesAreDeletedAllTheSame() throws Exception {
		RefObject note = NotesTestModel.newNote(repository(true), "n1");
		note.refSetValue("text", RichTextUtil.createRichText("Hello"));

		// A canceled server answer must become a CANCEL severity, and the zip made for the upload
		// must still be gone.
		answer = ResultType.CANCELED;
		IStatus canceled = new RichTextStoreTransferOperation("store", Collections.singletonList(storable(note)))
				.execute(new NullProgressMonitor(), null);
		assertEquals(IStatus.CANCEL, canceled.getSeverity());
		assertEquals(0, transfers.list().length);

		// An error answer keeps the server's message, e.g. "server says ERROR", and nothing
		// reaches the server.
		answer = ResultType.ERROR;
		IStatus failed = new RichTextStoreTransferOperation("store", Collections.singletonList(storable(note)))
				.execute(new NullProgressMonitor(), null);
		assertEquals(IStatus.ERROR, failed.getSeverity());
		assertEquals("server says ERROR", failed.getMessage());
		assertEquals(0, transfers.list().length);
		assertEquals(0, server.list().length);
	}

	@Test
	public void keepingTheFileIdsStoresTheRichTextsUnderTheirOwnFileIds() throws Exception {
		RefObject note = NotesTestModel.newNote(repository(true), "n1");
		note.refSetValue("text", RichTextUtil.createRichText("Hello"));
		String fileId = text(note).getFileId();

		// The third constructor argument true makes the server file carry the rich text's existing
		// id rather than a counted one.
		IResultStatus<Set<String>> result = new RichTextStoreTransferOperation("store",
				Collections.singletonList(storable(note)), true).execute(new NullProgressMonitor(), null);

		assertEquals(Collections.singleton(fileId), result.getResult());
		assertTrue(new File(server, fileId).isFile());
	}

	@Test
	public void withoutAFileManagerNothingIsStoredAndLoadingFails() throws Exception {
		RefObject note = NotesTestModel.newNote(repository(false), "n1");
		note.refSetValue("text", RichTextUtil.createRichText("Hello"));

		IResultStatus<Set<String>> stored = new RichTextStoreTransferOperation("store",
				Collections.singletonList(storable(note))).execute(new NullProgressMonitor(), null);
		// Storing without a file manager still reports OK, with no committed ids.
		assertTrue(stored.isOK());
		assertTrue(stored.getResult().isEmpty());

		IStatus loaded = new RichTextLoadTransferOperation("load",
				Collections.singleton(resource(text(note)))).execute(new NullProgressMonitor(), null);
		// Loading without a file manager fails with this exact message.
		assertEquals(IStatus.ERROR, loaded.getSeverity());
		assertEquals("No file manager is available to load the rich texts", loaded.getMessage());
	}

	@Test
	public void anAsynchronousLoadLeavesTheDownloadToTheFileManager() throws Exception {
		RefObject note = NotesTestModel.newNote(repository(true), "n1");
		note.refSetValue("text", RichTextUtil.createRichText("Hello"));
		Set<IRichTextResource> resources = Collections.singleton(resource(text(note)));

		// The second constructor argument true; the status is OK although nothing is downloaded.
		IStatus status = new RichTextLoadTransferOperation("load", true, resources).execute(new NullProgressMonitor(), null);

		assertTrue(status.isOK());
		// The set handed to the file manager equals the given one, which holds because the proxy
		// compares by identity.
		assertEquals(resources, asynchronousDownloads);
	}
}
