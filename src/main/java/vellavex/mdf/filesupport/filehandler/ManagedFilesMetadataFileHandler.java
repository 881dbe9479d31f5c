package vellavex.mdf.filesupport.filehandler;

import vellavex.log.Log;
import vellavex.mdf.util.UUIDFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Keeps the metadata file of the managed files cache: it maps each pair of repository id and
 * location to the name of the cache folder used for it. The file lies in the root cache directory
 * ({@link AbstractManagedFilesDefinition#getRootCacheDirectory()}); a new pair gets a new folder
 * name, which is stored at once.
 */
public final class ManagedFilesMetadataFileHandler {

  private static final String METADATA_FILE_NAME = "managedFilesMetadata.properties"; //$NON-NLS-1$

  /**
   * Joins repository id and location into one property key, e.g. "repo1|models/a".
   */
  private static final String KEY_SEPARATOR = "|"; //$NON-NLS-1$

  private static ManagedFilesMetadataFileHandler instance = null;

  private ManagedFilesMetadataFileHandler() {
  }

  /**
   * Created lazily; synchronized so concurrent first calls share one instance.
   */
  public static synchronized ManagedFilesMetadataFileHandler getInstance() {
    if (instance == null) {
      instance = new ManagedFilesMetadataFileHandler();
    }
    return instance;
  }

  /**
   * Returns the name of the cache folder for the repository and location, creating and storing a
   * new one if the pair is not known yet.
   */
  public synchronized String getOrCreateManagedFileCacheLocation(String repositoryId, String location) {
    File metadataFile = AbstractManagedFilesDefinition.getRootCacheDirectory().append(METADATA_FILE_NAME).toFile();
    // Read again on every call, so the method sees entries written since the last call;
    // synchronized so read, add and write of a new key do not interleave within this instance.
    Properties metadata = read(metadataFile);
    String key = repositoryId + KEY_SEPARATOR + location;
    String folderName = metadata.getProperty(key);
    // Only an unknown pair writes the file; a known pair keeps its stored folder name.
    if (folderName == null) {
      folderName = UUIDFactory.createUUID();
      metadata.setProperty(key, folderName);
      write(metadataFile, metadata);
    }
    return folderName;
  }

  private static Properties read(File metadataFile) {
    Properties metadata = new Properties();
    // A missing file yields empty metadata, so the first call creates its entry.
    if (metadataFile.isFile()) {
      try (InputStream in = new FileInputStream(metadataFile)) {
        metadata.load(in);
      } catch (IOException e) {
        // A read failure is only logged and treated as empty, so known pairs get new folder names.
        Log.logException("Could not read the managed files metadata " + metadataFile, e); //$NON-NLS-1$
      }
    }
    return metadata;
  }

  private static void write(File metadataFile, Properties metadata) {
    File directory = metadataFile.getParentFile();
    if (directory != null) {
      // Creates the root cache directory on the first write.
      directory.mkdirs();
    }
    try (OutputStream out = new FileOutputStream(metadataFile)) {
      metadata.store(out, "cache folders of the managed files"); //$NON-NLS-1$
    } catch (IOException e) {
      // A write failure is only logged; the new folder name is still returned but is not
      // remembered on the next call.
      Log.logException("Could not write the managed files metadata " + metadataFile, e); //$NON-NLS-1$
    }
  }
}
