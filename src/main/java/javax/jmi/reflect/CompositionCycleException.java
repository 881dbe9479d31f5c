/*
 * Runtime exception for a composition cycle. It keeps the cyclic object beside the inherited
 * element in error and returns it from getCyclicObject, while the message stays as JmiException
 * builds it.
 */
package javax.jmi.reflect;

public class CompositionCycleException
                     extends JmiException
{

   private final RefObject cyclicObject;

   private CompositionCycleException()
   {
      super();
      cyclicObject = null;
   }

   public CompositionCycleException( RefObject _cyclicObject, RefObject elementInError )
   {
      super( elementInError );
      cyclicObject = _cyclicObject;
   }

   public CompositionCycleException( RefObject _cyclicObject, RefObject elementInError, String message )
   {
      super( elementInError, message );
      cyclicObject = _cyclicObject;
   }

   public RefObject getCyclicObject()
   {
      return cyclicObject;
   }

}
