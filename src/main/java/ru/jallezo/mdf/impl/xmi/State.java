package ru.jallezo.mdf.impl.xmi;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.XMI11ReaderSAX2;

/**
 * Base of the states of the SAX based XMI reader. The reader hands each SAX event to its current
 * state. A state that meets an element it delegates creates a child state, which records this
 * state as its outer state and is pushed on this state's stack, and makes it the current state.
 * When the child has read its element it calls pop(): a state with children on its stack releases
 * the last of them to the reader, a state without children passes the pop on to its outer state,
 * which so releases it. The child then makes its outer state (getUpperState) current again.
 */
public abstract class State
{
	//============== attributes ===============================
	/** The reader that drives this state. */
	protected XMI11ReaderSAX2 sax2 = null;
	/** The state this state was created by, which becomes current again when it is done. */
	public State outer = null;
	/** The child states created by this state that are not released yet, last one on top. */
	protected List stack = new ArrayList();

	//============== construction =============================
	public State(XMI11ReaderSAX2 sax)
	{
		// The reader receives every state this state releases on pop().
		this.sax2 = sax;
	}
	public State()
	{
		super();
	}

	//============== SAX events ===============================
	public abstract void startElement(String nsURI, String localName, String qName, Attributes atts) throws SAXException;

	public abstract void endElement(String nsURI, String localName, String qName) throws SAXException;

	/**
	 * Text is ignored unless the state reads a value.
	 */
	public void characters(char ch[], int start, int length) throws SAXException
	{
	}

	//============== stack ====================================
	/**
	 * Makes child a child of this state: child.outer is this state, and child is on top of this
	 * state's stack.
	 */
	public void push(State child)
	{
		// child.outer is set before the child is made current, so getUpperState() is valid for as
		// long as the child runs.
		child.outer = this;
		stack.add(child);
	}

	/**
	 * Releases the last child on this state's stack to the reader or, with none, has the outer
	 * state release this one.
	 */
	public void pop()
	{
		// A finishing state normally has an empty stack, so its pop() reaches the outer state.
		// That state then removes its last child, which is assumed to be the caller.
		if (stack.size() != 0)
		{
			State state = (State) stack.remove(stack.size() - 1);
			// The reader pools element states. Other states are dropped.
			sax2.releaseState(state);
		}
		else if (outer != null)
		{
			outer.pop();
		}
	}

	/**
	 * The state that becomes current when this one is done.
	 */
	public State getUpperState()
	{
		// The released state still answers after pop(), because cleanup() runs only when the state
		// is reused.
		return outer;
	}

	/**
	 * Registers an object read from the document under its xmi.id (which may be null), so that
	 * references to it can be resolved.
	 */
	protected void putElement(MDFObject mdfobj, String xmiId)
	{
		sax2.putElement(mdfobj, xmiId);
	}

	/**
	 * Restores the state for reuse: no outer state and an empty stack. Subclasses reset their own
	 * fields as well.
	 */
	protected State cleanup()
	{
		// Subclasses that override cleanup() must reset outer and stack as well.
		outer = null;
		stack.clear();
		return this;
	}
}
