/*
 * Wraps another preferences DataStore. Reads pass straight to the delegate's data flow, while
 * updateData runs the caller's transform inside the delegate's update and freezes the result
 * before it is stored. The suppression permits calling the internal freeze.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow

// Forwards to the delegate store and freezes every transformed result before it is stored
class DelegatingFlow(private val delegate: DataStore<Preferences>) : DataStore<Preferences> {
    override suspend fun updateData(transform: suspend (t: Preferences) -> Preferences): Preferences {
        return delegate.updateData { value ->
            val transformed = transform(value)
            (transformed as MutablePreferences).freeze()
            transformed
        }
    }

    override val data: Flow<Preferences>
        get() = delegate.data
}
