package vellavex.mdf.deletion;

import java.util.Collection;
import java.util.Set;

import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Service contract looked up in the OSGi registry; every registered implementation is consulted
 * during deletion propagation.
 */
public interface IDeletionPropagator {

	/**
	 * Adds additional objects to be deleted when the corresponding RefObject <code>toDelete</code>
	 * is to be deleted
	 * 
	 * @param toDelete
	 * @param rootElement
	 */
	public abstract Set<MDFObject> propagateDeletion(MDFObject toDelete,
			MDFObject rootElement);

	/**
	 * Adds additional RefObjects for deletion when the <code>rootElements</code> collection is to
	 * be deleted
	 * 
	 * @param rootElements
	 */
	public abstract Collection<? extends RefObject> getAdditionalElementsToDelete(
			Collection<? extends RefObject> rootElements);

}
