package almeRel;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Platform;

/**
 * This class manages adapter factories and can be used to load adapters for
 * model elements.
 */
public class AdapterRegistry {

	/**
	 * Lazily created with no synchronization, so two threads calling getInstance concurrently can
	 * each create a registry.
	 */
	private static AdapterRegistry instance;

	private Map<Class<?>, IAdapterFactory> factories = new HashMap<Class<?>, IAdapterFactory>();
	
	/**
	 * Creates a new instance of the registry.
	 */
	private AdapterRegistry() {
	}

	/**
	 * Returns a instance of the registry. The instance will be only created
	 * once.
	 */
	public static AdapterRegistry getInstance() {
		if (instance == null) {
			instance = new AdapterRegistry();
		}

		return instance;
	}

	
	/**
	 * Registers a new factory, which should store the given adapter class. If
	 * a factory of the same class is already registered for the given adapter
	 * class, then nothing happens; a factory of another class causes a
	 * RuntimeException.
	 * 
	 * @param adapter
	 *            The adapter class.
	 * @param factory
	 *            The factory for the given adapter.
	 */
	public void registerFactory(final Class<?> adapter, IAdapterFactory factory) {
		// Null arguments are ignored silently rather than rejected.
		if (adapter == null || factory == null)
			return;

		final IAdapterFactory otherFactory = factories.get(adapter);

		if (otherFactory == null) {
			factories.put(adapter, factory);
		} else {
			// Factories are compared by class, not identity, so registering a second instance of
			// the same factory class is a no-op and the first instance is kept.
			if (!otherFactory.getClass().equals(factory.getClass())) {
				throw new RuntimeException("There is already an adaptable for the adapter");
			}
		}
	}
	
	/**
	 * Unregister a factory, which was stored for the given adapter class.
	 * 
	 * @param adapter
	 *            The adapter class for which the factory should be
	 *            unregistered.
	 * @return Returns the old registered factory, or <code>null</code> if there
	 *         was no factory registered for the adapter class.
	 */
	public IAdapterFactory unregisterFactory(final Class<?> adapter) {
		if (adapter == null)
			return null;

		IAdapterFactory oldFactory = factories.remove(adapter);

		return oldFactory;
	}

	/**
	 * Returns true if an factory was found for the given adapter class.
	 * 
	 * @param adapter
	 *            The adapter class for which an factory should be found.
	 * @return Returns true if an factory was found.
	 */
	public boolean hasFactory(final Class<?> adapter) {
		if (adapter == null)
			return false;

		boolean factoryAvailable = factories.containsKey(adapter);

		return factoryAvailable;
	}

	/**
	 * This method creates an adapter for an adaptable type. It first looks in the
	 * own registry, whether there is already an factory registered for that
	 * adapter type. If it finds one factory, it will use it with the given
	 * adaptable to get an instance of the wanted adapter type. If not it will
	 * ask the platform {@link IAdapterManager} using it's service API.
	 * 
	 * @param adaptable
	 *            Some adaptable type.
	 * @param adapterType
	 *            The adapter type that should be returned by the adaptable.
	 * @return Returns an instance of the given adapter type.
	 */
	public Object getAdapter(final Object adaptable, final Class<?> adapterType) {
				
		if (adapterType == null) {
			return null;
		}		
		
		// first we look in our own registry
		final Object factory = factories.get(adapterType);
		// Only reached when no own factory exists, since the IAdapterFactory branch returns.
		// factories holds only IAdapterFactory values, so here it is null.
		Object adaptableObj = factory;
		if (factory instanceof IAdapterFactory) {					
			return ((IAdapterFactory) factory).getAdapter(adaptable, adapterType);			
		}		
		
		// if we still have no factory, try the platform
		if (adaptableObj == null) {			
			// The platform adapter manager is consulted only when no factory is registered for
			// adapterType. A registered factory that returns null does not fall through to it.
			adaptableObj = Platform.getAdapterManager().getAdapter(adaptable, adapterType);		
		}

		return adaptableObj;
	}
}
