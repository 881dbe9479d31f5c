/*
 * Calls MDFRichTextLocalDataBaseManager directly on a repository from XmiTestModel, writing files
 * under a uuid and reading them back by uuid as a map from file name to bytes. Each test points
 * the repository at its own temporary folder, and the After method closes the connection. The
 * second test writes an HSQLDB database whose version row is 1.0.0 through plain JDBC. It then
 * checks that opening that database through the manager keeps the old rows and that the version
 * row reads 1.1.2.
 */
package ru.jallezo.mdf.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;
import vellavex.mdf.xmisynchronize.XmiTestModel;

/**
 * The local rich text database of a repository: how it keeps small and large files, how it opens
 * a database of an older schema, and which rich texts its cleanup drops.
 */
public class MDFRichTextLocalDataBaseManagerTest {

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	private final MOFModelPackageImpl repository = XmiTestModel.newRepository();

	@After
	public void closeDatabase() {
		MDFRichTextLocalDataBaseManager.closeConnection(repository);
	}

	/**
	 * Commits on the connection the manager hands out, so the row is visible to later reads and is
	 * kept when the connection is closed.
	 */
	private void insert(String uuid, String filename, byte[] content) throws Exception {
		Connection connection = MDFRichTextLocalDataBaseManager.getConnectionToRichTextDataBase(repository);
		MDFRichTextLocalDataBaseManager.insertFileInRichTextDB(uuid, filename, content, false, connection);
		connection.commit();
	}

	private Map<String, byte[]> files(String uuid) throws Exception {
		return MDFRichTextLocalDataBaseManager.getRichTextFiles(repository, uuid, false);
	}

	@Test
	public void smallAndLargeFilesComeBackWholeFromTheReopenedDatabase() throws Exception {
		repository.setRichTextWorkspaceDirectory(folder.newFolder());
		// The two arrays are 4096 and 4097 bytes long. The loop runs over the length of large, so
		// its last pass, i = 4096, wraps around to small[0]; neither array is all zeros.
		byte[] small = new byte[4096];
		byte[] large = new byte[4097];
		for (int i = 0; i < large.length; i++) {
			large[i] = (byte) i;
			small[i % small.length] = (byte) (i * 7);
		}
		insert("u1", "small", small);
		insert("u1", "large", large);
		// An empty file must come back as an empty array; a missing entry would be null and would
		// fail the check.
		insert("u1", "empty", new byte[0]);
		// Closing here makes the reads below open the database from the folder again.
		MDFRichTextLocalDataBaseManager.closeConnection(repository);

		assertTrue(MDFRichTextLocalDataBaseManager.directoryHasRichTextDatabase(repository.getRichTextWorkspaceDirectory()));
		Map<String, byte[]> files = files("u1");
		assertArrayEquals(small, files.get("small"));
		assertArrayEquals(large, files.get("large"));
		assertArrayEquals(new byte[0], files.get("empty"));
	}

	@Test
	public void aDatabaseOfTheFirstSchemaIsMigratedAndKeepsItsFiles() throws Exception {
		File directory = folder.newFolder();
		byte[] old = "old content".getBytes();
		// Uses the database file richtextDB in the folder with user SA; shutdown=true shuts HSQLDB
		// down when this connection closes, so its files are written before the manager opens
		// them.
		try (Connection connection = DriverManager.getConnection(
				"jdbc:hsqldb:file:" + new File(directory, "richtextDB").getAbsolutePath() + ";shutdown=true", "SA", "")) {
			Statement statement = connection.createStatement();
			statement.execute("CREATE TABLE RICHTEXT_TABLE (uuid VARCHAR(50), filename VARCHAR(200), file BLOB, "
					+ "isHTMLPreviewFile BOOLEAN, fileIsCandidateForDeletion BOOLEAN)");
			statement.execute("CREATE TABLE VERSION (MAJOR INTEGER,MINOR INTEGER, MICRO INTEGER)");
			statement.execute("INSERT INTO VERSION (MAJOR,MINOR,MICRO) values(1,0,0)");
			PreparedStatement insert = connection.prepareStatement("INSERT INTO RICHTEXT_TABLE values (?,?,?,false,false)");
			insert.setString(1, "u1");
			insert.setString(2, "content.xml");
			insert.setBytes(3, old);
			insert.execute();
		}
		repository.setRichTextWorkspaceDirectory(directory);

		// This insert is the first access through the manager, and it goes to the old database.
		insert("u2", "content.xml", "new content".getBytes());

		assertArrayEquals(old, files("u1").get("content.xml"));
		assertArrayEquals("new content".getBytes(), files("u2").get("content.xml"));
		try (ResultSet version = MDFRichTextLocalDataBaseManager.getConnectionToRichTextDataBase(repository)
				.createStatement().executeQuery("SELECT MAJOR, MINOR, MICRO FROM VERSION")) {
			assertTrue(version.next());
			// The version row is compared as a dotted string, major.minor.micro.
			assertEquals("1.1.2", version.getInt(1) + "." + version.getInt(2) + "." + version.getInt(3));
		}
	}

	@Test
	public void theCleanupDropsTheMarkedRichTextsThatAreNotKeptAndUnmarksTheKeptOnes() throws Exception {
		repository.setRichTextWorkspaceDirectory(folder.newFolder());
		for (String uuid : new String[] { "dropped", "kept", "unmarked" }) {
			insert(uuid, "content.xml", uuid.getBytes());
			insert(uuid, "image.png", uuid.getBytes());
		}
		// Three rich texts with two files each; only two of them are marked as deletion
		// candidates.
		MDFRichTextLocalDataBaseManager.markRichTextAsDeletionCandidate(repository, "dropped", true);
		MDFRichTextLocalDataBaseManager.markRichTextAsDeletionCandidate(repository, "kept", true);

		// The first cleanup keeps "kept", which is in the given set, and drops "dropped". The
		// second uses an empty set, so "kept" only survives it because the first cleanup removed
		// its mark.
		MDFRichTextLocalDataBaseManager.cleanupRichTextDatabase(repository, Collections.singleton("kept"),
				new NullProgressMonitor());
		// the mark of the kept one is gone: a later cleanup keeps it too
		MDFRichTextLocalDataBaseManager.cleanupRichTextDatabase(repository, new HashSet<String>(),
				new NullProgressMonitor());

		assertTrue(files("dropped").isEmpty());
		assertEquals(2, files("kept").size());
		assertEquals(2, files("unmarked").size());
		// This counts rich texts, not files: "kept" and "unmarked" remain, two of three, with four
		// files between them.
		assertEquals(2, MDFRichTextLocalDataBaseManager.countRichTexts(repository));
	}
}
