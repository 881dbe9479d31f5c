/*
 * Looks up the IFileActionsInfoViewPrinter OSGi service through the MDF bundle's context. It
 * returns null when the activator is not yet available or when no service is registered under the
 * interface name.
 */
package vellavex.mdf.filesupport;

import vellavex.mdf.MDFActivator;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Helper class for the registered {@link IFileActionsInfoViewPrinter} service.
 */
public class FileActionsInfoViewPrinterRegistry {

    public static final synchronized IFileActionsInfoViewPrinter getResultPriniter() {
        MDFActivator mdfActivator = MDFActivator.getDefault();
        if (mdfActivator == null) {
            return null;
        }
        BundleContext bundleContext = mdfActivator.getBundle().getBundleContext();
        ServiceReference reference = bundleContext.getServiceReference(IFileActionsInfoViewPrinter.class.getName());
        if (reference == null) {
            return null;
        }

        // No fallback is applied here, so a null from getService reaches the caller as is.
        return (IFileActionsInfoViewPrinter) bundleContext.getService(reference);
    }
}
