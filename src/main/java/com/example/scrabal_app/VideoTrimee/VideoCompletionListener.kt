/*
 * Sends playback's natural end to onVideoCompleted, as UpdateTimeTask does at the range end.
 */
package com.example.scrabal_app.VideoTrimee

import android.media.MediaPlayer

class VideoCompletionListener(private val mActivity: ActVideoTrimmer) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        mActivity.onVideoCompleted()
    }
}
