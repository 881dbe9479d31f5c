/*
 * Builds plan models in repositories generated from the plan metamodel, writes them with
 * MDFXMIWriter as archives or plain XMI, and reads them back with MDFXMIFileReader. Each read
 * checks which source was used and compares the repositories through describe(). Class setup
 * generates the metamodel once and registers a model bridge factory that answers only for its name
 * and version with the bridge of a new repository; class teardown unregisters it and closes the
 * generated model. Two tests call writeModel and readFromSerializedCache on the package class
 * directly, without files.
 */
package vellavex.mdf.xmisynchronize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static ru.jallezo.mdf.impl.PlanTestModel.add;
import static ru.jallezo.mdf.impl.PlanTestModel.create;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;

import com.elredor.generalStore.model.IModelBridge;
import com.elredor.generalStore.model.MDFIncorrectSerializationException;

import almeRel.RichTextUtil;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.SimpleDate;
import ru.jallezo.mdf.impl.DefaultMDFModelAccess;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.PlanTestModel;
import vellavex.mdf.MDFActivator;
import vellavex.mdf.MDFObjectProxy;
import vellavex.mdf.dblayer.IDynamicLoadService;
import vellavex.modelbridge.IModelBridgeFactory;
import vellavex.utilities.status.IResultStatus;

/**
 * The serialized model cache of a generated repository (metamodel plan.xmi): the MDF XMI writer
 * puts it into the model archive beside model.xmi, and the MDF XMI file reader reads the model from
 * it when it fits, else from the XMI, as it reads a plain XMI file. The platform has a model bridge
 * factory for the metamodel.
 */
public class MDFXMIModelCacheTest {

	@ClassRule
	public static final XmiTestPlatform PLATFORM = new XmiTestPlatform();

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The fields are static because the generated metamodel and the service registration serve
	 * every test of the class.
	 */
	private static PlanTestModel model;
	private static ServiceRegistration<IModelBridgeFactory> factory;

	/**
	 * Lists the features describe() prints for each class, in a fixed order so that two
	 * descriptions compare as strings; features set only in single tests, such as note, due,
	 * started and lead, are not listed.
	 */
	private static final Map<String, String[]> FEATURES = new HashMap<String, String[]>();

	static {
		FEATURES.put("Plan", new String[] { "name", "projects", "people" });
		FEATURES.put("Project", new String[] { "name", "plan", "tasks" });
		FEATURES.put("Task", new String[] { "name", "effort", "done", "priority", "project", "dependsOn", "required",
				"assignee" });
		FEATURES.put("Person", new String[] { "name", "plan", "assigned" });
	}

