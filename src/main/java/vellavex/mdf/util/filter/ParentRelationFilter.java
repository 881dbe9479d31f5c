package vellavex.mdf.util.filter;

import javax.jmi.reflect.RefObject;

/**
 * Filter objects, so that only those objects remain which are referenced from the immediate assembly through the named
 * role.
 */
public class ParentRelationFilter extends AbstractJustCheckingFilterExtension {

    private String relationName;

    /**
     * Create the filter
     * 
     * @param pRelationName name of the filtered relation
     */
    public ParentRelationFilter(String pRelationName) {
	super();
	this.relationName = pRelationName;
    }

    @Override
    protected boolean isValid(RefObject pObject) {
	// Objects without an immediate composite are rejected.
	RefObject composite = pObject.refImmediateComposite();
	if (composite == null) {
	    return false;
	}
	String containingRole = pObject.refGetContainingRolenameFromParent();
	// Calling equals on the configured name means a null relation name throws; a null containing
	// role just yields false.
	if (relationName.equals(containingRole)) {
	    return true;
	} else {
	    return false;
	}
    }

}
