/*
 * Tests applying a recorded delta of a source repository to a target repository. sameClassesInBoth
 * first gives both repositories the same classes by applying an initial delta, then starts a new
 * recording. Each test then changes the source and applies the delta. It checks the merge status,
 * the target objects and what the delta model reports. Two tests call the binary transformation's
 * revert directly: for a changed object the target lacks, and for an empty binary model.
 */
package vellavex.mdf.mdfdeltamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static vellavex.mdf.mdfdeltamodel.MDFDeltaModelJobsTest.apply;
import static vellavex.mdf.mdfdeltamodel.MDFDeltaModelJobsTest.mofClass;
import static vellavex.mdf.mdfdeltamodel.MDFDeltaModelJobsTest.newRepository;
import static vellavex.mdf.mdfdeltamodel.MDFDeltaModelJobsTest.record;

import java.util.Collections;
import java.util.HashMap;

import javax.jmi.model.MofClass;

import org.junit.Test;

import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;
import vellavex.deltamodel.DeltaModelMergeResult;
import vellavex.deltamodel.DeltaModelMergeResult.MergeStatus;
import vellavex.deltamodel.data.BinaryModelWrapper;
import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.mdf.mdfdeltamodel.MDFDeltaModelBinaryTransformation.RevertEnvironment;

/**
 * How a binary delta model changes the repository it is applied to: removed objects, changed
 * UUIDs, changed objects, objects renamed before the conversion, changed objects the target does
 * not know, and an empty delta.
 */
public class MDFDeltaModelBinaryTransformationTest {

	/**
	 * Fresh source and target repositories for each test.
	 */
	private final MOFModelPackageImpl source = newRepository();
	private final MOFModelPackageImpl target = newRepository();

	/**
	 * Gives both repositories the classes with these UUIDs (named after them) and starts recording
	 * the changes of the source.
	 */
	private MDFDeltamodel sameClassesInBoth(String... uuids) {
		// The initial recording covers the creation of the classes, each named after its UUID.
		// Applying it must succeed so the target holds the same objects.
		MDFDeltamodel initial = record(source);
		for (String uuid : uuids) {
			mofClass(source, uuid, uuid);
		}
		assertEquals(MergeStatus.MERGE_SUCCESS, apply(initial, source, target).getMergeStatus());
		// Deregisters the recording named "delta" before a new one starts, so the returned delta
		// holds only the changes the test makes afterwards.
		source.deregisterDelta("delta", false);
		return record(source);
	}

	@Test
	public void removedObjectIsDeletedInTheTarget() {
		MDFDeltamodel deltaModel = sameClassesInBoth("c1|kept#1", "c1|removed#1");
		// The target object is kept so the test can check it was removed rather than only
		// unreachable by UUID.
		MofClass removedInTarget = (MofClass) target.getElementByUUID("c1|removed#1");

		source.getElementByUUID("c1|removed#1").refDelete();
		DeltaModelMergeResult<MDFDeltamodel> result = apply(deltaModel, source, target);

		assertEquals(MergeStatus.MERGE_SUCCESS, result.getMergeStatus());
		assertTrue(removedInTarget.refIsRemoved());
		assertNull(target.getElementByUUID("c1|removed#1"));
		assertEquals("c1|kept#1", ((MofClass) target.getElementByUUID("c1|kept#1")).getName());
		// The delta reports the removed object's data under its old UUID and nothing else.
		assertEquals(Collections.singleton("c1|removed#1"), result.getDeltaModel().getUUIDToRemovedObjectData().keySet());
	}

	@Test
	public void changedUuidIsTakenOverByTheTargetObject() {
		MDFDeltamodel deltaModel = sameClassesInBoth("c1|plant#1");
		MofClass plantInTarget = (MofClass) target.getElementByUUID("c1|plant#1");

		((MDFObjectImpl) source.getElementByUUID("c1|plant#1")).mdfInternalSetUUID("c1|plant#2");
		DeltaModelMergeResult<MDFDeltamodel> result = apply(deltaModel, source, target);

		assertEquals(MergeStatus.MERGE_SUCCESS, result.getMergeStatus());
		assertSame(plantInTarget, target.getElementByUUID("c1|plant#2"));
		assertNull(target.getElementByUUID("c1|plant#1"));
		assertEquals(Collections.singletonMap("c1|plant#1", "c1|plant#2"), result.getDeltaModel().getChangedUUIDMap());
	}

