// Stand-in for the outside library vellavex.utilities.io (not served by any registry): Zip64Util, written from its callers.
package vellavex.utilities.io;

import vellavex.utilities.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

import de.schlichtherle.io.archive.zip.ZipEntry;
import de.schlichtherle.io.archive.zip.ZipOutputArchive;

/**
 * Writes files into ZIP64-capable archives (TrueZIP).
 */
public final class Zip64Util {

	private static final int BUFFER_SIZE = 65536;

	private Zip64Util() {
	}

	/**
	 * Adds a file, or a folder with everything below it, to the archive. Each entry is named by the
	 * absolute path of its file without the first {@code rootLength} characters, with '/' as
	 * separator; folders get an entry ending in '/'. Entry type and id, when given, are stored with
	 * every entry (read back by {@link ZIPUtil#unzipEntries}). Files and folders whose name matches
	 * one of the excluded glob patterns are left out. A file that cannot be read is recorded in
	 * {@code errors} as a pair of the file and the failure, and the others are still added.
	 *
	 * @param errors receives {@code Pair<File, Throwable>} elements
	 * @param monitor may be null; a canceled monitor stops with an {@link OperationCanceledException}
	 * @throws IOException when writing to the archive fails
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void addFileRecursively(ZipOutputArchive zip, String id, File file, int rootLength, List<String> excludedPatterns, String entryType,
			List errors, IProgressMonitor monitor) throws IOException {
		if (monitor != null && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		if (isExcluded(file, excludedPatterns)) {
			return;
		}
		String absolutePath = file.getAbsolutePath();
		String name = absolutePath.length() > rootLength ? absolutePath.substring(rootLength) : file.getName();
		name = name.replace(File.separatorChar, '/');
		if (file.isDirectory()) {
			ZipEntry entry = new ZipEntry(name.endsWith("/") ? name : name + "/");
			entry.setTime(file.lastModified());
			entry.setExtra(ZipEntryInfo.toExtra(entryType, id));
			zip.putNextEntry(entry);
			zip.closeEntry();
			File[] children = file.listFiles();
			if (children == null) {
				if (errors != null) {
					errors.add(new Pair<File, Throwable>(file, new IOException("unable to list folder " + absolutePath)));
				}
				return;
			}
			for (File child : children) {
				addFileRecursively(zip, id, child, rootLength, excludedPatterns, entryType, errors, monitor);
			}
			return;
		}
		InputStream in;
		try {
			in = new FileInputStream(file);
		} catch (IOException e) {
			if (errors != null) {
				errors.add(new Pair<File, Throwable>(file, e));
			}
			return;
		}
		try {
			ZipEntry entry = new ZipEntry(name);
			entry.setTime(file.lastModified());
			entry.setExtra(ZipEntryInfo.toExtra(entryType, id));
			zip.putNextEntry(entry);
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while (true) {
				try {
					read = in.read(buffer);
				} catch (IOException e) {
					// the entry keeps what was read so far
					if (errors != null) {
						errors.add(new Pair<File, Throwable>(file, e));
					}
					break;
				}
				if (read == -1) {
					break;
				}
				zip.write(buffer, 0, read);
			}
			zip.closeEntry();
		} finally {
			in.close();
		}
	}

	private static boolean isExcluded(File file, List<String> excludedPatterns) {
		if (excludedPatterns == null || excludedPatterns.isEmpty()) {
			return false;
		}
		for (String pattern : excludedPatterns) {
			PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
			if (matcher.matches(Paths.get(file.getName()))) {
				return true;
			}
		}
		return false;
	}
}
