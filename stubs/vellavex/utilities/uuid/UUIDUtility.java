// Stand-in for the outside library vellavex.utilities.uuid (not served by any registry): UUIDUtility, written from its callers.
package vellavex.utilities.uuid;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * UUIDs derived from texts: the same text always gives the same UUID. They are written as 32
 * lower-case hex digits.
 */
public final class UUIDUtility {

	private UUIDUtility() {
	}

	/**
	 * Returns the MD5 hash of the text (UTF-8) as UUID.
	 */
	public static String createMD5HashUUID(String text) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 is not available", e);
		}
		byte[] hash = digest.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
		StringBuilder uuid = new StringBuilder(32);
		for (byte b : hash) {
			uuid.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return uuid.toString();
	}

	/**
	 * Returns the UUID of a name within a namespace (which may be empty).
	 */
	public static String getUUIDForName(String name, String namespace) {
		if (namespace == null || namespace.isEmpty()) {
			return createMD5HashUUID(name);
		}
		return createMD5HashUUID(namespace + "\\" + name);
	}
}
