/*
 * Checks reusable containers in a repository generated once per class from plant.xmi. Before each
 * test a fresh repository gets a Module tree mounted in Machine A, and a clone made for reuse is
 * added under Machine B. The tests make changes through the original or the reuse and check,
 * through each MContainer and its MContainerType, which changes reach the other instance. They
 * also check how composed UUIDs carry instance, revision and branch, and how morphing, deleting,
 * reparenting, cloning and change partitioning behave. All tests share the generated repository,
 * which is closed after the last one.
 */
package vellavex.core.mm.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFObject.IRevisionIncrementor;
import ru.jallezo.mdf.generator.GeneratedRepository;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import vellavex.mdf.mdfdeltamodel.replace.ReplaceRevisionIncrementor;
import vellavex.utilities.concurrent.IPartionizedRunnable;
import vellavex.uuid.ComposedUUIDParser;

/**
 * Reusable containers on a repository generated with container support from plant.xmi: a Module
 * (root of a container, with a Part holding a Pin) mounted in Machine A is reused in Machine B.
 * Both uses are instances of one container type, and a change in one is repeated in the other.
 */
public class ContainerReuseTest {

	/**
	 * A class rule, so the folder exists before generate() runs and stays for every test of the
	 * class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set once by generate(); each test only calls newRepository() on it, so generation runs once
	 * per class.
	 */
	private static GeneratedRepository generated;

	/**
	 * Per-test state that mountAndReuse rebuilds: reuse is the clone of module placed under
	 * Machine B, and the other fields are the originals in Machine A's tree.
	 */
	private MDFOutermostPackageImpl repository;
	private MDFObject machineA;
	private MDFObject module;
	private MDFObject part;
	private MDFObject pin;
	private MDFObject reuse;

	@BeforeClass
	public static void generate() throws Exception {
		// If this throws, generated stays null, which is why close() checks for null.
		generated = new GeneratedRepository(tmp.newFolder("plant"), resource("plant.xmi"), resource("plant.properties"),
				"example.plant.impl.PlantPackageImpl");
	}

	@AfterClass
	public static void close() throws Exception {
		if (generated != null) {
			generated.close();
		}
	}

	private static File resource(String name) throws Exception {
		// getResource returns null for a name it can't find, so a missing resource fails here with
		// a NullPointerException.
		return new File(ContainerReuseTest.class.getResource(name).toURI());
	}

	private MDFObject create(String className, String uuid) {
		return GeneratedRepository.create(repository, className, uuid);
	}

	/**
	 * Multi-valued references are read reflectively and added to in place; the tests link every
	 * element this way.
	 */
	@SuppressWarnings("unchecked")
	private static void add(MDFObject owner, String reference, MDFObject element) {
		((Collection<Object>) owner.refGetValue(reference)).add(element);
	}

	private static MDFObject first(MDFObject owner, String reference) {
		// Reads index 0 of a list-valued reference and throws IndexOutOfBoundsException when the
		// list is empty.
		return (MDFObject) ((List<?>) owner.refGetValue(reference)).get(0);
	}

	/**
	 * Machines with the contexts A and B; the module (revision 1 on branch main) is mounted in A and
	 * reused in B.
	 */
	@Before
	public void mountAndReuse() throws Exception {
		// A new repository per test, so changes made in one test don't carry into the next.
		repository = generated.newRepository();
		machineA = create("Machine", "A|*machineA");
		MDFObject machineB = create("Machine", "B|*machineB");
		module = create("Module", "*module#1@main");
		part = create("Part", "part");
		pin = create("Pin", "pin");
		// The tree is completed before cloning, because the tests expect the reuse to have its own
		// Part and Pin counterparts.
		add(module, "part", part);
		add(part, "pin", pin);
		add(machineA, "module", module);
		reuse = module.mdfCloneForReusage(null, null);
		// Under Machine B the reuse gets its own instance, whose UUID is the prefix of every UUID
		// inside it.
		add(machineB, "module", reuse);
	}

