/*
 * Declares a map contract keyed by MDFObject: lookup, insertion and removal, paired silentPut and
 * silentRemove variants, key and entry set views, and a default value that can be set and reset.
 */
package ru.jallezo.mdf.ext;

import java.util.Set;

public interface MDFVolatileMap 
{

	public Object get( MDFObject key );
	public Object put( MDFObject key, Object value );
	public Object remove( MDFObject key );
	public Object silentPut( MDFObject key, Object value );
	public Object silentRemove( MDFObject key );
	void clear();
	public int size();
	public boolean isEmpty();
	public boolean containsKey( MDFObject key );
	public Set entrySet();
	public Set keySet();
	public void setDefaultValue( Object value );
	public void resetDefaultValue();
}
