/*
 * Draws one numbered dot per ViewPager page in a row and makes them follow the swipe. bind must
 * run first: it fixes the alternative-mode settings, adds one child wrapper per page, hides the
 * ones past maxVisibleDots and registers the scroll listener. While the pager scrolls, scrollDots
 * calls updateDot on up to four neighbouring dots, which interpolates size, label size and color
 * from the scroll offset. setViewPager relabels the dots and plays row, grow and scale animations
 * when switching between normal and alternative mode. Every method assumes child i is the dot for
 * page i and that the label ImageView is that dot's first child.
 */
package io.toio.android.update.presentation.presenter.view.pagecontrol

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import color.GradientColorGenerator
import io.toio.android.update.R
import util.toBitmap
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

class PageControl(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    enum class ScrollDirection {
        LEFT, RIGHT, ONE_MORE_LEFT, ONE_MORE_RIGHT
    }

    private var viewPager: ViewPager? = null
    /**
     * Edge length of a fully selected dot; unselected dots shrink to minDotSize.
     */
    private var selectedSize = 0
    /**
     * Width of a widened dot in alternative mode, 31 dp in pixels; at density 2.0 that is 62 px.
     */
    private var expandedSize = 0
    private var minDotSize = 0
    /**
     * Half of the spacing between dots, applied once on each side of a dot.
     */
    private var dotMargin = 0
    private var dotSizeDelta = 0
    /**
     * Size of the label image inside a selected dot, despite the name.
     */
    private var maxDotSize = 0
    /**
     * Size of the label image inside an unselected dot; the default is 0, which hides the number.
     */
    private var minDotPadding = 0
    private var paddingDelta = 0
    /**
     * Set only in bind, so updateDot in alternative mode needs bind to have run.
     */
    private lateinit var mIndicatorTargetPages: List<Int>
    private var collapsedStart = 0
    private var collapsedEnd = 0
    private lateinit var mGradientColorGenerator: GradientColorGenerator
    private var isAlternativePage = false
    private var maxVisibleDots = 0
    private var pageCount = 0

    inner class PageChangeListener : ViewPager.OnPageChangeListener {

        /**
         * position is the page on the left of the swipe, and positionOffset runs from 0 to 1
         * toward the page on its right.
         */
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            scrollDots(position, positionOffset)
        }

        override fun onPageSelected(position: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    /**
     * A single instance, so the remove-then-add in bind and setViewPager never registers it twice.
     */
    private val pageChangeListener = PageChangeListener()

    init {
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        readAttributes(context, attrs)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PageControl)

        // read the dot dimensions in pixels from the styled attributes
        selectedSize = typedArray.getDimensionPixelSize(R.styleable.PageControl_pageDotSizeSelected, 60)
        expandedSize = (context.resources.displayMetrics.density * 31).toInt()
        minDotSize = typedArray.getDimensionPixelSize(R.styleable.PageControl_pageDotSize, 15)
        // divide dotMargin / 2 because we'll apply left / right margin respectively
        dotMargin = typedArray.getDimensionPixelSize(R.styleable.PageControl_pageDotSpacing, 6) / 2
        maxDotSize = typedArray.getDimensionPixelSize(R.styleable.PageControl_pageLabelSizeSelected, 60)
        minDotPadding = typedArray.getDimensionPixelSize(R.styleable.PageControl_pageLabelSize, 0)

        // calculate scale offsets
        dotSizeDelta = selectedSize - minDotSize
        paddingDelta = maxDotSize - minDotPadding

        // updateDot asks this generator for a color with the dot's growth above minDotSize, from 0
        // up to dotSizeDelta.
        mGradientColorGenerator = GradientColorGenerator(ContextCompat.getColor(context, R.color.colorC1), ContextCompat.getColor(context, R.color.page_dot_unselected), selectedSize, minDotSize)

        // Recycled only after every attribute has been read.
        typedArray.recycle()
    }

    /**
     * Full gap between two neighbouring dots, since each dot carries dotMargin on both sides.
     */
    val dotSpace: Int get() = dotMargin * 2
    val dotMinSize: Int get() = minDotSize

    fun bind(viewPager: ViewPager?, maxVisibleDots: Int, pageCount: Int, isAlternativePage: Boolean) {
        // Dot indices that widen in alternative mode, and the 1-based page range whose labels collapse under
        // collapsedStart. Both are fixed here, not read from attributes.
        mIndicatorTargetPages = listOf(2,3,4)
        collapsedStart = 3
        collapsedEnd = 5
        // Moves the row right by one dot width plus its margins.
        translationX = (minDotSize + dotMargin * 2).toFloat()
        this.viewPager = viewPager
        this.isAlternativePage = isAlternativePage
        this.maxVisibleDots = maxVisibleDots
        this.pageCount = pageCount

        // Without an adapter no dots are added and no listener is set. pageCount comes from the
        // caller, not from the adapter.
        if (viewPager?.adapter != null) {
            addDots(viewPager.currentItem)
            viewPager.removeOnPageChangeListener(pageChangeListener)
            viewPager.addOnPageChangeListener(pageChangeListener)
        }
    }

    private fun setDotColor(view: View, color: Int) {
        val background = view.background
        // SRC_ATOP tints only the drawable's own pixels, so the dot keeps its shape.
        background.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        view.background = background
    }

    private fun setDotSize(view: View, size: Int) {
        // Edits the existing layout params in place, so requestLayout is needed for the new size
        // to take effect.
        view.layoutParams.height = size
        view.layoutParams.width = size

        view.requestLayout()
    }

    private fun setDotBounds(view: View, height: Int, width: Int) {
        view.layoutParams.height = height
        view.layoutParams.width = width

        view.requestLayout()
    }

    private fun setImageSize(view: ViewGroup, size: Int) {
        // Resizes the label image, which must be the wrapper's first child.
        view.getChildAt(0).run {
            layoutParams.width = size
            layoutParams.height = size
            requestLayout()
        }
    }

    private fun applyDotColors(view: ViewGroup, selected: Boolean) {
        // Selected dots get selectedSize, a maxDotSize label and colorC1; other dots get the
        // minimum sizes and the unselected color.
        val (size, padding, color) = if (selected)
            Triple(selectedSize, maxDotSize, ContextCompat.getColor(context, R.color.colorC1))
        else
            Triple(minDotSize, minDotPadding, ContextCompat.getColor(context, R.color.page_dot_unselected))

        setDotSize(view, size)
        setImageSize(view, padding)
        setDotColor(view, color)
    }

    // MARK: Dot logic

    private fun addDots(selectedPosition: Int) {
        (0 until pageCount).forEach {
            // Labels are 1-based, so index 0 reads "1".
            addDot((it + 1).toString(), selectedPosition == it)
            // With maxVisibleDots 5 and 7 pages, dots 5 and 6 are INVISIBLE but still take up
            // layout space.
            if(it >= maxVisibleDots) {
                getChildAt(it).visibility = INVISIBLE
            }
        }
    }

    private fun addDot(text: String, isSelected: Boolean) {
        val imageWrapper = LinearLayout(context).apply {
            // The label TextView is never added to the layout; it is only turned into the bitmap
            // the ImageView shows.
            addView(createDotImage(createDotLabel(text)))
            gravity = Gravity.CENTER
        }

        // Every dot starts at minDotSize; applyDotColors then enlarges the selected one.
        generateDefaultLayoutParams().apply {
            height = minDotSize
            width = minDotSize
            rightMargin = dotMargin
            leftMargin = dotMargin
        }.also {
            imageWrapper.setBackgroundResource(R.drawable.page_control)
            addView(imageWrapper, it)
        }
        applyDotColors(imageWrapper, isSelected)
    }

    private fun updateDot(position: Int, offset: Float, direction: ScrollDirection) {
        // With position 2 and offset 0.3, LEFT is 2, RIGHT is 3, ONE_MORE_LEFT is 1 and
        // ONE_MORE_RIGHT is 4. At offset 0, LEFT and RIGHT both give 2.
        val destination = when(direction) {
            ScrollDirection.LEFT -> floor(offset.toDouble()) + position
            ScrollDirection.RIGHT -> ceil(offset.toDouble()) + position
            ScrollDirection.ONE_MORE_LEFT -> floor(offset.toDouble()) + position - 1
            ScrollDirection.ONE_MORE_RIGHT -> ceil(offset.toDouble()) + position + 1
        }.toInt()

        // scrollDots only asks for the outer neighbours when their index exists.
        val dot = getChildAt(destination) as ViewGroup

        // Distance in pages between the scroll point and this dot. For position 2 and offset 0.3
        // it is 0.3, 0.7, 1.3 and 1.7 for dots 2, 3, 1 and 4.
        val offsetPos = abs(offset + position - destination.toDouble())

        // With sizes 60 and 15, dot 2 becomes 46 and dot 3 becomes 28. Dots 1 and 4 give a
        // negative factor and are clamped back to 15, which resets the dots the swipe has passed.
        var dotSize = (minDotSize + dotSizeDelta * (1 - offsetPos)).toInt()
        dotSize = max(dotSize, minDotSize)

        var dotPadding = (minDotPadding + paddingDelta * (1 - offsetPos)).toInt()
        dotPadding = max(dotPadding, minDotPadding)

        if(!isAlternativePage || !mIndicatorTargetPages.contains(destination)) {
            setDotSize(dot, dotSize)
        } else {
            // In alternative mode only, dots at indices 2 to 4 also widen by the share of (expandedSize -
            // selectedSize) matching their growth. A dot at selectedSize is expandedSize wide, and
            // one at minDotSize stays square.
            val scaledExpandedSize = (expandedSize - selectedSize) * ((dotSize.toDouble() - minDotSize) / (selectedSize.toDouble() - minDotSize))
            setDotBounds(dot, dotSize, scaledExpandedSize.toInt() + dotSize)
        }

        setImageSize(dot, dotPadding)

        // The color follows the same growth as the size, so it matches the selected color only at
        // full size.
        val color = mGradientColorGenerator.colorAt((dotSize - minDotSize).toFloat()) // gradient color
        setDotColor(dot, color)
    }

    private fun scrollDots(position: Int, offset: Float) {
        updateDot(position, offset, ScrollDirection.LEFT)
        updateDot(position, offset, ScrollDirection.RIGHT)

        // also update one more dot on each side while it exists
        if (position - 1 > -1) {
            updateDot(position, offset, ScrollDirection.ONE_MORE_LEFT)
        }
        val adapter = viewPager?.adapter
        if (adapter != null) {
            // Uses the adapter's count, not pageCount. The test keeps position + 2 inside the
            // pages, which is the right outer dot once the offset is above 0.
            if (position + 1 < adapter.count - 1) {
                updateDot(position, offset, ScrollDirection.ONE_MORE_RIGHT)
            }
        }
    }

    private fun createDotImage(label: TextView): ImageView {
        val imageView: ImageView = ImageView(context)
        // The label is drawn at the largest label size; setImageSize later scales this view down
        // per dot.
        imageView.layoutParams = LinearLayout.LayoutParams(maxDotSize, maxDotSize)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setImageBitmap(label.toBitmap())
        return imageView
    }

    private fun createDotLabel(text: String): TextView {
        return TextView(context).apply {
            this.text = text
            setTextColor(Color.WHITE)
            // The float setter takes scaled pixels, so the number follows the user's font scale.
            textSize = 14f
            layoutParams = ViewGroup.LayoutParams(maxDotSize, maxDotSize)
            textAlignment = TEXT_ALIGNMENT_CENTER
            typeface = Typeface.DEFAULT_BOLD
        }
    }
    // MARK: Animation logic

    private fun createSlideAnimation(view: View): Animation {
        // Half the total width of the dots past maxVisibleDots. With dot 15, margin 3, 7 pages and
        // 5 visible, it is 21 px.
        val dy = ((minDotSize + dotMargin * 2) * (this@PageControl.pageCount - maxVisibleDots) / 2).toFloat()
        // Half the extra width of an expanded dot, 1 px with sizes 62 and 60.
        val fdy = ((expandedSize - selectedSize) / 2).toFloat()

        return if (isAlternativePage) {
            // In alternative mode the row rests at 0 and slides in from dy plus half the extra width of an
            // expanded dot.
            view.translationX = 0f

            TranslateAnimation(dy + fdy, 1f, 1f, 1f)
        } else {
            // The resting offset is dy, and the animation starts from -dy relative to it, so the
            // row slides in from an offset of 0.
            view.translationX = dy

            TranslateAnimation(-dy, 1f, 1f, 1f)
        }
    }

    private fun createScaleAnimation(view: View): Animation {
        return if (isAlternativePage) {
            // In alternative mode the hidden dots are shown and scale in from nothing. Otherwise they are
            // marked INVISIBLE and given a scale-out.
            view.visibility = VISIBLE

            // Scales about the dot's centre, as in the scale-out below.
            ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        } else {
            view.visibility = INVISIBLE

            ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        }
    }

    private fun createGrowAnimation(view: View, height: Int, width: Int): Animation {
        val fromScale = selectedSize.toFloat() / expandedSize
        // Final bounds are set first: height, then width. The X scale from
        // selectedSize / expandedSize makes a selectedSize by expandedSize dot appear to widen
        // from square.
        setDotBounds(view, height, width)
        // Only X is scaled; the height is already selectedSize.
        return ScaleAnimation(fromScale, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    }

    private fun playSelectionAnimation(oldPosition: Int) {
        // The system short animation time, used for the row and for every dot so they finish
        // together.
        val duration: Long = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()


        val slideAnimation = createSlideAnimation(this)
        val slideSet = AnimationSet(true).apply {
            addAnimation(slideAnimation)
            setDuration(duration)
        }
        // The row slides as a whole, while each dot below gets its own animation set.
        startAnimation(slideSet)
        (0 until pageCount).forEach {
            val dot = getChildAt(it) as ViewGroup
            val animationSet = AnimationSet(true)

            if(it != oldPosition) {
                //shrink the image of every other dot
                setImageSize(dot, 0)
            } else {
                if(isAlternativePage) {
                    //enlarge current position in alternative mode
                    animationSet.addAnimation(createGrowAnimation(dot, selectedSize, expandedSize))
                }
            }

            // Only the dots past maxVisibleDots appear or disappear; createScaleAnimation also
            // sets their visibility.
            if (it >= maxVisibleDots) {
                val scaleAnimation = createScaleAnimation(dot)
                animationSet.addAnimation(scaleAnimation)
            }
            animationSet.duration = duration
            dot.startAnimation(animationSet)
        }
    }

    fun setViewPager(viewPager: ViewPager, isAlternativePage: Boolean) {
        this.viewPager = viewPager
        this.isAlternativePage = isAlternativePage
        // Read before anything changes, so it marks the page whose dot keeps its label and, in
        // alternative mode, widens.
        val oldPosition = viewPager.currentItem
        // Without an adapter the labels, animations and listener registration are all skipped.
        viewPager.adapter?.let {
            // The labels are swapped before the animations start, so the new numbers are shown
            // during the transition.
            updateLabels()
            playSelectionAnimation(oldPosition)

            viewPager.removeOnPageChangeListener(pageChangeListener)
            viewPager.addOnPageChangeListener(pageChangeListener)
        }
    }

    private fun updateLabels() {
        (0 until pageCount).forEach {
            val position = it + 1
            val label = if(isAlternativePage) {
                // Alternative mode with collapsedStart 3 and collapsedEnd 5: pages 1 and 2 keep their numbers,
                // pages 3 to 5 read "3-1", "3-2", "3-3", and pages 6 and 7 become "4" and "5".
                if(position < collapsedStart) {
                    position.toString()
                } else if (position in collapsedStart..collapsedEnd) {
                    "$collapsedStart-${position - collapsedStart + 1}"
                } else {
                    (position - (collapsedEnd - collapsedStart)).toString()
                }
            } else {
                position.toString()
            }
            val dot = getChildAt(it) as ViewGroup
            val imageView = dot.getChildAt(0) as ImageView
            // Only the bitmap is swapped; the dot's size and color stay as they were.
            imageView.setImageBitmap(createDotLabel(label).toBitmap())
        }
    }

    companion object

}
