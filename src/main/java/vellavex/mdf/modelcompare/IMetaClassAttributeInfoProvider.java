package vellavex.mdf.modelcompare;

import vellavex.mdf.modelcompare.helper.IMetaClassAttributeInfo;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Tells by which meta class and attributes an element is identified, e.g. for stereotyped
 * elements.
 */
public interface IMetaClassAttributeInfoProvider {

	/**
	 * @return the meta class and attributes identifying the element, or null if the element is
	 *         identified the default way; the element may be null
	 */
	IMetaClassAttributeInfo getMetaClassAttributeInfo(MDFObject element);
}
