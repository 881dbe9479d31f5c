package ru.jallezo.mdf.ext.xmi;

import java.io.OutputStream;
import java.util.Collection;

import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.ext.MDFOutermostPackage;

/**
 * Writes the objects of a repository as an XMI document; a repository hands out its writer with
 * MDFOutermostPackage#getXMIWriter. The XMI 1.1 implementation is ru.jallezo.mdf.impl.XMI11WriterSAX2,
 * which the generated writer of each metamodel extends.
 */
public abstract class XMIWriter
{
	/**
	 * Writes all roots of the repository into the file of the given name.
	 */
	public abstract void write(MDFOutermostPackage mdfop, String fileName);

	/**
	 * Writes all roots of the repository to the stream.
	 */
	public abstract void write(MDFOutermostPackage mdfop, OutputStream os);

	/**
	 * Writes all roots of the repository that the package belongs to.
	 */
	public abstract void write(OutputStream os, RefPackage rp);

	/**
	 * Writes the given objects (with their contents).
	 */
	public abstract void write(OutputStream os, Collection objects);
}
