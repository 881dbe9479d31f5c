/*
 * Describes the local copy of a file object for LocalFileManager, which builds it with the folder
 * that holds the copy. The file is the object's original file name in that folder. Size, check sum
 * and file id come from the object, not from the disk. Renaming and backups throw.
 */
package vellavex.mdf.filesupport;

import java.io.File;

import ru.jallezo.mdf.ext.MDFFile;

/**
 * The resource of the plain {@link LocalFileManager}: the local copy of a file object is the file
 * of its original name in a local folder.
 */
public final class LocalResource implements IMDFResource {

	private final MDFFile file;
	private final File folder;

	LocalResource(MDFFile file, File folder) {
		this.file = file;
		this.folder = folder;
	}

	@Override
	public ResourceResult getLocalCopy() {
		// Only reports whether the copy exists; nothing is fetched.
		return new ResourceResult(hasLocalCopy() ? ResourceResult.ResultType.OK : ResourceResult.ResultType.ERROR);
	}

	@Override
	public boolean hasLocalCopy() {
		return getFile().isFile();
	}

	@Override
	public long getSize() {
		return file.mdfGetFileSize();
	}

	@Override
	public String getCheckSum() {
		return file.mdfGetCheckSum();
	}

	@Override
	public String getFileId() {
		return file.mdfGetFileID();
	}

	@Override
	public ResourceResult rename(String aNewFileName) {
		throw new UnsupportedOperationException("rename is not offered by the plain file manager");
	}

	@Override
	public ResourceResult rename(String aNewFileName, String newLocation) {
		throw new UnsupportedOperationException("rename is not offered by the plain file manager");
	}

	@Override
	public String getPath() {
		// Path and location both give the folder, not the file in it.
		return folder.getAbsolutePath();
	}

	@Override
	public String getFileName() {
		return file.mdfGetOrigFileName();
	}

	@Override
	public File getFile() {
		// String.valueOf turns a missing name into a file named "null" instead of failing.
		return new File(folder, String.valueOf(file.mdfGetOrigFileName()));
	}

	@Override
	public MDFFile getMDFFile() {
		return file;
	}

	@Override
	public String getLocation() {
		return folder.getAbsolutePath();
	}

	@Override
	public void backupFile() {
		throw new UnsupportedOperationException("backupFile is not offered by the plain file manager");
	}

	@Override
	public IMDFResource getResource() {
		return this;
	}

	@Override
	public String getFileNameFromMDFFile() {
		return file.mdfGetOrigFileName();
	}
}
