// Stand-in for the outside library vellavex.modelbridge (not served by any registry): BridgeFactoryHelper, written from its callers.
package vellavex.modelbridge;

import vellavex.mmregistry.IMetamodelIdentifier;

import com.elredor.generalStore.model.IModelBridge;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Takes the {@link IModelBridgeFactory} service through a bundle context and gives it back. Every
 * {@link #retrieveBridgeFactory(BundleContext)} and {@link #createBridge} takes one use of the
 * service, which {@link #releaseBridgeFactory(BundleContext)} gives back.
 */
public final class BridgeFactoryHelper {

	private static final Map<BundleContext, Deque<ServiceReference<IModelBridgeFactory>>> USES = new IdentityHashMap<BundleContext, Deque<ServiceReference<IModelBridgeFactory>>>();

	private BridgeFactoryHelper() {
	}

	/**
	 * Takes the bridge factory service.
	 *
	 * @throws IllegalStateException when no bridge factory is registered
	 */
	public static IModelBridgeFactory retrieveBridgeFactory(BundleContext context) {
		IModelBridgeFactory factory = takeFactory(context);
		if (factory == null) {
			throw new IllegalStateException("no " + IModelBridgeFactory.class.getName() + " service is registered");
		}
		return factory;
	}

	/**
	 * Gives back one use of the bridge factory service taken through the context.
	 */
	public static void releaseBridgeFactory(BundleContext context) {
		ServiceReference<IModelBridgeFactory> reference;
		synchronized (USES) {
			Deque<ServiceReference<IModelBridgeFactory>> uses = USES.get(context);
			if (uses == null) {
				return;
			}
			reference = uses.pop();
			if (uses.isEmpty()) {
				USES.remove(context);
			}
		}
		try {
			context.ungetService(reference);
		} catch (IllegalStateException e) {
			// the bundle is stopped; its services are released with it
		}
	}

	/**
	 * Creates a bridge to a new, empty model of the metamodel.
	 *
	 * @return the bridge, or null when no bridge factory is registered or the metamodel is unknown
	 */
	public static IModelBridge<?, ?, ?, ?> createBridge(BundleContext context, IMetamodelIdentifier metamodel) {
		return createBridge(context, metamodel, false);
	}

	/**
	 * Creates a bridge to a new model of the metamodel.
	 *
	 * @param withInitialModel true to start the model with the initial model of the metamodel
	 * @return the bridge, or null when no bridge factory is registered or the metamodel is unknown
	 */
	public static IModelBridge<?, ?, ?, ?> createBridge(BundleContext context, IMetamodelIdentifier metamodel, boolean withInitialModel) {
		IModelBridgeFactory factory = takeFactory(context);
		if (factory == null) {
			return null;
		}
		return factory.create(metamodel, withInitialModel);
	}

	private static IModelBridgeFactory takeFactory(BundleContext context) {
		ServiceReference<IModelBridgeFactory> reference = context.getServiceReference(IModelBridgeFactory.class);
		if (reference == null) {
			return null;
		}
		IModelBridgeFactory factory = context.getService(reference);
		if (factory == null) {
			return null;
		}
		synchronized (USES) {
			Deque<ServiceReference<IModelBridgeFactory>> uses = USES.get(context);
			if (uses == null) {
				uses = new ArrayDeque<ServiceReference<IModelBridgeFactory>>();
				USES.put(context, uses);
			}
			uses.push(reference);
		}
		return factory;
	}
}
