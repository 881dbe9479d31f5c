package vellavex.mdf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import javax.jmi.model.Attribute;
import javax.jmi.model.Constraint;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;

import org.junit.Test;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.mof.MofTestModel;

/**
 * The objects a check-in of model elements of a MOF model repository takes along: the subtree and
 * the checked-out objects reached over association ends tagged requiresCheckIn (here the
 * constraints of an element).
 */
public class CheckinArtifactCalculatorTest {

	private final MofTestModel m = new MofTestModel();
	private final Attribute age = m.att("age");
	private final MofClass person = m.cls("Person", age);
	private final MofClass dog = m.cls("Dog");
	private final Constraint adult = m.constraint("adult", person);
	private final MofPackage zoo = m.pkg("Zoo", person, dog, adult);

	@Test
	public void takesTheSubtreeAndTheConstraintsAlong() {
		// The constraint adult lies outside person's containment subtree and is reached only over
		// the requiresCheckIn end, so the full collection must hold it beside age.
		assertEquals(new HashSet<Object>(Arrays.asList(person, age, adult)), new HashSet<MDFObject>(CheckinUtil
				.collectNeededObjectsForCheckin(Collections.singletonList(person), true, false, false)));
	}

	@Test
	public void hierarchyOnlyAndRootOnlyVariants() {
		// The hierarchy-only variant stops at the subtree: age but not adult.
		assertEquals(new HashSet<Object>(Arrays.asList(person, age)), new HashSet<MDFObject>(CheckinUtil
				.collectNeedObjectsForCheckinJustHierarchy(Collections.singletonList(person), true, false, false)));
		// objects of the MOF repository are no container roots
		assertTrue(CheckinUtil.collectNeededObjectsForCheckin(Collections.singletonList(zoo), true, false, true)
				.isEmpty());
	}
}
