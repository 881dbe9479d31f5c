/*
 * Registers recording listeners on the repository and on single MOF classes, then causes changes,
 * deletions, undo and redo, and refused accesses, and compares what was recorded. Recorder turns
 * each feature event into a string, so a whole sequence can be checked against one list, and it
 * also keeps the raw events for their source and undo/redo flags. RefusalRecorder collects
 * refused-action events of every kind in one list. setSuffixReadOnly is the common way to cause a
 * refusal: it attempts a change while the repository runs in full read-only mode.
 */
package ru.jallezo.mdf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.jmi.model.MofClass;
import javax.jmi.reflect.InvalidObjectException;

import org.junit.Test;

import com.elredor.generalStore.model.GIllegalModelAccessException;

import ru.jallezo.mdf.ext.MDFFeatured;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.event.IMDFRefusedActionListener;
import ru.jallezo.mdf.ext.event.MDFFeatureEvent;
import ru.jallezo.mdf.ext.event.MDFFeatureListener;
import ru.jallezo.mdf.ext.event.MDFRefusedActionEvent;
import ru.jallezo.mdf.ext.event.MDFRefusedAlreadyDeletedAction;
import ru.jallezo.mdf.ext.event.MDFRefusedCreationAccessAction;
import ru.jallezo.mdf.ext.event.MDFRefusedFeatureAccessAction;
import ru.jallezo.mdf.ext.event.MDFRefusedFeatureChangeAction;
import ru.jallezo.mdf.ext.event.MDFRefusedMetaClassAccessAction;
import ru.jallezo.mdf.ext.event.MDFRefusedMetaClassChangeAction;
import ru.jallezo.mdf.ext.event.MDFRefusedMissingLockAction;
import ru.jallezo.mdf.ext.event.MDFRefusedMissingSharedLockAction;
import ru.jallezo.mdf.ext.event.MDFRefusedNoDynamicLoadInOfflineAction;
import ru.jallezo.mdf.ext.event.MDFRefusedObjectAccessAction;
import ru.jallezo.mdf.ext.event.MDFRefusedObjectChangeAction;
import ru.jallezo.mdf.ext.event.MDFRefusedObjectProxyAccessAction;
import ru.jallezo.mdf.ext.event.MDFRefusedReadOnlyAction;
import ru.jallezo.mdf.ext.event.RefuseReason;
import ru.jallezo.mdf.ext.undo.MDFUndoManager;
import ru.jallezo.mdf.mof.MofTestModel.PlainRepositoryTest;
import vellavex.utilities.concurrent.ICallable;

/**
 * Events of the MOF model repository: feature listeners of an object and of the repository, the
 * event policy, and the refused-action events sent when a change or an access is denied.
 */
public class MDFRepositoryEventTest extends PlainRepositoryTest {

	/** Writes each event as "kind:feature:old->new" (or "created"/"removed"). */
	private static final class Recorder implements MDFFeatureListener {
		/**
		 * Both lists grow together, one entry per callback, so events.get(i) describes raw.get(i).
		 */
		final List<String> events = new ArrayList<String>();
		final List<MDFFeatureEvent> raw = new ArrayList<MDFFeatureEvent>();

		@Override
		public void propertyChanged(MDFFeatureEvent event) {
			raw.add(event);
			// Renaming Person to Human is recorded as "changed:name:Person->Human"; a missing old
			// or new value appears as "null" in the string.
			events.add("changed:" + event.getName() + ":" + event.getRemovedValue() + "->" + event.getAddedValue());
		}

		@Override
		public void created(MDFFeatureEvent event) {
			raw.add(event);
			events.add("created");
		}

		@Override
		public void removed(MDFFeatureEvent event) {
			raw.add(event);
			events.add("removed");
		}
	}

	/** Keeps every refused action it is told about. */
	private static class RefusalRecorder implements IMDFRefusedActionListener {
		/**
		 * Synchronised, because a refusal may be reported from a thread other than the test
		 * thread, as in listenerOfTheCallingThreadOnlyIsNotToldOfOtherThreads.
		 */
		final List<MDFRefusedActionEvent> events = Collections.synchronizedList(new ArrayList<MDFRefusedActionEvent>());
		/**
		 * Returned from monitorCallingThreadOnly. With true, the last test shows that a refusal
		 * caused on another thread does not reach this listener.
		 */
		private final boolean _callingThreadOnly;

