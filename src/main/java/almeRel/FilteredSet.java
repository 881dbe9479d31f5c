/*
 * A Set view with the same filtering and element conversion as FilteredCollection, over a delegate
 * set.
 */
package almeRel;

import com.elredor.generalStore.utilities.ICollectionFilter;

import java.util.Set;

public class FilteredSet<T_Element,T_Inner> extends FilteredCollection<T_Element,T_Inner> implements Set<T_Element>{

	public FilteredSet(Class<T_Element> elementType,Class<T_Inner> innerType,Set<T_Inner> delegateSet, ICollectionFilter filter) {	
		super(elementType,innerType,delegateSet,filter);		
	}	
}
