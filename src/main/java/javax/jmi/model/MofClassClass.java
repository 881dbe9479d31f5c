package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of MofClass: the class as a whole, and the factory of its instances.
 */
public interface MofClassClass
                extends RefClass
{
   MofClass createMofClass();
   /**
    * Takes the GeneralizableElement parameters plus isSingleton; isAttribute is not a parameter,
    * so use setAttribute afterwards.
    */
   MofClass createMofClass(String name, String annotation, boolean isRoot, boolean isLeaf, boolean isAbstract, VisibilityKind visibility, boolean isSingleton);
}
