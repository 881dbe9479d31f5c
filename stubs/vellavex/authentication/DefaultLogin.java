// Stand-in for the outside library vellavex.authentication (not served by any registry): DefaultLogin, written from its callers (a plain stand-in of the sign-in service, not a rebuilt one).
package vellavex.authentication;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The login of the user running the program on this host: a local login without role and
 * custom data, whose data store is set by its owner.
 */
public class DefaultLogin implements ILogin {

	private final String host;
	private final String login;
	private String dataStoreName = "";

	public DefaultLogin() {
		String hostName;
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			hostName = "";
		}
		this.host = hostName;
		String user = System.getProperty("user.name");
		this.login = user == null ? "" : user;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public String getLogin() {
		return login;
	}

	@Override
	public String getDataStoreName() {
		return dataStoreName;
	}

	@Override
	public void setDataStoreName(String dataStoreName) {
		this.dataStoreName = dataStoreName;
	}

	@Override
	public String getRoleName() {
		return null;
	}

	@Override
	public String getCustomData(String key) {
		return null;
	}

	@Override
	public int getType() {
		return TYPE_LOCAL;
	}
}
