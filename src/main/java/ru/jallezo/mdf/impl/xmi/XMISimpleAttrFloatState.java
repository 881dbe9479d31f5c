package ru.jallezo.mdf.impl.xmi;

import java.util.Collection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.impl.XMI11ReaderSAX2;

/**
 * Sets a Float attribute (a Double attribute after setIsDouble(true)) from xmiValue or, when that
 * is null, from the element text.
 */
public class XMISimpleAttrFloatState extends State
{
	//================ attributes =================================
	private String xmiValue = null;
	private StringBuffer buf = new StringBuffer();
	private boolean single = true;
	private String attrName = null;
	private boolean isDouble = false;
	//================ set values ===========================
	public void setIsDouble(boolean isDouble)
	{
		this.isDouble = isDouble;
	}
	public void setAttrName(String attrName)
	{
		this.attrName = attrName;
	}
	public void setIsSingle(boolean single)
	{
		this.single = single;
	}
	public void setXmiValue(String xmiValue)
	{
		this.xmiValue = xmiValue;
	}
	//================ construction ===================================
	public XMISimpleAttrFloatState(XMI11ReaderSAX2 sax)
	{
		super(sax);
	}
	public XMISimpleAttrFloatState()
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
			XMIElementState outer = (XMIElementState) this.outer;
			Number result = null;
			if (xmiValue != null)
			{
				// Float(String) and Double(String) ignore surrounding whitespace and accept forms
				// such as "1e3" or "NaN". Other text throws NumberFormatException.
				result = isDouble ? (Number) new Double(xmiValue) : new Float(xmiValue);
			}
			else
			{
				result = isDouble ? (Number) new Double(buf.toString()) : new Float(buf.toString());
			}
			// For many-valued attributes the value is added to the collection mdfGetValue returns,
			// which must not be null.
			if (single)
			{
				outer.element.mdfSetValue(attrName, result);
			}
			else
			{
				((Collection) outer.element.mdfGetValue(attrName)).add(result);
			}
			pop();
			sax2.setState(this.getUpperState());
		}
	}

	public void characters(char ch[], int start, int length) throws SAXException
	{
		buf.append(ch, start, length);
	}	
	
	/**
	 * Restores every field to its declared default.
	 */
	protected State cleanup()
	{
		outer = null;
		stack.clear();
		attrName = null;
		buf.delete(0, buf.length());
		single = true;
		isDouble = false;
		xmiValue = null;
		return this;
	}
}
