package vellavex.mdf.xmisynchronize;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import javax.jmi.model.VisibilityKindEnum;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import com.elredor.generalStore.model.IModelBridge;

import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;
import vellavex.mdf.MDFActivator;
import vellavex.mmregistry.IMetamodelIdentifier;
import vellavex.modelbridge.IModelBridgeFactory;

/**
 * The platform the XMI reader and the rich texts need, in a temporary folder: an OSGi framework
 * with the MDF plug-in started and a model bridge factory service for the metamodel of
 * {@link XmiTestModel}. The repositories it creates keep their rich texts in folders of their own;
 * with an initial model they hold one package.
 */
public class XmiTestPlatform extends ExternalResource {

	private final TemporaryFolder folder = new TemporaryFolder();
	private Framework framework;
	private MDFActivator activator;
	private int repositories;

	@Override
	protected void before() throws Throwable {
		folder.create();
		Map<String, String> configuration = new HashMap<String, String>();
		configuration.put("org.osgi.framework.storage", folder.newFolder("osgi").getAbsolutePath());
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(configuration);
		framework.start();
		activator = new MDFActivator();
		activator.start(framework.getBundleContext());
		framework.getBundleContext().registerService(IModelBridgeFactory.class, new IModelBridgeFactory() {
			@Override
			public IModelBridge<?, ?, ?, ?> create(IMetamodelIdentifier metamodel, boolean withInitialModel) {
				if (!XmiTestModel.NAME.equals(metamodel.getId()) || !XmiTestModel.VERSION.equals(metamodel.getVersion())) {
					return null;
				}
				MOFModelPackageImpl repository = XmiTestModel.newRepository();
				repository.setRichTextWorkspaceDirectory(new File(folder.getRoot(), "richtext" + ++repositories));
				if (withInitialModel) {
					repository.getMofPackage().createMofPackage("initial", "", false, false, false,
							VisibilityKindEnum.PUBLIC_VIS);
				}
				return repository.getBridge();
			}
		}, null);
	}

	@Override
	protected void after() {
		try {
			activator.stop(framework.getBundleContext());
			framework.stop();
			framework.waitForStop(10000);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			folder.delete();
		}
	}

	/** A new folder in the platform's temporary folder. */
	public File newFolder() throws Exception {
		return folder.newFolder();
	}
}
