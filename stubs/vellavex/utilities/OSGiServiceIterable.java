// Stand-in for the outside library vellavex.utilities (not served by any registry): OSGiServiceIterable, written from its callers.
package vellavex.utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

import vellavex.mdf.MDFActivator;

/**
 * Iterates the services registered in OSGi under a service name, in ranking order (highest first).
 * The services are fetched through the bundle context when iteration starts and given back right
 * away, so only services that are still registered are handed out. A class that no bundle holds
 * looks them up through the running MDF plug-in. Outside OSGi it is empty.
 */
public class OSGiServiceIterable<T> implements Iterable<T> {

	private final Class<T> serviceType;
	private final String serviceName;

	public OSGiServiceIterable(Class<T> serviceType, String serviceName) {
		this.serviceType = serviceType;
		this.serviceName = serviceName;
	}

	@Override
	public Iterator<T> iterator() {
		BundleContext context = findBundleContext();
		if (context == null) {
			return Collections.<T> emptyList().iterator();
		}
		ServiceReference<?>[] references;
		try {
			references = context.getServiceReferences(serviceName, null);
		} catch (InvalidSyntaxException e) {
			references = null;
		} catch (IllegalStateException e) {
			// the bundle context is no longer valid
			references = null;
		}
		if (references == null) {
			return Collections.<T> emptyList().iterator();
		}
		// ServiceReference.compareTo ranks ascending; the highest ranked service comes first
		ServiceReference<?>[] sorted = references.clone();
		Arrays.sort(sorted, Collections.reverseOrder());
		List<T> services = new ArrayList<T>();
		for (ServiceReference<?> reference : sorted) {
			Object service = context.getService(reference);
			if (service == null) {
				continue;
			}
			try {
				if (serviceType.isInstance(service)) {
					services.add(serviceType.cast(service));
				}
			} finally {
				context.ungetService(reference);
			}
		}
		return services.iterator();
	}

	private BundleContext findBundleContext() {
		Bundle bundle = FrameworkUtil.getBundle(serviceType);
		if (bundle == null) {
			bundle = FrameworkUtil.getBundle(OSGiServiceIterable.class);
		}
		if (bundle == null && MDFActivator.getDefault() != null) {
			bundle = MDFActivator.getDefault().getBundle();
		}
		return bundle == null ? null : bundle.getBundleContext();
	}
}
