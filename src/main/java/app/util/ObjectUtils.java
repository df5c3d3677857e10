/*
 * Static helpers for three-way comparison, null-tolerant equality and argument checks that throw
 * on null or non-positive values. DEFAULT_EQUIVALENCE wraps equal as an RxJava BiPredicate, so two
 * nulls match.
 */
package app.util;

import io.reactivex.functions.BiPredicate;

public abstract class ObjectUtils {

  static final BiPredicate DEFAULT_EQUIVALENCE = new DefaultEquivalence();

  public static int compareInt(int i1, int i2) {
    return i1 < i2 ? -1 : i1 > i2 ? 1 : 0;
  }

  public static int compareLong(long l1, long l2) {
    return l1 < l2 ? -1 : l1 > l2 ? 1 : 0;
  }

  public static boolean equal(Object a, Object b) {

    if (a == b)
      return true;

    // Reached only when a and b are not the same reference, so a null a never matches a non-null
    // b.
    if (a == null)
      return false;

    return a.equals(b);
  }

  public static BiPredicate getEquivalence() {

    return DEFAULT_EQUIVALENCE;
  }

  public static Object checkNotNull(Object obj, String message) {

    if (obj == null) {
      throw new NullPointerException(message);
    }

    return obj;
  }

  public static int checkPositive(int number, String message) {

    // Zero is rejected too: checkPositive(0, "count") throws with the message "count > 0 required
    // but it was 0".
    if (number <= 0) {
      throw new IllegalArgumentException(message + " > 0 required but it was " + number);
    }

    return number;
  }

  static final class DefaultEquivalence
      implements BiPredicate {

    @Override
    public boolean test(Object obj, Object other) {
      return ObjectUtils.equal(obj, other);
    }
  }
}
