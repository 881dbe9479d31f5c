/*
 * Reads the fields of a structure-typed attribute and builds the structure when its enclosing
 * element closes. Each start event clears the text buffer, and each XMI.field end event appends
 * the text to fields. Any other end event passes the fields to sax2.getStructObject and stores the
 * result on the object two states up. The outer state must be an XMIStructAttrState whose own
 * outer state is an XMIElementState.
 */
package ru.jallezo.mdf.impl.xmi;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.XMI11ReaderSAX2;

public class XMIFieldAttrState extends State
{
	//============== attributes ===============================
	private StringBuffer buf = new StringBuffer();
	/**
	 * Field texts in document order, e.g. two fields "1" and "2" give ["1", "2"].
	 */
	private List fields = new ArrayList();
	
	//============== construction =============================
	public XMIFieldAttrState(XMI11ReaderSAX2 sax)
	{
		super(sax);
	}
	public XMIFieldAttrState()
	{
		super();
	}

	//---------------------------------------

	public void startElement(String nsURI, String localName, String qName, Attributes atts) throws SAXException
	{
		// Clearing on each start keeps text between fields out of the next field.
		resetBuffer();
	}
	
	public void endElement(String nsURI, String localName, String qName) throws SAXException
	{
		if ("XMI.field".equals(qName))
		{
			fields.add(buf.toString());
		}
		else
		{
			XMIElementState xmies = (XMIElementState) ((XMIStructAttrState) outer).outer;
			MDFObject mdfobj = xmies.element;
			String propName = ((XMIStructAttrState) outer).getPropName();
			Class structClass = ((XMIStructAttrState) outer).getStructClass();
			mdfobj.mdfSetValue(propName, sax2.getStructObject(structClass, fields));
			// Both enclosing states are popped and control goes straight back to the element
			// state, past the struct state.
			outer.pop();
			outer.outer.pop();
			sax2.setState(outer.outer);
		}
	}
	
	//================= characters ===========================
	public void characters(char ch[], int start, int length) throws SAXException
	{
		buf.append(ch, start, length);
	}
	
	private void resetBuffer()
	{
		this.buf.delete(0, buf.length());
	}
	protected State cleanup()
	{
		outer = null;
		stack.clear();
		resetBuffer();
		fields.clear();
		return this;
	}
}
