package javax.jmi.model;

import java.util.Collection;
import java.util.List;

/**
 * A tag: a tag id with values, attached to model elements.
 */
public interface Tag
                extends ModelElement
{
   String getTagId();
   void setTagId(String value);
   /**
    * Values are an ordered List; the tagged elements are an unordered Collection.
    */
   List getValues();
   Collection getElements();
}
