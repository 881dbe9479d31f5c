package vellavex.mdf.modelcompare.helper;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Result of an object identity algorithm.
 */
public interface IIdentityFunctionMatch {

	/**
	 * @return the matching model 2 element, or null if no model 2 element fulfils the algorithm
	 */
	MDFObject getMatch();
}
