/*
 * Moves the content of model-attached files and rich texts between a model's repository, its local
 * stores and ZIP archives. Export resolves each MDFFile's resource or each rich text entry. When
 * the database is online it fetches content that is missing or stale, and it writes the result
 * into a ZipOutputArchive. Rich text goes as the local richtextDB database files, or as a
 * temporary subset copy of them. Import copies those database files from an archive into a
 * repository directory, falling back to an entry-by-entry unzip, and the store methods hand
 * imported files and rich texts to the file manager. Export failures are kept in result objects
 * instead of being thrown; most other methods log failures and return nothing or null.
 */
package vellavex.mdf.filesupport.importexport;

import vellavex.authentication.ILogin;
import vellavex.log.Log;
import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.mdf.filesupport.FileActionsInfoViewPrinterRegistry;
import vellavex.mdf.filesupport.FileStoreData;
import vellavex.mdf.filesupport.IFileLocationManager;
import vellavex.mdf.filesupport.IMDFFileManager;
import vellavex.mdf.filesupport.IMDFResource;
import vellavex.mdf.filesupport.Messages;
import vellavex.mdf.filesupport.richtext.IRichTextResource;
import vellavex.mdf.filesupport.richtext.LoadableRichTextTransferData;
import vellavex.mdf.filesupport.richtext.OldFileBasedRichTextEntryHandler;
import vellavex.mdf.filesupport.richtext.RichTextExportResult;
import vellavex.mdf.filesupport.richtext.RichTextImportResult;
import vellavex.mdf.filesupport.richtext.StorableRichText;
import vellavex.mdf.filesupport.richtext.StorableRichTextTransferData;
import vellavex.mdf.filesupport.richtext.operations.RichTextLoadTransferOperation;
import vellavex.mdf.filesupport.richtext.operations.RichTextStoreTransferOperation;
import vellavex.mdf.filesupport.richtext.operations.RichTextTransferOperation;
import vellavex.utilities.Pair;
import vellavex.utilities.collections.Ref;
import vellavex.utilities.concurrent.ICallable;
import vellavex.utilities.fileaccess.FileUtil;
import vellavex.utilities.io.IOUtils;
import vellavex.utilities.io.ZIPUtil;
import vellavex.utilities.io.Zip64Util;
import vellavex.utilities.status.IResultStatus;
import vellavex.utilities.status.ResultStatus;
import vellavex.utilities.timing.Profile;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import de.schlichtherle.io.FileInputStream;
import de.schlichtherle.io.archive.zip.ZipInputArchive;
import de.schlichtherle.io.archive.zip.ZipOutputArchive;
import de.schlichtherle.io.rof.SimpleReadOnlyFile;
import de.schlichtherle.util.zip.ZipEntry;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.ZipInputStream;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.ext.MDFFile;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFInputOutputUtils;
import ru.jallezo.mdf.impl.MDFRichText;
import ru.jallezo.mdf.impl.MDFRichTextLocalDataBaseManager;
import ru.jallezo.mdf.impl.XMI11WriterSAX2;

/**
 * Holds only static methods plus one static flag, so it is never instantiated and all state it
 * keeps is shared by every caller in the process.
 */
public class FileExportImportHelper {

	/**
	 * Cap on how many zip errors the rich text export logs one by one; once it is reached and more
	 * remain, a single summary message with the remaining count ends the export.
	 */
	private static final int MAX_REPORTED_ERRORS = 20;

	/**
	 * If the exported rich texts are less than this share of all rich texts in the local database,
	 * only they are copied into a temporary database that is zipped instead of the full one; e.g.
	 * 30 of 100 gives 0.3 and uses the copy, 80 of 100 gives 0.8 and zips the full database.
	 */
	private static final float DB_LOAD_RATIO_THRESHOLD = 0.75f;

	private static final String DUMMY_FILE_MESSAGE = "Dummy file - original file" //$NON-NLS-1$
			+ " {0} could not be found when importing into database."; //$NON-NLS-1$


	/**
	 * Serializable record of an imported file whose resource had no local copy, captured when
	 * dummy file creation is enabled; the no-argument constructor leaves every field null.
	 */
	public static class MissingFileInformation implements Serializable {

		private static final long serialVersionUID = -5112762302850944006L;
		
		private String _uuid;
		private String _originalFileId;
		private String _fileName;
		private String _path;
		
		public MissingFileInformation() {
			
		}
		
		/**
		 * Takes the UUID of the owning MDFFile plus the resource's file ID, name and path; the
		 * resource and its MDFFile must be non-null.
		 */
		public MissingFileInformation(IMDFResource resource) {
			_uuid = resource.getMDFFile().getUUID();
			_originalFileId = resource.getFileId();
			_fileName = resource.getFileName();
			_path = resource.getPath();
		}
		
		public String getUuid() {
			return _uuid;
		}

		public String getOriginalFileId() {
			return _originalFileId;
		}

		public String getFileName() {
			return _fileName;
		}

		public String getPath() {
			return _path;
		}

		/**
		 * Hashes only the file name and original file ID, matching equals; with both null the
		 * result is 31 * (31 * 1 + 0) + 0 = 961.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((_fileName == null) ? 0 : _fileName.hashCode());
			result = prime
					* result
					+ ((_originalFileId == null) ? 0 : _originalFileId
							.hashCode());
			return result;
		}

		/**
		 * Equal when the classes match and both file name and original file ID are equal, a null
		 * matching only a null; UUID and path are ignored, so the same file reached from two
		 * MDFFile objects counts once in a set.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			MissingFileInformation other = (MissingFileInformation) obj;
			if (_fileName == null) {
				if (other._fileName != null)
					return false;
			} else if (!_fileName.equals(other._fileName))
				return false;
			if (_originalFileId == null) {
				if (other._originalFileId != null)
					return false;
			} else if (!_originalFileId.equals(other._originalFileId))
				return false;
			return true;
		}		
	}
	
	/**
	 * Starts true and is flipped by disableRichtTextImport and enableRichtTextImport, then read
	 * back through isRichTextImportEnabled.
	 */
	private static boolean richTextImportEnabled = true;


	/**
	 * Supplies a NullProgressMonitor and passes clean negated as keepValues, so clean = true makes
	 * the full method clean the local rich text database first.
	 */
	public static RichTextExportResult exportRichTextFiles(ZipOutputArchive zip,
			Map<String, MDFRichText> richTexts,
			Map<String, Set<Pair<String, MDFObject>>> elementsByType,
			MDFOutermostPackage mdfop, boolean clean, boolean copyRichtextToTempDB) {

		return exportRichTextFiles(zip, richTexts, elementsByType, mdfop,
				!clean, copyRichtextToTempDB, new NullProgressMonitor());
	}
	
