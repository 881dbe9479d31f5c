/*
 * Tests the handler of managed-file listeners and two filters over a folder. The listener test
 * checks that a listener is told once and gets the given collection. The settings filter either
 * collects the base names of ".properties" files or accepts files. The multi-filter takes files
 * that match a pattern or carry one of the given names.
 */
package vellavex.mdf.filesupport.filehandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.jallezo.mdf.ext.MDFFile;

/**
 * Managed files: the listeners told which of them changed, and the filters that pick the setting
 * files of a folder by their names.
 */
public class ManagedFilesTest {

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aListenerAddedTwiceIsToldOnceOfTheChangedManagedFiles() {
		final List<ManagedFilesChangedEvent> events = new ArrayList<ManagedFilesChangedEvent>();
		IManagedFilesChangedListener listener = new IManagedFilesChangedListener() {
			@Override
			public void managedFilesChanged(ManagedFilesChangedEvent event) {
				events.add(event);
			}
		};
		ManagedFilesListenerHandler.getInstance().addManagedFileChangedListener(listener);
		// Adding the same listener a second time must not make it hear each change twice.
		ManagedFilesListenerHandler.getInstance().addManagedFileChangedListener(listener);
		Collection<MDFFile> changed = Collections.emptyList();

		ManagedFilesListenerHandler.getInstance().notifyToFillCache(changed);

		assertEquals(1, events.size());
		// The event carries the very collection that was given to notifyToFillCache.
		assertSame(changed, events.get(0).getChangedManagedFiles());
	}

	private File[] settings(String... names) throws Exception {
		for (String name : names) {
			folder.newFile(name);
		}
		// A directory named like a setting file, which neither filter may take.
		folder.newFolder("folder.properties");
		return folder.getRoot().listFiles();
	}

	@Test
	public void theSettingsFilterCollectsTheNamesOfTheSettingFiles() throws Exception {
		// Of these, only "a" and "b" end up collected; " .properties", "c.txt" and the folder are
		// not.
		settings("a.properties", "b.properties", " .properties", "c.txt");
		ImportSettingFileFilter filter = new ImportSettingFileFilter();
		TreeSet<String> names = new TreeSet<String>();
		filter.setResult(names);

		File[] accepted = folder.getRoot().listFiles(filter);

		// While a result set is given, the filter puts names into it and accepts no file.
		assertEquals(0, accepted.length);
		// The TreeSet keeps the names sorted, so the order is fixed.
		assertEquals(Arrays.asList("a", "b"), new ArrayList<String>(names));
		filter.setResult(null);
		// Without a result set, the filter accepts two entries instead of collecting names.
		assertEquals(2, folder.getRoot().listFiles(filter).length);
	}

	@Test
	public void theMultiFilterTakesFilesOfOneOfThePatternsOrOfOneOfTheNames() throws Exception {
		settings("a.properties", "b.xml", "c.txt", "layout");

		// "{0}.xml" matches b.xml and "layout" matches by its whole name; a.properties, c.txt and
		// folder.properties are not taken.
		File[] accepted = folder.getRoot().listFiles(new ImportSettingMultiFileFilter(Arrays.asList("{0}.xml", "layout")));

		List<String> names = new ArrayList<String>();
		for (File file : accepted) {
			names.add(file.getName());
		}
		// Sorted because listFiles gives no fixed order.
		Collections.sort(names);
		assertEquals(Arrays.asList("b.xml", "layout"), names);
	}
}
