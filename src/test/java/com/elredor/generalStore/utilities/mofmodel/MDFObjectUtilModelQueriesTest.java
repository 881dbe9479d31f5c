/*
 * Tests MDFObjectUtil navigation on a fixed containment tree: Top holds Zoo, and Zoo holds Person
 * (with its attribute age) and Dog. The fields are built bottom-up, and each container is created
 * after the objects it holds. Containment follows the MOF roles contents and container.
 */
package com.elredor.generalStore.utilities.mofmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;
import javax.jmi.reflect.RefObject;

import org.junit.Test;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.mof.MofTestModel;

/**
 * The main model queries of MDFObjectUtil (children, containers, paths, child roles) on a MOF
 * model repository: a package Top holding a package Zoo with the classes Person (attribute age) and
 * Dog.
 */
public class MDFObjectUtilModelQueriesTest {

	private final MofTestModel m = new MofTestModel();
	private final Attribute age = m.att("age");
	private final MofClass person = m.cls("Person", age);
	private final MofClass dog = m.cls("Dog");
	private final MofPackage zoo = m.pkg("Zoo", person, dog);
	private final MofPackage top = m.pkg("Top", zoo);

	@Test
	public void navigatesChildrenContainersAndPaths() {
		// Collects all descendants at every depth, which includes age under Person. The lists are
		// compared as sets, so the order is not checked.
		List<RefObject> children = new ArrayList<RefObject>();
		MDFObjectUtil.getAllChildrenRecursive(zoo, children);
		assertEquals(new HashSet<Object>(Arrays.asList(person, dog, age)), new HashSet<Object>(children));

		// The parents are listed from the nearest one up to the root.
		assertEquals(Arrays.asList(person, zoo, top), MDFObjectUtil.getAllParentsStableOrder((MDFObject) age));
		assertSame(top, MDFObjectUtil.getRootOfModel((MDFObject) age));
		// The parents of age are Person, Zoo and Top, and those of Dog are Zoo and Top, so Zoo is
		// the nearest one they share.
		assertSame(zoo, MDFObjectUtil.findNearestCommonParent((MDFObject) age, (MDFObject) dog));
		// The lookup skips Person, a MofClass, and stops at the first parent that is a MofPackage.
		assertSame(zoo, MDFObjectUtil.getParent((MDFObject) age, (Class) MofPackage.class));
		assertTrue(MDFObjectUtil.isDescendant((MDFObject) age, (MDFObject) top));
		assertFalse(MDFObjectUtil.isDescendant((MDFObject) zoo, (MDFObject) age));
		// Only inputs with no ancestor among the inputs are kept; Zoo contains the other three, so
		// only Zoo remains.
		assertEquals(new HashSet<Object>(Arrays.asList(zoo)),
				MDFObjectUtil.extractRoots(Arrays.<RefObject> asList(age, zoo, person, dog)));
		// the root is left out of the path
		assertEquals("Zoo.Person", MDFObjectUtil.getMofPackagePath(person));
	}

	@Test
	public void childAndParentRolesComeFromTheMetamodel() {
		// The role names come from the metamodel of each object.
		assertEquals(Arrays.asList("contents"), MDFObjectUtil.getAvailableChildrenRoleNames((MDFObject) person));
		assertTrue(MDFObjectUtil.isChildRole((MDFObject) zoo, "contents"));
		assertFalse(MDFObjectUtil.isChildRole((MDFObject) zoo, "container"));
		// The parent roles are those through which Dog could contain age.
		assertEquals(Arrays.asList("container"), MDFObjectUtil.getAvailableParentRoleNames((MDFObject) age,
				(MDFObject) dog));
		assertTrue(MDFObjectUtil.canBeParent((MDFObject) age, (MDFObject) dog));
		// Person cannot be placed under its own attribute age.
		assertFalse(MDFObjectUtil.canBeParent((MDFObject) person, (MDFObject) age));
	}
}
