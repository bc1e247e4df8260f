/*
 * Keeps one sticker's placement in mMatrix, which maps bitmap pixels to view pixels and is shared
 * by drawing, hit testing and reporting. Until setImageResource gives a bitmap, nothing is drawn
 * and touches pass through. On a touch, down picks a mode and each move edits mMatrix by the
 * finger's step. Release sends the transform, in frame pixels, to storeGif_Data. Every listener
 * call is skipped when no listener is set.
 */
package com.example.scrabal_app.Dynamic_Scrible

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View

/**
 * One sticker over the video frame. Dragging the sticker moves it, dragging the bottom-right
 * handle scales and rotates it round its centre, the top-left handle deletes it. The view covers
 * the shown frame, so view pixels map to frame pixels by origWidth / viewWidth.
 */
class Gif_CustomView(context: Context) : View(context) {
    var stickerId = 0
    private var mBitmap: Bitmap? = null
    private val mMatrix = Matrix()
    private var isInEdit = false
    private var operationListener: OperationListener? = null
    private var frameScaleX = 1f
    private var frameScaleY = 1f
    private var mode = NONE
    private var lastX = 0f
    private var lastY = 0f
    private val handleRadius = 12 * resources.displayMetrics.density
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 2f
    }
    private val deletePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLUE }

    interface OperationListener {
        fun onDeleteClick()
        fun onEdit(stickerView: Gif_CustomView)
        fun storeGif_Data(transX: Float, transY: Float, scaleX: Float, rotate: Float)
    }

    fun setOperationListener(listener: OperationListener) {
        operationListener = listener
    }

    /**
     * Places the bitmap centred at its frame size, at most half the view wide.
     */
    fun setImageResource(bitmap: Bitmap, viewWidth: Int, viewHeight: Int, index: Int, origWidth: Int, origHeight: Int) {
        mBitmap = bitmap
        stickerId = index
        frameScaleX = origWidth.toFloat() / viewWidth
        frameScaleY = origHeight.toFloat() / viewHeight
        // Example: a 1080 px frame shown 540 px wide gives a frameScaleX of 2. For a 400 px
        // bitmap, 1 / 2 = 0.5 is less than 270 / 400, so it shows 200 view px, which is its 400
        // frame px. A 1000 px bitmap gets 270 / 1000 = 0.27 instead, which is half the view.
        val scale = Math.min(1f / frameScaleX, viewWidth / 2f / bitmap.width)
        mMatrix.reset()
        mMatrix.postScale(scale, scale)
        mMatrix.postTranslate((viewWidth - bitmap.width * scale) / 2, (viewHeight - bitmap.height * scale) / 2)
        invalidate()
    }

    /** Swaps the shown sticker frame and keeps the transform. */
    fun change_ImageResource(bitmap: Bitmap?) {
        mBitmap = bitmap
        invalidate()
    }

    fun setInEdit(inEdit: Boolean) {
        isInEdit = inEdit
        invalidate()
    }

    /**
     * Reports the transform in frame pixels, as Write_Gif applies it: rotate, scale, then
     * translate the top-left corner.
     */
    fun setMatrix() {
        val v = FloatArray(9)
        mMatrix.getValues(v)
        // With only uniform scale and rotation, MSCALE_X is s·cos θ and MSKEW_Y is s·sin θ, so
        // hypot gives s and atan2 gives θ. For example, 0.5 turned 90° stores 0 and 0.5, which
        // read back as 0.5 and 90.
        val scale = Math.hypot(v[Matrix.MSCALE_X].toDouble(), v[Matrix.MSKEW_Y].toDouble()).toFloat()
        val rotate = Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y].toDouble(), v[Matrix.MSCALE_X].toDouble())).toFloat()
        // The translation is where the bitmap's own top-left lands, not a bounding-box corner.
        // With a frame scale of 2, (100, 50) is sent as (200, 100) and a scale of 0.5 as 1; the
        // scale uses the horizontal ratio alone.
        operationListener?.storeGif_Data(v[Matrix.MTRANS_X] * frameScaleX, v[Matrix.MTRANS_Y] * frameScaleY, scale * frameScaleX, rotate)
    }

    /** Corners of the sticker in view pixels: top-left, top-right, bottom-right, bottom-left. */
    private fun corners(b: Bitmap): FloatArray {
        val pts = floatArrayOf(0f, 0f, b.width.toFloat(), 0f, b.width.toFloat(), b.height.toFloat(), 0f, b.height.toFloat())
        mMatrix.mapPoints(pts)
        return pts
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val b = mBitmap ?: return
        canvas.drawBitmap(b, mMatrix, null)
        if (isInEdit) {
            val c = corners(b)
            for (i in 0..3) {
                // The modulo wraps the last edge back to the first corner: i = 3 joins c[6], c[7]
                // to c[0], c[1].
                canvas.drawLine(c[i * 2], c[i * 2 + 1], c[(i * 2 + 2) % 8], c[(i * 2 + 3) % 8], borderPaint)
            }
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint)
            canvas.drawCircle(c[4], c[5], handleRadius, handlePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val b = mBitmap ?: return false
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val c = corners(b)
                // Delete is tested first, so it wins where both handles overlap on a tiny sticker.
                // That gesture keeps mode NONE and reports nothing on release.
                if (isInEdit && Math.hypot((x - c[0]).toDouble(), (y - c[1]).toDouble()) <= handleRadius) {
                    operationListener?.onDeleteClick()
                    return true
                }
                if (isInEdit && Math.hypot((x - c[4]).toDouble(), (y - c[5]).toDouble()) <= handleRadius) {
                    mode = ROTATE_SCALE
                } else {
                    // Touches outside the sticker go on to the views below it.
                    val inverse = Matrix()
                    // Mapping the touch back into bitmap pixels keeps the hit test right for a
                    // rotated or scaled sticker.
                    mMatrix.invert(inverse)
                    val p = floatArrayOf(x, y)
                    inverse.mapPoints(p)
                    if (p[0] < 0 || p[1] < 0 || p[0] > b.width || p[1] > b.height) return false
                    mode = DRAG
                    if (!isInEdit) operationListener?.onEdit(this)
                }
                lastX = x
                lastY = y
            }
            MotionEvent.ACTION_MOVE -> {
                if (mode == DRAG) {
                    mMatrix.postTranslate(x - lastX, y - lastY)
                } else if (mode == ROTATE_SCALE) {
                    val center = floatArrayOf(b.width / 2f, b.height / 2f)
                    mMatrix.mapPoints(center)
                    val before = Math.hypot((lastX - center[0]).toDouble(), (lastY - center[1]).toDouble())
                    val after = Math.hypot((x - center[0]).toDouble(), (y - center[1]).toDouble())
                    // The scale is the ratio of distances from the centre: 100 px before and 150
                    // px after gives 1.5. A previous point exactly on the centre would divide by
                    // zero, so the scale is skipped then.
                    if (before > 0) {
                        val scale = (after / before).toFloat()
                        mMatrix.postScale(scale, scale, center[0], center[1])
                    }
                    // This is the angle swept round the centre. Going from (100, 0) to (0, 100)
                    // relative to it gives 90, which is clockwise on screen since y grows
                    // downward.
                    val angle = Math.toDegrees(
                        Math.atan2((y - center[1]).toDouble(), (x - center[0]).toDouble()) -
                            Math.atan2((lastY - center[1]).toDouble(), (lastX - center[0]).toDouble())
                    ).toFloat()
                    mMatrix.postRotate(angle, center[0], center[1])
                }
                lastX = x
                lastY = y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Only a drag or a scale-and-rotate reports, so a delete tap does not.
                if (mode != NONE) setMatrix()
                mode = NONE
            }
        }
        return true
    }

    companion object {
        private const val NONE = 0
        private const val DRAG = 1
        private const val ROTATE_SCALE = 2
    }
}
