/*
 * Gives MofContainerElement objects their side of the Contains association as a mofContainer list.
 * The list is stored when set by feature id 990, and a feature wrapper is supplied while none is
 * stored. Additions to and removals from that list are reported to the affected container, and
 * other features go to MOFModelElementImpl.
 */
package ru.jallezo.mdf.mof.impl.model;

import ru.jallezo.mdf.impl.MDFFeatureListWrapper;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

@SuppressWarnings("unchecked")
public class MOFMofContainerElementImpl extends MOFModelElementImpl implements javax.jmi.model.MofContainerElement
{

    public MOFMofContainerElementImpl(MDFOutermostPackageImpl outermostPackage)
    {
        super(outermostPackage);
    }

    /**
     * For id 990 the list is stored first and the call then still reaches the superclass. Every
     * other id goes straight to the superclass.
     */
    public void mdfSetValueByID(int featureId, Object value)
    {
        switch(featureId)
        {
            case 990: // MofContainerElement.mofContainer
                mofContainer = (java.util.List)value;
            break;
        }
        super.mdfSetValueByID(featureId, value);
    }

// ---- Begin role of association Model.Contains in MofContainerElement ----
// ---- Begin role MofContainerElement::mofContainer ----
    private java.util.List mofContainer;
    public java.util.List<javax.jmi.model.MofContainer> getMofContainer()
    {
        return getMofContainer990();
    }

    /**
     * While no list is stored, each call returns a new MDFFeatureListWrapper for feature 990, so
     * no list is cached here.
     */
    public java.util.List<javax.jmi.model.MofContainer> getMofContainer990()
    {
      checkExists();
      if(mofContainer == null) return new MDFFeatureListWrapper(this, 990, true);
      return mofContainer;
    }
// ---- End role MofContainerElement::mofContainer ----
// ---- End of association role of association Model.Contains in MofContainerElement ----
    public void canBeElementAdded(MDFListImpl list, int featureId, Object newValue)
    {
      super.canBeElementAdded(list, featureId, newValue);
    }
    /**
     * For feature 990, the container must implement MOFContainerImplHelper; it is told to add this
     * element as contained. Other ids go to MOFModelElementImpl.
     */
    public void elementAdded(MDFListImpl list, int featureId, int indexCancel, Object element)
    {
        switch(featureId)
        {
            case 990: // MofContainerElement.mofContainer
                ((MOFContainerImplHelper)element).internalRefByMofContainedElement991(this);
            break;
            default:
                super.elementAdded(list, featureId, indexCancel, element);
            break;
        }
    }
    /**
     * Reverses elementAdded: for feature 990 the container drops this element, and other ids are
     * passed up.
     */
    public void elementRemoved(MDFListImpl list, int featureId, int indexCancel, Object element)
    {
        switch(featureId)
        {
            case 990: // MofContainerElement.mofContainer
                ((MOFContainerImplHelper)element).internalUnrefByMofContainedElement991(this);
            break;
            default:
                super.elementRemoved(list, featureId, indexCancel, element);
            break;
        }
    }

// ---- End of class MOFMofContainerElementImpl ----
}
