package ru.jallezo.mdf.mof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.VisibilityKindEnum;

import org.junit.Test;

import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;

/**
 * The MOF model repository: a class and an attribute made through the class proxies of the MOF
 * model package, and read back.
 */
public class MOFRepositoryTest {

	@Test
	public void createsClassWithAttributeAndReadsThemBack() {
		MOFModelPackageImpl repository = new MOFModelPackageImpl();
		MofClass person = repository.getMofClass().createMofClass("Person", "a person", false, false, false,
				VisibilityKindEnum.PUBLIC_VIS, false);
		MultiplicityType one = repository.createMultiplicityType(1, 1, false, false);
		Attribute age = repository.getAttribute().createAttribute("age", null, ScopeKindEnum.INSTANCE_LEVEL,
				VisibilityKindEnum.PUBLIC_VIS, one, true, false);
		person.getContents().add(age);

		assertEquals("Person", person.getName());
		assertEquals(1, person.getContents().size());
		assertSame(age, person.getContents().get(0));
		assertSame(person, age.getContainer());
		assertEquals(1, age.getMultiplicity().getUpper());
		assertTrue(repository.getMofClass().refAllOfClass().contains(person));
		assertTrue(repository.getAttribute().refAllOfClass().contains(age));
	}
}
