package vellavex.mdf.modelcompare.helper;

import java.util.List;

/**
 * A meta class together with the attributes that identify its elements. Two infos are equal if
 * they describe the same meta class and attributes.
 */
public interface IMetaClassAttributeInfo {

	/**
	 * @return the interface class of the meta class
	 */
	Class<?> getMetaClass();

	/**
	 * @return the names of the identifying attributes
	 */
	List<String> getAttributeNames();
}
