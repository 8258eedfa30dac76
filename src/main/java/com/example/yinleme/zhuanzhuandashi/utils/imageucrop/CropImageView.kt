/*
 * Keeps the crop frame in bitmap coordinates and converts to screen coordinates only when drawing
 * or reading touches, through a scale and offset that fit() recomputes from the current view size.
 * setBitmap places the frame. onTouchEvent chooses a corner or the body on ACTION_DOWN, then moves
 * or resizes the frame on each ACTION_MOVE, clamped to the bitmap. getCropImage copies the frame's
 * pixels out. Two optional callbacks report the first non-zero size and each resize.
 */
package com.example.yinleme.zhuanzhuandashi.utils.imageucrop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Shows a bitmap fitted to the view with a crop frame over it. The frame is kept in bitmap pixels:
 * dragging inside moves it, dragging near a corner resizes it, and getCropImage() cuts it out.
 */
class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var bitmap: Bitmap? = null
    /**
     * All zeros until setBitmap receives a non-null bitmap. It is then centred and changed only by
     * drags.
     */
    private val frame = RectF()
    /**
     * Where the bitmap is drawn, in view pixels. fit() rewrites it before each draw and each
     * touch-down.
     */
    private val shown = RectF()
    /**
     * View pixels per bitmap pixel. For example, a 2000 x 1000 bitmap in a 1000 x 1000 view gives
     * 0.5.
     */
    private var scale = 1f
    /**
     * Chosen on ACTION_DOWN and kept for the whole drag. -1 makes the rest of the gesture ignored.
     */
    private var corner = -1 // 0..3 = left-top, right-top, right-bottom, left-bottom; 4 = move
    /**
     * The previous pointer position in view pixels. It is saved after every event, so each move
     * applies only the change since the last event.
     */
    private var lastX = 0f
    private var lastY = 0f
    private var onFirstLayout: ((Int, Int) -> Unit)? = null
    private var onCropChanged: ((Int, Int) -> Unit)? = null
    /**
     * The touch radius around a corner, 24 dp converted to view pixels. It is divided by scale on
     * touch-down so it can be compared in bitmap pixels.
     */
    private val grab = 24 * resources.displayMetrics.density
    private val shade = Paint().apply { color = Color.argb(140, 0, 0, 0) }
    private val line = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    /** Called once, when the view first has a size, with its width and height. */
    fun setonListener1(listener: (Int, Int) -> Unit) {
        onFirstLayout = listener
    }

    /** Called with the frame's width and height (bitmap pixels) whenever a drag resizes it. */
    fun setonListener(listener: (Int, Int) -> Unit) {
        onCropChanged = listener
    }

    /** Shows [bmp] with a centred frame of [cropWidth] x [cropHeight] bitmap pixels (kept inside it). */
    fun setBitmap(bmp: Bitmap?, cropWidth: Int, cropHeight: Int) {
        bitmap = bmp
        if (bmp != null) {
            // Clamped so a request that is larger than the bitmap, or is 0 or negative, still
            // fits. For example, a 500 x 500 request on a 400 x 300 bitmap becomes 400 x 300 at
            // (0, 0).
            val w = cropWidth.coerceIn(1, bmp.width).toFloat()
            val h = cropHeight.coerceIn(1, bmp.height).toFloat()
            frame.set((bmp.width - w) / 2, (bmp.height - h) / 2, (bmp.width + w) / 2, (bmp.height + h) / 2)
        }
        invalidate()
    }

    fun getCropImage(): Bitmap {
        // Throws NullPointerException when no bitmap has been set.
        val bmp = bitmap!!
        val x = frame.left.roundToInt().coerceIn(0, bmp.width - 1)
        val y = frame.top.roundToInt().coerceIn(0, bmp.height - 1)
        // Both sizes are capped to what remains right of x and below y. This keeps the cut inside
        // the bitmap even when rounding pushes the frame one pixel over.
        return Bitmap.createBitmap(bmp, x, y, cropWidth().coerceAtMost(bmp.width - x), cropHeight().coerceAtMost(bmp.height - y))
    }

    private fun cropWidth() = frame.width().roundToInt().coerceAtLeast(1)

    private fun cropHeight() = frame.height().roundToInt().coerceAtLeast(1)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The listener is cleared before it runs, so it fires once. A listener set again inside
        // the call waits for the next size change.
        if (w > 0 && h > 0 && onFirstLayout != null) {
            val listener = onFirstLayout!!
            onFirstLayout = null
            listener(w, h)
        }
    }

    /** Fits the bitmap into the view, centred: sets scale and the shown rectangle. */
    private fun fit(bmp: Bitmap) {
        // The smaller ratio wins so that the whole bitmap fits. A 2000 x 1000 bitmap in a 1000 x
        // 1000 view gives scale 0.5, a 1000 x 500 image, and top 250.
        scale = minOf(width.toFloat() / bmp.width, height.toFloat() / bmp.height)
        val left = (width - bmp.width * scale) / 2
        val top = (height - bmp.height * scale) / 2
        shown.set(left, top, left + bmp.width * scale, top + bmp.height * scale)
    }

    override fun onDraw(canvas: Canvas) {
        val bmp = bitmap ?: return
        // Recomputed on every draw, so the mapping follows size changes without a separate hook.
        fit(bmp)
        canvas.drawBitmap(bmp, null, shown, null)
        val f = RectF(shown.left + frame.left * scale, shown.top + frame.top * scale,
            shown.left + frame.right * scale, shown.top + frame.bottom * scale)
        // Four bands darken everything outside the frame. The bands above and below span the full
        // width, while the left and right bands cover only the frame's height, so no two overlap.
        canvas.drawRect(shown.left, shown.top, shown.right, f.top, shade)
        canvas.drawRect(shown.left, f.bottom, shown.right, shown.bottom, shade)
        canvas.drawRect(shown.left, f.top, f.left, f.bottom, shade)
        canvas.drawRect(f.right, f.top, shown.right, f.bottom, shade)
        canvas.drawRect(f, line)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val bmp = bitmap ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                fit(bmp)
                // The touch point is converted to bitmap pixels with the same mapping onDraw used.
                val x = (event.x - shown.left) / scale
                val y = (event.y - shown.top) / scale
                val r = grab / scale
                val xs = floatArrayOf(frame.left, frame.right, frame.right, frame.left)
                val ys = floatArrayOf(frame.top, frame.top, frame.bottom, frame.bottom)
                // Corners are tried first, in index order, so a touch near a corner resizes the
                // frame even though it also lies inside it. Only otherwise does a touch inside the
                // frame move it.
                corner = (0..3).firstOrNull { abs(x - xs[it]) <= r && abs(y - ys[it]) <= r }
                    ?: if (frame.contains(x, y)) 4 else -1
                // Returning false on DOWN means no further events of this gesture reach this view.
                if (corner < 0) return false
                // Keeps a scrolling parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                if (corner < 0) return false
                // The change since the previous event, in bitmap pixels.
                val dx = (event.x - lastX) / scale
                val dy = (event.y - lastY) / scale
                if (corner == 4) {
                    // The offset is clamped so the frame stays inside the bitmap. With left at 10,
                    // a drag of -30 moves the frame by only -10.
                    frame.offset(
                        dx.coerceIn(-frame.left, bmp.width - frame.right),
                        dy.coerceIn(-frame.top, bmp.height - frame.bottom)
                    )
                } else {
                    // Each edge stays within 0 and the bitmap's size and keeps at least 1 bitmap
                    // pixel from the opposite edge. The corner index picks which edges move; for
                    // example, corner 2 moves the right and bottom edges.
                    if (corner == 0 || corner == 3) frame.left = (frame.left + dx).coerceIn(0f, frame.right - 1)
                    else frame.right = (frame.right + dx).coerceIn(frame.left + 1, bmp.width.toFloat())
                    if (corner == 0 || corner == 1) frame.top = (frame.top + dy).coerceIn(0f, frame.bottom - 1)
                    else frame.bottom = (frame.bottom + dy).coerceIn(frame.top + 1, bmp.height.toFloat())
                    // Reported only for resizes, since a move leaves the size unchanged.
                    onCropChanged?.invoke(cropWidth(), cropHeight())
                }
                invalidate()
            }
            // Ends the drag. A later MOVE without a new DOWN is ignored.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> corner = -1
        }
        // Saved on every event, DOWN included, so the first MOVE's change is measured from the
        // touch-down point.
        lastX = event.x
        lastY = event.y
        return true
    }
}
