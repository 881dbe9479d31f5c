// Stand-in for the outside library vellavex.commonresources.extensionpoint (not served by any registry): AbstractExtensionPointEvaluator, written from its callers.
package vellavex.commonresources.extensionpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.Status;

/**
 * Evaluates the extensions of an extension point of the Eclipse extension registry: every
 * extension present is registered, and extensions added or removed later are registered or
 * released as they come and go. Objects created from a removed extension are reported to their
 * {@link IReferenceListener}. Without an extension registry (outside the Eclipse platform) there
 * are no extensions.
 */
public abstract class AbstractExtensionPointEvaluator {

	private final Map<IExtension, List<Reference>> referencesByExtension = new HashMap<IExtension, List<Reference>>();
	private IRegistryEventListener registryListener;

	private static final class Reference {
		private final Object element;
		private final IReferenceListener listener;

		Reference(Object element, IReferenceListener listener) {
			this.element = element;
			this.listener = listener;
		}
	}

	protected AbstractExtensionPointEvaluator() {
	}

	/**
	 * Takes the contributions of one extension.
	 */
	public abstract void registerExtension(IExtension extension);

	/**
	 * Drops the contributions of one extension that went away.
	 */
	public abstract void releaseExtension(IExtension extension);

	/**
	 * Registers the extensions of the extension point present now and follows the extensions added
	 * and removed later.
	 */
	protected void initialEvaluateExtensionPoint(String pluginId, String extensionPointId) {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry == null) {
			return;
		}
		String pointId = pluginId + "." + extensionPointId;
		registryListener = new IRegistryEventListener() {
			@Override
			public void added(IExtension[] extensions) {
				for (IExtension extension : extensions) {
					registerExtension(extension);
				}
			}

			@Override
			public void removed(IExtension[] extensions) {
				for (IExtension extension : extensions) {
					deactivateReferences(extension);
					releaseExtension(extension);
				}
			}

			@Override
			public void added(IExtensionPoint[] extensionPoints) {
				// only the extensions of the one point are followed
			}

			@Override
			public void removed(IExtensionPoint[] extensionPoints) {
				// only the extensions of the one point are followed
			}
		};
		registry.addListener(registryListener, pointId);
		IExtensionPoint point = registry.getExtensionPoint(pluginId, extensionPointId);
		if (point == null) {
			return;
		}
		for (IExtension extension : point.getExtensions()) {
			registerExtension(extension);
		}
	}

	/**
	 * Creates the object named by the attribute of the configuration element; the listener is told
	 * when the object goes away with its extension.
	 *
	 * @throws CoreException when the object cannot be created or is not of the expected type
	 */
	protected Object createExecutableExtension(IConfigurationElement element, String attributeName, Class<?> expectedType, IReferenceListener listener)
			throws CoreException {
		Object created = element.createExecutableExtension(attributeName);
		if (expectedType != null && !expectedType.isInstance(created)) {
			String contributor = element.getContributor() == null ? "" : element.getContributor().getName();
			throw new CoreException(new Status(IStatus.ERROR, contributor, "the class given by " + attributeName + " is no " + expectedType.getName()));
		}
		if (listener != null) {
			IExtension key = element.getDeclaringExtension();
			synchronized (referencesByExtension) {
				List<Reference> references = referencesByExtension.get(key);
				if (references == null) {
					references = new ArrayList<Reference>();
					referencesByExtension.put(key, references);
				}
				references.add(new Reference(created, listener));
			}
		}
		return created;
	}

	private void deactivateReferences(IExtension extension) {
		List<Reference> references;
		synchronized (referencesByExtension) {
			references = referencesByExtension.remove(extension);
		}
		if (references != null) {
			for (Reference reference : references) {
				reference.listener.referenceDeactivated(reference.element);
			}
		}
	}
}
