// Stand-in for the outside library vellavex.utilities.timing (not served by any registry): Profile, written from its callers.
package vellavex.utilities.timing;

/**
 * Switches for profiling output.
 */
public final class Profile {

	/**
	 * Whether profiling and debug output is written; set with the system property
	 * {@code vellavex.profile.debug=true}.
	 */
	public static final boolean DEBUG = Boolean.getBoolean("vellavex.profile.debug");

	private Profile() {
	}
}
