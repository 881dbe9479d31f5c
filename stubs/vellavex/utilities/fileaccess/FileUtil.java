// Stand-in for the outside library vellavex.utilities.fileaccess (not served by any registry): FileUtil, written from its callers.
package vellavex.utilities.fileaccess;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * Deletes the file, or the folder with everything below it. Symbolic links are deleted, not
	 * followed.
	 *
	 * @return true when nothing of it is left
	 */
	public static boolean deleteDir(File dir) {
		if (dir == null) {
			return true;
		}
		if (dir.isDirectory() && !Files.isSymbolicLink(dir.toPath())) {
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteDir(child);
				}
			}
		}
		return dir.delete() || !dir.exists();
	}

	/**
	 * Returns the file a URL names: a "file" URL gives its file directly; the data of any other URL
	 * is copied to a temporary file, which is deleted when the program ends.
	 */
	public static File getFile(URL url) throws IOException {
		if ("file".equals(url.getProtocol())) {
			try {
				return new File(url.toURI());
			} catch (URISyntaxException | IllegalArgumentException e) {
				return new File(url.getPath());
			}
		}
		String path = url.getPath();
		String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		File temp = File.createTempFile("url", dot >= 0 ? name.substring(dot) : null);
		temp.deleteOnExit();
		try (InputStream in = url.openStream()) {
			Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return temp;
	}
}
