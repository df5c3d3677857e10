/*
 * Base for Maybe operators that keep the upstream MaybeSource they subscribe to.
 */
package rx.operators;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;

abstract class MaybeOperator extends Maybe {

    protected final MaybeSource source;

    MaybeOperator(MaybeSource source) {
        this.source = source;
    }
}
