/*
 * Lazily created singleton that keeps a list of managed-files listeners and notifies each one in
 * order with a single shared event.
 */
package vellavex.mdf.filesupport.filehandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.jallezo.mdf.ext.MDFFile;

public final class ManagedFilesListenerHandler {
  private static ManagedFilesListenerHandler instance = null;

  private List<IManagedFilesChangedListener> listeners = new ArrayList<IManagedFilesChangedListener>();

  private ManagedFilesListenerHandler() {
  }

  public static ManagedFilesListenerHandler getInstance() {
    if (instance == null) {
      instance = new ManagedFilesListenerHandler();
    }
    return instance;
  }

  public void addManagedFileChangedListener(IManagedFilesChangedListener listener) {
    // Duplicate registrations are ignored by equals, so a listener is called once per
    // notification.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void notifyToFillCache(Collection<MDFFile> changedFilesToTransfer) {
    final ManagedFilesChangedEvent event = new ManagedFilesChangedEvent(changedFilesToTransfer);
    // Iterates over a copy, so listeners may register others during notification without a
    // ConcurrentModificationException.
    for (IManagedFilesChangedListener listener : new ArrayList<IManagedFilesChangedListener>(
        listeners)) {
      listener.managedFilesChanged(event);
    }
  }

}
