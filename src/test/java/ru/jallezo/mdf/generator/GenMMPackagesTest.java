/*
 * Tests GenMM on metamodels with several packages and on classes with constants, dates, defaults
 * and structs. generate writes, compiles and loads the sources for one metamodel, then gives the
 * new outermost package the metamodel it reads from the same XMI file. Each test calls generate at
 * most once, because it makes folders with fixed names. The loader it opens is kept in a field and
 * closed after each test. The link test takes another route instead: it generates through
 * GeneratedRepository.
 */
package ru.jallezo.mdf.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.jmi.reflect.RefAssociation;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.RefStruct;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.SimpleDate;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.XMI11MOF13ReaderDOM;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;

/**
 * GenMM from the command line on metamodels beyond one package and on a class constant
 * (packages-*.xmi with packages.properties): the written sources compile, and the generated
 * outermost package, given its metamodel, creates objects of the classes of every package and sets
 * their attributes; its XMI reader reads back what its XMI writer wrote.
 */
public class GenMMPackagesTest {

	/**
	 * The folder is new for each test, and newFolder fails when the name already exists, so
	 * generate can run only once in a test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The loader is set by generate, and the After hook closes it.
	 */
	private URLClassLoader loader;

	@After
	public void closeLoader() throws Exception {
		if (loader != null) {
			loader.close();
		}
	}

