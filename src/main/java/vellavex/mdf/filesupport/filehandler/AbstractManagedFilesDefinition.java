package vellavex.mdf.filesupport.filehandler;

import vellavex.log.utility.WorkBenchWorkspaceHelper;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Base for managed-file definitions; cache folders are built below the workspace root's
 * "managedFiles" folder.
 */
public abstract class AbstractManagedFilesDefinition implements IManagedFilesDefinition {

  /**
   * Uses the platform's file separator, so it matches paths of the running system.
   */
  private static final String metadataPluginsMarker = ".metadata" + File.separator + ".plugins";

  /**
   * Returns the cache directory for meta data plug-ins below the root cache directory.
   *
   * @param repositoryId The id of the repository to which the managed files are
   *          used to determine the folder.
   * @param basisWorkspace The workspace path; its part starting at the meta data plug-ins folder is used.
   * @return Managed files meta data plug-ins cache directory.
   */
  protected String getCacheDirectoryForMetadataPlugins(String repositoryId, String basisWorkspace) {
    IPath rootCacheDirectory = getRootCacheDirectory();
    // The marker must occur in basisWorkspace; if it does not, lastIndexOf gives -1 and substring
    // throws.
    String basisWorkspaceFromMetadata = basisWorkspace.substring(basisWorkspace
        .lastIndexOf(metadataPluginsMarker));

    // The handler gives the folder name, creating an entry for this repository and path if none
    // exists yet.
    String dir = ManagedFilesMetadataFileHandler.getInstance()
        .getOrCreateManagedFileCacheLocation(repositoryId, basisWorkspaceFromMetadata);
    IPath metadataPluginsDir = rootCacheDirectory.append(dir);

    String cacheDirForMetadata = metadataPluginsDir.toOSString();

    return cacheDirForMetadata;
  }

  public static IPath getRootCacheDirectory() {
    // Uses the raw workspace location, so a linked or moved workspace root gives the folder as
    // configured.
    return ResourcesPlugin.getWorkspace().getRoot().getRawLocation().append("managedFiles");
  }

  /**
   * Like the metadata form, but the template location is passed to the handler as it is.
   */
  protected String getCacheDirectoryForTemplates(String repositoryId,
      String relativeTemplacteLocation) {

    IPath rootCacheDirectory = getRootCacheDirectory();
    String dir = ManagedFilesMetadataFileHandler.getInstance().getOrCreateManagedFileCacheLocation(
        repositoryId, relativeTemplacteLocation);
    return rootCacheDirectory.append(dir).toOSString();
  }

  /**
   * Empty implementation.
   */
  @Override
  public void copyDefaultManagedFilesToCache() throws IOException {
  }

  /**
   * Returns false so callers take the normal move/copy path.
   */
  @Override
  public boolean handleMoveCopyOfFile(File source) {
    // nop, not supported.
    return false;
  }


  /**
   * Cache directory for meta data plug-ins of the default managed files
   * within the managed files project.
   *
   * @return Meta data plug-ins folder for the default managed files.
   */
  protected IPath getDefaultCacheDirectoryForMetadataPlugins() {
    IPath metadataFileHandlerLocation = getManagedFilesProjectLocation();
    String basisWorkspace = getBaseWorkspaceDirectory();
    // Same rule as above: without the marker in the path, substring throws.
    String basisWorkspaceFromMetadata = basisWorkspace.substring(basisWorkspace
        .lastIndexOf(metadataPluginsMarker));
    String location = ManagedFilesMetadataFileHandler.getInstance()
        .getOrCreateManagedFileCacheLocation(DEFAULT_MANAGED_FILES_FOLDER_NAME,
            basisWorkspaceFromMetadata);
    return metadataFileHandlerLocation.append(location);
  }

  /**
   * Cache folder for a sub path of the default managed files, inside the managed files project.
   */
  protected IPath getDefaultCacheDirectoryForSubFolder(String path) {
    IPath metadataFileHandlerLocation = getManagedFilesProjectLocation();
    String location = ManagedFilesMetadataFileHandler.getInstance()
        .getOrCreateManagedFileCacheLocation(DEFAULT_MANAGED_FILES_FOLDER_NAME,
            path);
    return metadataFileHandlerLocation.append(location);
  }

  /**
   * @return The location of the virtual managed file project.
   */
  private IPath getManagedFilesProjectLocation() {
    // Looks up the "managedFiles" project in the workspace through the helper.
    return WorkBenchWorkspaceHelper.getProjectInWorkspacResource("managedFiles",
        null, new NullProgressMonitor()).getLocation();
  }

  @Override
  public String getBaseWorkspaceDirectory() {
    // By default the base folder is the same as the workspace folder; subclasses may override
    // this.
    return getWorkspaceDirectory();
  }

  @Override
  public boolean isSupportingDirectories() {
    // By default only plain files are managed, not directories.
    return false;
  }

}
