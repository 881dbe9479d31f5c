package ru.jallezo.mdf.ext;

/**
 * Checks stored model info for compatibility; the type parameter is the exception the dynamic load
 * check may throw.
 */
public interface ISerializedModelInfoChecker<T_Exception extends Exception>
{
	// return true, if the uuid is compatible
	public boolean checkModelUUID(String name);

	// return true, if the dynamic load is compatible
	public boolean checkDynamicLoad(boolean load) throws T_Exception;
}
