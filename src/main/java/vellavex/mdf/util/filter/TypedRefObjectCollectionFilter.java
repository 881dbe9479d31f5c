package vellavex.mdf.util.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.jmi.reflect.RefObject;

/**
 * This implementation is a typed variant of the {@link RefObjectCollectionFilter}. It applies a given additional filter to the
 * RefObject collection and returns a collection of elements of type <code>T_TYPE</code>
 */
public class TypedRefObjectCollectionFilter<T_TYPE extends RefObject> extends RefObjectCollectionFilter {

    private Class<T_TYPE> elementType;

    public TypedRefObjectCollectionFilter(IFilterExtension pFilter, Collection<? extends RefObject> pElements, Class<T_TYPE> pType) {
        // Copied into a new list so later changes to the caller's collection do not affect
        // filtering.
        super(pFilter, copyToList(pElements));
        this.elementType = pType;
    }

    /**
     * Copies the given elements into a new list.
     */
    private static List<RefObject> copyToList(Collection<? extends RefObject> pElements) {
        List<RefObject> list = new ArrayList<RefObject>();
        for (RefObject element : pElements) {
            list.add(element);
        }
        return list;
    }

    /**
     * Returns a collection of filtered elements of type <code>T_TYPE</code> only
     */
    @SuppressWarnings("unchecked")
    public Collection<T_TYPE> getTypedFilteredElements() {
        List<T_TYPE> result = new ArrayList<T_TYPE>();
        // Runs the full filtering over all remaining source elements, then keeps only those of
        // elementType; others are silently dropped.
        for (RefObject object : this.getFilteredElements()) {
            if (elementType.isAssignableFrom(object.getClass())) {
                result.add((T_TYPE) object);
            }
        }
        return result;
    }

}
