package ru.jallezo.mdf.ext.event;

import almeRel.ChangeTrackable;

/**
 * Callers of notifyFlagSet receive both the new and the previous value of the flag.
 */
public interface IFlagChangeListener 
{
	void notifyFlagSet(ChangeTrackable source, int flag, boolean newValue, boolean oldValue);
}
