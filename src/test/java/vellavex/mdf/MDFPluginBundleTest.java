package vellavex.mdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.elredor.generalStore.model.authority.IAuthorityProvider;

/**
 * The runtime as the plug-in vellavex.mdf: its build output, with the manifest and lib/ that the
 * build puts there, is installed beside the bundles of the Maven class path and started by the
 * framework, which runs its activator.
 */
public class MDFPluginBundleTest {

	@Rule
	public final OsgiTestPlatform platform = new OsgiTestPlatform();

	@Test
	public void startsAsPluginAndFindsTheAuthorityProviderOfAnotherBundle() throws Exception {
		List<Bundle> bundles = new ArrayList<Bundle>();
		// Only jars whose manifest names a bundle are installed. The framework's own jar names
		// itself "org.eclipse.osgi" with a directive after the semicolon; it already runs as the
		// system bundle, so it is skipped.
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (path.endsWith(".jar")) {
				try (JarFile jar = new JarFile(path)) {
					String name = jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
					if (name != null && !name.startsWith("org.eclipse.osgi;")) {
						bundles.add(platform.install(new File(path).toURI().toString()));
					}
				}
			}
		}
		// With "reference:" the framework reads the build output folder in place, so the manifest
		// and lib/ come from there and are not copied.
		Bundle mdf = platform.install("reference:" + MDFActivator.class.getProtectionDomain().getCodeSource().getLocation());
		bundles.add(mdf);
		// All bundles are installed before any is started, so each one can resolve its imports
		// against any of the others.
		for (Bundle bundle : bundles) {
			bundle.start();
		}
		assertEquals("vellavex.mdf", mdf.getSymbolicName());
		assertEquals(Bundle.ACTIVE, mdf.getState());
		// the jars that are no bundles, in its lib/
		mdf.loadClass("de.schlichtherle.io.File");
		mdf.loadClass("gnu.trove.map.hash.TIntObjectHashMap");

		// the plug-in's own classes, not those of the class path
		Method getDefault = mdf.loadClass(MDFActivator.class.getName()).getMethod("getDefault");
		Object activator = getDefault.invoke(null);
		assertNotNull(activator);
		Class<?> providerType = mdf.loadClass(IAuthorityProvider.class.getName());
		// The proxy's type comes from the plug-in's loader, so the service matches the type the
		// plug-in looks up.
		Object provider = Proxy.newProxyInstance(providerType.getClassLoader(), new Class<?>[] { providerType },
				(proxy, method, arguments) -> null);
		// registered by another of the installed bundles
		bundles.get(0).getBundleContext().registerService(providerType.getName(), provider, null);
		assertSame(provider, activator.getClass().getMethod("getAuthorityProvider").invoke(activator));

		mdf.stop();
		// Stopping the bundle clears the default instance again.
		assertNull(getDefault.invoke(null));
	}
}
