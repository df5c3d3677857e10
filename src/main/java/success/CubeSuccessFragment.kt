package success

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.toio.android.update.R
import io.toio.android.update.domain.model.ToioType

/**
 * The screen shown when an update has succeeded. Back and Up are handled by the host.
 */
class CubeSuccessFragment : Fragment(R.layout.fragment_update_result) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val type = requireArguments().getSerializable(typeKey) as ToioType
        view.findViewById<ImageView>(R.id.update_result_image).setImageResource(
            when (type) {
                ToioType.CORE_CUBE -> R.drawable.ic_cube
                ToioType.CONSOLE -> R.drawable.ic_console
                ToioType.CARTRIDGE -> R.drawable.ic_cartridge
            }
        )
        view.findViewById<TextView>(R.id.update_result_text).setText(
            when (type) {
                ToioType.CORE_CUBE -> R.string.update_success_cube
                ToioType.CONSOLE -> R.string.update_success_console
                ToioType.CARTRIDGE -> R.string.update_success_cartridge
            }
        )
    }

    companion object {
        private const val typeKey = "UPDATE_RESULT_TYPE"

        fun newInstance(type: ToioType): CubeSuccessFragment {
            return CubeSuccessFragment().apply {
                arguments = Bundle().apply { putSerializable(typeKey, type) }
            }
        }
    }
}
