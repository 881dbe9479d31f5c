package almeRel;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jmi.model.AssociationEnd;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Utilities fuer Loeschungs-Checks
 *
 */
public class DeleteableChecks
{
    private static final String DOT = ".";
    private static final String DELETEABLE_TAG = "deleteable";

    /**
     * This is static and shared by every caller in the process, so changing it affects all later
     * checks.
     */
    private static boolean strictDeleteable = false;

	/**
	 * Testet ob die entsprechende Liste an Objekten geloescht werden darf.
	 * @param objectsToDelete
	 * @return true wenn alle Objekte geloescht werden duerfen
	 */
    public static boolean allDeleteable(List objectsToDelete)
    {
        // Stops at the first object that may not be deleted. An empty list gives true. Every
        // element must be an MDFObject.
        for (Iterator iterator = objectsToDelete.iterator(); iterator.hasNext();)
        {
            MDFObject current = (MDFObject) iterator.next();
			if(!isDeleteable(current))
			{
				return false;
			}
        }
        return true;
    }

	/**
	 * Prueft, ob ein Element loeschbar ist
	 * @param current
	 * @return true wenn das Element geloescht werden darf
	 */
    public static boolean isDeleteable(MDFObject current)
    {
        // An object that may not change can never be deleted, whatever its tag says.
        if(!current.refIsAllowedToChange())
        {
            return false;
        }
        // strikt: der Tag muss explizit true sein; sonst reicht, dass er nicht false ist
        if(strictDeleteable)
        {
            return TagUtil.isTagTrue(current, DELETEABLE_TAG);
        }
        else
        {
            return TagUtil.isTagEnabled(current, DELETEABLE_TAG);            
        }
    }
    

	/**
	 * <h1>Bitte nicht anfassen oder wissen was dies impliziert!</h1>
	 * Ein fehler in diesem Kontext, bewirkt ggf., dass unberechtigte Objekte geloescht werden duerfen!<br>
	 * <b>true</b>  => Sichere loeschung. aber es kann sein, dass berechtigte Objekte nicht geloescht werden duerfen
	 * <b>false</b> => Optimistische Loeschung. Es wird implizit angenommen, dass in den Zweigen eher geloescht werden darf,
	 * als das dies nicht der fall ist.
	 * @return
	 */
    public static boolean isStrictDeleteable()
    {
        return strictDeleteable;
    }

	/**
	 * <h1>Bitte nicht anfassen oder wissen was dies impliziert!</h1>
	 * Ein fehler in diesem Kontext, bewirkt ggf., dass unberechtigte Objekte geloescht werden duerfen!<br>
	 * <b>true</b>  => Sichere loeschung. aber es kann sein, dass berechtigte Objekte nicht geloescht werden duerfen
	 * <b>false</b> => Optimistische Loeschung. Es wird implizit angenommen, dass in den Zweigen eher geloescht werden darf,
	 * als das dies nicht der fall ist.
	 * @param strictDeleteable
	 */
    public static void setStrictDeleteable(boolean strictDeleteable)
    {
        DeleteableChecks.strictDeleteable = strictDeleteable;
    }


    /**
     * Entries are keyed only by the full name and are never removed. The instance matters only
     * when the name is seen for the first time.
     */
    private static Map<String, AssociationEnd> associationEndCache = new HashMap<String, AssociationEnd>();
    public static AssociationEnd getCachedAssociationEnd(String name, MDFObject instanceOfTheAssociation)
    {
    	AssociationEnd end = associationEndCache.get(name);
    	if(end == null)
    	{
    	  // Only the part after the last dot is looked up. A name without a dot is used whole,
    	  // because lastIndexOf then returns -1.
    	  end = MDFObjectUtil.getAssociationEnd(instanceOfTheAssociation, name.substring(name.lastIndexOf(DOT)+1));  		
    	  // A null result is stored too, but it counts as a miss, so the same name is looked up
    	  // again next time.
    	  associationEndCache.put(name, end);
    	}
    	return end;
    }
}