	/**
	 * Works in four passes over rich texts keyed by UUID: sort out invalid file IDs and unloaded
	 * content, load that content or report its elements invalid when offline, optionally clean and
	 * subset-copy the local database, then add the richtextDB files to the zip. Returns null for
	 * an empty map; otherwise failures are stored in the returned result.
	 */
	public static RichTextExportResult exportRichTextFiles(ZipOutputArchive zip,
			Map<String, MDFRichText> richTextsbyType,
			Map<String, Set<Pair<String, MDFObject>>> elementsByType,
			MDFOutermostPackage mdfop, boolean keepValues, boolean copyRichtextToTempDB, 
			IProgressMonitor monitor) {
		if (richTextsbyType.isEmpty()) {
			return null;
		}
		Map<String, MDFRichText> toBeDownloaded = new HashMap<String, MDFRichText>();
		File tempDbHsql = null;
		List<Pair<File, Throwable>> zipErrrors = new ArrayList<Pair<File,Throwable>>();
		RichTextExportResult richTextExportResult = new RichTextExportResult();
		

		for (Entry<String, MDFRichText> entry : richTextsbyType.entrySet()) {
			String key = entry.getKey();
			MDFRichText richText = entry.getValue();
			
			// File IDs that are null, empty, or start with an underscore or a dot are not
			// exported; an underscore prefix is what isFileNameTemporary treats as a temporary ID.
			if (richText.getFileId() == null || 
					richText.getFileId().isEmpty() || 
					richText.getFileId().startsWith("_") || 
					richText.getFileId().startsWith(".")) {
				
				// Warnings are only logged when the model's database login has type 1; otherwise
				// the entry is skipped silently. They list the UUID of each element using the rich
				// text, so elementsByType must hold a set for the key.
				boolean isOnLine = false;
				if (mdfop.getDB() != null) {
					ILogin login = mdfop.getDB().getLoginInfo();
					if (login != null && login.getType() == 1) {
						isOnLine = true;
					}
				}	
				if (isOnLine) {
					Log.warning(Messages.getString("FileExportImport.waring.richTextInvalidFileId", richText.getFileId()), new Object[0]);
					Set<Pair<String, MDFObject>> objects = elementsByType.get(key);
					for (Pair<String, MDFObject> pair : objects) {
						Log.warning(MessageFormat.format("UUID: {0}", pair.getValue2().mdfGetUUID()), new Object[0]);
					}
					Log.warning("]", new Object[0]);
				}
				continue;
			}
			

			// Only rich text whose content list is empty is queued for fetching; entries that
			// already have content are left as they are.
			if (richText.getAllRichTextContent(false).isEmpty()) {

				if (toBeDownloaded.containsKey(key)) {
					continue;
				}

				if (Profile.DEBUG) {
					Log.printInfoText(
							Messages.getString(
									"FileExportImport.info.richTextDownload",
									richText.getFileId()), new Object[0]);
				}

				toBeDownloaded.put(key, richText);
			}
		}
		
		// Offline, nothing can be fetched, so every element using an unloaded rich text goes into
		// the result's invalid elements; online, the queued texts pass through
		// preapareRichTextsForLoading, which may drop some, and are then loaded in one
		// loadRichTexts call.
		if (!toBeDownloaded.isEmpty()) {
			
			if (mdfop.getDB().isInOfflineMode()) {
				for (Entry<String, MDFRichText> entry : toBeDownloaded.entrySet()) {
					Set<Pair<String, MDFObject>> objects = elementsByType.get(entry.getKey());
					if (!objects.isEmpty()) {
						richTextExportResult.getInvalidElements().addAll(objects);
					}
				}
			} else {
				
				LoadableRichTextTransferData loadableRichTextData = 
					new LoadableRichTextTransferData(toBeDownloaded.values());
				Set<IRichTextResource> loadableRichTextResources = preapareRichTextsForLoading(loadableRichTextData);
				
				loadRichTexts(loadableRichTextResources);
			} 
		}
		

		try {
			File richTextDbDir = mdfop.getRichTextWorkspaceDirectory();
			try {
				// keepValues = false (clean = true in the short overloads) cleans the rich text
				// database for the exported keys before any file is read; an SQLException from
				// this lands in the result.
				if (!keepValues) {
					MDFRichTextLocalDataBaseManager.cleanupRichTextDatabase(
							mdfop, richTextsbyType.keySet(), monitor);
				}

				// The subset copy is only made when asked for and the database holds at least one
				// rich text, which also keeps the ratio from dividing by zero.
				if (copyRichtextToTempDB) {

					long allRichtexts = MDFRichTextLocalDataBaseManager
							.countRichTexts(mdfop);
					if (allRichtexts > 0) {
						double ratio = (double) richTextsbyType.size()
								/ allRichtexts;
						if (ratio < DB_LOAD_RATIO_THRESHOLD) {

							Log.trace(
									"Createing temporary HSQL DB for richtext export",
									new Object[0]);
							// The temporary database is a sibling folder named tempExportDatabase
							// next to the rich text workspace directory; a copy failure is logged
							// and stored in the result, and export then still works from that
							// folder.
							tempDbHsql = new Path(
									richTextDbDir.getParent()).append(
									"tempExportDatabase").toFile();
							try {
								MDFRichTextLocalDataBaseManager.copyRichTexts(
										richTextDbDir, tempDbHsql,
										richTextsbyType.keySet());
							} catch (Exception e) {
								Log.logException(
										Messages.getString("FileExportImport.message.exception"), //$NON-NLS-1$
										e);
								richTextExportResult.setException(e);
							} finally {
								// The temporary database connection is closed whether or not the
								// copy worked, before its files are zipped and the folder is
								// deleted in the outer finally.
								MDFRichTextLocalDataBaseManager
										.closeConnection(tempDbHsql);
							}
						}
					}
				}
			} finally {
				// The model's own rich text database connection is closed after cleanup and
				// copying and before its files are read into the archive, even when either step
				// throws.
				MDFRichTextLocalDataBaseManager.closeConnection(mdfop);
			}

			File richTextDirectory = null;

			// Zips the temporary subset when one was created, otherwise the full workspace
			// database.
			if (tempDbHsql != null) {
				richTextDirectory = tempDbHsql;
			} else {
				richTextDirectory = richTextDbDir;
			}

			// A missing database directory only logs an error; the result comes back without an
			// exception set.
			if (richTextDirectory.exists()) {
				// Only regular files whose names start with richtextDB are taken, so subfolders
				// and other files in the directory stay out.
				File[] list = richTextDirectory.listFiles(new FileFilter() {

					@Override
					public boolean accept(File pathname) {
						if (!pathname.isFile()
								|| !pathname.getName()
										.startsWith("richtextDB")) {
							return false;
						}
						return true;
					}
				});
				for (File metaDataFile : list) {
					monitor.worked(10);
					// Prefix length passed to Zip64Util: the directory's absolute path plus one
					// separator, e.g. /ws/rt gives 7, the count of leading characters shared by
					// the full paths of the files inside it. The monitor advances by 10 per file.
					int rootLenght = richTextDirectory.getAbsolutePath().length()+1;
					Zip64Util.addFileRecursively(zip, null, metaDataFile,
							rootLenght ,null,null,
							zipErrrors,null);
				}

				// Logs each zip error; with more than MAX_REPORTED_ERRORS it logs the first 20,
				// then one message with the remaining count, and returns at once, e.g. 25 errors
				// give 20 logged exceptions and a count of 5. With exactly 20 no summary is
				// written.
				int i = 1;
				for (Pair<File, Throwable> zipError : zipErrrors) {
					Log.logException(Messages.getString("FielExportImport.zip.error"), //$NON-NLS-1$
							zipError.getValue2());
					if (i == MAX_REPORTED_ERRORS && zipErrrors.size() != MAX_REPORTED_ERRORS ) {
						Log.errorMessage(Messages.getString("FileExportImport.repeat.error.message", zipErrrors.size()- MAX_REPORTED_ERRORS), new Object[0]); //$NON-NLS-1$
						return richTextExportResult;
					}
					i++;
				}
			} else {
				Log.errorMessage(
						"Could not find local database with rich text information for model {0}", //$NON-NLS-1$
						new Object[] { mdfop });
			}
		} catch (IOException e) {
			// IOExceptions from zipping and SQLExceptions from cleaning or counting are logged and
			// kept in the result; the temporary database folder is deleted afterwards in every
			// case.
			Log.logException(Messages.getString("FileExportImport.message.exception"), e);
			richTextExportResult.setException(e);
		} catch (SQLException e) {
			Log.logException(
					Messages.getString("RichText.databse.clean.error"),e);
			richTextExportResult.setException(e);
		} finally {
			if (tempDbHsql != null) {
				FileUtil.deleteDir(tempDbHsql);
			}
		}
		
		return richTextExportResult;
	}


