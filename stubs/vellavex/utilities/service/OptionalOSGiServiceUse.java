// Stand-in for the outside library vellavex.utilities.service (not served by any registry): OptionalOSGiServiceUse, written from its callers.
package vellavex.utilities.service;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

import vellavex.mdf.MDFActivator;

/**
 * Uses an OSGi service that may be missing: the highest ranked service of the type is taken
 * through the bundle context of the requesting class (of the running MDF plug-in when no bundle
 * holds that class) and given back on close. Outside OSGi, or when no such service is registered,
 * the service is null.
 */
public class OptionalOSGiServiceUse implements IShortTermedServiceUse {

	private BundleContext context;
	private ServiceReference<?> reference;
	private Object service;

	public OptionalOSGiServiceUse(Class<?> requester, Class<?> serviceType) {
		Bundle bundle = FrameworkUtil.getBundle(requester);
		if (bundle == null && MDFActivator.getDefault() != null) {
			bundle = MDFActivator.getDefault().getBundle();
		}
		BundleContext bundleContext = bundle == null ? null : bundle.getBundleContext();
		if (bundleContext == null) {
			return;
		}
		try {
			ServiceReference<?> serviceReference = bundleContext.getServiceReference(serviceType.getName());
			if (serviceReference != null) {
				this.service = bundleContext.getService(serviceReference);
				if (this.service != null) {
					this.context = bundleContext;
					this.reference = serviceReference;
				}
			}
		} catch (IllegalStateException e) {
			// the bundle context is no longer valid: no service
			this.service = null;
		}
	}

	@Override
	public Object getService() {
		return service;
	}

	@Override
	public void close() {
		if (context != null && reference != null) {
			try {
				context.ungetService(reference);
			} catch (IllegalStateException e) {
				// the bundle is stopped; its services are released with it
			}
		}
		context = null;
		reference = null;
		service = null;
	}
}
