/*
 * Every overridden method here forwards to the wrapped instance, including toString, hashCode and
 * equals. The superclass is built from a snapshot of the delegate's plain text, UUID, file id and
 * checksum. After that, all overridden reads and writes go to the delegate, so the wrapper always
 * shows the delegate's current state rather than that snapshot.
 */
package ru.jallezo.mdf.impl;

import vellavex.utilities.Pair;

import java.util.Map;

import ru.jallezo.mdf.ext.MDFOutermostPackage;

/**
 * Wraps an existing {@link MDFRichText} and delegates all calls to it.
 */
public class RestoredMDFRichText extends MDFRichText {
	/**
	 * Set once in the constructor and used by every override, so a change made through the wrapper
	 * or directly on the delegate is visible through both.
	 */
	private MDFRichText _delegate;

	public RestoredMDFRichText(MDFRichText delegate) {
		// The delegate must not be null, since it is dereferenced here before the field is
		// assigned. These values reach the superclass only at construction; the setters below
		// update the delegate, not this copy.
		super(delegate.getPlainText(), delegate.getUUID(), delegate.getFileId(), delegate.getCheckSum());
		_delegate=delegate;
	}

	/**
	 * Setters do not call super, so the superclass keeps the values it got at construction.
	 */
	@Override public void setCheckSum(String newCheckSum) {
    	_delegate.setCheckSum(newCheckSum);
    }

	@Override public void storeMDFRichText() {
    	_delegate.storeMDFRichText();
    }

	@Override public void storeContents(Map<String, byte[]> siteElementsByName, boolean removeOldContent) {
    	_delegate.storeContents(siteElementsByName, removeOldContent);
    }

	@Override public String getUUID() {
    	return _delegate.getUUID();
    }

	@Override public Map<String, byte[]> getRichTextContent() {
    	return _delegate.getRichTextContent();
    }

	@Override public Map<String, byte[]> getHTMLPreviewContent() {
    	return _delegate.getHTMLPreviewContent();
    }

	@Override public Map<String, Pair<byte[], Boolean>> getAllRichTextContent(boolean htmlPreview) {
    	return _delegate.getAllRichTextContent(htmlPreview);
    }

	@Override public Map<String, Pair<byte[], Boolean>> getAllRichTextContent() {
    	return _delegate.getAllRichTextContent();
    }

	@Override public String getFileId() {
    	return _delegate.getFileId();
    }

	@Override public void setFileId(String newFileId) {
    	_delegate.setFileId(newFileId);
    }

	@Override public String getCheckSum() {
    	return _delegate.getCheckSum();
    }

	@Override public String toString() {
    	return _delegate.toString();
    }

	/**
	 * Hash code and equality come from the delegate, so the wrapper and its delegate share a hash
	 * bucket in a HashMap or HashSet.
	 */
	@Override public int hashCode() {
    	return _delegate.hashCode();
    }

	@Override public boolean equals(Object obj) {
    	return _delegate.equals(obj);
    }

	@Override public byte[] getPropertiesFile() {
    	return _delegate.getPropertiesFile();
    }

	@Override public void setPropertiesFile(byte[] propertiesFile) {
    	_delegate.setPropertiesFile(propertiesFile);
    }

	@Override public MDFOutermostPackage getOutermostPackage() {
    	return _delegate.getOutermostPackage();
    }

	@Override public void setOutermostPackage(MDFOutermostPackage outermostPackage) {
    	_delegate.setOutermostPackage(outermostPackage);
    }

	@Override public void markRichTextAsCandidateForCleanup() {
    	_delegate.markRichTextAsCandidateForCleanup();
    }

	@Override public boolean isLoadedFromDatabase() {
    	return _delegate.isLoadedFromDatabase();
    }

	@Override public void deleteHTMLPreviewFiles() {
    	_delegate.deleteHTMLPreviewFiles();
    }

	/**
	 * synchronized takes this wrapper's monitor, not the delegate's, so it does not serialize
	 * calls made directly on the delegate.
	 */
	@Override public synchronized String getPlainText() {
    	return _delegate.getPlainText();
    }
}
