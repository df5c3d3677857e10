/*
 * Shows one step of a cartridge update guide: the step's text, sometimes with a tappable console
 * link, above a Lottie animation that loops over the step's frame range. newInstance stores the
 * step in the arguments bundle, and onCreate reads it back. The step then drives the text built in
 * onCreateView and the animation resource set on the view. Visibility changes start or stop the
 * animation. While it runs, each end of playback reaches animationListener, which calls
 * playGuideFrames to replay the step's frames, so startGuideAnimation registers that listener
 * before it starts playback.
 */
package io.toio.android.update.presentation.presenter.update.cartridgetargetlist

import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import app.core.BuildFlavor
import io.toio.android.update.R
import kotlin.properties.Delegates
import update.ConsoleLinkListener

class CartridgeGuidePageFragment : Fragment() {

    private var animationView: LottieAnimationView? = null

    private var pageContents: UpdateGuideStep? = null
    private var consoleLinkListener: ConsoleLinkListener? = null
    /**
     * Set in onAttach; Delegates.notNull throws IllegalStateException if the link span is drawn
     * before that.
     */
    private var mLinkTextColor: Int by Delegates.notNull()

    private val talkBackServiceName = "TalkBackService"

    /**
     * Returns the host activity, so every use of getContext throws IllegalStateException while the
     * fragment is detached.
     */
    override fun getContext(): Context {
        return requireActivity()
    }

    companion object {
        fun newInstance(pageContents: UpdateGuideStep): CartridgeGuidePageFragment {
            val fragment = CartridgeGuidePageFragment()
            val arguments = Bundle()
            // The key must match the one read in onCreate, where the value is cast back to
            // UpdateGuideStep.
            arguments.putSerializable("page_contents", pageContents)
            fragment.arguments = arguments
            return fragment
        }
    }

    fun setConsoleLinkListener(listener: ConsoleLinkListener) {
        this.consoleLinkListener = listener
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mLinkTextColor = ContextCompat.getColor(context, R.color.colorC1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            pageContents = it.getSerializable("page_contents") as UpdateGuideStep
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_cartridge_guide_page, container, false)
        animationView = view.findViewById(R.id.guide_animation_view)

        pageContents?.let { page ->
            view.findViewById<TextView>(R.id.guide_text_view).apply {
                contentDescription = page.speakText

                val text = page.text
                val linkText = getString(R.string.updatetargetlist_message_console_link_text)

                val contains = text.contains(linkText)

                // When the text contains the localized link phrase, that phrase becomes a colored
                // clickable span. The TextView is made non-focusable, and a tap anywhere on it
                // calls the console listener only while isTalkBackEnabled returns true.
                if (contains) {
                    this.text = createLinkText(page.text)
                    movementMethod = LinkMovementMethod.getInstance()
                    isFocusable = false
                    setOnClickListener {
                        if (isTalkBackEnabled()) {
                            consoleLinkListener?.onConsoleLinkClicked()
                        }
                    }
                } else {
                    this.text = page.text
                }
            }
        }

        animationView?.let {
            setGuideAnimation(it)
        }
        return view
    }

    override fun onDestroyView() {
        // Cleared so the animation listener and setUserVisibleHint, which both null-check it, do
        // nothing once the view is gone.
        animationView = null
        super.onDestroyView()
    }

    /**
     * Showing re-adds the end listener and plays from frame 0. Hiding removes the listener before
     * cancelling, so later ends of playback no longer call playGuideFrames.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            animationView?.let {
                startGuideAnimation(it)
            }
        } else {
            animationView?.let {
                stopGuideAnimation(it)
            }
        }
    }

    private val animationListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        // Both end overloads replay the same way, so the loop continues whichever one the animator
        // calls.
        override fun onAnimationEnd(animation: Animator) {
            animationView?.let {
                playGuideFrames(it)
            }
        }

        override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
            animationView?.let {
                playGuideFrames(it)
            }
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    private fun isTalkBackEnabled(): Boolean {
        // The setting lists the enabled accessibility services' component names. A null value
        // means none are enabled, and a plain substring test against talkBackServiceName decides
        // the result.
        val accessibilityEnabled = Settings.Secure.getString(
            getContext().contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        ) ?: return false

        return accessibilityEnabled.contains(talkBackServiceName)
    }

    private fun createLinkText(allLocaleText: String): SpannableString {
        val linkText = getString(R.string.updatetargetlist_message_console_link_text)
        val spannableString = SpannableString(allLocaleText)
        // Only called after onCreateView found the phrase, so start is not -1. The span runs from
        // start to start plus the phrase length; a phrase of length 7 found at index 9 spans 9 to
        // 16.
        val start = allLocaleText.indexOf(linkText)

        spannableString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    consoleLinkListener?.onConsoleLinkClicked()
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Keeps the base class's link styling but replaces its color with the one
                    // loaded in onAttach.
                    ds.color = mLinkTextColor
                }
            },
            start, start + linkText.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        return spannableString
    }

    // Runs when a segment has ended and replays the page's frame range.
    private fun playGuideFrames(view: LottieAnimationView) {
        val pageContents = pageContents ?: return

        // If the literal "production" equals BuildFlavor.MOCK.value, step01 stays stopped, and
        // other pages get a range ending 100 frames before maxFrame (250 gives 150) without being
        // restarted. Otherwise the range becomes minFrame to maxFrame and playback restarts, which
        // ends again and keeps the loop going.
        if ("production" == BuildFlavor.MOCK.value) {
            if (pageContents.rawResId == R.raw.guide_console_step01) {
                return
            }
            pageContents.frameRange?.let { view.setMinAndMaxFrame(it.minFrame, it.maxFrame - 100) }
        } else {
            pageContents.frameRange
                ?.let { view.setMinAndMaxFrame(it.minFrame, it.maxFrame) }

            view.playAnimation()
        }
    }

    private fun setGuideAnimation(view: LottieAnimationView) {
        pageContents?.let { page ->
            view.setAnimation(page.rawResId)
        }
    }

    private fun startGuideAnimation(view: LottieAnimationView) {
        view.addAnimatorListener(animationListener)
        val pageContents = pageContents ?: return
        pageContents.frameRange?.let {
            view.requestFocusFromTouch()
            // The first run plays from frame 0 to the step's end. Later runs from playGuideFrames
            // start at minFrame, so frames before minFrame play only once.
            view.setMinAndMaxFrame(0, it.maxFrame)
        }
        view.playAnimation()
    }

    private fun stopGuideAnimation(view: LottieAnimationView) {
        view.removeAnimatorListener(animationListener)
        view.cancelAnimation()

        // Collapsing the range to 0..0 and playing leaves the view showing its first frame.
        view.setMinAndMaxFrame(0, 0)
        view.playAnimation()
    }
}
