package javax.jmi.reflect;

/**
 * Checked base of the exceptions that the operations of a metamodel raise (a MofException
 * becomes a subclass of it).
 */
public abstract class RefException
                extends Exception
{
   /**
    * The only constructor takes no arguments, so instances carry no message.
    */
   public RefException()
   {
      super();
   }
}
