/*
 * Gathers the values of a property written as nested elements and stores them on the owning object
 * when the property element ends. Each child start event creates an MDFObject, registers it under
 * its xmi.id, applies its attributes and opens an element state for it. Values reach contentValues
 * through add2ContentCol. On the end event commitValues writes the collection in the shape colKind
 * selects, and then the state pops back to its upper state.
 */
package ru.jallezo.mdf.impl.xmi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.XMI11ReaderSAX2;

public class XMIAttrAsElemState extends XMIElementContentState
{
	//=============== attributes ======================
	private String propName = null;
	/**
	 * In commitValues, 0 and 3 store the collected list, 1 a set without duplicates and 2 only the
	 * first value; any other value stores nothing.
	 */
	public int colKind = 0;
	private Collection contentValues = new ArrayList();
	
	//============= construction =======================
	public void setColKind(int colKind)
	{
		this.colKind = colKind;
	}
	public void setPropName(String propName)
	{
		this.propName = propName;
	}
	public XMIAttrAsElemState(XMI11ReaderSAX2 sax)
	{
		super(sax);
	}
	public XMIAttrAsElemState()
	{
		super();
	}
	
	//============= add2ContentCol =======================
	public void add2ContentCol(Object value)
	{
		contentValues.add(value);
	}
	
	//============= start element ======================
	public void startElement(String nsURI, String localName, String qName, Attributes atts)
		throws SAXException
	{
		XMIElementState prevState = (XMIElementState) outer;
		{
			MDFObject mdfobj = sax2.createMDFObject(nsURI, localName);
			// createMDFObject may return null; such a child gets no registration, attributes or
			// element state.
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
		XMIElementState prevState = (XMIElementState) outer;
		{
			commitValues();
			pop();
			sax2.setState(this.getUpperState());
		}
	}
	//================ commit values ===================
	private void commitValues()
	{
		// Values are written only when the enclosing state is an XMIElementState, whose element
		// owns the property.
		if (outer instanceof XMIElementState)
		{
			XMIElementState prevState = (XMIElementState) outer;
			MDFObject mdfobj = prevState.element;
			switch (colKind)
			{
				case 0 :
					mdfobj.mdfSetValue(propName, contentValues);
					break;
				case 1 :
					// The HashSet drops equal values and loses arrival order, e.g. [a, b, a]
					// becomes {a, b}.
					Collection uniqueValues = new HashSet(contentValues);
					mdfobj.mdfSetValue(propName, uniqueValues);
					break;
				case 2 :
				{
					// Needs at least one collected value; with none, get(0) throws
					// IndexOutOfBoundsException.
					Object value = ((List) contentValues).get(0);
					mdfobj.mdfSetValue(propName, value);
				}
					break;
				case 3 :
					mdfobj.mdfSetValue(propName, contentValues);
					break;
			}
		}
	}
	protected State cleanup()
	{
		outer = null;
		stack.clear();
		colKind = 0;
		// Clearing the list empties it before the next property is read.
		contentValues.clear();
		propName = null;
		return this;
	}
}
