/*
 * Turns an RxJava Single upstream into a Subscriber that Observers can join.
 */
package app.update.rx;

import io.reactivex.Single;

public interface Operator {
    Subscriber apply(Single upstream);
}
