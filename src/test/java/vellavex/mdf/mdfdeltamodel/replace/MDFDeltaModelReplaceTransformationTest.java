/*
 * Exercises the transformation that turns a subtree into a binary model and reverts it into a
 * target, together with the relation deletion handler, the reuse from the history and the merge
 * analyser. Every repository comes from the generated reuse metamodel and gets a repository
 * bridge. modelWithUnit builds a Model holding unit u1 with a name and one child unit, and each
 * unit carries its own Trace. The replace helper first serializes the version and then reverts
 * that binary model onto the target. The analyser test runs inside try/finally so that finish is
 * always called.
 */
package vellavex.mdf.mdfdeltamodel.replace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.generator.GeneratedRepository;
import ru.jallezo.mdf.generator.GeneratedRepository.ReuseTest;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import vellavex.deltamodel.ObjectData;
import vellavex.deltamodel.data.BinaryModelWrapper;
import vellavex.deltamodel.data.IBinaryModelWrapper;
import vellavex.mdf.OsgiTestPlatform;
import vellavex.mdf.mdfdeltamodel.MDFDeltaMergeAnalyser;
import vellavex.mdf.mdfdeltamodel.MDFDeltamodel;
import vellavex.mm.impl.m2m.rm3.core.IOutermostPackage;
import vellavex.modelbridge.MDFRepositoryBridge;
import vellavex.utilities.status.IResultStatus;

/**
 * Replacing a composite subtree by its version from another repository (the history), on
 * repositories generated with container support from reuse.xmi: the unit u1 of the model holds
 * other units. The transformation runs in the host platform, as in the program.
 */
public class MDFDeltaModelReplaceTransformationTest extends ReuseTest {

	/**
	 * A static class rule, so one platform serves every test of the class.
	 */
	@ClassRule
	public static OsgiTestPlatform platform = new OsgiTestPlatform();

	/** A repository (with its bridge) holding a model with the unit u1 named name, containing the unit child. */
	private static MDFObject modelWithUnit(String unitContext, String name, String child) throws Exception {
		// The bridge is created right after the repository and is not kept in a variable; only its
		// construction is needed here.
		MDFOutermostPackage repository = generated.newRepository();
		new MDFRepositoryBridge(repository);
		MDFObject model = create(repository, "Model", "M|*model");
		// The UUID of u1 is the context argument joined with |*u1, so two calls can put u1 in the
		// same context or in different ones; the tests use U1 against U1 and OTHER against U1.
		MDFObject unit = unit(model, unitContext + "|*u1");
		unit.refSetValue("name", name);
		// The child's UUID starts with its name in capitals, so for u2 this gives U2|*u2, and the
		// tests later expect the type UUID u2 for that child.
		unit(unit, child.toUpperCase() + "|*" + child);
		// Returns the unit, not the model, because callers use it as the subtree to replace or to
		// serialize.
		return unit;
	}

	private static MDFObject create(MDFOutermostPackage repository, String className, String uuid) {
		// The XMI id is generated right after creation, before any reference to the object is set.
		MDFObject object = GeneratedRepository.create(repository, className, uuid);
		((MDFObjectImpl) object).mdfGenXmiId();
		return object;
	}

	/**
	 * Creates a unit in holder's repository and adds it to holder's containedUnit; the annotation
	 * covers the unchecked cast of that collection.
	 */
	@SuppressWarnings("unchecked")
	private static MDFObject unit(MDFObject holder, String uuid) {
		MDFObject unit = create(holder.mdfGetOutermostPackage(), "Unit", uuid);
		((Collection<Object>) holder.refGetValue("containedUnit")).add(unit);
		// Each unit gets its own Trace whose UUID is trace- plus the unit UUID; the first test
		// expects a replaced child and its Trace to end up in the same container.
		unit.refSetValue("traceAssignment", create(holder.mdfGetOutermostPackage(), "Trace", "trace-" + uuid));
		return unit;
	}

	/**
	 * Copies containedUnit into a new list, so the result can be indexed and still holds the old
	 * children after the repository changes.
	 */
	private static List<MDFObject> children(MDFObject unit) {
		List<MDFObject> result = new ArrayList<MDFObject>();
		for (Object child : (Collection<?>) unit.refGetValue("containedUnit")) {
			result.add((MDFObject) child);
		}
		return result;
	}

	/**
	 * Serializes version with the flag true, keeps the first value of the returned pair and
	 * reverts that binary model onto target within target's repository; the returned status tells
	 * whether the revert succeeded.
	 */
	private static IResultStatus<Object> replace(MDFObject target, MDFObject version) {
		BinaryModelWrapper binary = MDFDeltaModelReplaceTransformationWrapper
				.createBinaryModelWrapperOfSubModelRegardingTypeOfEnds(version, true).getValue1();
		return MDFDeltaModelReplaceTransformationWrapper.revert(binary,
				(IOutermostPackage<MDFObject>) target.mdfGetOutermostPackage(), target);
	}

	@Test
	public void subtreeIsReplacedByItsVersionFromTheHistory() throws Exception {
		// Both sides use context U1 but differ in name (old against new) and child (u2 against
		// u3); after replacing, target should carry the history's name and child and keep its own
		// UUID U1|*u1.
		MDFObject history = modelWithUnit("U1", "old", "u2");
		MDFObject target = modelWithUnit("U1", "new", "u3");
		MDFObject u3 = children(target).get(0);

		IResultStatus<Object> status = replace(target, history);

		assertTrue(status.getMessage(), status.isOK());
		assertEquals("old", target.refGetValue("name"));
		assertEquals("U1|*u1", target.getUUID());
		// The former child u3 is removed rather than kept beside the new child, so exactly one
		// child remains.
		assertTrue(u3.refIsRemoved());
		List<MDFObject> children = children(target);
		assertEquals(1, children.size());
		assertEquals("u2", children.get(0).mdfGetTypeUUID());
		assertSame(children.get(0).mdfGetMDFContainer(),
				((MDFObject) children.get(0).refGetValue("traceAssignment")).mdfGetMDFContainer());
	}

