/*
 * Builds a fresh MofTestModel per test, with a package Zoo holding a class Person that has an
 * attribute age. It checks what ModifiableUtils, ModifiableStateUtil and MoveSupport report for
 * these objects. A required-state map goes from an object wrapper, which may also carry an
 * attribute name, to a set of states. getMissingModifiableStates returns the part of that map the
 * objects lack right now, so the tests compute the requirements, make the object read-only or
 * delete it, and compare again.
 */
package vellavex.mdf.modification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;

import org.junit.Test;

import almeRel.MoveSupport;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.mof.MofTestModel;

/**
 * The modifiable-state checks on objects of a MOF model repository: which states a change needs
 * and which of them an object lacks.
 */
public class ModifiableUtilsTest {

	private final MofTestModel m = new MofTestModel();
	private final Attribute age = m.att("age");
	private final MofClass person = m.cls("Person", age);
	private final MofPackage zoo = m.pkg("Zoo", person);

	@Test
	public void reportsTheStatesAnAttributeChangeMisses() {
		// Changing name on person yields two entries: one for the object itself and one for the
		// object paired with the attribute name.
		Map<ModifiableObjectWrapper, Set<ModifiableState>> required = ModifiableUtils
				.getModifiableStatesForAttribute((MDFObject) person, "name");
		// EDITABLE_VERSION is compared with a set, so it is a set constant of ModifiableState, as
		// LOCKED_ONLY is below.
		assertEquals(ModifiableState.EDITABLE_VERSION, required.get(new ModifiableObjectWrapper((MDFObject) person)));
		assertEquals(EnumSet.of(ModifiableState.WRITE_ACCESS),
				required.get(new ModifiableObjectWrapper((MDFObject) person, "name")));
		// A fresh object meets every requirement, so nothing is missing.
		assertTrue(ModifiableUtils.getMissingModifiableStates(required).isEmpty());

		((MDFObject) person).mdfSetReadOnlyArtifact(true);

		// Once the object is read-only, only the object-level entry is reported missing, not the
		// write access on name.
		assertEquals(Collections.singletonMap(new ModifiableObjectWrapper((MDFObject) person),
				ModifiableState.EDITABLE_VERSION), ModifiableUtils.getMissingModifiableStates(required));
	}

	@Test
	public void readOnlyOrRemovedObjectsAreNotModifiable() {
		assertTrue(ModifiableUtils.isEditableVersion(zoo));
		assertTrue(MoveSupport.isMoveable(person));

		((MDFObject) zoo).mdfSetReadOnlyArtifact(true);
		assertFalse(ModifiableUtils.isEditableVersion(zoo));
		// a read-only parent keeps its children where they are
		assertFalse(MoveSupport.isMoveable(person));

		((MDFObject) zoo).refDelete();
		// After deletion the state is EDITABLE_NOTHING and no attribute counts as changeable.
		assertEquals(ModifiableState.EDITABLE_NOTHING, ModifiableUtils.getModifiableState(zoo));
		assertFalse(ModifiableUtils.isAttributeChangeable(zoo, "name"));
	}

	@Test
	public void requiredStatesOfOneObjectAreUnited() {
		Map<ModifiableObjectWrapper, Set<ModifiableState>> required = new HashMap<ModifiableObjectWrapper, Set<ModifiableState>>();
		// A second merge for the same object adds to the first set under the same wrapper key
		// instead of replacing it.
		ModifiableStateUtil.mergeRequiredStates(required, (MDFObject) person, ModifiableState.LOCKED_ONLY);
		ModifiableStateUtil.mergeRequiredStates(required, (MDFObject) person, ModifiableState.WRITEABLE);
		((MDFObject) person).mdfSetReadOnlyArtifact(true);

		// LOCKED_ONLY is just LOCKED, so WRITE_ACCESS, CHANGEABLE and OWNERSHIP come from
		// WRITEABLE, and the read-only object misses all four.
		assertEquals(EnumSet.of(ModifiableState.LOCKED, ModifiableState.WRITE_ACCESS, ModifiableState.CHANGEABLE,
				ModifiableState.OWNERSHIP), ModifiableUtils.getMissingModifiableStates(required).get(
				new ModifiableObjectWrapper((MDFObject) person)));
		assertEquals(EnumSet.of(ModifiableState.LOCKED), ModifiableState.LOCKED_ONLY);
	}
}
