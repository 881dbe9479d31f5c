package javax.jmi.reflect;

/**
 * The direction in which a name that holds a forward and a backward part (around
 * DIRECTION_SEPARATOR), such as the name of an association, is read.
 */
public enum DirectionEnum
{
   /**
    * Selects which of the two parts around DIRECTION_SEPARATOR is read.
    */
   FORWARD,
   BACKWARD;

   /** Separates the forward part from the backward part of such a name; three characters long. */
   public static final String DIRECTION_SEPARATOR = "<->";
}
