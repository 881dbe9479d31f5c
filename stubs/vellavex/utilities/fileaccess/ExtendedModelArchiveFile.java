// Stand-in for the outside library vellavex.utilities.fileaccess (not served by any registry): ExtendedModelArchiveFile, written from its callers.
package vellavex.utilities.fileaccess;

import java.io.File;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A model archive as the XMI writer makes it: a zip archive holding the model as "model.xmi" and,
 * optionally, the serialized model cache as "model.cache". The archive is opened on first use and
 * stays open until {@link #closeArchive()}, or until the model reader is closed.
 */
public class ExtendedModelArchiveFile {

	private static final String MODEL_ENTRY = "model.xmi";
	private static final String CACHE_ENTRY = "model.cache";

	private final File file;
	private ZipFile archive;

	public ExtendedModelArchiveFile(File file) {
		this.file = file;
	}

	/**
	 * Returns a stream over the serialized model cache, or null when the archive holds none.
	 */
	public InputStream getCacheFileInputStream() throws IOException {
		ZipFile zip = openArchive();
		ZipEntry entry = zip.getEntry(CACHE_ENTRY);
		if (entry == null) {
			return null;
		}
		return zip.getInputStream(entry);
	}

	/**
	 * Returns the reader over the model XMI; closing its reader closes the archive.
	 *
	 * @throws IOException when the archive holds no model
	 */
	public IFileReader getModelReader() throws IOException {
		final ZipFile zip = openArchive();
		final ZipEntry entry = zip.getEntry(MODEL_ENTRY);
		if (entry == null) {
			throw new IOException("the archive " + file.getAbsolutePath() + " holds no " + MODEL_ENTRY);
		}
		return new IFileReader() {
			@Override
			public Reader getReader() throws IOException {
				Reader reader = FileReaderFactory.createReader(openArchive().getInputStream(entry), true);
				return new FilterReader(reader) {
					@Override
					public void close() throws IOException {
						try {
							super.close();
						} finally {
							closeArchive();
						}
					}
				};
			}
		};
	}

	/**
	 * Closes the archive; streams taken from it end with it.
	 */
	public synchronized void closeArchive() throws IOException {
		if (archive != null) {
			try {
				archive.close();
			} finally {
				archive = null;
			}
		}
	}

	private synchronized ZipFile openArchive() throws IOException {
		if (archive == null) {
			archive = new ZipFile(file);
		}
		return archive;
	}
}
