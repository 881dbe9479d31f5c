/*
 * Feeds MDFXMIFileReader with XMI resources found next to this class and one archive built by
 * hand, and checks what it refuses, what it reports and what it still reads. An unknown metamodel
 * throws an MDFXMIReaderException that wraps a SAXException. The other problems come back as ERROR
 * entries in the result status, which errors() flattens into a list of messages, and the readable
 * part of the model is still returned.
 */
package vellavex.mdf.xmisynchronize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.jmi.model.MofPackage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;
import vellavex.utilities.status.IResultStatus;

/**
 * What the MDF XMI file reader accepts and reports: the metamodel the header names, duplicate xmi
 * ids, content the metamodel does not know, several roots, and a model archive whose serialized
 * cache does not fit.
 */
public class MDFXMIFileReaderRulesTest {

	@ClassRule
	public static final XmiTestPlatform PLATFORM = new XmiTestPlatform();

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	private IResultStatus<MDFObject> read(String resource) throws Exception {
		// The resource name resolves relative to this class's package.
		return new MDFXMIFileReader().read(getClass().getResource(resource), new NullProgressMonitor());
	}

	/**
	 * Walks the status tree depth first, descending into multi statuses and keeping the messages
	 * of ERROR leaves only, so warnings and the multi statuses' own messages are left out.
	 */
	private static List<String> errors(IStatus status) {
		List<String> messages = new ArrayList<String>();
		for (IStatus child : status.getChildren()) {
			if (child.isMultiStatus()) {
				messages.addAll(errors(child));
			} else if (child.getSeverity() == IStatus.ERROR) {
				messages.add(child.getMessage());
			}
		}
		return messages;
	}

	@Test
	public void fileOfAMetamodelWithoutBridgeIsRefused() throws Exception {
		try {
			read("unknown-metamodel.xmi");
			fail("read a model of an unknown metamodel");
		} catch (MDFXMIReaderException e) {
			// The message checked is that of the cause, not of the wrapping exception.
			assertTrue(e.getCause() instanceof SAXException);
			assertEquals("Bridge not initialized - can not read model", e.getCause().getMessage());
		}
	}

	@Test
	public void duplicateOfAnElementIsDroppedAndReportedOnceForItsSubtree() throws Exception {
		IResultStatus<MDFObject> status = read("duplicate-ids.xmi");

		assertFalse(status.isOK());
		assertEquals("[Duplicate artifact found - XMIID a2 UUID U2]", errors(status).toString());
		// B keeps its own UUID but not the xmi id of A
		MofPackage p = (MofPackage) status.getResult();
		// The model read keeps A with its attribute and an empty B; null in the description is the
		// visibility, which these files leave unset.
		assertEquals("Package P null[Class A null[Attribute x], Class B null[]]", XmiTestModel.describe(p));
		// get(1) relies on the content order A then B shown in the description.
		MDFObject b = (MDFObject) p.getContents().get(1);
		assertEquals("U4", b.getUUID());
		assertFalse("a2".equals(b.getXMIID()));
	}

	@Test
	public void unknownClassesFeaturesAndTargetsAreReportedAndTheRestIsRead() throws Exception {
		IResultStatus<MDFObject> status = read("unknown-content.xmi");

		// Errors do not stop the read, so the status is not OK and the result is still there.
		assertFalse(status.isOK());
		assertEquals("[Could not find class for localName: 'Gizmo' with nsURI: 'omg.org/UML/1.4', "
				+ "Illegal argument - Could not read feature color for object with UUID U3, "
				+ "Could not find artifact with XMIID zz, relation supertypes from artifact with XMIID a3 not set]",
				errors(status).toString());
		// the ordered reference is resolved at the end, so the later element D is found
		assertEquals("Package P null[Class C null <: (D)[], Class D null[]]",
				XmiTestModel.describe((MofPackage) status.getResult()));
	}

	@Test
	public void severalRootsAreAnError() throws Exception {
		IResultStatus<MDFObject> status = read("two-roots.xmi");

		assertFalse(status.isOK());
		// Only the prefix is matched, since the rest of the message names the file that was read.
		assertTrue(status.getMessage(), status.getMessage().startsWith("There are multiple roots after reading from file "));
	}

	@Test
	public void archiveWhoseCacheDoesNotFitIsReadFromItsXmi() throws Exception {
		// A plain XMI of a one-class package is written first, to be packed into the archive by
		// hand below.
		XmiTestModel m = new XmiTestModel();
		MofPackage model = m.pkg("P", m.cls("A", m.att("x")));
		File xmi = folder.newFile("model.xmi");
		assertTrue(new MDFXMIWriter().writeModel(xmi, (MDFObject) model, true, false));
		File archive = folder.newFile("model.rm3");
		// The archive holds a model.cache entry ahead of model.xmi.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
			zip.putNextEntry(new ZipEntry("model.cache"));
			// a cache of a package that cannot be serialized
			ObjectOutputStream cache = new ObjectOutputStream(zip);
			// Only a class name and a long go into the cache, not a model, so the reader has
			// nothing usable to take from it.
			cache.writeUTF(MOFModelPackageImpl.class.getName());
			cache.writeLong(1L);
			cache.flush();
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry("model.xmi"));
			zip.write(Files.readAllBytes(xmi.toPath()));
			zip.closeEntry();
		}

		MDFXMIFileReader reader = new MDFXMIFileReader();
		IResultStatus<MDFObject> status = reader.read(archive, new NullProgressMonitor());

		// The read still succeeds by falling back to model.xmi: the cache flag is false and the
		// model matches the one that was written.
		assertTrue(status.getMessage(), status.isOK());
		assertFalse(reader.modelReadFromCache());
		assertEquals(XmiTestModel.describe(model), XmiTestModel.describe((MofPackage) status.getResult()));
	}
}
