package vellavex.mdf.mdfdeltamodel.replace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.generator.GeneratedRepository;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import vellavex.deltamodel.data.BinaryModelWrapper;
import vellavex.mdf.OsgiTestPlatform;
import vellavex.mm.impl.m2m.rm3.core.IOutermostPackage;
import vellavex.modelbridge.MDFRepositoryBridge;
import vellavex.utilities.status.IResultStatus;

/**
 * Replacing a composite subtree by its version from another repository (the history), on
 * repositories generated with container support from reuse.xmi: the unit u1 of the model holds
 * other units. The transformation runs in the host platform, as in the program.
 */
public class MDFDeltaModelReplaceTransformationTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@ClassRule
	public static OsgiTestPlatform platform = new OsgiTestPlatform();

	private static GeneratedRepository generated;

	@BeforeClass
	public static void generate() throws Exception {
		generated = new GeneratedRepository(tmp.newFolder("reuse"), resource("reuse.xmi"), resource("reuse.properties"),
				"example.reuse.impl.ReusePackageImpl");
	}

	@AfterClass
	public static void close() throws Exception {
		if (generated != null) {
			generated.close();
		}
	}

	private static File resource(String name) throws Exception {
		return new File(MDFDeltaModelReplaceTransformationTest.class.getResource("/vellavex/mdf/reuseUnit/" + name).toURI());
	}

	/** A repository (with its bridge) holding a model with the unit u1 named name, containing the unit child. */
	private static MDFObject modelWithUnit(String unitContext, String name, String child) throws Exception {
		MDFOutermostPackage repository = generated.newRepository();
		new MDFRepositoryBridge(repository);
		MDFObject model = create(repository, "Model", "M|*model");
		MDFObject unit = unit(model, unitContext + "|*u1");
		unit.refSetValue("name", name);
		unit(unit, child.toUpperCase() + "|*" + child);
		return unit;
	}

	private static MDFObject create(MDFOutermostPackage repository, String className, String uuid) {
		MDFObject object = GeneratedRepository.create(repository, className, uuid);
		((MDFObjectImpl) object).mdfGenXmiId();
		return object;
	}

	@SuppressWarnings("unchecked")
	private static MDFObject unit(MDFObject holder, String uuid) {
		MDFObject unit = create(holder.mdfGetOutermostPackage(), "Unit", uuid);
		((Collection<Object>) holder.refGetValue("containedUnit")).add(unit);
		unit.refSetValue("traceAssignment", create(holder.mdfGetOutermostPackage(), "Trace", "trace-" + uuid));
		return unit;
	}

	private static List<MDFObject> children(MDFObject unit) {
		List<MDFObject> result = new ArrayList<MDFObject>();
		for (Object child : (Collection<?>) unit.refGetValue("containedUnit")) {
			result.add((MDFObject) child);
		}
		return result;
	}

	private static IResultStatus<Object> replace(MDFObject target, MDFObject version) {
		BinaryModelWrapper binary = MDFDeltaModelReplaceTransformationWrapper
				.createBinaryModelWrapperOfSubModelRegardingTypeOfEnds(version, true).getValue1();
		return MDFDeltaModelReplaceTransformationWrapper.revert(binary,
				(IOutermostPackage<MDFObject>) target.mdfGetOutermostPackage(), target);
	}

	@Test
	public void subtreeIsReplacedByItsVersionFromTheHistory() throws Exception {
		MDFObject history = modelWithUnit("U1", "old", "u2");
		MDFObject target = modelWithUnit("U1", "new", "u3");
		MDFObject u3 = children(target).get(0);

		IResultStatus<Object> status = replace(target, history);

		assertTrue(status.getMessage(), status.isOK());
		assertEquals("old", target.refGetValue("name"));
		assertEquals("U1|*u1", target.getUUID());
		assertTrue(u3.refIsRemoved());
		List<MDFObject> children = children(target);
		assertEquals(1, children.size());
		assertEquals("u2", children.get(0).mdfGetTypeUUID());
		assertSame(children.get(0).mdfGetMDFContainer(),
				((MDFObject) children.get(0).refGetValue("traceAssignment")).mdfGetMDFContainer());
	}

	@Test
	public void versionOfAReuseUnitInAnotherContextIsRefused() throws Exception {
		MDFObject history = modelWithUnit("OTHER", "old", "u2");
		MDFObject target = modelWithUnit("U1", "new", "u3");

		IResultStatus<Object> status = replace(target, history);

		assertFalse(status.isOK());
		assertEquals("The reuse unit could not be updated", status.getMessage());
		assertEquals("new", target.refGetValue("name"));
		assertFalse(children(target).get(0).refIsRemoved());
	}
}
