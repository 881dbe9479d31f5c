package vellavex.mdf;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The host platform for the services the host program hands in through OSGi: an embedded
 * framework (in a temporary folder) with the MDF plug-in started. While it runs, the classes on
 * the class path count as classes of its system bundle, so code that looks services up through
 * the bundle of its own class (FrameworkUtil.getBundle) finds the services registered here.
 */
public class OsgiTestPlatform extends ExternalResource {

	private static volatile Bundle running;

	private final TemporaryFolder folder = new TemporaryFolder();
	private Framework framework;
	private MDFActivator activator;

	@Override
	protected void before() throws Throwable {
		folder.create();
		Map<String, String> configuration = new HashMap<String, String>();
		configuration.put("org.osgi.framework.storage", folder.newFolder("osgi").getAbsolutePath());
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(configuration);
		framework.start();
		activator = new MDFActivator();
		activator.start(framework.getBundleContext());
		running = framework;
	}

	@Override
	protected void after() {
		running = null;
		try {
			activator.stop(framework.getBundleContext());
			framework.stop();
			framework.waitForStop(10000);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			folder.delete();
		}
	}

	/** A new folder in the platform's temporary folder. */
	public File newFolder() throws IOException {
		return folder.newFolder();
	}

	/** Registers a service as the host program does. */
	public <T> void register(Class<T> type, T service) {
		framework.getBundleContext().registerService(type, service, null);
	}

	/**
	 * Tells OSGi that a class of the class path belongs to the system bundle of the running
	 * platform (listed in META-INF/services of the tests); outside a platform it knows no bundle.
	 */
	public static class ClassPathBundles implements FrameworkUtilHelper {
		@Override
		public Optional<Bundle> getBundle(Class<?> classFromBundle) {
			return Optional.ofNullable(running);
		}
	}
}
