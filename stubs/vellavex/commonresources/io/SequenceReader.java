// Stand-in for the outside library vellavex.commonresources.io (not served by any registry): SequenceReader, written from its callers.
package vellavex.commonresources.io;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads several readers one after the other, as if they were one text. Closing it closes them all.
 */
public class SequenceReader extends Reader {

	private final Reader[] readers;
	private int current;

	public SequenceReader(Reader[] readers) {
		this.readers = readers.clone();
	}

	@Override
	public int read(char[] buffer, int offset, int length) throws IOException {
		if (length == 0) {
			return 0;
		}
		while (current < readers.length) {
			int read = readers[current].read(buffer, offset, length);
			if (read > 0) {
				return read;
			}
			if (read < 0) {
				current++;
			}
		}
		return -1;
	}

	@Override
	public void close() throws IOException {
		IOException failure = null;
		for (Reader reader : readers) {
			try {
				reader.close();
			} catch (IOException e) {
				failure = e;
			}
		}
		current = readers.length;
		if (failure != null) {
			throw failure;
		}
	}
}
