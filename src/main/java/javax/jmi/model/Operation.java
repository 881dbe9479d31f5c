package javax.jmi.model;

import java.util.List;

/**
 * An operation of a class, with the exceptions it can raise.
 */
public interface Operation
                extends BehavioralFeature
{
   boolean isQuery();
   Boolean isQueryObject();
   void setQuery(boolean value);
   void setQuery(Boolean value);
   /**
    * The ordered exceptions this operation can raise, as in the CanRaise association.
    */
   List getExceptions();
}
