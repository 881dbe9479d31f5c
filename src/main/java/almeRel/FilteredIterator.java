/*
 * Walks a source iterator and yields only the elements the filter passes, casting each one to the
 * element type. hasNext() reads ahead into pending, and next() hands that element out first before
 * reading further from the source.
 */
package almeRel;

import com.elredor.generalStore.utilities.ICollectionFilter;

import java.util.Iterator;

public class FilteredIterator<T_Element> implements Iterator<T_Element> {

	private final Iterator<?> source;
	private Object pending = null;
	private final ICollectionFilter filter;
	private Class<T_Element> _type;

	public FilteredIterator(Class<T_Element> type, Iterator<?> source, ICollectionFilter filter) {
		this.source = source;
		this.filter = filter;

		_type = type;
	}

	@Override
	public boolean hasNext() {
		if (pending != null && filter.passes(pending)) {
			return true;
		}
		do {
			if (!source.hasNext())
				return false;
			pending = source.next();
		} while (!filter.passes(pending));
		return true;
	}

	@Override
	public T_Element next() {
		if (pending != null) {
			Object object = pending;
			pending = null;

			if (filter.passes(object)) {
				return _type.cast(object);
			}
		}
		while (source.hasNext()) {
			Object object = source.next();
			if (filter.passes(object)) {
				return _type.cast(object);
			}
		}
		// Reached when the source runs out without a passing element; null is returned rather than
		// an exception.
		return null;
	}

	@Override
	public void remove() {
		source.remove();
	}
}
