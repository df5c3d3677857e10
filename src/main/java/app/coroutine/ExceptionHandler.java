package app.coroutine;

import h9.g_2;

import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Coroutine exception handler that discards every exception it receives, so failures go
 * unreported.
 */
public final class ExceptionHandler extends h9.a_2 implements CoroutineExceptionHandler {

    private volatile Object _preHandler;

    public ExceptionHandler () {
        super(CoroutineExceptionHandler.k);
        _preHandler = this;
    }

    @Override
    public void F(g_2 gVar, Throwable th) {
        // Swallows the exception.
    }
}
