/*
 * Looks up file managers by id through the OSGi service registry and caches them in a static map.
 * On any miss it loads every registered IMDFFileManager service into the cache, keyed by its getId
 * value. Later calls for cached ids skip the registry.
 */
package vellavex.mdf.filesupport;

import vellavex.log.Log;
import vellavex.mdf.MDFActivator;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class MDFFileManagerRegistry {
  public static final String FILE_MANAGER = "FileManager";

  private static Map<String, IMDFFileManager> fileManagers = new HashMap<String, IMDFFileManager>();

  /**
   * Returns null when the activator is missing, no service is registered, the filter syntax fails,
   * or no loaded manager has the requested id.
   */
  public static final synchronized IMDFFileManager getFileManager(String id) {
    if (fileManagers.containsKey(id)) {
      return fileManagers.get(id);
    }

    MDFActivator systemPlugin = MDFActivator.getDefault();
    if(systemPlugin == null){
      return null;
    }
    BundleContext bc = systemPlugin.getBundle().getBundleContext();
    try {
      ServiceReference[] farefs = bc.getServiceReferences(IMDFFileManager.class.getName(), null);
      if (farefs != null && farefs.length != 0) {
        for (ServiceReference sr : farefs) {
          IMDFFileManager fileManager = (IMDFFileManager) bc.getService(sr);
          String fileManagerId = fileManager.getId();
          if (fileManagers.containsKey(fileManagerId)) {
            Log.warning("Multiple file managers with same ID are registered");
          }
          // With duplicate ids the later service replaces the earlier one in the cache.
          fileManagers.put(fileManagerId, fileManager);
        }
      } else {
        Log.warning("currently no service registered for {0}", IMDFFileManager.class.getName());
        return null;
      }
    } catch (InvalidSyntaxException e) {
      Log.logException("An error occured while reading file manager", e);
      return null;
    }
    return fileManagers.get(id);
  }
}
