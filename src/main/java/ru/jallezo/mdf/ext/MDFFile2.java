package ru.jallezo.mdf.ext;

import java.util.Date;

/**
 * The file object of generated metamodels (the root interface of their file classes): an MDFFile
 * whose file data are plain attributes of the AbstractFile class.
 */
public interface MDFFile2 extends MDFFile {

	/**
	 * Each getter reads one file attribute; the times are Date values and the size is a long.
	 */
	public String getFileID();

	public String getOrigFileName();

	public long getFileSize();

	public String getCheckSum();

	public Date getFileCreationTime();

	public Date getFileLastModificationTime();
}
