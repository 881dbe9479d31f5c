/*
 * Declares sync-relevance checks by attribute or by class, the URL for external links from a
 * container element, and a channel id.
 */
package ru.jallezo.mdf.ownership;

import ru.jallezo.mdf.ext.MDFObject;

public interface IKnowledgeBase {

	public static final String DEFAULT_CHANNEL_ID = "default";
	
	public boolean isSyncRelevant(MDFObject mdfObject, String mdfAttributeName);
	public boolean isSyncRelevantClass(MDFObject mdfObject);
	public String getURLForExternalLinks(MDFObject containerElem);
	
	public String getChannelId();
}
