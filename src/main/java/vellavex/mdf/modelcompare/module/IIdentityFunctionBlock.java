package vellavex.mdf.modelcompare.module;

import vellavex.mdf.modelcompare.IIdentityFunctionModelInfo;
import vellavex.mdf.modelcompare.helper.IIdentityFunctionMatch;

import java.util.Collection;

/**
 * One link of the block chain of an identity function: it narrows the model 2 candidates and
 * hands the rest to the next block.
 */
public interface IIdentityFunctionBlock {

	/**
	 * @return the matches found by this block or the following ones, or null if the chain found
	 *         none
	 */
	Collection<IIdentityFunctionMatch> calculateBlock(IIdentityFunctionModelInfo modelInfo);

	/**
	 * Set by ChainHelper.connectChainIFB in list order. A null next marks the last block of the
	 * chain.
	 */
	void setNext(IIdentityFunctionBlock next);

	IIdentityFunctionBlock getNext();
}
