/*
 * Each test builds MOF classes, attributes or enumeration types in a fresh MOFModelPackageImpl
 * with an MDFUndoManager attached, makes changes, then steps through the undo and redo history and
 * checks the model after each step. Creations go through runTransactional, so each one is its own
 * step. As the step counts show, a setter or list change made outside a transaction is a step of
 * its own, while endStep closes a step by hand. Other tests cover dropping the redo history,
 * bringing back a deleted composite with its ids, turning recording off, and reporting a list undo
 * whose index no longer fits.
 */
package ru.jallezo.mdf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Callable;

import javax.jmi.model.Attribute;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.MofClass;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.VisibilityKindEnum;

import org.junit.Before;
import org.junit.Test;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.event.IMDFInvalidUndoRedoActionListener;
import ru.jallezo.mdf.ext.undo.MDFUndoManager;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;

/**
 * Undo and redo of the changes made in the MOF model repository: the objects enlist their changes
 * with the repository, which hands them to its undo manager; the outermost operation (or
 * transaction) ends an undo step.
 */
public class MDFRepositoryUndoTest {

	private MOFModelPackageImpl repository;
	private MDFUndoManager undoManager;

	@Before
	public void setUp() throws Exception {
		repository = new MOFModelPackageImpl();
		undoManager = new MDFUndoManager();
		// Attached before any change, so the creations in a test are already recorded; the second
		// test relies on the class creation being the oldest step.
		repository.addUndoManager(undoManager);
	}

	/**
	 * Wrapping the creation in runTransactional makes it a single undo step, which the step counts
	 * in the tests depend on.
	 */
	private MofClass createClass(final String name) throws Exception {
		return repository.runTransactional(new Callable<MofClass>() {
			@Override
			public MofClass call() {
				return repository.getMofClass().createMofClass(name, "", false, false, false,
						VisibilityKindEnum.PUBLIC_VIS, false);
			}
		}, null);
	}

	/**
	 * Works like createClass, for an attribute with multiplicity one to one; the attribute starts
	 * without a container.
	 */
	private Attribute createAttribute(final String name) throws Exception {
		return repository.runTransactional(new Callable<Attribute>() {
			@Override
			public Attribute call() {
				return repository.getAttribute().createAttribute(name, null, ScopeKindEnum.INSTANCE_LEVEL,
						VisibilityKindEnum.PUBLIC_VIS, repository.createMultiplicityType(1, 1, false, false), true, false);
			}
		}, null);
	}

	@Test
	public void undoesAndRedoesAnAttributeChange() throws Exception {
		MofClass person = createClass("Person");
		person.setName("Human");

		// Two steps were recorded, the creation and then the rename, so one undo reverts only the
		// rename.
		assertTrue(undoManager.undo());
		assertEquals("Person", person.getName());
		assertTrue(undoManager.redo());
		assertEquals("Human", person.getName());
	}

	@Test
	public void undoesSeveralStepsLastFirstAndRedoesThemInOrder() throws Exception {
		MofClass person = createClass("Person");
		Attribute age = createAttribute("age");
		person.setName("Human");
		person.getContents().add(age);

		// Undo runs newest first: the containment add (which also clears the attribute's
		// container), the rename, the attribute's creation, and then the class's creation.
		assertTrue(undoManager.undo());
		assertTrue(person.getContents().isEmpty());
		assertNull(age.getContainer());
		assertEquals("Human", person.getName());
		assertTrue(undoManager.undo());
		assertEquals("Person", person.getName());
		assertTrue(undoManager.undo());
		assertTrue(age.refIsRemoved());
		assertTrue(undoManager.undo());
		assertTrue(person.refIsRemoved());
		assertFalse(repository.getMofClass().refAllOfClass().contains(person));
		// All four recorded steps are used up, so undo now returns false.
		assertFalse(undoManager.undo());

		// redo returns false when nothing is left to redo, which ends the loop after the four
		// steps.
		while (undoManager.redo()) {
			// all four steps again
		}
		assertFalse(person.refIsRemoved());
		assertTrue(repository.getMofClass().refAllOfClass().contains(person));
		assertEquals("Human", person.getName());
		// Redo restores the containment from both sides, the class's contents and the attribute's
		// container.
		assertEquals(Arrays.asList(age), person.getContents());
		assertSame(person, age.getContainer());
	}

	@Test
	public void undoesChangesOfAnAttributeListAtTheirPositions() throws Exception {
		EnumerationType color = repository.getEnumerationType().createEnumerationType("Color", "", false, false,
				false, VisibilityKindEnum.PUBLIC_VIS, new ArrayList<String>());
		color.getLabels().add("red");
		color.getLabels().add("blue");
		// Closes the step holding the creation and the first two labels, so the undos below stop
		// at red, blue.
		undoManager.endStep();

		// Trace: [red, blue] becomes [red, green, blue] through the insert at 1, then [green,
		// blue] through the removal at 0; undoing the removal must put red back at index 0, not at
		// the end.
		color.getLabels().add(1, "green");
		color.getLabels().remove("red");
		assertEquals(Arrays.asList("green", "blue"), color.getLabels());

		assertTrue(undoManager.undo());
		assertEquals(Arrays.asList("red", "green", "blue"), color.getLabels());
		assertTrue(undoManager.undo());
		assertEquals(Arrays.asList("red", "blue"), color.getLabels());
		assertTrue(undoManager.redo());
		assertEquals(Arrays.asList("red", "green", "blue"), color.getLabels());
	}

