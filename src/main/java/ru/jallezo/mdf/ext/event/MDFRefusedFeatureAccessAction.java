package ru.jallezo.mdf.ext.event;

/**
 * Refused: the user may not read the feature (attribute or relation) of the object.
 */
public class MDFRefusedFeatureAccessAction extends MDFRefusedActionEvent {

	private static final long serialVersionUID = 1L;

	private final String _featureName;

	/**
	 * @param source the object whose feature was concerned
	 * @param featureName the name of the feature
	 */
	public MDFRefusedFeatureAccessAction(Object source, String featureName) {
		super(source);
		_featureName = featureName;
	}

	@Override
	public String toString() {
		// Appends a dot and the feature name, so feature "name" adds ".name"; a null name prints
		// as ".null".
		return super.toString() + "." + _featureName;
	}
}
