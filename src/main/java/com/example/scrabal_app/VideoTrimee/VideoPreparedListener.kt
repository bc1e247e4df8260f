/*
 * Hands the prepared MediaPlayer to ActVideoTrimmer.onVideoPrepared once the source has loaded.
 */
package com.example.scrabal_app.VideoTrimee

import android.media.MediaPlayer

class VideoPreparedListener(private val mActivity: ActVideoTrimmer) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        mActivity.onVideoPrepared(mp)
    }
}
