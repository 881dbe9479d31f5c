/*
 * Exercises the client scope handler of a MOF test repository, built as package Zoo holding Person
 * (with attribute age) and Dog. A scope is created by id and name, filled through addToScope or
 * addToActiveScope, and then activated; from then on the membership queries answer for that scope.
 * Activating null switches scoping off, removing an element takes its subtree out of the scope,
 * and a registered listener receives the activation and addition events in the order they happen.
 */
package vellavex.mdf.scope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;

import org.junit.Test;

import com.elredor.generalStore.model.MDFRuntimeException;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.mof.MofTestModel;
import vellavex.utilities.concurrent.ICallable;

/**
 * Scopes of a MOF model repository (its client scope handler): an active scope shows the subtrees
 * of its elements only.
 */
public class MDFClientScopeHandlerTest {

	/**
	 * JUnit builds a new instance for each test, so every test gets its own repository and handler
	 * and no scope state carries over between tests.
	 */
	private final MofTestModel m = new MofTestModel();
	private final Attribute age = m.att("age");
	private final MofClass person = m.cls("Person", age);
	private final MofClass dog = m.cls("Dog");
	private final MofPackage zoo = m.pkg("Zoo", person, dog);
	private final IMDFScopeHandler scopes = m.repository.getMdfScopeHandler();

	@Test
	public void activeScopeHoldsTheSubtreesOfItsElements() {
		// The scope is filled before it is activated, and activation is what makes isInScope
		// answer for it.
		scopes.createScope("s1", "People");
		scopes.addToScope(Collections.singletonList((MDFObject) person), false, "s1");
		scopes.activateScope("s1");

		assertTrue(scopes.isInScope((MDFObject) person));
		// age was never added; it is in scope only because its container Person is.
		assertTrue(scopes.isInScope((MDFObject) age));
		assertFalse(scopes.isInScope((MDFObject) dog));
		// Zoo is out of scope but marked navigable, being the container of an element in scope.
		assertTrue(scopes.isOutOfScopeNavigable((MDFObject) zoo));
		// Only the added root is listed, not its subtree, so age is absent.
		assertEquals(Arrays.asList(person), new ArrayList<MDFObject>(scopes.getElementsInActiveScope()));

		// Removing Person clears its subtree and the navigable mark on its container in one call.
		scopes.removeFromScope(Collections.singletonList((MDFObject) person));
		assertFalse(scopes.isInScope((MDFObject) age));
		assertFalse(scopes.isOutOfScopeNavigable((MDFObject) zoo));

		// With no scope active, elements count as in scope again, Dog included although it was
		// never added.
		scopes.activateScope(null);
		assertTrue(scopes.isInScope((MDFObject) dog));
	}

	@Test
	public void activatingAnotherScopeClearsTheNavigableMarksOfTheOldOne() {
		// the flags of the old scope are cleared on the elements known by UUID
		((MDFObject) zoo).mdfSetUUID("u-zoo");
		((MDFObject) person).mdfSetUUID("u-person");
		((MDFObject) dog).mdfSetUUID("u-dog");
		// s1 holds age permanently, while s2 holds Dog added with the temporary flag true, which
		// hasArtifactsInTemporaryScope reports below.
		scopes.createScope("s1", "Ages");
		scopes.addToScope(Collections.singletonList((MDFObject) age), false, "s1");
		scopes.createScope("s2", "Dogs");
		scopes.addToScope(Collections.singletonList((MDFObject) dog), true, "s2");
		scopes.activateScope("s1");
		// With s1 active, Person, the container of age, carries the navigable mark.
		assertTrue(scopes.isOutOfScopeNavigable((MDFObject) person));

		scopes.activateScope("s2");

		// After the switch, Person's mark from s1 is gone, and Zoo is marked as the container of
		// Dog.
		assertFalse(scopes.isOutOfScopeNavigable((MDFObject) person));
		assertTrue(scopes.isOutOfScopeNavigable((MDFObject) zoo));
		// the temporary artifacts are those of the scope asked for, not of the active one
		assertTrue(scopes.hasArtifactsInTemporaryScope("s2"));
		assertFalse(scopes.hasArtifactsInTemporaryScope("s1"));
	}

	@Test
	public void addingRulesAndEvents() throws Exception {
		scopes.createScope("s1", "Zoo");
		// The scope exists but none is active, so adding to the active scope throws
		// MDFRuntimeException.
		try {
			scopes.addToActiveScope(Collections.singletonList((MDFObject) person), false);
			fail("no active scope");
		} catch (MDFRuntimeException expected) {
		}

		// The listener is registered after the failed call, so that call leaves nothing in the
		// list.
		final List<MDFScopeChangeEvent> events = new ArrayList<MDFScopeChangeEvent>();
		scopes.addScopeChangeListener(new IMDFScopeChangeListener() {
			@Override
			public void scopeChanged(MDFScopeChangeEvent event) {
				events.add(event);
			}
		});
		scopes.activateScope("s1");
		// Person goes into the permanent part of s1 and Dog into its temporary part.
		scopes.addToActiveScope(Collections.singletonList((MDFObject) person), false);
		scopes.addToActiveScope(Collections.singletonList((MDFObject) dog), true);
		// the ancestor takes the place of its descendants
		scopes.addToActiveScope(Collections.singletonList((MDFObject) zoo), false);

		// Adding Zoo replaced both descendants: only Zoo remains, and Dog's temporary entry is
		// gone too.
		assertEquals(Arrays.asList(zoo), new ArrayList<MDFObject>(scopes.getElementsInScope("s1")));
		assertTrue(scopes.getElementsTemporarilyAddedToScope("s1").isEmpty());
		// Four events: one activation and three additions, Zoo's included.
		assertEquals(4, events.size());
		assertEquals(MDFScopeChangeEvent.MDFScopeChangeEventType.SCOPE_ACTIVATED, events.get(0).getScopeChangeEventType());
		assertEquals(Arrays.asList(person), new ArrayList<MDFObject>(events.get(1).getChangedArtifactsPermanetScope()));
		assertEquals(Arrays.asList(dog), new ArrayList<MDFObject>(events.get(2).getChangedArtifactsTemporaryScope()));
		// Permanent and temporary changes are reported separately, so the event for Dog has an
		// empty permanent list.
		assertTrue(events.get(2).getChangedArtifactsPermanetScope().isEmpty());

		scopes.removeFromScope(Collections.singletonList((MDFObject) zoo));
		assertFalse(scopes.isInScope((MDFObject) dog));
		// runScopeDisabled runs the callable with scoping off and returns its result, so Dog
		// counts as in scope inside it although it is out of scope outside.
		assertTrue(scopes.runScopeDisabled(new ICallable<Boolean, RuntimeException>() {
			@Override
			public Boolean call() {
				return scopes.isInScope((MDFObject) dog);
			}
		}));
	}
}
