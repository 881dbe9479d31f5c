package ru.jallezo.mdf.generator;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.jmi.reflect.RefPackage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.XMI11MOF13ReaderDOM;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;

/**
 * A repository that GenMM generates with container support (the Map entry point with
 * gen.mof.containerSupport and gen.mof.containerSupportEnabled, with gen.mof.implHierarchie, so
 * that an implementation class extends the one of its first supertype, and with
 * gen.mof.associationMetaAccess, so that each association has its interface) from a MOF 1.3 metamodel
 * of the tests: generated and compiled once into a folder, then instantiated as often as a test needs,
 * each repository with the metamodel as its meta model.
 */
public final class GeneratedRepository implements Closeable {

	private final URLClassLoader loader;
	private final String outermostPackageClass;
	private final MOFModelPackageImpl metaModel = new MOFModelPackageImpl();

	/**
	 * Generates into folder/build, compiles build/src into folder/classes and reads the metamodel
	 * once; each repository created later shares it.
	 */
	public GeneratedRepository(File folder, File metamodel, File config, String outermostPackageClass) throws Exception {
		File build = new File(folder, "build");
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("build.dir", build.getPath());
		properties.put("gen.metamodel.file", metamodel.getPath());
		properties.put("gen.config.file", config.getPath());
		properties.put("gen.mof.version", "1.3");
		properties.put("gen.mof.containerSupport", "true");
		properties.put("gen.mof.containerSupportEnabled", "true");
		properties.put("gen.mof.implHierarchie", "true");
		properties.put("gen.mof.associationMetaAccess", "true");
		GenMM.doJMILib(properties);
		File classes = new File(folder, "classes");
		// The classes folder is not created by GenMM, so it is made here.
		classes.mkdirs();
		GeneratedCode.compile(new File(build, "src"), classes);
		// The test's loader is the parent, so the generated classes share the runtime classes the
		// tests cast to.
		loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, GeneratedRepository.class.getClassLoader());
		this.outermostPackageClass = outermostPackageClass;
		new XMI11MOF13ReaderDOM().read(metaModel, metamodel.getPath());
	}

	/** A new, empty repository. */
	public MDFOutermostPackageImpl newRepository() throws Exception {
		MDFOutermostPackageImpl repository = (MDFOutermostPackageImpl) loader.loadClass(outermostPackageClass)
				.getConstructor().newInstance();
		// Every repository from this instance is given the same meta model object.
		repository.setMetaModel(metaModel);
		return repository;
	}

	/** A new object of the named class with the UUID given to it, as the program gives it. */
	public static MDFObject create(MDFOutermostPackage repository, String className, String uuid) {
		MDFObject object = (MDFObject) ((RefPackage) repository).refGetClass(className)
				.refCreateInstance(Collections.emptyList());
		object.setUUID(uuid);
		return object;
	}

	@Override
	public void close() throws IOException {
		// Repositories already created keep their classes; only loading further classes through
		// this loader ends.
		loader.close();
	}

	/**
	 * The base of the test classes on the repositories generated from reuse.xmi (a model holds
	 * reuse units), which it generates once per class.
	 */
	public abstract static class ReuseTest {

		/**
		 * Static, so the repository is generated once per test class.
		 */
		@ClassRule
		public static TemporaryFolder tmp = new TemporaryFolder();

		protected static GeneratedRepository generated;

		@BeforeClass
		public static void generate() throws Exception {
			generated = new GeneratedRepository(tmp.newFolder("reuse"), resource("reuse.xmi"), resource("reuse.properties"),
					"example.reuse.impl.ReusePackageImpl");
		}

		@AfterClass
		public static void close() throws Exception {
			// Null when generation in generate failed.
			if (generated != null) {
				generated.close();
			}
		}

		private static File resource(String name) throws Exception {
			// An absolute name from the class path root, not relative to this class's package.
			return new File(ReuseTest.class.getResource("/vellavex/mdf/reuseUnit/" + name).toURI());
		}
	}
}
