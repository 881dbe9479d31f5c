package vellavex.mdf.filesupport.filehandler;

/**
 * Listener told by {@link ManagedFilesListenerHandler} when managed files changed.
 */
public interface IManagedFilesChangedListener {

  /**
   * Called by ManagedFilesListenerHandler once managed files have changed.
   */
  void managedFilesChanged(ManagedFilesChangedEvent event);
}
