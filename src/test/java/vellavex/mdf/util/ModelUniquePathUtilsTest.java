package vellavex.mdf.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ru.jallezo.mdf.impl.DefaultMDFModelAccess;
import vellavex.authentication.ILogin;

/**
 * The unique paths of models per login: the file system model path the default model access
 * gives, and the 2-tier and 3-tier paths.
 */
public class ModelUniquePathUtilsTest {

	@Test
	public void fileSystemModelPathOfTheDefaultModelAccess() {
		DefaultMDFModelAccess access = new DefaultMDFModelAccess();

		// An empty host becomes localhost, and the data store "Model.EEA" becomes "model".
		assertEquals("localhost/model", access.getUniquePath(login("", "Jo", null, "Model.EEA", null), true));
		// With false the model part is left out, giving just the lower-cased host and a slash.
		assertEquals("srv/", access.getUniquePath(login("SRV", "Jo", null, "Model.EEA", null), false));
	}

	@Test
	public void twoAndThreeTierPaths() {
		// Host, sid, login and data store are lower-cased, but the role keeps its case: "Admin".
		assertEquals("srv/orcl/jo/Admin/store", ModelUniquePathUtils.getUniquePath2TierModel(login("SRV", "Jo", "Admin",
				"Store", "orcl"), true));
		// an authority model store has no role in its path
		assertEquals("srv/orcl/jo/auth_model1", ModelUniquePathUtils.getUniquePath2TierModel(login("SRV", "Jo", "Admin",
				"AUTH_MODEL1", "orcl"), true));
		// The 3-tier path has no sid or store, and an empty role is written as "ADMIN".
		assertEquals("srv/jo/ADMIN", ModelUniquePathUtils.getUniquePath3TierModel(login("SRV", "Jo", "", null, null),
				true));
	}

	private static ILogin login(final String host, final String user, final String role, final String dataStore,
			final String sid) {
		return new ILogin() {
			public String getHost() {
				return host;
			}

			public String getLogin() {
				return user;
			}

			public String getRoleName() {
				return role;
			}

			public String getDataStoreName() {
				return dataStore;
			}

			public void setDataStoreName(String name) {
			}

			// The sid is answered for every key.
			public String getCustomData(String key) {
				return sid;
			}

			public int getType() {
				return TYPE_LOCAL;
			}
		};
	}
}
