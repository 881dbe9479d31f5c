/*
 * Runs lists of repository objects through TypedRefObjectCollectionFilter and
 * RefObjectCollectionFilter with chains of filter extensions. A MultiFilterExtension hands each of
 * its filters the original object and drops the object as soon as one rejects it. Extensions added
 * to a RefObjectCollectionFilter instead each get the result of the one before.
 */
package vellavex.mdf.util.filter;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;
import javax.jmi.reflect.RefObject;

import org.junit.Test;

import ru.jallezo.mdf.mof.MofTestModel;

/**
 * Filtering lists of objects of a MOF model repository through chains of filter extensions.
 */
public class RefObjectCollectionFilterTest {

	private final MofTestModel m = new MofTestModel();
	private final Attribute age = m.att("age");
	private final MofClass person = m.cls("Person", age);
	private final MofClass dog = m.cls("Dog");
	/**
	 * Loose is in no package, so the contents filter drops it.
	 */
	private final MofClass loose = m.cls("Loose");
	private final MofPackage zoo = m.pkg("Zoo", person, dog);

	@Test
	public void keepsContainedClassesOnceAndHandsThemOutInPortions() {
		// Trace for [zoo, person, age, loose, person, dog]: zoo and age fail the type filter,
		// loose has no container over contents, and the second person is a duplicate, which leaves
		// person and dog.
		MultiFilterExtension chain = new MultiFilterExtension();
		chain.addFilter(new TypeFilter(MofClass.class));
		chain.addFilter(new ParentRelationFilter("contents"));
		chain.addFilter(new DuplicateFilter());
		TypedRefObjectCollectionFilter<MofClass> filter = new TypedRefObjectCollectionFilter<MofClass>(chain,
				Arrays.asList(zoo, person, age, loose, person, dog), MofClass.class);

		// getFilteredElements(1) gives the first portion, of size one.
		assertEquals(Arrays.asList(person), new ArrayList<RefObject>(filter.getFilteredElements(1)));
		assertEquals(Arrays.asList(person, dog), new ArrayList<MofClass>(filter.getTypedFilteredElements()));
	}

	@Test
	public void multiFilterGivesEachTheOriginalAndAFilterListTheResultBefore() {
		final List<RefObject> seenByLast = new ArrayList<RefObject>();
		// Answers zoo for any input, which shows which object the following filter receives.
		IFilterExtension replacing = new IFilterExtension() {
			public RefObject filter(RefObject object, java.util.Set<RefObject> visited) {
				return zoo;
			}
		};
		IFilterExtension recording = new IFilterExtension() {
			public RefObject filter(RefObject object, java.util.Set<RefObject> visited) {
				seenByLast.add(object);
				return object;
			}
		};
		MultiFilterExtension multi = new MultiFilterExtension();
		multi.addFilter(new TypeFilter(Attribute.class));
		multi.addFilter(replacing);
		multi.addFilter(recording);
		// a multi filter hands every filter the original object
		assertEquals(Arrays.asList(age), new RefObjectCollectionFilter(multi, new ArrayList<RefObject>(Arrays
				.<RefObject> asList(person, age))).getFilteredElements());
		// The recording filter saw only age: person was rejected by the type filter before it
		// reached it, and age arrived unchanged although the filter before it answered zoo.
		assertEquals(Arrays.asList(age), seenByLast);

		// a filter list hands each filter the result of the one before
		RefObjectCollectionFilter list = new RefObjectCollectionFilter(replacing, new ArrayList<RefObject>(Arrays
				.<RefObject> asList(person, age)));
		// The added type filter runs after the replacing one, so it sees zoo for both inputs and
		// lets the package through, giving [zoo, zoo].
		list.addFilterExtension(new TypeFilter(MofPackage.class));
		assertEquals(Arrays.asList(zoo, zoo), list.getFilteredElements());
	}
}
