package vellavex.mdf.xmisynchronize;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the package vellavex.mdf.xmisynchronize, read from messages.properties beside this class.
 */
public class Messages {

	private static final String BUNDLE_NAME = "vellavex.mdf.xmisynchronize.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Returns the text for the key, or the key enclosed in '!' if the bundle has no such key.
	 */
	public static String getString(String key) {
		try {
			// Read once when the class is initialised. A missing key gives "!key!" instead of an
			// exception.
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// This class has no formatting overload, so texts of this package are used exactly as
			// written.
			return '!' + key + '!';
		}
	}
}
