package ru.jallezo.mdf.impl.xmi;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.impl.XMI11ReaderSAX2;

/**
 * Reads a struct valued property element: at its first XMI.field child it pushes an
 * {@link XMIFieldAttrState}, which collects the fields and sets the struct on the enclosing
 * element when the property element ends. A property element without fields sets nothing.
 */
public class XMIStructAttrState extends State
{
	//============== attributes ===============================
	private String propName = null;
	private Class structClass = null;
	/** Depth inside child elements that are not fields. */
	private int depth = 0;

	//============== construction =============================
	public XMIStructAttrState(XMI11ReaderSAX2 sax)
	{
		super(sax);
	}

	//============== set values ===============================
	public void setPropName(String propName)
	{
		this.propName = propName;
	}
	public String getPropName()
	{
		return propName;
	}
	public void setStructClass(Class structClass)
	{
		this.structClass = structClass;
	}
	public Class getStructClass()
	{
		return structClass;
	}

	//============== start element ============================
	public void startElement(String nsURI, String localName, String qName, Attributes atts) throws SAXException
	{
		// Only an XMI.field directly inside the property element starts the field list. Any other
		// child, and any field nested inside it, only moves depth.
		if (depth == 0 && "XMI.field".equals(qName))
		{
			XMIFieldAttrState fieldState = new XMIFieldAttrState(sax2);
			push(fieldState);
			sax2.setState(fieldState);
			// The new state gets this same start event, so it reads the first field itself.
			fieldState.startElement(nsURI, localName, qName, atts);
		}
		else
		{
			// Counted so that the matching end tag is not taken for the end of the property
			// element.
			depth++;
		}
	}

	//============== end element ==============================
	public void endElement(String nsURI, String localName, String qName) throws SAXException
	{
		// An end tag at depth above 0 closes a non-field child, not the property element.
		if (depth > 0)
		{
			depth--;
			return;
		}
		// the property element ended without fields
		pop();
		// Reached only at the end of the property element itself, with no field state pushed.
		sax2.setState(this.getUpperState());
	}

	/**
	 * Restores every field to its declared default.
	 */
	protected State cleanup()
	{
		outer = null;
		stack.clear();
		propName = null;
		structClass = null;
		// depth must be back at 0, or the next property element would treat its fields as nested
		// children.
		depth = 0;
		return this;
	}
}
