/*
 * Declares a model object that stands for an attached file: it exposes the file as an IMDFResource
 * and keeps its ID, original name, size, creation and modification times and checksum, each setter
 * taking an extra tag object. It also tracks in-transfer and newer-version flags through set and
 * reset calls, and lists file extensions with their MIME types.
 */
package ru.jallezo.mdf.ext;

import vellavex.mdf.filesupport.IMDFResource;
import vellavex.mdf.filesupport.ResourceResult;

import java.io.File;
import java.util.Date;
import java.util.List;

public interface MDFFile extends MDFObject {

	public IMDFResource getFile();
	public IMDFResource getFile(boolean allowIfRelationsBroken);
	public List<MDFFileExtension> mdfGetFileExtensions();
	public void mdfSetFileID(String fileID, Object tag);
	public String mdfGetFileID();
	public void mdfSetOrigFileName(String origFileName, Object tag);
	public String mdfGetOrigFileName();
	public void mdfSetFileSize(long fileSize, Object tag);
	public long mdfGetFileSize();
	public void mdfSetFileCreationTime(Date creationTime, Object tag);
	public Date mdfGetFileCreationTime();
	public void mdfSetFileLastModificationTime(Date modificationTime,
			Object tag);
	public Date mdfGetFileLastModificationTime();
	public void mdfSetCheckSum(String checkSum, Object tag);
	public String mdfGetCheckSum();
	public ResourceResult mdfReattachFile(File physicalFile);
	public boolean isInTransfer();
	public boolean setInTransfer();
	public boolean resetInTransfer();
	public boolean hasNewerVersion();
	public boolean setHasNewVersion();
	public boolean resetHasNewerVersion();
	
	/**
	 * Immutable pair of an extension and its MIME type; either may be null, since the constructor
	 * does not check.
	 */
	public static final class MDFFileExtension {
		
		private String extension = null;
		private String mimeType = null;
		
		public MDFFileExtension(String extension, String mimeType) {
			this.extension = extension;
			this.mimeType = mimeType;
		}
		
		public String getExtension() {
			return this.extension;
		}
		
		public String getMimeType() {
			return this.mimeType;
		}
	}
}
