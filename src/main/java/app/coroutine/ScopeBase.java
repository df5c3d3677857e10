/*
 * Abstract main-thread coroutine dispatcher that also supports delays. The public constructor
 * ignores its marker argument and delegates to the private one.
 */
package app.coroutine;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ScopeBase extends MainCoroutineDispatcher implements Delay {
    public ScopeBase(DefaultConstructorMarker exceptionHandler) {
        this();
    }

    private ScopeBase() {}
}
