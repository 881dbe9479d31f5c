/*
 * Before each test, createModel builds in a fresh generated repository a Model that owns three
 * artifacts and the unit tree u1 with u2 inside it. The tests query MDFReuseUnitUtility for cores,
 * boundaries, owners and the units containing an artifact. They clone u1 into the model and check
 * three refusals: a core artifact added to a boundary, the cloning of a checked-out unit, and the
 * reuse of a unit as a container root. The last test generates a second repository from an edited
 * copy of reuse.xmi to check the wording of a refusal.
 */
package vellavex.mdf.reuseUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import com.elredor.generalStore.model.MDFReuseUnitConstraintViolationException;

import almeRel.ChangeTrackable;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFReuseUnit;
import ru.jallezo.mdf.ext.MDFReuseUnitBoundaryIntegrationOwner;
import ru.jallezo.mdf.ext.MDFReuseUnitCoreIntegrationOwner;
import ru.jallezo.mdf.generator.GeneratedRepository;
import ru.jallezo.mdf.generator.GeneratedRepository.ReuseTest;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import vellavex.modelbridge.MDFRepositoryBridge;

/**
 * Reuse units on a repository generated with container support from reuse.xmi: the unit u1 of
 * the model has the core a1, the boundary a2 and the contained unit u2 with the core a3. Its
 * clone is integrated into the model through a new core and a new boundary integration.
 */
public class ReuseUnitTest extends ReuseTest {

	/**
	 * All fields are set again by createModel before each test.
	 */
	private MDFOutermostPackageImpl repository;
	private MDFObject model;
	private MDFObject a1;
	private MDFObject a2;
	private MDFObject a3;
	private MDFReuseUnit u1;
	private MDFReuseUnit u2;

	/**
	 * Creates an object in the current repository and sets its name to its UUID, so every object
	 * built here has a name equal to its UUID.
	 */
	private MDFObject create(String className, String uuid) {
		MDFObject object = GeneratedRepository.create(repository, className, uuid);
		object.refSetValue("name", uuid);
		return object;
	}

	@SuppressWarnings("unchecked")
	private static void add(MDFObject owner, String reference, MDFObject element) {
		((Collection<Object>) owner.refGetValue(reference)).add(element);
	}

	/**
	 * Creates a unit below holder, gives it its own Trace and puts core into its core collection
	 * before returning it as a reuse unit.
	 */
	private MDFReuseUnit unit(MDFObject holder, String uuid, MDFObject core) {
		MDFObject unit = create("Unit", uuid);
		add(holder, "containedUnit", unit);
		unit.refSetValue("traceAssignment", create("Trace", "trace-" + uuid));
		add(unit, "core", core);
		return (MDFReuseUnit) unit;
	}

	@Before
	public void createModel() throws Exception {
		repository = generated.newRepository();
		model = create("Model", "M|*model");
		a1 = create("Artifact", "a1");
		a2 = create("Artifact", "a2");
		a3 = create("Artifact", "a3");
		for (MDFObject artifact : new MDFObject[] { a1, a2, a3 }) {
			// The model holds all three artifacts in artifact before any unit refers to them.
			add(model, "artifact", artifact);
		}
		u1 = unit(model, "u1", a1);
		add(u1, "boundary", a2);
		// u2 is nested in u1 and takes a3 as its core.
		u2 = unit(u1, "u2", a3);
	}

	/**
	 * Collects type UUIDs, so that cloned artifacts can be compared with a1, a2 and a3, whose type
	 * UUIDs equal their UUIDs.
	 */
	private static Set<String> typeUUIDs(Collection<? extends MDFObject> objects) {
		Set<String> result = new HashSet<String>();
		for (MDFObject object : objects) {
			result.add(object.mdfGetTypeUUID());
		}
		return result;
	}

	private static Set<Object> set(Object... objects) {
		return new HashSet<Object>(Arrays.asList(objects));
	}

