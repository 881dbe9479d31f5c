package com.elredor.generalStore.utilities.mofmodel;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFRichText;

/**
 * Selects the rich text attributes that are collected from a model tree.
 */
public interface IRichTextFilter {

	/**
	 * @return true if the rich text held by the owner under the attribute name is collected.
	 */
	boolean addRichText(MDFObject owner, String attributeName, MDFRichText richText);
}