	@Test
	public void reuseInASecondContextIsAnInstanceOfTheSameTypeAndChangesAreRepeated() {
		MContainer<?> used = module.mdfGetMDFContainer();
		MContainer<?> reused = reuse.mdfGetMDFContainer();
		MContainerType<?> type = used.mdfGetContainerType();
		// Both instances share one type, found under the module's UUID without a context, and the
		// type's instances are exactly these two.
		assertSame(type, reused.mdfGetContainerType());
		assertSame(type, repository.getReusableContainerByUUID("*module#1@main"));
		assertEquals(new HashSet<Object>(Arrays.asList(used, reused)), new HashSet<Object>(type.mdfGetInstances()));
		assertSame(machineA.mdfGetMDFContainer(), used.mdfGetParentContainer());
		assertEquals(reused.getUUID() + "|*module#1@main", reuse.getUUID());
		assertTrue(reuse.mdfIsMDFContainerRoot());
		MDFObject reusedPart = first(reuse, "part");
		MDFObject reusedPin = first(reusedPart, "pin");
		// A part created with the plain UUID "part" appears as part#1@main, taking revision and
		// branch from the root, behind the prefix of the reuse's instance.
		assertEquals(reused.getUUID() + "|part#1@main", reusedPart.getUUID());
		assertSame(reused, reusedPart.mdfGetMDFContainer());

		// A plain attribute change on the original is repeated on its counterpart in the reuse.
		part.refSetValue("weight", 7);
		assertEquals(7, reusedPart.refGetValue("weight"));
		MDFObject newPin = create("Pin", "newPin");
		add(reusedPart, "pin", newPin);
		// A pin added in the reuse is repeated the other way: the used instance gets a
		// counterpart, found by the type-level UUID newPin, inside the original part's pin list.
		assertSame(used, used.mdfGetElementByTypeUUID("newPin").mdfGetMDFContainer());
		assertTrue(((Collection<?>) part.refGetValue("pin")).contains(used.mdfGetElementByTypeUUID("newPin")));
		// Deleting the original pin removes its counterpart, so only newPin is left in the reused
		// part.
		pin.refDelete();
		assertTrue(reusedPin.refIsRemoved());
		assertEquals(Arrays.asList(newPin), new ArrayList<Object>((Collection<?>) reusedPart.refGetValue("pin")));
	}

	@Test
	public void relationToAnElementOfTheContainerIsRepeatedToItsCounterpart() {
		MDFObject reusedPart = first(reuse, "part");
		// wire points into the container, so the repeated value is the reuse's own pin, not the
		// original one.
		part.refSetValue("wire", pin);
		assertSame(first(reusedPart, "pin"), reusedPart.refGetValue("wire"));
	}

	@Test
	public void contextAttributeContextOnlyRelationAndChangesWithSyncOffAreNotRepeated() throws Exception {
		MDFObject reusedPart = first(reuse, "part");
		part.refSetValue("serial", "S-1");
		module.refSetValue("marked", part);
		// Tests is one-sided: a Pin has no reference to its testers, the association has them
		module.refSetValue("tested", pin);
		// Changes made inside runDisabledSyncContainers are not repeated, so name stays null in
		// the reuse.
		repository.runDisabledSyncContainers(new Callable<Void>() {
			@Override
			public Void call() {
				part.refSetValue("name", "quiet");
				return null;
			}
		});
		// serial, marked and tested are the context-only members named by the test, and the reuse
		// sees none of them.
		assertNull(reusedPart.refGetValue("serial"));
		assertNull(reuse.refGetValue("marked"));
		assertNull(reuse.refGetValue("tested"));
		// The association still links only module to the pin, so the tested relation was not
		// copied for the reuse.
		assertEquals(Arrays.asList(module), new ArrayList<Object>(repository.refGetAssociation("Tests").refQuery("tester", pin)));
		assertNull(reusedPart.refGetValue("name"));
	}

