package vellavex.mdf.exception;

import java.util.Collection;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Thrown when an operation would delete, clone or create elements the current user cannot see.
 */
public class InvisibleChildrenException extends RuntimeException {

	private static final long serialVersionUID = 8059102719367155170L;

	/**
	 * @param parent the element whose contents are (partly) invisible
	 */
	public InvisibleChildrenException(MDFObject parent) {
		// A null parent is written as "null" instead of causing a NullPointerException.
		super("The element " + (parent == null ? null : parent.getUUID()) + " contains elements that are not visible");
	}

	/**
	 * @param invisibleElements the elements that are not visible
	 */
	public InvisibleChildrenException(Collection<MDFObject> invisibleElements) {
		// Only the count goes into the message, e.g. "3 elements are not visible"; the collection
		// must not be null.
		super(invisibleElements.size() + " elements are not visible");
	}
}
