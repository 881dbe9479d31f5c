/*
 * Builds MofClass objects in a fresh MOF repository and sorts them with the name, attribute-value
 * and multi-attribute comparators, then compares the resulting name order.
 */
package vellavex.mdf.comparator;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.jmi.model.MofClass;
import javax.jmi.model.VisibilityKindEnum;

import org.junit.Test;

import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;

/**
 * Sorting the objects of a MOF repository by their name or by attribute values.
 */
public class RefObjectComparatorTest {

	private final MOFModelPackageImpl repository = new MOFModelPackageImpl();

	/**
	 * Every flag is false and visibility is public; only name and annotation vary, and those are
	 * what the comparators read.
	 */
	private MofClass cls(String name, String annotation) {
		return repository.getMofClass().createMofClass(name, annotation, false, false, false,
				VisibilityKindEnum.PUBLIC_VIS, false);
	}

	/**
	 * Sorts a copy, then maps it to names so the assertions compare plain strings.
	 */
	private static List<String> sortedNames(Comparator<Object> comparator, MofClass... classes) {
		List<Object> list = new ArrayList<Object>(Arrays.asList(classes));
		list.sort(comparator);
		List<String> names = new ArrayList<String>();
		for (Object o : list) {
			names.add(((MofClass) o).getName());
		}
		return names;
	}

	@Test
	public void sortsByNameNaturally() {
		// Natural compare orders runs of digits by number, so Item2 comes before Item10.
		assertEquals(Arrays.asList("Item1", "Item2", "Item10"), sortedNames(new RefObjectNameComparator<Object>(),
				cls("Item10", ""), cls("Item2", ""), cls("Item1", "")));
	}

	@Test
	public void stringCompareIgnoresCaseOnlyWhenAsked() {
		MofClass b = cls("b", ""), a = cls("A", ""), c = cls("C", "");

		// STRING_COMPARE alone keeps case, so uppercase A and C sort before b. With false as the
		// second argument the order ignores case.
		assertEquals(Arrays.asList("A", "C", "b"),
				sortedNames(new RefObjectNameComparator<Object>(RefObjectNameComparator.STRING_COMPARE), b, a, c));
		assertEquals(Arrays.asList("A", "b", "C"),
				sortedNames(new RefObjectNameComparator<Object>(RefObjectNameComparator.STRING_COMPARE, false), b, a, c));
	}

	@Test
	public void descendingAttributeOrderPutsObjectsWithoutValueLast() {
		// Descending order puts x2 before x1, and the class whose annotation is null goes last.
		assertEquals(Arrays.asList("Y", "X", "none"),
				sortedNames(new RefObjectAttribValueComparator<Object>("annotation", false,
						RefObjectNameComparator.NATURAL_COMPARE, true),
						cls("none", null), cls("X", "x1"), cls("Y", "x2")));
	}

	@Test
	public void laterAttributesBreakTiesOfEarlierOnes() {
		List<ComparatorSettings> settings = Arrays.asList(
				new ComparatorSettings("annotation", true, RefObjectNameComparator.NATURAL_COMPARE, true),
				new ComparatorSettings("name", false, RefObjectNameComparator.STRING_COMPARE, true));

		// Annotation ascending comes first: A and B tie on "1", so name descending puts B before
		// A, and C with "2" follows.
		assertEquals(Arrays.asList("B", "A", "C"), sortedNames(new MultiRefObjectAttribValueComparator<Object>(settings),
				cls("A", "1"), cls("C", "2"), cls("B", "1")));
	}
}
