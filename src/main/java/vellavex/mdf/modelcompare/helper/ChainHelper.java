package vellavex.mdf.modelcompare.helper;

import vellavex.mdf.modelcompare.IIdentityFunction;
import vellavex.mdf.modelcompare.module.IIdentityFunctionBlock;

import java.util.List;

/**
 * Connects identity functions and identity function blocks to chains in list order: each element
 * gets the following one as next, the last one none.
 */
public class ChainHelper {

	private ChainHelper() {
	}

	public static void connectChainIF(List<IIdentityFunction> chain) {
		for (int i = 0; i < chain.size(); i++) {
			// The last element's next is set to null explicitly, so an element moved to the end of
			// a chain drops its old successor. An empty list is left untouched.
			chain.get(i).setNext(i + 1 < chain.size() ? chain.get(i + 1) : null);
		}
	}

	public static void connectChainIFB(List<IIdentityFunctionBlock> chain) {
		for (int i = 0; i < chain.size(); i++) {
			chain.get(i).setNext(i + 1 < chain.size() ? chain.get(i + 1) : null);
		}
	}
}
