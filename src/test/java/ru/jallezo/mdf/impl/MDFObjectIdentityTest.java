/*
 * Exercises the identity bookkeeping of the MOF model repository that PlainRepositoryTest provides
 * as the field repository. Each test creates MOF classes or attributes there, changes their UUID,
 * XMI id, containment or existence, and then checks what the repository's lookups return:
 * getElementByUUID, getElementByXmiId, getRoots and the class and type extents. createAttribute is
 * the only helper; it builds an attribute that nothing contains yet, so a test can nest it in a
 * class afterwards. Refused changes are also checked for leaving no trace behind.
 */
package ru.jallezo.mdf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.VisibilityKindEnum;

import org.junit.Test;

import com.elredor.generalStore.model.MDFDuplicateUUIDException;
import com.elredor.generalStore.model.UnsupportedReuseException;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.mof.MofTestModel.PlainRepositoryTest;

/**
 * Identity of the objects of the MOF model repository: UUIDs and XMI ids and their lookups, the
 * roots, the class extents, deletion (of composites) and cloning.
 */
public class MDFObjectIdentityTest extends PlainRepositoryTest {

	/**
	 * Builds a single-valued attribute (multiplicity 1..1, neither ordered nor unique) that is
	 * changeable, not derived and has no annotation. It is not put into any container, so it
	 * starts out as a root, as containedObjectsAreNoRoots relies on.
	 */
	private Attribute createAttribute(String name) {
		return repository.getAttribute().createAttribute(name, null, ScopeKindEnum.INSTANCE_LEVEL,
				VisibilityKindEnum.PUBLIC_VIS, repository.createMultiplicityType(1, 1, false, false), true, false);
	}

	@Test
	public void objectsAreFoundByTheirUUIDAndXmiId() {
		MDFObject person = (MDFObject) createClass("Person");
		MDFObject animal = (MDFObject) createClass("Animal");

		person.mdfSetUUID("uuid-person");
		String xmiId = person.mdfGenXmiId();

		// Asking twice must give the same id, so the first call fixes the object's XMI id rather
		// than making a new one on each call.
		assertEquals(xmiId, person.mdfGenXmiId());
		// The second object gets an id of its own, and its lookup below only works because
		// generating the id also registers it with the repository.
		assertNotEquals(xmiId, animal.mdfGenXmiId());
		assertSame(person, repository.getElementByUUID("uuid-person"));
		assertSame(person, repository.getElementByXmiId(xmiId));
		assertSame(animal, repository.getElementByXmiId(animal.mdfGenXmiId()));
	}

	@Test
	public void aUUIDIsGivenOnlyOnceAndToOnlyOneObject() {
		MDFObject person = (MDFObject) createClass("Person");
		MDFObject animal = (MDFObject) createClass("Animal");
		person.mdfSetUUID("uuid-person");

		// Once set, a UUID is final: a second call on the same object throws
		// IllegalStateException.
		try {
			person.mdfSetUUID("uuid-other");
			fail("a second UUID must be refused");
		} catch (IllegalStateException expected) {
			// refused
		}
		// A UUID already held by another object throws MDFDuplicateUUIDException instead of being
		// moved to the new owner.
		try {
			animal.mdfSetUUID("uuid-person");
			fail("a UUID of another object must be refused");
		} catch (MDFDuplicateUUIDException expected) {
			// refused
		}
		// Both refusals must leave the state unchanged: person still owns its UUID, and animal has
		// none.
		assertSame(person, repository.getElementByUUID("uuid-person"));
		assertNull(animal.mdfGetUUID());
	}

	@Test
	public void generatedXmiIdsSkipTheIdsGivenExplicitly() {
		MDFObject person = (MDFObject) createClass("Person");
		// An explicitly set id has to block later generation, whether the id is made for an object
		// or by the repository itself.
		person.mdfSetXmiId("a1");

		assertNotEquals("a1", ((MDFObject) createClass("Animal")).mdfGenXmiId());
		assertNotEquals("a1", repository.generateXmiId());
	}

	@Test
	public void containedObjectsAreNoRoots() {
		MofClass person = createClass("Person");
		Attribute age = createAttribute("age");
		// A newly created attribute has no composite, so it counts as a root.
		assertTrue(repository.getRoots().contains(age));

		// Adding the attribute to the class's contents makes the class its composite and removes
		// the attribute from the roots. Removing it again reverses both.
		person.getContents().add(age);
		assertFalse(repository.getRoots().contains(age));
		assertTrue(repository.getRoots().contains(person));
		assertSame(person, age.refImmediateComposite());

		person.getContents().remove(age);
		assertTrue(repository.getRoots().contains(age));
		assertNull(age.refImmediateComposite());
	}

	@Test
	public void deletingACompositeDeletesItsParts() {
		MofClass person = createClass("Person");
		Attribute age = createAttribute("age");
		person.getContents().add(age);
		((MDFObject) age).mdfSetUUID("uuid-age");
		String ageXmiId = ((MDFObject) age).mdfGenXmiId();

		// Only the composite is deleted, yet its part must be removed as well: out of both extents
		// and out of both lookups.
		person.refDelete();

		assertTrue(person.refIsRemoved());
		assertTrue(age.refIsRemoved());
		assertFalse(repository.getAttribute().refAllOfClass().contains(age));
		assertFalse(repository.getModelElement().refAllOfType().contains(age));
		assertFalse(repository.getRoots().contains(person));
		assertNull(repository.getElementByUUID("uuid-age"));
		assertNull(repository.getElementByXmiId(ageXmiId));
	}

	@Test
	public void extentOfAClassHoldsItsOwnInstancesAndTheExtentOfATypeThoseOfItsSubclasses() {
		MofClass person = createClass("Person");
		Attribute age = createAttribute("age");

		// refAllOfClass holds only direct instances, so ModelElement's is empty. refAllOfType also
		// takes in instances of subclasses, so it holds both the class and the attribute, while
		// MofClass's type extent does not include the attribute.
		assertEquals(1, repository.getMofClass().refAllOfClass().size());
		assertTrue(repository.getModelElement().refAllOfClass().isEmpty());
		assertTrue(repository.getModelElement().refAllOfType().contains(person));
		assertTrue(repository.getModelElement().refAllOfType().contains(age));
		assertFalse(repository.getMofClass().refAllOfType().contains(age));
	}

	@Test
	public void extentOfATypeContainsAllOfACollectionNamingAnInstanceTwice() {
		MofClass person = createClass("Person");
		Attribute age = createAttribute("age");

		// The argument names person twice; containsAll must still hold, because the check asks
		// whether each element is present, not how often.
		assertTrue(repository.getModelElement().refAllOfType().containsAll(Arrays.asList(person, age, person)));
	}

	@Test
	public void cloneOfAnObjectWithoutCloneSupportIsRefused() {
		MofClass person = createClass("Person");

		// MOF model classes have no clone support, so the default copy environment makes mdfClone
		// throw UnsupportedReuseException.
		try {
			((MDFObjectImpl) person).mdfClone(MDFObjectImpl.generateDefaultCopyCloneEnvironment(repository));
			fail("the MOF model classes cannot be cloned");
		} catch (UnsupportedReuseException expected) {
			// refused
		}
		// The refused clone must not leave a partial copy: the MofClass extent still holds just
		// the one class.
		assertEquals(1, repository.getMofClass().refAllOfClass().size());
	}
}
