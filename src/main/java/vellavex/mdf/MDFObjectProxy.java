/*
 * Proxy variant tagged with identifier 2; buildProxy recreates it from a UUID and XMIID, and it
 * adds no state of its own.
 */
package vellavex.mdf;

import ru.jallezo.mdf.ext.MDFObject;

public class MDFObjectProxy extends AbstractMDFObjectProxy {

	private static final long serialVersionUID = 7108913279610837235L;

	public MDFObjectProxy(MDFObject mdfObject) {
		super(mdfObject);
	}

	public MDFObjectProxy(String uuid, String xmiid) {
		super(uuid, xmiid);
	}

	/* (non-Javadoc)
	 * @see vellavex.mdf.AbstractMDFObjectProxy#getSerializationIdentifier()
	 */
	@Override
	public short getSerializationIdentifier() {
		return AbstractMDFObjectProxy.MDFObjectProxyIDENTIFIER;
	}

}