	/**
	 * Builds the two maps from expressions: each key becomes an MDFRichText bound to mdfop and
	 * keyed by its UUID, and each value pair (typeName, elementUuid) becomes (typeName, element)
	 * under that UUID, the element being looked up in mdfop. clean keeps the meaning it has in the
	 * other short overload.
	 */
	public static RichTextExportResult exportRichTextFiles(ZipOutputArchive zip, 
			Map<String, Set<Pair<String, String>>> richTextExpressions, 
			MDFOutermostPackage mdfop, 
			boolean clean, boolean copyRichtextToTempDB) {

		Map<String, MDFRichText> richTextsByType = new HashMap<String, MDFRichText>();
		Map<String, Set<Pair<String, MDFObject>>> elementsByType = new HashMap<String, Set<Pair<String, MDFObject>>>();

		for (Entry<String, Set<Pair<String, String>>> entry: richTextExpressions.entrySet()) {
			MDFRichText richText = 
				MDFInputOutputUtils.convertExpressionToRichText(entry.getKey(), true);
			richText.setOutermostPackage(mdfop);
			richTextsByType.put(richText.getUUID(), richText);

			Set<Pair<String, String>> type2Uuid = entry.getValue();
			for (Pair<String, String> pair : type2Uuid) {
				MDFObject element = mdfop.getElementByUUID(pair.getValue2());
				// The element set is created on the first pair for a rich text, so a rich text
				// with no pairs has no entry in elementsByType.
				if (elementsByType.get(richText.getUUID()) == null) {
					elementsByType.put(richText.getUUID(), 
							new HashSet<Pair<String,MDFObject>>());
				}
				elementsByType.get(richText.getUUID()).add(
						new Pair<String, MDFObject>(pair.getValue1(), element));
			}

		}
		return exportRichTextFiles(zip,
				richTextsByType, elementsByType, mdfop, clean, copyRichtextToTempDB);

	}

	/**
	 * Same export with a NullProgressMonitor.
	 */
	public static FileExportResult exportFiles(ZipOutputArchive zip,
			Set<MDFFile> mdfFiles, boolean filterManagedFiles, boolean copyFromBackupFiles) {
		return exportFiles(zip, mdfFiles, filterManagedFiles, copyFromBackupFiles, new NullProgressMonitor());
	}
	
