/*
 * Round-trip tests for the XMI 1.1 writer and reader of MOFModelPackageImpl. A model is either
 * built through the class proxies and written to an in-memory stream, or read from the idrefs.xmi
 * resource. The result is then read into a new package through the read helper. Elements of the
 * read-back model are found by name with the named helper and compared by identity within that
 * package, so a test passes only when the reader rebuilds the references as well as the values.
 * Further tests cover an unknown element tag and a write to a path that cannot be created.
 */
package ru.jallezo.mdf.mof.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;

import javax.jmi.model.AliasType;
import javax.jmi.model.Attribute;
import javax.jmi.model.CollectionType;
import javax.jmi.model.Constant;
import javax.jmi.model.Constraint;
import javax.jmi.model.DirectionKindEnum;
import javax.jmi.model.EvaluationKindEnum;
import javax.jmi.model.Import;
import javax.jmi.model.ModelElement;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofException;
import javax.jmi.model.MofPackage;
import javax.jmi.model.Operation;
import javax.jmi.model.Parameter;
import javax.jmi.model.PrimitiveType;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.Tag;
import javax.jmi.model.VisibilityKindEnum;
import javax.jmi.reflect.RefPackage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;

/**
 * The XMI 1.1 writer and reader of the MOF model package (getXMIWriter / getXMIReader): a model
 * made through the class proxies, written and read back into a fresh package.
 */
public class MOFRepositoryImplXMITest {

