package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of Association: the class as a whole, and the factory of its instances.
 */
public interface AssociationClass
                extends RefClass
{
   Association createAssociation();
   /**
    * Parameters are the ModelElement attributes, then the GeneralizableElement attributes, then
    * isDerived.
    */
   Association createAssociation(String name, String annotation, boolean isRoot, boolean isLeaf, boolean isAbstract, VisibilityKind visibility, boolean isDerived);
}
