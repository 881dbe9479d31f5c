/*
 * Tests of the MOF model repository that each build a fresh MOFModelPackageImpl, create model
 * elements through its class proxies, link them through their reference lists, and then check the
 * links, the proxies' object extents and the meta-objects the package returns. No state is shared
 * between tests, so they can run in any order.
 */
package ru.jallezo.mdf.mof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import javax.jmi.model.Association;
import javax.jmi.model.Attribute;
import javax.jmi.model.DependsOn;
import javax.jmi.model.DirectionKindEnum;
import javax.jmi.model.Exposes;
import javax.jmi.model.FileExtension;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.Operation;
import javax.jmi.model.Parameter;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.VisibilityKindEnum;

import org.junit.Test;

import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;
import ru.jallezo.mdf.mof.impl.model.MOFMofClassImpl;
import ru.jallezo.mdf.mof.impl.primitivetypes.MOFPrimitiveTypesPackageImpl;

/**
 * The MOF model repository: a class and an attribute made through the class proxies of the MOF
 * model package, and read back; replacements; the proxies of the MOF model's associations and of
 * FileExtension.
 */
public class MOFRepositoryTest {

	@Test
	public void createsClassWithAttributeAndReadsThemBack() {
		MOFModelPackageImpl repository = new MOFModelPackageImpl();
		// The arguments are, in JMI order, name, annotation, isRoot, isLeaf, isAbstract,
		// visibility and isSingleton.
		MofClass person = repository.getMofClass().createMofClass("Person", "a person", false, false, false,
				VisibilityKindEnum.PUBLIC_VIS, false);
		// The arguments are lower, upper, isOrdered and isUnique, so (1, 1, false, false) allows
		// exactly one value.
		MultiplicityType one = repository.createMultiplicityType(1, 1, false, false);
		Attribute age = repository.getAttribute().createAttribute("age", null, ScopeKindEnum.INSTANCE_LEVEL,
				VisibilityKindEnum.PUBLIC_VIS, one, true, false);
		// Adding the attribute to the class's contents also sets the attribute's container, which
		// is checked below.
		person.getContents().add(age);

		assertEquals("Person", person.getName());
		assertEquals(1, person.getContents().size());
		assertSame(age, person.getContents().get(0));
		assertSame(person, age.getContainer());
		assertEquals(1, age.getMultiplicity().getUpper());
		// The objects were never registered by hand, so this checks that each proxy's extent picks
		// up what its create method made.
		assertTrue(repository.getMofClass().refAllOfClass().contains(person));
		assertTrue(repository.getAttribute().refAllOfClass().contains(age));
	}

	/**
	 * Builds a class where only the name varies: no annotation, every flag false and public
	 * visibility.
	 */
	private static MofClass mofClass(MOFModelPackageImpl repository, String name) {
		return repository.getMofClass().createMofClass(name, null, false, false, false, VisibilityKindEnum.PUBLIC_VIS,
				false);
	}

	@Test
	public void replacingAClassWithTwoSubtypesMovesBothSubtypesInPlace() {
		MOFModelPackageImpl repository = new MOFModelPackageImpl();
		MofClass base = mofClass(repository, "Base");
		MofClass other = mofClass(repository, "Other");
		MofClass first = mofClass(repository, "First");
		MofClass second = mofClass(repository, "Second");
		// Second lists Other before Base, so the replacement must take Base's position rather than
		// be appended.
		first.getSupertypes().add(base);
		second.getSupertypes().add(other);
		second.getSupertypes().add(base);
		MofClass replacement = mofClass(repository, "Replacement");

		((MOFMofClassImpl) replacement).mdfReplaceData((MOFMofClassImpl) base, MofClass.class);

		// After the replacement takes Base's data, every supertype list keeps its order: [Base]
		// becomes [Replacement] and [Other, Base] becomes [Other, Replacement].
		assertEquals(Arrays.asList(replacement), first.getSupertypes());
		assertEquals(Arrays.asList(other, replacement), second.getSupertypes());
	}

	@Test
	public void replacingAParameterInTheContentsOfAnOperationMovesItsContainer() {
		MOFModelPackageImpl repository = new MOFModelPackageImpl();
		MultiplicityType one = repository.createMultiplicityType(1, 1, false, false);
		Operation operation = repository.getOperation().createOperation("run", null, ScopeKindEnum.INSTANCE_LEVEL,
				VisibilityKindEnum.PUBLIC_VIS, false);
		Parameter in = repository.getParameter().createParameter("in", null, DirectionKindEnum.IN_DIR, one);
		Parameter out = repository.getParameter().createParameter("out", null, DirectionKindEnum.OUT_DIR, one);
		operation.getContents().add(in);

		// Replacing index 0 moves the container link: Out gains the operation as container and In
		// loses it.
		operation.getContents().set(0, out);

		assertSame(operation, out.getContainer());
		assertNull(in.getContainer());
	}

	@Test
	public void exposesAndDependsOnAreFoundThroughTheModelPackageAndThePrimitiveTypesPackage() {
		MOFModelPackageImpl repository = new MOFModelPackageImpl();
		MofPackage model = repository.getMofPackage().createMofPackage("Model", null, false, false, false,
				VisibilityKindEnum.PUBLIC_VIS);
		Association exposes = repository.getAssociation().createAssociation("Exposes", null, false, false, false,
				VisibilityKindEnum.PUBLIC_VIS, false);
		Association dependsOn = repository.getAssociation().createAssociation("DependsOn", null, false, false,
				false, VisibilityKindEnum.PUBLIC_VIS, true);
		// Both associations are contained in the Model package before the meta-objects are looked
		// up.
		model.getContents().addAll(Arrays.asList(exposes, dependsOn));

		assertEquals(10, repository.refGetAllAssociations().size());
		// An Association element named Exposes resolves to the same proxy object that getExposes
		// returns; the same holds for DependsOn.
		assertSame(repository.getExposes(), repository.getMetaObject(exposes));
		assertSame(repository.getDependsOn(), repository.getMetaObject(dependsOn));
		// A separate primitive types package also resolves both elements, but only the proxy's
		// interface is checked, not its identity.
		MOFPrimitiveTypesPackageImpl primitiveTypes = new MOFPrimitiveTypesPackageImpl();
		assertTrue(primitiveTypes.getMetaObject(exposes) instanceof Exposes);
		assertTrue(primitiveTypes.getMetaObject(dependsOn) instanceof DependsOn);
	}

	@Test
	public void fileExtensionClassHasItsOwnNameAndListsOnlyFileExtensions() {
		MOFModelPackageImpl repository = new MOFModelPackageImpl();
		FileExtension xml = repository.getFileExtension().createFileExtension("xml", null, "xml", "text/xml");
		// A MofClass is created as well, so the extent check below shows that other classes are
		// filtered out.
		mofClass(repository, "Person");

		assertEquals("FileExtension", ((MDFClassImpl) repository.getFileExtension()).mdfGetMofName());
		// The extent is copied into an ArrayList because a List only equals another List, and
		// refAllOfType is not typed as one.
		assertEquals(Arrays.asList(xml), new ArrayList<Object>(repository.getFileExtension().refAllOfType()));
	}
}
