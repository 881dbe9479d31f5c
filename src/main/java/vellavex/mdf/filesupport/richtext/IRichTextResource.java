package vellavex.mdf.filesupport.richtext;

import java.io.File;

import ru.jallezo.mdf.impl.MDFRichText;

/**
 * The content of a rich text as a file, used to transfer the rich text to and from the server.
 */
public interface IRichTextResource {

	/**
	 * @return the rich text this resource belongs to.
	 */
	MDFRichText getRichText();

	/**
	 * @return the local file holding the content of the rich text.
	 */
	File getFile();
}
