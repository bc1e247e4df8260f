/*
 * Parses srcFile once and gives the same Uri to the frame strip and to the VideoView, in that
 * order.
 */
package com.example.scrabal_app.VideoTrimee

import android.net.Uri
import android.widget.VideoView

import com.example.scrabal_app.R

class TimelineReadyTask(private val mActivity: ActVideoTrimmer) : Runnable {
    /**
     * Runs once the timeline is laid out: the frame strip is filled for its width, and the player
     * gets the same source, which later calls VideoPreparedListener.
     */
    override fun run() {
        val uri = Uri.parse(mActivity.srcFile)
        mActivity.setBitmap(uri)
        mActivity.findViewById<VideoView>(R.id.videoView).setVideoURI(uri)
    }
}
