/*
 * Extends PlanTest, from which model and tmp are inherited, and rebuilds a plan, project and tasks
 * tree before each test. Loading is exercised by installing LoadingAccess as the repository's
 * database: reading a list or reference passes its proxies to loadMDFObjectProxies, which creates
 * the missing objects in the repository held in the field. Without such an access, and for no-read
 * proxies, the tests expect the proxies to be left out of what is read.
 */
package ru.jallezo.mdf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ru.jallezo.mdf.impl.PlanTestModel.add;
import static ru.jallezo.mdf.impl.PlanTestModel.create;
import static ru.jallezo.mdf.impl.PlanTestModel.values;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.jmi.reflect.RefObject;

import org.junit.Before;
import org.junit.Test;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.PlanTestModel.PlanTest;
import ru.jallezo.mdf.generator.GeneratedCode;
import ru.jallezo.mdf.generator.GeneratedRepository;
import vellavex.mdf.MDFNoReadAccessProxy;
import vellavex.mdf.MDFObjectProxy;
import vellavex.mdf.dblayer.IDynamicLoadService;

/**
 * Generated repositories (metamodel plan.xmi; library.xmi with container support) whose lists and
 * references hold proxies of objects not yet loaded (MDFObjectProxy, loaded on reading through the
 * model access's dynamic load) or not readable (MDFNoReadAccessProxy, hidden), and the collection of
 * the instances of a type in a subtree.
 */
public class MDFFeatureListProxyTest extends PlanTest {

	/**
	 * Set in buildModel and replaced by the library repository in
	 * proxyInAReferenceIsLoadedOnReading, so that LoadingAccess, which reads this field when
	 * called, creates objects there.
	 */
	private MDFOutermostPackageImpl repository;
	private RefObject plan;
	private RefObject project;
	private RefObject design;
	private RefObject code;

	/** plan[projects: Build[tasks: design, code (dependsOn design)]] */
	@Before
	public void buildModel() throws Exception {
		repository = model.newRepository();
		plan = create(repository, "Plan", "plan");
		project = create(repository, "Project", "Build");
		design = create(repository, "Task", "design");
		code = create(repository, "Task", "code");
		add(plan, "projects", project);
		add(project, "tasks", design, code);
		// After this, design is the only real element of code's dependsOn; the tests compare
		// against it once proxies are added.
		add(code, "dependsOn", design);
	}

	/**
	 * A model access with dynamic load that, asked for proxies, creates each object not yet known
	 * (as the database would load it) and adds it to the list it serves, if any.
	 */
	private final class LoadingAccess extends DefaultMDFModelAccess<Object, Object> {
		/**
		 * The class of the objects this access creates.
		 */
		final String className;
		/**
		 * The list that created objects are added to; null when a reference, not a list, is being
		 * read.
		 */
		final Collection<Object> served;
		/**
		 * Records the UUID of every proxy it is asked for, including ones already in the
		 * repository.
		 */
		final List<String> requested = new ArrayList<String>();

		LoadingAccess(String className, Collection<Object> served) {
			this.className = className;
			this.served = served;
		}

