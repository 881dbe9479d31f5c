package vellavex.mdf.filesupport.richtext;

import vellavex.mdf.util.MDFContextUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.jallezo.mdf.impl.MDFRichText;

/**
 * This class is used to hold a list of rich texts that are to be loaded together.
 * The context id is computed from the first rich text in the list.
 */
public class LoadableRichTextTransferData {

	/**
	 * Order is kept as given, and only the element at index 0 decides the context id.
	 */
	private final List<MDFRichText> richTexts = new ArrayList<MDFRichText>();
	
	/**
	 * Create new instance of type LoadableRichTextTransferData.
	 * @param richText Rich text to load
	 */
	public LoadableRichTextTransferData(final MDFRichText richText)
	{
		richTexts.add(richText);
	}	
	
	public LoadableRichTextTransferData(final Collection<MDFRichText> list) {
		// Entries are copied, so later changes to the passed collection do not show here. A null
		// collection throws.
		richTexts.addAll(list);
	} 
	
	/**
	 * @return The context id of the first rich text or {@code null} if there is no rich text or the first one is {@code null}.
	 */
	public String getContextId() {
		if(richTexts.isEmpty()) { return null; }
		MDFRichText richText = richTexts.get(0);
		if(richText == null) { return null; }
		return MDFContextUtil.getContextID(richText.getOutermostPackage());
	}
	
	/**
	 * Returns the internal list itself, so callers that modify it change what is loaded.
	 */
	public List<MDFRichText> getLoadableRichTexts(){
		return richTexts;
	}

}