		RefusalRecorder(boolean callingThreadOnly) {
			_callingThreadOnly = callingThreadOnly;
		}

		/**
		 * Every callback files its event in the same list and ignores the kind, and
		 * refusedFeatureChange drops its reason; tests tell the kinds apart with instanceof.
		 */
		public void refusedDueReadOnly(MDFRefusedReadOnlyAction event) { events.add(event); }
		public void refusedDueMissingLock(MDFRefusedMissingLockAction event) { events.add(event); }
		public void refusedDueMissingSharedLock(MDFRefusedMissingSharedLockAction event) { events.add(event); }
		public void refusedFeatureChange(MDFRefusedFeatureChangeAction event, RefuseReason reason) { events.add(event); }
		public void refusedFeatureAccess(MDFRefusedFeatureAccessAction event) { events.add(event); }
		public void refusedDueAlreadyDeleted(MDFRefusedAlreadyDeletedAction event) { events.add(event); }
		public void refusedMetaClassAccess(MDFRefusedMetaClassAccessAction event) { events.add(event); }
		public void refusedObjectAccess(MDFRefusedObjectAccessAction event) { events.add(event); }
		public void refusedObjectAccess(MDFRefusedObjectProxyAccessAction event) { events.add(event); }
		public void refusedMetaClassChange(MDFRefusedMetaClassChangeAction event) { events.add(event); }
		public void refusedObjectChange(MDFRefusedObjectChangeAction event) { events.add(event); }
		public void refusedDueNoDynamicLoadInOffline(MDFRefusedNoDynamicLoadInOfflineAction event) { events.add(event); }
		public void refusedCreationAccess(MDFRefusedCreationAccessAction event) { events.add(event); }
		public boolean monitorCallingThreadOnly() { return _callingThreadOnly; }
	}

	/**
	 * Setting the name uniqueness suffix counts as a change, so inside runInFullReadOnlyMode it is
	 * refused. The GIllegalModelAccessException passes out of runInFullReadOnlyMode to the caller.
	 */
	private void setSuffixReadOnly(final MDFObject object) {
		repository.runInFullReadOnlyMode(new ICallable<Void, RuntimeException>() {
			@Override
			public Void call() {
				object.mdfSetNameUniquenessSuffix("2");
				return null;
			}
		});
	}

	@Test
	public void listenersAreToldOfCreationChangeAndRemoval() {
		Recorder ofRepository = new Recorder();
		// The repository listener is registered before the class is created, so its first event is
		// "created". The object listener can only be added once the object exists, so it never
		// hears the creation.
		repository.addMDFFeatureListener(ofRepository);
		MofClass person = createClass("Person");
		Recorder ofPerson = new Recorder();
		((MDFFeatured) person).addMDFFeatureListener(ofPerson);

		person.setName("Human");
		// Deleting after the rename makes "removed" the object listener's last event.
		person.refDelete();

		assertEquals(Arrays.asList("changed:name:Person->Human", "removed"), ofPerson.events);
		assertEquals("created", ofRepository.events.get(0));
		// Uses containsAll rather than equals because the repository listener also heard
		// "created", so it sees the object's events and more.
		assertTrue(ofRepository.events.containsAll(ofPerson.events));
		assertSame(person, ofPerson.raw.get(0).getSource());
	}

	@Test
	public void disabledPolicySendsNoEvent() {
		MofClass person = createClass("Person");
		Recorder recorder = new Recorder();
		((MDFFeatured) person).addMDFFeatureListener(recorder);
		repository.addMDFFeatureListener(recorder);

		// One recorder is registered on both the object and the repository, so its empty list
		// shows that neither path sent anything. This covers the rename, the creation and the
		// deletion of a second class.
		repository.setEventPolicy(MDFOutermostPackage.EVENT_POLICY.DISABLED);
		person.setName("Human");
		createClass("Animal").refDelete();

		assertEquals(Collections.emptyList(), recorder.events);
	}

	@Test
	public void objectListenerHearsOnlyItsObjectAndNothingOnceRemoved() {
		MofClass person = createClass("Person");
		MofClass animal = createClass("Animal");
		Recorder recorder = new Recorder();
		((MDFFeatured) person).addMDFFeatureListener(recorder);

		// Another object's change comes first; the listener of person must not hear it.
		animal.setName("Beast");
		person.setName("Human");
		((MDFFeatured) person).removeMDFFeatureListener(recorder);
		// This rename comes after the listener was removed, so the expected list ends with the
		// Human rename.
		person.setName("Being");

		assertEquals(Arrays.asList("changed:name:Person->Human"), recorder.events);
	}

