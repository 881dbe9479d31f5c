package ru.jallezo.mdf.ext;

import java.util.Collection;

/**
 * The set of artifacts that one structured sync checker collects (IMDFStructuredSyncChecker
 * #createArtifactSet) and then checks (IMDFStructuredSyncChecker#checkArtifactSet). The
 * repository adds the artifacts whose watched relations changed; how they are checked is the
 * checker's own business.
 */
public interface IMDFStructuredSyncCheckerArtifactSet
{
	public void addArtifacts(Collection<MDFObject> artifacts);
}
