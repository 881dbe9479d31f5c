/*
 * Runs GenMM from the command line on the library metamodel once for the whole class. The written
 * sources are compiled into a class folder, and all tests share one loader over that folder.
 * newRepository makes a fresh generated outermost package on each call, so the tests share the
 * generated classes but no model objects. The tests cover an XMI round trip, cloning, reading a
 * float given as an element, and undo and redo of a list attribute. One test repeats the
 * generation for MOF 1.4 from an XMI 1.1 copy of the metamodel.
 */
package ru.jallezo.mdf.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.jmi.model.ModelPackage;
import javax.jmi.model.MofClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.undo.MDFUndoManager;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.XMI11MOF13ReaderDOM;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;

/**
 * GenMM from the command line on the metamodel library.xmi with the example configuration
 * library.properties: it writes the JMI interfaces, the implementation classes and the XMI reader
 * and writer; the written sources are compiled once, and the generated repository is run through
 * the JMI reflective API.
 */
public class GenMMCommandLineTest {

	/**
	 * The folder must live across all tests, because the sources and classes are written once in
	 * BeforeClass.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Both fields are set once in BeforeClass and then only read by the tests.
	 */
	private static File out;
	private static URLClassLoader loader;

	@BeforeClass
	public static void generateAndCompile() throws Exception {
		out = tmp.newFolder("out");
		GenMM.main(new String[] { "-model", GeneratedCode.resource("library.xmi"), "-d", out.getPath(), "-config",
				GeneratedCode.resource("library.properties"), "-version", "1.3" });
		File classes = tmp.newFolder("classes");
		GeneratedCode.compile(out, classes);
		// The parent is the test's own class loader, so the generated classes resolve the MDF and
		// JMI types there, and the casts in the tests match.
		loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, GenMMCommandLineTest.class.getClassLoader());
	}

	@AfterClass
	public static void closeLoader() throws Exception {
		// The loader is still null if generation or compilation failed before it was assigned.
		if (loader != null) {
			loader.close();
		}
	}

	private static MDFOutermostPackage newRepository() throws Exception {
		// Each call makes a new instance through the public no-argument constructor of the
		// generated class.
		return (MDFOutermostPackage) loader.loadClass("example.library.impl.LibraryPackageImpl").getConstructor()
				.newInstance();
	}

	private static RefObject create(MDFOutermostPackage repository, String className) {
		// The empty argument list creates the object without setting any values at creation.
		return ((RefPackage) repository).refGetClass(className).refCreateInstance(Collections.emptyList());
	}

	private static RefObject only(MDFOutermostPackage repository, String className) {
		Collection<?> all = ((RefPackage) repository).refGetClass(className).refAllOfClass();
		// Fails unless there is exactly one object of the class, and the message lists what was
		// found.
		assertEquals(className + " objects: " + all, 1, all.size());
		return (RefObject) all.iterator().next();
	}

	@Test
	public void writesInterfacesImplementationAndXMIReaderWriter() {
		for (String name : new String[] { "Book", "BookClass", "Author", "Named", "Tagged", "Genre", "GenreEnum",
				"LibraryPackage", "impl/BookImpl", "impl/BookClassImpl", "impl/TaggedImplHelper",
				"impl/LibraryPackageImpl", "impl/LibraryXMIReader", "impl/LibraryXMIWriter" }) {
			// Files whose names start with impl/ must be written in the impl subpackage of
			// example/library.
			File file = new File(out, "example/library/" + name + ".java");
			assertTrue(file + " is written", file.isFile());
		}
	}

	@Test
	public void mof14MetamodelWrittenByTheMOF13ReaderGeneratesAWorkingRepository() throws Exception {
		File xmi11 = tmp.newFile("library11.xmi");
		// The two arguments are the input metamodel and the output file, which then serves as the
		// model for GenMM.
		XMI11MOF13ReaderDOM.main(new String[] { GeneratedCode.resource("library.xmi"), xmi11.getPath() });
		File out14 = tmp.newFolder("out14");
		GenMM.main(new String[] { "-model", xmi11.getPath(), "-d", out14.getPath(), "-config",
				GeneratedCode.resource("library.properties"), "-version", "1.4" });
		File classes = tmp.newFolder("classes14");
		GeneratedCode.compile(out14, classes);

		MOFModelPackageImpl metaModel = new MOFModelPackageImpl();
		// Try-with-resources closes the stream and the extra loader even when an assertion fails.
		try (InputStream in = new FileInputStream(xmi11); URLClassLoader loader14 = new URLClassLoader(
				new URL[] { classes.toURI().toURL() }, GenMMCommandLineTest.class.getClassLoader())) {
			// The metamodel is read into the ModelPackage of the MOF repository with the XMI 1.1
			// reader.
			metaModel.getXMIReader("1.1").read(in, (RefPackage) metaModel.getMetaObject_2(ModelPackage.class));
			MDFOutermostPackageImpl repository = (MDFOutermostPackageImpl) loader14
					.loadClass("example.library.impl.LibraryPackageImpl").getConstructor().newInstance();
			// The metamodel must be set before the repository is asked for its model name or
			// creates objects.
			repository.setMetaModel(metaModel);
			// the XMI.model header of library.xmi, carried over into the XMI 1.1 file
			assertEquals("Library", repository.mdfGetModelName());
			assertEquals("1.0", repository.mdfGetModelVersion());
			RefObject book = create(repository, "Book");
			book.refSetValue("name", "Dune");
			assertEquals("Dune", book.refGetValue("name"));
			assertEquals("Book", ((MofClass) book.refMetaObject()).getName());
		}
	}

	@Test
	public void generatedRepositoryWritesItsModelAsXMIAndReadsItBack() throws Exception {
		MDFOutermostPackage repository = newRepository();
		RefObject book = create(repository, "Book");
		book.refSetValue("name", "Dune");
		// The int and the float are boxed, so the values read back must be an Integer and a Float
		// to compare equal.
		book.refSetValue("pages", 412);
		book.refSetValue("rating", 4.5f);
		book.refSetValue("genre", ((RefPackage) repository).refCreateEnum("Genre", "fiction"));
		((List<Object>) book.refGetValue("keywords")).addAll(Arrays.asList("sand", "spice"));
		RefObject author = create(repository, "Author");
		author.refSetValue("name", "Herbert");
		RefObject shelf = create(repository, "Shelf");
		shelf.refSetValue("name", "Main");
		// Book.author and Book.shelf are references over the associations Wrote and Holds
		((Collection<Object>) book.refGetValue("author")).add(author);
		book.refSetValue("shelf", shelf);
		// Adding to Book.author also updates the opposite end, so the author's book collection now
		// holds the book.
		assertTrue(((Collection<?>) author.refGetValue("book")).contains(book));
		// Book.cites is the only reference over Cites, and it is named unlike its end cited
		((Collection<Object>) book.refGetValue("cites")).add(author);
		// Novel is a subclass of the concrete class Book; the command line generates no implementation
		// hierarchy, so NovelImpl does not extend BookImpl and the other ends take it as Book's helper
		RefObject novel = create(repository, "Novel");
		novel.refSetValue("name", "Emma");
		((Collection<Object>) novel.refGetValue("author")).add(author);
		novel.refSetValue("shelf", shelf);

		ByteArrayOutputStream xmi = new ByteArrayOutputStream();
		// The model is written to memory and read into a new repository, so the objects read back
		// are the only ones there.
		repository.getXMIWriter("1.1").write(repository, xmi);
		MDFOutermostPackage read = newRepository();
		read.getXMIReader("1.1").read(new ByteArrayInputStream(xmi.toByteArray()), (RefPackage) read);

		// The XMI text is passed as the message of the first assertion, so a failure shows what
		// was written.
		String text = xmi.toString("UTF-8");
		RefObject readBook = only(read, "Book");
		assertEquals(text, "Dune", readBook.refGetValue("name"));
		assertEquals(412, readBook.refGetValue("pages"));
		assertEquals(4.5f, readBook.refGetValue("rating"));
		assertEquals("fiction", readBook.refGetValue("genre").toString());
		assertEquals(Arrays.asList("sand", "spice"), new ArrayList<Object>((Collection<?>) readBook.refGetValue("keywords")));
		RefObject readAuthor = only(read, "Author");
		assertEquals("Herbert", readAuthor.refGetValue("name"));
		assertEquals(Arrays.asList(readAuthor), new ArrayList<Object>((Collection<?>) readBook.refGetValue("author")));
		assertEquals(Arrays.asList(readAuthor), new ArrayList<Object>((Collection<?>) readBook.refGetValue("cites")));
		RefObject readNovel = only(read, "Novel");
		// The author's books come back in the order they were linked: the book first, then the
		// novel.
		assertEquals(Arrays.asList(readBook, readNovel), new ArrayList<Object>((Collection<?>) readAuthor.refGetValue("book")));
		RefObject readShelf = only(read, "Shelf");
		assertEquals("Main", readShelf.refGetValue("name"));
		// Both read objects hold the same shelf object, not two copies of it.
		assertSame(readShelf, readBook.refGetValue("shelf"));
		assertSame(readShelf, readNovel.refGetValue("shelf"));
	}

	@Test
	public void copyOfAnObjectCarriesItsAttributesAndListAttribute() throws Exception {
		MDFOutermostPackage repository = newRepository();
		RefObject book = create(repository, "Book");
		book.refSetValue("name", "Dune");
		((List<Object>) book.refGetValue("keywords")).add("sand");

		// The clone is made with the default copy environment built for the repository.
		RefObject copy = (RefObject) ((MDFObjectImpl) book)
				.mdfClone(MDFObjectImpl.generateDefaultCopyCloneEnvironment(repository));
		assertNotSame(book, copy);
		assertEquals("Dune", copy.refGetValue("name"));
		assertEquals(Arrays.asList("sand"), new ArrayList<Object>((Collection<?>) copy.refGetValue("keywords")));
	}

	@Test
	public void floatAttributeGivenAsElementIsReadAsFloat() throws Exception {
		// The rating is given as the content of an element, not as an attribute.
		String xmi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<XMI xmi.version=\"1.1\" xmlns:Library=\"http://example/library\"><XMI.header/><XMI.content>"
				+ "<Library:Book xmi.id=\"a1\" name=\"Dune\"><Library:Book.rating>2.5</Library:Book.rating></Library:Book>"
				+ "</XMI.content></XMI>";
		MDFOutermostPackage read = newRepository();
		read.getXMIReader("1.1").read(new ByteArrayInputStream(xmi.getBytes(StandardCharsets.UTF_8)), (RefPackage) read);
		// Float.equals needs a Float, so this also checks the type of the value, not only its
		// number.
		assertEquals(2.5f, only(read, "Book").refGetValue("rating"));
	}

	@Test
	public void changesOfAListAttributeAreUndoneAndRedone() throws Exception {
		final MDFOutermostPackage repository = newRepository();
		MDFUndoManager undoManager = new MDFUndoManager();
		// Changes made to the repository are recorded only once the undo manager is registered.
		repository.addUndoManager(undoManager);
		// The object is created inside a transaction; the second argument is passed as null.
		RefObject book = repository.runTransactional(new Callable<RefObject>() {
			@Override
			public RefObject call() {
				return create(repository, "Book");
			}
		}, null);
		// The list is the live attribute value, so its changes and their undoing show in it
		// directly.
		List<Object> keywords = (List<Object>) book.refGetValue("keywords");
		keywords.add("sand");
		keywords.add("spice");
		keywords.remove("sand");

		// Each list change is undone on its own: the first undo brings back "sand", the second
		// removes "spice", and the redo adds "spice" again.
		assertTrue(undoManager.undo());
		assertEquals(Arrays.asList("sand", "spice"), new ArrayList<Object>(keywords));
		assertTrue(undoManager.undo());
		assertEquals(Arrays.asList("sand"), new ArrayList<Object>(keywords));
		assertTrue(undoManager.redo());
		assertEquals(Arrays.asList("sand", "spice"), new ArrayList<Object>(keywords));
	}
}
