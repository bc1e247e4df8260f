/*
 * Forwards the seek bar's callbacks to ActVideoTrimmer. Each move passes its thumb index and
 * percentage to onSeekThumbs; release calls onStopSeekThumbs without them.
 */
package com.example.scrabal_app.VideoTrimee

import com.example.scrabal_app.Trim_CustomViews.CustomRangeSeekBar
import com.example.scrabal_app.Trim_CustomViews.OnRangeSeekBarListener

class RangeChangeListener(private val mActivity: ActVideoTrimmer) : OnRangeSeekBarListener {
    // Every move updates the range, so the time text follows the thumb while it is dragged.
    override fun onSeek(rangeSeekBar: CustomRangeSeekBar, index: Int, value: Float) {
        mActivity.onSeekThumbs(index, value)
    }

    override fun onSeekStop(rangeSeekBar: CustomRangeSeekBar, index: Int, value: Float) {
        mActivity.onStopSeekThumbs()
    }
}
