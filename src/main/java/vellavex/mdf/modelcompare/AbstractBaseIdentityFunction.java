package vellavex.mdf.modelcompare;

import vellavex.mdf.modelcompare.helper.ICompareEnvironment;

/**
 * Common base of identity functions and identity function blocks: both work with the settings of
 * one comparison.
 */
public abstract class AbstractBaseIdentityFunction {

	/**
	 * Holds the settings of one comparison; not final, so subclasses may replace it.
	 */
	protected ICompareEnvironment _compareEnvironment;

	public AbstractBaseIdentityFunction(ICompareEnvironment compareEnvironment) {
		_compareEnvironment = compareEnvironment;
	}

	public ICompareEnvironment getCompareEnvironment() {
		return _compareEnvironment;
	}
}
