/*
 * Binds each FirmwareTargetItem in the list to a row view showing its icon, name, version and, for
 * a core cube, battery level. It then styles the update button and status text from the item's
 * UpdateState. getView fills the fixed fields first and calls bindUpdateState last, so the state
 * branches can hide fields that getView just showed. A tap on the update button is passed back to
 * the ListView as an item click, so the list's own item click listener handles it rather than the
 * adapter.
 */
package app.update.target

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.update.UpdateState
import logging.Logger
import io.toio.android.update.R
import io.toio.android.update.domain.model.ToioType

/**
 * getView reads items[position] directly; the same list is handed to ArrayAdapter, so the
 * positions the list asks for come from that list's size.
 */
class FirmwareUpdateAdapter(context: Context, private val resource: Int, private val items:MutableList<FirmwareTargetItem>)
    : ArrayAdapter<FirmwareTargetItem>(context, resource, items) {

    /**
     * Kept as a field because the constructor parameter on its own is not visible to the methods;
     * every drawable and string in bindUpdateState is looked up through it.
     */
    private val itemContext = context
    /**
     * Looked up once and reused by getView whenever the list offers no recycled row.
     */
    private var inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Only the style's text appearance is applied, not a background or enabled state, which is why
     * several branches set the background separately.
     */
    private fun applyButtonTheme(button: Button, buttonTheme: Int) {
        button.setTextAppearance(buttonTheme)
    }

    /**
     * The button area, version and status text are first put back as a new row has them, so a row
     * recycled through convertView keeps nothing an earlier state hid or showed. Each branch then
     * sets only the views it names.
     */
    fun bindUpdateState(targetStatus : UpdateState,
                        firmwareItemView : View,
                        type : ToioType,
                        position : Int) {

        val updateButton = firmwareItemView.findViewById<Button>(R.id.update_execute_button)
        val updateButtonArea = firmwareItemView.findViewById<LinearLayout>(R.id.update_button_area)
        updateButtonArea.visibility = View.VISIBLE
        firmwareItemView.findViewById<TextView>(R.id.firmware_version).visibility = View.VISIBLE
        // Only the Dfu, DifferentCartridge and error branches show the status text again; every
        // other state leaves it hidden.
        firmwareItemView.findViewById<TextView>(R.id.cube_status_text).visibility = View.GONE

        when(targetStatus)
        {
            UpdateState.DoUpdate -> {
                updateButton.isEnabled = true
                applyButtonTheme(updateButton, R.style.toioUpdateButtonTheme)
                updateButton.background = itemContext.getDrawable(R.drawable.primary_button)
                // The label comes from the item's own type, so a CONSOLE item gets
                // common_console_update; the when lists all three types and needs no else.
                val item = items[position]
                val deviceTypeString = when(item.toioType)
                {
                    ToioType.CORE_CUBE -> itemContext.getString(R.string.common_cube_update)
                    ToioType.CONSOLE -> itemContext.getString(R.string.common_console_update)
                    ToioType.CARTRIDGE -> itemContext.getString(R.string.common_cartridge_update)
                }
                updateButton.text = deviceTypeString

                // Hide the error icon
                val accessoryIcon = firmwareItemView?.findViewById<ImageView>(R.id.general_error) ?: return
                accessoryIcon.visibility = View.GONE
            }
            UpdateState.RequireConsoleUpdate -> {
                updateButton.isEnabled = true
                applyButtonTheme(updateButton, R.style.toioUpdateButtonTheme)
                updateButton.background = itemContext.getDrawable(R.drawable.primary_button)
                val item = items[position]
                // Only a cartridge row is relabelled here; for any other type the button keeps the
                // text it already had.
                if(item.toioType == ToioType.CARTRIDGE)
                {
                    updateButton.text = itemContext.getString(R.string.common_cartridge_update)
                }

                // Hide the error icon
                val accessoryIcon = firmwareItemView?.findViewById<ImageView>(R.id.general_error) ?: return
                accessoryIcon.visibility = View.GONE
            }
            UpdateState.CanNotUpdate -> {

                // Shows a disabled button with the already-latest text and a check icon, so this
                // row cannot start an update.
                applyButtonTheme(updateButton, R.style.toioDoneUpdateButton)
                updateButton.isEnabled = false
                updateButton.background = itemContext.getDrawable(R.drawable.disable_button)
                updateButton.text = itemContext.getString(R.string.updatetargetlist_already_latest)
                firmwareItemView?.findViewById<ImageView>(R.id.general_error)?.visibility = View.GONE

                // The non-null assertion throws if the drawable cannot be loaded, which ends the
                // bind.
                val check = itemContext.getDrawable(R.drawable.ic_check_small)!!
                check.setBounds(0,0,0,0)
                updateButton.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null)
            }
            // Ends with the same look as CanNotUpdate: disabled, already-latest text and a check
            // icon, set in a different order.
            UpdateState.DoneUpdate -> {
                val check = itemContext.getDrawable(R.drawable.ic_check_small)!!
                check.setBounds(0,0,check.intrinsicWidth,check.intrinsicHeight)
                updateButton.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null)
                updateButton.isEnabled = false
                updateButton.background = itemContext.getDrawable(R.drawable.disable_button)
                applyButtonTheme(updateButton, R.style.toioDoneUpdateButton)
                updateButton.text = itemContext.getString(R.string.updatetargetlist_already_latest)

                val icon = firmwareItemView?.findViewById<ImageView>(R.id.general_error)
                if(icon == null)
                {
                    return
                }
                icon.visibility = View.GONE
            }
            // An interrupted update: the button stays enabled with the resume label, while the
            // version and battery views give way to the update-failed status text.
            UpdateState.Dfu -> {

                updateButton.text = itemContext.getString(R.string.updatetargetlist_resume)
                updateButton.isEnabled = true
                applyButtonTheme(updateButton, R.style.toioUpdateButtonTheme)

                // Hide battery and version information
                firmwareItemView?.findViewById<TextView>(R.id.firmware_version)?.visibility = View.GONE
                firmwareItemView?.findViewById<TextView>(R.id.firmware_battery_value)?.visibility = View.GONE
                firmwareItemView?.findViewById<ImageView>(R.id.update_battery)?.visibility = View.GONE

                firmwareItemView?.findViewById<TextView>(R.id.cube_status_text)?.visibility = View.VISIBLE
                firmwareItemView?.findViewById<TextView>(R.id.cube_status_text)?.text = itemContext.getString(R.string.updatetargetlist_update_failed)

                // Hide the error icon
                val accessoryIcon = firmwareItemView?.findViewById<ImageView>(R.id.general_error) ?: return
                accessoryIcon.visibility = View.GONE
            }
            UpdateState.DifferentCartridge -> {
                // Hiding the whole button area leaves no way to start an update from this row;
                // instead it shows the error icon and the incorrect-cartridge text.
                updateButtonArea.visibility = View.GONE
                applyButtonTheme(updateButton, R.style.toioDoneUpdateButton)
                // Hide battery and version information
                firmwareItemView?.findViewById<TextView>(R.id.firmware_version)?.visibility = View.GONE
                firmwareItemView?.findViewById<TextView>(R.id.firmware_battery_value)?.visibility = View.GONE
                firmwareItemView?.findViewById<ImageView>(R.id.update_battery)?.visibility = View.GONE

                firmwareItemView?.findViewById<TextView>(R.id.cube_status_text)?.visibility = View.VISIBLE
                firmwareItemView?.findViewById<ImageView>(R.id.general_error)?.visibility = View.VISIBLE
                firmwareItemView?.findViewById<TextView>(R.id.cube_status_text)?.text = itemContext.getString(R.string.updatetargetlist_incorrect_cartridge)

            }
            // Both error states hide the button area and the version and battery views, then show
            // the error icon with a message picked from the type.
            UpdateState.Error, UpdateState.MobileError -> {
                updateButtonArea.visibility = View.GONE
                applyButtonTheme(updateButton, R.style.toioDoneUpdateButton)

                // Hide battery and version information
                firmwareItemView?.findViewById<TextView>(R.id.firmware_version)?.visibility = View.GONE
                firmwareItemView?.findViewById<TextView>(R.id.firmware_battery_value)?.visibility = View.GONE
                firmwareItemView?.findViewById<ImageView>(R.id.update_battery)?.visibility = View.GONE

                firmwareItemView?.findViewById<TextView>(R.id.cube_status_text)?.visibility = View.VISIBLE

                firmwareItemView?.findViewById<ImageView>(R.id.general_error)?.visibility = View.VISIBLE
                // The type argument decides the message: a CONSOLE or CARTRIDGE row gets the
                // console error text in either state, while a CORE_CUBE row gets the mobile text
                // for MobileError and the cube text for Error.
                if(type == ToioType.CONSOLE || type == ToioType.CARTRIDGE)
                {
                    firmwareItemView?.findViewById<TextView>(R.id.cube_status_text)?.text = itemContext.getString(R.string.updatetargetlist_update_error_console)
                }
                else if(type == ToioType.CORE_CUBE) {
                    if(targetStatus == UpdateState.MobileError){
                        firmwareItemView?.findViewById<TextView>(R.id.cube_status_text)?.text = itemContext.getString(R.string.updatetargetlist_update_error_mobile)
                    }else{
                        firmwareItemView?.findViewById<TextView>(R.id.cube_status_text)?.text = itemContext.getString(R.string.updatetargetlist_update_error_cube)
                    }
                }
            }
            // The button is disabled with the needs-charge label and an alert icon on its left,
            // and the version stays visible from the reset at the top.
            UpdateState.LowBattery -> {
                // ACCESSORY ICON
                firmwareItemView?.findViewById<ImageView>(R.id.general_error)?.visibility = View.GONE

                applyButtonTheme(updateButton, R.style.toioLowBatteryButton)

                updateButton.background = itemContext.getDrawable(R.drawable.disable_button)
                updateButton.isEnabled = false
                updateButton.text = itemContext.getString(R.string.updatetargetlist_needs_charge)
                val batteryIcon = itemContext.getDrawable(R.drawable.ic_alert_small)!!
                batteryIcon.setBounds(4,0,0,0)

                updateButton.setCompoundDrawablesWithIntrinsicBounds(batteryIcon,null,null,null)
            }
            else -> return // An Unknown Case
        }
    }

    /**
     * Reuses convertView when the list offers one and inflates resource otherwise, fills the
     * item's fixed fields, then applies its state.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var firmwareItemView = convertView
        if(firmwareItemView == null) {
            // Inflated without a parent; reached only when there is no row to recycle.
            firmwareItemView = inflater.inflate(resource, null)!!
        }

        val firmwareTargetItem = items[position]
        val image = firmwareTargetItem.firmwareIcon

        //handle the image
        val imageView = firmwareItemView?.findViewById<ImageView>(R.id.imageView)
        imageView?.setImageResource(image)

        //setting the name
        val firmwareNameView = firmwareItemView?.findViewById<TextView>(R.id.firmware_name)
        firmwareNameView?.text = firmwareTargetItem.name

        //setting the version
        var firmwareVersionView: TextView? = firmwareItemView?.findViewById(R.id.firmware_version)
        firmwareVersionView?.text = firmwareTargetItem.version

        // Battery views are shown or hidden on every bind because a recycled row may have come
        // from an item of another type.
        if(firmwareTargetItem.toioType == ToioType.CORE_CUBE) {
            //setting the battery values in case of cube
            val initialBatteryValue = firmwareItemView?.findViewById<TextView>(R.id.firmware_battery_value)
            // batteryValue is shown with a percent sign appended, so "80" appears as 80%.
            initialBatteryValue?.text = firmwareTargetItem.batteryValue + "%"
            initialBatteryValue?.visibility = View.VISIBLE
            val updateBatteryIcon = firmwareItemView?.findViewById<ImageView>(R.id.update_battery)
            updateBatteryIcon?.setImageResource(firmwareTargetItem.batteryIcon)
            updateBatteryIcon?.visibility = View.VISIBLE
        }else{
            //hiding the battery values in case of console and cartridge
            val initialBatteryValue = firmwareItemView?.findViewById<TextView>(R.id.firmware_battery_value)
            initialBatteryValue?.visibility = View.GONE
            firmwareItemView.findViewById<ImageView>(R.id.update_battery).visibility = View.GONE
        }

        val status = firmwareTargetItem.targetStatus

        //Setting update button state
        bindUpdateState(status,firmwareItemView,firmwareTargetItem.toioType,position)

        val updateButtonView = firmwareItemView?.findViewById<Button>(R.id.update_execute_button)
        // The listener is set again on each bind so a recycled button reports the row's current
        // position, not the one it was first built for.
        updateButtonView?.setOnClickListener { onUpdateClick(parent,position, it) }

        return firmwareItemView
    }

    companion object {
        /**
         * Turns a button tap into an item click on the parent list, so the list's
         * OnItemClickListener receives the position; parent must be a ListView or the cast throws.
         */
        private fun onUpdateClick(parent: ViewGroup, position:Int, view: View) {
            Logger.log("onclick readUpdateFile")
            val lv = parent as ListView
            // The fixed number is passed as the id argument, which the list's listener receives in
            // place of the adapter's own item id.
            lv.performItemClick(view,position,2131296887)
        }
    }
}
