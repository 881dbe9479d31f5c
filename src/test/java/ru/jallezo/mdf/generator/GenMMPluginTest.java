/*
 * Runs the generator in plug-in mode into a temporary folder and checks the plug-in it lays out.
 * The class-level setup generates the Library plug-in once into a shared folder. The first test
 * inspects its files and manifest. The second compiles it into jars, loads the metadata class
 * through the manifest's class path and creates an object. The third regenerates into the same
 * folder. Because all tests share that folder, the jars and the edited activator one test leaves
 * behind stay there, so each test must pass whatever order JUnit runs them in.
 */
package ru.jallezo.mdf.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.spi.ToolProvider;

import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vellavex.mdf.mmregistry.MDFMetamodelMetadata;

/**
 * GenMM.doJMILib with gen.plugin=true: the metamodel's sources go to gen-src of the plug-in folder,
 * and GeneratePlugin writes the plug-in around them (activator and metamodel metadata class in src,
 * the metadata's service component, the metadata properties, MANIFEST.MF, build.properties,
 * .project, .classpath).
 */
public class GenMMPluginTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set once in generatePlugin and shared by every test. The third test edits its activator and
	 * regenerates into it.
	 */
	private static File plugin;

	@BeforeClass
	public static void generatePlugin() throws Exception {
		plugin = tmp.newFolder("plugin");
		generate(plugin, "Library", "Library");
	}

	/** The plug-in of the metamodel <name lower case>.xmi, its metadata properties named propertiesName. */
	private static void generate(File folder, String name, String propertiesName) throws Exception {
		// For the name Library this gives the files library.xmi and library.properties, the
		// plug-in id example.library, the activator package example.library.plugin and the
		// metadata class LibraryMetadata.
		String lowerCase = name.toLowerCase();
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("gen.plugin", "true");
		properties.put("gen.plugin.path", folder.getPath());
		// Both resources are resolved to file paths; if a resource is missing, getResource returns
		// null and the call throws.
		properties.put("gen.metamodel.file", GeneratedCode.resource(lowerCase + ".xmi"));
		properties.put("gen.config.file", GeneratedCode.resource(lowerCase + ".properties"));
		properties.put("gen.mof.version", "1.3");
		properties.put("gen.mof.associationMetaAccess", "true");
		// The plug-in id becomes the manifest's Bundle-SymbolicName and the metadata's plug-in id,
		// as the tests below check.
		properties.put("gen.plugin.id", "example." + lowerCase);
		properties.put("activator.package.name", "example." + lowerCase + ".plugin");
		properties.put("activator.classname", "Activator");
		// With both generate.new flags on, the activator and metadata classes are written into
		// src, yet the third test shows that a second run keeps an activator already there.
		properties.put("generate.new.activator.class", "true");
		properties.put("meta.model.meta.data.classname", name + "Metadata");
		properties.put("generate.new.metamodelMetadata.class", "true");
		// With the properties name Library, the first test expects the file
		// res/cp/metamodelMetaData/Library10.properties.
		properties.put("metamodel.metadata.properties.name", propertiesName);
		properties.put("gen.mm.moffilename", lowerCase + ".xmi");
		// Writes into the folder named by gen.plugin.path; the Map entry point without gen.plugin
		// writes under build.dir instead, as GenMMRulesTest checks.
		GenMM.doJMILib(properties);
	}

	@Test
	public void writesThePluginAroundTheGeneratedSources() throws Exception {
		// Metamodel sources under gen-src, the activator and metadata classes under src, and the
		// plug-in's descriptors and metadata resources.
		for (String name : new String[] { "gen-src/example/library/Book.java", "gen-src/example/library/Wrote.java",
				"gen-src/example/library/impl/WroteImpl.java", "gen-src/example/library/impl/LibraryPackageImpl.java",
				"src/example/library/plugin/Activator.java", "src/example/library/plugin/LibraryMetadata.java",
				"OSGI-INF/LibraryMetadata.xml", "res/cp/metamodelMetaData/Library10.properties", "build.properties",
				".project", ".classpath" }) {
			assertTrue(name + " is written", new File(plugin, name).isFile());
		}
		Attributes manifest = manifest(plugin);
		assertEquals("example.library", manifest.getValue("Bundle-SymbolicName"));
		assertEquals("example.library.plugin.Activator", manifest.getValue("Bundle-Activator"));
		assertEquals("OSGI-INF/LibraryMetadata.xml", manifest.getValue("Service-Component"));
		// the built-in PrimitiveTypes package is not generated, so not exported
		assertEquals("example.library", manifest.getValue("Export-Package"));
		// The service component must name the generated metadata class by its full name.
		assertTrue(GeneratedCode.read(new File(plugin, "OSGI-INF/LibraryMetadata.xml"))
				.contains("class=\"example.library.plugin.LibraryMetadata\""));
	}

	@Test
	public void builtPluginLoadsItsMetadataAndCreatesTheOutermostPackageAndAnObject() throws Exception {
		// Library: the properties named as the model; Vineyard: named otherwise, and sorting after the
		// built-in package PrimitiveTypes
		File vineyard = tmp.newFolder("vineyard");
		// A second plug-in in its own folder of the shared rule; newFolder throws if the name is
		// taken, so this can run only once per class.
		generate(vineyard, "Vineyard", "VineyardMeta");
		// Builds jars inside the shared plug-in folder, so from here on the Library plug-in also
		// holds bin.jar and lib/gen_bin.jar.
		assertBuiltPluginCreatesAnObject(plugin, "Library", "Book");
		assertBuiltPluginCreatesAnObject(vineyard, "Vineyard", "Vine");
	}

	/**
	 * Builds the plug-in as its build.properties says (src/ into bin.jar, gen-src/ into
	 * lib/gen_bin.jar), loads its metadata class from its manifest's Bundle-ClassPath, creates the
	 * outermost package the metadata names and in it an object of the given class.
	 */
	private static void assertBuiltPluginCreatesAnObject(File plugin, String name, String className) throws Exception {
		// These jar paths must match the manifest's Bundle-ClassPath, or the loader below misses
		// classes.
		jar(new File(plugin, "src"), new File(plugin, "bin.jar"));
		jar(new File(plugin, "gen-src"), new File(plugin, "lib/gen_bin.jar"));
		List<URL> classPath = new ArrayList<URL>();
		// Splits on commas with optional spaces and resolves each entry against the plug-in
		// folder; a value such as "bin.jar, lib/gen_bin.jar" yields two URLs.
		for (String entry : manifest(plugin).getValue("Bundle-ClassPath").split(",\\s*")) {
			classPath.add(new File(plugin, entry).toURI().toURL());
		}
		String javaPackage = "example." + name.toLowerCase();
		// The parent is the test's own loader, so MDFMetamodelMetadata and the JMI interfaces
		// resolve to the classes the casts below use; the try closes the loader and its open jars.
		try (URLClassLoader loader = new URLClassLoader(classPath.toArray(new URL[0]),
				GenMMPluginTest.class.getClassLoader())) {
			MDFMetamodelMetadata metadata = (MDFMetamodelMetadata) loader
					.loadClass(javaPackage + ".plugin." + name + "Metadata").getConstructor().newInstance();
			assertEquals(javaPackage + "." + name + "Package", metadata.getProperty("MDFOuterMostPackage"));
			// the bundle is looked up by this id: gen.plugin.id, the manifest's Bundle-SymbolicName
			assertEquals(javaPackage, metadata.getPluginID());
			// Calls the metadata's getClass(String), not Object.getClass, with the value of
			// property outhermost, then builds the package through its public no-argument
			// constructor.
			RefPackage outermost = (RefPackage) metadata.getClass(metadata.getProperty("outhermost")).getConstructor()
					.newInstance();
			assertEquals(javaPackage + ".impl." + name + "PackageImpl", outermost.getClass().getName());
			// Creates an object with no constructor arguments; setting name and reading it back
			// exercises the generated accessors.
			RefObject object = outermost.refGetClass(className).refCreateInstance(Collections.emptyList());
			object.refSetValue("name", "first");
			assertEquals("first", object.refGetValue("name"));
		}
	}

	private static void jar(File sources, File jar) throws Exception {
		// A fresh, uniquely named folder for each jar, so classes compiled from src and from
		// gen-src never mix.
		File classes = tmp.newFolder();
		GeneratedCode.compile(sources, classes);
		// The lib folder must exist before the jar tool can write lib/gen_bin.jar.
		jar.getParentFile().mkdirs();
		// Runs the JDK's jar tool in-process: "-C folder ." puts the folder's contents at the jar
		// root so package paths start at the top; a non-zero exit code fails the test, and get()
		// throws if no jar tool is present.
		assertEquals(0, ToolProvider.findFirst("jar").get().run(System.out, System.err, "cf", jar.getPath(), "-C",
				classes.getPath(), "."));
	}

	private static Attributes manifest(File plugin) throws Exception {
		try (InputStream in = new FileInputStream(new File(plugin, "META-INF/MANIFEST.MF"))) {
			return new Manifest(in).getMainAttributes();
		}
	}

	@Test
	public void anotherRunKeepsTheHandKeptActivatorAndDropsStaleGeneratedSources() throws Exception {
		File activator = new File(plugin, "src/example/library/plugin/Activator.java");
		// The appended marker makes the kept text differ from anything the generator writes.
		String kept = GeneratedCode.read(activator) + "// kept by hand\n";
		try (FileWriter writer = new FileWriter(activator)) {
			writer.write(kept);
		}
		File stale = new File(plugin, "gen-src/example/library/Stale.java");
		// A source the metamodel does not define; createNewFile returns false if the file already
		// exists.
		assertTrue(stale.createNewFile());

		// The settings are the same as the first run's, including
		// generate.new.activator.class=true, yet the edited activator must survive.
		generate(plugin, "Library", "Library");

		assertEquals(kept, GeneratedCode.read(activator));
		assertFalse("stale source is deleted", stale.exists());
		// Deleting the stale source does not remove the regenerated ones.
		assertTrue(new File(plugin, "gen-src/example/library/impl/LibraryPackageImpl.java").isFile());
	}
}
