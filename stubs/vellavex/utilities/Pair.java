// Stand-in for the outside library vellavex.utilities (not served by any registry): Pair, written from its callers.
package vellavex.utilities;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two values; pairs with equal values are equal.
 */
public class Pair<T_Value1, T_Value2> implements Serializable {

	private static final long serialVersionUID = 1L;

	private T_Value1 value1;
	private T_Value2 value2;

	public Pair() {
	}

	public Pair(T_Value1 value1, T_Value2 value2) {
		this.value1 = value1;
		this.value2 = value2;
	}

	public T_Value1 getValue1() {
		return value1;
	}

	public void setValue1(T_Value1 value1) {
		this.value1 = value1;
	}

	public T_Value2 getValue2() {
		return value2;
	}

	public void setValue2(T_Value2 value2) {
		this.value2 = value2;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return Objects.equals(value1, other.value1) && Objects.equals(value2, other.value2);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value1, value2);
	}

	@Override
	public String toString() {
		return "(" + value1 + ", " + value2 + ")";
	}
}
