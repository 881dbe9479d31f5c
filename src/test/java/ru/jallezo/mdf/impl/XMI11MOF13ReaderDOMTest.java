/*
 * Tests the MOF 1.3 XMI reader by reading test resources into a new MOFModelPackageImpl and
 * checking the resulting elements by name and identity. checkLibrary is shared by two paths: the
 * direct read, and a round trip in which main writes XMI 1.1 to a temporary file that the
 * package's own 1.1 reader reads back. Because of that, both paths must give the same element
 * graph, the same order of contents and the same xmi.ids. The helpers named, checkAttribute and
 * checkMultiplicity turn each lookup into an assertion. Two further tests cover the element form
 * of the input and documents the reader must reject.
 */
package ru.jallezo.mdf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.AttachesTo;
import javax.jmi.model.Attribute;
import javax.jmi.model.Constant;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.ModelElement;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.PrimitiveType;
import javax.jmi.model.Reference;
import javax.jmi.model.StructureField;
import javax.jmi.model.StructureType;
import javax.jmi.model.Tag;
import javax.jmi.reflect.RefPackage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;

/**
 * The MOF 1.3 XMI metamodel reader: reads test data mof13/library.xmi (a package Library with
 * an enumeration, a structure, an abstract class and its subclass, a composite association with
 * references, and a tag), and its main, which writes the metamodel as XMI 1.1 through the MOF
 * package's writer; the output read back through the MOF package's reader gives the same model.
 * Then the forms of the MOF 1.3 input the reader takes besides, and the documents it rejects.
 */
public class XMI11MOF13ReaderDOMTest {

	/**
	 * JUnit gives each test a fresh directory here and deletes it afterwards; only the round trip
	 * writes into it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The resource is resolved relative to this class's package; going through toURI before File
	 * turns escaped URL characters, such as spaces, back into a usable path.
	 */
	private String libraryFile() throws Exception {
		return new File(getClass().getResource("mof13/library.xmi").toURI()).getPath();
	}

	/**
	 * Besides the element graph, checks the model and metamodel names and versions that the reader
	 * records on the package.
	 */
	@Test
	public void readsMof13Metamodel() throws Exception {
		MOFModelPackageImpl pkg = new MOFModelPackageImpl();
		new XMI11MOF13ReaderDOM().read(pkg, libraryFile());

		assertEquals("Library", pkg.mdfGetModelName());
		assertEquals("1.0", pkg.mdfGetModelVersion());
		assertEquals("Model", pkg.mdfGetMetaModelName());
		assertEquals("1.3", pkg.mdfGetMetaModelVersion());
		checkLibrary(pkg);
	}

	/**
	 * main takes the input path first and the output path second.
	 */
	@Test
	public void mainWritesXmi11ThatTheMofReaderReadsBack() throws Exception {
		File to = new File(tmp.getRoot(), "library11.xmi");
		XMI11MOF13ReaderDOM.main(new String[] { libraryFile(), to.getPath() });

		MOFModelPackageImpl back = new MOFModelPackageImpl();
		InputStream in = new FileInputStream(to);
		try {
			// The 1.1 reader reads into the package's Model package meta object, the same extent
			// that checkLibrary then searches.
			back.getXMIReader("1.1").read(in, (RefPackage) back.getMetaObject_2(ModelPackage.class));
		} finally {
			in.close();
		}
		checkLibrary(back);
	}

