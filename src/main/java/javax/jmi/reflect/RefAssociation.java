package javax.jmi.reflect;

import java.util.Collection;

/**
 * A reflective association: its links, queried, added and removed by their two ends.
 */
public interface RefAssociation
                extends RefBaseObject
{
   /** A live view of all links (RefAssociationLink) of this association. */
   Collection refAllLinks();
   /**
    * Ends are given in the association's order, the first end before the second.
    */
   boolean refLinkExists(Object firstEnd, Object secondEnd);
   /** The objects linked to the given one, whose end is given by metaobject. */
   Collection refQuery(Object queryEnd, Object queryObject);
   /** The objects linked to the given one, whose end is given by name. */
   Collection refQuery(String queryEndName, Object queryObject);
   void refAddLink(Object firstEnd, Object secondEnd);
   /**
    * Declares NotFoundException for the case where the given pair is not linked.
    */
   void refRemoveLink(Object firstEnd, Object secondEnd) throws NotFoundException;
}
