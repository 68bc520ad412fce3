/*
 * A single shared comparator that swaps the arguments of compareTo: comparing 1 with 2 gives a
 * positive result, so 2 sorts first. Null arguments throw NullPointerException through
 * checkNotNull, and reversed() returns the NaturalOrdering singleton.
 */
package app.ordering;

import java.util.Comparator;

import com.google.common.base.Preconditions;

final class ReverseOrdering implements Comparator {
	public static final ReverseOrdering INSTANCE = new ReverseOrdering();

	private ReverseOrdering() {
	}

	public int compare(Comparable<Object> leftObject, Comparable<Object> rightObject) {
		Preconditions.checkNotNull(leftObject, "a");
		Preconditions.checkNotNull(rightObject, "b");
		return rightObject.compareTo(leftObject);
	}

	@Override
	@SuppressWarnings("unchecked")
	public int compare(Object leftObject, Object rightObject) {
		return compare((Comparable<Object>) leftObject, (Comparable<Object>) rightObject);
	}

	@Override
	public final Comparator<Comparable<Object>> reversed() {
		return NaturalOrdering.INSTANCE;
	}
}
