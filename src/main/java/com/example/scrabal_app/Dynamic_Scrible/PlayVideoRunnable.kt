/*
 * Frame loop that posts each frame from mStartIndex onward via runOnUiThread, storing the position
 * and sleeping between frames until videoPlay turns false; the last frame calls PlayVideo and
 * rewinds the seek bar instead.
 */
package com.example.scrabal_app.Dynamic_Scrible

import android.widget.SeekBar
import com.example.scrabal_app.R

class PlayVideoRunnable(private val activity: Dynamic_scrible_Activity) : Runnable {
    override fun run() {
        var i = activity.mStartIndex
        val size = activity.mImageLIst.size
        while (i < size && activity.videoPlay) {
            activity.runOnUiThread(ShowFrameRunnable(activity, i))
            if (i != activity.mImageLIst.size - 1) {
                activity.mStartIndex = i
                activity.runOnUiThread(UpdateSeekBarRunnable(activity))
                // Integer delay 1000 / (distance + 1) ms: distance 4 gives 200 ms per frame.
                Thread.sleep((1000 / (activity.distance + 1)).toLong())
                i++
            } else {
                activity.PlayVideo()
                activity.findViewById<SeekBar>(R.id.seekbargif).progress = 0
                activity.runOnUiThread(ResetStartTimeRunnable(activity))
                return
            }
        }
    }
}