	@Test
	public void eventOfAnUndoneChangeIsMarkedAsCausedByUndo() throws Exception {
		MDFUndoManager undoManager = new MDFUndoManager();
		// The undo manager is attached before the change, so the rename becomes an undoable step.
		repository.addUndoManager(undoManager);
		MofClass person = createClass("Person");
		Recorder recorder = new Recorder();
		((MDFFeatured) person).addMDFFeatureListener(recorder);

		person.setName("Human");
		// Undo and redo each send a name event of their own: Human->Person, then Person->Human
		// again.
		undoManager.undo();
		undoManager.redo();

		assertEquals(Arrays.asList("changed:name:Person->Human", "changed:name:Human->Person",
				"changed:name:Person->Human"), recorder.events);
		// Only the undo event is flagged as caused by undo; the original change and the redo are
		// not, and the redo carries the redo flag instead.
		assertEquals(Arrays.asList(false, true, false), Arrays.asList(recorder.raw.get(0).isCausedByUndo(),
				recorder.raw.get(1).isCausedByUndo(), recorder.raw.get(2).isCausedByUndo()));
		assertTrue(recorder.raw.get(2).isCausedByRedo());
	}

	@Test
	public void changeInReadOnlyRepositoryIsRefusedAndReported() {
		MofClass person = createClass("Person");
		RefusalRecorder refusals = new RefusalRecorder(false);
		// Passing false means the listener hears refusals from every thread.
		repository.addMDFRefusedActionListener(refusals);

		try {
			setSuffixReadOnly((MDFObject) person);
			fail("a change of a read-only repository must be refused");
		} catch (GIllegalModelAccessException expected) {
			// refused
		}

		// The refused change yields exactly one MDFRefusedReadOnlyAction. Its source is the
		// object, the suffix stays null, and the repository also keeps that same event as the last
		// refused action.
		assertEquals(1, refusals.events.size());
		assertTrue(refusals.events.get(0) instanceof MDFRefusedReadOnlyAction);
		assertSame(person, refusals.events.get(0).getSource());
		assertEquals(null, ((MDFObject) person).mdfGetNameUniquenessSuffix());
		assertEquals(Arrays.asList(refusals.events.get(0)), Arrays.asList(repository.getLastActionRefusedEvents()));
	}

	@Test
	public void accessToADeletedObjectIsRefusedAndReported() {
		MofClass person = createClass("Person");
		RefusalRecorder refusals = new RefusalRecorder(false);
		repository.addMDFRefusedActionListener(refusals);
		// The class is deleted first, so the later read fails with InvalidObjectException and
		// reports MDFRefusedAlreadyDeletedAction.
		person.refDelete();

		try {
			person.getName();
			fail("a deleted object cannot be read");
		} catch (InvalidObjectException expected) {
			// refused
		}

		assertEquals(1, refusals.events.size());
		assertTrue(refusals.events.get(0) instanceof MDFRefusedAlreadyDeletedAction);
	}

	@Test
	public void listenerOfTheCallingThreadOnlyIsNotToldOfOtherThreads() throws Exception {
		final MofClass person = createClass("Person");
		// The two listeners differ only in the calling-thread flag, and both are registered from
		// the test thread.
		RefusalRecorder ownThread = new RefusalRecorder(true);
		RefusalRecorder allThreads = new RefusalRecorder(false);
		repository.addMDFRefusedActionListener(ownThread);
		repository.addMDFRefusedActionListener(allThreads);

		// The refusal is caused on a second thread. The exception is caught there so that the
		// thread ends normally.
		Thread other = new Thread() {
			@Override
			public void run() {
				try {
					setSuffixReadOnly((MDFObject) person);
				} catch (GIllegalModelAccessException expected) {
					// refused
				}
			}
		};
		other.start();
		// Joining before asserting makes sure the other thread's refusal has already been
		// dispatched to both listeners.
		other.join();

		// Only the listener watching every thread received the refusal; the one limited to the
		// calling thread got none.
		assertEquals(0, ownThread.events.size());
		assertEquals(1, allThreads.events.size());
	}
}
