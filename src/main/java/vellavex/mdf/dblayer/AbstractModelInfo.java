package vellavex.mdf.dblayer;

import java.text.DateFormat;
import java.util.Date;

import org.joda.time.DateTimeZone;

/**
 * Common holder for revision or release data of a model. The packed long version encodes major *
 * VERSION_MULTIPLIER + minor.
 */
public abstract class AbstractModelInfo implements IModelInfo {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 5939143668928601718L;
	
	/** The model name. */
	protected String _name = "";

	/** The revision description. */
	protected String _description = "";

	/** The date of the revision. */
	protected String _dateAsString = "";

	/** The date of the revision. */
	protected Date _date;

	/** The user, who made the revision. */
	protected String _userName;

	/** The UUID of this revision or release. */
	protected String _uuid = "";

	/** The major version. */
	protected int _majorVersion;

	/** The minor version. */
	protected int _minorVersion;
	
	/** The Constant VERSION_MULTIPLIER. */
	public static final long VERSION_MULTIPLIER = 10000000000L;


	/**
	 * The Constructor.
	 */
	public AbstractModelInfo() {
		super();
	}

	/**
	 * The constructor
	 * 
	 * @param pModelUUID
	 *            the UUID of the current model revision.
	 * @param pDate
	 *            the date of revision
	 * @param pUsername
	 *            the username, which made the revision
	 * @param pDescription
	 *            the revision description
	 */
	public AbstractModelInfo(final String pModelUUID, final Date pDate, final String pUsername,
			final String pDescription) {
		// The name and _dateAsString keep their "" defaults here. The versions stay 0 until they
		// are set.
		this._uuid = pModelUUID;
		this._date = pDate;
		this._userName = pUsername;
		this._description = pDescription;
	}

	/**
	 * Gets the revision description.
	 * 
	 * @return the revision description.
	 */
	@Override
	public String getDescription() {
		return _description;
	}

	/**
	 * Gets the date of the revision.
	 * 
	 * @return the revision date value as string.
	 */
	@Override
	@Deprecated
	public String getDateAsString() {
		Date date = null;
		if (_date != null) {
			DateTimeZone dtZone = DateTimeZone.getDefault();
			// _date is kept in UTC. It is shifted to the default time zone only for display.
			date = new Date(dtZone.convertUTCToLocal(_date.getTime()));
		}

		// A stored _dateAsString that is not blank takes precedence over formatting _date. When
		// _date is null, _dateAsString is returned as it is.
		if ((date != null) && ((_dateAsString == null) || (_dateAsString.trim().length() == 0))) {
			final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
			return dateFormat.format(date);
		} else {
			return _dateAsString;
		}
	}

	/**
	 * Gets the date of the revision.
	 * 
	 * @return the revision date value as Date (UTC).
	 */
	@Override
	public Date getDate() {
		return _date;
	}

	/**
	 * Gets the name of the user, who made the revision.
	 * 
	 * @return the revision user.
	 */
	@Override
	public String getUserName() {
		return _userName;
	}

	/**
	 * Gets the version of this revision or release.
	 * 
	 * @return the revision version.
	 */
	@Override
	public String getRenderedVersion() {
		return new StringBuilder().append(getMajorVersion()).append(".").append(getMinorVersion()).toString();
	}

	/**
	 * Gets the name of the model.
	 * 
	 * @return the model name
	 */
	@Override
	public String getName() {
		return _name;
	}

	/**
	 * Sets the revision date.
	 * 
	 * @param pDate
	 *            the new revision date
	 */
	public void setDate(final Date pDate) {
		_date = pDate;
	}

	/**
	 * Gets the UUID of this model.
	 * 
	 * @return the model version UUID.
	 */
	@Override
	public String getModelUUID() {
		return _uuid;
	}

	/**
	 * Sets the model UUID.
	 * 
	 * @param pModelUUID
	 *            the new model UUID
	 */
	public void setModelUUID(final String pModelUUID) {
		_uuid = pModelUUID;
	}

