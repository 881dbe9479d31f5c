package com.elredor.generalStore.model.transfer;

import java.util.List;

import ru.jallezo.mdf.ext.MDFOutermostPackage;

/**
 * For Copy and Paste and Move and Paste functionalities of a subclass of GModel.
 */
public interface GModelTransfer extends GTransfer
{
	/**
	 * The paste rules of this transfer are taken from the given constraints object.
	 */
	public void setConfig(IGModelTransferConstrains iGCopyConfig);

	public void setPostActions(IGCopyMovePostActions[] iGCopyPostActions);

	public void setIsImport(boolean isImport);

	public List<String> getUUIDsOfElementsInTransfer();

	public void setIsFileMode(boolean isFileMode);

	public void setImportPartly(boolean importPartly);

	public void setIsCreateNewUUID(boolean isCreateNewUUID);

	public MDFOutermostPackage getOrigOutermostPackage(); 
    
}
