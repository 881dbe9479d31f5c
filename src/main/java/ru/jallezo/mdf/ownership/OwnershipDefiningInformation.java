/*
 * Carries one flag, set at construction and only readable afterwards, telling whether the artifact
 * may be new.
 */
package ru.jallezo.mdf.ownership;

public class OwnershipDefiningInformation implements
		IOwnershipDefiningInformation {

	private boolean potentialNewArtifact;

	public OwnershipDefiningInformation(boolean potentialNewArtifact) {
		super();
		this.potentialNewArtifact = potentialNewArtifact;
	}

	public boolean isPotentialNewArtifact() {
		return potentialNewArtifact;
	}
}
