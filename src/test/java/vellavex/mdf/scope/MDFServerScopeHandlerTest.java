package vellavex.mdf.scope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.jallezo.mdf.impl.PlanTestModel.add;
import static ru.jallezo.mdf.impl.PlanTestModel.create;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.jmi.reflect.RefObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.PlanTestModel;

/**
 * Scopes of a generated repository (metamodel plan.xmi) on a server (its server scope handler):
 * each thread works in the scope it activated, over scopes given by their root elements; an
 * element out of scope associated with one in scope is on the boundary.
 */
public class MDFServerScopeHandlerTest {

	/**
	 * The folder the model is generated into.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** plan[projects: Build[tasks: design (assignee Ann), code], people: Ann, Bob] */
	@Test
	public void activeScopeOfTheThreadHoldsTheSubtreesOfItsRoots() throws Exception {
		// Closing the model releases the generated repository after the test.
		try (PlanTestModel model = PlanTestModel.generate(tmp.newFolder())) {
			MDFOutermostPackageImpl repository = model.newRepository();
			RefObject plan = create(repository, "Plan", "plan");
			RefObject project = create(repository, "Project", "Build");
			RefObject design = create(repository, "Task", "design");
			RefObject ann = create(repository, "Person", "Ann");
			RefObject bob = create(repository, "Person", "Bob");
			add(plan, "projects", project);
			add(plan, "people", ann, bob);
			add(project, "tasks", design);
			design.refSetValue("assignee", ann);

			final MDFServerScopeHandler scopes = new MDFServerScopeHandler(repository);
			// Set on the repository so the scope queries on its objects use this handler.
			repository.setMdfScopeHandler(scopes);
			// The scope is given by the XMI ID of its root, the project Build.
			scopes.createScope("s1", "Build", Collections.singleton(((MDFObject) project).getXMIID()),
					Collections.<String>emptySet());
			scopes.activateScope("s1");

			assertEquals("Build", scopes.getActiveScopeName());
			assertTrue(((MDFObject) design).mdfIsInScope());
			assertFalse(((MDFObject) ann).mdfIsInScope());
			assertTrue(((MDFObject) plan).mdfIsOutOfScopeNavigable());
			// ann is on the boundary through the assignee of design; bob has no association into
			// the scope.
			assertTrue(((MDFObject) ann).mdfIsInScopeBoundary());
			assertFalse(((MDFObject) bob).mdfIsInScopeBoundary());

			// The scope is active for this thread only: in another thread none is active and bob
			// is in scope. join makes the result visible here before it is read.
			final AtomicBoolean otherThreadUnscoped = new AtomicBoolean(true);
			Thread other = new Thread(() -> otherThreadUnscoped.set(!scopes.isScopeActive()
					&& ((MDFObject) bob).mdfIsInScope()));
			other.start();
			other.join();
			assertTrue(otherThreadUnscoped.get());
		}
	}
}
