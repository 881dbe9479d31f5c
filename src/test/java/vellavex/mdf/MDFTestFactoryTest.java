package vellavex.mdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;

import org.junit.Test;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.mof.MofTestModel;
import vellavex.mdf.util.UUIDCompareUtil;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;

/**
 * Model elements made with UUIDs by the branch id scheme, in a MOF model repository (whose JMI
 * interfaces are no MDFObject types, so they are passed as raw classes).
 */
public class MDFTestFactoryTest {

	private final MofTestModel m = new MofTestModel();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void createsElementsWithUUIDsAndXmiIdsAndMakesTheRootPersistent() {
		MDFTestFactory factory = new MDFTestFactory();
		// The repository also finds the root by its UUID, so creation registers the element there.
		MDFObject zoo = factory.createModelElement(m.repository, (Class) MofPackage.class);
		MDFObject person = factory.createAndAddChildToParent(zoo, (Class) MofClass.class);
		MDFObject loose = factory.createObject(m.repository, MofClass.class);

		assertSame(zoo, ((MofClass) person).getContainer());
		assertSame(zoo, m.repository.getElementByUUID(zoo.getUUID()));
		assertSame(person, m.repository.getElementByUUID(person.getUUID()));
		assertNotEquals(zoo.getUUID(), person.getUUID());
		assertNotEquals(zoo.getXMIID(), person.getXMIID());
		// The loose object has no parent, yet the repository finds it too.
		assertEquals(loose, m.repository.getElementByUUID(loose.getUUID()));
		// no container root here: a plain object UUID
		ComposedUUID created = ComposedUUIDParser.parseComposedUUID(zoo.getUUID());
		assertEquals(zoo.getUUID(), created.getObjectUUID());

		String before = zoo.getUUID();
		// Making the root persistent gives it a composed UUID. The old UUID becomes both the
		// object UUID and the branch UUID, with revision "1", and the repository finds the element
		// under the new one.
		factory.setPersistentRoot(m.repository);
		ComposedUUID persistent = ComposedUUIDParser.parseComposedUUID(zoo.getUUID());
		assertEquals(before, persistent.getObjectUUID());
		assertEquals("1", persistent.getRevision());
		assertEquals(before, persistent.getBranchUUID());
		assertSame(zoo, m.repository.getElementByUUID(zoo.getUUID()));
		assertTrue(UUIDCompareUtil.isRevisionChanged(before, zoo.getUUID()));
		assertTrue(UUIDCompareUtil.isBranchChanged(before, zoo.getUUID()));
		// The reusage container part stays as it was; only revision and branch count as changed.
		assertFalse(UUIDCompareUtil.isReusageContainerChanged(before, zoo.getUUID()));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void adjustedXmiIdsLoseTheirFirstCharacterAndEndWithZero() {
		String plain = new MDFTestFactory().createModelElement(m.repository, (Class) MofPackage.class).getXMIID();
		String adjusted = new MDFTestFactory(true).createModelElement(m.repository, (Class) MofPackage.class).getXMIID();

		// the repository numbers its xmi ids: "a" and a number
		assertEquals((Long.parseLong(plain.substring(1)) + 1) + "0", adjusted);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void addsTheChildUnderTheParentsRoleForItsType() {
		MDFTestFactory factory = new MDFTestFactory();
		MDFObject person = factory.createModelElement(m.repository, (Class) MofClass.class);
		// an attribute can hold no class, so only the class's role for its contents fits
		MDFObject age = factory.createAndAddChildToParent(person, (Class) Attribute.class);

		assertSame(person, ((Attribute) age).getContainer());
	}
}
