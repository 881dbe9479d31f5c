package vellavex.mdf.modelcompare.helper;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * OSGi service that records messages of a model comparison, e.g. to show them to the user.
 */
public interface ICompareLoggingProvider {

	/**
	 * Records a message about the comparison of the two elements; each element may be null.
	 */
	void addLoggingEntry(MDFObject model1Object, String message, MDFObject model2Object);
}