	@Test
	public void undoesAnAddThroughTheListIteratorAtItsPosition() throws Exception {
		EnumerationType color = repository.getEnumerationType().createEnumerationType("Color", "", false, false,
				false, VisibilityKindEnum.PUBLIC_VIS, new ArrayList<String>());
		color.getLabels().add("red");
		color.getLabels().add("blue");
		undoManager.endStep();

		// After next() the cursor is at index 1, so add puts green between red and blue; the undo
		// shows that a change made through the iterator is recorded at its index.
		ListIterator<String> labels = color.getLabels().listIterator();
		labels.next();
		labels.add("green");
		assertEquals(Arrays.asList("red", "green", "blue"), color.getLabels());

		assertTrue(undoManager.undo());
		assertEquals(Arrays.asList("red", "blue"), color.getLabels());
	}

	@Test
	public void replacingAContainedElementMovesTheContainerAndIsUndone() throws Exception {
		MofClass person = createClass("Person");
		Attribute age = createAttribute("age");
		Attribute name = createAttribute("name");
		person.getContents().add(age);

		// set replaces the element at 0, so name gains the class as its container and age loses
		// it; a single undo restores both.
		person.getContents().set(0, name);
		assertSame(person, name.getContainer());
		assertNull(age.getContainer());

		assertTrue(undoManager.undo());
		assertEquals(Arrays.asList(age), person.getContents());
		assertSame(person, age.getContainer());
		assertNull(name.getContainer());
	}

	@Test
	public void newChangeAfterUndoDropsTheRedo() throws Exception {
		MofClass person = createClass("Person");
		person.setName("Human");
		// The undone rename waits on the redo list until the next change empties that list.
		undoManager.undo();

		person.setName("Being");

		assertFalse(undoManager.canRedo());
		assertFalse(undoManager.redo());
		assertEquals("Being", person.getName());
		// Undo goes from Being straight back to Person, because the redo of Human was dropped.
		assertTrue(undoManager.undo());
		assertEquals("Person", person.getName());
	}

	@Test
	public void undoOfDeletingACompositeBringsBackItsPartsWithTheirIds() throws Exception {
		MofClass person = createClass("Person");
		Attribute age = createAttribute("age");
		person.getContents().add(age);
		((MDFObject) age).mdfSetUUID("uuid-age");
		String personXmiId = ((MDFObject) person).mdfGenXmiId();
		undoManager.endStep();

		// Deleting the class also removes the attribute it contains and takes its UUID out of the
		// lookup.
		person.refDelete();
		assertTrue(age.refIsRemoved());
		assertNull(repository.getElementByUUID("uuid-age"));

		assertTrue(undoManager.undo());
		assertFalse(person.refIsRemoved());
		assertFalse(age.refIsRemoved());
		assertSame(person, age.getContainer());
		assertSame(age, repository.getElementByUUID("uuid-age"));
		assertSame(person, repository.getElementByXmiId(personXmiId));
		// After the undo the class is a root again, while the contained attribute is not.
		assertTrue(repository.getRoots().contains(person));
		assertFalse(repository.getRoots().contains(age));

		assertTrue(undoManager.redo());
		assertTrue(age.refIsRemoved());
		assertNull(repository.getElementByXmiId(personXmiId));
	}

	@Test
	public void changesWhileNotUndoableAreNotRecorded() throws Exception {
		MofClass person = createClass("Person");
		repository.setUndoable(false);
		person.setName("Human");
		repository.setUndoable(true);

		assertTrue(undoManager.undo());
		assertTrue(person.refIsRemoved());
		assertFalse(undoManager.undo());
	}

	@Test
	public void undoOfAListChangeThatNoLongerFitsIsReportedAndSkipped() throws Exception {
		MofClass person = createClass("Person");
		Attribute age = createAttribute("age");
		Attribute name = createAttribute("name");
		final List<IMDFInvalidUndoRedoActionListener.ErrorType> errors = new ArrayList<IMDFInvalidUndoRedoActionListener.ErrorType>();
		// Collects the error type of every undo or redo action the repository reports as invalid.
		repository.addMDFInvalidUndoRedoActionListener(new IMDFInvalidUndoRedoActionListener() {
			@Override
			public void invalidUndoRedoAction(MDFObject owner, ErrorType errorType) {
				errors.add(errorType);
			}
		});
		// Trace: the recorded add puts age at 0, and the unrecorded insert of name at 0 moves age
		// to 1. Undoing the add expects age at 0 but finds the index changed, so
		// LIST_INDEX_CHANGED is reported and the list is left as it is, while undo still returns
		// true.
		person.getContents().add(age);
		repository.setUndoable(false);
		person.getContents().add(0, name);
		repository.setUndoable(true);

		assertTrue(undoManager.undo());

		assertEquals(Arrays.asList(IMDFInvalidUndoRedoActionListener.ErrorType.LIST_INDEX_CHANGED), errors);
		assertEquals(Arrays.asList(name, age), person.getContents());
	}
}
