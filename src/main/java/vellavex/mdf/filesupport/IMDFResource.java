package vellavex.mdf.filesupport;

import java.io.File;

import ru.jallezo.mdf.ext.MDFFile;

/**
 * provides access to a files object's physical file; stores a local copy
 *          and pushes a copy up/down from the fileserver
 */
public interface IMDFResource {
  /**
   * Extension given to backup copies of a file.
   */
  public static final String BACKUP_FILE_EXTENSION = ".bak";

  /**
   * Provides a local copy of the file; the result carries the status of that step.
   */
  ResourceResult getLocalCopy();

  /**
   * Tells whether a local copy exists at present.
   */
  boolean hasLocalCopy();

  /**
   * Size of the file content.
   */
  long getSize();

  /**
   * Checksum of the file, in the format that compareChecksum reads.
   */
  String getCheckSum();

  /**
   * Id under which the file is stored; it may start with a non-committed prefix.
   */
  String getFileId();

  /**
   * Renames the file to the given new name. The basic resource folder for ftp resources is not changed by this method.
   * The new file has to be at the target location on the file system already.
   * @param aNewFileName The file name used to set.
   * @return The resource result status.
   * @see #rename(String, String)
   */
  ResourceResult rename(String aNewFileName);

  /**
   * Renames the file to the given new name and the new location.
   * Note that this does NOT create a new folder if required. Thus anly existing folders will work.
   * @param aNewFileName The file name to set.
   * @param newLocation The location to set without trailing folder separator, unless it's a single trailing separator
   *          (root). Remember that this is not the resource folder, this is the normal absolute path on the local
   *          file system.
   * @return The resource result status.
   */
  ResourceResult rename(String aNewFileName, String newLocation);

  /**
   * Path of the file, without the file name.
   */
  String getPath();

  /**
   * Name of the file.
   */
  String getFileName();

  /**
   * Local file that holds the content.
   */
  File getFile();

  /**
   * MDF file object that this resource stands for.
   */
  MDFFile getMDFFile();

  /**
   * @return Returns the effective (absolute) location of the file. This means it includes the local working directory,
   *          but also the file store's root directory. The result may be <code>/</code>, only. Warning for the empty
   *          file this may be a folder relative to the application's default directory (of the platform).
   */
  String getLocation();

  /**
   * Writes a backup copy next to the file, using BACKUP_FILE_EXTENSION.
   */
  void backupFile();

  /**
   * Returns the resource that does the actual work; this may be another resource.
   */
  IMDFResource getResource();

  /**
   * @return The file name currently stored in the file store.
   */
  String getFileNameFromMDFFile();
}
