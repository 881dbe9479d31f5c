/*
 * Stores an enumeration value chosen before the element is read. On the end event, the value given
 * to setEnumValue is set under attrName on the enclosing element's object, and the state pops back
 * to its upper state. Text received through characters is buffered but does not affect the stored
 * value.
 */
package ru.jallezo.mdf.impl.xmi;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.impl.XMI11ReaderSAX2;

public class XMISimpleAttrEnumState extends State
{
	//================ attributes =================================
	private StringBuffer buf = new StringBuffer();
	private String attrName = null;
	/**
	 * Supplied before the element's events arrive; if it is never set, null is stored.
	 */
	private Object enumValue = null;
	//================ set values ===========================
	public void setEnumValue(Object enumValue)
	{
		this.enumValue = enumValue;
	}
	public void setAttrName(String attrName)
	{
		this.attrName = attrName;
	}
	//================ construction ===================================
	public XMISimpleAttrEnumState(XMI11ReaderSAX2 sax)
	{
		super(sax);
	}
	public XMISimpleAttrEnumState()
	{
		super();
	}
	//================= start element ===================================
	public void startElement(String nsURI, String localName, String qName, Attributes atts)
		throws SAXException
	{
	}
	//================= end element =====================================
	public void endElement(String nsURI, String localName, String qName) throws SAXException
	{	
		{
			((XMIElementState) outer).element.mdfSetValue(attrName, enumValue);
			// Popping before setState returns the reader to the state active before this element.
			pop();
			sax2.setState(this.getUpperState());
		}
	}

	public void characters(char ch[], int start, int length) throws SAXException
	{
		buf.append(ch, start, length);
	}	
	
	protected State cleanup()
	{
		// Clears name, buffer and value before the next attribute.
		outer = null;
		stack.clear();
		attrName = null;
		buf.delete(0, buf.length());
		enumValue = null;
		return this;
	}
}