	/**
	 * Exports MDFFile content in five steps. It resolves each file's resource, in place or from
	 * the backup folder, and queues missing or checksum-mismatched copies for download. It then
	 * points every re-use of a file at its most recently modified local copy and adds the files to
	 * the zip. Returns null for an empty set; all files are taken to share the outermost package
	 * of the first one.
	 */
	public static FileExportResult exportFiles(ZipOutputArchive zip,
			Set<MDFFile> mdfFiles, boolean filterManagedFiles, boolean copyFromBackupFiles, IProgressMonitor monitor) {

		Set<IMDFResource> toBeDownloaded = new HashSet<IMDFResource>();
		List<String> excludedPatterns = new ArrayList<String>();
		List<Pair<File, Throwable>> zipErrors = new ArrayList<Pair<File, Throwable>>();
		Set<MDFFile> mdfFilesMarkedReuses = new HashSet<MDFFile>();
		Map<MDFFile, File> managedFileTargets = new HashMap<MDFFile, File>();
		Map<MDFFile, File> unmanagedFileTargets = new HashMap<MDFFile, File>();
		IPath backupPath = null;
		Set<MDFFile> re_used_files = new HashSet<MDFFile>();
		Set<MDFFile> toBeConverted = new HashSet<MDFFile>();
		FileExportResult fileExportResult = new FileExportResult();

		// Passed to Zip64Util as an excluded pattern for .svn folders inside exported directories.
		excludedPatterns.add(".svn"); //$NON-NLS-1$

		try {
			if (mdfFiles.isEmpty()) {
				return null;
			}

			MDFOutermostPackage mdfOutermostPackage = mdfFiles.iterator().next().mdfGetOutermostPackage();

			// Live exports first have the file manager check for newer documents in the repository
			// and then locally; backup exports skip this.
			if (!copyFromBackupFiles) {
				checkForNewerDocuments(mdfOutermostPackage);
			}

			IMDFFileManager fileManager = mdfOutermostPackage.getFileManager();
			Set<MDFFile> mdfFilesToBeHandled = null;


			// With filterManagedFiles only managed files are handled, so unmanagedFileTargets
			// stays empty.
			if (filterManagedFiles) {
				mdfFilesToBeHandled = filterManagedFiles(mdfFiles, fileManager);
			} else {
				mdfFilesToBeHandled = mdfFiles;
			}

			for (MDFFile file : mdfFilesToBeHandled) {

				// Re-use is recorded before the removed check, so a removed re-used file still
				// starts the search for its group's latest copy.
				if (MDFObjectUtil.isReUsed(file)) {
					re_used_files.add(file);
				}
				if (file.mdfIsRemoved()) {
					continue;
				}

				IMDFResource resource = null;
				// Backup exports read each file's location from the backup subfolder of the
				// default file folder; that folder is deleted in the finally block once it was
				// set.
				if (copyFromBackupFiles) {
					IFileLocationManager locationManager = fileManager.getFileLocationManager();
					backupPath = locationManager.getDefaultFileFolder(mdfOutermostPackage).append("backup"); //$NON-NLS-1$
					IPath backupLocation = locationManager.readLocation(file, true, backupPath);
					resource = fileManager.getResource(file, backupLocation, false);
				} else {
					resource = file.getFile(false);
				}

				// A null resource marks the file invalid; otherwise the file goes into the managed
				// or unmanaged target map and is linked to its local File in the result.
				if (resource != null) {
					if (fileManager.isManagedFile(file)) {
						managedFileTargets.put(file, resource.getFile());
					} else {
						unmanagedFileTargets.put(file, resource.getFile());
					}
					fileExportResult.addFileToMDFFile(resource.getFile(), file);
					// A resource is fetched again when it has no local copy or when its stored
					// checksum differs from one computed on the local file; the stored checksum
					// must be non-null here.
					if (!resource.hasLocalCopy()) {
						toBeDownloaded.add(resource);
					} else {
						String checkSumOrg = resource.getCheckSum();
						String checkSumDown = fileManager.calculateChecksum(resource.getFile());
						if (!checkSumOrg.equals(checkSumDown)) {
							toBeDownloaded.add(resource);
						}
					}  
				} else {
					fileExportResult.addInvalidElement(file);
				}
				monitor.worked(100);
			}

			if (!toBeDownloaded.isEmpty()) {
				// Offline, each resource needing a download is reported invalid and removed from
				// whichever target map holds it, so missing or stale content is not zipped;
				// online, the file manager fetches all of them first.
				if (mdfOutermostPackage.getDB().isInOfflineMode()) {
					for (IMDFResource resource : toBeDownloaded) {
						fileExportResult.addInvalidElement(resource.getMDFFile());
						if (unmanagedFileTargets.containsKey(resource.getMDFFile())) {
							unmanagedFileTargets.remove(resource.getMDFFile());
							continue;
						} else if (managedFileTargets.containsKey(resource.getMDFFile())){
							managedFileTargets.remove(resource.getMDFFile());	
						} 
					}
				} else {
					fileManager.getFilesSynchronous(toBeDownloaded, false,
							new NullProgressMonitor());
				}
			}

			// Each re-use group is handled once: all its members are marked, so reaching another
			// member later skips the group.
			if (!re_used_files.isEmpty()) { // the set is empty if no Re-used
				// files exist

				File latestFile;

				for (MDFFile file : re_used_files) {

					if (mdfFilesMarkedReuses.contains(file)) {
						continue;
					}

					latestFile = null;

					Set<MDFFile> elementWithTheSameUUID = MDFObjectUtil
					.getReUsesOfObject(file);

					// Among members with a local copy, keeps the File with the latest
					// lastModified; the same File reached twice is skipped, and on equal times the
					// first one found stays.
					for (MDFFile mdfFile : elementWithTheSameUUID) {
						mdfFilesMarkedReuses.add(mdfFile);
						IMDFResource localFile = mdfFile.getFile(false);
						if (localFile != null && localFile.hasLocalCopy()) {

							File localFileRef = localFile.getFile();

							if (latestFile == null) {
								latestFile = localFileRef;
								continue;
							} else {

								if (latestFile.equals(localFileRef)) {
									continue;
								} else {
									if (latestFile.lastModified() < localFileRef
											.lastModified()) {
										latestFile = localFileRef;
									}
								}
							}

						}
					}

					// Every group member still in a target map is pointed at that latest File, so
					// all re-uses export the same content; members removed earlier, e.g. offline,
					// stay out.
					if (latestFile != null) {
						for (MDFFile mdfFile : elementWithTheSameUUID) {
							if (unmanagedFileTargets.containsKey(mdfFile)) {
								unmanagedFileTargets.put(mdfFile, latestFile);
							} else if(managedFileTargets.containsKey(mdfFile)){
								managedFileTargets.put(mdfFile, latestFile);
							}
						}					
					}
				}
			}

			// Unmanaged files are written only when no filtering was asked for; managed files are
			// always written, and zip errors are kept in the result rather than thrown.
			if (!filterManagedFiles) {
				addFilesToArchive(zip, unmanagedFileTargets, excludedPatterns,
						zipErrors);
			} 

			addFilesToArchive(zip, managedFileTargets, excludedPatterns, zipErrors);
			fileExportResult.setZipErrors(zipErrors);

			return fileExportResult;
		} catch (IOException ex) {
			// An IOException from zipping is logged and stored in the result, which is returned
			// with whatever it had gathered so far.
			Log.logException(Messages.getString("FileExportImport.message.exception"), ex); //$NON-NLS-1$
			fileExportResult.setException(ex);
		} finally {
			if (backupPath != null) {
				FileUtil.deleteDir(backupPath.toFile());
			}
		}
		
		return fileExportResult;
	}

	/**
	 * Asks the file manager to check for newer documents, first in the repository and then
	 * locally.
	 */
	private static void checkForNewerDocuments(
			MDFOutermostPackage mdfop) {
		IMDFFileManager fileManager = mdfop.getFileManager();
		fileManager.checkForNewerDocumentsAvailableInReposiotry(mdfop);
		fileManager.checkForNewerDocumentsAvailableLocally(mdfop);
	}

	/**
	 * Returns a new set holding only the files the file manager reports as managed; the input set
	 * is left as it is.
	 */
	private static Set<MDFFile> filterManagedFiles(Set<MDFFile> mdfFiles,
			IMDFFileManager fileManager) {
		Set<MDFFile> filesToBeHandled = new HashSet<MDFFile>();
		for (MDFFile file : mdfFiles) {
			if (fileManager.isManagedFile(file)) {
				filesToBeHandled.add(file);
			}
		}
		return filesToBeHandled;
	}