	/**
	 * JUnit creates a fresh temporary folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesAndReadsBackOperationsConstraintsImportsAndDataTypes() throws Exception {
		MOFModelPackageImpl pkg = new MOFModelPackageImpl();
		// The arguments are name, annotation, isRoot, isLeaf, isAbstract and visibility; Base will
		// hold the Text primitive type.
		MofPackage base = pkg.getMofPackage().createMofPackage("Base", null, true, true, false, VisibilityKindEnum.PUBLIC_VIS);
		PrimitiveType text = pkg.getPrimitiveType().createPrimitiveType("Text", null, false, true, false, VisibilityKindEnum.PUBLIC_VIS);
		base.getContents().add(text);
		MofPackage shop = pkg.getMofPackage().createMofPackage("Shop", "orders", true, true, false, VisibilityKindEnum.PUBLIC_VIS);
		// The last argument is isClustered, which is checked to survive the round trip.
		Import imp = pkg.getImport().createImport("Base", null, VisibilityKindEnum.PUBLIC_VIS, true);
		imp.setImportedNamespace(base);
		AliasType code = pkg.getAliasType().createAliasType("Code", null, false, true, false, VisibilityKindEnum.PUBLIC_VIS);
		code.setType(text);
		CollectionType codes = pkg.getCollectionType().createCollectionType("Codes", null, false, true, false,
				VisibilityKindEnum.PUBLIC_VIS, pkg.createMultiplicityType(0, -1, true, false));
		codes.setType(code);
		// The arguments are name, annotation and the value, which is kept as the string "10".
		Constant limit = pkg.getConstant().createConstant("LIMIT", null, "10");
		limit.setType(text);
		MofClass order = pkg.getMofClass().createMofClass("Order", null, true, true, false, VisibilityKindEnum.PUBLIC_VIS, true);
		// Shop's contents refer to Base's Text through Code and LIMIT, so the writer must produce
		// references that cross packages.
		shop.getContents().addAll(Arrays.asList(imp, code, codes, limit, order));

		// Classifier-level scope is used so the read-back check can tell it apart from the default
		// instance level.
		MofException notFound = pkg.getMofException().createMofException("NotFound", null, ScopeKindEnum.CLASSIFIER_LEVEL, VisibilityKindEnum.PUBLIC_VIS);
		// The last argument is isQuery, which is checked to be true after reading.
		Operation find = pkg.getOperation().createOperation("find", null, ScopeKindEnum.INSTANCE_LEVEL, VisibilityKindEnum.PUBLIC_VIS, true);
		find.getExceptions().add(notFound);
		Parameter key = pkg.getParameter().createParameter("key", null, DirectionKindEnum.IN_DIR, pkg.createMultiplicityType(1, 1, false, false));
		key.setType(code);
		// This multiplicity is unordered but unique, the reverse of Codes, so each flag is tested
		// on its own.
		Parameter result = pkg.getParameter().createParameter("result", null, DirectionKindEnum.RETURN_DIR, pkg.createMultiplicityType(0, -1, false, true));
		result.setType(order);
		find.getContents().addAll(Arrays.asList(key, result));
		// The arguments are name, annotation, expression, language and evaluation policy, each
		// compared after reading.
		Constraint positive = pkg.getConstraint().createConstraint("positive", null, "self.find(x) <> null", "OCL", EvaluationKindEnum.DEFERRED);
		// The constraint constrains Order, the class that contains it, which gives a reference
		// back up the containment tree.
		positive.getConstrainedElements().add(order);
		order.getContents().addAll(Arrays.asList(notFound, find, positive));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only the package's roots are written; everything else must be reached through their
		// contents.
		pkg.getXMIWriter("1.1").write(out, pkg.getRoots());
		MOFModelPackageImpl back = read(new ByteArrayInputStream(out.toByteArray()));

		// Base and Shop are looked up in the extent of the new package, so identity checks below
		// compare only read-back objects.
		MofPackage base2 = (MofPackage) named(back.getMofPackage().refAllOfClass(), "Base");
		MofPackage shop2 = (MofPackage) named(back.getMofPackage().refAllOfClass(), "Shop");
		assertEquals("orders", shop2.getAnnotation());
		Import imp2 = (Import) named(shop2.getContents(), "Base");
		assertSame(base2, imp2.getImportedNamespace());
		assertTrue(imp2.isClustered());
		PrimitiveType text2 = (PrimitiveType) named(base2.getContents(), "Text");
		AliasType code2 = (AliasType) named(shop2.getContents(), "Code");
		assertSame(text2, code2.getType());
		CollectionType codes2 = (CollectionType) named(shop2.getContents(), "Codes");
		assertSame(code2, codes2.getType());
		assertEquals(-1, codes2.getMultiplicity().getUpper());
		assertTrue(codes2.getMultiplicity().isOrdered());
		Constant limit2 = (Constant) named(shop2.getContents(), "LIMIT");
		assertEquals("10", limit2.getValue());
		assertSame(text2, limit2.getType());

		MofClass order2 = (MofClass) named(shop2.getContents(), "Order");
		assertTrue(order2.isSingleton());
		MofException notFound2 = (MofException) named(order2.getContents(), "NotFound");
		assertSame(ScopeKindEnum.CLASSIFIER_LEVEL, notFound2.getScope());
		Operation find2 = (Operation) named(order2.getContents(), "find");
		assertTrue(find2.isQuery());
		assertEquals(Arrays.asList(notFound2), find2.getExceptions());
		// Parameters are taken by position, which checks that the order of an operation's contents
		// is kept.
		Parameter key2 = (Parameter) find2.getContents().get(0);
		Parameter result2 = (Parameter) find2.getContents().get(1);
		assertEquals("key", key2.getName());
		assertSame(DirectionKindEnum.IN_DIR, key2.getDirection());
		assertSame(code2, key2.getType());
		assertSame(DirectionKindEnum.RETURN_DIR, result2.getDirection());
		assertSame(order2, result2.getType());
		assertEquals(-1, result2.getMultiplicity().getUpper());
		assertTrue(result2.getMultiplicity().isUnique());
		Constraint positive2 = (Constraint) named(order2.getContents(), "positive");
		assertEquals("self.find(x) <> null", positive2.getExpression());
		assertEquals("OCL", positive2.getLanguage());
		assertSame(EvaluationKindEnum.DEFERRED, positive2.getEvaluationPolicy());
		// Constrained elements are copied to a list because that collection is not typed as a
		// List.
		assertEquals(Arrays.asList(order2), Arrays.asList(positive2.getConstrainedElements().toArray()));
	}

	/**
	 * References given as child elements with xmi.idref, also to elements later in the document;
	 * the objects keep the document's xmi.ids.
	 */
	@Test
	public void readsReferencesGivenAsIdrefElements() throws Exception {
		// The resource is loaded from the classpath next to this test class.
		MOFModelPackageImpl pkg = read(getClass().getResourceAsStream("idrefs.xmi"));

		// Objects are looked up by the xmi.id strings written in the resource document.
		MofClass disc = (MofClass) pkg.getElementByXmiId("disc");
		assertEquals("Disc", disc.getName());
		// The order of the supertypes must follow the document's order of the idref elements.
		assertEquals(Arrays.asList(pkg.getElementByXmiId("medium"), pkg.getElementByXmiId("playable")), disc.getSupertypes());
		Attribute tracks = (Attribute) named(disc.getContents(), "tracks");
		assertSame(pkg.getElementByXmiId("string"), tracks.getType());
		assertTrue(tracks.getMultiplicity().isOrdered());
		Tag ns = (Tag) pkg.getElementByXmiId("ns");
		assertEquals(Arrays.asList("Media"), ns.getValues());
		assertEquals(Arrays.asList(pkg.getElementByXmiId("p")), ns.getElements());
	}

