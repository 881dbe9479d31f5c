/*
 * Collects the objects nested inside a composition property element and stores them on the owning
 * object when that element ends. Each child start creates an MDFObject, registers it by xmi.id,
 * applies its attributes and opens an element state for it. add2ContentCol gathers values, and
 * commitValues stores them according to colKind before the state pops. Here pop hands a state from
 * this state's own stack back to the reader, instead of always popping the outer state.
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

public class XMICompositionState extends XMIElementContentState
{
	//=============== attributes ======================
	private String propName = null;
	/**
	 * Starts at -1, which matches no case in commitValues, so setColKind must be called before
	 * anything is stored.
	 */
	public int colKind = -1;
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
	public XMICompositionState(XMI11ReaderSAX2 sax)
	{
		super(sax);
	}
	public XMICompositionState()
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
		MDFObject mdfobj = sax2.createMDFObject(nsURI, localName);
		if (mdfobj != null)
		{
			String xmiId = atts.getValue("xmi.id");
			putElement(mdfobj, xmiId);
			sax2.processElementAttributes(mdfobj, atts);
			sax2.createElementState(mdfobj);
		}
	}
	//============ end element =========================
	public void endElement(String nsURI, String localName, String qName) throws SAXException
	{	
		commitValues();
		pop();
		sax2.setState(this.getUpperState());
	}
	//================ commit values ===================
	private void commitValues()
	{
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
					// Replaces contentValues with a HashSet, so duplicates are dropped and the
					// field holds a set, not a List, from then on.
					contentValues = new HashSet(contentValues);
					mdfobj.mdfSetValue(propName, contentValues);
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
	public void pop()
	{
		// Takes the most recently pushed state and passes it to sax2.insertElementState, which
		// requires it to be an XMIElementState; with an empty stack the pop goes to the outer
		// state.
		if (stack.size() != 0)
		{
			State state = (State) stack.remove(stack.size() - 1);
			sax2.insertElementState((XMIElementState) state);
		}
		else
		{
			outer.pop();
		}
	}
}
