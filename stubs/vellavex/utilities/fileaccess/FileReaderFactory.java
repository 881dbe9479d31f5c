// Stand-in for the outside library vellavex.utilities.fileaccess (not served by any registry): the file reader factory of UtilitiesAccess, written from its callers.
package vellavex.utilities.fileaccess;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens files as text. With XML encoding detection the character set is taken from a byte order
 * mark or from the encoding of the XML declaration; otherwise, and when neither is present, UTF-8
 * is used.
 */
public class FileReaderFactory {

	private static final Pattern XML_ENCODING = Pattern.compile("^<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']");

	public IFileReader createFileReader(final File file, final boolean xmlEncodingDetection) {
		return new IFileReader() {
			@Override
			public Reader getReader() throws IOException {
				return createReader(new FileInputStream(file), xmlEncodingDetection);
			}
		};
	}

	/**
	 * Wraps the stream into a buffered reader with the character set chosen as described above.
	 */
	static Reader createReader(InputStream stream, boolean xmlEncodingDetection) throws IOException {
		BufferedInputStream in = new BufferedInputStream(stream);
		Charset charset = StandardCharsets.UTF_8;
		if (xmlEncodingDetection) {
			in.mark(1024);
			byte[] head = new byte[1024];
			int length = 0;
			int read;
			while (length < head.length && (read = in.read(head, length, head.length - length)) > 0) {
				length += read;
			}
			in.reset();
			charset = detectCharset(head, length);
			// a byte order mark is skipped, it is no character of the text
			int bomLength = bomLength(head, length);
			long skipped = 0;
			while (skipped < bomLength) {
				long step = in.skip(bomLength - skipped);
				if (step <= 0) {
					break;
				}
				skipped += step;
			}
		}
		return new BufferedReader(new InputStreamReader(in, charset));
	}

	private static int bomLength(byte[] head, int length) {
		if (length >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
			return 3;
		}
		if (length >= 2 && (((head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) || ((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE))) {
			return 2;
		}
		return 0;
	}

	private static Charset detectCharset(byte[] head, int length) {
		if (length >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
			return StandardCharsets.UTF_16BE;
		}
		if (length >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
			return StandardCharsets.UTF_16LE;
		}
		int start = bomLength(head, length);
		String text = new String(head, start, length - start, StandardCharsets.ISO_8859_1);
		Matcher matcher = XML_ENCODING.matcher(text);
		if (matcher.find()) {
			try {
				return Charset.forName(matcher.group(1));
			} catch (IllegalArgumentException e) {
				// unknown character set: UTF-8 is used
			}
		}
		return StandardCharsets.UTF_8;
	}
}