	@Test
	public void versionOfAReuseUnitInAnotherContextIsRefused() throws Exception {
		// The history's u1 lies in context OTHER while the target's lies in U1, so the revert must
		// fail with this message and leave the name and the child untouched.
		MDFObject history = modelWithUnit("OTHER", "old", "u2");
		MDFObject target = modelWithUnit("U1", "new", "u3");

		IResultStatus<Object> status = replace(target, history);

		assertFalse(status.isOK());
		assertEquals("The reuse unit could not be updated", status.getMessage());
		assertEquals("new", target.refGetValue("name"));
		assertFalse(children(target).get(0).refIsRemoved());
	}

	@Test
	public void deleteDeletedRelationsRemovesTargetsTheBaseObjectHasNot() throws Exception {
		// The unit now holds two children, u2 as kept and u4, plus its own Trace.
		MDFObject unit = modelWithUnit("U1", "new", "u2");
		MDFObject kept = children(unit).get(0);
		unit(unit, "U4|*u4");
		// The base names only kept as target of containedUnit, so the handler deletes every other
		// containedUnit target of unit, and the Trace in traceAssignment is expected to be cleared
		// as well.
		MDFReplaceTransformationRelationWrapper base = new MDFReplaceTransformationRelationWrapper(unit, "containedUnit", kept);

		DeleteDeletedRelationsHandler.deleteDeletedRelations(Collections.singleton(base), Collections.singleton(unit));

		assertEquals(Collections.singletonList(kept), children(unit));
		assertNull(unit.refGetValue("traceAssignment"));
	}

	@Test
	public void unitFromTheHistoryIsReusedBelowTheParent() throws Exception {
		MDFObject history = modelWithUnit("U1", "old", "u2");
		MDFOutermostPackage repository = generated.newRepository();
		new MDFRepositoryBridge(repository);
		// The parent is a unit without children in a fresh repository, while the history stays in
		// its own repository.
		MDFObject parent = unit(create(repository, "Model", "M|*model"), "U1|*p");
		BinaryModelWrapper binary = MDFDeltaModelReplaceTransformationWrapper
				.createBinaryModelWrapperOfSubModelRegardingTypeOfEnds(history, true).getValue1();

		// The transformation gets the target repository, the history's repository, the parent and
		// the history, and reverts the binary model below the parent.
		IResultStatus<Object> status = new ReuseFromHistoryMDFDeltaModelTransformation(repository, history.mdfGetOutermostPackage(), parent, history)
				.revert(binary, parent);

		assertTrue(status.getMessage(), status.isOK());
		List<MDFObject> children = children(parent);
		assertEquals(1, children.size());
		MDFObject reused = children.get(0);
		assertEquals("old", reused.refGetValue("name"));
		assertEquals("u1", reused.mdfGetTypeUUID());
		// The reused unit keeps the name old and the type UUID u1, but its UUID does not start
		// with U1| as the history's U1|*u1 does.
		assertFalse(reused.getUUID().startsWith("U1|"));
		assertEquals("u2", children(reused).get(0).mdfGetTypeUUID());
	}

	@Test
	public void mergeAnalyserAlsoAddsTheMissingParentOfAnAddedObject() throws Exception {
		MDFObject unit = modelWithUnit("U1", "new", "u2");
		MDFObject trace = (MDFObject) unit.refGetValue("traceAssignment");
		MDFDeltamodel deltaModel = new MDFDeltamodel();
		// Only the UUIDs of the changed objects are recorded: the unit, its Trace and its child
		// u2.
		deltaModel.addToChangedObjectsCollection(unit.getUUID());
		deltaModel.addToChangedObjectsCollection(trace.getUUID());
		deltaModel.addToChangedObjectsCollection(children(unit).get(0).getUUID());
		// the record of a removed object is passed over when the objects are read
		deltaModel.addToDeletedObjects(new ObjectData("U9|*u9", "removed"));
		// The first binary model built for the unit's repository is the one analysed.
		IBinaryModelWrapper binary = deltaModel.convertToBinaryModelWrapper(unit.mdfGetOutermostPackage()).iterator().next();
		MDFOutermostPackage second = generated.newRepository();
		new MDFRepositoryBridge(second);

		// The analyser compares against a second repository that is empty, with
		// example.reuse.trace as its only string entry.
		MDFDeltaMergeAnalyser analyser = new MDFDeltaMergeAnalyser(binary, (IOutermostPackage<MDFObject>) second,
				Collections.singleton("example.reuse.trace"));
		try {
			analyser.analyseCompositeRelations();
			// The second repository lacks them, so the unit and its Trace are expected as
			// additions, by XMI id, and only those two; the child does not appear.
			assertEquals(new HashSet<String>(Arrays.asList(trace.getXMIID(), unit.getXMIID())),
					new HashSet<String>(analyser.getAddInsteadOfChange()));
		} finally {
			// finish is called in finally, so it runs whether or not the assertion passes.
			analyser.finish();
		}
	}
}
