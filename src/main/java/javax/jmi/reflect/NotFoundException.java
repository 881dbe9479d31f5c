/*
 * Runtime exception for an object that could not be found. The missing object, of any type, is
 * stored beside the inherited element in error and returned by getMissingObject; the message is
 * the JmiException one.
 */
package javax.jmi.reflect;

public class NotFoundException
                     extends JmiException
{

   private final Object missingObject;

   private NotFoundException()
   {
      super();
      missingObject = null;
   }

   public NotFoundException( Object missingObject, RefObject elementInError )
   {
      super( elementInError );
      this.missingObject = missingObject;
   }

   public NotFoundException( Object missingObject, RefObject elementInError, String message )
   {
      super( elementInError, message );
      this.missingObject = missingObject;
   }

   public Object getMissingObject()
   {
      return missingObject;
   }

}
