package ru.jallezo.mdf.ext.xmi;

import java.io.InputStream;

import javax.jmi.reflect.RefPackage;

/**
 * Reads an XMI document into a repository; a repository hands out its reader with
 * MDFOutermostPackage#getXMIReader. The XMI 1.1 implementation is ru.jallezo.mdf.impl.XMI11ReaderSAX2,
 * which the generated reader of each metamodel extends.
 */
public interface XMIReader
{
	/**
	 * Reads the document from the stream and creates its objects in the repository of the given
	 * package (its outermost package).
	 */
	public void read(InputStream is, RefPackage extent) throws Exception;
}
