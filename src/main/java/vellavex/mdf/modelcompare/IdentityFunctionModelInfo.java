package vellavex.mdf.modelcompare;

import java.util.Collection;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * collection of info about model elements that may be needed to calculate identities etc.
 */
public class IdentityFunctionModelInfo implements IIdentityFunctionModelInfo{
	
	/**
	 * element of which the match should be found
	 */
	private MDFObject model1MdfObject;
	/**
	 * containing model1 elements (e.g. all, set of children, etc...) including <code>model1MdfObject</code>
	 */
	private Collection<MDFObject> model1;
	/**
	 * all elements which could serve as a potential match for <code>model1MdfObject</code>
	 */
	private Collection<MDFObject> model2;
	
	/**
	 * The collections are stored by reference and not copied.
	 */
	public IdentityFunctionModelInfo(MDFObject model1MdfObject, Collection<MDFObject> model1, Collection<MDFObject> model2){
		this.model1MdfObject = model1MdfObject;
		this.model1 = model1;
		this.model2 = model2;
	}
	
	public MDFObject getModel1MdfObject() {
		return model1MdfObject;
	}
	
	public Collection<MDFObject> getModel1() {
		return model1;
	}
	
	public Collection<MDFObject> getModel2() {
		return model2;
	}
}
