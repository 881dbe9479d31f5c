/*
 * Tests FilteredMap with a filter that passes only values that are non-null and not removed from
 * the repository. After a value's element is deleted, size, get, containsKey, keySet, values and
 * entrySet all hide its entry. Removal through the entry set must match both key and value. The
 * @Before method stores Person and Dog under their names before each test.
 */
package almeRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.jmi.model.MofClass;
import javax.jmi.reflect.RefObject;

import org.junit.Before;
import org.junit.Test;

import com.elredor.generalStore.utilities.ICollectionFilter;

import ru.jallezo.mdf.mof.MofTestModel;

/**
 * A filtered map is a window on its entries: here it hides model elements once they are deleted.
 */
public class FilteredMapTest {

	private final MofTestModel m = new MofTestModel();
	private final MofClass person = m.cls("Person");
	private final MofClass dog = m.cls("Dog");
	/**
	 * The two Class arguments give the key and value types, and the anonymous filter decides for
	 * each value whether its entry is visible.
	 */
	private final FilteredMap<String, MofClass> byName = new FilteredMap<String, MofClass>(String.class,
			MofClass.class, new ICollectionFilter() {
				public boolean passes(Object obj) {
					// refIsRemoved turns true after refDelete, so a deleted class fails the
					// filter.
					return obj != null && !((RefObject) obj).refIsRemoved();
				}

				public void detachModelReferences() {
				}
			});

	@Before
	public void putPersonAndDog() {
		byName.put("Person", person);
		byName.put("Dog", dog);
	}

	@Test
	public void hidesEntriesWhoseValueNoLongerPasses() {
		// The entry stays stored; only the filter hides it from here on.
		dog.refDelete();

		// Two entries are stored but only one passes, so size counts 1.
		assertEquals(1, byName.size());
		assertNull(byName.get("Dog"));
		assertFalse(byName.containsKey("Dog"));
		assertEquals(Collections.singleton("Person"), byName.keySet());
		assertEquals(Arrays.asList(person), new ArrayList<MofClass>(byName.values()));
		assertEquals(1, new ArrayList<Map.Entry<String, MofClass>>(byName.entrySet()).size());
	}

	@Test
	public void entrySetRemovesAnEntryOnlyWithItsValue() {
		// The key matches but the value is dog, not person, so nothing is removed and remove
		// returns false.
		assertFalse(byName.entrySet().remove(new AbstractMap.SimpleEntry<String, MofClass>("Person", dog)));
		assertSame(person, byName.get("Person"));
		// Key and value both match, so the Dog entry goes and removeAll reports a change.
		assertTrue(byName.entrySet().removeAll(
				Arrays.asList(new AbstractMap.SimpleEntry<String, MofClass>("Dog", dog))));
		assertEquals(Collections.singleton("Person"), byName.keySet());
	}
}
