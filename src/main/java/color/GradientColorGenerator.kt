package color

import android.animation.ArgbEvaluator

/**
 * Blends from the unselected colour at 0 to the selected colour at selectedSize - minSize, the
 * amount a page dot grows.
 */
class GradientColorGenerator(
    private val selectedColor: Int,
    private val unselectedColor: Int,
    selectedSize: Int,
    minSize: Int
) {
    private val range = (selectedSize - minSize).toFloat()
    private val evaluator = ArgbEvaluator()

    fun colorAt(value: Float): Int {
        val fraction = if (range > 0) (value / range).coerceIn(0f, 1f) else 1f
        return evaluator.evaluate(fraction, unselectedColor, selectedColor) as Int
    }
}