	/**
	 * Adds each target File to the zip with its MDFFile's file ID and a prefix length of its
	 * parent directory's absolute path plus one, e.g. /data/x/doc.txt gives 8. Excluded patterns
	 * and the error list go to Zip64Util unchanged.
	 */
	private static void addFilesToArchive(ZipOutputArchive zip,
			Map<MDFFile, File> fileTargets, List<String> excludedPatterns,
			List<Pair<File, Throwable>> zipErrors) throws IOException {
		for (Entry<MDFFile, File> entry : fileTargets.entrySet()) {
			String id = entry.getKey().mdfGetFileID();
			File root = entry.getValue();
			int len = root.getParentFile().getAbsolutePath().length()+1;
			Zip64Util.addFileRecursively(zip, id, root, len ,
					excludedPatterns,null,
					zipErrors,null);
		}
	}

	/**
	 * Non-null UUIDs of the given rich texts form the filter for the entry-by-entry fallback; an
	 * empty collection does nothing. Exceptions are logged, and a registered result printer always
	 * gets a RichTextImportResult, holding zip errors only when a status came back.
	 */
	public static void importRichTexts(File zip, Collection<MDFRichText> richTexts, String richTextRepository) {
		if (richTexts.isEmpty()) {
			return; 
		}

		Set<String> richTextUUIDs = new HashSet<String>();
		for (MDFRichText richText : richTexts) {
			if (richText.getUUID() != null) {
				richTextUUIDs.add(richText.getUUID());
			}
		}
		

		IResultStatus status = null;
		try {
			status = importRichTextArchive(zip, richTextUUIDs, richTextRepository, new NullProgressMonitor());
		} catch (Exception e) {
			Log.logException(Messages.getString("FileExportImport.message.exception"), e); //$NON-NLS-1$
		} finally { 
			if(FileActionsInfoViewPrinterRegistry.getResultPriniter() != null) {
				RichTextImportResult result = new RichTextImportResult();
				if( status != null) {
					result.setZipErrors((List<Pair<File, Throwable>>) status.getResult());
				}
				FileActionsInfoViewPrinterRegistry.getResultPriniter().printRichTextImportResult(result);
			}
		}	
	}

	/**
	 * Import all richtext data
	 * 
	 * @param zip
	 * @param richTextRepository
	 */
	public static void importAllRichTexts(File zip, String richTextRepository, IProgressMonitor monitor) {
		IResultStatus status = null;
		try {
			// Same flow as importRichTexts, but with an empty ID set and the caller's monitor.
			status = importRichTextArchive(zip, Collections.<String>emptySet(), 
					richTextRepository, monitor);
		} catch (Exception e) {
			Log.logException(Messages.getString("FileExportImport.message.exception"), e); //$NON-NLS-1$
		} finally { 
			if(FileActionsInfoViewPrinterRegistry.getResultPriniter() != null) {
				RichTextImportResult result = new RichTextImportResult();
				if( status != null) {
					result.setZipErrors((List<Pair<File, Throwable>>) status.getResult());
				}
				FileActionsInfoViewPrinterRegistry.getResultPriniter().printRichTextImportResult(result);
			}
		}	
	}

	/**
	 * Non-ZIP input gives OK with an empty error list. A ZIP is opened as a random-access archive
	 * in UTF-8 and the four richtextDB files are copied into the repository directory. A
	 * java.util.zip.ZipException there switches to a streaming unzip that skips the four listed
	 * model and file entry names and writes the rest through the old file-based entry handler.
	 */
	private static IResultStatus<List<Pair<File, Throwable>>> importRichTextArchive(
				File archive, Set<String> richTextFileIds, 
				String richTextRepository, IProgressMonitor monitor) throws IOException {
		
		if (ZIPUtil.isZipArchive(archive)) {
			File destDir = new File(richTextRepository);
			OldFileBasedRichTextEntryHandler handler = new OldFileBasedRichTextEntryHandler(destDir);
	
			ZipInputArchive richTextArchive = null;
			try {
				richTextArchive = new ZipInputArchive(new SimpleReadOnlyFile(
						archive), "UTF-8", false, false); //$NON-NLS-1$

				copyArchiveEntry(richTextArchive, "richtextDB.lobs", destDir, monitor); //$NON-NLS-1$
				copyArchiveEntry(richTextArchive, "richtextDB.data", destDir, monitor); //$NON-NLS-1$
				copyArchiveEntry(richTextArchive, "richtextDB.script", destDir, monitor); //$NON-NLS-1$
				copyArchiveEntry(richTextArchive, "richtextDB.properties", destDir, monitor); //$NON-NLS-1$
				return ResultStatus.createOK();
			} catch (java.util.zip.ZipException e) {
				Set<String> ignoredEntries = new HashSet<String>();
				ignoredEntries.add("modelfile_V2"); //$NON-NLS-1$
				ignoredEntries.add("modelfile"); //$NON-NLS-1$
				ignoredEntries.add("managedfile"); //$NON-NLS-1$
				ignoredEntries.add("unmanagedfile"); //$NON-NLS-1$
				return ZIPUtil.unzipEntries(new ZipInputStream(new FileInputStream(archive)), 
						richTextFileIds, ignoredEntries, 
						destDir, true, false, handler, monitor);
			} finally {
				if (richTextArchive != null) {
					richTextArchive.close();
				}
			}
		} else {
			return ResultStatus.createOK(Collections.<Pair<File,Throwable>>emptyList());
		}
	}

	/**
	 * Copies one named entry into destDir under its entry name: a directory entry is created, a
	 * file entry gets its parent folders and is streamed out; an absent entry is skipped without
	 * error.
	 */
	private static void copyArchiveEntry(ZipInputArchive zip, String path,
			File destDir, IProgressMonitor monitor) throws IOException {
		 
			ZipEntry metaData = zip.getEntry(path);
			if (metaData != null) {
				if (metaData.isDirectory()) {
					new File(destDir, metaData.getName()).mkdirs();
				} else {
					File destFile = new File(destDir, metaData.getName());
					destFile.getParentFile().mkdirs();
					IOUtils.copy(zip.getInputStream(metaData), 
							new FileOutputStream(destFile), false, true, monitor);
				}
			}
	}

	
	/**
	 * Sets the shared flag for every later caller; enableRichtTextImport below restores it.
	 */
	public static void disableRichtTextImport() {
		richTextImportEnabled = false;
	}
	
	public static void enableRichtTextImport() {
		richTextImportEnabled = true;
	}
	
	public static boolean isRichTextImportEnabled() {
		return richTextImportEnabled; 
	}

	/**
	 * Adds mdfObject itself when it is an MDFFile, then, with dynamic loading off on its outermost
	 * package, adds every instance of typeName found from mdfObject. Each instance is cast to
	 * MDFFile, so typeName must name a file type or a ClassCastException follows.
	 */
	public static void pareseFileObjectsOfType(final String typeName,
			final MDFObject mdfObject, final Set<MDFFile> collectedFiles) {
		if (mdfObject instanceof MDFFile) {
			collectedFiles.add((MDFFile) mdfObject);
		}

		mdfObject.mdfGetOutermostPackage().runWithDisabledDynamicLoad(
				new ICallable<Boolean, RuntimeException>() {

					@Override
					public Boolean call() {
						List<MDFObject> instances = MDFObjectUtil
								.getAllInstancesOfType(typeName, mdfObject,
										true);

						for (MDFObject instance : instances) {
							collectedFiles.add((MDFFile) instance);
						}

						return true;
					}
				});
	}
	
