package vellavex.mdf.xmisynchronize;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Filter to be used together with {@link MDFXMIFileWriter} to define which
 * elements will be filtered while writing modelcontents to XMI
 * 
 */
public interface IXMIMDFModelFilter 
{
	/**
	 * Returns true, if this meta class should be filtered from xmi file write
	 * 
	 * @param metaClass the meta class to check
	 * @return rIsFiltered <code>true</code> if class is filtered 
	 */
	public boolean isMetaClassFiltered(MDFObject metaClass);
	
	/**
	 * Returns true if this meta attribute should be filtered from xmi
	 * 
	 * @param metaAttributeName the name of the meta attribute to check
	 * @param metaClass the meta class of the meta attribute to check
	 * @return rIsFiltered <code>true</code> if meta attribute is filtered 
	 */
	public boolean isMetaAttributeFiltered(String metaAttributeName, MDFObject metaClass);
	
	/**
	 * Returns true if this meta reference should be filtered from xmi
	 * 
	 * @param metaReferenceName the name of the meta reference to check
	 * @param metaClass the meta class of the meta reference to check
	 * @return rIsFiltered <code>true</code> if meta reference is filtered 
	 */
	public boolean isMetaReferenceFiltered(String metaReferenceName, MDFObject metaClass);
}
