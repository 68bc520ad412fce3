/*
 * Static ordering helpers: compareNullsFirst puts null before any value and otherwise calls
 * compareTo; naturalOrder returns the shared NaturalOrdering singleton cast to Comparator<T>.
 */
package app.ordering;

import java.util.Comparator;

class Comparables {
	@SuppressWarnings("unchecked")
	public static <T extends Comparable<?>>
	int compareNullsFirst(T compareA, T compareB) {
		// The identity check also makes two nulls compare equal.
		if (compareA == compareB) {
			return 0;
		} else if (compareA == null) {
			return -1;
		} else if (compareB == null) {
			return 1;
		} else {
			return ((Comparable<Object>) compareA).compareTo(compareB);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Comparable<? super T>> Comparator<T> naturalOrder() {
		return (Comparator<T>) NaturalOrdering.INSTANCE;
	}
}
