/*
 * Sets a Boolean attribute on the enclosing element's object when the attribute element ends. The
 * value comes from xmiValue when it was set, otherwise from the collected element text. single
 * chooses between replacing the attribute value and adding to the collection the attribute already
 * holds. Afterwards the state pops and restores its upper state.
 */
package ru.jallezo.mdf.impl.xmi;

import java.util.Collection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.impl.XMI11ReaderSAX2;

public class XMISimpleAttrBooleanState extends State
{
	//================ attributes =================================
	private StringBuffer buf = new StringBuffer();
	private String xmiValue = null;
	private boolean single = true;
	private String attrName = null;
	//================ set values ===========================
	public void setAttrName(String attrName)
	{
		this.attrName = attrName;
	}
	public void setIsSingle(boolean single)
	{
		this.single = single;
	}
	//================ construction ===================================
	public XMISimpleAttrBooleanState(XMI11ReaderSAX2 sax)
	{
		super(sax);
	}
	public void setXmiValue(String xmiValue)
	{
		this.xmiValue = xmiValue;
	}
	public XMISimpleAttrBooleanState()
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
			Boolean result = null;
			// Boolean(String) gives true only for "true" in any letter case, so "TRUE" is true,
			// while "yes", "1", "" or " true" with a space give false.
			if (xmiValue != null)
			{
				result = new Boolean(xmiValue);
			}
			else
			{
				result = new Boolean(buf.toString());
			}
			// When single is false, mdfGetValue must return an existing Collection; null there
			// makes the add throw NullPointerException.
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
	
	protected State cleanup()
	{
		// Resets to the defaults, with single back to true and xmiValue cleared so the next
		// element reads its text.
		outer = null;
		stack.clear();
		attrName = null;
		buf.delete(0, buf.length());
		single = true;
		xmiValue = null;
		return this;
	}
}
