package vellavex.mdf.mdfdeltamodel;

import ru.jallezo.mdf.ext.MDFOutermostPackage;

/**
 * Verifies delta elements against the cache model.
 */
public interface IDeltaModelVerifier {
    /**
     * @param _outermostPackage Das Outermost-Package, welches die Elemente enthält.
     */
    void verifyWithCacheModel(MDFOutermostPackage _outermostPackage);
}
