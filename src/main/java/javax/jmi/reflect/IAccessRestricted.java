package javax.jmi.reflect;

/**
 * Read and write rights of the rights management for an object, as a whole or for one
 * attribute or role.
 */
public interface IAccessRestricted
{
   boolean hasReadAccess();
   /**
    * Unnamed overloads cover the whole object; named ones cover one attribute or role.
    */
   boolean hasReadAccess(String attributeName);
   boolean hasWriteAccess();
   boolean hasWriteAccess(String attributeName);
   /** Forgets the rights read so far, so that they are read again. */
   void invalidateRightsManagementCache();
}
