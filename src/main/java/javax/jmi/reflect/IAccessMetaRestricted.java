package javax.jmi.reflect;

/**
 * Rights of the rights management for a class proxy (the metaclass), which also tells whether
 * an attribute may be written when nothing is locked.
 */
public interface IAccessMetaRestricted
                extends IAccessRestricted
{
   /**
    * Decides the write right for the named attribute when no lock exists.
    */
   boolean hasWriteAccessIfNothingLocked(String attributeName);
}
