package vellavex.mdf.xmisynchronize;

import java.io.IOException;

import javax.jmi.model.VisibilityKindEnum;

import com.elredor.generalStore.model.IModelBridge;

import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;
import vellavex.mdf.OsgiTestPlatform;
import vellavex.mmregistry.IMetamodelIdentifier;
import vellavex.modelbridge.IModelBridgeFactory;

/**
 * The platform the XMI reader and the rich texts need, in a temporary folder: an OSGi framework
 * with the MDF plug-in started and a model bridge factory service for the metamodel of
 * {@link XmiTestModel}. The repositories it creates keep their rich texts in folders of their own;
 * with an initial model they hold one package.
 */
public class XmiTestPlatform extends OsgiTestPlatform {

	@Override
	protected void before() throws Throwable {
		// The framework from the super class must be running before a service can be registered.
		super.before();
		register(IModelBridgeFactory.class, new IModelBridgeFactory() {
			@Override
			public IModelBridge<?, ?, ?, ?> create(IMetamodelIdentifier metamodel, boolean withInitialModel) {
				// Returns null for any other metamodel id or version.
				if (!XmiTestModel.NAME.equals(metamodel.getId()) || !XmiTestModel.VERSION.equals(metamodel.getVersion())) {
					return null;
				}
				MOFModelPackageImpl repository = XmiTestModel.newRepository();
				try {
					// Each repository gets a new folder, so the rich texts of two repositories
					// never share one. The IOException is wrapped because create cannot throw
					// checked exceptions.
					repository.setRichTextWorkspaceDirectory(newFolder());
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				if (withInitialModel) {
					// The initial model is one package, named "initial".
					repository.getMofPackage().createMofPackage("initial", "", false, false, false,
							VisibilityKindEnum.PUBLIC_VIS);
				}
				return repository.getBridge();
			}
		});
	}
}
