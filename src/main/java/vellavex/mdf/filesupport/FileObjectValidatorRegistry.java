package vellavex.mdf.filesupport;

import vellavex.log.Log;
import vellavex.mdf.MDFActivator;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Helper class for the registered {@link IFileObjectValidator} service. If the service reference exists but yields no
 * implementation, this class returns a new {@link DefaultFileObjectValidator} instead.
 */
public class FileObjectValidatorRegistry {

    /**
     * Returns the registered {@link IFileObjectValidator} implementation or {@link DefaultFileObjectValidator} if the service yields none.
     *
     * @return {@link IFileObjectValidator}, or <code>null</code> if the activator or the service reference is missing.
     */
    public static final synchronized IFileObjectValidator getFileObjectValidator() {
        // No fallback at this point: with no activator, callers get null.
        MDFActivator mdfActivator = MDFActivator.getDefault();
        if (null == mdfActivator) {
            return null;
        }
        BundleContext bundleContext = mdfActivator.getBundle().getBundleContext();
        ServiceReference reference = bundleContext.getServiceReference(IFileObjectValidator.class.getName());
        if (reference == null) {
            // A missing reference also yields null. The default validator is used only when the
            // reference exists but getService returns nothing.
            return null;
        }

        IFileObjectValidator validatorImpl = (IFileObjectValidator) bundleContext.getService(reference);

        if (null == validatorImpl) {
            Log.warning("No service implementation for: " + IFileObjectValidator.class.getName() + " found\nReturing default implementation: "
                    + DefaultFileObjectValidator.class.getName());
            // A fresh instance is created on each such call. Since it approves everything, file
            // checks are effectively switched off.
            validatorImpl = new DefaultFileObjectValidator();
        }
        return validatorImpl;
    }
}
