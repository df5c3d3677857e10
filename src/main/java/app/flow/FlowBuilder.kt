package app.flow

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

// Applies an edit to a mutable copy of the stored preferences and stores that copy
abstract class FlowBuilder {
    companion object {
        @JvmStatic
        suspend fun collectResult(f: DataStore<Preferences>, r: suspend (MutablePreferences) -> Unit): Preferences {
            return f.updateData { value ->
                val mutable = value.toMutablePreferences()
                r(mutable)
                mutable
            }
        }
    }
}
