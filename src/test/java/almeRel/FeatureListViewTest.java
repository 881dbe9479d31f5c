/*
 * Tests the feature lists of a MOF test model: a sub list of a package's contents writes through
 * to the list and to the elements' containers, and fails once the list is changed outside it. The
 * list iterator steps over entries the reader may not see. JUnit creates a new instance for each
 * test, so each test builds its elements in its own fresh MofTestModel.
 */
package almeRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.ListIterator;

import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;

import org.junit.Test;

import ru.jallezo.mdf.mof.MofTestModel;
import vellavex.mdf.MDFNoReadAccessProxy;

/**
 * The feature lists of a MOF model repository, seen through a sub list (FeatureListView) and
 * iterated past the elements the reader may not see (AccessibleFeatureIterator).
 */
public class FeatureListViewTest {

	private final MofTestModel model = new MofTestModel();

	@Test
	public void subListChangesTheListAndTheContainers() {
		MofClass a = model.cls("A"), b = model.cls("B"), c = model.cls("C"), d = model.cls("D");
		MofPackage p = model.pkg("P", a, b, c);
		// Indexes 1 to 3 exclusive cover b and c.
		List<ModelElement> view = p.getContents().subList(1, 3);

		assertEquals(Arrays.asList(b, c), new ArrayList<ModelElement>(view));
		view.remove(0);
		// Removing view index 0 takes b from package index 1, and adding at view index 0 puts d
		// there, so the view keeps two elements.
		view.add(0, d);

		assertEquals(Arrays.asList(a, d, c), new ArrayList<ModelElement>(p.getContents()));
		assertNull(b.getContainer());
		assertSame(p, d.getContainer());
		assertEquals(2, view.size());
	}

	@Test
	public void subListFailsAfterAChangeOutsideIt() {
		MofPackage p = model.pkg("P", model.cls("A"), model.cls("B"));
		List<ModelElement> view = p.getContents().subList(0, 1);
		// The backing list is changed directly, not through the view.
		p.getContents().add(model.cls("C"));
		try {
			// Even size() on the stale view must throw.
			view.size();
			fail();
		} catch (ConcurrentModificationException expected) {
		}
	}

	/**
	 * The raw List lets a proxy that is not a ModelElement be added, giving contents a, proxy, b.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void iteratorSkipsWhatMayNotBeRead() {
		MofClass a = model.cls("A"), b = model.cls("B");
		MofPackage p = model.pkg("P", a);
		((List) p.getContents()).add(new MDFNoReadAccessProxy("uuid-secret", "xmi-secret"));
		p.getContents().add(b);

		ListIterator<ModelElement> it = p.getContents().listIterator();
		// next() goes from a straight to b, never returning the proxy.
		assertSame(a, it.next());
		assertSame(b, it.next());
		assertFalse(it.hasNext());
		assertSame(b, it.previous());
		// Removes b, the element last returned by previous(), which also detaches it (checked
		// below).
		it.remove();
		assertSame(a, it.previous());
		assertFalse(it.hasPrevious());
		assertNull(b.getContainer());
	}
}
