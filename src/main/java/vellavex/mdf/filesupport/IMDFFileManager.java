package vellavex.mdf.filesupport;

import vellavex.mdf.filesupport.exception.FileMoveException;
import vellavex.mdf.filesupport.importexport.FileImportResult;
import vellavex.mdf.filesupport.richtext.IRichTextResource;
import vellavex.mdf.filesupport.richtext.RichTextImportResult;
import vellavex.mdf.filesupport.richtext.StorableRichText;
import vellavex.utilities.Pair;
import vellavex.utilities.collections.Triple;
import vellavex.utilities.status.IResultStatus;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeListener;

import ru.jallezo.mdf.ext.MDFFile;
import ru.jallezo.mdf.ext.MDFFile2;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFRichText;

/**
 * provides access to a files object's physical file; stores a local copy
 *          and pushes a copy up/down from the fileserver
 */
public interface IMDFFileManager {
  /**
   * File ids starting with this prefix belong to files that have not been committed yet.
   */
  String NON_COMMITED_FILEID_PREFIX = "_";

  /**
   * Prefix that older non-committed file ids carry; both prefixes need handling where ids are
   * tested.
   */
  String OLD_NON_COMMITED_FILEID_PREFIX = ".";

  /**
   * Job family name under which download jobs run, so they can be found, joined or cancelled as a
   * group.
   */
  String FILE_DOWNLOAD_JOB_FAMILY = "File download job";

  /**
   * Returns the resource that gives access to the file content behind the given rich text.
   */
  IRichTextResource getResource(MDFRichText richText);

  /**
   * Returns the resource for the given file, with the access check applied and the folder left as
   * stored.
   */
  IMDFResource getResource(MDFFile file);

  /**
   * Same as the single-argument form, but with a folder to set on the file.
   */
  IMDFResource getResource(MDFFile file, IPath newFolderToSet);

  /**
   * Same as the single-argument form; passing true skips the access check.
   */
  IMDFResource getResource(MDFFile file, boolean suppressAccessCheck);

  /**
   * Combines a new folder with the choice to skip the access check.
   */
  IMDFResource getResource(MDFFile file, IPath newFolderToSet, boolean suppressAccessCheck);

  /**
   * Creates an {@link IMDFResource} of a file on the local file system. It is not checked if the
   * file exists on the local file system, though the file must be in a local directory. Additionally, no copies
   * to the local store are performed, so no files are moved.
   * @param file The MDFFile the resource will hold.
   * @param fileOnLocaleFileSystem The file opened on the local file system.
   * @return The mdf resource built form a file on the local file system.
   * @throws IOException Thrown when the path of the file could not be checked for it's validity.
   */
  IMDFResource getResource(MDFFile file, File fileOnLocaleFileSystem) throws IOException;

  /**
   * Creates one MDF file object from the given parameter; createMDFFiles is the batch form.
   */
  MDFFile createMDFFile(MDFFileCreationParameter parameter);

  /**
   * Create multiple files at once. Optimises the process of creating many mdf files in one step.
   *
   * @param toCreates A collection of creation parameters.
   * @return A collection of pairs for each file to create. The key of these pairs holds the new file,
   *       the value holds the name of the file they point to.
   */
  Collection<Pair<MDFFile, String>> createMDFFiles(Collection<MDFFileCreationParameter> toCreates);

  /**
   * Uploads the given files to the file server under the change name; unlike putFilesKeepFileId,
   * file ids may be reassigned.
   */
  ResourceResult putFiles(Map<IMDFResource, FileStoreData> files, long transferFlag, String changeName,
      boolean changeHistory, IProgressMonitor visibleProgressMonitor);

  /**
   * Puts the given files to the file server without invalidating their id's.
   *
   * @param files A map with files and their intended storage location.
   * @param transferFlag The transfer flag.
   * @param changeHistory Whether the change history should be updated or not.
   * @param visibleProgressMonitor The monitor displaying progress.
   * @return The ResourceResult containing whether the operation warning or OK.
   */
  ResourceResult putFilesKeepFileId(Map<IMDFResource, FileStoreData> files, long transferFlag, boolean changeHistory,
      IProgressMonitor visibleProgressMonitor);

  /**
   * Stores rich texts to the repository and removes the files whose ids are given; new ids may be
   * assigned.
   */
  ResourceResult putRichTexts(List<StorableRichText> files, IProgressMonitor monitor, Set<String> deleteFileIds);

