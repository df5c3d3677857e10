/*
 * Builds coroutines from suspending functions with a receiver, without going through a dispatcher
 * or interceptor. Compiled suspend lambdas are asked to copy themselves, while any other suspend
 * function is wrapped in a small two-state continuation. That wrapper calls the function on its
 * first resume and passes the function's result on at the second resume. The file-level
 * suppressions let it extend and call the standard library's internal continuation classes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Creates a coroutine from this suspending function with [receiver] and [completion] without intercepting it.
 * The coroutine does not run until it is resumed.
 */
@Suppress("UNCHECKED_CAST")
fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    // The continuation returned by the creation probe, not the original completion, is the one the
    // new coroutine reports its result to.
    val probeCompletion = probeCoroutineCreated(completion)
    // Compiled suspend lambdas extend BaseContinuationImpl, so create returns a fresh instance
    // bound to this receiver and completion.
    return if (this is BaseContinuationImpl)
        this.create(receiver, probeCompletion)
    else {
        // The completion's context decides the wrapper: an empty context gets a restricted
        // continuation, and any other context gets an ordinary one.
        val context = probeCompletion.context
        // without a context only restricted suspension is possible
        if (context === EmptyCoroutineContext)
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                // 0 means the function has not started, 1 means it is suspended and waiting for
                // its result, and 2 means it has finished.
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            // The first resume rethrows its failure here, so the function body
                            // never starts when the coroutine is resumed with an exception.
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            // The second resume carries the function's own result after it
                            // suspended, so it is returned or rethrown unchanged. A third resume
                            // reaches the error branch.
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        else
            object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            // Same state machine as the restricted wrapper above, but it keeps the
                            // completion's context.
                            label = 1
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
    }
}

/**
 * Returns the intercepted continuation of a [ContinuationImpl], or this continuation otherwise.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Continuation<T>.unintercepted(): Continuation<T> =
    ((this as? ContinuationImpl)?.intercepted() ?: this) as Continuation<T>