	/**
	 * The element form of XMI 1.1: field values as element text or xmi.value, types as DataTypes
	 * with CORBA type codes (a string and an enumeration), a Model:MultiplicityType and a constant
	 * value in XMI.any.
	 */
	@Test
	public void readsFieldsGivenAsElementsAndCorbaTypeCodes() throws Exception {
		// Reads elementform.xmi through the path-based read overload.
		MOFModelPackageImpl pkg = new MOFModelPackageImpl();
		new XMI11MOF13ReaderDOM().read(pkg, new File(getClass().getResource("mof13/elementform.xmi").toURI()).getPath());

		// Board is looked up only inside Shelf's contents, so an element of the same name
		// elsewhere cannot match.
		MofPackage shelf = (MofPackage) named(pkg.getMofPackage().refAllOfClass(), "Shelf");
		MofClass board = (MofClass) named(shelf.getContents(), "Board");
		assertTrue(board.isAbstract());
		// An upper bound of -1 is the MOF value for an unbounded multiplicity, so "labels" is 0..*
		// and ordered.
		Attribute labels = checkAttribute(board, "labels", "String", 0, -1, true);
		assertTrue(labels.getType() instanceof PrimitiveType);
		EnumerationType colour = (EnumerationType) named(shelf.getContents(), "Colour");
		assertEquals(Arrays.asList("oak", "white"), colour.getLabels());
		// assertSame requires the attribute's type to be the enumeration object read from the
		// document, not an equal copy.
		assertSame(colour, checkAttribute(board, "colour", "Colour", 1, 1, false).getType());
		Constant capacity = (Constant) named(shelf.getContents(), "CAPACITY");
		// The constant's value from XMI.any is kept as the string "40", not as a number.
		assertEquals("40", capacity.getValue());
		assertEquals("Integer", capacity.getType().getName());
	}

	/**
	 * An element the reader does not know and a reference to an id the document does not define
	 * stop the reading instead of leaving a part of the metamodel out.
	 */
	@Test
	public void rejectsUnknownElementsAndUnresolvedReferences() throws Exception {
		// The document is read as UTF-8 text so that it can be broken by plain string replacement.
		String library = new String(Files.readAllBytes(new File(libraryFile()).toPath()), "UTF-8");
		// String.replace changes every occurrence, so both the start and end tags of Model:Tag are
		// renamed and the document stays well-formed XML. The first variant yields an unknown
		// element; the second points supertypes at an undefined id.
		for (String broken : new String[] { library.replace("Model:Tag", "Model:Remark"), library.replace("supertypes=\"item\"", "supertypes=\"nowhere\"") }) {
			try {
				new XMI11MOF13ReaderDOM().read(new MOFModelPackageImpl(), new ByteArrayInputStream(broken.getBytes("UTF-8")));
				// fail throws an AssertionError, which is not a RuntimeException, so a document
				// that reads without error escapes the catch below and fails the test.
				fail("read a broken document");
			} catch (RuntimeException expected) {
				// Either name is accepted for either variant; the message only has to name the
				// offending element or id.
				assertTrue(expected.getMessage(), expected.getMessage().contains("Remark") || expected.getMessage().contains("nowhere"));
			}
		}
	}

