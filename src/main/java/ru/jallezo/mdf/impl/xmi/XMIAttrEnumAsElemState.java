/*
 * Reads an enumeration attribute written as an element, whose value is either the element's text
 * or a nested object element. Text is buffered until a child element starts. After that,
 * hasElement switches the end event from converting the text through sax2.getEnumValue with
 * enumClass to storing the first value passed to add2ContentCol. Either way the value is set under
 * attrName on the enclosing element's object, and the state pops back to its upper state.
 */
package ru.jallezo.mdf.impl.xmi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.XMI11ReaderSAX2;

public class XMIAttrEnumAsElemState extends XMIElementContentState
{
	//=============== attributes ======================
	private Collection enumValues = null;
	private StringBuffer buf = new StringBuffer();
	private boolean hasElement = false;
	private String attrName = null;
	private Class enumClass = null;

	//============= construction =======================
	public void setEnumClass(Class enumClass)
	{
		this.enumClass = enumClass;
	}
	public void setAttrName(String attrName)
	{
		this.attrName = attrName;
	}
	public XMIAttrEnumAsElemState(XMI11ReaderSAX2 sax)
	{
		super(sax);
	}
	public XMIAttrEnumAsElemState()
	{
		super();
	}
	
	//============= add2ContentCol =======================
	public void add2ContentCol(Object value)
	{
		if (enumValues == null)
		{
			enumValues = new ArrayList();
		}
		enumValues.add(value);
	}
	
	//============= start element ======================
	public void startElement(String nsURI, String localName, String qName, Attributes atts)
		throws SAXException
	{
		// Once set, later text is ignored and the end event uses the collected values instead of
		// the text.
		hasElement = true;
		XMIElementState prevState = (XMIElementState) outer;
		{
			MDFObject mdfobj = sax2.createMDFObject(nsURI, localName);
			if (mdfobj != null)
			{
				String xmiId = atts.getValue("xmi.id");
				putElement(mdfobj, xmiId);
				sax2.processElementAttributes(mdfobj, atts);
				sax2.createElementState(mdfobj);
			}
		}
	}
	//============ end element =========================
	public void endElement(String nsURI, String localName, String qName) throws SAXException
	{	
		// With a child element but no collected value, nothing is set, though the state still
		// pops.
		if (hasElement)
		{
			if (enumValues != null)
			{
				((XMIElementState) outer).element.mdfSetValue(attrName, ((List) enumValues).get(0));
			}
			pop();
			sax2.setState(this.getUpperState());
		}
		else
		{
			((XMIElementState) outer).element.mdfSetValue(attrName, sax2.getEnumValue(enumClass, buf.toString()));
			pop();
			sax2.setState(this.getUpperState());
		}
	}
	
	//================= characters ========================
	public void characters(char ch[], int start, int length) throws SAXException
	{
		// Text after a child element started, such as whitespace between elements, is not
		// buffered.
		if (!hasElement)
		{
			buf.append(ch, start, length);
		}
	}
	
	//==========================================
	protected State cleanup()
	{
		outer = null;
		stack.clear();
		attrName = null;
		// Returns buffer, flags and names to their initial state for the next attribute.
		buf.delete(0, buf.length());
		enumValues = null;
		enumClass = null;
		hasElement = false;
		return this;
	}
}
