// Stand-in for the outside library vellavex.utilities.io (not served by any registry): the entry type and id that Zip64Util writes and ZIPUtil reads, written from their callers.
package vellavex.utilities.io;

import java.nio.charset.StandardCharsets;

/**
 * The entry type and the id of an archive entry, kept in an extra field of the entry (header id
 * 0x7676, data: type, a zero byte, id, both UTF-8). Entries without that field have neither.
 */
final class ZipEntryInfo {

	static final int HEADER_ID = 0x7676;

	final String type;
	final String id;

	private ZipEntryInfo(String type, String id) {
		this.type = type;
		this.id = id;
	}

	/**
	 * Builds the extra field data for an entry; null when both are null.
	 */
	static byte[] toExtra(String type, String id) {
		if (type == null && id == null) {
			return null;
		}
		byte[] data = ((type == null ? "" : type) + '\0' + (id == null ? "" : id)).getBytes(StandardCharsets.UTF_8);
		byte[] extra = new byte[4 + data.length];
		extra[0] = (byte) (HEADER_ID & 0xFF);
		extra[1] = (byte) (HEADER_ID >> 8);
		extra[2] = (byte) (data.length & 0xFF);
		extra[3] = (byte) ((data.length >> 8) & 0xFF);
		System.arraycopy(data, 0, extra, 4, data.length);
		return extra;
	}

	/**
	 * Reads the type and id from the extra field data of an entry.
	 */
	static ZipEntryInfo fromExtra(byte[] extra) {
		int pos = 0;
		while (extra != null && pos + 4 <= extra.length) {
			int headerId = (extra[pos] & 0xFF) | ((extra[pos + 1] & 0xFF) << 8);
			int size = (extra[pos + 2] & 0xFF) | ((extra[pos + 3] & 0xFF) << 8);
			if (pos + 4 + size > extra.length) {
				break;
			}
			if (headerId == HEADER_ID) {
				String data = new String(extra, pos + 4, size, StandardCharsets.UTF_8);
				int separator = data.indexOf('\0');
				String type = separator < 0 ? data : data.substring(0, separator);
				String id = separator < 0 ? "" : data.substring(separator + 1);
				return new ZipEntryInfo(type.isEmpty() ? null : type, id.isEmpty() ? null : id);
			}
			pos += 4 + size;
		}
		return new ZipEntryInfo(null, null);
	}
}
