/*
 * Proxy variant tagged with identifier 1, which buildProxy maps back to this class; it adds only a
 * class-name constant to the base proxy's state.
 */
package vellavex.mdf;

import ru.jallezo.mdf.ext.MDFObject;

public class MDFNoReadAccessProxy extends AbstractMDFObjectProxy {

	
	/** Class name */
	public static final String CLASS_NAME = "MDFNoReadAccessProxy"; //$NON-NLS-1$
	
	private static final long serialVersionUID = -8931589627997818237L;

	public MDFNoReadAccessProxy(MDFObject mdfObject) {
		super(mdfObject);
	}

	public MDFNoReadAccessProxy(String uuid, String xmiid) {
		super(uuid, xmiid);
	}

	/* (non-Javadoc)
	 * @see vellavex.mdf.AbstractMDFObjectProxy#getSerializationIdentifier()
	 */
	@Override
	public short getSerializationIdentifier() {
		// Must stay equal to the value buildProxy checks, or round-tripping yields the wrong
		// subclass.
		return AbstractMDFObjectProxy.MDFNoReadAccessProxyIDENTIFIER;
	}

}
