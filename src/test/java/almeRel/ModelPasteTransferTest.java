/*
 * Tests moving model elements between packages of a MOF test model. MoveSupport and
 * ModelPasteTransfer build transfers, canBePasted probes a target, and paste moves the elements
 * and sets their new container. The tests also cover the rules and constraints that forbid moves,
 * role exclusions that stay with one transfer, and post actions that see the moved objects and
 * their old parents. The fields build, anew for each test, a package Zoo holding Person (with
 * attribute age) and Dog, plus an empty package Farm.
 */
package almeRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;
import javax.jmi.reflect.RefObject;

import org.junit.Test;

import com.elredor.generalStore.model.transfer.GModelTransfer;
import com.elredor.generalStore.model.transfer.IGModelTransferConstrains;

import vellavex.utilities.caching.TempCacheRegistry;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.mof.MofTestModel;

/**
 * Move and paste of model elements (MoveSupport, ModelPasteTransfer) in a MOF model repository: a
 * class with its attributes moves from one package into another.
 */
public class ModelPasteTransferTest {

	private final MofTestModel m = new MofTestModel();
	private final Attribute age = m.att("age");
	private final MofClass person = m.cls("Person", age);
	private final MofClass dog = m.cls("Dog");
	private final MofPackage zoo = m.pkg("Zoo", person, dog);
	private final MofPackage farm = m.pkg("Farm");

	@Test
	public void movesClassWithItsAttributesIntoAnotherPackage() throws Exception {
		GModelTransfer transfer = MoveSupport.createTransfer(Collections.singletonList(person));

		assertTrue(transfer.canBePasted((MDFObject) farm));
		// paste returns true on success: person leaves zoo and enters farm, and dog stays behind.
		assertTrue(transfer.paste((MDFObject) farm));

		assertEquals(Arrays.asList(person), farm.getContents());
		assertEquals(Arrays.asList(dog), zoo.getContents());
		assertSame(farm, person.getContainer());
		// age keeps person as its container, so the attribute moves with its class.
		assertSame(person, age.getContainer());
	}

	@Test
	public void pasteAfterAProbeOfATargetThatCannotTakeTheObject() throws Exception {
		GModelTransfer transfer = MoveSupport.createTransfer(Collections.singletonList(person));

		assertTrue(transfer.canBePasted((MDFObject) farm));
		// an attribute has no child role for a class
		assertFalse(transfer.canBePasted((MDFObject) m.att("weight")));
		// The failed probe against an attribute leaves the transfer usable, and the paste into
		// farm still succeeds.
		assertTrue(transfer.paste((MDFObject) farm));

		assertEquals(Arrays.asList(person), farm.getContents());
		assertEquals(Arrays.asList(dog), zoo.getContents());
	}

	@Test
	public void refusesMovesThatTheRulesForbid() {
		// an attribute's class has no moveable tag
		assertFalse(MoveSupport.isMoveable(age));
		// One element that cannot be moved makes createTransfer return null for the whole list.
		assertNull(MoveSupport.createTransfer(Arrays.asList(person, age)));

		// a root has no parent to move it from
		assertFalse(MoveSupport.isMoveable(zoo));
		// Once zoo is put into farm, createTransfer gives a transfer for it, used below.
		farm.getContents().add(zoo);
		GModelTransfer transfer = MoveSupport.createTransfer(Collections.singletonList(zoo));
		// into itself, below itself, into an element without a child role
		assertFalse(transfer.canBePasted((MDFObject) zoo));
		// person lies inside zoo, so pasting there would put zoo below itself.
		assertFalse(transfer.canBePasted((MDFObject) person));
		assertFalse(MoveSupport.createTransfer(Collections.singletonList(dog)).canBePasted((MDFObject) age));

		// Constraints(false) makes isAllowedToMove answer false, so even a new empty package is
		// refused.
		transfer.setConfig(new Constraints(false));
		assertFalse(transfer.canBePasted((MDFObject) m.pkg("Other")));
	}

