package ru.jallezo.mdf.ext;

/**
 * The set of artifacts that one structured sync checker collects (IMDFStructuredSyncChecker
 * #createArtifactSet) and then checks (IMDFStructuredSyncChecker#checkArtifactSet). Its content
 * is the checker's own business.
 */
public interface IMDFStructuredSyncCheckerArtifactSet
{
}
