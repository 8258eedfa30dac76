/*
 * Pinching multiplies the current scale by the gesture's factor, clamped to 1x to 4x, and applies
 * it to both axes. Dragging with one finger while zoomed and not mid-pinch moves the view by the
 * raw pointer delta. After every scale or move, clampTranslation limits the offset to how far the
 * enlarged view overhangs its bounds. A listener hears only the changes between zoomed and
 * unzoomed.
 */
package com.example.yinleme.zhuanzhuandashi.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/** An ImageView zoomed by pinching (1x to 4x) and panned by dragging while zoomed. */
class ZoomPanImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    interface OnZoomListener {
        fun onZoomChanged(isZoomed: Boolean)
    }

    private var zoomListener: OnZoomListener? = null
    private var zoomed = false
    private var lastX = 0f
    private var lastY = 0f
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // For example, a scale of 3.5 with a factor of 1.5 gives 5.25, which is clamped to 4.
            val scale = (scaleX * detector.scaleFactor).coerceIn(1f, 4f)
            scaleX = scale
            scaleY = scale
            clampTranslation()
            return true
        }
    })

    fun setOnZoomListener(listener: OnZoomListener?) {
        zoomListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_MOVE && scaleX > 1f && !scaleDetector.isInProgress) {
            translationX += event.rawX - lastX
            translationY += event.rawY - lastY
            clampTranslation()
        }
        // Stored on every event, including ACTION_DOWN, so the first move measures its delta from
        // the touch point and not from the previous gesture.
        lastX = event.rawX
        lastY = event.rawY
        val nowZoomed = scaleX > 1f
        if (nowZoomed != zoomed) {
            zoomed = nowZoomed
            zoomListener?.onZoomChanged(nowZoomed)
        }
        // Consumes every event so the scale detector sees whole gestures.
        return true
    }

    private fun clampTranslation() {
        // Half the extra size on each side: for a width of 200 at scale 2, the view may move 100
        // px either way. At scale 1 the limit is 0, which pins it back to centre.
        val maxX = width * (scaleX - 1f) / 2f
        val maxY = height * (scaleY - 1f) / 2f
        translationX = translationX.coerceIn(-maxX, maxX)
        translationY = translationY.coerceIn(-maxY, maxY)
    }
}
