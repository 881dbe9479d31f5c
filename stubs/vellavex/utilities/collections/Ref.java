// Stand-in for the outside library vellavex.utilities.collections (not served by any registry): Ref, written from its callers.
package vellavex.utilities.collections;

/**
 * A holder of one value, for passing a value out of an inner class or a called method.
 */
public class Ref<T> {

	private T value;

	public Ref() {
	}

	public Ref(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
