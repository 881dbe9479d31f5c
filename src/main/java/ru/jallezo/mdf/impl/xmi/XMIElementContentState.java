package ru.jallezo.mdf.impl.xmi;

import ru.jallezo.mdf.impl.XMI11ReaderSAX2;

/**
 * Base of the states that read the content of a property element whose child elements are objects:
 * each child object is read by an {@link XMIElementState} pushed on this state, which hands the
 * finished object to {@link #add2ContentCol(Object)}. The subclass assigns the collected values to
 * the property of the enclosing element when the property element ends.
 */
public abstract class XMIElementContentState extends State
{
	//============== construction =============================
	public XMIElementContentState(XMI11ReaderSAX2 sax)
	{
		// A child XMIElementState calls add2ContentCol before it pops, while this state is still
		// its outer state.
		super(sax);
	}
	public XMIElementContentState()
	{
		super();
	}

	/**
	 * Takes a value read from a child element.
	 */
	public abstract void add2ContentCol(Object value);
}
