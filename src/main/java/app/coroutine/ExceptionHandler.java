/*
 * Coroutine context element registered under the CoroutineExceptionHandler key. Its handler
 * ignores every uncaught exception passed to it, so such a failure is neither logged nor rethrown.
 */
package app.coroutine;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    private volatile Object _preHandler;

    public ExceptionHandler () {
        super(CoroutineExceptionHandler.Key);
        _preHandler = this;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        // Swallows the exception.
    }
}
