package vellavex.mdf.filesupport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ru.jallezo.mdf.ext.MDFFile;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import vellavex.mdf.OsgiTestPlatform;
import vellavex.mdf.filesupport.workingdir.WorkingDirectoryInformation;

/**
 * A plain file manager, the host service that no code of the tree provides: the host program hands
 * its file manager in as an OSGi service {@link IMDFFileManager} with the id "FileManager", which
 * the repositories find through {@link MDFFileManagerRegistry}. The local copy of a file object
 * lies in the working directory the object inherits, else in the folder "files" of a workspace
 * folder; the file server is a folder that holds each stored file under its file id. It offers the
 * members of {@link IMDFFileManager} and {@link IFileLocationManager} that the jobs under test call;
 * the others throw {@link UnsupportedOperationException}.
 * <p>
 * The registry keeps the first manager it finds for the whole process, so there is one instance,
 * which each test class points at its own folders.
 */
public final class LocalFileManager {

	/** The one plain file manager. */
	public static final LocalFileManager INSTANCE = new LocalFileManager();

	/** The manager as the program sees it. */
	public final IMDFFileManager service = offer(IMDFFileManager.class, this);

	/**
	 * Locations is an inner class, so it reads the workspace that workIn sets.
	 */
	private final IFileLocationManager locationManager = offer(IFileLocationManager.class, new Locations());

	private File workspace;
	private File server;
	private final Set<MDFFile> managedFiles = new HashSet<MDFFile>();

	/**
	 * The constructor is private, so INSTANCE is the only manager.
	 */
	private LocalFileManager() {
	}

	/** Hands the manager in to the running platform, as the host program does. */
	public static LocalFileManager handIn(OsgiTestPlatform platform) {
		// The same instance goes into every platform, so a test points it at its folders with
		// workIn.
		platform.register(IMDFFileManager.class, INSTANCE.service);
		return INSTANCE;
	}

	/** Gives the manager a new workspace and file server in the folder, with no managed files. */
	public LocalFileManager workIn(File folder) {
		workspace = new File(folder, "workspace");
		server = new File(folder, "server");
		// Only the server folder is created now; workspace folders are created as files are placed
		// in them.
		server.mkdirs();
		// Managed files of an earlier test class are forgotten.
		managedFiles.clear();
		return this;
	}

	/** Makes the file object a managed file. */
	public void manage(MDFFile file) {
		managedFiles.add(file);
	}

	/** The file the server holds under the file id. */
	public File onServer(String fileId) {
		return new File(server, fileId);
	}

	/** The folder that holds the local copy of the file object. */
	public File folderOf(MDFFile file) {
		// An inherited working directory takes precedence over the workspace folder.
		WorkingDirectoryInformation workingDirectory = file.mdfGetInheritedWorkingDirectory();
		if (workingDirectory != null) {
			return new File(workingDirectory.getDirectory());
		}
		return new File(workspace, IFileLocationManager.FILES_FOLDER);
	}

	// ---- IMDFFileManager ----

	public String getId() {
		return MDFFileManagerRegistry.FILE_MANAGER;
	}

	public IMDFResource getResource(MDFFile file) {
		return getResource(file, false);
	}

	public IMDFResource getResource(MDFFile file, boolean suppressAccessCheck) {
		return new LocalResource(file, folderOf(file));
	}

	public IMDFResource getResource(MDFFile file, IPath newFolderToSet, boolean suppressAccessCheck) {
		// The given folder is used in place of the one folderOf would choose.
		return new LocalResource(file, newFolderToSet.toFile());
	}

	/**
	 * Copies the file into the folder of the file object and describes it there: a new file id
	 * that is not committed yet, the name, size, times and check sum.
	 */
	public ResourceResult attachFile2MDFFileObject(MDFFileAttachParamter attachParam) throws IOException {
		File source = new File(attachParam.getNameOfFileToAttach());
		MDFFile file = attachParam.getMdfFile();
		if (!source.isFile()) {
			// A missing source gives an ERROR result and leaves the file object unchanged.
			return new ResourceResult(ResourceResult.ResultType.ERROR, "no such file " + source);
		}
		File target = new File(folderOf(file), source.getName());
		// The copy needs an existing folder.
		target.getParentFile().mkdirs();
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The prefixed id marks the file as not yet on the server; putFiles replaces it with a
		// plain UUID.
		file.mdfSetFileID(IMDFFileManager.NON_COMMITED_FILEID_PREFIX + UUID.randomUUID(), service);
		file.mdfSetOrigFileName(source.getName(), service);
		file.mdfSetFileSize(target.length(), service);
		file.mdfSetFileCreationTime(new Date(), service);
		// The creation time is now, while the modification time comes from the copy.
		file.mdfSetFileLastModificationTime(new Date(target.lastModified()), service);
		file.mdfSetCheckSum(calculateChecksum(target), service);
		return new ResourceResult(ResourceResult.ResultType.OK, null, getResource(file));
	}

