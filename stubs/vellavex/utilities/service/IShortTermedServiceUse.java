// Stand-in for the outside library vellavex.utilities.service (not served by any registry): IShortTermedServiceUse, written from its callers.
package vellavex.utilities.service;

/**
 * The use of a service for a short time, in a try-with-resources block: the service is taken when
 * the use is created and given back when it is closed.
 */
public interface IShortTermedServiceUse extends AutoCloseable {

	/**
	 * Returns the service, or null when none is available.
	 */
	Object getService();

	/**
	 * Gives the service back.
	 */
	@Override
	void close();
}
