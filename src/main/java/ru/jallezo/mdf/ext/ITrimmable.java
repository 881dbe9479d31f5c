package ru.jallezo.mdf.ext;

/**
 * A collection whose spare capacity can be released.
 */
public interface ITrimmable
{
	/**
	 * Shrinks spare capacity to the current size without changing the content.
	 */
	public void trimToSize();
}
