package vellavex.mdf.filesupport.richtext;

import vellavex.mdf.filesupport.IMDFResource;

import ru.jallezo.mdf.impl.MDFRichText;

/**
 * The content of a rich text as a file resource, used to transfer the rich text to and from the server.
 */
public interface IRichTextResource extends IMDFResource {

	/**
	 * @return the rich text this resource belongs to.
	 */
	MDFRichText getRichText();
}
