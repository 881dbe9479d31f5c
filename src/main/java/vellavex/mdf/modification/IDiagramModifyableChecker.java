package vellavex.mdf.modification;

import java.util.Set;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * OSGi service that tells whether diagram objects are modifiable; its answer
 * {@link ModifiableState#EDITABLE_NOTHING} makes an object read only whatever the metamodel
 * checker says.
 */
public interface IDiagramModifyableChecker
{
    /**
     * @return the states the object is in from the diagram point of view.
     */
    Set<ModifiableState> getModifiableState(MDFObject obj);
}
