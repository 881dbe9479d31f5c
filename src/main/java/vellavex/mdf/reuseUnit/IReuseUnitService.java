/*
 * Declares a service that reports a reuse unit's update revision numbers, both as one array and
 * keyed by string, and that resolves a pair of prototype artifacts for a source artifact and a
 * compared artifact.
 */
package vellavex.mdf.reuseUnit;

import vellavex.utilities.Pair;

import java.util.Map;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFReuseUnit;

public interface IReuseUnitService
{
    public int[] getReuseUnitUpdateRevisionNumbers (final MDFReuseUnit reuseUnit);

    public Map<String, int[]> getReuseUnitUpdateRevision (final MDFReuseUnit reuseUnit);

    public Pair<MDFObject, MDFObject> getPrototypeArtifacts (MDFObject srcArtifact, MDFObject compArtifact);
}
