package vellavex.mdf.filesupport.filehandler;

import java.io.IOException;

/**
 * Definition of the default managed files, which are copied into the managed files cache.
 */
public interface IDefaultManagedFilesDefinition {

  /**
   * Copies the default managed files into the cache.
   */
  void copyDefaultManagedFilesToCache() throws IOException;
}
