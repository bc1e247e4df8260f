/*
 * Turns each FFmpeg statistics update into progress on the activity's dialog by measuring
 * processed time against the trim range between mStartPosition and mEndPosition.
 */
package com.example.scrabal_app.VideoTrimee

import android.util.Log

import com.arthenica.mobileffmpeg.Statistics
import com.arthenica.mobileffmpeg.StatisticsCallback

class ProgressStatisticsCallback(private val mActivity:ActVideoTrimmer):StatisticsCallback {
    override fun apply(newStatistics: Statistics?) {
        Log.d("mobile-ffmpeg",
                String.format("frame: %d, time: %d", newStatistics?.videoFrameNumber, newStatistics?.time))
        // For a trim from 10 to 30 and a time of 5000, the result is 5000 / 20000 * 100 = 25.
        val value = newStatistics?.time.toString()
        // Processed time (ms) as a percentage of the selected trim range
        val time: Float = value.toFloat() / ((mActivity.mEndPosition - mActivity.mStartPosition) * 1000) * 100

        mActivity.dialog!!.progress = time.toInt()
        mActivity.dialog!!.setMessage("\t\t\t\t\t\t\t\t\t\t " + newStatistics?.videoFrameNumber.toString())
    }

}
