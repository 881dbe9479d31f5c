package vellavex.mdf.xmisynchronize;

import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.utilities.Pair;
import vellavex.utilities.concurrent.ICallable;
import vellavex.utilities.status.ResultStatus;

import com.elredor.generalStore.model.GModelBridgeException;
import com.elredor.generalStore.model.MDFDuplicateXMIIDException;
import com.elredor.generalStore.model.MDFRuntimeException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jmi.reflect.RefObject;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * Reads model elements of an XMI document into the bridge's model; ordered references, and
 * unordered and single ones to elements not yet read, are collected during parsing and only
 * resolved in contentFinished.
 */
@SuppressWarnings("unchecked")
public class MDFXMIReaderContentHandler extends AbstractMDFXMIReaderHandler {

	private IMDFModelBridge<?, ?, ?> bridge;

	/**
	 * Keyed by (owner xmi.id, feature name); a repeated key for the same owner and feature keeps
	 * only the last matcher.
	 */
	private Map<Pair<String, String>, Matcher> orderedReferenceMatchers;
	/** (owner xmi.id, feature name) and the xmi.id of a target of an unordered reference not yet read. */
	private List<Pair<Pair<String, String>, String>> unresolvedReferences;
	/** (owner xmi.id, feature name) and the xmi.id of the target of a single reference not yet read. */
	private List<Pair<Pair<String, String>, String>> unresolvedSingleReferences;
	private Pattern xmiIdPattern;
	private Set<String> duplicateXmiIds;
	private boolean fixRevisionBranch;	
	
	public MDFXMIReaderContentHandler(IMDFModelBridge<?, ?, ?> bridge, boolean fixRevisionBranch) {
		orderedReferenceMatchers = new HashMap<Pair<String, String>, Matcher>();
		unresolvedReferences = new ArrayList<Pair<Pair<String, String>, String>>();
		unresolvedSingleReferences = new ArrayList<Pair<Pair<String, String>, String>>();
		// Group 1 is the id after the "gsid:" prefix, e.g. "gsid:A1 gsid:B2" yields A1 and then B2
		// on successive find() calls.
		xmiIdPattern = Pattern.compile("gsid:([\\w]+)"); //$NON-NLS-1$
		duplicateXmiIds = new HashSet<String>();
		this.bridge = bridge;
		this.fixRevisionBranch = fixRevisionBranch; 
	}
	
	@Override
	public void startElement(final String namespaceUri, final String localName, final String qName, final Attributes attributes) throws SAXException {

		//the header is skipped, only full qualified tags will be interpreted.
		if (!localName.contains(".")) { //$NON-NLS-1$
			// Tags without a dot are skipped, so a tag such as "UML:Class" is read but a plain
			// "XMI.header" style name without a dot is not.
			final MDFOutermostPackageImpl outermostPackage = (MDFOutermostPackageImpl) bridge.getGenericExtend();
			outermostPackage.runWithNecessaryStatesForModelLoading(new ICallable<Void, RuntimeException>() {

				public Void call() {
					// The same element handling runs either way; the flag only decides whether it
					// is wrapped in the revision-branch fixing run.
					if (fixRevisionBranch) {
						outermostPackage.runWithFixingRevisionBranch4NonVersionObjects(new ICallable<Void,RuntimeException>() {

							public Void call() {
								internalStartElement(namespaceUri, localName, attributes);
								return null;	
							}						
						});
					} else {
						internalStartElement(namespaceUri, localName, attributes);
					}					
					return null;
				}
			});
		}
	}

	protected void internalStartElement(final String namespaceUri, final String localName, final Attributes attributes) {
		try {
			String effectiveNamespaceUri = namespaceUri;
			if (namespaceUri != null) {
				// This namespace is treated like no namespace when the class is looked up by name.
				if ("omg.org/UML/1.4".equals(namespaceUri)) {
					effectiveNamespaceUri = null;
				}
			}

			MDFObject generated = bridge.createMDFObjectByName(localName, effectiveNamespaceUri);

			if (generated != null) {
				applyAttributes(generated, attributes);
			} else {
				// A failed lookup is recorded and parsing goes on; the element and its attributes
				// are dropped.
				_errors.add(ResultStatus.createError(MessageFormat.format("Could not find class for localName: ''{0}'' with nsURI: ''{1}''", localName, namespaceUri))); //$NON-NLS-1$
			}
		} catch(GModelBridgeException e) {
			_errors.add(ResultStatus.createError(MessageFormat.format("Could not find class for localName: ''{0}'' with nsURI: ''{1}''", localName, namespaceUri))); //$NON-NLS-1$
		} 
	}

