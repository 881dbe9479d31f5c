package vellavex.mdf.util;

import vellavex.log.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Writes and checks the notice text in the header of XMI files written by the MDF XMI writer.
 * The notice names the writer and the time of the export, e.g.
 * "Exported by the MDF XMI writer at 2024-01-31T12:00:00Z".
 */
public final class HeaderUtilities {

	/** Start of every notice written by this writer. */
	private static final String NOTICE_PREFIX = "Exported by the MDF XMI writer"; //$NON-NLS-1$

	private HeaderUtilities() {
	}

	/**
	 * @return the notice for an export made now.
	 */
	public static String createNotice() {
		// A new format is made on each call because SimpleDateFormat is not thread safe. The 'Z'
		// is a literal, correct only because the zone is set to UTC below.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); //$NON-NLS-1$
		format.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
		return NOTICE_PREFIX + " at " + format.format(new Date()); //$NON-NLS-1$
	}

	/**
	 * Checks the notice read from an XMI header; a file whose notice was not written by this
	 * writer is read all the same, and a warning is logged.
	 */
	public static void checkNotice(String notice) {
		// Only the prefix is checked, so the time part is not validated. Leading whitespace is
		// ignored, and a null notice also logs the warning.
		if (notice == null || !notice.trim().startsWith(NOTICE_PREFIX)) {
			Log.warning("The XMI file was not exported by the MDF XMI writer; its notice is: {0}", //$NON-NLS-1$
					new Object[] { notice });
		}
	}
}
