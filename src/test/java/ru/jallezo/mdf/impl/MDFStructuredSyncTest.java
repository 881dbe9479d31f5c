/*
 * Registers a checker with the OSGi test platform, creates two MOF classes in a fresh repository,
 * and records one changed relation between them under the sync identifier "layout" inside an
 * operation. The checker's artifact set is a lambda that appends to a local list, so after the
 * operation finishes the list shows which artifacts were handed over and in what order.
 */
package ru.jallezo.mdf.impl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.jmi.model.MofClass;
import javax.jmi.model.VisibilityKindEnum;

import org.junit.Rule;
import org.junit.Test;

import ru.jallezo.mdf.ext.IMDFStructuredSyncChecker;
import ru.jallezo.mdf.ext.IMDFStructuredSyncCheckerArtifactSet;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;
import vellavex.mdf.OsgiTestPlatform;

/**
 * The structured sync checks: the host program hands in its checkers through OSGi; when the
 * outermost operation ends, a checker gets the artifacts whose relations its sync watches changed.
 */
public class MDFStructuredSyncTest {

	/**
	 * The rule sets up the OSGi platform for the test, so the checker registered below can be
	 * found through it.
	 */
	@Rule
	public final OsgiTestPlatform platform = new OsgiTestPlatform();

	@Test
	public void theCheckerOfASyncChecksTheArtifactsWhoseRelationsChanged() {
		final List<MDFObject> checked = new ArrayList<MDFObject>();
		platform.register(IMDFStructuredSyncChecker.class, new IMDFStructuredSyncChecker() {
			public IMDFStructuredSyncCheckerArtifactSet createArtifactSet() {
				return artifacts -> checked.addAll(artifacts);
			}
			// Matches the identifier passed to registerStructuredSyncChangedArtifact, which ties
			// this checker to that change.
			public String getStructuredSyncIdentifier() {
				return "layout";
			}
			public void checkArtifactSet(IMDFStructuredSyncCheckerArtifactSet artifactSet) {
			}
			public void checkArtifactSet(IMDFStructuredSyncCheckerArtifactSet artifactSet, Collection<String> modifiedModule) {
			}
			public void checkOutermostPackage(MDFOutermostPackage repository) {
			}
			public boolean denyCloneExternalRelation(MDFObject object, MDFRelationInfo relationInfo, String relationProperties) {
				return false;
			}
		});
		MOFModelPackageImpl repository = new MOFModelPackageImpl();
		MofClass person = repository.getMofClass().createMofClass("Person", null, false, false, false,
				VisibilityKindEnum.PUBLIC_VIS, false);
		MofClass dog = repository.getMofClass().createMofClass("Dog", null, false, false, false,
				VisibilityKindEnum.PUBLIC_VIS, false);

		// The change is recorded between operationStarted and operationFinished, and the artifacts
		// are checked when the operation finishes.
		repository.operationStarted();
		repository.registerStructuredSyncChangedArtifact((MDFObject) person, "owner", dog, "pets", "layout");
		repository.operationFinished();

		// Expects person first and then dog, the two ends in the order they were passed.
		assertEquals(Arrays.asList(person, dog), checked);
	}
}