  /**
   * Stores the given rich texts to the repository without assigning a new ID.
   * 
   * @param richTexts The rich texts to store to the repository.
   * @param monitor The monitor to show progress to the user.
   * @param deleteFileIds IDs of files to be deleted.
   * @return A result object containing information about the success.
   */
  ResourceResult putRichTextsKeepFileId(List<StorableRichText> richTexts, IProgressMonitor monitor, Set<String> deleteFileIds);

  /**
   * Download files from file server as a normal job that show's its process in the status bar.
   */
  void getFiles(Set<? extends IMDFResource> filesToGet);

  /**
   * Create a user job that show progress to user and let he can interfering with the job execution. (Run any other
   * job while the getFiles job runs.)
   */
  void getFilesAsUserJob(final Set<? extends IMDFResource> filesToGet);

  /**
   * Download the given files. Don't return until all files was downloaded.
   * @param filesToGet The not <code>null</code> set of files that have to be downloaded.
   * @param suppressProgress true if no progress bar is to be shown
   * @param monitor The monitor to show progress to the user.
   */
  ResourceResult getFilesSynchronous(Set<? extends IMDFResource> filesToGet, boolean suppressProgress, IProgressMonitor monitor);

  /**
   * Splits the String array <code>checksum</code> at the ';' character and returns <code>true</code> iff
   * all String parts are contained in <code>otherChecksum</code>.
   */
  boolean compareChecksum(String checksum, String otherChecksum);

  /**
   * Calculates the checksum in number format from a file.
   */
  String calculateChecksum(File file);

  /**
   * Looks into the various properties and returns the the connection string based on the connection parameter set in
   * the login dialog.
   *
   * @param suffix
   *          suffix string that should be searched for an identified connection
   */
  String getRepositoryConnection(String suffix);

  /**
   * Tells whether files are to be fetched from the server when the object is locked.
   */
  public boolean isGetFilesOnLock();

  /**
   * Sets the file access flag of the given resource. If true a dialog for choosing a temporary
   * local file has to be displayed.
   */
  public void setFileAccessFlag(IMDFResource file);

  /**
   * Registers a listener that is told the outcome of file transfers.
   */
  public void addFileTransferResultListener(IFileTransferResultListener listener);

  /**
   * Returns whether the listener was registered and has been removed.
   */
  public boolean removeFileTransferResultListener(IFileTransferResultListener listener);

  /**
   * Tells whether the listener is registered at present.
   */
  public boolean hasFileTransferResultListener(IFileTransferResultListener listener);

  /**
   * Moves the files of the object to the given locations and records each change in the backup
   * list so it can be undone.
   */
  public void moveRelatedFilesToNewLocation(Map<MDFFile, File> newLocations, MDFObject object,
      List<FileChange> backupFileChanges) throws FileMoveException;

  /**
   * Each triple names the source file, the target file and the location to copy to; changes go
   * into the list.
   */
  public void copyRelatedFilesToNewLocation(Set<Triple<MDFFile,MDFFile,File>> newLocations,
      List<FileChange> list) throws FileMoveException;

  /**
   * Returns the files that belong to the object, each mapped to its location on the local file
   * system.
   */
  public Map<MDFFile, File> getRelatedFiles(MDFObject object);

  /**
   * Same as the one-argument form, but only files the filter accepts are returned.
   */
  public Map<MDFFile, File> getRelatedFiles(MDFObject object, IRelatedFileFilter filter);

  /**
   * For checkout, copies or downloads files into the folders of the new instances; oldIds maps
   * each old id to its new id.
   */
  public void copyOrGetFilesOnCheckout(final Map<String /*new instance id*/, File /*folder*/> checkoutEntities,
      final Set<MDFFile> ftpFiles, final Map<String /*old id*/, String /*new id*/> oldIds);

  /**
   * @return An id of the file manager. This is used to identify specific manager if multiple file managers are
   *          registered.
   */
  String getId();

  /**
   * Returns a list of all MDF files that are siblings of the given object, i.e. are part of the same top level object.
   *
   * @param source The source object
   * @return A list of MDF files that where find. Note for the FileManager these are all MDF files - for other
   *          implementations they may only be a subset.
   */
  List<MDFFile> getSubsequentMDFFileObjects(MDFObject source);

  /**
   * Returns a list of all MDF files that can be found in the given outermost package.
   *
   * @param mp The source outermost package.
   * @param checkFileAvailability Whether the availability of these files is tested or not.
   * @return A list of all MDF file objects that where found in that outermost package.
   */
  Collection<MDFFile> getAllMDFFileObjects(MDFOutermostPackage mp, boolean checkFileAvailability);

