/*
 * Applies the XMI extension elements to the bridge's model: a branch name for each UUID, context
 * UUID replacements, and the checkout status of elements looked up by UUID or by xmi.id. Each
 * recognized element is handled entirely inside startElement from its own attributes, and
 * unrecognized elements are ignored. A missing required attribute adds an error to _errors instead
 * of throwing. No state is kept between calls, so contentFinished has nothing to do.
 */
package vellavex.mdf.xmisynchronize;

import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.utilities.status.ResultStatus;

import java.text.MessageFormat;

import almeRel.ChangeTrackable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.ext.MDFObject;

public class MDFXMIReaderExtensionHandler extends AbstractMDFXMIReaderHandler {
	private final IMDFModelBridge<?, ?, ?> bridge;

	public MDFXMIReaderExtensionHandler(IMDFModelBridge<?, ?, ?> bridge) {
		this.bridge = bridge;
	}
	
	@Override
	public void startElement(String uri, String localName, String name,	Attributes attributes) throws SAXException {
		if ("Branch2UUID".equals(localName) || //$NON-NLS-1$
			"Branch2UUID".equals(localName)) { //$NON-NLS-1$
			int nAttrib = attributes.getLength();
			String uuid = null;
			String branch = null;
			// Attributes are matched by qualified name and unknown ones are ignored; if a name
			// repeats, the last value wins.
			for (int iAttrib = 0; iAttrib < nAttrib; iAttrib++) {
				if ("uuid".equals(attributes.getQName(iAttrib))) { //$NON-NLS-1$
					uuid = attributes.getValue(iAttrib);
				} else if ("branch".equals(attributes.getQName(iAttrib))) { //$NON-NLS-1$
					branch = attributes.getValue(iAttrib);
					// An empty branch is turned into null, so an empty attribute and a missing one
					// are stored the same way.
					if (branch.length() == 0) {
						branch = null;
					}
				}
			}
			// Only uuid is required here; the mapping is stored with a null branch when none is
			// given.
			if (uuid == null) {
				_errors.add(ResultStatus.createError(MessageFormat.format("Missing uuid in xmi.extensions: uuid = {0}, branch = {1}", uuid, branch)));
			} else {
				bridge.getGenericExtend().addBranchUuid2Name(uuid, branch);
			}
			
		} else if ("ContextUUIDReplacements".equals(localName) || //$NON-NLS-1$
				   "ContextUUIDReplacements".equals(localName)) { //$NON-NLS-1$
			int nAttrib = attributes.getLength();
			String orgUUID = null;
			String replUUID = null;
			for (int iAttrib = 0; iAttrib < nAttrib; iAttrib++) {
				if ("originaluuid".equals(attributes.getQName(iAttrib))) { //$NON-NLS-1$
					orgUUID = attributes.getValue(iAttrib);
				} else if ("replacementuuid".equals(attributes.getQName(iAttrib))) { //$NON-NLS-1$
					replUUID = attributes.getValue(iAttrib);
				} 
			}
			// Both UUIDs are required; if either is missing, nothing is registered.
			if ((replUUID == null) || (orgUUID == null)) {
				_errors.add(ResultStatus.createError(MessageFormat.format("Missing original-uuid/replacement-uuid in xmi.extensions: uuid = {0}, branch = {1}", orgUUID, replUUID)));				
			} else {
				bridge.getGenericExtend().addContextUUIDReplacementFor(orgUUID, replUUID);
			}
			
		} else if (	"UML:UUID2CheckoutStatus".equals(localName) || //$NON-NLS-1$
					"UUID2CheckoutStatus".equals(localName)) { //$NON-NLS-1$
			int nAttrib = attributes.getLength();
			String uuid = null;
			String coStatus = null;
			// Defaults to true, so an element without a checkedOut attribute is marked as checked
			// out.
			boolean bCoStatus = true;
			for (int iAttrib = 0; iAttrib < nAttrib; iAttrib++) {
				if ("uuid".equals(attributes.getQName(iAttrib))) { //$NON-NLS-1$
					uuid = attributes.getValue(iAttrib);
				} else if ("checkedOut".equals(attributes.getQName(iAttrib))) { //$NON-NLS-1$
					coStatus = attributes.getValue(iAttrib);
					
					// Only the exact, case-sensitive string "false" clears the flag; "False", "0"
					// or "no" all leave it true.
					bCoStatus = !Boolean.FALSE.toString().equals(coStatus);
				} 
			}
			if (uuid == null) {
				_errors.add(ResultStatus.createError(MessageFormat.format("Missing uuid/checkOutFlag in xmi.extensions: uuid = <null>, checkedout = {0}", coStatus)));
			} else {
				// A UUID that matches no element in the model is skipped without reporting an
				// error.
				MDFObject element = bridge.getGenericExtend().getElementByUUID(uuid);
				if (element != null) {
					((ChangeTrackable) element).setCheckoutStatus(bCoStatus);					
				}
			}
			
		} else if (	"XMIID2CheckoutStatus".equals(localName) || //$NON-NLS-1$
					   "XMIID2CheckoutStatus".equals(localName)) { //$NON-NLS-1$			
			int nAttrib = attributes.getLength();
			String xmiid = null;
			String coStatus = null;
			boolean bCoStatus = true;
			for (int iAttrib = 0; iAttrib < nAttrib; iAttrib++) {
				if ("xmiid".equals(attributes.getQName(iAttrib))) { //$NON-NLS-1$
					xmiid = attributes.getValue(iAttrib);
				} else if ("checkedOut".equals(attributes.getQName(iAttrib))) { //$NON-NLS-1$
					coStatus = attributes.getValue(iAttrib);
					
					bCoStatus = !Boolean.FALSE.toString().equals(coStatus);
				} 
			}
			if (xmiid == null) {
				_errors.add(ResultStatus.createError(MessageFormat.format("Missing xmiid/checkOutFlag in xmi.extensions: xmiid = <null>, checkedout = {0}", coStatus)));
			} else {
				// Same rules as the UUID variant, but the element is looked up by xmi.id, which the
				// writer prefixes with "gsid:" as in the content.
				MDFObject element = bridge.getGenericExtend().getElementByXmiId(xmiid.startsWith("gsid:") ? xmiid.substring(5) : xmiid);
				// As in the UUID case, an xmi.id that matches no element is skipped without an
				// error.
				if (element != null) {
					((ChangeTrackable) element).setCheckoutStatus(bCoStatus);
				}
			}
		}
	}

	@Override
	public IMDFModelBridge<?, ?, ?> getBridge() {
		return bridge;
	}

	/**
	 * All work is done in startElement, so nothing is left to resolve here.
	 */
	@Override
	public void contentFinished() {}
}