	/**
	 * The metamodel of library.xmi, as read into the package, with the document's xmi.ids.
	 */
	static void checkLibrary(MOFModelPackageImpl pkg) {
		// Each lookup searches all instances of the meta class in the repository, so named also
		// proves the name is unique across the whole repository, not only within Library.
		MofPackage library = (MofPackage) named(pkg.getMofPackage().refAllOfClass(), "Library");
		MofClass catalog = (MofClass) named(pkg.getMofClass().refAllOfClass(), "Catalog");
		MofClass item = (MofClass) named(pkg.getMofClass().refAllOfClass(), "Item");
		MofClass book = (MofClass) named(pkg.getMofClass().refAllOfClass(), "Book");
		EnumerationType genre = (EnumerationType) named(pkg.getEnumerationType().refAllOfClass(), "Genre");
		StructureType shelfMark = (StructureType) named(pkg.getStructureType().refAllOfClass(), "ShelfMark");
		Association holds = (Association) named(pkg.getAssociation().refAllOfClass(), "Holds");
		Tag tag = (Tag) named(pkg.getTag().refAllOfClass(), "xmiNamespace");

		// List equality also checks that the contents keep the order of the document.
		assertEquals(Arrays.asList(genre, shelfMark, catalog, item, book, holds, tag), library.getContents());
		// The elements must stay reachable by their document ids, which in the round trip means
		// the ids survive writing and reading.
		assertSame(library, pkg.getElementByXmiId("lib"));
		assertSame(book, pkg.getElementByXmiId("book"));
		assertSame(library, book.getContainer());

		assertTrue(item.isAbstract());
		assertFalse(book.isAbstract());
		assertEquals(Arrays.asList(item), book.getSupertypes());
		assertTrue(catalog.getSupertypes().isEmpty());

		checkAttribute(item, "title", "String", 1, 1, false);
		Attribute keywords = checkAttribute(item, "keywords", "String", 0, -1, true);
		assertTrue(keywords.getMultiplicity().isUnique());
		checkAttribute(book, "pages", "Integer", 1, 1, false);
		checkAttribute(book, "available", "Boolean", 1, 1, false);
		assertSame(genre, checkAttribute(book, "genre", "Genre", 1, 1, false).getType());
		assertEquals(Arrays.asList("novel", "poetry", "reference"), genre.getLabels());
		assertEquals("String", ((StructureField) named(shelfMark.getContents(), "room")).getType().getName());
		assertEquals("Integer", ((StructureField) named(shelfMark.getContents(), "shelf")).getType().getName());

		AssociationEnd catalogEnd = (AssociationEnd) named(holds.getContents(), "catalog");
		AssociationEnd itemsEnd = (AssociationEnd) named(holds.getContents(), "items");
		// The composite aggregation sits on the catalog end only; the items end has none.
		assertSame(AggregationKindEnum.COMPOSITE, catalogEnd.getAggregation());
		assertSame(AggregationKindEnum.NONE, itemsEnd.getAggregation());
		assertSame(catalog, catalogEnd.getType());
		assertSame(item, itemsEnd.getType());
		// The catalog end is 0..1 and unordered, while the items end is 0..* and ordered.
		checkMultiplicity(catalogEnd.getMultiplicity(), 0, 1, false);
		checkMultiplicity(itemsEnd.getMultiplicity(), 0, -1, true);
		assertTrue(catalogEnd.isNavigable() && itemsEnd.isNavigable());

		// Each reference must point at the matching association end of Holds and take its type
		// from that end.
		Reference items = (Reference) named(catalog.getContents(), "items");
		assertSame(itemsEnd, items.getReferencedEnd());
		assertSame(item, items.getType());
		Reference owner = (Reference) named(item.getContents(), "catalog");
		assertSame(catalogEnd, owner.getReferencedEnd());

		// The tag is checked from both sides: its own element list and the AttachesTo association
		// queried from the library package.
		assertEquals("org.omg.xmi.namespace", tag.getTagId());
		assertEquals(Arrays.asList("Library"), tag.getValues());
		assertEquals(Arrays.asList(library), tag.getElements());
		assertEquals(Arrays.asList(tag), ((AttachesTo) pkg.getMetaObject_2(AttachesTo.class)).getTag(library));
	}

	/**
	 * The attribute name serves as the assertion message. Only the three primitive names get the
	 * PrimitiveType check; for other types, such as enumerations, callers assert the type object
	 * themselves.
	 */
	private static Attribute checkAttribute(MofClass owner, String name, String typeName, int lower, int upper, boolean ordered) {
		Attribute attribute = (Attribute) named(owner.getContents(), name);
		assertEquals(name, typeName, attribute.getType().getName());
		if (typeName.equals("String") || typeName.equals("Integer") || typeName.equals("Boolean")) {
			assertTrue(name, attribute.getType() instanceof PrimitiveType);
		}
		checkMultiplicity(attribute.getMultiplicity(), lower, upper, ordered);
		return attribute;
	}

	private static void checkMultiplicity(MultiplicityType m, int lower, int upper, boolean ordered) {
		assertEquals(lower, m.getLower());
		assertEquals(upper, m.getUpper());
		assertEquals(ordered, m.isOrdered());
	}

	/**
	 * The loop does not stop at the first match, so that a second element of the same name fails
	 * the test. Every element is cast to ModelElement, so any other object in the collection
	 * throws ClassCastException.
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
