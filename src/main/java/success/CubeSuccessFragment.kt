package success

import io.toio.android.update.R
import io.toio.android.update.domain.model.ToioType

/**
 * The screen shown when an update has succeeded.
 */
class CubeSuccessFragment : UpdateResultFragment(
    R.string.update_success_cube, R.string.update_success_console, R.string.update_success_cartridge
) {
    companion object {
        fun newInstance(type: ToioType) = CubeSuccessFragment().apply { setType(type) }
    }
}
