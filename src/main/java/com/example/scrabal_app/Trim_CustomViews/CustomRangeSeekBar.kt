/*
 * Callers place the thumbs with setThumbValue, then fix the widest span with initMaxWidth. A touch
 * picks its thumb on down. Each move and the release clamp it in moveThumb; listeners get onSeek
 * while it moves and onSeekStop at the end.
 */
package com.example.scrabal_app.Trim_CustomViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.example.scrabal_app.R

import kotlin.math.abs

/**
 * Two thumbs over the frame strip. Index 0 is the start thumb and index 1 the end thumb; their
 * values are percentages of the bar's width, so 25 sits a quarter of the way along.
 */
class CustomRangeSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private val thumbValues = floatArrayOf(0f, 100f)
    // Widest gap between the thumbs, in percent; initMaxWidth narrows it.
    private var maxWidth = 100f
    /**
     * Fixed on down for the rest of the gesture.
     */
    private var currentThumb = 0
    private val listeners = ArrayList<OnRangeSeekBarListener>()
    private val thumbWidth = 12 * resources.displayMetrics.density
    private val thumbPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.colorAccent) }
    private val shadePaint = Paint().apply { color = 0xAA000000.toInt() }

    fun addOnRangeSeekBarListener(listener: OnRangeSeekBarListener) {
        listeners.add(listener)
    }

    /**
     * No clamping and no listener calls happen here; index must be 0 or 1.
     */
    fun setThumbValue(index: Int, value: Float) {
        thumbValues[index] = value
        invalidate()
    }

    /**
     * The present gap between the thumbs becomes the widest they may be moved apart.
     */
    fun initMaxWidth() {
        // Example: thumbs at 10 and 40 give 30, so the thumbs can then be at most 30 apart. Before
        // any call the span is 100.
        maxWidth = thumbValues[1] - thumbValues[0]
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touch x as a percentage clamped to the bar: x 270 on a 540 px bar gives 50.
        val value = (event.x * 100 / width).coerceIn(0f, 100f)
        when (event.action) {
            // The thumb nearer the touch is the one that moves.
            MotionEvent.ACTION_DOWN -> currentThumb =
                if (abs(value - thumbValues[0]) <= abs(value - thumbValues[1])) 0 else 1
            MotionEvent.ACTION_MOVE -> {
                moveThumb(value)
                for (listener in listeners) listener.onSeek(this, currentThumb, thumbValues[currentThumb])
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Release also moves, so a tap without a move still shifts the nearer thumb and
                // reports it.
                moveThumb(value)
                for (listener in listeners) listener.onSeekStop(this, currentThumb, thumbValues[currentThumb])
            }
        }
        return true
    }

    /**
     * A thumb never passes the other one nor goes further than maxWidth from it.
     */
    private fun moveThumb(value: Float) {
        thumbValues[currentThumb] = if (currentThumb == 0)
            // Example: with the end at 60 and maxWidth 30, a touch at 10 is held within 30..60, so
            // it lands at 30.
            value.coerceIn(maxOf(0f, thumbValues[1] - maxWidth), thumbValues[1])
        else
            value.coerceIn(thumbValues[0], minOf(100f, thumbValues[0] + maxWidth))
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val start = thumbValues[0] * width / 100
        val end = thumbValues[1] * width / 100
        // Frames outside the range are darkened.
        canvas.drawRect(0f, 0f, start, height.toFloat(), shadePaint)
        canvas.drawRect(end, 0f, width.toFloat(), height.toFloat(), shadePaint)
        canvas.drawRect(start, 0f, start + thumbWidth, height.toFloat(), thumbPaint)
        canvas.drawRect(end - thumbWidth, 0f, end, height.toFloat(), thumbPaint)
    }
}
