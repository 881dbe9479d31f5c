/*
 * Tests of the delta model jobs on MOF model repositories. Each repository is made by
 * newRepository and filled with classes that carry a UUID and an XMI id. A delta model is attached
 * with registerDelta before the changes it should see, and is then queried or converted to binary
 * wrappers. MDFDeltaModelBinaryTransformation.revert applies a wrapper to a second repository. The
 * helpers record, apply and mofClass hold that order of calls in one place. Other tests drive the
 * UUID map, the lock, the merge analyser, the verifier and the per-delta support class directly.
 */
package vellavex.mdf.mdfdeltamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;

import javax.jmi.model.MofClass;
import javax.jmi.model.VisibilityKindEnum;

import org.junit.ClassRule;
import org.junit.Test;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;
import vellavex.deltamodel.DeltaModelMergeResult;
import vellavex.deltamodel.DeltaModelMergeResult.MergeStatus;
import vellavex.deltamodel.data.BinaryModelWrapper;
import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.deltamodel.io.IBinaryWriter;
import vellavex.mdf.mdfdeltamodel.listener.MDFDeltamodelListener;
import vellavex.mdf.xmisynchronize.XmiTestModel;
import vellavex.mdf.xmisynchronize.XmiTestPlatform;
import vellavex.mm.impl.m2m.rm3.core.IOutermostPackage;
import vellavex.mmregistry.MetamodelIdentifier;
import vellavex.modelbridge.MDFRepositoryBridge;

/**
 * The delta model jobs on the MOF model repository: recording the changes of a repository (the
 * delta model listener and the plain recorder), converting the delta model (or a whole repository)
 * to its binary form and applying that to a second repository, and the merge analysis of a binary
 * delta model.
 */
public class MDFDeltaModelJobsTest {

	/**
	 * One XmiTestPlatform is set up for the whole class and shared by every test.
	 */
	@ClassRule
	public static final XmiTestPlatform PLATFORM = new XmiTestPlatform();

	/**
	 * Every test repository is passed to a new MDFRepositoryBridge, whose reference is not kept.
	 */
	static MOFModelPackageImpl newRepository() {
		MOFModelPackageImpl repository = new MOFModelPackageImpl();
		new MDFRepositoryBridge(repository);
		return repository;
	}

	/**
	 * A class with a UUID and an XMI id, as objects of a stored model have them.
	 */
	static MofClass mofClass(MOFModelPackageImpl repository, String name, String uuid) {
		// The annotation is "the class " plus the name, which the binary round trip checks later.
		MofClass mofClass = repository.getMofClass().createMofClass(name, "the class " + name, false, false, false,
				VisibilityKindEnum.PUBLIC_VIS, false);
		// The UUID is set first and an XMI id is generated next, so every object made here has
		// both identities.
		mofClass.setUUID(uuid);
		((MDFObjectImpl) mofClass).mdfGenXmiId();
		return mofClass;
	}

	/**
	 * Only changes made after this registration under the key "delta" reach the returned delta
	 * model.
	 */
	static MDFDeltamodel record(MOFModelPackageImpl repository) {
		MDFDeltamodel deltaModel = new MDFDeltamodel();
		repository.registerDelta("delta", new MDFDeltamodelListener(deltaModel), false);
		return deltaModel;
	}

	/**
	 * Converts the delta model against its source repository, takes only the first binary wrapper,
	 * and reverts it into the target with an empty map and a null last argument.
	 */
	static DeltaModelMergeResult<MDFDeltamodel> apply(MDFDeltamodel deltaModel, MOFModelPackageImpl from, MOFModelPackageImpl to) {
		IBinaryModelWrapper binary = deltaModel.convertToBinaryModelWrapper(from).iterator().next();
		return new MDFDeltaModelBinaryTransformation().revert(binary, to, new HashMap<String, String>(), null);
	}

	@Test
	public void listenerRecordsCreatedRemovedAndChangedUuidObjects() {
		MOFModelPackageImpl repository = newRepository();
		// Kept and Removed exist before recording starts, so neither may appear among the created
		// objects.
		MofClass kept = mofClass(repository, "Kept", "c1|kept#1");
		MofClass removed = mofClass(repository, "Removed", "c1|removed#1");
		String removedXmiId = removed.getXMIID();
		MDFDeltamodel deltaModel = record(repository);

		// Created after registration, so its UUID is the only one expected in the created set.
		MofClass created = mofClass(repository, "Created", "c1|created#1");
		removed.refDelete();
		((MDFObjectImpl) kept).mdfInternalSetUUID("c1|kept#2");

		assertEquals(Collections.singleton(created.getUUID()), deltaModel.getUUIDsOfCreatedObjects());
		assertEquals(Collections.singleton("c1|removed#1"), deltaModel.getUUIDToRemovedObjectData().keySet());
		// The recorded data of a removed object keeps the XMI id it had before the deletion.
		assertEquals(removedXmiId, deltaModel.getObjectDataForRemovedObject("c1|removed#1").getXmiid());
		assertEquals(Collections.singleton("c1|kept#2"), deltaModel.getUUIDsOfChangedObjects());
		// The changed-UUID map goes from old to new: "c1|kept#1" maps to "c1|kept#2".
		assertEquals(Collections.singletonMap("c1|kept#1", "c1|kept#2"), deltaModel.getChangedUUIDMap());
	}

