// Stand-in for the outside library vellavex.utilities.collections (not served by any registry): Triple, written from its callers.
package vellavex.utilities.collections;

import java.util.Objects;

/**
 * Three values; triples with equal values are equal.
 */
public class Triple<T_Value1, T_Value2, T_Value3> {

	private final T_Value1 value1;
	private final T_Value2 value2;
	private final T_Value3 value3;

	public Triple(T_Value1 value1, T_Value2 value2, T_Value3 value3) {
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Triple)) {
			return false;
		}
		Triple<?, ?, ?> other = (Triple<?, ?, ?>) obj;
		return Objects.equals(value1, other.value1) && Objects.equals(value2, other.value2) && Objects.equals(value3, other.value3);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value1, value2, value3);
	}

	@Override
	public String toString() {
		return "(" + value1 + ", " + value2 + ", " + value3 + ")";
	}
}
