/*
 * Tests working directories of model objects: global and personal directories set on a folder
 * object, inherited by the documents it holds, and changed by moves, removal and deletion. Each
 * test starts from a fresh repository with folder "specs" holding document "Spec". The repository
 * factory, the temporary folder and the file manager come from FilesTest.
 */
package vellavex.mdf.filesupport.workingdir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collection;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import ru.jallezo.mdf.ext.MDFFile2;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import vellavex.mdf.filesupport.FilesTestModel;
import vellavex.mdf.filesupport.FilesTestModel.FilesTest;

/**
 * Working directories: the folder on disk where the files of an object and of the objects it holds
 * lie, set on an object for everybody (global) or for the current user (personal), and inherited
 * along the composites.
 */
public class WorkingDirectoryJobsTest extends FilesTest {

	/**
	 * Rebuilt before every test by newModel.
	 */
	private MDFOutermostPackageImpl repository;
	private MDFObject specs;
	private MDFFile2 spec;

	@Before
	public void newModel() throws Exception {
		repository = files.newRepository();
		specs = FilesTestModel.newFolder(repository, "specs");
		spec = FilesTestModel.newDocument(specs, "Spec");
	}

	/**
	 * Creates a real subfolder of the temporary folder and returns its absolute path, the form the
	 * assertions compare.
	 */
	private String directory(String name) throws Exception {
		return folder.newFolder(name).getAbsolutePath();
	}

	@SuppressWarnings("unchecked")
	private static void moveInto(MDFObject folder, MDFObject document) {
		((Collection<Object>) folder.refGetValue("documents")).add(document);
	}

	@Test
	public void theFilesOfADocumentLieInTheWorkingDirectoryOfItsFolderAndMoveWithIt() throws Exception {
		String specsDirectory = directory("specs");
		specs.mdfSetGlobalWorkingDirectory(specsDirectory);

		// The document owns no directory, so it inherits the one its folder owns; the resulting
		// directory of both is the folder's.
		WorkingDirectoryInformation inherited = spec.mdfGetInheritedWorkingDirectory();
		assertEquals(specsDirectory, inherited.getDirectory());
		assertTrue(inherited.isGlobal());
		assertTrue(inherited.isDirectoryOwner(specs));
		assertEquals(specsDirectory, spec.mdfGetResultingWorkingDirectory());
		assertEquals(specsDirectory, specs.mdfGetResultingWorkingDirectory());

		MDFObject drafts = FilesTestModel.newFolder(repository, "drafts");
		String draftsDirectory = directory("drafts");
		drafts.mdfSetGlobalWorkingDirectory(draftsDirectory);
		// After the move the document's directory and its owner follow the new folder.
		moveInto(drafts, spec);

		assertEquals(draftsDirectory, spec.mdfGetResultingWorkingDirectory());
		assertTrue(spec.mdfGetInheritedWorkingDirectory().isDirectoryOwner(drafts));
	}

	@Test
	public void aPersonalWorkingDirectoryComesBeforeTheGlobalOne() throws Exception {
		String global = directory("global");
		specs.mdfSetGlobalWorkingDirectory(global);
		String personal = directory("personal");
		specs.mdfSetPersonalWorkingDirectory(personal);

		// With both set on the same folder, the inherited directory is the personal one and is not
		// global.
		WorkingDirectoryInformation inherited = spec.mdfGetInheritedWorkingDirectory();
		assertEquals(personal, inherited.getDirectory());
		assertFalse(inherited.isGlobal());
		assertTrue(inherited.isDirectoryOwner(specs));
		// the global one is still there for whom asks for it
		assertEquals(global, spec.mdfGetInheritedGlobalWorkingDirectory().getDirectory());
		// the document inherits it but does not own it
		assertTrue(specs.mdfIsPersonalWorkingDirectoryOwner());
		assertFalse(spec.mdfIsPersonalWorkingDirectoryOwner());
	}

	@Test
	public void anEmptyWorkingDirectoryRemovesTheOwnedOne() throws Exception {
		specs.mdfSetGlobalWorkingDirectory(directory("global"));

		// An empty string removes the owned directory: the owner flag, the inheritance and the
		// repository's owner set all become empty.
		specs.mdfSetGlobalWorkingDirectory("");

		assertFalse(specs.mdfIsGlobalWorkingDirectoryOwner());
		assertNull(spec.mdfGetInheritedWorkingDirectory());
		assertEquals(Collections.emptySet(), repository.getGlobalDirectoriesOwners());
	}

	@Test
	public void aDeletedOwnerLeavesTheWorkingDirectories() throws Exception {
		specs.mdfSetGlobalWorkingDirectory(directory("global"));
		MDFObject drafts = FilesTestModel.newFolder(repository, "drafts");
		drafts.mdfSetGlobalWorkingDirectory(directory("drafts"));

		// Deleting an owner removes it from the repository's global owners, and the other owner
		// stays.
		specs.refDelete();

		assertEquals(Collections.singleton(drafts), repository.getGlobalDirectoriesOwners());
	}

	@Test
	public void aManagedFileWithoutPersonalWorkingDirectoryHasTheWorkspaceOfTheManagedFiles() throws Exception {
		// Puts the document under management by the file manager.
		manager.manage(spec);

		WorkingDirectoryInformation personal = spec.mdfGetInheritedPersonalWorkingDirectory();

		// Without a personal directory set, the managed document owns the service's workspace
		// directory for managed files as its personal, non-global one.
		assertEquals(manager.service.getWorkspaceDirectoryForManagedFiles(spec), personal.getDirectory());
		assertTrue(personal.isDirectoryOwner(spec));
		assertFalse(personal.isGlobal());
	}
}
