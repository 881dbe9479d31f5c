package vellavex.mdf.modelcompare.helper;

import vellavex.mdf.MDFActivator;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Looks up the {@link ICompareLoggingProvider} service.
 */
public class CompareLoggingProviderProvider {

	private CompareLoggingProviderProvider() {
	}

	/**
	 * @return the registered logging service, or null when the plug-in is not active or no service
	 *         is registered
	 */
	public static ICompareLoggingProvider getCompareLoggingService() {
		MDFActivator activator = MDFActivator.getDefault();
		// Outside a running plug-in the activator or its bundle can be missing. Callers get null
		// and must skip logging.
		if (activator == null || activator.getBundle() == null) {
			return null;
		}
		BundleContext context = activator.getBundle().getBundleContext();
		if (context == null) {
			return null;
		}
		// When several services are registered, OSGi returns the one with the highest ranking.
		ServiceReference<ICompareLoggingProvider> reference = context.getServiceReference(ICompareLoggingProvider.class);
		if (reference == null) {
			return null;
		}
		// getService can itself return null, e.g. when the service was unregistered after the
		// lookup.
		return context.getService(reference);
	}
}
