/*
 * Runtime exception for an index outside a sized collection. It stores the attempted position and
 * the size and puts both in front of the inherited message.
 */
package javax.jmi.reflect;

public class OutOfBoundsException
                     extends JmiException
{

   private final int position;
   private final int size;

   private OutOfBoundsException()
   {
      this( 0, 0, null );
   }

   public OutOfBoundsException( int position, int size, RefObject elementInError )
   {
      super( elementInError );
      this.position = position;
      this.size = size;
   }

   public OutOfBoundsException( int position, int size, RefObject elementInError, String message )
   {
      super( elementInError, message );
      this.position = position;
      this.size = size;
   }

   public int getPosition()
   {
      return position;
   }

   public int getSize()
   {
      return size;
   }

   public String getMessage()
   {
      // Example: position 5 with size 3 gives "tried index-access 5 of 3 / " followed by the
      // JmiException message, which may itself begin with the element in error.
      return "tried index-access " + position + " of " + size + " / " + super.getMessage();
   }

}
