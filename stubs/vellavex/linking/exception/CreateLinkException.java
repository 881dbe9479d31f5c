// Stand-in for the outside library vellavex.linking.exception (not served by any registry): CreateLinkException, written from its callers.
package vellavex.linking.exception;

/**
 * Thrown when a link to a model element cannot be built.
 */
public class CreateLinkException extends Exception {

	private static final long serialVersionUID = 1L;
}
