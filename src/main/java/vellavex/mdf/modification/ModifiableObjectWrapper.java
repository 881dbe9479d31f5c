/*
 * Pairs a featured model element, either an object or a class, with an optional attribute name so
 * that the pair can serve as a value key. Equality and hash code both combine the attribute name
 * and the wrapped element. The two-argument constructors bind an attribute, while the one-argument
 * ones leave the name null.
 */
package vellavex.mdf.modification;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFFeatured;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;

public class ModifiableObjectWrapper
{
    private MDFFeatured featured;
    private String _attributeName;

    // ===================================== constructors =============================================================

    public ModifiableObjectWrapper (MDFObject featured, String attributeName)
    {
        this.featured = featured;
        _attributeName = attributeName;
    }

    public ModifiableObjectWrapper (MDFObject featured)
    {
        this.featured = featured;
        _attributeName = null;
    }

    public ModifiableObjectWrapper (MDFClass featured)
    {
        this.featured = featured;
        _attributeName = null;
    }

    public ModifiableObjectWrapper (MDFClass featured, String attributeName)
    {
        this.featured = featured;
        _attributeName = attributeName;
    }

    // ===================================== instance methods =========================================================

    public String getAttributeName ()
    {
        return _attributeName;
    }

    public MDFFeatured getMdfFeatured ()
    {
        return featured;
    }

    @Override
    public boolean equals (Object obj)
    {
        if (obj instanceof ModifiableObjectWrapper)
        {
            if (this == obj)
            {
                return true;
            }
            ModifiableObjectWrapper other = (ModifiableObjectWrapper) obj;
            // Attribute names must both be null or be equal strings; when the wrapped element is
            // null, the identity check above is the only way to return true, so such a wrapper
            // equals only itself.
            if ((_attributeName == null && other.getAttributeName() == null)
                    || (_attributeName != null && _attributeName.equals(other.getAttributeName())))
            {
                if (featured != null)
                {
                    return featured.equals(other.getMdfFeatured());
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode ()
    {
        final int prime = 31;
        int result = 1;
        // Null parts are skipped rather than mixed in as zero; with a null name the result is 31 *
        // 1 + featured.hashCode(). Wrappers that are equal still hash alike, because equality
        // needs equal names and equal elements.
        if (_attributeName != null)
        {
            result = prime * result + _attributeName.hashCode();
        }
        if (featured != null)
        {
            result = prime * result + featured.hashCode();
        }
        return result;
    }

    public MDFOutermostPackage getOutermostPackage ()
    {
        // Needs a non-null wrapped element, since the call is made on it directly.
        return featured.mdfGetOutermostPackage();
    }
}
