/*
 * Reschedules itself on mHandler until the range end, then stops. Positions are in milliseconds
 * and the range in seconds, hence the factors of 1000.
 */
package com.example.scrabal_app.VideoTrimee

import android.widget.SeekBar
import android.widget.VideoView

import com.example.scrabal_app.R

class UpdateTimeTask(private val mActivity: ActVideoTrimmer) : Runnable {
    /**
     * Every 100 ms the progress bar shows the time played since the range start. Reaching the range
     * end counts as completion, so playback stays within the range.
     */
    override fun run() {
        val position = mActivity.findViewById<VideoView>(R.id.videoView).currentPosition
        if (position >= mActivity.mEndPosition * 1000) {
            mActivity.onVideoCompleted()
            return
        }
        // Example: a start of 5 s and a position of 7300 ms give a progress of 2300.
        mActivity.findViewById<SeekBar>(R.id.seekBarVideo).progress = position - mActivity.mStartPosition * 1000
        mActivity.mHandler.postDelayed(this, 100)
    }
}
