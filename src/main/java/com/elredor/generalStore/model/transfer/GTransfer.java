package com.elredor.generalStore.model.transfer;

import vellavex.mdf.exception.GIllegalCopyTransferException;

import java.util.Collection;
import java.util.List;

import ru.jallezo.mdf.ext.MDFObject;

/**Genearl Interface for Copy of an checkouted Object  **/
public interface GTransfer
{
	/**
	 * Tells whether pasting into the given object is allowed; paste may still throw for an illegal
	 * transfer.
	 */
	public boolean canBePasted(final MDFObject pastedObject);
  
	public boolean paste(final MDFObject pastedObject) throws GIllegalCopyTransferException;
	public boolean paste(final MDFObject pastedObject, Collection<MDFObject> unpastedChildren) throws GIllegalCopyTransferException;

	/**If Checkout Of XMI Model Object will be allowed, the pasted objects must be changed to the correct XMI Orphanage Parent **/
	public MDFObject checkForChangingParent(final MDFObject pastedObject);

	/**
	 * The elements created by the last paste.
	 */
	public List<MDFObject> getCreatedElements();
}
