/*
 * Drops change-trackable objects that are the newest revision and passes all others unchanged,
 * including objects that are not change-trackable.
 */
package vellavex.mdf.util.filter;

import java.util.Set;

import javax.jmi.reflect.RefObject;

import almeRel.ChangeTrackable;

public class NotNewestRevisionFilter implements IFilterExtension {

    @Override
    public RefObject filter(RefObject pObject, Set<RefObject> pVisitedObjects) {
        if (pObject instanceof ChangeTrackable) {
            if (((ChangeTrackable) pObject).isNewestRevision()) {
                return null;
            }
        }
        return pObject;
    }

}
