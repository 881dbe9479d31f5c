package vellavex.mdf.filesupport.richtext;

import java.util.HashMap;
import java.util.Map;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFRichText;

/**
 * This class is used to hold the rich texts of an owner that are to be stored.
 */
public class StorableRichTextTransferData {

	/**
	 * Keys are copied into this map, so the caller's map may change later without affecting this
	 * object.
	 */
	private final Map<String, MDFRichText> storableRichTexts = new HashMap<String, MDFRichText>();
	private boolean ignoreFileId;
	private boolean checkOnlyForNotCommitedIds;
	private MDFObject owner;
	
	/**
	 * @param owner The owner of the rich text (its descriptors) to store
	 * @param storableRichTexts Some rich texts, not necessarily all from one owner.
	 */
	public StorableRichTextTransferData(final MDFObject owner, final Map<String, MDFRichText> storableRichTexts,
			final boolean ignoreFileId, final boolean checkOnlyForNotCommitedIds){
		this.storableRichTexts.putAll(storableRichTexts);
		this.owner = owner;
		this.ignoreFileId = ignoreFileId;
		this.checkOnlyForNotCommitedIds = checkOnlyForNotCommitedIds;
	}
	
	/**
	 * @return The StorableRichTexts.
	 */
	public Map<String, MDFRichText> getStorableRichTexts(){
		// The internal map is returned, so changes made through it affect this object.
		return storableRichTexts;
	}

	
	public boolean isIgnoreFileId() {
		return ignoreFileId;
	}

	
	/**
	 * @return Owner of the StorableRichTexts
	 */
	public MDFObject getOwner() {
		return this.owner;
	}
	
	/**
	 * @return Whether only not commited file ids are to be considered
	 */
	public boolean isCheckOnlyForNotCommitedIds() {
		return this.checkOnlyForNotCommitedIds;
	}
}