	@Test
	public void secondReuseUnderTheSameParentGetsTheNextLocalReuseSequence() {
		MDFObject second = module.mdfCloneForReusage(null, null);
		add(machineA, "module", second);
		MContainer<?> container = second.mdfGetMDFContainer();
		assertEquals(0, module.mdfGetMDFContainer().mdfGetLocalReuseSequence());
		// A second reuse under the same parent gets local sequence 1 while the original has 0, and
		// the sequence shows in the UUID as ~1 after the type UUID.
		assertEquals(1, container.mdfGetLocalReuseSequence());
		assertEquals(container.getUUID() + "|*module#1@main~1", second.getUUID());
		assertSame(first(second, "part"), container.mdfGetElementByTypeUUID("part"));
	}

	@Test
	public void uuidWithAContextPutsAnObjectIntoTheInstanceOfThatContext() {
		// The context prefix Q together with the existing type UUID puts the root into the
		// instance for Q, and a second object with the same prefix joins that instance.
		MDFObject root = create("Module", "Q|*module#1@main");
		MDFObject element = create("Part", "Q|other#1@main");
		MContainer<?> instance = repository.getReusedContainerByUUID("Q");
		assertSame(instance, root.mdfGetMDFContainer());
		assertSame(root, instance.mdfGetRoot());
		assertSame(module.mdfGetMDFContainer().mdfGetContainerType(), instance.mdfGetContainerType());
		assertSame(instance, element.mdfGetMDFContainer());
		assertSame(element, instance.mdfGetElementByTypeUUID("other"));
	}

	@Test
	public void reuseMorphedToAnotherRevisionAndBranchGetsItsOwnType() {
		MDFObject reusedPart = first(reuse, "part");
		MContainerType<?> type = reuse.mdfGetMDFContainer().mdfGetContainerType();
		// Morphing only the original with these flags gives it a new type under *module#2@dev and
		// leaves the reuse as the old type's only instance. The two no longer share changes, so
		// weight stays at its default 0 in the reuse.
		module.mdfMorphToRevisionBranch(revision("2"), "dev", false, true);

		MContainerType<?> morphed = module.mdfGetMDFContainer().mdfGetContainerType();
		assertSame(morphed, repository.getReusableContainerByUUID("*module#2@dev"));
		assertEquals(module.mdfGetMDFContainer().getUUID() + "|part#2@dev", part.getUUID());
		assertEquals(Arrays.asList(reuse.mdfGetMDFContainer()), new ArrayList<Object>(type.mdfGetInstances()));
		part.refSetValue("weight", 3);
		assertEquals(0, reusedPart.refGetValue("weight"));

		// morphing the type moves every instance
		reuse.mdfMorphToRevisionBranch(revision("5"), "main", true, true);
		// With the other flags the old type itself takes the new UUID, and the reused part's UUID
		// follows it to #5@main.
		assertEquals("*module#5@main", type.getUUID());
		assertSame(type, repository.getReusableContainerByUUID("*module#5@main"));
		assertEquals(reuse.mdfGetMDFContainer().getUUID() + "|part#5@main", reusedPart.getUUID());
	}

	@Test
	public void replaceRevisionIncrementorMorphsToTheRevisionOfTheSource() {
		// ReplaceRevisionIncrementor takes the revision from the parsed source UUID, here 4, so
		// the type moves to *module#4@main.
		module.mdfMorphToRevisionBranch(
				new ReplaceRevisionIncrementor(ComposedUUIDParser.parseComposedUUID("B|*module#4@main")), "main", false, true);

		assertSame(module.mdfGetMDFContainer().mdfGetContainerType(), repository.getReusableContainerByUUID("*module#4@main"));
		assertEquals(module.mdfGetMDFContainer().getUUID() + "|part#4@main", part.getUUID());
	}

	/**
	 * Ignores the old revision and always returns the given one, so a test sets the target
	 * revision directly.
	 */
	private static IRevisionIncrementor revision(final String revision) {
		return new IRevisionIncrementor() {
			@Override
			public String incrementRevision(String oldRevision) {
				return revision;
			}
		};
	}

