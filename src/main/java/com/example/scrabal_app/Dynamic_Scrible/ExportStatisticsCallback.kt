package com.example.scrabal_app.Dynamic_Scrible

import android.util.Log
import com.arthenica.mobileffmpeg.Statistics
import com.arthenica.mobileffmpeg.StatisticsCallback

/**
 * Tiny `StatisticsCallback` used during video export. Computes the
 * percentage of timeline that has produced frames and pushes it to
 * the `export_dialog`.
 */
class ExportStatisticsCallback(private val activity: Dynamic_scrible_Activity) : StatisticsCallback {
    override fun apply(newStatistics: Statistics?) {
        val times = newStatistics?.time.toString().toFloat()
        // For example, time 1500 with videoDuration 3000 gives 0.5, shown as progress 50.
        val ratio = times / activity.videoDuration
        activity.export_dialog.progress = (ratio * 100).toInt()
        Log.d("Progressssss", ratio.toString())
    }
}