	@Test
	public void reuseUnitCollectsItsCoreAndBoundaryAndItsCloneIsIntegrated() {
		// The complete core of u1 includes a3 from the nested u2, while its complete boundary
		// holds only a2; together they give all three.
		assertEquals(set(a1, a2, a3), MDFReuseUnitUtility.fetchCompleteCoreAndBoundary(u1));
		assertEquals(set(a1, a3), MDFReuseUnitUtility.fetchCompleteCore(u1));
		assertEquals(set(a2), MDFReuseUnitUtility.fetchCompleteBoundary(u1));

		MDFReuseUnit clone = u1.mdfCloneReuseUnit((MDFReuseUnitCoreIntegrationOwner) model,
				(MDFReuseUnitBoundaryIntegrationOwner) model, false);

		assertSame(u1, clone.mdfGetOriginReuseUnit());
		MDFReuseUnit clonedChild = clone.mdfGetContainedReuseUnits().iterator().next();
		assertSame(u2, clonedChild.mdfGetOriginReuseUnit());
		assertTrue(((MDFReuseUnitCoreIntegrationOwner) model).mdfGetCoreIntegrations().contains(clone.mdfGetCoreIntegration()));
		assertSame(clone, clone.mdfGetCoreIntegration().mdfGetAssignedReuseUnit());
		// The core integration lists artifacts with the type UUIDs a1 and a3, and the boundary
		// integration one with a2.
		assertEquals(set("a1", "a3"), typeUUIDs(clone.mdfGetCoreIntegration().mdfGetCoreArtifactsToIntegrate()));
		assertEquals(set("a2"), typeUUIDs(clone.mdfGetBoundaryIntegration().mdfGetBoundaryArtifactsToIntegrate()));
		Set<MDFObject> integrated = MDFReuseUnitUtility.fetchCoreAndBoundaryIntegration(clone);
		assertEquals(integrated, MDFReuseUnitUtility.fetchCompleteCoreAndBoundary(clone));
		// add returns true, so a1 itself was not in the integrated set: the clone integrates other
		// objects of the same types, not the originals.
		assertTrue(integrated.add(a1));
	}

	@Test
	public void coreArtifactIsNotAddedToTheBoundaryOfItsUnit() {
		try {
			// a1 is already in u1's core, so adding it to the boundary must throw, and the
			// boundary must still lack it afterwards.
			add(u1, "boundary", a1);
			fail("an artifact of the core was added to the boundary");
		} catch (MDFReuseUnitConstraintViolationException expected) {
			assertFalse(u1.mdfGetReuseUnitBoundary().contains(a1));
		}
	}

	@Test
	public void rootUnitIntegrationOwnersAndUnitsOfAnArtifactAreFound() {
		// Starting from the nested u2, the root unit is u1 and the model is found as both core and
		// boundary integration owner.
		assertSame(u1, MDFReuseUnitUtility.getRootReuseUnit(u2));
		assertSame(model, MDFReuseUnitUtility.getReuseUnitCoreIntegrationOwner(u2));
		assertSame(model, MDFReuseUnitUtility.getReuseUnitBoundaryIntegrationOwner(u2));
		// a3 yields only u2, although the complete core of u1 includes it; a2 yields only u1.
		assertEquals(set(u2), MDFReuseUnitUtility.getAllReuseUnitsWhichContainArtifact(a3));
		assertEquals(set(u1), MDFReuseUnitUtility.getAllReuseUnitsWhichContainArtifact(a2));
		Set<MDFReuseUnit> units = new HashSet<MDFReuseUnit>();
		// Fills the given set with u1 and every unit nested in it.
		MDFReuseUnitUtility.getAllReuseUnitsRecursive(u1, units);
		assertEquals(set(u1, u2), units);
	}

