/*
 * Shows the details of one firmware update and passes the user's actions on to the host activity.
 * newInstance stores a FirmwareUpdateInfo in the arguments, and createPresenter reads it back into
 * mFirmInfo before it builds an UpdateInfoPresenter for that info's type. The presenter then
 * drives showInfo and showUpdateText. The start button hands the type to the UpdateTargetListener
 * captured in onAttach. The third-party text opens ThirdpartyInformationActivity, and every click
 * handler first asks ShakeDetector.INSTANCE.consumeEnabled() before acting.
 */
package io.toio.android.update.presentation.presenter.update.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import contract.UpdateInfoPresenter
import contract.UpdateInfoView
import app.core.BaseFragment
import app.core.ShakeDetector
import io.toio.android.update.R
import io.toio.android.update.domain.model.FirmwareUpdateInfo
import io.toio.android.update.domain.model.ToioType
import listener.UpdateTargetListener

class UpdateInfoFragment: BaseFragment<UpdateInfoView, UpdateInfoPresenter>(), UpdateInfoView {
    companion object Factory {
        fun newInstance(firm: FirmwareUpdateInfo): UpdateInfoFragment {
            return UpdateInfoFragment().apply {
                arguments = Bundle().apply {
                    // Inside apply, infoKey resolves to the new fragment's own property, so the
                    // key written here matches the one createPresenter reads.
                    putSerializable(infoKey, firm)
                }
            }
        }
    }

    private lateinit var mFirmInfo: FirmwareUpdateInfo
    private var targetListener: UpdateTargetListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity itself must implement UpdateTargetListener; attaching to any other
        // host throws at once.
        targetListener = if (context is UpdateTargetListener) context
        else throw RuntimeException("$context must implement OnFragmentUpdateTargetListener")
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment holds no reference to a detached activity; onUpdateStartClick
        // depends on it being set again by onAttach.
        targetListener = null
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun createPresenter(): UpdateInfoPresenter {
        // The non-null cast throws if the arguments lack the entry, so the fragment must be
        // created through newInstance. The cast also fills mFirmInfo, which showInfo reads later.
        mFirmInfo = arguments?.getSerializable(infoKey) as FirmwareUpdateInfo
        return UpdateInfoPresenter(mFirmInfo.type)
    }

    override fun createView(): UpdateInfoView {
        return this
    }

    override fun showInfo(type: ToioType) {
        // Only the name lookup tolerates a missing view; the other findViewById calls below assume
        // their ids exist in the layout.
        rootView.findViewById<TextView>(R.id.toio_name)?.let {
            it.text = mFirmInfo.name
        }
        rootView.findViewById<ImageView>(R.id.toio_image).setImageResource(mFirmInfo.resourceId)
        rootView.findViewById<TextView>(R.id.toio_date_text).text = mFirmInfo.date
        // Zero-pads major to two digits and minor to four, so major 2 and minor 13 give
        // "v02.0013".
        val v = "v%02d.%04d".format(mFirmInfo.version.major, mFirmInfo.version.minor)
        rootView.findViewById<TextView>(R.id.toio_version_text).text = v
        // The type passed to the listener is the one the presenter hands to showInfo, not read
        // from mFirmInfo again.
        rootView.findViewById<Button>(R.id.update_start_button).setOnClickListener { onUpdateStartClick(this, type, it) }
        rootView.findViewById<TextView>(R.id.toio_update_text).text = mFirmInfo.message
        val thirdPartyIntent = Intent(context, ThirdpartyInformationActivity::class.java)
        setupThirdPartyLink(rootView.findViewById(R.id.third_party_info), thirdPartyIntent)
    }

    override fun showUpdateText(text: String) {
        rootView.findViewById<TextView>(R.id.update_text).text = text
    }

    private fun setupThirdPartyLink(view: TextView, intent: Intent) {
        val sp: Spannable = SpannableString(view.text)
        val cs: ClickableSpan = object :ClickableSpan(){
            override fun onClick(widget: View) {
                // Clicks are dropped whenever ShakeDetector.INSTANCE.consumeEnabled() returns false.
                if(!ShakeDetector.INSTANCE.consumeEnabled()) { return }
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = getHostContext().getColor(R.color.colorC1)
                ds.bgColor = getHostContext().getColor(R.color.colorC6)
            }
        }
        // The span covers the whole text, so any tap on the text counts as a link tap.
        sp.setSpan(cs, 0, sp.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        view.text = sp
        // LinkMovementMethod is what routes touches to the ClickableSpan; without it onClick never
        // fires.
        view.movementMethod = LinkMovementMethod.getInstance()
        // A second route for the same intent that onInfoLinkClick allows only when TalkBack is
        // enabled.
        view.setOnClickListener { onInfoLinkClick(this, intent, it) }
    }

    private val accessibilityServiceName: String = "TalkBackService"

    // a click on the whole view only opens the link while TalkBack is enabled
    private fun onInfoLinkClick(f: UpdateInfoFragment, intent: Intent, v: View) {
        if (f.isAccessibilityServiceEnabled()) {
            if(!ShakeDetector.INSTANCE.consumeEnabled()) { return }
            startActivity(intent)
        }
    }

    private fun UpdateInfoFragment.isAccessibilityServiceEnabled(): Boolean {
        // The secure setting is a list of enabled service component names, or null when none is
        // set, which yields false.
        val accessibilityEnabled = Settings.Secure.getString(getHostContext().contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            ?: return false
        // A plain substring test, so any enabled entry containing "TalkBackService" counts.
        return accessibilityEnabled.contains(accessibilityServiceName)
    }

    private fun onUpdateStartClick(f: UpdateInfoFragment, type: ToioType, v: View) {
        if(!ShakeDetector.INSTANCE.consumeEnabled()) { return }
        // The !! relies on the fragment being attached; targetListener is null between onDetach
        // and the next onAttach.
        f.targetListener!!.onUpdateTarget(type)
    }

    val infoKey = "firmware info"
    override fun getHostContext(): Context {
        // requireActivity throws when the fragment is not attached, so the color lookups in the
        // span need an attached fragment.
        return this.requireActivity()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_update_infomation
    }
}