	/**
	 * Stores files under new file IDs; missing-file records go into a set that is then discarded.
	 */
	public static void storeImportedFilesInRepository(MDFObject mdfObject,
			IProgressMonitor monitor) {
		storeImportedFiles(mdfObject, false, new HashSet<MissingFileInformation>(), monitor);
	}

	/**
	 * Keeps existing file IDs and records missing files into the caller's set.
	 */
	public static void storeImportedFilesInRepositoryKeepFileId(
			MDFObject mdfObject, Set<MissingFileInformation> missingFiles, IProgressMonitor monitor) {

		storeImportedFiles(mdfObject, true, missingFiles, monitor);
	}

	/**
	 * Scans every object the outermost package has loaded, not only those under mdfObject. Files
	 * without a file ID are skipped, and files with a local copy are queued with size and
	 * checksum. Files without one are, when dummy file creation is on, recorded as missing and
	 * have a temporary underscore ID shortened. The queue then goes to the file manager in one
	 * call with its total size.
	 */
	private static void storeImportedFiles(MDFObject mdfObject,
			boolean keepFileId, Set<MissingFileInformation> missingFiles, IProgressMonitor monitor) {
		IMDFFileManager fileManager = mdfObject.mdfGetOutermostPackage()
		.getFileManager();

		Map<String, MDFObject> loadedObjects = mdfObject
		.mdfGetOutermostPackage().getUUID2MDFObject();
		Ref<Long> store_ref = new Ref<Long>(new Long(0));
		Map<IMDFResource, FileStoreData> filesToBeStored = new HashMap<IMDFResource, FileStoreData>();
		for (MDFObject obj : loadedObjects.values()) {
			if (!(obj instanceof MDFFile)) {
				continue;
			}
			IMDFResource resource = ((MDFFile) obj).getFile(false);
			if (resource != null) {
				if (resource.getFileId() == null) {
					continue;
				}
				if (resource.hasLocalCopy()) {
					addResourceToStoreMap(resource, filesToBeStored,store_ref, fileManager);
				} else {
					// Without dummy file creation a file with no local copy is neither stored nor
					// recorded.
					if (isDummyFileCreationEnabled()) {
						if (!missingFiles.contains(new MissingFileInformation(resource))) {
							missingFiles.add(new MissingFileInformation(resource));
						}
						shortenFileIdIfNecessary((MDFFile) obj);
					}
				}
			}
		}

		if (filesToBeStored.isEmpty()) {
			return;
		}

		// keepFileId picks putFilesKeepFileId, otherwise putFiles with an empty string argument;
		// both receive the summed size of all queued files.
		if (keepFileId) {
			fileManager.putFilesKeepFileId(filesToBeStored, store_ref.getValue(),
					true, monitor);
		} else {
			fileManager.putFiles(filesToBeStored, store_ref.getValue(), "", true, //$NON-NLS-1$
					monitor);
		}
	}


	/**
	 * Adds the resource's size to the running total in store_ref and queues it with its stored
	 * checksum, or a freshly computed one when that is null or empty; e.g. sizes 100 and 250 leave
	 * the total at 350.
	 */
	private static void addResourceToStoreMap(IMDFResource resource,
			Map<IMDFResource, FileStoreData> filesToBeStored, Ref<Long> store_ref,
			IMDFFileManager fileManager) {

		store_ref.setValue(store_ref.getValue() + resource.getSize());

		String checkSum = resource.getCheckSum();
		if (checkSum == null || checkSum.isEmpty()) {
			checkSum = fileManager.calculateChecksum(resource.getFile());
		}

		filesToBeStored.put(resource, new FileStoreData(checkSum,
						resource.getSize()));
	}

	/**
	 * Stores only the given files, under new file IDs, discarding missing-file records.
	 */
	public static void storeImportedFilesInRepository(Set<MDFFile> files,
			MDFOutermostPackage mdfOutermostPackage, IProgressMonitor monitor) {
		storeFilesInRepository(files, mdfOutermostPackage, false, new HashSet<MissingFileInformation>(), monitor);

	}

	/**
	 * Keeps file IDs; missing-file records are discarded.
	 */
	public static void storeImportedFilesInRepositoryKeepFileId(
			Set<MDFFile> files, MDFOutermostPackage mdfOutermostPackage, IProgressMonitor monitor) {

		storeFilesInRepository(files, mdfOutermostPackage, true, new HashSet<MissingFileInformation>(), monitor);
	}
	
	/**
	 * Keeps file IDs and collects missing files into the caller's set.
	 */
	public static void storeImportedFilesInRepositoryKeepFileId(
			Set<MDFFile> files, MDFOutermostPackage mdfOutermostPackage,
			Set<MissingFileInformation> missingFiles, IProgressMonitor monitor) {

		storeFilesInRepository(files, mdfOutermostPackage, true, missingFiles, monitor);
	}

	/**
	 * Same steps as storeImportedFiles, but over the given files instead of every loaded object of
	 * the package.
	 */
	private static void storeFilesInRepository(Set<MDFFile> newMdfFiles,
			MDFOutermostPackage mdfOutermostPackage, boolean keepFileId, Set<MissingFileInformation> missingFiles, IProgressMonitor monitor) {
		Map<IMDFResource, FileStoreData> filesToBeStored = new HashMap<IMDFResource, FileStoreData>();
		IMDFFileManager fileManager = mdfOutermostPackage.getFileManager();
		Ref<Long> store_ref = new Ref<Long>(new Long(0));
		for (MDFFile file : newMdfFiles) {
			IMDFResource resource = file.getFile(false);
			if (resource != null) {
				if (resource.getFileId() == null) {
					continue;
				}
				if (resource.hasLocalCopy()) {
					addResourceToStoreMap(resource, filesToBeStored, store_ref, fileManager);
				}  else {
					if (isDummyFileCreationEnabled()) {
						if (!missingFiles.contains(new MissingFileInformation(resource))) {
							missingFiles.add(new MissingFileInformation(resource));
						}
						shortenFileIdIfNecessary(file);
					}

				}
			}
		}

		if (filesToBeStored.isEmpty()) {
			return;
		}

		if (keepFileId) {
			fileManager.putFilesKeepFileId(filesToBeStored, store_ref.getValue(),
					true, monitor);
		} else {
			fileManager.putFiles(filesToBeStored, store_ref.getValue(), "", true, //$NON-NLS-1$
					monitor);
		}
	}