	@Test
	public void reuseOfAnArtifactIsFoundByItsVersion() {
		MDFReuseUnit clone = u1.mdfCloneReuseUnit((MDFReuseUnitCoreIntegrationOwner) model,
				(MDFReuseUnitBoundaryIntegrationOwner) model, false);
		// findReuse picks from the clone's complete core the object with a1's type UUID, which is
		// a different object than a1.
		MDFObject reuseOfA1 = MDFReuseUnitUtility.findReuse(a1, MDFReuseUnitUtility.fetchCompleteCore(clone));
		assertEquals("a1", reuseOfA1.mdfGetTypeUUID());
		assertNotSame(a1, reuseOfA1);
		// the clone already holds a reuse of a1 in its core, u2 does not
		assertFalse(MDFReuseUnitUtility.hasOneReuseWithSameRevision(a1, clone, reuseOfA1, true));
		assertTrue(MDFReuseUnitUtility.hasOneReuseWithSameRevision(a1, u2, reuseOfA1, true));
	}

	@Test
	public void checkedOutUnitIsNotClonedAndAUnitIsNotReusedLikeAContainerRoot() {
		((ChangeTrackable) u1).setCheckoutStatus(true);
		// With u1 checked out, cloning with the last argument true throws the constraint
		// exception.
		try {
			u1.mdfCloneReuseUnit((MDFReuseUnitCoreIntegrationOwner) model, (MDFReuseUnitBoundaryIntegrationOwner) model, true);
			fail("a checked-out reuse unit was cloned");
		} catch (MDFReuseUnitConstraintViolationException expected) {
			// refused
		}
		try {
			// Reusing a unit as a container root throws UnsupportedOperationException; the null
			// arguments are never needed.
			u1.mdfCloneForReusage(null, null);
			fail("a reuse unit was reused like a container root");
		} catch (UnsupportedOperationException expected) {
			// refused
		}
	}

	/**
	 * The refusal names the unit also when its class has no attribute name: in a repository with
	 * its bridge, generated from reuse.xmi without the name of Model and Unit.
	 */
	@Test
	public void refusalOfAUnitWhoseClassHasNoNameTellsItsClassAndUUID() throws Exception {
		// Reads reuse.xmi from the test class's resources as UTF-8 text.
		String reuse = new String(Files.readAllBytes(new File(getClass().getResource("reuse.xmi").toURI()).toPath()),
				StandardCharsets.UTF_8);
		File metamodel = tmp.newFile("nameless.xmi");
		// Removes supertypes c_Named from the first element named UnitHolder; group 1 keeps the
		// name and any attributes written before it.
		Files.write(metamodel.toPath(), reuse.replaceFirst("(name=\"UnitHolder\"[^>]*) supertypes=\"c_Named\"", "$1")
				.getBytes(StandardCharsets.UTF_8));
		// Try-with-resources closes the generated repository; it is generated into a new folder
		// from the edited metamodel, the properties file from the resources and the named package
		// implementation.
		try (GeneratedRepository nameless = new GeneratedRepository(tmp.newFolder(), metamodel,
				new File(getClass().getResource("reuse.properties").toURI()), "example.reuse.impl.ReusePackageImpl")) {
			MDFOutermostPackageImpl namelessRepository = nameless.newRepository();
			new MDFRepositoryBridge(namelessRepository);
			// No name is set here, unlike in create, because the edited class has no such
			// attribute.
			MDFObject holder = GeneratedRepository.create(namelessRepository, "Model", "M|*model");
			MDFReuseUnit unit = (MDFReuseUnit) GeneratedRepository.create(namelessRepository, "Unit", "u1");
			add(holder, "containedUnit", unit);
			((ChangeTrackable) unit).setCheckoutStatus(true);
			try {
				unit.mdfCloneReuseUnit((MDFReuseUnitCoreIntegrationOwner) holder, (MDFReuseUnitBoundaryIntegrationOwner) holder, true);
				fail("a checked-out reuse unit was cloned");
			} catch (MDFReuseUnitConstraintViolationException expected) {
				// With no name to show, the message must contain the class name Unit followed by
				// the unit's UUID.
				assertTrue(expected.getMessage(), expected.getMessage().contains("Unit [UUID: " + unit.getUUID()));
			}
		}
	}
}
