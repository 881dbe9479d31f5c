/*
 * Checks how GenMM rejects bad input and where its Map entry point writes. Command-line errors
 * leave main as a RuntimeException with a fixed message, while the constructor's checks throw
 * GGenException whose message the tests search for a phrase.
 */
package ru.jallezo.mdf.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules GenMM's entry points rest on: the command line's flags, the MOF version and the config
 * file it insists on, a metamodel it cannot generate, and the build folder of the Map entry point.
 */
public class GenMMRulesTest {

	/**
	 * An instance rule, so each test gets its own empty folder. The build-folder test counts the
	 * entries starting with build_ in that folder and relies on this.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Passes only if main throws a RuntimeException with exactly this message; a RuntimeException
	 * with any other message fails the assertion.
	 */
	private void assertUsageError(String... args) {
		try {
			GenMM.main(args);
			fail("usage error expected");
		} catch (RuntimeException e) {
			assertEquals("command line is incorrect", e.getMessage());
		}
	}

	@Test
	public void flagGivenTwiceOrWithoutValueIsAUsageError() {
		// A repeated -model and a trailing -d with no value are each rejected on their own.
		assertUsageError("-model", "a.xmi", "-model", "b.xmi");
		assertUsageError("-model", "a.xmi", "-d");
	}

	@Test
	public void missingMofVersionIsRejected() throws Exception {
		// what the command line passes on without -version
		try {
			new GenMM(GeneratedCode.resource("library.xmi"), tmp.getRoot().getPath(),
					GeneratedCode.resource("library.properties"), null);
			fail("GGenException expected");
		} catch (GGenException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("version is not supported"));
		}
	}

	@Test
	public void missingConfigFileIsRejected() throws Exception {
		try {
			// Version 1.3 is valid here, so only none.properties, which is never created, can
			// cause the error.
			new GenMM(GeneratedCode.resource("library.xmi"), tmp.getRoot().getPath(),
					new File(tmp.getRoot(), "none.properties").getPath(), "1.3");
			fail("GGenException expected");
		} catch (GGenException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("config file not there"));
		}
	}

	@Test
	public void attributeOfAStructureTypeIsRejected() throws Exception {
		try {
			// The config and version are the valid ones used elsewhere, so the rejection comes
			// from the metamodel itself.
			new GenMM(GeneratedCode.resource("struct-attribute.xmi"), tmp.getRoot().getPath(),
					GeneratedCode.resource("library.properties"), "1.3");
			fail("GGenException expected");
		} catch (GGenException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Struct as data type is not supported"));
		}
	}

	@Test
	public void mapEntryPointMovesAnEarlierBuildAsideAndWritesIntoItsSrcFolder() throws Exception {
		File build = tmp.newFolder("build");
		File earlier = new File(build, "earlier.txt");
		assertTrue(earlier.createNewFile());
		Map<String, String> properties = new HashMap<String, String>();
		// Without gen.plugin the generator writes under build.dir, into its src folder.
		properties.put("build.dir", build.getPath());
		properties.put("gen.metamodel.file", GeneratedCode.resource("library.xmi"));
		properties.put("gen.config.file", GeneratedCode.resource("library.properties"));
		properties.put("gen.mof.version", "1.3");
		GenMM.doJMILib(properties);

		assertTrue(new File(build, "src/example/library/impl/LibraryPackageImpl.java").isFile());
		// The earlier build folder must now be a sibling whose name starts with build_; exactly
		// one is expected, which the per-test folder makes countable.
		File[] movedAside = tmp.getRoot().listFiles((dir, name) -> name.startsWith("build_"));
		assertEquals(1, movedAside.length);
		// The earlier content moves with the folder instead of being deleted.
		assertTrue(new File(movedAside[0], "earlier.txt").isFile());
	}
}
