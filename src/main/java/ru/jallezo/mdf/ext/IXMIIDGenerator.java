package ru.jallezo.mdf.ext;

/**
 * Gives new XMI ids, unique within the generating repository.
 */
public interface IXMIIDGenerator
{
	/**
	 * Each call gives a fresh id, unique within the generating repository.
	 */
	public String generateXmiId();
}
