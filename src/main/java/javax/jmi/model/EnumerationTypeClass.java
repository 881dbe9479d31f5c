package javax.jmi.model;

import java.util.List;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of EnumerationType: the class as a whole, and the factory of its instances.
 */
public interface EnumerationTypeClass
                extends RefClass
{
   EnumerationType createEnumerationType();
   /**
    * EnumerationType declares no setter for its labels, so they are passed here.
    */
   EnumerationType createEnumerationType(String name, String annotation, boolean isRoot, boolean isLeaf, boolean isAbstract, VisibilityKind visibility, List labels);
}
