/*
 * Looks up the IFileEditorDelegate OSGi service through the MDF activator's bundle context,
 * synchronized on the class. It returns null when the activator, the service reference or the
 * service object is missing.
 */
package vellavex.mdf.filesupport;

import vellavex.log.Log;
import vellavex.mdf.MDFActivator;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class FileEditorDelegateRegistry {

    public static final synchronized IFileEditorDelegate getFileEditorDelegate() {
        MDFActivator mdfActivator = MDFActivator.getDefault();
        if (null == mdfActivator) {
            return null;
        }
        BundleContext bundleContext = mdfActivator.getBundle().getBundleContext();
        ServiceReference reference = bundleContext.getServiceReference(IFileEditorDelegate.class.getName());
        if (reference == null) {
            return null;
        }

        IFileEditorDelegate validatorImpl = (IFileEditorDelegate) bundleContext.getService(reference);

        // A null service object is only logged as a warning. Unlike the validator registry, no
        // default implementation is substituted, so callers must check for null.
        if (null == validatorImpl) {
            Log.warning("No service implementation for: " + IFileObjectValidator.class.getName() + " found");
        }
        return validatorImpl;
    }
}
