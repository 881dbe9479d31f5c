package vellavex.mdf.modification;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;

/**
 * Tells for the objects of a metamodel which {@link ModifiableState}s they are in. Checkers are
 * contributed per metamodel (extension isModifyableChecker); a default checker is registered as
 * OSGi service.
 */
public interface IModifiableChecker
{
    /**
     * @return the states the object is in.
     */
    Set<ModifiableState> getRefObjectModifiableState(MDFObject obj);

    /**
     * @return the states the attribute of the object is in.
     */
    Set<ModifiableState> getRefObjectModifiableState(MDFObject obj, String attributeName);

    /**
     * @return the states of the wrapped element, e.g. of a meta class.
     */
    Set<ModifiableState> getRefObjectModifiableState(ModifiableObjectWrapper wrapper);

    /**
     * @return false if the metamodel makes the feature of the object read only, true otherwise.
     */
    boolean isRefObjectReadOnlyByMetamodelFeature(MDFObject obj, String featureName);

    /**
     * @return the states needed, per wrapped element, to copy the relations of the given objects.
     */
    Map<ModifiableObjectWrapper, Set<ModifiableState>> getRequiredModifiableStatesRelationsForCopy(
            MDFOutermostPackage outermostPackage, Collection<RefObject> objectsToCopy);
}
