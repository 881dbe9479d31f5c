package ru.jallezo.mdf.ownership;

/**
 * What the lookup of an ownership-defining artifact is told about the artifact asked for.
 */
public interface IOwnershipDefiningInformation {

	/**
	 * True if the artifact may be a new one that is not yet placed in the model.
	 */
	boolean isPotentialNewArtifact();
}