	/**
	 * Sets the revision user.
	 * 
	 * @param pUsername
	 *            the new revision user
	 */
	public void setUserName(final String pUsername) {
		_userName = pUsername;
	}

	/**
	 * Renders the revision information as string.
	 * 
	 * @return the revision info string
	 */
	@Override
	public String toString() {
		return new StringBuilder().append("Ver ").append(getMajorVersion()).append(".").append(getMinorVersion())
				.append(" (").append(getDate()).append(")").toString();
	}

	/**
	 * Compares two revision versions. The revision with the higher version value is greater.
	 * 
	 * @param pM
	 *            the model revision to compare with.
	 * @return -1, 0 or 1 as this revision is less than, equal to, or greater than pM.
	 */
	@Override
	public int compareModelVersion(final IModelInfo pM) {
		// Only the major and minor versions are compared. Two infos with the same versions but
		// different UUIDs or dates return 0.
		if (this == pM) {
			return 0;
		}
		if (getMajorVersion() == pM.getMajorVersion()) {
			if (getMinorVersion() == pM.getMinorVersion()) {
				return 0;
			} else {
				if (getMinorVersion() > pM.getMinorVersion()) {
					return 1;
				} else {
					return -1;
				}
			}
		} else {
			if (getMajorVersion() > pM.getMajorVersion()) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	/**
	 * Sets the model name.
	 * 
	 * @param pName
	 *            the new model name
	 */
	public void setName(final String pName) {
		_name = pName;
	}

	/**
	 * Sets the description.
	 * 
	 * @param pDescription
	 *            the new description
	 */
	public void setDescription(final String pDescription) {
		_description = pDescription;
	}

	/**
	 * Sets the major version.
	 * 
	 * @param pV
	 *            the new major version
	 */
	public void setMajorVersion(final int pV) {
		_majorVersion = pV;
	}

	/**
	 * Sets the minor version.
	 * 
	 * @param pV
	 *            the new minor version
	 */
	public void setMinorVersion(final int pV) {
		_minorVersion = pV;
	}

	/**
	 * Gets the major version.
	 * 
	 * @return the major version
	 */
	@Override
	public int getMajorVersion() {
		return _majorVersion;
	}

	/**
	 * Gets the minor version.
	 * 
	 * @return the minor version
	 */
	@Override
	public int getMinorVersion() {
		return _minorVersion;
	}

	
	/** 
	 * Gets the major version.
	 * 
	 * @param version
	 *            the version as long
	 * @return the major version
	 */
	public static int getMajorVersion(final long version) {
		// Packed version 30000000005 gives major 3, since 30000000005 / 10000000000 = 3. A major
		// value above Integer.MAX_VALUE is truncated by the cast to int.
		return (int) (version / VERSION_MULTIPLIER);
	}
	
	/**
	 * Gets the minor version.
	 *
	 * @param version
	 *            the version
	 * @return the minor version (the remainder of the version divided by the multiplier)
	 */
	public static int getMinorVersion(final long version) {
		// Packed version 30000000005 gives minor 5. The multiplier is larger than
		// Integer.MAX_VALUE, so a remainder beyond that limit overflows the cast to int.
		return (int) (version % VERSION_MULTIPLIER);
	}
	
	/**
	 * Sets the major and minor version from the model internal version, which
	 * is major * VERSION_MULTIPLIER + minor.
	 * 
	 * @param pInternalVersion
	 *            the internal version
	 * 
	 * @return this class for inline usage
	 */
	public AbstractModelInfo setInternalVersion(final long pInternalVersion) {
		// Both parts come from the same packed value. setInternalVersion(20000000007L) sets
		// version 2.7.
		this._majorVersion = getMajorVersion(pInternalVersion);
		this._minorVersion = getMinorVersion(pInternalVersion);
		return this;
	}
}
