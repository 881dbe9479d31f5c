package vellavex.mdf.mdfdeltamodel.replace;

import vellavex.deltamodel.IDeltamodelTransformation;
import vellavex.mdf.MDFObjectProxy;
import vellavex.mdf.mdfdeltamodel.MDFDeltamodel;
import vellavex.mdf.modification.ModifiableObjectWrapper;
import vellavex.mdf.modification.ModifiableState;
import vellavex.mdf.util.UUIDFactory;
import vellavex.utilities.collections.AbstractMultiValueMap;
import vellavex.utilities.collections.MultiValueSetMap;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.Reference;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFObjectImpl;

/**
 * Reuses an object from a history model. Replacement steps are switched off, and the copied root
 * is attached below parentObject through a composite reference.
 */
public class ReuseFromHistoryMDFDeltaModelTransformation extends MDFDeltaModelReplaceTransformation {

	private MDFObject parentObject; // parent object inside target model
	private MDFObject baseObject; // object inside history model
	private MDFOutermostPackage targetPackage;

	public ReuseFromHistoryMDFDeltaModelTransformation(MDFOutermostPackage sourcePackage, MDFOutermostPackage targetPackage, MDFObject parentObject, MDFObject baseObject) {
		super(sourcePackage);
		this.targetPackage = targetPackage;
		this.parentObject = parentObject;
		this.baseObject = baseObject;
	}
	
	@Override
	protected MDFObject getBaseObjectOfTempModel(final MDFOutermostPackage tempInternalOp, final MDFObject object) {
		// the base object passed via the constructor is used instead of the given object
		return super.getBaseObjectOfTempModel(tempInternalOp, baseObject);
	}
	
	/**
	 * No further replacing is done here.
	 */
	@Override
	protected void executeReplace(MDFObject replacedObject,
			AbstractMultiValueMap<String, IDeltamodelTransformation.OpenAssociationInfo, ? extends Collection<IDeltamodelTransformation.OpenAssociationInfo>> sourceToExternalRelation, 
			AbstractMultiValueMap<MDFObject, String, ? extends Collection<String>> internalRoleNamesByInternalTarget) {
		// do nothing
	}
	
	/**
	 * Find the root object of the target package that has the same XMI ID and set the syntactical "reuse" relation
	 * between this root object and the parent object passed to the constructor.
	 */
	@Override
	protected void addParentArtifact(MDFDeltamodel deltamodel, MDFOutermostPackage targetOutermostPackage, MDFObject rootObjectToAdd) {
		Collection<MDFObject> roots = targetOutermostPackage.getRoots();
		for (MDFObject existingRoot : roots) {
			// Both roots must have XMI IDs or equals throws. Only the first root with a matching
			// ID is linked.
			if (existingRoot.getXMIID().equals(rootObjectToAdd.getXMIID())) {
				// create syntactical "reuse" relation
				existingRoot.mdfSetValue(((Reference) MDFObjectUtil.getPossibleCompositeReferences(existingRoot, parentObject).iterator().next()).getReferencedEnd().otherEnd().getName(), new MDFObjectProxy(parentObject));
				return;
			}
		}
	}
	
	/**
	 * Give root objects a new context UUID (and, for an interaction replace, a new localReuseSequence),
	 * set a new XMI ID and add the object to the created objects.
	 */
	@Override
	protected void handleChangedSourceObject(MDFDeltamodel deltamodel, MDFObject oldObject, MDFObject newObject, Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> namedModifiableConfigs, boolean interactionReplace) {
		if (newObject.mdfIsMDFContainerRoot()) {
			// The sequence is computed before the context UUID is replaced, because the change
			// below may affect how the number is derived.
			int localReuseSequence = calculateLocalReuseSequenceNumber(parentObject, newObject);
			// change the context UUID of the root object
			((MDFObjectImpl) newObject).mdfChangeContextUUID(UUIDFactory.createUUID()); 
			if (interactionReplace) {
				// set calculated reuse sequence number of the root object
				((MDFObjectImpl) newObject).mdfChangeLocalReuseSequence(localReuseSequence);				
			}			
		}
		
		// generate a new xmi id regarding the target op 
		String xmiId = generateXmiId(_outermostPackage, targetPackage);
		((MDFObjectImpl)newObject).mdfInternalSetXmiId(xmiId);
		
		// The UUID is read after the context UUID and reuse sequence change, so the created entry
		// holds the new identity.
		String uuidString = newObject.getUUID();
		deltamodel.addToCreatedObjectsCollection(uuidString);	
	}
	
	
	/*
	 * Return empty map. 
	 */
	@Override
	protected AbstractMultiValueMap<String, IDeltamodelTransformation.OpenAssociationInfo, ? extends Collection<IDeltamodelTransformation.OpenAssociationInfo>> getSourceToExternalRelation(MDFObject reuseRoot) {
		// An empty map means no external relations are carried over into the reused copy.
		return new MultiValueSetMap<String, IDeltamodelTransformation.OpenAssociationInfo>();
	}
	
	@Override
	protected String getNameOfTransformation() {		
		return "Reuse";
	}
}
