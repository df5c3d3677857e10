/*
 * Reuses UpdateResultFragment with the failure strings for cube, console and cartridge.
 * newInstance sets the type on the fragment before returning it.
 */
package error

import io.toio.android.update.R
import io.toio.android.update.domain.model.ToioType
import success.UpdateResultFragment

/**
 * The screen shown when an update has failed.
 */
class CubeErrorFragment : UpdateResultFragment(
    R.string.update_failure_cube, R.string.update_failure_console, R.string.update_failure_cartridge
) {
    companion object {
        fun newInstance(type: ToioType) = CubeErrorFragment().apply { setType(type) }
    }
}
