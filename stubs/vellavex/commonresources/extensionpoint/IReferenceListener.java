// Stand-in for the outside library vellavex.commonresources.extensionpoint (not served by any registry): IReferenceListener, written from its callers.
package vellavex.commonresources.extensionpoint;

/**
 * Is told when an object created from an extension can no longer be used, because the bundle
 * contributing it went away.
 */
public interface IReferenceListener {

	void referenceDeactivated(Object deactivatedElement);
}
