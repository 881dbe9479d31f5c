package vellavex.mdf;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The host platform for the services the host program hands in through OSGi: an embedded
 * framework (in a temporary folder) with the MDF plug-in started, through which code that no bundle
 * holds finds the services registered here.
 */
public class OsgiTestPlatform extends ExternalResource {

	private final TemporaryFolder folder = new TemporaryFolder();
	private Framework framework;
	private MDFActivator activator;

	@Override
	protected void before() throws Throwable {
		folder.create();
		Map<String, String> configuration = new HashMap<String, String>();
		// The storage lies in the temporary folder, so every test starts with an empty bundle
		// cache.
		configuration.put("org.osgi.framework.storage", folder.newFolder("osgi").getAbsolutePath());
		// This takes the first framework factory on the class path; with none, next() throws.
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(configuration);
		framework.start();
		// The activator is started by hand on the system bundle's context, so code outside any
		// bundle reaches the services through it.
		activator = new MDFActivator();
		activator.start(framework.getBundleContext());
	}

	@Override
	protected void after() {
		try {
			// The activator stops first, while the framework and its context still run.
			activator.stop(framework.getBundleContext());
			framework.stop();
			// This waits at most 10 seconds for the framework to shut down.
			framework.waitForStop(10000);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			// The folder is deleted even when stopping fails.
			folder.delete();
		}
	}

	/** A new folder in the platform's temporary folder. */
	public File newFolder() throws IOException {
		return folder.newFolder();
	}

	/** Registers a service as the host program does. */
	public <T> void register(Class<T> type, T service) {
		// Registered through the system bundle, as the host program does.
		framework.getBundleContext().registerService(type, service, null);
	}

	/** Installs a bundle into the platform, as the host program does with its plug-ins. */
	public Bundle install(String location) throws BundleException {
		return framework.getBundleContext().installBundle(location);
	}
}
