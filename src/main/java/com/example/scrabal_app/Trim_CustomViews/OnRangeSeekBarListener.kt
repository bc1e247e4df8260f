/*
 * index is 0 for the start thumb and 1 for the end; onSeek comes on each move, onSeekStop once at
 * release.
 */
package com.example.scrabal_app.Trim_CustomViews

/**
 * Told of every move of a thumb and of its release. value is the thumb's position as a percentage
 * of the bar's width.
 */
interface OnRangeSeekBarListener {
    fun onSeek(rangeSeekBar: CustomRangeSeekBar, index: Int, value: Float)

    fun onSeekStop(rangeSeekBar: CustomRangeSeekBar, index: Int, value: Float)
}
