/*
 * Builds a Zoo package with Person (holding age), Dog and two constraints, new for each test. It
 * checks deleting through MDFObjectUtil.deleteElement, computing deletion sets through
 * DeletePropagationHelper without deleting, and the DeleteableChecks rules.
 */
package vellavex.mdf.deletion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import javax.jmi.model.Attribute;
import javax.jmi.model.Constraint;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;
import javax.jmi.reflect.RefObject;

import org.junit.Test;

import almeRel.DeleteableChecks;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.mof.MofTestModel;

/**
 * Deletion with propagation in a MOF model repository: deleting a class deletes what it contains
 * and the constraints that would be left without a constrained element.
 */
public class DeletePropagationHelperTest {

	/**
	 * Field initializers run for each test instance, so every test gets its own model. onPerson
	 * constrains only Person, and onBoth constrains Person and Dog.
	 */
	private final MofTestModel m = new MofTestModel();
	private final Attribute age = m.att("age");
	private final MofClass person = m.cls("Person", age);
	private final MofClass dog = m.cls("Dog");
	private final Constraint onPerson = m.constraint("adult", person);
	private final Constraint onBoth = m.constraint("named", person, dog);
	private final MofPackage zoo = m.pkg("Zoo", person, dog, onPerson, onBoth);

	@Test
	public void deletesClassWithContentsAndTheConstraintLeftWithoutElement() {
		// Deleting person also removes age, which it contains, and onPerson, which would have no
		// constrained element left. onBoth loses Person but survives with Dog, and zoo keeps the
		// order of its remaining contents.
		Collection<RefObject> deleted = MDFObjectUtil.deleteElement((MDFObject) person);

		assertEquals(new HashSet<Object>(Arrays.asList(person, age, onPerson)), new HashSet<Object>(deleted));
		assertTrue(((MDFObject) person).refIsRemoved());
		assertTrue(((MDFObject) age).refIsRemoved());
		assertTrue(((MDFObject) onPerson).refIsRemoved());
		assertFalse(((MDFObject) onBoth).refIsRemoved());
		assertEquals(Arrays.asList(dog), onBoth.getConstrainedElements());
		assertEquals(Arrays.asList(dog, onBoth), zoo.getContents());
	}

	@Test(timeout = 10000)
	public void deletesClassHoldingAnAttributeOfItsOwnType() {
		// the metamodel has no reference type, so the attribute's type counts as owned by it
		age.setType(person);

		// The timeout bounds the run when age's type points back to its owner, and the result must
		// still be the same three elements.
		Collection<RefObject> deleted = MDFObjectUtil.deleteElement((MDFObject) person);

		assertEquals(new HashSet<Object>(Arrays.asList(person, age, onPerson)), new HashSet<Object>(deleted));
	}

	@Test
	public void splitsRootsIntoDeletableSetsWithoutDeleting() {
		// Nothing is removed. The roots yield person, age, onPerson and dog in that order, with
		// age listed once even though it is both a root and Person's content.
		DeletionPropagationCollectionResult result = DeletePropagationHelper.getDeletePropagationResult(Arrays
				.asList(person, age, dog));

		assertEquals(Arrays.asList(person, age, onPerson, dog),
				Arrays.asList(result.getDeletableElements().toArray()));
		assertTrue(result.getAuthorityProtectedElements().isEmpty());
		assertFalse(((MDFObject) person).refIsRemoved());
		// each root on its own leaves the constraint on both a constrained element
		assertFalse(result.getDeletableElements().contains(onBoth));
	}

	@Test
	public void deleteableTagDecidesWhetherAnElementMayBeDeleted() {
		// age is not deleteable while person is, so the pair isn't. Strict mode makes person fail
		// too, and the finally restores non-strict mode in the static flag for later tests.
		assertFalse(DeleteableChecks.isDeleteable((MDFObject) age));
		assertTrue(DeleteableChecks.isDeleteable((MDFObject) person));
		assertFalse(DeleteableChecks.allDeleteable(Arrays.asList(person, age)));
		DeleteableChecks.setStrictDeleteable(true);
		try {
			assertFalse(DeleteableChecks.isDeleteable((MDFObject) person));
		} finally {
			DeleteableChecks.setStrictDeleteable(false);
		}
	}
}
