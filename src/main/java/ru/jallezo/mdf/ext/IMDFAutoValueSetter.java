/*
 * Callback pair for a feature's automatic value: setting it, and reacting to its change.
 */
package ru.jallezo.mdf.ext;

public interface IMDFAutoValueSetter
{
	public void setAutoValue(MDFObject mdfObject, String featureName, MDFTag mdfTag);
	
	public void autoValueChanged(MDFObject mdfObject, String featureName, MDFTag mdfTag, Object value);
}
