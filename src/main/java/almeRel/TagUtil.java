package almeRel;

import java.util.Iterator;
import java.util.List;

import javax.jmi.model.MofClass;
import javax.jmi.model.Tag;
import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFTag;

/**
 * Tags are read from the object's MOF class, so every instance of one class gives the same
 * answers.
 */
public class TagUtil
{
    private static final String TRUE = "true";

    private static final String FALSE = "false";


    /**
     * Liefert false nur, wenn der Tag gesetzt ist und false ist
     * @param refObject
     * @param tagName
     * @return boolean
     */
    public static boolean isTagEnabled(RefObject refObject, String tagName)
    {
        // Only the first matching tag that has values decides the answer. A matching tag with no
        // values is skipped.
        for (Iterator iter = getTags(refObject).iterator(); iter.hasNext();)
        {
            Tag tag = (Tag) iter.next();
            if(tag.getTagId().equals(tagName))
            {
                List values = tag.getValues();
                if (!values.isEmpty())
                {
                    // Any first value other than the text false, including one written in a
                    // different case, counts as enabled.
                    if(values.get(0).equals(FALSE))
                    {
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                }
            }
        }
        // With no matching tag, or only tags without values, the answer is true. This is the
        // permissive default.
        return true;
    }

    /**
     * Liefert true, wenn der Tag gesetzt ist UND true ist
     * @param refObject
     * @param tagName
     * @return boolean
     */
    public static boolean isTagTrue(RefObject refObject, String tagName)
    {
        for (Iterator iter = getTags(refObject).iterator(); iter.hasNext();)
        {
            Tag tag = (Tag) iter.next();
            if(tag.getTagId().equals(tagName))
            {
                List values = tag.getValues();
                if (!values.isEmpty())
                {
                    // Only the exact text true counts. Any other value gives false.
                    if(values.get(0).equals(TRUE))
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isChildAlwaysMoveable(RefObject refObject)
    {
    	// The tag is read from the parent's class, not from the object itself. An object with no
    	// parent is never always moveable.
    	RefObject myParent = refObject.refImmediateComposite();
    	if(myParent != null)
    	{
    		for (Iterator iter = getTags(myParent).iterator(); iter.hasNext();)
    		{
    			Tag tag = (Tag) iter.next();
    			if(MDFTag.CHILDREN_ALWAYS_MOVEABLE.getTagName().equals(tag.getTagId()))
    			{
    				List values = tag.getValues();
    				if (!values.isEmpty())
    				{
    					if(values.get(0).equals(TRUE))
    					{
    						return true;
    					}
    					else
    					{
    						return false;
    					}
    				}
    			}
    		}
    		return false;
    	}
    	return false;
    }

    /**
     * Liefert die Tags der MOF-Klasse eines Objekts
     * @param refObject
     * @return Tags
     */
    public static List<Tag> getTags(RefObject refObject)
    {
        // Aus der ref Instanz wird die Class bestimmt
        MofClass mofClass = (MofClass)refObject.refMetaObject();
        // und deren Tags geliefert
        return mofClass.getTag();
    }

}
