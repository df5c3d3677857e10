/*
 * Each subclass passes three string ids. setType stores the type in the arguments, and
 * onViewCreated reads it back to choose the image and the text, so the choice survives the
 * fragment being recreated.
 */
package success

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.toio.android.update.R
import io.toio.android.update.domain.model.ToioType

/**
 * An update's end screen: the image of the updated type and the line for it (cube, console,
 * cartridge). Back and Up are handled by the host.
 */
abstract class UpdateResultFragment(private val cubeText: Int, private val consoleText: Int, private val cartridgeText: Int) :
    Fragment(R.layout.fragment_update_result) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fails here when setType was never called, because there are no arguments or the type is
        // missing.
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
                ToioType.CORE_CUBE -> cubeText
                ToioType.CONSOLE -> consoleText
                ToioType.CARTRIDGE -> cartridgeText
            }
        )
    }

    protected fun setType(type: ToioType) {
        // Replaces any earlier arguments. They must be set before the fragment is added to its
        // host.
        arguments = Bundle().apply { putSerializable(typeKey, type) }
    }

    private companion object {
        const val typeKey = "UPDATE_RESULT_TYPE"
    }
}
