package javax.jmi.model;

import java.util.Collection;
import java.util.List;

import javax.jmi.reflect.JmiException;

/**
 * A model element that contains other model elements (its contents), looked up by name.
 */
public interface Namespace
                extends ModelElement
{
   /**
    * Finds one element by its simple name; resolveQualifiedName takes the full path of name parts
    * instead.
    */
   ModelElement lookupElement(String name) throws JmiException;
   ModelElement resolveQualifiedName(List qualifiedName) throws JmiException;
   ModelElement findElementsByType(MofClass ofType, Boolean includeSubtypes) throws JmiException;
   Boolean nameIsValid(String proposedName) throws JmiException;
   List getContents();
   /** The imports that import this namespace. */
   Collection getImporter();
}