	@Test
	public void excludedChildRolesAreExcludedForThatTransferOnly() {
		// The finally block removes this cache even when an assertion fails.
		TempCacheRegistry.getInstance().registerCache("AVAILABLE_CHILDREN_ROLE_NAMES", HashMap.class);
		try {
			GModelTransfer excluding = MoveSupport.createTransfer(Collections.singletonList(person));
			// Excluding the role "contents" leaves farm no role that can take person.
			excluding.setConfig(new Constraints(true, "contents"));
			assertFalse(excluding.canBePasted((MDFObject) farm));

			// A second transfer without that config may still paste into farm, although the cache
			// stays registered.
			assertTrue(MoveSupport.createTransfer(Collections.singletonList(dog)).canBePasted((MDFObject) farm));
		} finally {
			TempCacheRegistry.getInstance().removeCache("AVAILABLE_CHILDREN_ROLE_NAMES");
		}
	}

	@Test
	public void postActionsSeeSourcesAndOldParentsAndTheTransferIsUsedOnce() throws Exception {
		ModelPasteTransfer transfer = new ModelPasteTransfer(Arrays.asList(person, dog));
		final List<Object> seen = new ArrayList<Object>();
		transfer.setPostActions(new AbstractCopyMovePostActions[] { new AbstractCopyMovePostActions() {
			@Override
			public boolean postMoveAction(List<? extends RefObject> objectsToMove, List<RefObject> oldParents,
					boolean relatedToExistingOnly) {
				// Copies the list, so later changes to the passed list do not change what was
				// recorded.
				seen.add(new ArrayList<Object>(objectsToMove));
				seen.add(oldParents);
				// Returning false makes paste return false, though both elements are already in
				// farm (checked below).
				return false;
			}
		} });

		assertFalse(transfer.paste((MDFObject) farm));
		// The old parents list holds zoo once, although both elements came from it.
		assertEquals(Arrays.asList(Arrays.asList(person, dog), Arrays.asList(zoo)), seen);
		assertEquals(Arrays.asList(person, dog), farm.getContents());

		// After one paste the transfer refuses every further target and holds no UUIDs.
		assertFalse(transfer.canBePasted((MDFObject) zoo));
		assertTrue(transfer.getUUIDsOfElementsInTransfer().isEmpty());
	}

	@Test
	public void pasteIntoATargetWithoutAFittingRoleLeavesTheObjectInItsParent() throws Exception {
		// no probe before: an attribute has no child role for a class
		new ModelPasteTransfer(Collections.singletonList(person)).paste((MDFObject) m.att("weight"));

		// The paste into an attribute is not checked for its result. Zoo keeps its contents in
		// their order, and person keeps zoo as its container.
		assertEquals(Arrays.asList(person, dog), zoo.getContents());
		assertSame(zoo, person.getContainer());
	}

	@Test
	public void postActionsAreToldOfAnImport() throws Exception {
		// The second argument true makes the post action get true as relatedToExistingOnly.
		ModelPasteTransfer transfer = new ModelPasteTransfer(Collections.singletonList(person), true);
		final List<Boolean> imports = new ArrayList<Boolean>();
		transfer.setPostActions(new AbstractCopyMovePostActions[] { new AbstractCopyMovePostActions() {
			@Override
			public boolean postMoveAction(List<? extends RefObject> objectsToMove, List<RefObject> oldParents,
					boolean relatedToExistingOnly) {
				imports.add(relatedToExistingOnly);
				// Returning true lets paste report success.
				return true;
			}
		} });

		assertTrue(transfer.paste((MDFObject) farm));
		assertEquals(Arrays.asList(true), imports);
	}

	/**
	 * Fixed answers for a transfer's constraints: one allow or forbid for every source and target,
	 * a fixed list of excluded role names, and null as the parent for each propagated element.
	 */
	private static final class Constraints implements IGModelTransferConstrains {
		private final boolean allowed;
		private final List<String> excludedRoles;

		Constraints(boolean allowed, String... excludedRoles) {
			this.allowed = allowed;
			// With no role names given, the list is empty and no role is excluded.
			this.excludedRoles = Arrays.asList(excludedRoles);
		}

		@Override
		public boolean isAllowedToMove(MDFObject source, MDFObject target) {
			return allowed;
		}

		@Override
		public List<String> getRolenamesToExclude(MDFObject original, MDFObject target) {
			return excludedRoles;
		}

		@Override
		public RefObject getParentForPropagatedElement(RefObject element, RefObject originalParent,
				RefObject newParent) {
			return null;
		}
	}
}
