package vellavex.mdf.xmisynchronize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;
import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import almeRel.ChangeTrackable;
import ru.jallezo.mdf.ext.MDFObject;
import vellavex.utilities.status.IResultStatus;

/**
 * What the MDF XMI writer puts into the file, seen through the MDF XMI file reader: interrupted
 * export, selection and filter, escaping of values, and the extensions (context UUID replacements,
 * checkout status).
 */
public class MDFXMIWriterRulesTest {

	@ClassRule
	public static final XmiTestPlatform PLATFORM = new XmiTestPlatform();

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	private final XmiTestModel m = new XmiTestModel();
	private final Attribute age = m.att("age");
	private final MofClass base = m.cls("Base");
	private final MofClass person = m.cls("Person", age);
	private final MofPackage model = m.pkg("P", person, base);

	{
		person.getSupertypes().add(base);
	}

	private MofPackage writeAndRead(MDFXMIWriter writer) throws Exception {
		File file = new File(folder.getRoot(), "model.xmi");
		assertTrue(writer.writeModel(file, (MDFObject) model, true, true));
		IResultStatus<MDFObject> status = new MDFXMIFileReader().read(file, new NullProgressMonitor());
		assertTrue(status.getMessage(), status.isOK());
		return (MofPackage) status.getResult();
	}

	@Test
	public void interruptedExportReturnsFalse() throws Exception {
		MDFXMIWriter writer = new MDFXMIWriter();
		writer.setInterruptExport(true);

		assertFalse(writer.writeModel(new File(folder.getRoot(), "model.rm3"), (MDFObject) model, false, true));
	}

	@Test
	public void selectionLeavesOutTheOtherElementsTheirSubtreesAndReferencesToThem() throws Exception {
		MDFXMIWriter writer = new MDFXMIWriter();
		writer.setSelectedElements(Arrays.<RefObject> asList(model, person));

		assertEquals("Package P public_vis[Class Person public_vis[]]", XmiTestModel.describe(writeAndRead(writer)));
	}

	@Test
	public void filterLeavesOutFilteredClassesAttributesAndReferences() throws Exception {
		MDFXMIWriter writer = new MDFXMIWriter();
		writer.setFilter(new IXMIMDFModelFilter() {
			@Override
			public boolean isMetaClassFiltered(MDFObject element) {
				return element instanceof Attribute;
			}

			@Override
			public boolean isMetaAttributeFiltered(String metaAttributeName, MDFObject element) {
				return "visibility".equals(metaAttributeName);
			}

			@Override
			public boolean isMetaReferenceFiltered(String metaReferenceName, MDFObject element) {
				return metaReferenceName.endsWith(".supertypes");
			}
		});

		assertEquals("Package P null[Class Person null[], Class Base null[]]", XmiTestModel.describe(writeAndRead(writer)));
	}

	@Test
	public void markupAndNonAsciiCharactersSurviveAndControlCharactersAreDropped() throws Exception {
		base.setName("a<b & \"c\" 'd' \u00e9\n\tx\u0001y");

		MofPackage imported = writeAndRead(new MDFXMIWriter());

		assertEquals("a<b & \"c\" 'd' \u00e9\n\txy", ((MofClass) imported.getContents().get(1)).getName());
	}

	@Test
	public void characterOutsideTheBasicPlaneSurvives() throws Exception {
		base.setName("B\ud83d\ude00");

		MofPackage imported = writeAndRead(new MDFXMIWriter());

		assertEquals("B\ud83d\ude00", ((MofClass) imported.getContents().get(1)).getName());
	}

	@Test
	public void referenceToAnElementWhoseXmiIdCarriesThePrefixIsResolved() throws Exception {
		((MDFObject) base).mdfSetXmiId("gsid:B1");

		assertEquals("Package P public_vis[Class Person public_vis <: (Base)[Attribute age], Class Base public_vis[]]",
				XmiTestModel.describe(writeAndRead(new MDFXMIWriter())));
	}

	@Test
	public void extensionsCarryContextUuidReplacementsAndCheckoutStatus() throws Exception {
		m.repository.addContextUUIDReplacementFor("context-1", "context-2");
		((ChangeTrackable) base).setCheckoutStatus(false);
		MDFXMIWriter writer = new MDFXMIWriter();
		writer.setWriteCheckoutInformation(true);

		MofPackage imported = writeAndRead(writer);

		assertEquals(Collections.singleton("context-2"),
				((MDFObject) imported).mdfGetOutermostPackage().getContextUUIDReplacements("context-1"));
		assertTrue(((ChangeTrackable) imported.getContents().get(0)).isCheckedout());
		assertFalse(((ChangeTrackable) imported.getContents().get(1)).isCheckedout());
	}
}
