/*
 * Runtime exception for a wrong size that adds no state. Its public constructors forward the
 * element in error and an optional message to JmiException.
 */
package javax.jmi.reflect;

public class WrongSizeException
                     extends JmiException
{

   private WrongSizeException()
   {
      super();
   }

   public WrongSizeException( RefObject elementInError )
   {
      super( elementInError );
   }

   public WrongSizeException( RefObject elementInError, String message )
   {
      super( elementInError, message );
   }

}
