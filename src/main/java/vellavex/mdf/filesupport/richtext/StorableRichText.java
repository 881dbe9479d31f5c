package vellavex.mdf.filesupport.richtext;

/**
 * This is a small wrapper for the objects needed to send a new rich text to the server.
 */
public class StorableRichText {

	private String ownerUUID;
	private String richTextUUID;
	private IRichTextResource richTextResource;
	private String _attributeName;

	/**
	 * Create new instance of type {@link StorableRichText}.
	 * @param richTextUUID The rich text uuid of the descriptor
	 * @param attributeName The attribute name of Owner, that originally points to descriptor
	 * @param ownerUUID The uuid of the owner that holds the rich text attribute
	 * @param richTextResource The content of the rich text as file content
	 */
	public StorableRichText(final String richTextUUID, final String attributeName, final String ownerUUID, final IRichTextResource richTextResource){
		this.richTextUUID = richTextUUID;
		this.ownerUUID = ownerUUID;
		this.richTextResource = richTextResource;
		_attributeName = attributeName;
	}
	
	
	/**
	 * @return The uuid of the owner that holds the rich text attribute
	 */
	public String getOwnerUUID() {
		return ownerUUID;
	}

	/**
	 * @return The rich text uuid of the descriptor
	 */
	public String getRichTextUUID() {
		return richTextUUID;
	}

	/**
	 * @return The content of the rich text as file content
	 */
	public IRichTextResource getRichTextResource() {
		return richTextResource;
	}
	
	/**
	 * @return The attribute name of Owner, that originally points to descriptor 
	 */
	public String getAttributeName(){
		return _attributeName;
	}
}
