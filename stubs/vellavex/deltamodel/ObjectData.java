// Stand-in for the outside library vellavex.deltamodel (not served by any registry): ObjectData, written from its callers.
package vellavex.deltamodel;

import java.io.Serializable;

/**
 * What a delta model keeps of an object: its UUID and its XMI id, and whether access checks were
 * off when it was recorded.
 */
public class ObjectData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String uuid;
	private final String xmiid;
	private final boolean disabledCheckAccess;

	public ObjectData(String uuid, String xmiid) {
		this(uuid, xmiid, false);
	}

	public ObjectData(String uuid, String xmiid, boolean disabledCheckAccess) {
		this.uuid = uuid;
		this.xmiid = xmiid;
		this.disabledCheckAccess = disabledCheckAccess;
	}

	public String getUuid() {
		return uuid;
	}

	public String getXmiid() {
		return xmiid;
	}

	@Override
	public String toString() {
		return uuid + "/" + xmiid + (disabledCheckAccess ? " (access checks off)" : "");
	}
}
