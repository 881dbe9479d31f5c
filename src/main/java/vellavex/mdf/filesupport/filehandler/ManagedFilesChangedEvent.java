/*
 * Carries the changed managed MDFFiles to listeners; the collection is kept by reference as
 * passed, not copied.
 */
package vellavex.mdf.filesupport.filehandler;

import java.util.Collection;

import ru.jallezo.mdf.ext.MDFFile;

public class ManagedFilesChangedEvent {
  private Collection<MDFFile> changedFiles = null;

  public ManagedFilesChangedEvent(Collection<MDFFile> changedFiles) {
    super();
    this.changedFiles = changedFiles;
  }

  public Collection<MDFFile> getChangedManagedFiles() {
    return changedFiles;
  }
}