  /**
   * Undo file changes that where earlier done by a refactoring.
   * @param fileChanges
   */
  void undoFileChanges(List<FileChange> fileChanges);

  /**
   * Redo file changes that where earlier undone.
   * @param fileChanges
   */
  void redoFileChanges(List<FileChange> fileChanges);

  /**
   * Used to attach some content of a file to a MDFFile-Object. This can for example be used
   * by repositories which store the files internally and do not work with local (on the client) files
   *
   * @param attachParam The information needed to attach a file.
   * @return A result.
   */
  ResourceResult attachFile2MDFFileObject(MDFFileAttachParamter attachParam);

  /**
   * Saves a backup copy of the file and adds the change to the list so it can be restored or
   * undone.
   */
  void backupFile(MDFFile file, List<FileChange> backupFileChanges) throws FileMoveException;

  /**
   * Same as the two-argument form, with a prefix given for the backup.
   */
  void backupFile(MDFFile file, String prefix, List<FileChange> backupFileChanges) throws FileMoveException;

  /* this deletes the file from the file server, only use this if the file will be removed from the server in any case.*/
  void deleteFile(MDFFile file) throws FileMoveException;

  /**
   * Brings back a file that was deleted before.
   */
  void restoreDeletedFile(MDFFile file) throws FileMoveException;

  /**
   * Restores the file from its backup and records the change in the list.
   */
  void restoreBackupFile(MDFFile file, List<FileChange> restoreFiles) throws FileMoveException;

  /**
   * Restores from the backup made with the same prefix.
   */
  void restoreBackupFile(MDFFile file, String prefix, List<FileChange> restoreFileChanges) throws FileMoveException;

  /**
   * Cleat he cache for the given repository connection. This method should be used when the connection to the given
   * repository is changed
   * @param connString of the repository the cache should be cleared
   */
  void clearCache(String connString);

  /**
   * Returns the host specified in the given connection string.
   * @param connString
   * @return url or ip address of repository host
   */
  String getHost(String connString);

  /**
   * Uses the file manager outside of a normal project context to read the files (and their attachments) based on their
   * original locations. Note that most functions of a file manager are not usable, since the according IMDFResources
   * can't determine of content of a file (for example the repository).
   *
   * @param masterModel The masterData to read from.
   * @param fileLocations A map that contains the mdf files as a key and their file locations as String as a value
   *
   * @return A status object containing the created MDF files as well as warning and error messages.
   *
   * @see FileImportResult
   */
  IResultStatus<FileImportResult> readFilesFromMasterDB(MDFOutermostPackage masterModel, Map<MDFFile, String> fileLocations);

  /**
   * Uses the file manager outside of a normal project context to read the rich texts (and their attachments) based on
   * their original file locations.
   * @param masterModel The master data to read the rich texts from.
   * @param richTexts The rich texts to read.
   * @return A status object containing the created MDF rich texts as well as warning and error messages.
   */
  public IResultStatus<RichTextImportResult> readRichTextsFromMasterDB(MDFOutermostPackage masterModel,
      List<MDFRichText> richTexts);

  /**
   * Check if <b>connection</b> is an available repository connection.
   * @param connection The name of the connection that should be used by the repository connection name
   * @return TRUE if this is valid connection name or FALSE if the connection is unknown.
   */
  boolean hasRepositoryConnection(String connection);

  /**
   * Cleans files that are cached on the local hard disk.
   * @param mdfObjects List of {@link MDFObject}s to iterate over and find the {@link MDFFile}s and then clean their
   *        cache. Note that in the most common case one object will hold other MDF file objects.
   * @param jobListener Listener that is notified when the cleanup of all files was done.
   */
  void cleanLocallyCachedFiles(List<MDFObject> mdfObjects, IJobChangeListener jobListener);

  /**
   * Checks in the repository for new versions of files for the MDFOutermostPackage and returns those which are relevant
   * for the given outer most package.
   */
  Set<String> checkForNewerDocumentsAvailableInReposiotry(MDFOutermostPackage mp);

  /**
   * Checks in the repository for new versions of files for the outer most package file and returns those which are relevant
   * for the given outer most package.
   */
  Set<String> checkForNewerDocumentsAvailableInReposiotry(String packageFileId);

  /**
   * Checks in the repository for new versions of the given resources.
   */
  Set<String> checkForNewerDocumentsAvailableInReposiotry(Set<IMDFResource> resourcesToCheck);

