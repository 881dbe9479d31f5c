package vellavex.mdf.modelcompare.module.nameidentity;

import vellavex.mdf.modelcompare.helper.CompareLoggingProviderProvider;
import vellavex.mdf.modelcompare.helper.ICompareEnvironment;
import vellavex.mdf.modelcompare.helper.ICompareLoggingProvider;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Vergleicht beliebige Attribute eines MDFObjects
 * Es kann auch ein von MDFObject abgeleitetes Objekt übergeben werden,
 * welches das gewünschte Attribut hat. 
 *
 */
public class AttributeBlock extends AbstractNameIdentityFunctionBlock 
{
  protected String _attributeName;
  /**
   * @param compareEnvironment
   * @param attributeName Zu prüfendes Attributname
   */
  public AttributeBlock(ICompareEnvironment compareEnvironment, String attributeName) 
  {
      super(compareEnvironment);
      _attributeName =  attributeName;
  }

  public boolean isIdentical(MDFObject model1Object, MDFObject model2Object) 
  {
	  Object model1ContextName = null, model2ContextName = null;
	  // the object whose attribute is being read, for the log entry
	  MDFObject currentObject = model1Object;
	  try {
		  model1ContextName = getAttributeValueForArtifact(model1Object);
		  currentObject = model2Object;
		  model2ContextName = getAttributeValueForArtifact(model2Object);
	  } catch (IllegalArgumentException e) {
		  ICompareLoggingProvider service = CompareLoggingProviderProvider.getCompareLoggingService();
		  if(service != null)
		  {
			  service.addLoggingEntry(null, Messages.getString("AttributeBlock.attributeNotDefined", this._attributeName, currentObject.refMetaObject()), null);//$NON-NLS-1$
		  }
		  return false; // von vornherrein nicht gültig
	  }catch (CheckedIllegalAttributeException e) {
		  return false; // von vornherrein nicht gültig
	}
	// Two missing values count as equal.
	if(model1ContextName == null && model2ContextName == null)
	{
		return true;
	}
	// Null on only the first side gives false; null on only the second side gives false through
	// equals.
	if(model1ContextName == null)
	{
		return false;
	}
	if(model1ContextName.equals(model2ContextName))
		return true;
	return false;
  }
  
  protected Object getAttributeValueForArtifact(MDFObject mdfObject)  throws CheckedIllegalAttributeException
  {
	  return mdfObject.refGetValue(this._attributeName);
  }
  
  public static class CheckedIllegalAttributeException extends Exception
  {
	private static final long serialVersionUID = 5848632675254852704L;
	public CheckedIllegalAttributeException(IllegalArgumentException cause) {
		  super(cause);
	  }
  }
}