	@BeforeClass
	public static void generateAndRegisterBridgeFactory() throws Exception {
		model = PlanTestModel.generate(PLATFORM.newFolder());
		Dictionary<String, Object> ranking = new Hashtable<String, Object>();
		// A ranking of 1 puts this factory ahead of services registered with the default ranking
		// of 0.
		ranking.put(Constants.SERVICE_RANKING, Integer.valueOf(1));
		factory = MDFActivator.getDefault().getBundle().getBundleContext().registerService(IModelBridgeFactory.class,
				(metamodel, withInitialModel) -> {
					// Answers null for any other metamodel id or version, so this factory declines
					// them.
					if (!PlanTestModel.NAME.equals(metamodel.getId())
							|| !PlanTestModel.VERSION.equals(metamodel.getVersion())) {
						return null;
					}
					try {
						MDFOutermostPackageImpl repository = model.newRepository();
						// Each repository handed out gets its own rich text directory under the
						// platform folder.
						repository.setRichTextWorkspaceDirectory(PLATFORM.newFolder());
						// When an initial model is asked for, the new repository gets a Plan named
						// initial.
						if (withInitialModel) {
							create(repository, "Plan", "initial");
						}
						return (IModelBridge<?, ?, ?, ?>) repository.getBridge();
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}, ranking);
	}

	@AfterClass
	public static void unregisterAndClose() throws Exception {
		// The null checks cover a setup that failed before these fields were assigned.
		if (factory != null) {
			factory.unregister();
		}
		if (model != null) {
			model.close();
		}
	}

	/** plan[projects: Build[tasks: design (assignee Ann), code (dependsOn design)], people: Ann] */
	private static MDFObject samplePlan() throws Exception {
		// Each call builds a new repository, so tests never share plan objects.
		MDFOutermostPackageImpl repository = model.newRepository();
		RefObject plan = create(repository, "Plan", "plan");
		RefObject project = create(repository, "Project", "Build");
		RefObject design = create(repository, "Task", "design");
		RefObject code = create(repository, "Task", "code");
		RefObject ann = create(repository, "Person", "Ann");
		add(plan, "projects", project);
		add(plan, "people", ann);
		add(project, "tasks", design, code);
		// design gets an int, a boolean, an enum value and a reference, and code a dependsOn link,
		// so describe() covers attributes of several types as well as references.
		design.refSetValue("effort", 3);
		design.refSetValue("done", Boolean.TRUE);
		design.refSetValue("priority", ((RefPackage) repository).refCreateEnum("Priority", "high"));
		design.refSetValue("assignee", ann);
		add(code, "dependsOn", design);
		return (MDFObject) plan;
	}

	/** Each object of the repository by class and UUID: its XMI id and its feature values. */
	private static String describe(MDFOutermostPackage repository) {
		// Groups objects by class in a fixed class order and sorts each group by UUID, so the text
		// does not depend on the order in which refAllOfClass returns objects.
		StringBuilder text = new StringBuilder();
		for (String type : new String[] { "Plan", "Project", "Task", "Person" }) {
			List<MDFObject> objects = new ArrayList<MDFObject>();
			for (Object object : ((RefPackage) repository).refGetClass(type).refAllOfClass()) {
				objects.add((MDFObject) object);
			}
			Collections.sort(objects, Comparator.comparing(MDFObject::getUUID));
			for (MDFObject object : objects) {
				text.append(type).append(' ').append(object.getUUID()).append(' ').append(object.getXMIID());
				for (String feature : FEATURES.get(type)) {
					text.append(' ').append(feature).append('=').append(value(((RefObject) object).refGetValue(feature)));
				}
				text.append('\n');
			}
		}
		return text.toString();
	}

	private static String value(Object value) {
		// A collection prints element by element in its own order, so ordered references keep that
		// order; model objects print as their UUID and anything else through String.valueOf, null
		// as null.
		if (value instanceof Collection) {
			List<String> values = new ArrayList<String>();
			for (Object element : (Collection<?>) value) {
				values.add(value(element));
			}
			return values.toString();
		}
		return value instanceof MDFObject ? ((MDFObject) value).getUUID() : String.valueOf(value);
	}

	private File writeArchive(MDFObject plan) throws Exception {
		// The file name is fixed, so a second write in one test overwrites the archive, as the
		// last test does.
		File archive = new File(folder.getRoot(), "plan.rm3");
		assertTrue(new MDFXMIWriter().writeModel(archive, plan, false, true));
		return archive;
	}

	/**
	 * Gives the bytes of an entry, or null when the archive lacks it, which is how the tests check
	 * whether a cache was written.
	 */
	private static byte[] entry(File archive, String name) throws Exception {
		try (ZipFile zip = new ZipFile(archive)) {
			ZipEntry entry = zip.getEntry(name);
			return entry == null ? null : zip.getInputStream(entry).readAllBytes();
		}
	}

	/**
	 * fromCache says which source the read must have used; a mismatch fails the test.
	 */
	private static MDFObject read(File archive, boolean fromCache) throws Exception {
		MDFXMIFileReader reader = new MDFXMIFileReader();
		IResultStatus<MDFObject> status = reader.read(archive, new NullProgressMonitor());
		assertTrue(status.getMessage(), status.isOK());
		assertEquals(fromCache, reader.modelReadFromCache());
		return status.getResult();
	}

	@Test
	public void archiveIsReadFromItsCacheIntoAFreshRepositoryWithTheSameObjects() throws Exception {
		MDFObject plan = samplePlan();
		MDFOutermostPackage written = plan.mdfGetOutermostPackage();

		MDFObject readPlan = read(writeArchive(plan), true);

		MDFOutermostPackage read = readPlan.mdfGetOutermostPackage();
		// The read creates a new repository whose bridge leads back to that same repository.
		assertNotSame(written, read);
		assertSame(read, read.getBridge().getGenericExtend());
		assertEquals(plan.getUUID(), readPlan.getUUID());
		assertEquals(describe(written), describe(read));
		// The lookups by UUID and by XMI id are rebuilt by the read: each task is found through
		// both.
		for (Object task : ((RefPackage) read).refGetClass("Task").refAllOfClass()) {
			assertSame(task, read.getElementByUUID(((MDFObject) task).getUUID()));
			assertSame(task, read.getElementByXmiId(((MDFObject) task).getXMIID()));
		}
		// a new object gets an XMI id that no object read has
		MDFObject task = (MDFObject) create((MDFOutermostPackageImpl) read, "Task", "test");
		assertSame(task, read.getElementByXmiId(task.getXMIID()));
		assertFalse(describe(written).contains(" " + task.getXMIID() + " "));
	}

	@Test
	public void cacheOfAnotherVersionIsRefusedAndTheModelIsReadFromTheXmi() throws Exception {
		MDFObject plan = samplePlan();
		File written = writeArchive(plan);
		// the cache as another version of the package class writes it: the serial version id
		// that follows the class name differs
		byte[] cache = entry(written, "model.cache");
		// indexOf finds the first occurrence of the class name; the 8 bytes after it hold the
		// serial version id, and flipping the lowest bit of its last byte (+7) changes that id by
		// one.
		byte[] className = plan.mdfGetOutermostPackage().getClass().getName().getBytes(StandardCharsets.UTF_8);
		int serialVersion = indexOf(cache, className) + className.length;
		cache[serialVersion + 7] ^= 1;
		File archive = new File(folder.getRoot(), "other.rm3");
		// The archive is rebuilt from the altered cache and the original model.xmi.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
			zip.putNextEntry(new ZipEntry("model.cache"));
			zip.write(cache);
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry("model.xmi"));
			zip.write(entry(written, "model.xmi"));
			zip.closeEntry();
		}

