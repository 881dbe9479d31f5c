package ru.jallezo.mdf.ext.event;

/**
 * Refused: the feature (attribute or relation) of the object may not be changed; the listener gets the RefuseReason beside it.
 */
public class MDFRefusedFeatureChangeAction extends MDFRefusedActionEvent {

	private static final long serialVersionUID = 1L;

	private final String _featureName;

	/**
	 * @param source the object whose feature was concerned
	 * @param featureName the name of the feature
	 */
	public MDFRefusedFeatureChangeAction(Object source, String featureName) {
		super(source);
		_featureName = featureName;
	}

	@Override
	public String toString() {
		// Appends a dot and the feature name, e.g. ".name" for feature "name"; a null name prints
		// as ".null".
		return super.toString() + "." + _featureName;
	}
}
