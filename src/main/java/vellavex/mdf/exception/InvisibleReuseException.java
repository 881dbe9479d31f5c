package vellavex.mdf.exception;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Thrown when an operation would change an element that has reuses the current user cannot see.
 */
public class InvisibleReuseException extends RuntimeException {

	private static final long serialVersionUID = 2316187853640212962L;

	public InvisibleReuseException(MDFObject element) {
		// A null element gives "The element null has reuses ..." rather than throwing.
		super("The element " + (element == null ? null : element.getUUID()) + " has reuses that are not visible");
	}
}
