/*
 * Checks how the file services registered with OSGi are found. The model access gives back the
 * file manager that was handed in, managers are looked up by their id, and the validator is the
 * registered one. A validator service that yields null is replaced by the default validator.
 */
package vellavex.mdf.filesupport;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.Rule;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;

import ru.jallezo.mdf.impl.DefaultMDFModelAccess;
import vellavex.mdf.MDFActivator;
import vellavex.mdf.OsgiTestPlatform;

/**
 * The file services the host program hands in through OSGi: the file managers, found by their ids,
 * and the validator of file objects.
 */
public class FileServiceRegistriesTest {

	@Rule
	public final OsgiTestPlatform platform = new OsgiTestPlatform();

	/** A file manager that knows its id only. */
	private static IMDFFileManager fileManager(final String id) {
		// The proxy answers getId with the id and answers equals and hashCode by identity; any
		// other call throws, so the test fails if the registry uses more of the manager.
		return (IMDFFileManager) Proxy.newProxyInstance(IMDFFileManager.class.getClassLoader(),
				new Class<?>[] { IMDFFileManager.class }, (proxy, method, args) -> {
					if (method.getName().equals("getId")) {
						return id;
					}
					if (method.getName().equals("equals")) {
						return proxy == args[0];
					}
					if (method.getName().equals("hashCode")) {
						return System.identityHashCode(proxy);
					}
					throw new UnsupportedOperationException(method.getName());
				});
	}

	@Test
	public void theRepositoriesUseTheFileManagerTheHostHandsIn() {
		// handIn registers the service object of the shared LocalFileManager; a new model access
		// must give back that very object.
		LocalFileManager manager = LocalFileManager.handIn(platform);

		assertSame(manager.service, new DefaultMDFModelAccess<Object, Object>().getFileManager());
	}

	@Test
	public void fileManagersAreFoundByTheirIds() {
		IMDFFileManager archive = fileManager("Archive");
		platform.register(IMDFFileManager.class, archive);

		assertSame(archive, MDFFileManagerRegistry.getFileManager("Archive"));
		// An id that no registered manager has gives null.
		assertNull(MDFFileManagerRegistry.getFileManager("Unknown"));
	}

	@Test
	public void theFileObjectValidatorIsTheOneTheHostHandsIn() {
		// Before any validator is registered, the registry gives null.
		assertNull(FileObjectValidatorRegistry.getFileObjectValidator());

		IFileObjectValidator validator = new DefaultFileObjectValidator();
		platform.register(IFileObjectValidator.class, validator);

		assertSame(validator, FileObjectValidatorRegistry.getFileObjectValidator());
	}

	@Test
	public void aValidatorServiceThatGivesNoValidatorIsReplacedByOneThatApprovesAll() {
		// The factory hands out null for every bundle, as a host does when its validator service
		// yields nothing.
		ServiceRegistration<IFileObjectValidator> registration = MDFActivator.getDefault().getBundle().getBundleContext()
				.registerService(IFileObjectValidator.class, new ServiceFactory<IFileObjectValidator>() {
					@Override
					public IFileObjectValidator getService(Bundle bundle, ServiceRegistration<IFileObjectValidator> reg) {
						return null;
					}

					@Override
					public void ungetService(Bundle bundle, ServiceRegistration<IFileObjectValidator> reg,
							IFileObjectValidator service) {
					}
				}, null);

		IFileObjectValidator validator = FileObjectValidatorRegistry.getFileObjectValidator();

		assertTrue(validator instanceof DefaultFileObjectValidator);
		// Takes the factory out again, so later lookups do not reach it.
		registration.unregister();
	}
}
