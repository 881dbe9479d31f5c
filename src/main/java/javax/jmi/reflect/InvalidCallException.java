/*
 * Runtime exception for an invalid call that adds no state. Its public constructors pass only the
 * element in error and an optional message to JmiException.
 */
package javax.jmi.reflect;

public class InvalidCallException
                     extends JmiException
{

   private InvalidCallException()
   {
      super();
   }

   public InvalidCallException( RefObject elementInError )
   {
      super( elementInError );
   }

   public InvalidCallException( RefObject elementInError, String message )
   {
      super( elementInError, message );
   }

}
