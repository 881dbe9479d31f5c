package ru.jallezo.mdf.impl.xmi;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.XMI11ReaderSAX2;

/**
 * Reads the content of an object element. Each child element names a property as
 * "Class.property"; the reader's createStateByName pushes the state that reads it. Children that
 * name no known property (and XMI.extension elements) are skipped with all their content. At the
 * end of the object element the object is handed to an enclosing content state, if any.
 */
public class XMIElementState extends State
{
	//============== attributes ===============================
	/** The object read by this state. */
	public MDFObject element = null;
	/** Depth inside a skipped child element; 0 when not skipping. */
	private int skipDepth = 0;

	//============== construction =============================
	public XMIElementState(XMI11ReaderSAX2 sax)
	{
		super(sax);
	}

	//============== start element ============================
	public void startElement(String nsURI, String localName, String qName, Attributes atts) throws SAXException
	{
		// Inside a skipped child, only the nesting depth is counted until it closes.
		if (skipDepth > 0)
		{
			skipDepth++;
			return;
		}
		// A property name needs a dot after its first character. Names such as "XMI.extension" are
		// never taken as properties.
		if (localName.indexOf('.') > 0 && !localName.startsWith("XMI."))
		{
			// createStateByName does nothing for an unknown property, so an unchanged current
			// state means the child must be skipped.
			State before = sax2.getState();
			sax2.createStateByName(nsURI, localName, atts);
			if (sax2.getState() != before)
			{
				return;
			}
		}
		// not a known property of this element
		skipDepth = 1;
	}

	//============== end element ==============================
	public void endElement(String nsURI, String localName, String qName) throws SAXException
	{
		// Each end of a skipped nested element lowers the depth. Only when it is 0 does the end
		// belong to the object element.
		if (skipDepth > 0)
		{
			skipDepth--;
			return;
		}
		// the end of the object element itself
		if (outer instanceof XMIElementContentState)
		{
			((XMIElementContentState) outer).add2ContentCol(element);
		}
		// The object is handed to the content state before pop() releases this state to the
		// reader's pool.
		pop();
		// getUpperState() still works here because the pooled state keeps outer until it is
		// reused.
		sax2.setState(this.getUpperState());
	}

	/**
	 * Restores every field to its declared default, for reuse by the reader.
	 */
	public State cleanup()
	{
		// This is the same reset State.cleanup() does, plus element and skipDepth.
		outer = null;
		stack.clear();
		element = null;
		skipDepth = 0;
		return this;
	}
}
