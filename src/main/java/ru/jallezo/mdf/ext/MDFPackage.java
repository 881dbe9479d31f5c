/*
 * Joins JMI RefPackage with MDFBaseObject, adding a MOF-name accessor.
 */
package ru.jallezo.mdf.ext;

import javax.jmi.reflect.RefPackage;

public interface MDFPackage extends MDFBaseObject, RefPackage {
    String mdfGetMofName();
}
