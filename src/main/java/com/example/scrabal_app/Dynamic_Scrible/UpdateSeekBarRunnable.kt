package com.example.scrabal_app.Dynamic_Scrible

import android.widget.SeekBar
import com.example.scrabal_app.R

/**
 * Posted from the playback thread to advance the seek-bar slider in
 * sync with [Dynamic_scrible_Activity.PlayVideo]'s frame loop.
 */
class UpdateSeekBarRunnable(
    private val activity: Dynamic_scrible_Activity,
) : Runnable {
    override fun run() {
        // Integer division: index 25 with distance 4 gives 25 / 5 = 5.
        activity.setStartEndTime(activity.mStartIndex / (activity.distance + 1))
        val seekbar = activity.findViewById<SeekBar>(R.id.seekbargif)
        seekbar.progress = activity.mStartIndex
    }
}
