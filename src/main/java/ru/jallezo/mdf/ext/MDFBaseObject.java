package ru.jallezo.mdf.ext;

import javax.jmi.reflect.RefBaseObject;

/**
 * Common base of every MDF repository object (objects, class proxies, packages, associations):
 * a JMI base object that knows the outermost package (the repository) it lives in.
 *
 * @see javax.jmi.reflect.RefBaseObject
 */
public interface MDFBaseObject
    extends RefBaseObject
{
    /**
     * Returns the repository this object belongs to; for the outermost package, itself.
     */
    public MDFOutermostPackage mdfGetOutermostPackage();

    /**
     * Returns the JMI interface of this object's meta class (for a class proxy, a package or an
     * association: its own JMI interface).
     */
    public Class mdfGetInterfaceClass();

}// MDFBaseObject
