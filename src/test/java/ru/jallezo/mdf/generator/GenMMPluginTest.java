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
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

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

	private static File plugin;

	@BeforeClass
	public static void generatePlugin() throws Exception {
		plugin = tmp.newFolder("plugin");
		generate();
	}

	private static void generate() throws Exception {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("gen.plugin", "true");
		properties.put("gen.plugin.path", plugin.getPath());
		properties.put("gen.metamodel.file", GeneratedCode.resource("library.xmi"));
		properties.put("gen.config.file", GeneratedCode.resource("library.properties"));
		properties.put("gen.mof.version", "1.3");
		properties.put("gen.mof.associationMetaAccess", "true");
		properties.put("gen.plugin.id", "example.library");
		properties.put("activator.package.name", "example.library.plugin");
		properties.put("activator.classname", "Activator");
		properties.put("generate.new.activator.class", "true");
		properties.put("meta.model.meta.data.classname", "LibraryMetadata");
		properties.put("generate.new.metamodelMetadata.class", "true");
		properties.put("metamodel.metadata.properties.name", "Library");
		properties.put("gen.mm.moffilename", "library.xmi");
		GenMM.doJMILib(properties);
	}

	@Test
	public void writesThePluginAroundTheGeneratedSources() throws Exception {
		for (String name : new String[] { "gen-src/example/library/Book.java", "gen-src/example/library/Wrote.java",
				"gen-src/example/library/impl/WroteImpl.java", "gen-src/example/library/impl/LibraryPackageImpl.java",
				"src/example/library/plugin/Activator.java", "src/example/library/plugin/LibraryMetadata.java",
				"OSGI-INF/LibraryMetadata.xml", "res/cp/metamodelMetaData/Library10.properties", "build.properties",
				".project", ".classpath" }) {
			assertTrue(name + " is written", new File(plugin, name).isFile());
		}
		Attributes manifest;
		try (InputStream in = new FileInputStream(new File(plugin, "META-INF/MANIFEST.MF"))) {
			manifest = new Manifest(in).getMainAttributes();
		}
		assertEquals("example.library", manifest.getValue("Bundle-SymbolicName"));
		assertEquals("example.library.plugin.Activator", manifest.getValue("Bundle-Activator"));
		assertEquals("OSGI-INF/LibraryMetadata.xml", manifest.getValue("Service-Component"));
		// the built-in PrimitiveTypes package is not generated, so not exported
		assertEquals("example.library", manifest.getValue("Export-Package"));
		assertTrue(GeneratedCode.read(new File(plugin, "OSGI-INF/LibraryMetadata.xml"))
				.contains("class=\"example.library.plugin.LibraryMetadata\""));
	}

	@Test
	public void metadataClassLoadsThePropertiesFromTheBundleClassPath() throws Exception {
		File classes = tmp.newFolder();
		GeneratedCode.compile(new File(plugin, "src"), classes);
		// the manifest's Bundle-ClassPath holds res/cp/
		try (URLClassLoader loader = new URLClassLoader(
				new URL[] { classes.toURI().toURL(), new File(plugin, "res/cp/").toURI().toURL() },
				getClass().getClassLoader())) {
			MDFMetamodelMetadata metadata = (MDFMetamodelMetadata) loader
					.loadClass("example.library.plugin.LibraryMetadata").getConstructor().newInstance();
			assertEquals("example.library.impl.LibraryPackageImpl", metadata.getProperty("outhermost"));
			assertEquals("example.library.LibraryPackage", metadata.getProperty("MDFOuterMostPackage"));
			// the bundle is looked up by this id: gen.plugin.id, the manifest's Bundle-SymbolicName
			assertEquals("example.library", metadata.getPluginID());
		}
	}

	@Test
	public void anotherRunKeepsTheHandKeptActivatorAndDropsStaleGeneratedSources() throws Exception {
		File activator = new File(plugin, "src/example/library/plugin/Activator.java");
		String kept = GeneratedCode.read(activator) + "// kept by hand\n";
		try (FileWriter writer = new FileWriter(activator)) {
			writer.write(kept);
		}
		File stale = new File(plugin, "gen-src/example/library/Stale.java");
		assertTrue(stale.createNewFile());

		generate();

		assertEquals(kept, GeneratedCode.read(activator));
		assertFalse("stale source is deleted", stale.exists());
		assertTrue(new File(plugin, "gen-src/example/library/impl/LibraryPackageImpl.java").isFile());
	}
}
