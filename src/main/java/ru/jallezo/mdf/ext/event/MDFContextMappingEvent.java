package ru.jallezo.mdf.ext.event;

/**
 * Tells that the replacement of an original context UUID by a replacement context UUID was added
 * (hasBeenAdded) or removed. The source is the repository (or its context id), see
 * AbstractMDFConfigurationEvent.
 */
public class MDFContextMappingEvent extends AbstractMDFConfigurationEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * All fields are final, so an event cannot change after it is constructed.
	 */
	private final String _originalContextUUID;
	private final String _replacementContextUUID;
	private final boolean _added;

	/**
	 * The source is the repository or its context id; added is false when the mapping was removed.
	 */
	public MDFContextMappingEvent(Object source, String originalContextUUID,
			String replacementContextUUID, boolean added) {
		super(source);
		_originalContextUUID = originalContextUUID;
		_replacementContextUUID = replacementContextUUID;
		_added = added;
	}

	public String getOriginalContextUUID() {
		return _originalContextUUID;
	}

	public String getReplacementContextUUID() {
		return _replacementContextUUID;
	}

	/**
	 * True if the mapping was added, false if it was removed.
	 */
	public boolean hasBeenAdded() {
		return _added;
	}
}