	private void applyAttributes(MDFObject mdfObj, final Attributes attrib) {	
		int attribLen = attrib.getLength();
		Map<String, String> attribMap = new HashMap<String, String>();
		
		for (int i = 0; i < attribLen; i++) {
			attribMap.put(attrib.getQName(i), attrib.getValue(i));
		}
		
		// xmi.id and xmi.uuid are removed so the loop below sees only feature attributes; a
		// missing or non-"gsid:" xmi.id makes getXMIID throw.
		String xmiid = getXMIID(attribMap.remove("xmi.id")); //$NON-NLS-1$
		String uuid = attribMap.remove("xmi.uuid"); //$NON-NLS-1$
		
		try {
			mdfObj.mdfSetXmiId(xmiid);
		} catch (MDFDuplicateXMIIDException e) {
			// Only a duplicate carrying the same UUID is treated as a repeat; otherwise the object
			// keeps going with the UUID set below.
			MDFObject duplicate = mdfObj.mdfGetOutermostPackage().getElementByXmiId(xmiid);
			//A duplicate with the same UUID is deleted; it is reported only once per containment tree.
			if(duplicate != null && duplicate.getUUID().equals(uuid)){
				mdfObj.mdfDeleteInContext();
				// Walks up the containers of the earlier copy; if any of them was already
				// reported, the nested duplicate is deleted silently.
				for(MDFObject dup = duplicate.refImmediateComposite(); dup != null; dup = dup.refImmediateComposite()){
					if (duplicateXmiIds.contains(dup.getXMIID())) {
						return;
					}
				}
				duplicateXmiIds.add(xmiid);
				_errors.add(ResultStatus.createError(MessageFormat.format("Duplicate artifact found - XMIID {0} UUID {1}", //$NON-NLS-1$ 
						duplicate.getXMIID(), duplicate.getUUID())));
				return;
			}					
		}
		mdfObj.mdfSetUUID(uuid);
		
		for (Map.Entry<String, String> entry: attribMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			Class<?> type = null;
			try {
				type = mdfObj.mdfGetFeatureType(key);	
			} catch (IllegalArgumentException e) {
				// An unknown feature name is reported and skipped; the other attributes are still
				// applied.
				_errors.add(ResultStatus.createError(MessageFormat.format("Illegal argument - Could not read feature {0} for object with UUID {1}", key, mdfObj.getUUID()))); //$NON-NLS-1$
				continue;
			}

			if (Collection.class.isAssignableFrom(type)) {
				//Ordered collections are remembered with their matcher and resolved later (at contentFinished).
				Matcher localMatcher = xmiIdPattern.matcher(value);
				boolean ordered = bridge.isOrdered(mdfObj, key);
				
				MDFListImpl mdfList = (MDFListImpl) mdfObj.mdfGetValue(key);
				// Collections whose opposite role is composite are filled through containment, so
				// the reference attribute is ignored.
				if (bridge.isComposite(mdfList.getOppositeRoleName())) {//is composite
					continue; //only as containment possible, no association.
				} else if (ordered) {
					orderedReferenceMatchers.put(new Pair<String, String>(
							mdfObj.getXMIID(), key), localMatcher); 					
				} else {
					// Unordered references are resolved right away; ids whose target is not yet
					// loaded are remembered and resolved in contentFinished.
					while (localMatcher.find()) {
						String id = localMatcher.group(1);
						MDFObject target = bridge.getGenericExtend().getElementByXmiId(id);
						if (target != null) {
							boolean addCondition = true;
							// A self reference is added at most once; other targets are added
							// every time they appear.
							if(target == mdfObj) {
								addCondition = mdfList.contains(target) ? false : true;
							}
							if (addCondition) {
								mdfList.add(target);						
							}
						} else {
							unresolvedReferences.add(new Pair<Pair<String, String>, String>(new Pair<String, String>(mdfObj.getXMIID(), key), id));
						}
					}
				}

			} else if (RefObject.class.isAssignableFrom(type)) {
				// Single references need a "gsid:" value; a target not yet read is remembered and
				// set in contentFinished.
				String id = getXMIID(value);
				MDFObject target = bridge.getGenericExtend().getElementByXmiId(id);
				if (target != null) {
					mdfObj.mdfSetValue(key, target);
				} else {
					unresolvedSingleReferences.add(new Pair<Pair<String, String>, String>(new Pair<String, String>(mdfObj.getXMIID(), key), id));
				}
			} else {
				bridge.writeAttributeOnObject(key, value, mdfObj, type);
			}
		}
	}

