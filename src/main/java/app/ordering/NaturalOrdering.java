/*
 * A single shared comparator that orders Comparable values by compareTo and throws
 * NullPointerException through Guava's checkNotNull for a null argument. The Object overload casts
 * and delegates; reversed() returns the ReverseOrdering singleton, whose own reversed() leads back
 * here.
 */
package app.ordering;

import java.util.Comparator;

import com.google.common.base.Preconditions;

final class NaturalOrdering implements Comparator {
	public static final NaturalOrdering INSTANCE = new NaturalOrdering();

	private NaturalOrdering() {
	}

	public int compare(Comparable<Object> leftObject, Comparable<Object> rightObject) {
		Preconditions.checkNotNull(leftObject, "a");
		Preconditions.checkNotNull(rightObject, "b");
		return leftObject.compareTo(rightObject);
	}

	@Override
	@SuppressWarnings("unchecked")
	public int compare(Object leftObject, Object rightObject) {
		return compare((Comparable<Object>) leftObject, (Comparable<Object>) rightObject);
	}

	@Override
	public final Comparator<Comparable<Object>> reversed() {
		return ReverseOrdering.INSTANCE;
	}
}
