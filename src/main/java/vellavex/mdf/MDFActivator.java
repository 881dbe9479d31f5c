/*
 * Bundle activator that exposes the plug-in as a static singleton and lazily looks up OSGi
 * services. The authority provider and rich-text service are fetched on first use and cached. The
 * outermost-package service goes through a ServiceTracker that is opened on first use and closed
 * on stop. The activator listens for IAuthorityProvider service events so the cached provider can
 * be refetched.
 */
package vellavex.mdf;

import vellavex.log.Log;
import vellavex.mdf.filesupport.richtext.IRichTextTransferService;

import com.elredor.generalStore.model.authority.IAuthorityProvider;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

import ru.jallezo.mdf.ext.MDFOutermostPackage;

public class MDFActivator extends Plugin implements ServiceListener {

	// The plug-in ID
	public static final String PLUGIN_ID = "vellavex.mdf"; //$NON-NLS-1$

	/** Extension id for authority extension */
	public static final String AUTHHORITY_ID = "authority"; //$NON-NLS-1$

	/** Identifies extension with authority extension */
	public static final String AUTHORITY_EXTENSION_CONFIG_ENTRY = "authorityextension"; //$NON-NLS-1$

	// The shared instance
	private static MDFActivator defaultInstance;
	
	private IAuthorityProvider<?, ?, ?> authorityProvider;

	private IRichTextTransferService richTextTransferService;
	
	private ServiceTracker<IOutermostPackageService, IOutermostPackageService> outermostPackageTracker;
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		try {
			// The filter restricts events to services registered under the IAuthorityProvider
			// class name, so serviceChanged only fires for those.
			context.addServiceListener(
				this, 
				"(objectClass=" + IAuthorityProvider.class.getName() + ')'); //$NON-NLS-1$
		} catch (InvalidSyntaxException e) {
			// A bad filter is only logged; start still completes and sets the shared instance.
			Log.logException("Wrong syntax", e);//$NON-NLS-1$
		}
		// Set only after the listener is added, so getDefault stays null if super.start or
		// addServiceListener throws something other than InvalidSyntaxException.
		defaultInstance = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Closing the tracker releases its service references; nulling it lets a later restart
		// open a fresh tracker.
		if (outermostPackageTracker != null) {
			outermostPackageTracker.close();
			outermostPackageTracker = null;
		}
		defaultInstance = null;
		super.stop(context);
	}

	public static MDFActivator getDefault() {
		return defaultInstance;
	}
	
	public IAuthorityProvider<?, ?, ?> getAuthorityProvider() {
		// Returns null before start or after stop. If no provider is registered yet it also
		// returns null, and the lookup is repeated on the next call.
		if (this.authorityProvider == null) {
			if (getDefault() == null ||
				getDefault().getBundle() == null ||
				getDefault().getBundle().getBundleContext() == null) {
				return null;
			}

			ServiceReference servicereference = getDefault().getBundle()
					.getBundleContext().getServiceReference(
							IAuthorityProvider.class.getName());
			
			if (servicereference != null) {
				this.authorityProvider = (IAuthorityProvider<?, ?, ?>) getDefault()
						.getBundle()
						.getBundleContext()
						.getService(servicereference);
			}
		}
		return authorityProvider;
	}
	
	public IRichTextTransferService getRichTextTransferService() {
		if (richTextTransferService == null) {
			ServiceReference servicereference = getDefault().getBundle()
					.getBundleContext().getServiceReference(
							IRichTextTransferService.class.getName());
			
			if (servicereference != null) {
				richTextTransferService = (IRichTextTransferService) getDefault()
						.getBundle()
						.getBundleContext()
						.getService(servicereference);
			}
		}
		return richTextTransferService;
	}


	/**
	 * Every matching event (register, modify or unregister) drops the cached provider so the next
	 * getAuthorityProvider call fetches the current one.
	 */
	public void serviceChanged(ServiceEvent event) {
		authorityProvider = null;
	}
	
	/**
	 * Returns null when no outermost-package service is available.
	 */
	public MDFOutermostPackage getOutermostPackageByService (String metamodelId) {
		IOutermostPackageService outermostPackageService = getOutermostPackageService();
		if (outermostPackageService != null) {
			return outermostPackageService.getOutermostPackage(metamodelId);
		}
		return null;
	}

	/**
	 * Created with no customizer and opened once; later calls reuse the same tracker until stop
	 * closes it.
	 */
	private IOutermostPackageService getOutermostPackageService() {
		if (outermostPackageTracker  == null) {
			outermostPackageTracker = new ServiceTracker<IOutermostPackageService, IOutermostPackageService>(
					getDefault().getBundle().getBundleContext(), 
					IOutermostPackageService.class,
					null);
			outermostPackageTracker.open();
		}
		
		// Returns one of the tracked services, or null if none is registered at the moment.
		return outermostPackageTracker.getService();
	}
	
	public MDFOutermostPackage getPrimaryOutermostPackage () {
		IOutermostPackageService outermostPackageService = getOutermostPackageService();
		if (outermostPackageService != null) {
			return outermostPackageService.getPrimaryOutermostPackage();
		}
		return null;
	}

	/**
	 * Yields null if either the service or the package for that id is missing.
	 */
	public String getMetaModelNameForContextId(String contextMetaModelId) {
		MDFOutermostPackage outermostPackage = getOutermostPackageByService(contextMetaModelId);
		if (outermostPackage != null) {
			return outermostPackage.getMetaModelName();
		}
		
		return null;
	}
	
}
