package vellavex.mdf;

import java.io.Serializable;

import almeRel.ChangeTrackable;

import ru.jallezo.mdf.ext.MDFObject;

public abstract class AbstractMDFObjectProxy implements Serializable {

    private static final long   serialVersionUID         = 3815067489516312875L;

    private String              _uuid;

    private String              _xmiid;

    private boolean             _inScope;

    private boolean             _inScopeBoundary;

    public static final short   MDFNoReadAccessProxyIDENTIFIER       = 1;

    public static final short   MDFObjectProxyIDENTIFIER = 2;

    /**
     * The object must also implement ChangeTrackable, or the casts below throw ClassCastException.
     */
    public AbstractMDFObjectProxy(MDFObject mdfObject) {
        _uuid = mdfObject.getUUID();
        _xmiid = mdfObject.getXMIID();
        _inScope = ((ChangeTrackable) mdfObject).isInScope();
        _inScopeBoundary = ((ChangeTrackable) mdfObject).isInScopeBoundary();
    }

    /**
     * Scope flags stay false here; callers that need them must use the setters.
     */
    public AbstractMDFObjectProxy(String uuid, String xmiid) {
        _uuid = uuid;
        _xmiid = xmiid;
    }

    /**
     * @return the uuid
     */
    public String getUuid() {
        return _uuid;
    }

    /**
     * @return the xmiid
     */
    public String getXmiid() {
        return _xmiid;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return new StringBuilder().append("UUID: ").append(_uuid).append(" / XMIID: ").append(_xmiid).toString();
    }

    /**
     * @return the inScope
     */
    public boolean isInScope() {
        return _inScope;
    }

    public boolean isInScopeBoundary() {
        return _inScopeBoundary;
    }

    public void setInScope(boolean inScope) {
        this._inScope = inScope;
    }

    public void setInScopeBoundary(boolean inScopeBoundary) {
        this._inScopeBoundary = inScopeBoundary;
    }

    /**
     * @return the identifier of this class
     */
    public abstract short getSerializationIdentifier();

    /**
     * Creates proxy according of given identifier.
     * 
     * @param identifier
     *            ({@link MDFObjectProxy#MDFObjectProxyIDENTIFIER} for instance of
     *            {@link MDFObjectProxy}).
     * @param uuid
     * @param xmiId
     */
    public static AbstractMDFObjectProxy buildProxy(short identifier, String uuid, String xmiId) {
        // Identifier 1 yields MDFNoReadAccessProxy and 2 yields MDFObjectProxy; the scope flags of
        // the result start as false.
        if (identifier == AbstractMDFObjectProxy.MDFNoReadAccessProxyIDENTIFIER) {
        	return new MDFNoReadAccessProxy(uuid, xmiId);
        } else if (identifier == AbstractMDFObjectProxy.MDFObjectProxyIDENTIFIER) {
            return new MDFObjectProxy(uuid, xmiId);    	
        }

        // Any identifier other than 1 or 2, such as 0, ends here.
        throw new RuntimeException("Proxy not available.");
    }
}