		try {
			// Read directly, the altered cache throws MDFIncorrectSerializationException, while
			// the file reader falls back to the XMI of the same archive.
			MDFOutermostPackageImpl.readFromSerializedCache(new ObjectInputStream(new ByteArrayInputStream(cache)));
			fail("a cache of another version must be refused");
		} catch (MDFIncorrectSerializationException expected) {
			// refused
		}
		MDFObject readPlan = read(archive, false);
		assertEquals(describe(plan.mdfGetOutermostPackage()), describe(readPlan.mdfGetOutermostPackage()));
	}

	/** Without the cache the model is read from its XMI, rich texts and dates as the writer wrote them. */
	@Test
	public void richTextAndDateAreReadBackFromTheXmi() throws Exception {
		MDFObject plan = samplePlan();
		((MDFOutermostPackageImpl) plan.mdfGetOutermostPackage()).setRichTextWorkspaceDirectory(folder.newFolder());
		// A rich text directory is set on the written repository before the note is stored.
		RefObject design = task(plan.mdfGetOutermostPackage(), "design");
		design.refSetValue("note", RichTextUtil.createRichText("sketch first"));
		// The same millisecond value is used on both sides, so the read date must match to the
		// millisecond.
		design.refSetValue("due", new Date(1234567890123L));
		File file = new File(folder.getRoot(), "model.xmi");
		// Plain XMI (true) carries no cache, so the read goes through the XMI.
		assertTrue(new MDFXMIWriter().writeModel(file, plan, true, true));

		RefObject read = task(read(file, false).mdfGetOutermostPackage(), "design");

		// Rich texts are compared by their string form.
		assertEquals(design.refGetValue("note").toString(), read.refGetValue("note").toString());
		assertEquals(new Date(1234567890123L), read.refGetValue("due"));
	}

	/** A proxy (object not yet loaded) in a list read from the cache is loaded on reading. */
	@Test
	@SuppressWarnings("unchecked")
	public void proxyInAListReadFromTheCacheIsLoadedOnReading() throws Exception {
		// An MDFObjectProxy is then appended to the ordered dependsOn list of code.
		MDFOutermostPackageImpl written = (MDFOutermostPackageImpl) samplePlan().mdfGetOutermostPackage();
		((Collection<Object>) task(written, "code").refGetValue("dependsOn"))
				.add(new MDFObjectProxy("uuid-review", "xmi-review"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream stream = new ObjectOutputStream(bytes)) {
			// The cache is written into memory, not into an archive, and read back through
			// readFromSerializedCache.
			written.writeModel(stream, new MDFOutermostPackageImpl.SerializationEnvironment(null, false, true));
		}
		MDFOutermostPackageImpl read = MDFOutermostPackageImpl
				.readFromSerializedCache(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		List<String> requested = new ArrayList<String>();
		// The read repository gets a model access whose load call records the proxy UUIDs it is
		// asked for and loads nothing.
		read.setDatabase(new DefaultMDFModelAccess<Object, Object>() {
			@Override
			public IDynamicLoadService getDynamicLoadService() {
				// The dynamic load service is a JDK proxy that answers false to methods returning
				// boolean and null to the others.
				return (IDynamicLoadService) Proxy.newProxyInstance(IDynamicLoadService.class.getClassLoader(),
						new Class<?>[] { IDynamicLoadService.class },
						(p, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
			}

			@Override
			public MDFObject[] loadMDFObjectProxies(MDFObjectProxy contextObject, String referenceRoleName,
					String typeName, MDFObjectProxy[] objectProxies) {
				for (MDFObjectProxy proxy : objectProxies) {
					requested.add(proxy.getUuid());
				}
				return new MDFObject[0];
			}
		});

		// Reading the list triggers the load; the values themselves are not checked.
		PlanTestModel.values(task(read, "code"), "dependsOn");

		assertTrue(requested.toString(), requested.contains("uuid-review"));
	}

	private static RefObject task(MDFOutermostPackage repository, String name) {
		for (Object task : ((RefPackage) repository).refGetClass("Task").refAllOfClass()) {
			if (name.equals(((RefObject) task).refGetValue("name"))) {
				return (RefObject) task;
			}
		}
		throw new AssertionError(name);
	}

	private static int indexOf(byte[] data, byte[] part) {
		// Plain search for the first position where part occurs; if it does not occur at all, the
		// test fails.
		for (int i = 0; i + part.length <= data.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		throw new AssertionError("not found");
	}

	/** An unordered reference to a task that comes later in a plain XMI file is resolved at the end. */
	@Test
	public void unorderedReferenceToALaterElementOfAPlainXmiIsRead() throws Exception {
		// later-targets.xmi is a plain XMI resource next to this class, so it is read without a
		// cache.
		MDFOutermostPackage read = read(new File(getClass().getResource("later-targets.xmi").toURI()), false)
				.mdfGetOutermostPackage();

		// dependsOn keeps the order design, test even though the targets come later in the file.
		assertEquals(Arrays.asList(task(read, "design"), task(read, "test")),
				PlanTestModel.values(task(read, "code"), "dependsOn"));
	}

	/**
	 * The lead of a plan, written before the person it names on the only side of its association,
	 * and a SimpleDate come back from a plain XMI file and from an archive without cache.
	 */
	@Test
	public void singleReferenceToALaterElementAndASimpleDateAreReadFromTheXmi() throws Exception {
		MDFObject plan = samplePlan();
		// The first person of the plan is the only one samplePlan adds.
		MDFObject ann = (MDFObject) ((Collection<?>) ((RefObject) plan).refGetValue("people")).iterator().next();
		((RefObject) plan).refSetValue("lead", ann);
		task(plan.mdfGetOutermostPackage(), "design").refSetValue("started", new SimpleDate(1234567890123L));
		File file = new File(folder.getRoot(), "model.xmi");
		assertTrue(new MDFXMIWriter().writeModel(file, plan, true, true));
		File archive = new File(folder.getRoot(), "plan.rm3");
		// The writer built with (false, false) writes the archive without a cache, as the last
		// test checks, so both files are read from their XMI.
		assertTrue(new MDFXMIWriter(false, false).writeModel(archive, plan, false, true));

		for (File written : new File[] { file, archive }) {
			MDFObject read = read(written, false);
			assertEquals(ann.getUUID(), ((MDFObject) ((RefObject) read).refGetValue("lead")).getUUID());
			Object started = task(read.mdfGetOutermostPackage(), "design").refGetValue("started");
			// The exact class is checked as well as equality.
			assertEquals(SimpleDate.class, started.getClass());
			assertEquals(new SimpleDate(1234567890123L), started);
		}
	}

	@Test
	public void onlyAWholeUnfilteredExportWithCacheHoldsTheCache() throws Exception {
		MDFObject plan = samplePlan();
		File archive = writeArchive(plan);
		assertNotNull(entry(archive, "model.cache"));

		MDFXMIWriter selecting = new MDFXMIWriter();
		// Writing only the selected projects of the plan leaves the cache out but keeps model.xmi;
		// the same archive is overwritten on each write.
		selecting.setSelectedElements(new ArrayList<RefObject>(
				(Collection<RefObject>) ((RefObject) plan).refGetValue("projects")));
		assertTrue(selecting.writeModel(archive, plan, false, true));
		assertNull(entry(archive, "model.cache"));
		assertNotNull(entry(archive, "model.xmi"));

		// The writer built with (false, false) leaves the cache out even for the whole plan.
		assertTrue(new MDFXMIWriter(false, false).writeModel(archive, plan, false, true));
		assertNull(entry(archive, "model.cache"));
	}
}
