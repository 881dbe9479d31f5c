/*
 * Gives a read-only view of one ownership check; rereadOwnership is the one method that refreshes
 * the stored ownership from a provider.
 */
package ru.jallezo.mdf.ownership.impl;

import com.elredor.generalStore.model.MDFOwnershipEnum;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ownership.IOwnershipInfoProvider;

public interface IOwnershipValidationInfo {
	public MDFObject getSource();
	public String getMdfFeature();
	public MDFOwnershipEnum getOwnership();
	public MDFOwnershipEnum getOwnershipOtherSide();
	public void rereadOwnership(IOwnershipInfoProvider provider);
}