	public static Set<String> storeImportedRichTextsInRepository(
			MDFObject mdfTopElement, List<StorableRichText> richTexts) {

		return storeRichTexts(mdfTopElement, richTexts, false);
	}

	public static Set<String> storeImportedRichTextsInRepositoryKeepFileId(
			MDFObject mdfTopElement, List<StorableRichText> richTexts) {
		return storeRichTexts(mdfTopElement, richTexts, true);
	}

	/**
	 * Returns null for a null top element or when the store operation throws an
	 * ExecutionException; a non-OK status is logged but its result is still returned, cast to a
	 * set of strings.
	 */
	private static Set<String> storeRichTexts(MDFObject mdfTopElement,
			List<StorableRichText> richTexts, boolean keepIds) {
		if (mdfTopElement == null) {
			return null;
		}

		String transactionName = "Store richtext files"; //$NON-NLS-1$
		RichTextStoreTransferOperation operation = new RichTextStoreTransferOperation(
				transactionName, richTexts, keepIds);
		try {
			IResultStatus result = operation.execute(new NullProgressMonitor(),
					null);
			if (!result.isOK()) {
				Log.errorMessage(result.getMessage(), new Object[0]);
			} 
			return (Set<String>)result.getResult();
		} catch (ExecutionException e) {
			Log.logException("", e); //$NON-NLS-1$
		}

		return null;
	}

	/**
	 * Looks up each UUID in the master model, gathers the element's rich text attributes with a
	 * usable file ID and has the target's file manager read them from the master database. It then
	 * stores every storable rich text of those elements through the first root of the master,
	 * which must have one. Does nothing when the master has no bridge.
	 */
	public static void importRichTextsFromMasterDatabase(
			MDFOutermostPackage targetOp, MDFOutermostPackage masterOp,
			Map<String, String> uuid2typeName) {

		IMDFModelBridge bridge = masterOp.getBridge();
		if (bridge == null) {
			return;
		}
		List<MDFRichText> richTexts = new ArrayList<MDFRichText>();
		Set<MDFObject> inst = new HashSet<MDFObject>();
		for (String uuid : uuid2typeName.keySet()) {

			MDFObject instance = masterOp.getElementByUUID(uuid);
			inst.add(instance);
			try {
				Map<String, MDFRichText> attributes = ((XMI11WriterSAX2) bridge
						.getXMIWriter()).getMDFRichTextAttributes(
								instance, false);
				if (attributes == null) {
					continue;
				}
				Collection<MDFRichText> richTextAttributes = attributes
				.values();
				for (MDFRichText richText : richTextAttributes) {
					// Here only null IDs and IDs starting with an underscore or a dot are skipped;
					// empty IDs pass.
					if (richText.getFileId() == null
							|| richText.getFileId().startsWith("_") || richText.getFileId().startsWith(".")) { //$NON-NLS-1$
						// ignore invalid file ids
						continue;
					}
					richTexts.add(richText);
				}
			} catch (SAXException e) {
				Log.logException("", e); //$NON-NLS-1$
			}

		}

		// transfer all richtexts from the master data base to the local one
		targetOp.getFileManager().readRichTextsFromMasterDB(targetOp,
				richTexts);

		List<StorableRichText> richTextsToStore= new ArrayList<StorableRichText>();
		for (MDFObject instance : inst) {

			List<StorableRichText> toStore = collectRichTextsMustBeStored(instance, masterOp
					.getBridge(), false);
			if (!toStore.isEmpty()) {
				richTextsToStore.addAll(toStore);
			}
		}

		storeImportedRichTextsInRepository(masterOp.getRoots().iterator().next(), richTextsToStore);

	}

	/**
	 * Resets the printer's remembered answer to the file action question; a result printer must be
	 * registered.
	 */
	public static void resetConfirmationOfImportOfMangedFiles() {
		FileActionsInfoViewPrinterRegistry.getResultPriniter().resetShowFileActionQuestionWithToggle();
	}

	/**
	 * Returns the loadable resources for one object's rich text attributes, or an empty set when
	 * it has none or they cannot be read.
	 */
	public static Set<IRichTextResource> readAllRichTextsAttributesMustBeLoaded(MDFObject mdfObject) {
		IMDFModelBridge<Object,Object,Object> bridge = mdfObject.mdfGetOutermostPackage().getBridge();
		try {
			Map<String, MDFRichText> attribs = ((XMI11WriterSAX2)bridge.getXMIWriter()).getMDFRichTextAttributes(mdfObject, false);
			if( attribs != null) {
				Collection<MDFRichText> richTextAttributes = attribs.values();
				LoadableRichTextTransferData loadableRichTextData = new LoadableRichTextTransferData(richTextAttributes);
				return FileExportImportHelper.preapareRichTextsForLoading(loadableRichTextData);
			}
		} catch (SAXException e) {
			Log.logException("", e); //$NON-NLS-1$	
			
		}
		return Collections.emptySet();	
	}
	
	/**
	 * Keeps a rich text only when its file ID is usable, the transfer data has a context ID, the
	 * text was not loaded from the database, and its package has a file manager and an online
	 * database; a non-null resource is then added. E.g. ID _a1 is dropped, and so is every text
	 * when the context ID is null.
	 */
	public static Set<IRichTextResource> preapareRichTextsForLoading(LoadableRichTextTransferData loadabledTransferData) {
		Set<IRichTextResource> loadableResources = new HashSet<IRichTextResource>();
		for (MDFRichText richText : loadabledTransferData.getLoadableRichTexts()) {
			String fileId = richText.getFileId(); 
			if (fileId == null || fileId.isEmpty()
					|| fileId.startsWith("_") || fileId.startsWith(".")) { //$NON-NLS-1$
				continue;
			}  else if (loadabledTransferData.getContextId() != null && 
					!richText.isLoadedFromDatabase()) {
						MDFOutermostPackage op = richText.getOutermostPackage();			
						if (op != null 
								&& op.getFileManager() != null 
								&& !op.getDB().isInOfflineMode()) { 
									IRichTextResource richTextResource = op.getFileManager().getResource(	richText);
									if (richTextResource != null) {
										loadableResources.add(richTextResource);
									}
						}
			} 

		}

		return loadableResources;
		
	}

	/**
	 * Collects storable rich texts from every object the package has loaded, not limited to
	 * uncommitted file IDs.
	 */
	public static List<StorableRichText> collectRichTextsMustBeStored(MDFOutermostPackage target) {

		List<StorableRichText> collectedRichTexts = new ArrayList<StorableRichText>(); 
		IMDFModelBridge bridge = target.getBridge();
		Map<?,?> container = target.getUUID2MDFObject();
		for(Object o :  container.values()) {
			List<StorableRichText> result = collectRichTextsMustBeStored((MDFObject) o, bridge, false);
			if (!result.isEmpty()) {
				collectedRichTexts.addAll(result);
			}
		}

		return collectedRichTexts;
	}