	@Test
	public void recorderRecordsCreatedAndRemovedObjects() {
		MOFModelPackageImpl repository = newRepository();
		MDFDeltaRecorder recorder = new MDFDeltaRecorder();
		// The plain recorder is registered under its own key, with the same third argument as the
		// delta listener.
		repository.registerDelta("recorder", recorder, false);

		// Both classes are made after registration, yet "c1|removed#1" is deleted again, so it is
		// expected only in the removed data and not in the created set.
		mofClass(repository, "Created", "c1|created#1");
		MofClass removed = mofClass(repository, "Removed", "c1|removed#1");
		removed.refDelete();

		assertEquals(Collections.singleton("c1|created#1"), recorder.getUUIDsOfCreatedObjects());
		assertEquals("c1|removed#1", recorder.getUUIDToRemovedObjectData().get("c1|removed#1").getUuid());
	}

	@Test
	public void binaryDeltaModelRecreatesTheObjectsInAnotherRepository() {
		MOFModelPackageImpl repository = newRepository();
		// Recording starts before Person exists, so its later abstract and visibility changes must
		// travel with the created object.
		MDFDeltamodel deltaModel = record(repository);
		MofClass person = mofClass(repository, "Person", "c1|person#1");
		person.setAbstract(true);
		person.setVisibility(VisibilityKindEnum.PROTECTED_VIS);
		MOFModelPackageImpl second = newRepository();

		DeltaModelMergeResult<MDFDeltamodel> result = apply(deltaModel, repository, second);

		assertEquals(MergeStatus.MERGE_SUCCESS, result.getMergeStatus());
		// The copy is found by UUID in the second repository, and its XMI id must equal the
		// source's.
		MofClass copy = (MofClass) second.getElementByUUID("c1|person#1");
		assertEquals(person.getXMIID(), copy.getXMIID());
		assertEquals("Person", copy.getName());
		assertEquals("the class Person", copy.getAnnotation());
		assertTrue(copy.isAbstract());
		assertEquals(VisibilityKindEnum.PROTECTED_VIS, copy.getVisibility());
		// The merge result carries its own delta model, which lists the person as created in the
		// target.
		assertEquals(Collections.singleton("c1|person#1"), result.getDeltaModel().getUUIDsOfCreatedObjects());
	}

	@Test
	public void wholeRepositoryConvertsToABinaryModel() {
		MOFModelPackageImpl repository = newRepository();
		mofClass(repository, "Person", "c1|person#1");
		mofClass(repository, "Animal", "c1|animal#1");
		MOFModelPackageImpl second = newRepository();

		// The whole repository is converted without any recorded delta, and every loaded UUID must
		// reach the second repository.
		IBinaryModelWrapper binary = MDFDeltaModelHelper.createDeltaModelFromMDF(repository);
		DeltaModelMergeResult<MDFDeltamodel> result = new MDFDeltaModelBinaryTransformation().revert(binary, second,
				new HashMap<String, String>(), null);

		assertEquals(MergeStatus.MERGE_SUCCESS, result.getMergeStatus());
		assertEquals(repository.getLoadedUUID2MDFObject().keySet(), second.getLoadedUUID2MDFObject().keySet());
		assertEquals("Animal", ((MofClass) second.getElementByUUID("c1|animal#1")).getName());
	}

