// Stand-in for the outside library vellavex.utilities.io (not served by any registry): IOUtils, written from its callers.
package vellavex.utilities.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Stream copying.
 */
public final class IOUtils {

	private static final int BUFFER_SIZE = 65536;

	private IOUtils() {
	}

	/**
	 * Copies everything from the input to the output; neither stream is closed.
	 *
	 * @return the number of bytes copied
	 */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		return copy(in, out, false, false, null);
	}

	/**
	 * Copies everything from the input to the output and closes the streams as asked, also when
	 * the copy fails. A monitor that is canceled stops the copy with an
	 * {@link OperationCanceledException}.
	 *
	 * @return the number of bytes copied
	 */
	public static long copy(InputStream in, OutputStream out, boolean closeInput, boolean closeOutput, IProgressMonitor monitor) throws IOException {
		long count = 0;
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) != -1) {
				if (monitor != null && monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				out.write(buffer, 0, read);
				count += read;
			}
			out.flush();
		} finally {
			try {
				if (closeInput) {
					in.close();
				}
			} finally {
				if (closeOutput) {
					out.close();
				}
			}
		}
		return count;
	}
}