	private RefPackage generate(String metamodel, String outermostPackageClass) throws Exception {
		File out = tmp.newFolder("out");
		File classes = tmp.newFolder("classes");
		// The same properties file is used with every metamodel.
		GenMM.main(new String[] { "-model", GeneratedCode.resource(metamodel), "-d", out.getPath(), "-config",
				GeneratedCode.resource("packages.properties"), "-version", "1.3" });
		GeneratedCode.compile(out, classes);
		loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, GenMMPackagesTest.class.getClassLoader());
		MDFOutermostPackageImpl repository = (MDFOutermostPackageImpl) loader.loadClass(outermostPackageClass)
				.getConstructor().newInstance();
		// The metamodel is read again from the XMI file with the MOF 1.3 reader, and it must be
		// set before any object is created.
		MOFModelPackageImpl metaModel = new MOFModelPackageImpl();
		new XMI11MOF13ReaderDOM().read(metaModel, GeneratedCode.resource(metamodel));
		repository.setMetaModel(metaModel);
		return repository;
	}

	/**
	 * Sets one attribute and reads it back at once, so a value lost when stored fails the test
	 * right here.
	 */
	private static RefObject create(RefPackage pkg, String className, String attribute, Object value) {
		RefObject object = pkg.refGetClass(className).refCreateInstance(Collections.emptyList());
		object.refSetValue(attribute, value);
		assertEquals(value, object.refGetValue(attribute));
		return object;
	}

	@Test
	public void packageImportedByAnotherTopLevelPackage() throws Exception {
		RefPackage store = generate("packages-import.xmi", "example.store.impl.StorePackageImpl");
		create(store, "Customer", "name", "Ann");
		// The nested package is reached by name through refGetPackage.
		create(store.refGetPackage("accounts"), "Invoice", "number", "7");
	}

	@Test
	public void packageNestedInAnotherWithAnAssociationAcross() throws Exception {
		RefPackage shop = generate("packages-nested.xmi", "example.shop.impl.ShopPackageImpl");
		RefObject customer = create(shop, "Customer", "name", "Ann");
		RefObject invoice = create(shop.refGetPackage("Billing"), "Invoice", "number", "7");
		((Collection<Object>) customer.refGetValue("invoices")).add(invoice);
		assertSame(customer, invoice.refGetValue("customer"));
	}

	@Test
	public void packagesExtendingPackagesThatAreNotPublic() throws Exception {
		// Orders extends Goods and, last, the protected Ledger; Returns extends only Ledger
		generate("packages-supertypes.xmi", "example.goods.impl.OrdersPackageImpl");
		// The protected Ledger is left out of the interface's supertypes, so OrdersPackage extends
		// only GoodsPackage.
		assertEquals(Arrays.asList(loader.loadClass("example.goods.GoodsPackage")),
				Arrays.asList(loader.loadClass("example.goods.OrdersPackage").getInterfaces()));
		// Returns has no supertype left once Ledger is left out, so its interface extends only
		// RefPackage.
		assertEquals(Arrays.asList(RefPackage.class),
				Arrays.asList(loader.loadClass("example.goods.ReturnsPackage").getInterfaces()));
	}

	@Test
	public void constantOfAClassKeepsItsQuotesBackslashAndLineBreaks() throws Exception {
		generate("packages-catalog.xmi", "example.catalog.impl.CatalogPackageImpl");
		// The constant is a static field, so it is read with a null target.
		assertEquals("say \"read\"\nC:\\books\ntwice",
				loader.loadClass("example.catalog.EditionClass").getField("MOTTO").get(null));
	}

	@Test
	public void dateAttributesRequiredAndOptionalLazyAndNot() throws Exception {
		RefPackage dates = generate("packages-dates.xmi", "example.dates.impl.DatesPackageImpl");
		// due 1..1 and done 0..1 in byte fields, start 1..1 and end 0..1 lazy
		for (String attribute : new String[] { "due", "done", "start", "end" }) {
			// Each of the four date attributes is set and read back on a new task.
			create(dates, "Task", attribute, new Date(1000L));
		}
	}

	@Test
	public void dateAttributesAreWrittenAsXMIAndReadBack() throws Exception {
		MDFOutermostPackage dates = (MDFOutermostPackage) generate("packages-dates.xmi", "example.dates.impl.DatesPackageImpl");
		// The first task has all its date values set, and the second has only due, so the others
		// stay unset.
		RefObject full = create(dates, "Task", "due", new Date(1000L));
		full.refSetValue("done", new Date(2000L));
		full.refSetValue("start", new Date(3000L));
		full.refSetValue("end", new Date(4000L));
		full.refSetValue("day", new SimpleDate(86400000L));
		create(dates, "Task", "due", new Date(5000L));

		ByteArrayOutputStream xmi = new ByteArrayOutputStream();
		dates.getXMIWriter("1.1").write(dates, xmi);
		// A new, empty instance of the same generated class receives the XMI that was read.
		MDFOutermostPackage read = dates.getClass().getConstructor().newInstance();
		read.getXMIReader("1.1").read(new ByteArrayInputStream(xmi.toByteArray()), (RefPackage) read);

		// The tasks are compared as sets of value lists, so the order in which refAllOfClass
		// returns them does not matter.
		Set<List<Object>> written = new HashSet<List<Object>>();
		Set<List<Object>> readBack = new HashSet<List<Object>>();
		for (Object task : ((RefPackage) dates).refGetClass("Task").refAllOfClass()) {
			written.add(dateValues((RefObject) task));
		}
		for (Object task : ((RefPackage) read).refGetClass("Task").refAllOfClass()) {
			readBack.add(dateValues((RefObject) task));
			Object day = ((RefObject) task).refGetValue("day");
			// day is null on the second task; wherever it is set, it must come back as a
			// SimpleDate.
			assertTrue(xmi.toString("UTF-8"), day == null || day instanceof SimpleDate);
		}
		assertEquals(xmi.toString("UTF-8"), written, readBack);
	}

	@Test
	public void lazyDateWithAPresentDayDefaultAndASetAttributeOfASubclass() throws Exception {
		RefPackage stock = generate("packages-defaults.xmi", "example.stock.impl.StockPackageImpl");
		RefObject item = stock.refGetClass("Item").refCreateInstance(Collections.emptyList());
		// The new item's due date equals the date that convertToDate parses from the text given.
		assertEquals(MDFObjectUtil.convertToDate("2024/03/05 14:07:09,250 +0000"), item.refGetValue("due"));
		((Collection<Object>) item.refGetValue("tags")).add("new");
		assertEquals(Collections.singletonList("new"), new ArrayList<Object>((Collection<?>) item.refGetValue("tags")));
	}

	@Test
	public void structsWithEqualTextAreEqualAndAnotherObjectIsNot() throws Exception {
		RefPackage stock = generate("packages-defaults.xmi", "example.stock.impl.StockPackageImpl");
		// The two strings are separate objects, so the structs must be equal by value, not by
		// identity.
		RefStruct point = stock.refCreateStruct("Point", Arrays.asList(1, new String("a")));
		assertEquals(point, stock.refCreateStruct("Point", Arrays.asList(1, new String("a"))));
		// Comparing a struct with a different kind of object returns false and does not throw.
		assertFalse(point.equals("a"));
	}

	/** An association without references needs its interface, so this generates through the Map entry point. */
	@Test
	public void linksOfAnAssociationWithoutReferencesAndWithItsOwnNamespaceAreReadBack() throws Exception {
		// Try-with-resources closes the generated repository's resources after the test.
		try (GeneratedRepository generated = new GeneratedRepository(tmp.newFolder("fleet"),
				new File(GeneratedCode.resource("packages-links.xmi")), new File(GeneratedCode.resource("packages.properties")),
				"example.fleet.impl.FleetPackageImpl")) {
			MDFOutermostPackageImpl fleet = generated.newRepository();
			RefObject driver = create(fleet, "Driver", "name", "Ann");
			RefObject car = create(fleet, "Car", "name", "first");
			// a car without a driver: the single-valued end of its link is empty
			create(fleet, "Car", "name", "second");
			((RefPackage) fleet).refGetAssociation("Drives").refAddLink(driver, car);

			ByteArrayOutputStream xmi = new ByteArrayOutputStream();
			fleet.getXMIWriter("1.1").write(fleet, xmi);
			MDFOutermostPackageImpl read = generated.newRepository();
			read.getXMIReader("1.1").read(new ByteArrayInputStream(xmi.toByteArray()), (RefPackage) read);

			String text = xmi.toString("UTF-8");
			RefAssociation drives = ((RefPackage) read).refGetAssociation("Drives");
			RefObject readDriver = named(read, "Driver", "Ann");
			// Objects are found by name, because the read repository holds new objects.
			assertTrue(text, drives.refLinkExists(readDriver, named(read, "Car", "first")));
			assertFalse(text, drives.refLinkExists(readDriver, named(read, "Car", "second")));
		}
	}

	/**
	 * Searches all objects of the class for the given name and fails the test if none has it.
	 */
	private static RefObject named(RefPackage pkg, String className, String name) {
		for (Object object : pkg.refGetClass(className).refAllOfClass()) {
			if (name.equals(((RefObject) object).refGetValue("name"))) {
				return (RefObject) object;
			}
		}
		throw new AssertionError("no " + className + " " + name);
	}

	/**
	 * The five values are always read in the same order, so lists from the written and the read
	 * tasks can be compared.
	 */
	private static List<Object> dateValues(RefObject task) {
		List<Object> values = new ArrayList<Object>();
		for (String attribute : new String[] { "due", "done", "start", "end", "day" }) {
			values.add(task.refGetValue(attribute));
		}
		return values;
	}
}