	@Test
	public void changedObjectTakesOverTheNewValues() {
		MDFDeltamodel deltaModel = sameClassesInBoth("c1|person#1");
		MofClass personInTarget = (MofClass) target.getElementByUUID("c1|person#1");

		MofClass person = (MofClass) source.getElementByUUID("c1|person#1");
		person.setName("Human");
		person.setAnnotation("a human");
		// The test marks the object as changed itself before applying.
		deltaModel.addToChangedObjectsCollection(person.getUUID());
		DeltaModelMergeResult<MDFDeltamodel> result = apply(deltaModel, source, target);

		assertEquals(MergeStatus.MERGE_SUCCESS, result.getMergeStatus());
		assertEquals("Human", personInTarget.getName());
		assertEquals("a human", personInTarget.getAnnotation());
		assertEquals(Collections.singleton("c1|person#1"), result.getDeltaModel().getUUIDsOfChangedObjects());
	}

	@Test
	public void objectRenamedAfterItsCreationArrivesAsCreatedUnderItsNewUuid() {
		MDFDeltamodel deltaModel = record(source);
		// Created and then given a new UUID within the same recording.
		MofClass created = mofClass(source, "Created", "c1|created#1");
		((MDFObjectImpl) created).mdfInternalSetUUID("c1|created#2");

		DeltaModelMergeResult<MDFDeltamodel> result = apply(deltaModel, source, target);

		assertEquals(MergeStatus.MERGE_SUCCESS, result.getMergeStatus());
		assertEquals("Created", ((MofClass) target.getElementByUUID("c1|created#2")).getName());
		assertNull(target.getElementByUUID("c1|created#1"));
		// The target knows the object only under the new UUID, and the delta lists it as created
		// under that UUID.
		assertEquals(Collections.singleton("c1|created#2"), result.getDeltaModel().getUUIDsOfCreatedObjects());
	}

	@Test
	public void changedObjectUnknownToTheTargetIsAddedOnlyWhenItsTypeIsMandatory() {
		MofClass person = mofClass(source, "Person", "c1|person#1");
		MDFDeltamodel deltaModel = new MDFDeltamodel();
		deltaModel.addToChangedObjectsCollection(person.getUUID());
		// A delta that only lists a changed object, converted to binary form; the first wrapper is
		// used.
		IBinaryModelWrapper binary = deltaModel.convertToBinaryModelWrapper(source).iterator().next();

		// With an empty UUID map and a null environment, the object unknown to the target is not
		// added.
		new MDFDeltaModelBinaryTransformation().revert(binary, target, new HashMap<String, String>(), null);
		assertNull(target.getElementByUUID("c1|person#1"));

		RevertEnvironment environment = RevertEnvironment.createDefaultRevertEnvironment();
		// With "javax.jmi.model.mofclass" as a mandatory type, the same binary model creates the
		// object in the target with its name.
		environment.setMandatoryTypes(Collections.singleton("javax.jmi.model.mofclass"));
		DeltaModelMergeResult<MDFDeltamodel> result = new MDFDeltaModelBinaryTransformation().revert(binary, target, environment);
		assertEquals(MergeStatus.MERGE_SUCCESS, result.getMergeStatus());
		assertEquals("Person", ((MofClass) target.getElementByUUID("c1|person#1")).getName());
	}

	@Test
	public void emptyBinaryModelIsNotMerged() {
		// A wrapper with no content is not merged, whatever the target.
		DeltaModelMergeResult<MDFDeltamodel> result = new MDFDeltaModelBinaryTransformation().revert(new BinaryModelWrapper(), target,
				new HashMap<String, String>(), null);

		assertEquals(MergeStatus.EMPTY_BINARY_MODEL_MERGE_NOT_EXECUTED, result.getMergeStatus());
	}
}
