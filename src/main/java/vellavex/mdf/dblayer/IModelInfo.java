package vellavex.mdf.dblayer;

import java.io.Serializable;
import java.util.Date;

/**
 * Revision or release information of a model stored in a database: name, UUID, version, date,
 * user and description.
 */
public interface IModelInfo extends Serializable {

	/**
	 * @return the name of the model.
	 */
	String getName();

	/**
	 * @return the UUID of this revision or release.
	 */
	String getModelUUID();

	/**
	 * @return the description of the revision.
	 */
	String getDescription();

	/**
	 * @return the date of the revision, formatted for display.
	 * @deprecated use {@link #getDate()}
	 */
	@Deprecated
	String getDateAsString();

	/**
	 * @return the date of the revision (UTC).
	 */
	Date getDate();

	/**
	 * @return the user who made the revision.
	 */
	String getUserName();

	/**
	 * @return the version as "major.minor".
	 */
	String getRenderedVersion();

	/**
	 * Part before the dot of getRenderedVersion, e.g. 3 for "3.12".
	 */
	int getMajorVersion();

	/**
	 * Part after the dot of getRenderedVersion, e.g. 12 for "3.12"; the value is a number, not the
	 * text after the dot.
	 */
	int getMinorVersion();

	/**
	 * Compares the versions of two revisions.
	 * 
	 * @return -1, 0 or 1 as this revision is less than, equal to, or greater than the other.
	 */
	int compareModelVersion(IModelInfo other);
}
