/*
 * Holds one flag telling whether an attribute may be changed; create returns one of two shared
 * instances.
 */
package ru.jallezo.mdf.ownership;

public class BooleanOwnershipEvaluationResult implements
		IOwnershipEvaluationResult {

	private static BooleanOwnershipEvaluationResult trueResult = new  BooleanOwnershipEvaluationResult(true);
	private static BooleanOwnershipEvaluationResult falseResult = new  BooleanOwnershipEvaluationResult(false);
	
	private boolean changeable;
	
	public BooleanOwnershipEvaluationResult(boolean changeable) {
		super();
		this.changeable = changeable;
	}

	/**
	 * Returns a shared instance instead of allocating; the public constructor still builds new
	 * ones.
	 */
	public static BooleanOwnershipEvaluationResult create(boolean changeable){
		if(changeable){
			return trueResult;
		}else{
			return falseResult;
		}
	}
	
	public boolean isAttributeChangeable() {
		return changeable;
	}

}
