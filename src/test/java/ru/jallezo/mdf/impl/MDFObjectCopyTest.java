package ru.jallezo.mdf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ru.jallezo.mdf.impl.PlanTestModel.add;
import static ru.jallezo.mdf.impl.PlanTestModel.create;
import static ru.jallezo.mdf.impl.PlanTestModel.values;

import java.util.Arrays;
import java.util.List;

import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import org.junit.Before;
import org.junit.Test;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.PlanTestModel.PlanTest;

/**
 * Copying in a generated repository (metamodel plan.xmi): the deep copy of a composite subtree
 * (MDFObjectImpl.mdfClone with a clone environment) and the copy of one element
 * (MDFObjectUtil.copyElement through the model bridge).
 */
public class MDFObjectCopyTest extends PlanTest {

	private MDFOutermostPackageImpl repository;
	private RefObject project;
	private RefObject design;
	private RefObject code;
	private RefObject ann;

	/** plan[projects: Build[tasks: design (assignee Ann), code (dependsOn design)], people: Ann] */
	@Before
	public void buildModel() throws Exception {
		repository = model.newRepository();
		RefObject plan = create(repository, "Plan", "plan");
		project = create(repository, "Project", "Build");
		design = create(repository, "Task", "design");
		code = create(repository, "Task", "code");
		ann = create(repository, "Person", "Ann");
		add(plan, "projects", project);
		add(plan, "people", ann);
		add(project, "tasks", design, code);
		design.refSetValue("effort", 3);
		// The priority is an enum literal made through the repository package; copies compare it
		// by its toString.
		design.refSetValue("priority", ((RefPackage) repository).refCreateEnum("Priority", "high"));
		design.refSetValue("assignee", ann);
		add(code, "dependsOn", design);
	}

	/**
	 * A copy must get its own UUID and XMI id, and it must be registered under that UUID in the
	 * outermost package it lives in.
	 */
	private static void assertNewIdentity(RefObject original, RefObject copy) {
		MDFObject o = (MDFObject) original;
		MDFObject c = (MDFObject) copy;
		assertNotNull(c.getUUID());
		assertNotEquals(o.getUUID(), c.getUUID());
		assertNotNull(c.getXMIID());
		assertNotEquals(o.getXMIID(), c.getXMIID());
		assertSame(c, c.mdfGetOutermostPackage().getElementByUUID(c.getUUID()));
	}

	@Test
	public void copyOfAProjectCopiesItsTasksWithNewIdentitiesAndRedirectsTheLinksBetweenThem() {
		// With true, links leading out of the copy are kept, as the assignee check below shows;
		// the default environment of the next test drops them.
		RefObject copy = (RefObject) ((MDFObjectImpl) project)
				.mdfClone(MDFObjectImpl.generateCopyCloneEnvironment(repository, true));

		assertEquals("Build", copy.refGetValue("name"));
		List<Object> tasks = values(copy, "tasks");
		assertEquals(2, tasks.size());
		// Tasks keep their order in the copy: index 0 is the copy of design and index 1 the copy
		// of code.
		RefObject designCopy = (RefObject) tasks.get(0);
		RefObject codeCopy = (RefObject) tasks.get(1);
		assertNewIdentity(project, copy);
		assertNewIdentity(design, designCopy);
		assertNewIdentity(code, codeCopy);
		assertEquals("design", designCopy.refGetValue("name"));
		assertEquals(3, designCopy.refGetValue("effort"));
		assertEquals("high", designCopy.refGetValue("priority").toString());
		assertSame(copy, designCopy.refImmediateComposite());
		// the link inside the copy leads to the copy, the one out of it to the same person
		assertEquals(Arrays.asList(designCopy), values(codeCopy, "dependsOn"));
		assertSame(ann, designCopy.refGetValue("assignee"));
		// The person outside the copy now lists the original and the copy as assigned, in that
		// order.
		assertEquals(Arrays.asList(design, designCopy), values(ann, "assigned"));
		// the original is as it was
		assertEquals(Arrays.asList(design, code), values(project, "tasks"));
		// "required" is the other end of dependsOn, and it is untouched on the original.
		assertEquals(Arrays.asList(code), values(design, "required"));
	}

	@Test
	public void relationsOutOfTheCopyAreLeftBehindUnlessAskedFor() throws Exception {
		// the default copy environment keeps only the links inside the copy
		RefObject copy = (RefObject) ((MDFObjectImpl) project)
				.mdfClone(MDFObjectImpl.generateDefaultCopyCloneEnvironment(repository));
		List<Object> tasks = values(copy, "tasks");
		assertEquals(Arrays.asList(tasks.get(0)), values((RefObject) tasks.get(1), "dependsOn"));
		assertNull(((RefObject) tasks.get(0)).refGetValue("assignee"));

		// so does a copy into another repository, whose objects all live there
		MDFOutermostPackageImpl other = model.newRepository();
		// The copy is made in the other repository. It becomes that repository's only root, its
		// tasks live there, and the person left behind keeps only the original.
		RefObject foreign = (RefObject) ((MDFObject) project).mdfClone(true, true, false, true, false, null, other);
		tasks = values(foreign, "tasks");
		for (Object object : tasks) {
			assertSame(other, ((MDFObject) object).mdfGetOutermostPackage());
		}
		assertEquals(Arrays.asList(foreign), Arrays.asList(other.getRoots().toArray()));
		assertEquals(Arrays.asList(tasks.get(0)), values((RefObject) tasks.get(1), "dependsOn"));
		assertNull(((RefObject) tasks.get(0)).refGetValue("assignee"));
		assertEquals(Arrays.asList(design), values(ann, "assigned"));
	}

	@Test
	public void copyOfAnElementTakesItsAttributesAndRelationsButNotItsPlaceOrChildren() {
		// A copied element takes the attributes and non-composite links, both ends included. It
		// has no container and so becomes a root.
		RefObject copy = (RefObject) MDFObjectUtil.copyElement((MDFObject) design);

		assertNewIdentity(design, copy);
		assertEquals("design", copy.refGetValue("name"));
		assertEquals(3, copy.refGetValue("effort"));
		assertEquals("high", copy.refGetValue("priority").toString());
		assertSame(ann, copy.refGetValue("assignee"));
		assertEquals(Arrays.asList(code), values(copy, "required"));
		// code now depends on both design and its copy, because the copy took over the required
		// link.
		assertEquals(Arrays.asList(design, copy), values(code, "dependsOn"));
		assertNull(copy.refImmediateComposite());
		assertTrue(repository.getRoots().contains(copy));

		// a task belongs to one project only: the copy of a project leaves the tasks where they are
		RefObject projectCopy = (RefObject) MDFObjectUtil.copyElement((MDFObject) project);
		assertTrue(values(projectCopy, "tasks").isEmpty());
		assertEquals(Arrays.asList(design, code), values(project, "tasks"));
	}
}
