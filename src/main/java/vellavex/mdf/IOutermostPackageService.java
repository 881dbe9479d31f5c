package vellavex.mdf;

import ru.jallezo.mdf.ext.MDFOutermostPackage;

/**
 * OSGi service that hands out the outermost packages of the loaded models.
 */
public interface IOutermostPackageService {

	/**
	 * @return the outermost package of the model of the given metamodel id, or null if none is
	 *         loaded.
	 */
	MDFOutermostPackage getOutermostPackage(String metamodelId);

	/**
	 * @return the outermost package of the primary model, or null if none is loaded.
	 */
	MDFOutermostPackage getPrimaryOutermostPackage();
}
