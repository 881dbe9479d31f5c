package ru.jallezo.mdf.ext;

/**
 * One attribute change found while check-in states and locks were ignored: the attribute's name
 * with its value before and after the change.
 */
public interface IAttributeValue
{
	public String getAttributeName();

	/**
	 * Value before the change; getAttributeNewValue gives the value after it.
	 */
	public Object getAttributeOldValue();

	public Object getAttributeNewValue();
}
