package javax.jmi.model;

import java.util.List;

import javax.jmi.reflect.JmiException;

/**
 * Product extension: a container of model elements, with a root class, owning containers
 * and contained containers.
 */
public interface MofContainer
                extends GeneralizableElement
{
   /**
    * Narrows GeneralizableElement.allSupertypes to a MofContainer.
    */
   MofContainer allSupertypes() throws JmiException;
   List<MofContainerElement> getMofContainedElement();
   List<Association> getMofExcludedElement();
   /**
    * The root class; MofClass.getMofContainerOfRoot reads the same link from the class side.
    */
   MofClass getMofContainerRoot();
   void setMofContainerRoot(MofClass value);
   List<MofContainer> getMofContainerOwner();
   List<MofContainer> getContainedMofContainers();
}
