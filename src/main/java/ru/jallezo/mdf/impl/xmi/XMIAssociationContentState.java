/*
 * Turns an XMI association element into an association setting, driven by the SAX events forwarded
 * to it. The first start event hands the element's attributes to
 * sax2.processAssociationAttributes. If that call returns false, the two nested role elements are
 * read instead. Each role gives a role name and the idref of its child, and the end of the
 * association element submits both as attributes. The type field steps through the constants below
 * on each start and end event; it must be PRE_START when the first event arrives, as the field
 * default and cleanup both leave it.
 */
package ru.jallezo.mdf.impl.xmi;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.jallezo.mdf.impl.XMI11ReaderSAX2;

public class XMIAssociationContentState extends State
{
	//==================== attributes ================
	//parameters
	public Class cls = null;
	public int type = -1;
	//collected role names and idrefs
	private String firstIdRef = null;
	private String firstRoleName = null;
	private String secondIdRef = null;
	private String secondRoleName = null;
	/**
	 * Result of processAssociationAttributes on the association element; true skips the attribute
	 * call built from the role elements at the end.
	 */
	private boolean attrsProcessed = false;
	//stack positions 
	public final static int PRE_START = -1;
	public final static int ASC_STATE = 0;
	public final static int FIRST_ROLE_STATE = 1;
	public final static int SECOND_ROLE_STATE = 2;
	public final static int BETWEEN_IDREFS_STATE = 3;
	public final static int FIRST_IDREF_STATE = 4;
	public final static int SECOND_IDREF_STATE = 5;
	//=============== construction ===================
	public XMIAssociationContentState(XMI11ReaderSAX2 sax)
	{
		super(sax);
	}
	public XMIAssociationContentState()
	{
		super();
	}
	//=============== start element ==================
	public void startElement(String nsURI, String localName, String qName, Attributes atts) throws SAXException
	{
		switch (type)
		{
			case PRE_START :
				// The first event is the association element itself, so its attributes go straight
				// to the reader.
				attrsProcessed = sax2.processAssociationAttributes(atts, cls);
				type = ASC_STATE;
				break;
			case ASC_STATE :
				type = FIRST_ROLE_STATE;
				// The role name is the part of qName after the first dot, e.g. "A_owner.owner"
				// gives "owner"; without a dot indexOf returns -1 and the whole qName is kept.
				firstRoleName = qName.substring(qName.indexOf('.') + 1);
				break;
			case FIRST_ROLE_STATE :
				type = FIRST_IDREF_STATE;
				// The idref is looked up by empty namespace URI and local name xmi.idref.
				firstIdRef = atts.getValue("", "xmi.idref");
				break;
			case BETWEEN_IDREFS_STATE :
				type = SECOND_ROLE_STATE;
				secondRoleName = qName.substring(qName.indexOf('.') + 1);
				break;
			case SECOND_ROLE_STATE :
				type = SECOND_IDREF_STATE;
				secondIdRef = atts.getValue("", "xmi.idref");
				break;
		}
	}
	//=============== end element ======================
	public void endElement(String nsURI, String localName, String qName) throws SAXException
	{
		switch (type)
		{
			case ASC_STATE :
			{
				// Builds one CDATA attribute per role, named by the role and valued by its idref,
				// and runs it through the same attribute processing.
				if (!attrsProcessed)
				{
					AttributesImpl asettings = new AttributesImpl();
					asettings.addAttribute("", firstRoleName, firstRoleName, "CDATA", firstIdRef);
					asettings.addAttribute("", secondRoleName, secondRoleName, "CDATA", secondIdRef);
					sax2.processAssociationAttributes(asettings, cls);
				}
				// Pops before restoring the upper state, so the reader resumes with the state that
				// was active before the association.
				pop();
				sax2.setState(this.getUpperState());
			}
				break;
			case SECOND_IDREF_STATE :
				type = SECOND_ROLE_STATE;
				break;
			case FIRST_IDREF_STATE :
				type = FIRST_ROLE_STATE;
				break;
			case SECOND_ROLE_STATE :
			{
				type = ASC_STATE;
			}
				break;
			case FIRST_ROLE_STATE :
				// The first role has closed; the next start event begins the second role.
				type = BETWEEN_IDREFS_STATE;
		}
	}
	protected State cleanup()
	{
		// Returns every field to its initial value, with type back to PRE_START, and returns this
		// instance.
		outer = null;
		stack.clear();
		cls = null;
		attrsProcessed = false;
		type = -1;
		firstIdRef = null;		
		secondIdRef = null;
		firstRoleName = null;
		secondRoleName = null;
		return this;
	}
}
