/*
 * Extends the base marking by recording each change in an MDFDeltamodel: deletes as ObjectData,
 * creations and edits by UUID, UUID renames, branch switches as changed variants, and context
 * mapping replacements. Each handler calls super first, then acts only when the listener is
 * enabled and the change is not an undo or redo. Attribute and relation changes share
 * applyAttributeChange, which branches on the attribute kind. setToChanged skips recording while
 * the repository's undo manager is undoing or redoing, then internalSetToChanged writes the delta
 * model.
 */
package vellavex.mdf.mdfdeltamodel.listener;

import vellavex.core.mm.container.MDFAttributeChange;
import vellavex.core.mm.container.MDFBranchChange;
import vellavex.core.mm.container.MDFCreateChange;
import vellavex.core.mm.container.MDFDeleteChange;
import vellavex.core.mm.container.MDFObjectFlagChange;
import vellavex.core.mm.container.MDFRelationChange;
import vellavex.deltamodel.IDeltaModel;
import vellavex.deltamodel.ObjectData;
import vellavex.log.Log;
import vellavex.mdf.mdfdeltamodel.MDFDeltamodel;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.Iterator;

import javax.jmi.model.AttributeKind;
import javax.jmi.model.AttributeKindEnum;

import almeRel.ChangeTrackable;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.event.MDFContextMappingEvent;
import ru.jallezo.mdf.ext.undo.MDFUndoManager;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MDFDeltamodelListener extends AbstractDeltaModelListener {
	private MDFDeltamodel deltaModel;
	/**
	 * Only gates trace logging of created and changed UUIDs.
	 */
	private static boolean DEBUG = false;
	
    public MDFDeltamodelListener(MDFDeltamodel deltaModel) {
	    this.deltaModel = deltaModel;
    }
	
    @Override
    public void handleDelete(Object firedFrom, MDFDeleteChange<Object> change) {
	    super.handleDelete(firedFrom, change);
		// A delete is recorded only when both UUID and XMI ID are known; this condition does not
		// test _causedByMerging.
		if (isEnabled() && !change._causedByRedo && !change._causedByUndo && change._uuid != null && change._xmiid != null) {
			deltaModel.addToDeletedObjects(new ObjectData(change._uuid, change._xmiid, change._disabledCheckAccess));
		}
	}

	@Override
	public void handleAttributeChange(Object firedFrom, MDFAttributeChange<Object> change) {
	    super.handleAttributeChange(firedFrom, change);
		if (isEnabled() && !change._causedByRedo && !change._causedByUndo) {
			applyAttributeChange(change._source, change._attributeKind, change._oldValue, change._newValue, change._disabledCheckAccess);
		}
	}

	@Override
	public void handleRelationChange(Object firedFrom, MDFRelationChange<Object> change) {
	    super.handleRelationChange(firedFrom, change);
		if (isEnabled() && !change._causedByRedo && !change._causedByUndo) {
			// A relation change passes a null kind, so it always takes the final else branch and
			// only marks the source as changed.
			applyAttributeChange(change._source, null, change._oldOpposite, change._newOpposite, change._disabledCheckAccess);
		}
	}

	private void applyAttributeChange(MDFObject source, AttributeKind attributeKind, Object oldValue, Object newValue, boolean disabledCheckAccess) {
		ChangeTrackable changedArtifact = (ChangeTrackable) source;
		// This flag is only ever set to true here, never cleared.
		if (disabledCheckAccess) {
			changedArtifact.setDisabledCheckAccessStatus(true);
		}
		if (attributeKind == AttributeKindEnum.UUID_ATTRIBUTE) {
			String oldUuid = (String) oldValue;
			String newUuid = (String) newValue;
			// Null to non-null means the object received its first UUID, so it is registered as
			// created once; non-null to null matches neither branch and records nothing.
			if (oldUuid == null && newUuid != null) {
				// create
				if (!deltaModel.createdObjectsToObjectDataContainsKey(source)) {
					deltaModel.addToCreatedObjectsCollection(source);
				}
			} else if (oldUuid != null && newUuid != null) {
				// change uuid (branching)
				// write in changed variants
				String newReferenceVariantUuid = ComposedUUIDParser.extractBranchUUID(newUuid);
				String oldReferenceVariantUuid = ComposedUUIDParser.extractBranchUUID(oldUuid);
				// when changed
				if (newReferenceVariantUuid != null && !newReferenceVariantUuid.equals(oldReferenceVariantUuid)) {
					String vref = source.mdfGetOutermostPackage().getBranchName(newReferenceVariantUuid);
					if (vref != null) {
						deltaModel.addToChangedVariants(newReferenceVariantUuid, vref);
					}
				}
				// update uuid
				if (!oldUuid.equals(newUuid)) {
					// The rename is logged and the UUID is rewritten in the changed, added and
					// implicitly checked-in entries, so they follow the object.
					deltaModel.addChangedUUIDMap(oldUuid, newUuid);
					deltaModel.replaceUUIDOfChangedAndAddedObjectIfExist(oldUuid, newUuid);
					deltaModel.replaceUUIDOfImplicitCheckedInObjectIfExist(oldUuid, newUuid);
				}

				// set changed flag
				changedArtifact.setChanged(true);
			}
		} else if (attributeKind == AttributeKindEnum.XMIID_ATTRIBUTE) {
			// A first XMI ID registers the object as created; if it is already created, the change
			// is tracked instead, and a null new value is ignored.
			if (newValue != null) {
				if (!deltaModel.createdObjectsToObjectDataContainsKey(source)) {
					deltaModel.addToCreatedObjectsCollection(source);
				}
				// set changed flag
				else {
					setToChanged(changedArtifact, true);
				}
			}
		}
		else {
			if (DEBUG && source.getUUID() != null) {
				Log.trace("Object with uuid: " + source.getUUID() + " changed", new Object[0]);
			}
			setToChanged(changedArtifact, true);
		}
	}

	@Override
	public void handleCreate(Object firedFrom, MDFCreateChange<Object> change) {
	    super.handleCreate(firedFrom, change);
		if (isEnabled() && !change._causedByRedo && !change._causedByUndo) {
			ChangeTrackable changedArtifact = (ChangeTrackable) change._source;
			MDFObject changedObject = (MDFObject) changedArtifact;
			if (change._disabledCheckAccess) {
				changedArtifact.setDisabledCheckAccessStatus(true);
			}
			String uuid = changedObject.getUUID();
			if (DEBUG) {
				Log.trace("Object with uuid: " + uuid + " created", new Object[0]);
			}
			// A UUID already in the removed set means delete then re-create, which is tracked as a
			// change, not a creation.
			if (deltaModel.uuidToRemovedObjectDataContainsKey(uuid)) {
				setToChanged(changedArtifact, true);
			} else {
				// add to createdObjects
				setToChanged(changedArtifact, false);
			}

			// check for reuse
			if (uuid != null) {
				// For a created object, reuses whose UUID was renamed map old to new, both
				// rewritten with the created object's context UUID and local reuse sequence.
				Collection<MDFObject> reusesOfObject = MDFObjectUtil.getReUsesOfObject(changedObject);
				for (Iterator<MDFObject> itr = reusesOfObject.iterator(); itr.hasNext();) {
					MDFObject reusedObject = itr.next();

					// check if createdObjects contains oldReuse, if it contains this, don't touch
					String newReusedObjectUuid = reusedObject.getUUID();
					String oldReuseUuid = (String) deltaModel.getChangedUUIDMapNewToOld().get(newReusedObjectUuid);
					// A reuse never renamed has no old UUID and is skipped, as is one whose old
					// UUID belongs to a created object.
					boolean oldReuseUuidIsEmpty = (oldReuseUuid == null); // dont overwrite old uuids -> add in
																		// changedUUIdsMap only if oldReuseUuid is
																		// not inside createObjects
					if (!oldReuseUuidIsEmpty && !deltaModel.getUUIDsOfCreatedObjects().contains(oldReuseUuid)) {
						String contextUuid = ComposedUUIDParser.extractContextUUID(uuid);
						int localReuseSequence = ComposedUUIDParser.extractLocalReuseSequence(uuid);
						ComposedUUID old = ComposedUUIDParser.parseComposedUUID(oldReuseUuid);
						old.setContextUUID(contextUuid);
						old.setLocalReuseSequence(localReuseSequence);
						ComposedUUID neew = ComposedUUIDParser.parseComposedUUID(newReusedObjectUuid);
						neew.setContextUUID(contextUuid);
						neew.setLocalReuseSequence(localReuseSequence);
						deltaModel.addChangedUUIDMap(old.toString(), neew.toString());
						// only the first matching reuse is mapped
						break;
					}
				}
			}
		}
	}

	/**
	 * Non-MDFObject artifacts are ignored; the cast assumes the package is an
	 * MDFOutermostPackageImpl.
	 */
	protected void setToChanged(ChangeTrackable changedArtifact, boolean changed) {
		if(changedArtifact instanceof MDFObject) {
			MDFUndoManager undoManager = ((MDFOutermostPackageImpl)(((MDFObject) changedArtifact).mdfGetOutermostPackage())).getUndoManager();
			// Nothing is recorded while the undo manager is undoing or redoing; a repository
			// may have no undo manager.
			if(undoManager == null || (!undoManager.isUndoing() && !undoManager.isRedoing())) {
				internalSetToChanged(changedArtifact, changed);
			}
		}
	}
	protected void internalSetToChanged(ChangeTrackable changedArtifact, boolean changed) {
		// The flag is set to true for both values of changed; the parameter only picks which
		// delta-model collection is filled.
		changedArtifact.setChanged(true);
		MDFObject changedObject = (MDFObject) changedArtifact;
		// Objects without a UUID are flagged but left out of the delta model.
		if (changedObject.getUUID() != null) {
			if (changed) {
				deltaModel.addToChangedObjectsCollection(changedObject.getUUID());
			} else {
				// Both the object and its UUID are added, through the two overloads.
				deltaModel.addToCreatedObjectsCollection(changedObject);
				deltaModel.addToCreatedObjectsCollection(changedObject.getUUID());
			}
		}
	}

	/**
	 * @return the deltaModel
	 */
	public IDeltaModel getDeltaModel() {
		return deltaModel;
	}

	@Override
	public void contextMappingChanged(MDFContextMappingEvent event) {
		// The delta model's context replacements follow the mapping: added pairs are stored,
		// removed pairs dropped.
		if (event.hasBeenAdded()) {
			deltaModel.addToContextUUIDToReplacements(event.getOriginalContextUUID(), event.getReplacementContextUUID());
		} else {
			deltaModel.removeFromContextUUIDToReplacements(event.getOriginalContextUUID(), event.getReplacementContextUUID());
		}
	}
	
	@Override
	public void registered(MDFOutermostPackage mdfop) {
		// do nothing
	}

	@Override
	public void deregistered(MDFOutermostPackage mdfop) {
		// do nothing
	}

	@Override
	public void handleBranch(Object firedFrom, MDFBranchChange<Object> change) {
		// do nothing
	}

	@Override
	public void handleObjectFlagChange(Object firedFrom, MDFObjectFlagChange<Object> change) {
		// do nothing
	}
}
