package vellavex.mdf.filesupport.richtext;

import ru.jallezo.mdf.impl.MDFRichText;

/**
 * OSGi service that loads rich texts from a multi-tier database into the local rich text
 * database.
 */
public interface IRichTextTransferService {

	/**
	 * Loads the content of the rich text from the database into the local rich text database.
	 */
	void loadRichTextFromDB(MDFRichText richText);
}
