/*
 * Writes a sample package with MDFXMIWriter and reads it back with MDFXMIFileReader, comparing the
 * models through XmiTestModel.describe. The third argument of writeModel chooses a plain XMI file
 * (true) or a zip archive (false). The platform rule is set up once for the class, while the
 * folder rule gives each test its own directory.
 */
package vellavex.mdf.xmisynchronize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;
import javax.jmi.model.VisibilityKindEnum;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.jallezo.mdf.ext.MDFObject;
import vellavex.utilities.io.ZIPUtil;
import vellavex.utilities.status.IResultStatus;

/**
 * Writing a whole model to a file with the MDF XMI writer and reading it back with the MDF XMI file
 * reader, as plain XMI (deviation export) and as a model archive.
 */
public class MDFXMIExportImportTest {

	@ClassRule
	public static final XmiTestPlatform PLATFORM = new XmiTestPlatform();

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	/** P[Person <: Base [age, name], Base abstract private] */
	private static MofPackage sampleModel() {
		// Base is abstract and private, so the round trip also shows these flags and the supertype
		// link coming back.
		XmiTestModel m = new XmiTestModel();
		MofClass base = m.cls("Base");
		base.setAbstract(true);
		base.setVisibility(VisibilityKindEnum.PRIVATE_VIS);
		MofClass person = m.cls("Person", m.att("age"), m.att("name"));
		person.getSupertypes().add(base);
		return m.pkg("P", person, base);
	}

	/**
	 * The read must succeed and must not come from a cache; the root is then cast to a package.
	 */
	private static MofPackage read(File file) throws Exception {
		MDFXMIFileReader reader = new MDFXMIFileReader();
		IResultStatus<MDFObject> status = reader.read(file, new NullProgressMonitor());
		assertTrue(status.getMessage(), status.isOK());
		assertFalse(reader.modelReadFromCache());
		return (MofPackage) status.getResult();
	}

	@Test
	public void plainExportThenImportGivesTheSameModel() throws Exception {
		MofPackage model = sampleModel();
		File file = new File(folder.getRoot(), "model.xmi");

		assertTrue(new MDFXMIWriter().writeModel(file, (MDFObject) model, true, true));
		MofPackage imported = read(file);

		// The imported model lives in a new outermost package, not in the one that was written.
		assertNotSame(((MDFObject) model).mdfGetOutermostPackage(), ((MDFObject) imported).mdfGetOutermostPackage());
		assertEquals("Package P public_vis[Class Person public_vis <: (Base)[Attribute age, Attribute name], "
				+ "Class Base abstract private_vis[]]", XmiTestModel.describe(imported));
	}

	@Test
	public void archiveHoldsTheModelXmiWithoutCacheAndReadsBackTheSameModel() throws Exception {
		MofPackage model = sampleModel();
		File plain = new File(folder.getRoot(), "plain.xmi");
		// The subdirectory sub does not exist yet, so the writer must create it for the write to
		// succeed and the zip to open.
		File archive = new File(folder.getRoot(), "sub/model.rm3");

		assertTrue(new MDFXMIWriter().writeModel(plain, (MDFObject) model, true, true));
		assertTrue(new MDFXMIWriter().writeModel(archive, (MDFObject) model, false, true));

		// The plain file is checked to be no zip, and the archive to be one.
		assertFalse(ZIPUtil.isZipArchive(plain));
		assertTrue(ZIPUtil.isZipArchive(archive));
		List<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(archive)) {
			for (java.util.zip.ZipEntry entry : Collections.list(zip.entries())) {
				entries.add(entry.getName());
			}
		}
		// a MOF repository cannot be serialized, so the archive holds no model.cache
		assertEquals(Collections.singletonList("model.xmi"), entries);
		// The archive reads back the same as the plain file and the same as the model that was
		// written.
		assertEquals(XmiTestModel.describe(read(plain)), XmiTestModel.describe(read(archive)));
		assertEquals(XmiTestModel.describe(model), XmiTestModel.describe(read(archive)));
	}
}
