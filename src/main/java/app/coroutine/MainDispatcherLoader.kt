/*
 * Creates a coroutine dispatcher bound to the main thread's Looper when the object is first
 * initialized. createMainHandler returns either an asynchronous Handler, obtained by reflection,
 * or a plain one; mainDispatcher requests the asynchronous form and wraps it.
 */
package app.coroutine

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object MainDispatcherLoader {
    @Volatile
    private var choreographer: Choreographer? = null

    @JvmStatic
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun createMainHandler(looper: Looper, asyncHandler: Boolean): Handler {
        // Messages from an async Handler are not held back by synchronization barriers, unlike
        // those of a plain Handler.
        if (asyncHandler) {
            // Handler.createAsync is looked up reflectively; failures propagate to the caller
            val method: Method = Handler::class.java.getDeclaredMethod(
                "createAsync", Looper::class.java
            )
            return method.invoke(null, looper) as Handler
        }
        return Handler(looper)
    }

    // Null when the main-thread handler could not be created
    @JvmField
    val mainDispatcher: HandlerDispatcher? = try {
        createMainHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
    } catch (e: Throwable) {
        null
    }
}