	/**
	 * Same, limited to the elements listed in elementsByType.
	 */
	public static List<StorableRichText> collectRichTextsMustBeStored(MDFOutermostPackage target,
			Map<String, Set<Pair<String, MDFObject>>> elementsByType) {

		List<StorableRichText> collectedRichTexts = new ArrayList<StorableRichText>(); 
		IMDFModelBridge bridge = target.getBridge();
		for (Set<Pair<String, MDFObject>> values : elementsByType.values()) {
			for (Pair<String, MDFObject> value : values) {
				List<StorableRichText> result = collectRichTextsMustBeStored(value.getValue2(), bridge, false);
				if (!result.isEmpty()) {
					collectedRichTexts.addAll(result);
				}
			}
		}

		return collectedRichTexts;
	}

	/**
	 * Reads the object's rich text attributes through the bridge's XMI writer, which must be an
	 * XMI11WriterSAX2, wraps them in transfer data and prepares them; no attributes or a
	 * SAXException gives an empty list.
	 */
	public static List<StorableRichText> collectRichTextsMustBeStored(MDFObject mdfObject,
			IMDFModelBridge<Object, Object, Object> bridge, 
			boolean checkOnlyNotCommitedFileIds) {
		Map<String, MDFRichText> attributes;
		try {
			
			attributes = ((XMI11WriterSAX2) bridge.getXMIWriter())
				.getMDFRichTextAttributes(mdfObject, false);
			if (attributes != null) {
				StorableRichTextTransferData storableRichTextTransferData = 
					new StorableRichTextTransferData(mdfObject, 
													attributes, true, checkOnlyNotCommitedFileIds);
				
				return prepareRichTxtForStoring(storableRichTextTransferData);
			} 
		} catch (SAXException ex) {
			Log.logException("", ex); //$NON-NLS-1$
		} 	

		return Collections.emptyList();
	}

	/**
	 * Synchronized on the class, like loadRichTexts. Builds a StorableRichText from each rich text
	 * UUID, attribute key, owner UUID and file-manager resource; entries without an outermost
	 * package, file manager or resource are left out.
	 */
	public synchronized static List<StorableRichText> prepareRichTxtForStoring(StorableRichTextTransferData transferData) {
		List<StorableRichText> richTexts = new ArrayList<StorableRichText>();
	
		if ( transferData != null) {
			for(Entry<String, MDFRichText> entry : transferData.getStorableRichTexts().entrySet()) {
				String key = entry.getKey();
				MDFRichText richText = entry.getValue();
				
				MDFOutermostPackage op = richText.getOutermostPackage();
				if (op == null) {
					continue;
				}
				
				String fileId = richText.getFileId(); 
				// A null or empty file ID only logs a warning; the entry is still processed.
				if (fileId == null || fileId.isEmpty()) {
					Log.warning("The richtext:{0} has invalid fileId:{1}", new Object[] {richText.getUUID(), fileId});
				}
				
				// When only uncommitted IDs count, an owner that is not new with an ID lacking an
				// underscore or dot prefix is skipped as committed; e.g. abc on an existing owner
				// is skipped, while _abc is kept.
				if (transferData.isCheckOnlyForNotCommitedIds() && !transferData.getOwner().refIsNewObject() && 
						fileId != null && !fileId.isEmpty()
						&& !fileId.startsWith("_") && !fileId.startsWith(".")) { //$NON-NLS-1$ //$NON-NLS-2$
					Log.printInfoText("Skipping richtext:{0} with commited fileId:{1}", 
							new Object[] {richText.getUUID(), fileId});					
				
					continue;
				}

				IMDFFileManager fileManager = op.getFileManager();		
				if (fileManager == null) {
					continue;
				}
				IRichTextResource richTextResource = fileManager.getResource(richText);
				if (richTextResource != null) {
					StorableRichText storableText = new StorableRichText(richText.getUUID(), key, 
							transferData.getOwner().getUUID(), richTextResource);
					richTexts.add(storableText);
				}
			}
		} 
	
		return richTexts;
	}

	/**
	 * Runs one load operation for all resources and logs a non-OK status or an ExecutionException;
	 * an empty set does nothing.
	 */
	public synchronized static void loadRichTexts(Set<IRichTextResource> resources) {
		if (resources.size() > 0) {
			RichTextTransferOperation operation = new RichTextLoadTransferOperation(
					"Load richtext files", resources); //$NON-NLS-1$
			try {
				IStatus status = operation.execute(new NullProgressMonitor(), null);
				if (!status.isOK()) { 
					Log.errorMessage(status.getMessage(), new Object[] {});
				}
				
			} catch (ExecutionException e) {
				Log.logException("An exception is occurred", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Reads the enableDummyFileCreation system property; unset or empty gives false, otherwise
	 * Boolean.valueOf enables it only for true in any letter case.
	 */
	public static boolean isDummyFileCreationEnabled() {
		String property = System.getProperty("enableDummyFileCreation"); //$NON-NLS-1$
		if (property == null || property.length() == 0) {
			return false;
		}
		return Boolean.valueOf(property);
	}
	
	/**
	 * Drops the leading underscore of a temporary file ID, e.g. _12ab becomes 12ab, with the
	 * package's access checks off and the earlier setting restored in finally. Returns false when
	 * it changed the ID and true when the ID was not temporary.
	 */
	public static boolean shortenFileIdIfNecessary(MDFFile mdfFile) {

		IMDFFileManager fileManager = mdfFile.mdfGetOutermostPackage().getFileManager();
		if (isFileNameTemporary(mdfFile)) {
			boolean checkAccess = mdfFile.mdfGetOutermostPackage().isCheckAccess();
			try {
				mdfFile.mdfGetOutermostPackage().setCheckAccess(false);
				
				mdfFile.mdfSetFileID(mdfFile.mdfGetFileID().substring(1), fileManager);
						
			} finally {
				mdfFile.mdfGetOutermostPackage().setCheckAccess(checkAccess);
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Null files, null IDs and empty IDs count as not temporary; otherwise an ID is temporary when
	 * it starts with an underscore.
	 */
	public static boolean isFileNameTemporary(MDFFile mdfFile) {
		
		if (mdfFile == null || mdfFile.mdfGetFileID() == null ||
				mdfFile.mdfGetFileID().length() == 0) {
			return false;
		}
		
		return mdfFile.mdfGetFileID().startsWith("_") ? true : false; //$NON-NLS-1$
	}
}
