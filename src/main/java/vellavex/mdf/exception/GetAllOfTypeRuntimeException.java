package vellavex.mdf.exception;

/**
 * Thrown when the instances of a class cannot be loaded from the database.
 */
public class GetAllOfTypeRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -6990342102394563913L;

	public GetAllOfTypeRuntimeException(String message, Throwable cause) {
		// Unchecked; the cause keeps the underlying load failure.
		super(message, cause);
	}
}
