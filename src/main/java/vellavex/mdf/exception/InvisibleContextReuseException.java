package vellavex.mdf.exception;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Thrown when an element is deleted or moved that has a reuse in a context the current user cannot
 * see.
 */
public class InvisibleContextReuseException extends RuntimeException {

	private static final long serialVersionUID = -1385806658575466391L;

	public InvisibleContextReuseException(MDFObject element) {
		// A null element gives "The element null has a reuse ..." instead of a
		// NullPointerException.
		super("The element " + (element == null ? null : element.getUUID()) + " has a reuse in a context that is not visible");
	}
}
