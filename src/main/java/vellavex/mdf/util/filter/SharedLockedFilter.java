/*
 * Returns null for shared-locked objects and the object itself otherwise; every input must be
 * ChangeTrackable, since it is cast without a check.
 */
package vellavex.mdf.util.filter;

import java.util.Set;

import javax.jmi.reflect.RefObject;

import almeRel.ChangeTrackable;

/**
 * Filters out objects which are shared-locked.
 */
public class SharedLockedFilter implements IFilterExtension {

    @Override
    public RefObject filter(RefObject pObject, Set<RefObject> pVisitedObjects) {
        if (((ChangeTrackable) pObject).isSharedLocked()) {
            return null;
        }
        return pObject;
    }

}
