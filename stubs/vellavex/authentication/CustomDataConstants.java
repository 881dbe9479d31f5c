// Stand-in for the outside library vellavex.authentication (not served by any registry): CustomDataConstants, written from its callers.
package vellavex.authentication;

/**
 * Keys of the custom data of a login ({@link ILogin#getCustomData(String)}).
 */
public enum CustomDataConstants {

	/** The system id of the database the user is signed in to. */
	SID("SID");

	private final String key;

	CustomDataConstants(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
