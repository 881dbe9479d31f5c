package vellavex.mdf.modelcompare;

import java.util.Collection;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Input of an identity function: the model 1 element whose match is looked for, the model 1
 * elements it is compared among and the model 2 candidates.
 */
public interface IIdentityFunctionModelInfo {

	/**
	 * @return the element of which the match should be found
	 */
	MDFObject getModel1MdfObject();

	/**
	 * @return the model 1 elements, including the element of which the match should be found
	 */
	Collection<MDFObject> getModel1();

	/**
	 * @return the model 2 elements that could be the match
	 */
	Collection<MDFObject> getModel2();
}
