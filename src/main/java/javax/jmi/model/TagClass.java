package javax.jmi.model;

import java.util.List;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of Tag: the class as a whole, and the factory of its instances.
 */
public interface TagClass
                extends RefClass
{
   Tag createTag();
   /**
    * Factory that sets name, annotation, tag id and the list of values.
    */
   Tag createTag(String name, String annotation, String tagId, List values);
}
