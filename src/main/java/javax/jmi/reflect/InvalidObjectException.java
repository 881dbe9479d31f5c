/*
 * Runtime exception for an invalid object that adds no state. Its public constructors forward the
 * element in error and an optional message to JmiException.
 */
package javax.jmi.reflect;

public class InvalidObjectException
                     extends JmiException
{

   private InvalidObjectException()
   {
      super();
   }

   public InvalidObjectException( RefObject elementInError )
   {
      super( elementInError );
   }

   public InvalidObjectException( RefObject elementInError, String message )
   {
      super( elementInError, message );
   }

}
