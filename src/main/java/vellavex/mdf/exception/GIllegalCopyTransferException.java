package vellavex.mdf.exception;

/**
 * Thrown when a copy or move transfer cannot be pasted into the chosen target.
 */
public class GIllegalCopyTransferException extends Exception {

	private static final long serialVersionUID = 5047393014452434012L;

	/**
	 * Checked, so every caller of a paste must handle the rejected target.
	 */
	public GIllegalCopyTransferException(String message) {
		super(message);
	}
}
