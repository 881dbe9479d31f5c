package ru.jallezo.mdf.impl.xmi;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.XMI11ReaderSAX2;

/**
 * The document state of the XMI reader, current outside of any object. It passes over the XMI
 * root element and skips XMI.header and every other element outside XMI.content. In XMI.content
 * each element names either a class, and becomes a root object read by a pushed
 * {@link XMIElementState}, or an association, whose link is read by a pushed
 * {@link XMIAssociationContentState}. XMI.extension elements, references (xmi.idref) and elements
 * naming neither are skipped with all their content.
 */
public class XMIState extends State
{
	//============== attributes ===============================
	private boolean inContent = false;
	/** Depth inside a skipped element; 0 when not skipping. */
	private int skipDepth = 0;

	//============== construction =============================
	public XMIState(XMI11ReaderSAX2 sax)
	{
		super(sax);
	}

	//============== start element ============================
	public void startElement(String nsURI, String localName, String qName, Attributes atts) throws SAXException
	{
		// While skipping, start events only deepen the count, so the whole subtree is passed over.
		if (skipDepth > 0)
		{
			skipDepth++;
			return;
		}
		if (!inContent)
		{
			// Before XMI.content only the root XMI element is entered. Every other element is
			// skipped with its content.
			if ("XMI.content".equals(localName))
			{
				inContent = true;
			}
			else if (!"XMI".equals(localName))
			{
				// XMI.header, XMI.extensions, XMI.difference ...
				skipDepth = 1;
			}
			return;
		}
		// A top-level idref element is only a reference, not an object, so it is skipped.
		if (localName.startsWith("XMI.") || atts.getValue("xmi.idref") != null)
		{
			skipDepth = 1;
			return;
		}
		if (sax2.getClass4LocalName(localName) != null)
		{
			// If createMDFObject returns null, the element falls through to the skip below.
			MDFObject mdfobj = sax2.createMDFObject(nsURI, localName);
			if (mdfobj != null)
			{
				// The object is registered while currentAttributes still holds this element's
				// attributes, so xmi.uuid is taken from them.
				putElement(mdfobj, atts.getValue("xmi.id"));
				sax2.processElementAttributes(mdfobj, atts);
				// The element state is pushed last and becomes current for the element's children.
				sax2.createElementState(mdfobj);
				return;
			}
		}
		else
		{
			Class association = sax2.findAssociationClass(nsURI, localName);
			if (association != null)
			{
				// The link state is pushed on this state directly, then receives the start event
				// of the association element itself.
				XMIAssociationContentState linkState = new XMIAssociationContentState(sax2);
				linkState.cls = association;
				linkState.type = XMIAssociationContentState.PRE_START;
				push(linkState);
				sax2.setState(linkState);
				linkState.startElement(nsURI, localName, qName, atts);
				return;
			}
		}
		skipDepth = 1;
	}

	//============== end element ==============================
	public void endElement(String nsURI, String localName, String qName) throws SAXException
	{
		// The end of a skipped element, or of a nested element inside it, only lowers the depth.
		if (skipDepth > 0)
		{
			skipDepth--;
			return;
		}
		// After XMI.content ends, further elements are skipped again.
		if (inContent && "XMI.content".equals(localName))
		{
			inContent = false;
		}
	}

	/**
	 * Restores every field to its declared default.
	 */
	protected State cleanup()
	{
		// This is the same reset State.cleanup() does, plus inContent and skipDepth.
		outer = null;
		stack.clear();
		inContent = false;
		skipDepth = 0;
		return this;
	}
}
