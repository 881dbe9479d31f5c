package vellavex.mdf.util;

import vellavex.authentication.CustomDataConstants;
import vellavex.authentication.ILogin;

/**
 *
 * This class supports the different DataStore values for OnlineObjects
 * and FileSystemObjects and therefore produces a different unique path for these types
 * 
 */
public class ModelUniquePathUtils
{
	private static final String ADMIN_DATA_STORE = "ADMIN";

	/**
	 *
	 * produces the unique path for the 2-tier OnlineObjects model
	 * 
	 * 
	 * @param in_Login
	 *            login
	 * @param in_UseDataStore
	 *            boolean if the dataStore has been selected
	 * @return String the unique Path
	 */
	public static String getUniquePath2TierModel(ILogin in_Login, boolean in_UseDataStore)
	{
		// host/sid/login/role/datastore
		StringBuffer uniqueModelPath = new StringBuffer();
		// Host, login and data store name are lower-cased, but the role name keeps its case;
		// getHost and getLogin must be non-null.
		uniqueModelPath.append(in_Login.getHost().toLowerCase() + "/");
		uniqueModelPath.append(in_Login.getCustomData(CustomDataConstants.SID.getKey()) + "/");
		uniqueModelPath.append(in_Login.getLogin().toLowerCase() + "/");

		// Data store names starting with AUTH_MODEL omit the role; getDataStoreName must be
		// non-null here.
		if(!in_Login.getDataStoreName().startsWith("AUTH_MODEL"))
		{
			// Null or empty role names add no segment, so no empty path part appears.
			if(in_Login.getRoleName() != null && !in_Login.getRoleName().equals(""))
			{
				uniqueModelPath.append(in_Login.getRoleName() + "/");
			}
		}
		// Without a data store the path ends with a slash, e.g. "host/sid/user/".
		if(in_UseDataStore)
		{
			uniqueModelPath.append(in_Login.getDataStoreName().toLowerCase());
		}
		return uniqueModelPath.toString();
	}

	/**
	 * produce the unique path for the 3-tier model; the SID is not part of this path
	 * 
	 * 
	 * @param in_Login
	 *            login
	 * @param in_UseDataStore
	 *            boolean if the dataStore has been selected
	 * @return String the unique path
	 */
	public static String getUniquePath3TierModel(ILogin in_Login, boolean in_UseDataStore)
	{
		// host/login/role/datastore, with ADMIN as datastore if none is set
		StringBuffer uniqueModelPath = new StringBuffer();
		uniqueModelPath.append(in_Login.getHost().toLowerCase() + "/");
		uniqueModelPath.append(in_Login.getLogin().toLowerCase() + "/");

		if(in_Login.getRoleName() != null && !in_Login.getRoleName().equals(""))
		{
			uniqueModelPath.append(in_Login.getRoleName() + "/");
		}
		if(in_UseDataStore)
		{
			// A null data store falls back to ADMIN, which is not lower-cased, unlike named
			// stores.
			if(in_Login.getDataStoreName() == null)
			{
				uniqueModelPath.append(ModelUniquePathUtils.ADMIN_DATA_STORE);
			}
			else
			{
				uniqueModelPath.append(in_Login.getDataStoreName().toLowerCase());
			}
		}

		return uniqueModelPath.toString();
	}

	/**
	 * produces the unique path for the file system model
	 * 
	 * @param in_Login
	 *            login
	 * @param in_UseDataStore
	 *            boolean if the dataStore has been selected
	 * @return String the unique path
	 */
	public static String getUniquePathFileSystemModel(ILogin in_Login, boolean in_UseDataStore)
	{
		// an empty host is mapped to localhost
		StringBuffer uniqueServerPath = new StringBuffer();

		// Only an exactly empty host maps to localhost; a null host throws on toLowerCase.
		if("".equals(in_Login.getHost()))
		{
			uniqueServerPath.append("localhost/");
		}
		else
		{
			uniqueServerPath.append(in_Login.getHost().toLowerCase() + "/");
		}

		if(in_UseDataStore)
		{
			// append the datastore name without its .eea file extension
			String dsName = in_Login.getDataStoreName().toLowerCase();

			if(dsName.endsWith(".eea"))
			{
				// Example: "Model.EEA" becomes "model"; the suffix test runs after lower-casing,
				// so it is case-insensitive.
				uniqueServerPath.append(dsName.substring(0, (dsName.lastIndexOf(".eea"))));
			}
			else
			{
				uniqueServerPath.append(dsName);
			}
		}
		return uniqueServerPath.toString();
	}
}
