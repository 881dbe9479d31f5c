// Stand-in for the outside library vellavex.utilities.io (not served by any registry): ZIPUtil, written from its callers.
package vellavex.utilities.io;

import vellavex.utilities.Pair;
import vellavex.utilities.status.IResultStatus;
import vellavex.utilities.status.ResultStatus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Recognizing and unpacking zip archives.
 */
public final class ZIPUtil {

	private ZIPUtil() {
	}

	/**
	 * True when the file starts with the signature of a zip archive.
	 */
	public static boolean isZipArchive(File file) throws IOException {
		if (file == null || !file.isFile()) {
			return false;
		}
		try (InputStream in = new FileInputStream(file)) {
			return hasZipSignature(in);
		}
	}

	/**
	 * True when the data the URL names starts with the signature of a zip archive.
	 */
	public static boolean isZipArchive(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			return hasZipSignature(in);
		}
	}

	private static boolean hasZipSignature(InputStream stream) throws IOException {
		InputStream in = new BufferedInputStream(stream);
		byte[] head = new byte[4];
		int length = 0;
		int read;
		while (length < 4 && (read = in.read(head, length, 4 - length)) > 0) {
			length += read;
		}
		// local file header "PK\3\4", or the end record of an empty archive "PK\5\6"
		return length == 4 && head[0] == 'P' && head[1] == 'K'
				&& ((head[2] == 3 && head[3] == 4) || (head[2] == 5 && head[3] == 6));
	}

	/**
	 * Unpacks the entries of the archive into the destination folder, under their entry names.
	 * Entries whose type (as written by {@link Zip64Util#addFileRecursively}) is ignored are
	 * skipped; when ids are given, only entries with one of these ids are taken. Entries whose type
	 * the handler takes are given to the handler instead of being unpacked. Existing files are
	 * overwritten only when asked. The stream is closed at the end unless it is to be kept open.
	 * Entries that would land outside the destination folder and files that cannot be written are
	 * reported in the result as pairs of the file and the failure.
	 *
	 * @param ids the ids of the entries to take; empty or null for all
	 * @param ignoredEntryTypes the entry types to skip; may be null
	 * @param handler may be null
	 * @param monitor may be null; a canceled monitor stops with an {@link OperationCanceledException}
	 */
	public static IResultStatus<List<Pair<File, Throwable>>> unzipEntries(ZipInputStream zipInputStream, Set<String> ids, Set<String> ignoredEntryTypes,
			File destDir, boolean overwrite, boolean keepStreamOpen, IZipEntryHandler handler, IProgressMonitor monitor) throws IOException {
		List<Pair<File, Throwable>> errors = new ArrayList<Pair<File, Throwable>>();
		try {
			String destPath = destDir.getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = zipInputStream.getNextEntry()) != null) {
				if (monitor != null && monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				ZipEntryInfo info = ZipEntryInfo.fromExtra(entry.getExtra());
				if (info.type != null && ignoredEntryTypes != null && ignoredEntryTypes.contains(info.type)) {
					continue;
				}
				if (ids != null && !ids.isEmpty() && (info.id == null || !ids.contains(info.id))) {
					continue;
				}
				if (handler != null && info.type != null && handler.applicableEntrieIdentifier().contains(info.type)) {
					handler.handleEntry(entry, zipInputStream);
					continue;
				}
				File target = new File(destDir, entry.getName());
				if (!target.getCanonicalPath().startsWith(destPath) && !(target.getCanonicalPath() + File.separator).equals(destPath)) {
					errors.add(new Pair<File, Throwable>(target, new IOException("entry outside of the destination folder: " + entry.getName())));
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				if (target.exists() && !overwrite) {
					continue;
				}
				try {
					File parent = target.getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}
					IOUtils.copy(zipInputStream, new FileOutputStream(target), false, true, monitor);
					if (entry.getTime() != -1) {
						target.setLastModified(entry.getTime());
					}
				} catch (IOException e) {
					errors.add(new Pair<File, Throwable>(target, e));
				}
			}
		} finally {
			if (!keepStreamOpen) {
				zipInputStream.close();
			}
		}
		if (errors.isEmpty()) {
			return ResultStatus.createOK(errors);
		}
		return ResultStatus.createError("some archive entries could not be unpacked", errors, 0);
	}
}