		@Override
		public IDynamicLoadService getDynamicLoadService() {
			// A JDK dynamic proxy that does nothing: every method returning boolean answers false
			// and every other one returns null. A method returning another primitive would fail
			// when null is unboxed.
			return (IDynamicLoadService) Proxy.newProxyInstance(IDynamicLoadService.class.getClassLoader(),
					new Class<?>[] { IDynamicLoadService.class },
					(p, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
		}

		/**
		 * Returns only newly created objects, so a UUID already in the repository is recorded but
		 * yields nothing.
		 */
		@Override
		public MDFObject[] loadMDFObjectProxies(MDFObjectProxy contextObject, String referenceRoleName,
				String typeName, MDFObjectProxy[] objectProxies) {
			List<MDFObject> loaded = new ArrayList<MDFObject>();
			for (MDFObjectProxy proxy : objectProxies) {
				requested.add(proxy.getUuid());
				// Objects already in the repository, including ones created by an earlier call,
				// are skipped, so a proxy is never created twice.
				if (repository.getElementByUUID(proxy.getUuid()) == null) {
					RefObject object = repository.refGetClass(className).refCreateInstance(new ArrayList<Object>());
					object.refSetValue("name", "review");
					((MDFObject) object).mdfSetUUID(proxy.getUuid());
					((MDFObject) object).mdfSetXmiId(proxy.getXmiid());
					// With served null, the object is only returned and is not added to any list.
					if (served != null) {
						served.add(object);
					}
					loaded.add((MDFObject) object);
				}
			}
			return loaded.toArray(new MDFObject[0]);
		}
	}

	/**
	 * The cast is checked against Collection, so a single-valued feature fails here with
	 * ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private static Collection<Object> list(RefObject object, String feature) {
		return (Collection<Object>) object.refGetValue(feature);
	}

	@Test
	public void proxyInAListIsLoadedInItsPlaceOnReading() {
		// The list refGetValue returns is code's own feature list, so adding the proxy to it
		// changes dependsOn.
		Collection<Object> dependsOn = list(code, "dependsOn");
		dependsOn.add(new MDFObjectProxy("uuid-review", "xmi-review"));
		// Loaded Task objects are added to that same list, which is why the review reads back as
		// the second element.
		LoadingAccess access = new LoadingAccess("Task", dependsOn);
		repository.setDatabase(access);

		List<Object> read = values(code, "dependsOn");

		// Two elements, design and then the loaded review; the proxy itself no longer appears.
		assertEquals(2, read.size());
		assertSame(design, read.get(0));
		MDFObject review = (MDFObject) read.get(1);
		assertEquals("review", ((RefObject) review).refGetValue("name"));
		assertEquals("uuid-review", review.getUUID());
		// design's UUID is requested too, yet nothing is created for it because the repository
		// already holds it; containsAll leaves the order open.
		assertTrue(access.requested.containsAll(Arrays.asList(((MDFObject) design).getUUID(), "uuid-review")));
		// loaded once: a second reading asks nothing more
		access.requested.clear();
		values(code, "dependsOn");
		assertTrue(access.requested.isEmpty());
	}

	/** In a repository generated with container support, a getter loads the proxy of its reference. */
	@Test
	public void proxyInAReferenceIsLoadedOnReading() throws Exception {
		// A library repository built in a fresh folder of the inherited tmp; try-with-resources
		// closes its class loader.
		try (GeneratedRepository library = new GeneratedRepository(tmp.newFolder(),
				new File(GeneratedCode.class.getResource("library.xmi").toURI()),
				new File(GeneratedCode.class.getResource("library.properties").toURI()),
				"example.library.impl.LibraryPackageImpl")) {
			// Replaces the field so that LoadingAccess creates the Marker in this repository.
			repository = library.newRepository();
			MDFObject book = GeneratedRepository.create(repository, "Book", "book");
			// Puts the proxy into the marker reference through mdfSetValue rather than
			// refSetValue.
			book.mdfSetValue("marker", new MDFObjectProxy("uuid-ribbon", "xmi-ribbon"));
			repository.setDatabase(new LoadingAccess("Marker", null));

			MDFObject ribbon = (MDFObject) book.refGetValue("marker");

			assertEquals("uuid-ribbon", ribbon.getUUID());
			// The second read returns the same object, so the loaded marker has taken the proxy's
			// place in the reference.
			assertSame(ribbon, book.refGetValue("marker"));
		}
	}

	@Test
	public void proxyStaysHiddenWithoutDynamicLoad() {
		// No LoadingAccess is installed here, unlike in the loading tests.
		list(code, "dependsOn").add(new MDFObjectProxy("uuid-review", "xmi-review"));

		assertEquals(Arrays.asList(design), values(code, "dependsOn"));
	}

	@Test
	public void noReadAccessProxyIsHidden() {
		// Cast to the implementation to reach containsInvisibleElements.
		MDFFeatureListImpl dependsOn = (MDFFeatureListImpl) list(code, "dependsOn");
		assertFalse(dependsOn.containsInvisibleElements());
		dependsOn.add(new MDFNoReadAccessProxy("uuid-secret", "xmi-secret"));

		assertTrue(dependsOn.containsInvisibleElements());
		// The no-read proxy counts as held by the list but is left out of what is read.
		assertEquals(Arrays.asList(design), values(code, "dependsOn"));
	}

	@Test
	public void instancesOfATypeAreCollectedFromTheSubtree() {
		// Reaching design and code takes two levels, through Build's tasks; Build itself is one
		// level below plan.
		assertEquals(Arrays.asList(design, code), MDFObjectUtil.getAllInstancesOfType("Task", (MDFObject) plan, false));
		assertEquals(Arrays.asList(project), MDFObjectUtil.getAllInstancesOfType("Project", (MDFObject) plan, true));
	}
}
