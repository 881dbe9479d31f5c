package javax.jmi.xmi;

/**
 * Thrown for XMI input that is not well formed.
 */
public class MalformedXMIException
                extends Exception
{

   /**
    * The only constructor takes a message, so every throw must describe the problem.
    */
   public MalformedXMIException( String message )
   {
      super( message );
   }

}
