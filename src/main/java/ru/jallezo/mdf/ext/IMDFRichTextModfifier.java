package ru.jallezo.mdf.ext;

import org.w3c.dom.Document;

/**
 * OSGi service that may change the content document of a rich text before it is saved.
 */
public interface IMDFRichTextModfifier
{
	/**
	 * Changes the document in place; returns true if it changed anything.
	 */
	public boolean modifyContentBeforeSave(Document contentDocument);
}
