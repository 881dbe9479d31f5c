package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of MofFile: the class as a whole, and the factory of its instances.
 */
public interface MofFileClass
                extends RefClass
{
   MofFile createMofFile();
   /**
    * Same parameters as MofClassClass.createMofClass, since MofFile extends MofClass; extensions
    * are linked afterwards.
    */
   MofFile createMofFile(String name, String annotation, boolean isRoot, boolean isLeaf, boolean isAbstract, VisibilityKind visibility, boolean isSingleton);
}
