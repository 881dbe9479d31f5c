// Stand-in for the outside library vellavex.authentication (not served by any registry): ILogin, written from its callers.
package vellavex.authentication;

/**
 * The sign-in of a user: who is signed in, from which host, to which data store and in which role.
 */
public interface ILogin {

	/** The type of a login to a local (file based) model. */
	int TYPE_LOCAL = 0;

	String getHost();

	String getLogin();

	String getDataStoreName();

	void setDataStoreName(String dataStoreName);

	String getRoleName();

	/**
	 * Returns a value of the custom data of the login, or null; see {@link CustomDataConstants}.
	 */
	String getCustomData(String key);

	/**
	 * Returns {@link #TYPE_LOCAL}, or 1 for a login to a database on a server (online).
	 */
	int getType();
}
