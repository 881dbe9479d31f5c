package vellavex.mdf.bridge;

/**
 * Detailed result of a model transformation step of a model bridge.
 */
public interface IModelTransformationDetailResult {

	/**
	 * Outcome of a single transformation step, e.g. creating a relation.
	 */
	public enum DETAILEDTRANSFORMATIONRESULTKIND {
		/** The step was carried out. */
		OK,
		/** The step failed. */
		ERROR;
	}
}
