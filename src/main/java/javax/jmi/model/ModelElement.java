package javax.jmi.model;

import java.util.Collection;
import java.util.List;

import javax.jmi.reflect.JmiException;
import javax.jmi.reflect.RefObject;

/**
 * Root of the MOF model: every element of a metamodel has a name, an annotation, a
 * containing namespace, constraints and tags.
 */
public interface ModelElement
                extends RefObject
{
   String getName();
   void setName(String value);
   /**
    * The qualified name is a list of name parts, the form that Namespace.resolveQualifiedName
    * accepts.
    */
   List getQualifiedName();
   String getAnnotation();
   void setAnnotation(String value);
   Collection getRequiredElements();
   ModelElement findRequiredElements(Collection kinds, Boolean recursive) throws JmiException;
   Boolean isRequiredBecause(ModelElement otherElement, String reason) throws JmiException;
   Boolean isFrozen() throws JmiException;
   Boolean isVisible(ModelElement otherElement) throws JmiException;
   /**
    * The containing namespace; the Contains association links the same pair from the namespace
    * side.
    */
   Namespace getContainer();
   void setContainer(Namespace value);
   Collection getConstraints();
   List<Tag> getTag();
}
