package vellavex.mdf.modelcompare;

import vellavex.mdf.modelcompare.helper.IIdentityFunctionMatch;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Abstraction of the result of an object identity algorithm
 */
public class IdentityFunctionMatch implements IIdentityFunctionMatch {
	/**
	 * matching object from model 2 - if <b>null</b> -> no match from any model 2 object fulfilling the algorithm found
	 */
	private  MDFObject match;
	
	public IdentityFunctionMatch(MDFObject match){
		this.match = match;
	}
	
	/**
	 * A null return means no model-2 object satisfied the algorithm.
	 */
	public MDFObject getMatch() {
		return match;
	}
}