	/** The CRC-32 of the content, as a decimal number. */
	public String calculateChecksum(File file) {
		// The value is unsigned, so the text is never negative. For example, "123456789" gives
		// "3421780262".
		CRC32 crc = new CRC32();
		try (InputStream in = Files.newInputStream(file.toPath())) {
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) != -1;) {
				crc.update(buffer, 0, read);
			}
		} catch (IOException e) {
			// An unreadable file gives a null check sum rather than an exception.
			return null;
		}
		return Long.toString(crc.getValue());
	}

	public boolean isManagedFile(MDFFile file) {
		return managedFiles.contains(file);
	}

	public String getWorkspaceDirectoryForManagedFiles(MDFFile sourceFile) {
		// One folder serves for all managed files, whatever the source file.
		return new File(workspace, "managedFiles").getAbsolutePath();
	}

	/** Stores the files on the server under new (committed) ids. */
	public ResourceResult putFiles(Map<IMDFResource, FileStoreData> files, long transferFlag, String changeName,
			boolean changeHistory, IProgressMonitor visibleProgressMonitor) throws IOException {
		return store(files, false);
	}

	/** Stores the files on the server under the ids they have. */
	public ResourceResult putFilesKeepFileId(Map<IMDFResource, FileStoreData> files, long transferFlag,
			boolean changeHistory, IProgressMonitor visibleProgressMonitor) throws IOException {
		return store(files, true);
	}

	private ResourceResult store(Map<IMDFResource, FileStoreData> files, boolean keepFileId) throws IOException {
		for (Map.Entry<IMDFResource, FileStoreData> entry : files.entrySet()) {
			MDFFile file = entry.getKey().getMDFFile();
			String id = file.mdfGetFileID();
			if (!keepFileId) {
				id = UUID.randomUUID().toString();
				// The new id has no prefix, so the file counts as committed.
				file.mdfSetFileID(id, service);
			}
			// Storing again under the same id overwrites the earlier file, so the server keeps one
			// version.
			Files.copy(entry.getKey().getFile().toPath(), onServer(id).toPath(), StandardCopyOption.REPLACE_EXISTING);
			// Check sum and size come from the store data; they are not recomputed.
			file.mdfSetCheckSum(entry.getValue().getCheckSum(), service);
			file.mdfSetFileSize(entry.getValue().getSize(), service);
		}
		return new ResourceResult(ResourceResult.ResultType.OK);
	}

	/** Copies the files from the server into their local copies. */
	public ResourceResult getFilesSynchronous(Set<? extends IMDFResource> filesToGet, boolean suppressProgress,
			IProgressMonitor monitor) throws IOException {
		for (IMDFResource resource : filesToGet) {
			File stored = onServer(resource.getFileId());
			// An id with nothing on the server is skipped, and the result is still OK.
			if (stored.isFile()) {
				resource.getFile().getParentFile().mkdirs();
				Files.copy(stored.toPath(), resource.getFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return new ResourceResult(ResourceResult.ResultType.OK);
	}

	/** The server keeps one version of each file: nothing newer is ever found. */
	public Set<String> checkForNewerDocumentsAvailableInReposiotry(MDFOutermostPackage mp) {
		return Collections.emptySet();
	}

	public Set<String> checkForNewerDocumentsAvailableLocally(MDFOutermostPackage packageFile) {
		return Collections.emptySet();
	}

	/** The plain manager works without repository connections. */
	public boolean hasRepositoryConnection(String connection) {
		return false;
	}

	public IFileLocationManager getFileLocationManager() {
		return locationManager;
	}

	/** The locations of the plain manager. */
	public final class Locations {

		/** The folder "files" of the workspace. */
		public IPath getDefaultFileFolder(MDFOutermostPackage project) {
			File folder = new File(workspace, IFileLocationManager.FILES_FOLDER);
			// The folder is created on each call so the caller can use it at once.
			folder.mkdirs();
			return new Path(folder.getAbsolutePath());
		}

		public IPath readLocation(MDFFile file, boolean returnDefault, IPath defaultLocation) {
			// With returnDefault, the default is given back unchanged, even when it is null.
			return returnDefault ? defaultLocation : new Path(folderOf(file).getAbsolutePath());
		}

		/** The working directory, followed by the names of the objects below its owner. */
		public IPath calculateHierarchicalPath(MDFObject files, WorkingDirectoryInformation workingDirectory,
				Collection<MDFObject> filesRootFolders) {
			if (workingDirectory == null) {
				return null;
			}
			IPath below = Path.EMPTY;
			// The loop walks up the composites until it reaches the directory's owner, which is
			// left out, or the top. Names are prepended, so with directory "/wd" and owner O
			// holding A holding B, the result is "/wd/A/B".
			for (MDFObject object = files; object != null && !workingDirectory.isDirectoryOwner(object);
					object = (MDFObject) object.refImmediateComposite()) {
				// An object without a name contributes "null".
				below = new Path(String.valueOf(object.refGetValue("name"))).append(below);
			}
			return new Path(workingDirectory.getDirectory()).append(below);
		}
	}

	/**
	 * The implementation as the interface: each member of the interface runs the public method of
	 * the same name and parameters of the implementation; a member without one throws.
	 */
	private static <T> T offer(Class<T> type, Object implementation) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			// Only equals, hashCode and toString reach the handler from Object; toString gives,
			// for example, "plain IMDFFileManager".
			if (method.getDeclaringClass() == Object.class) {
				switch (method.getName()) {
				case "equals":
					return proxy == args[0];
				case "hashCode":
					return System.identityHashCode(proxy);
				default:
					return "plain " + type.getSimpleName();
				}
			}
			Method own;
			try {
				// The lookup finds public methods only and needs exactly the same parameter types.
				own = implementation.getClass().getMethod(method.getName(), method.getParameterTypes());
			} catch (NoSuchMethodException e) {
				throw new UnsupportedOperationException(method.getName() + " is not offered by the plain " + type.getSimpleName());
			}
			try {
				// For members without parameters, args is null, which invoke accepts.
				return own.invoke(implementation, args);
			} catch (InvocationTargetException e) {
				// The cause is rethrown, so callers get the implementation's own exception, such
				// as the IOException of putFiles, rather than a wrapper.
				throw e.getCause();
			}
		}));
	}
}