	/** The repository comes from the model bridge factory that the host program hands in. */
	@Test
	public void binaryModelIsRevertedIntoANewRepositoryOfItsMetamodelOrFails() throws Exception {
		MOFModelPackageImpl repository = newRepository();
		mofClass(repository, "Person", "c1|person#1");
		// The metamodel is named by the test model's name and version.
		MetamodelIdentifier metamodel = new MetamodelIdentifier(XmiTestModel.NAME, XmiTestModel.VERSION);

		IOutermostPackage<MDFObject> copy = MDFDeltaModelHelper
				.createMDFFromDeltaModel(MDFDeltaModelHelper.createDeltaModelFromMDF(repository), metamodel);

		assertEquals("Person", ((MofClass) ((MDFOutermostPackage) copy).getElementByUUID("c1|person#1")).getName());
		try {
			BinaryModelWrapper unknownClass = new BinaryModelWrapper();
			IBinaryWriter writer = unknownClass.createWriter();
			// The object's class name is one the metamodel lacks.
			writer.fillObjectInfo("NoSuchClass", "x1", "c1|nothing#1", -7, 0, 0, 0, 0, 0);
			writer.finish();
			// Any RuntimeException from this call passes the test; its message is not checked.
			MDFDeltaModelHelper.createMDFFromDeltaModel(unknownClass, metamodel);
			fail("reverted an object of a class the metamodel lacks");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void mergeAnalyserMarksChangedObjectsOfMandatoryTypesToBeAdded() throws Exception {
		MOFModelPackageImpl repository = newRepository();
		MofClass person = mofClass(repository, "Person", "c1|person#1");
		MDFDeltamodel deltaModel = new MDFDeltamodel();
		// Person is marked as changed, not created, before conversion.
		deltaModel.addToChangedObjectsCollection(person.getUUID());
		IBinaryModelWrapper binary = deltaModel.convertToBinaryModelWrapper(repository).iterator().next();

		// The target is a new, empty repository and the set holds the lowercase qualified name of
		// MofClass; the test expects the changed person's XMI id in the add-instead-of-change
		// list.
		MDFDeltaMergeAnalyser analyser = new MDFDeltaMergeAnalyser(binary, newRepository(),
				Collections.singleton("javax.jmi.model.mofclass"));
		try {
			analyser.analyseCompositeRelations();
			assertEquals(Collections.singletonList(person.getXMIID()), analyser.getAddInsteadOfChange());
		} finally {
			// finish runs in a finally block so the analyser is closed even when the assertion
			// fails.
			analyser.finish();
		}
	}

	@Test
	public void authChangeSupportCapturesDeltasAndRestoresTheLatestOne() {
		MOFModelPackageImpl repository = newRepository();
		MDFDeltaModelAuthChangeSupport deltaModel = new MDFDeltaModelAuthChangeSupport();
		repository.registerDelta("delta", new MDFDeltamodelListener(deltaModel), false);
		mofClass(repository, "First", "c1|first#1");
		// startNewDelta begins a second delta, so First and Second fall into separate deltas.
		deltaModel.startNewDelta(repository);
		mofClass(repository, "Second", "c1|second#1");

		assertEquals(new HashSet<String>(Arrays.asList("c1|first#1", "c1|second#1")), deltaModel.getUUIDsOfCreatedObjects());
		// Both UUIDs are reported together, while conversion gives one binary wrapper per delta,
		// here 2.
		assertEquals(2, deltaModel.convertToBinaryModelWrapper(repository).size());

		// Dropping the latest delta removes Second, leaving one created UUID and one wrapper.
		deltaModel.deleteLatestDelta();
		assertEquals(Collections.singleton("c1|first#1"), deltaModel.getUUIDsOfCreatedObjects());
		assertEquals(1, deltaModel.convertToBinaryModelWrapper(repository).size());
	}

	@Test
	public void aUuidChangedTwiceIsMappedFromTheFirstToTheLastOnly() {
		MDFDeltamodel deltaModel = new MDFDeltamodel();

		// A chain a#1 to a#2 to a#3 collapses to a single entry from the first UUID to the last,
		// with the reverse map built the same way.
		deltaModel.addChangedUUIDMap("c1|a#1", "c1|a#2");
		deltaModel.addChangedUUIDMap("c1|a#2", "c1|a#3");

		assertEquals(Collections.singletonMap("c1|a#1", "c1|a#3"), deltaModel.getChangedUUIDMap());
		assertEquals(Collections.singletonMap("c1|a#3", "c1|a#1"), deltaModel.getChangedUUIDMapNewToOld());
		// The intermediate UUID a#2 is not treated as a created object.
		assertFalse(deltaModel.containsCreated("c1|a#2"));
	}

	/**
	 * The timeout stops the test if taking the lock never returns.
	 */
	@Test(timeout = 10000)
	public void theThreadHoldingTheLockRecordsChangedObjects() throws Exception {
		final MDFDeltamodel deltaModel = new MDFDeltamodel();

		// The callable adds a changed UUID while the delta model's lock is held, and the change
		// must be visible after the call returns.
		deltaModel.runWithLockedDeltaModel(new Callable<Void>() {
			@Override
			public Void call() {
				deltaModel.addToChangedObjectsCollection("c1|changed#1");
				return null;
			}
		});

		assertEquals(Collections.singleton("c1|changed#1"), deltaModel.getUUIDsOfChangedObjects());
	}

	@Test
	public void verifierDropsTheRemovalOfAnObjectThatIsBackInTheModel() {
		MOFModelPackageImpl repository = newRepository();
		MofClass removed = mofClass(repository, "Removed", "c1|removed#1");
		String xmiId = removed.getXMIID();
		MDFDeltamodel deltaModel = record(repository);
		// The object is deleted and then made again with the same UUID and its old XMI id, so it
		// is back in the model.
		removed.refDelete();
		((MDFObjectImpl) mofClass(repository, "Removed", "c1|removed#1")).mdfInternalSetXmiId(xmiId);

		// The delta model is used through its IDeltaModelVerifier interface.
		IDeltaModelVerifier verifier = deltaModel;
		// Verifying against the repository drops the recorded removal, because the object exists
		// there again.
		verifier.verifyWithCacheModel(repository);

		assertTrue(deltaModel.getUUIDToRemovedObjectData().isEmpty());
	}
}
