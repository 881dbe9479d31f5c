package ru.jallezo.mdf.impl;

/**
 * Public accessor for the serial version ID of an MDFOutermostPackageImpl.
 */
public class MDFOutermostPackageUtil
{
  /**
   * Exposes the package's serial version ID to callers outside the package.
   */
  public static long getSerialVersionID(MDFOutermostPackageImpl outermostPackage)
  {
    return outermostPackage.getSerialVersionID();
  }
}
