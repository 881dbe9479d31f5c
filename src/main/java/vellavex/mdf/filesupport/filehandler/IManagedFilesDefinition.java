package vellavex.mdf.filesupport.filehandler;

import java.io.File;
import java.io.IOException;

public interface IManagedFilesDefinition extends IDefaultManagedFilesDefinition {

  /**
   * Folder key for the default managed files; used as the repository id when cache folders are
   * resolved.
   */
  String DEFAULT_MANAGED_FILES_FOLDER_NAME = "$default_managed_files";

  /**
   * Prefix of the folder used for temporary exports.
   */
  public static final String EXPORT_FROM_SVN_MANAGED_FILES_FOLDER_NAME = "$tempExportFromSvn_";

  /**
   * Returns the workspace directory of the managed files.
   *
   * @return The name of the managed files folder.
   */
  public String getWorkspaceDirectory();

  /**
   * @param sourceId
   *          Id of the source this is important for (repository connection)
   * @param relativeTemplateLocation
   *          Relative path to the managed file template within the template
   *          repository.
   *
   * @return The cache directory.
   */
  String getCacheDirectory(String sourceId, String relativeTemplateLocation);

  /**
   * Copy the default managed files to the cache.
   */
  void copyDefaultManagedFilesToCache() throws IOException;

  /**
   * Special handling for this managed files implementation to execute a managed
   * file move/copy/rename.
   *
   * @param file
   *          The file that is moved or copied.
   * @return true if the move/copy of the file was handled.
   */
  boolean handleMoveCopyOfFile(File file);

  /**
   * Returns the base workspace directory of the managed files.
   *
   * @return The base workspace directory.
   */
  String getBaseWorkspaceDirectory();

  /**
   * @return <code>true</code> if you support directories for managed files,
   *         <code>false</code> if your repository only supports plain managed
   *         files
   */
  boolean isSupportingDirectories();

}