	@Test
	public void deletingAReuseRemovesOnlyItsInstance() {
		MContainer<?> reused = reuse.mdfGetMDFContainer();
		MContainerType<?> type = reused.mdfGetContainerType();
		// Deleting the reuse root removes only its instance from the type and from the
		// repository's reused containers; the original part and pin remain.
		reuse.refDelete();

		assertFalse(repository.getReusedContainers().contains(reused));
		assertEquals(Arrays.asList(module.mdfGetMDFContainer()), new ArrayList<Object>(type.mdfGetInstances()));
		assertFalse(part.refIsRemoved());
		assertEquals(Arrays.asList(pin), new ArrayList<Object>((Collection<?>) part.refGetValue("pin")));
	}

	@Test
	public void aReuseMovedToAnotherParentIsNoLongerAChildOfTheOldOne() {
		MContainer<?> reused = reuse.mdfGetMDFContainer();
		MContainer<?> oldParent = reused.mdfGetParentContainer();
		MContainer<?> newParent = machineA.mdfGetMDFContainer();
		// Reparenting must update both sides, adding the child to the new parent and removing it
		// from the old one.
		reused.mdfSetParentContainer(newParent);

		assertSame(newParent, reused.mdfGetParentContainer());
		assertTrue(newParent.mdfGetChildContainer().contains(reused));
		assertFalse(oldParent.mdfGetChildContainer().contains(reused));
	}

	@Test
	public void removingAChildFromACloneLeavesTheOriginalUnchanged() {
		MContainer<?> parent = machineA.mdfGetMDFContainer();
		MContainer<?> used = module.mdfGetMDFContainer();
		MContainer<?> clone = parent.clone();
		// The clone has its own child list: removing from it changes neither the original's
		// children nor used's parent.
		clone.mdfRemoveChildContainer(used);

		assertEquals(Arrays.asList(used), new ArrayList<Object>(parent.mdfGetChildContainer()));
		assertSame(parent, used.mdfGetParentContainer());
	}

	@Test
	public void registeredChangeVisitorHandsTheChangesOnInPartitionsUntilDeregistered() throws Exception {
		// Partitions are copied as they arrive, and the queue lets the test wait up to 5 seconds
		// for delivery.
		final BlockingQueue<List<AbstractMDFModelChange<Object>>> partitions = new LinkedBlockingQueue<List<AbstractMDFModelChange<Object>>>();
		ModelChangeVisitorWithEventPartitionizer visitor = new ModelChangeVisitorWithEventPartitionizer(repository,
				new IPartionizedRunnable<AbstractMDFModelChange<Object>>() {
					@Override
					public void run(List<AbstractMDFModelChange<Object>> partition) {
						partitions.add(new ArrayList<AbstractMDFModelChange<Object>>(partition));
					}
				});
		part.refSetValue("weight", 3);
		create("Pin", "other");
		List<AbstractMDFModelChange<Object>> partition = partitions.poll(5, TimeUnit.SECONDS);
		// the change, the change repeated in the reuse, the creation
		assertEquals(3, partition.size());
		Set<Object> changed = new HashSet<Object>();
		// The first two entries are the weight changes of the part and of its counterpart, in
		// either order, so they are compared as a set.
		for (AbstractMDFModelChange<Object> change : partition.subList(0, 2)) {
			assertEquals("weight", ((MDFAttributeChange<Object>) change)._attributeName);
			assertEquals(3, ((MDFAttributeChange<Object>) change)._newValue);
			changed.add(change._source);
		}
		assertEquals(new HashSet<Object>(Arrays.asList(part, first(reuse, "part"))), changed);
		assertTrue(partition.get(2) instanceof MDFCreateChange);

		// After deregistering, a further change delivers nothing within 500 ms.
		visitor.dergisterModelChangeVisitor();
		part.refSetValue("weight", 4);
		assertNull(partitions.poll(500, TimeUnit.MILLISECONDS));
	}
}