	/**
	 * An element that names no MOF class inside the contents stops the reading.
	 */
	@Test
	public void rejectsUnknownElementInContents() throws Exception {
		// The resource is read as UTF-8 text so that one element tag can be rewritten before
		// parsing.
		String doc = new String(Files.readAllBytes(Paths.get(getClass().getResource("idrefs.xmi").toURI())), "UTF-8");
		try {
			// Only start tags written as "Model:PrimitiveType xmi.id" are renamed, which gives an
			// element inside contents that names no MOF class.
			read(new ByteArrayInputStream(doc.replace("Model:PrimitiveType xmi.id", "Model:Primitive xmi.id").getBytes("UTF-8")));
			fail("read an unknown element");
		} catch (RuntimeException expected) {
			// The error message must name the unknown tag; it is also passed as the assertion text
			// so a failure shows it.
			assertTrue(expected.getMessage(), expected.getMessage().contains("Primitive"));
		}
	}

	/**
	 * Writing to a file that cannot be created fails, rather than leaving the caller without a file.
	 */
	@Test
	public void writingToAFileThatCannotBeCreatedFails() throws Exception {
		MOFModelPackageImpl pkg = new MOFModelPackageImpl();
		pkg.getMofPackage().createMofPackage("Shop", null, true, true, false, VisibilityKindEnum.PUBLIC_VIS);
		// A regular file is created and then used as a parent folder, so the target path can never
		// be created.
		File notAFolder = tmp.newFile();
		try {
			// This write overload takes the package and a path string instead of a stream.
			pkg.getXMIWriter("1.1").write(pkg, new File(notAFolder, "shop.xmi").getPath());
			fail("wrote into a file as if it were a folder");
		} catch (RuntimeException expected) {
			// The failure message must contain the file name so the caller can tell which path
			// failed.
			assertTrue(expected.getMessage(), expected.getMessage().contains("shop.xmi"));
		}
	}

	/**
	 * Reads into a new package under its ModelPackage meta-object from getMetaObject_2; the
	 * finally block closes the stream even when reading throws.
	 */
	private static MOFModelPackageImpl read(InputStream in) throws Exception {
		MOFModelPackageImpl pkg = new MOFModelPackageImpl();
		try {
			pkg.getXMIReader("1.1").read(in, (RefPackage) pkg.getMetaObject_2(ModelPackage.class));
		} finally {
			in.close();
		}
		return pkg;
	}

	/**
	 * Scans every element and asserts that exactly one has the name, failing on none or on two or
	 * more; each element is cast to ModelElement, so an element of another type throws.
	 */
	private static ModelElement named(Collection<?> elements, String name) {
		ModelElement found = null;
		for (Object o : elements) {
			ModelElement me = (ModelElement) o;
			if (name.equals(me.getName())) {
				assertTrue("two elements named " + name, found == null);
				found = me;
			}
		}
		assertNotNull("no element named " + name, found);
		return found;
	}
}
