/*
 * Joins the xmi.idref values of a reference element's children into one space-separated string and
 * passes it to sax2.referenceSetting when the reference element closes. depth counts open
 * elements, so nested children do not end the state early.
 */
package ru.jallezo.mdf.impl.xmi;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.XMI11ReaderSAX2;

public class XMIRefAsElemState extends State
{
	//=============== attributes ========================
	private StringBuffer refBuffer = new StringBuffer();
	private String refName = null;
	
	//=============== set values ======================
	public void setRefName(String refName)
	{
		this.refName = refName;
	}
	//============== construction ======================
	public XMIRefAsElemState(XMI11ReaderSAX2 sax)
	{
		super(sax);
	}
	public XMIRefAsElemState()
	{
		super();
	}
	//============== start element ======================
	public void startElement(String nsURI, String localName, String qName, Attributes atts)
		throws SAXException
	{
		String idref = atts.getValue("", "xmi.idref");
		// Each idref is preceded by a space, e.g. children a and b give " a b".
		refBuffer.append(" " + idref);
		depth++;
	}
	/**
	 * Starts at 1 for the reference element itself and returns to 0 only at that element's end
	 * event.
	 */
	private byte depth = 1;
	//============== end element =========================
	public void endElement(String nsURI, String localName, String qName) throws SAXException
	{
		depth--;
		if (depth == 0)
		{
			XMIElementState prevState = (XMIElementState) outer;
			MDFObject mdfobj = prevState.element;
			AttributesImpl asettings = new AttributesImpl();
			// One CDATA attribute named by refName carries all the idrefs.
			asettings.addAttribute("", refName, refName, "CDATA", refBuffer.toString());
			sax2.referenceSetting(mdfobj, asettings);
			pop();
			sax2.setState(this.getUpperState());
		}
	}

	public void pop()
	{
		// Delegates directly to the outer state; this state's own stack is not consulted.
		outer.pop();
	}
}