	/**
	 * Returns the first "gsid:" id in the string, e.g. "gsid:X7" gives "X7"; with none found it
	 * throws MDFRuntimeException.
	 */
	protected String getXMIID(String xmiid) {
		String result = null;
		Matcher idmatch = xmiIdPattern.matcher(xmiid);
		if (idmatch.find()) {
			result = idmatch.group(1);
		}
		if(result != null){
			return result;
		}else{
			throw new MDFRuntimeException("Could not parse xmiid: " + xmiid); //$NON-NLS-1$
		}
	}

	@Override
	public IMDFModelBridge<?, ?, ?> getBridge() {
		return bridge;
	}
	
	@Override
	public void contentFinished() {
		final MDFOutermostPackageImpl outermostPackage = (MDFOutermostPackageImpl) bridge.getGenericExtend();
		outermostPackage.runWithNecessaryStatesForModelLoading(new ICallable<Void, RuntimeException>() {
			public Void call() {
				// Runs after all elements exist, so forward references in ordered lists and the
				// unordered and single ones remembered can be resolved here.
				for (Map.Entry<Pair<String, String>, Matcher> entry: orderedReferenceMatchers.entrySet()) {
					String xmiid = entry.getKey().getValue1();
					String featureName = entry.getKey().getValue2();
					Matcher matcher = entry.getValue();
					
					List<MDFObject> featureList = (List<MDFObject>) bridge.getGenericExtend().getElementByXmiId(xmiid).mdfGetValue(featureName);
					// The list is cleared first so its order matches the order of ids in the
					// attribute value.
					featureList.clear();
					while (matcher.find()) {
						MDFObject object = bridge.getGenericExtend().getElementByXmiId(matcher.group(1));
						if (object != null) {
							featureList.add(object);
						} else {
							// Unlike unordered references, a missing target here is reported as an
							// error.
							_errors.add(ResultStatus.createError(MessageFormat.format("Could not find artifact with XMIID {0}, relation {1} from artifact with XMIID {2} not set", //$NON-NLS-1$
								matcher.group(1), featureName, xmiid)));
						}
					}
				}
				for (Pair<Pair<String, String>, String> reference : unresolvedReferences) {
					MDFObject target = bridge.getGenericExtend().getElementByXmiId(reference.getValue2());
					List<MDFObject> featureList = (List<MDFObject>) bridge.getGenericExtend()
							.getElementByXmiId(reference.getValue1().getValue1()).mdfGetValue(reference.getValue1().getValue2());
					// the link may already be set from the opposite end, read later in the file
					if (target != null && !featureList.contains(target)) {
						featureList.add(target);
					}
				}
				for (Pair<Pair<String, String>, String> reference : unresolvedSingleReferences) {
					MDFObject target = bridge.getGenericExtend().getElementByXmiId(reference.getValue2());
					// an unknown target leaves the feature unset
					if (target != null) {
						bridge.getGenericExtend().getElementByXmiId(reference.getValue1().getValue1()).mdfSetValue(reference.getValue1().getValue2(), target);
					}
				}
				return null;
			}
		});
	}
}
