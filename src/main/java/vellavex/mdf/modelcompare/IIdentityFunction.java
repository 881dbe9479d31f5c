package vellavex.mdf.modelcompare;

import vellavex.mdf.modelcompare.helper.ICompareEnvironment;
import vellavex.mdf.modelcompare.helper.IIdentityFunctionMatch;

/**
 * An identity function finds the model 2 element that is the same as a model 1 element. Identity
 * functions form a chain: a function that cannot decide hands the question to the next one.
 */
public interface IIdentityFunction {

	/**
	 * @return the match, or null if there is none
	 */
	IIdentityFunctionMatch calculate(IIdentityFunctionModelInfo modelInfo);

	/**
	 * @return the settings of the comparison
	 */
	ICompareEnvironment getCompareEnvironment();

	/**
	 * Sets the function asked when this one cannot decide.
	 */
	void setNext(IIdentityFunction next);
}