  /**
   * Checks in the repository for new versions of the given files.
   */
  Set<String> checkForNewerDocumentsAvailableInReposiotry(Collection<? extends MDFFile> files);

  /**
   * Checks in the locally cached files for newer versions available on the repository for a package defined by a given
   * mdf file id. The files are not updated instead this method only fill up the local cache with all relevant files.
   */
  Set<String> checkForNewerDocumentsAvailableLocally(String packageFileId);

  /**
   * Checks in the locally cached files for newer versions available on the repository for a package defined by a given
   * mdf file id. The files are not updated. If the <b>checkFiles</b> parameter is set <code>true</code> then the file
   * versions are also checked. Otherwise not.
   */
  Set<String> checkForNewerDocumentsAvailableLocally(String packageFileId, final boolean checkFiles);

  /**
   * Checks in the locally cached files for newer versions available on the repository for the given package. The files
   * are not updated instead this method only fill up the local cache with all relevant files.
   */
  Set<String> checkForNewerDocumentsAvailableLocally(MDFOutermostPackage packageFile);

  /**
   * Takes the first file string entry within the list attribute <b>files</b> in which all locally available files of
   * the checked package plan are stored and searches them in the repository for more recent versions. If more recent
   * versions only if <b>updateFiles</b> is <code>true</code> the more recent files are downloaded to the local cache
   * otherwise only a checkin is performed and no file versions are updated.
   */
  Set<String> checkForNewerDocumentsAvailableLocally(final Collection<MDFFile2> files, final boolean updateFiles);

  /**
   * Returns the file handler
   * @return file handler
   */
  public IFileLocationManager getFileLocationManager();

  /**
   * Checks if the given file is a managed file. A managed file has a file
   * location meta data object, and is stored in the "managedfiles" project.
   *
   * @param file The file to test
   * @return <b>true</b> if the file was a managed file, <b>false</b> otherwise.
   */
  boolean isManagedFile(MDFFile file);

  /**
   * Resolves the managed file workspace directory name for the given file.
   * Useful for handlers to correctly move and copy files.
   *
   * @param sourceFile A MDFFile of the managed file whose workspace directory is searched.
   * @return The workspace directory name for the given (managed) file, "managedFiles" for project folder "managedFiles".
   */
  String getWorkspaceDirectoryForManagedFiles(MDFFile sourceFile);

  /**
   * Renames the name of a file. The file is assumed to already be at it's new location.
   * @param aFile The file to set the new file on.
   * @param aNewFileName The new name. It must be prefixed with the new location (folder or resource folder).
   * @return The status information.
   * @see {@link IMDFResource#rename(String)}.
   */
  ResourceResult renameMDFFile(MDFFile aFile, String aNewFileName);

  /**
   * Renames the name and the location of a file. This will contact the file server and not touch the actual file.
   * @param aFile The file to set the new file on.
   * @param aNewFileName The new name of the file.
   * @param aNewPath The new location of the file.
   * @return The status information.
   * @see {@link IMDFResource#rename(String, String)}.
   */
  ResourceResult renameMDFFile(MDFFile aFile, String aNewFileName, String aNewPath);

  /**
   * Renames the name of a file. This will contact the file server and not touch the actual file.
   * @param origMDFFile The file to set the new file on.
   * @param newFileName The new name. It must be prefixed with the new location (folder or resource folder).
   * @param allowToUpdateAnchorFile Configures whether anchor file (parent zip / pod file) should also be changed.
   * @param newParentFileName Name of new anchor file if it should also be changed.
   * @param newParentFilePath New path of anchor file.
   * @return The status information with the old file name in the first key of the pair. The value of the pair is the
   *          absolute (except repository) resource of the old file name if the anchor file was renamed.
   */
  IResultStatus<Pair<String, String>> renameFile(MDFFile origMDFFile,
      String newFileName, String newParentFilePath, boolean allowToUpdateAnchorFile, String newParentFileName, String oldParentFilePath);

  /**
   * Forces that this file will be committed if next commit perform.
   * This method is used for files which are not attached or detected as changed by
   * mdf and thus not recognized as changed but have changed by other actions, like rename directories.
   *
   * If the file does not exists any longer or the repository implementation does not support
   * forced update then nothing is done.
   * @param mdfFile The MDFFile which should be forced to update
   */
  void forceUploadDuringNextCommit(MDFFile mdfFile);

  /**
   * Tells whether a file operation copies or moves the file.
   */
  public enum FileAction {
    COPY, MOVE;
  }
}
