/*
 * Reads the XMI header. The xmi.name and xmi.version of XMI.metamodel select the metamodel for
 * which a bridge is created, and the text that follows XMI.notice is passed to a header check.
 * getBridge returns null until a metamodel element has been read. noticePending connects a
 * startElement call to the next characters call.
 */
package vellavex.mdf.xmisynchronize;

import vellavex.mdf.MDFActivator;
import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.mdf.util.HeaderUtilities;
import vellavex.mmregistry.MetamodelIdentifier;
import vellavex.modelbridge.BridgeFactoryHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.ext.MDFObject;

public class MDFXMIReaderHeaderHandler extends AbstractMDFXMIReaderHandler {
	
	private IMDFModelBridge<?, ?, ?> bridge;
	private boolean noticePending;

	public MDFXMIReaderHeaderHandler() {
		noticePending = false;
	}

	@Override
	public void startElement(String uri, String localName, String name,	Attributes attributes) throws SAXException {
		if ("XMI.metamodel".equals(localName)) {
			String version = attributes.getValue("xmi.version");
			String metamodelname = attributes.getValue("xmi.name");
			MetamodelIdentifier metamodelIdentifier = new MetamodelIdentifier(metamodelname, version);
			bridge = (IMDFModelBridge<?, ?, ?>) BridgeFactoryHelper.createBridge(MDFActivator.getDefault().getBundle().getBundleContext(), metamodelIdentifier, true);
			
			// When creation succeeds, the first root of the new extent is deleted before content
			// is read into it.
			if (bridge != null) {
				((MDFObject) bridge.getGenericExtend().getRoots().iterator().next()).mdfDeleteInContext();			
			}
		} else if ("XMI.notice".equals(localName)) {
			noticePending = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (noticePending) {
			// The flag is cleared first, so only the first characters call after an XMI.notice
			// start is checked.
			noticePending = false;
			HeaderUtilities.checkNotice(new String(ch, start, length));
		}
	}

	@Override
	public IMDFModelBridge<?, ?, ?> getBridge() {
		return bridge;
	}

	@Override
	public void contentFinished() {}
}
