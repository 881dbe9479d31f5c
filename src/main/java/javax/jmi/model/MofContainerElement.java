package javax.jmi.model;

import java.util.List;

/**
 * Product extension: a model element that belongs to MOF containers.
 */
public interface MofContainerElement
                extends ModelElement
{
   /**
    * A list, because an element can belong to several MOF containers.
    */
   List<MofContainer> getMofContainer();
}
