package javax.jmi.reflect;

/**
 * One link of an association: the pair of objects it joins.
 */
public interface RefAssociationLink
{
   /**
    * First and second end follow the order of the association's two ends.
    */
   RefObject refFirstEnd();
   RefObject refSecondEnd();
}
