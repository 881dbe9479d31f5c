package vellavex.mdf.exception;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Thrown when the deletion of an element cannot be propagated to the elements that must be
 * deleted with it, e.g. because one of them is protected by authority control.
 */
public class DeletionPropagationFailedException extends RuntimeException {

	private static final long serialVersionUID = -4232694400357580599L;

	public DeletionPropagationFailedException(String message, MDFObject rootElement) {
		// The UUID of the root element is appended to the message; a null element appears as
		// "null".
		super(message + " (element " + uuidOf(rootElement) + ")");
	}

	public DeletionPropagationFailedException(Throwable cause, MDFObject rootElement) {
		// The cause keeps the original stack trace; the message names only the element.
		super("Delete propagation failed for element " + uuidOf(rootElement), cause);
	}

	private static String uuidOf(MDFObject element) {
		// Tolerates null so that building the exception itself never throws.
		return element == null ? null : element.getUUID();
	}
}
