/*
 * Declares a structured-sync checker with an identifier that builds and checks artifact sets,
 * optionally together with modified module names, checks whole outermost packages, and can veto
 * cloning an external relation.
 */
package ru.jallezo.mdf.ext;

import java.util.Collection;

import ru.jallezo.mdf.impl.MDFRelationInfo;

public interface IMDFStructuredSyncChecker
{
	public IMDFStructuredSyncCheckerArtifactSet createArtifactSet();
	public String getStructuredSyncIdentifier();
	public void checkArtifactSet(IMDFStructuredSyncCheckerArtifactSet artifactSet);
	public void checkArtifactSet(IMDFStructuredSyncCheckerArtifactSet artifactSet, Collection<String> modifiedModule);
	public void checkOutermostPackage(MDFOutermostPackage repository);
	public boolean denyCloneExternalRelation(MDFObject object, MDFRelationInfo relationInfo, String relationProperties);
}
