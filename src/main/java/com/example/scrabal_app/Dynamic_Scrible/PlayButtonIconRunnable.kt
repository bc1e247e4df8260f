/*
 * Sets playbutton's image to pousevideo while videoPlay is true, else playvideo; it touches a
 * view, so needs the UI thread.
 */
package com.example.scrabal_app.Dynamic_Scrible

import android.widget.ImageView
import com.example.scrabal_app.R

class PlayButtonIconRunnable(private val activity: Dynamic_scrible_Activity) : Runnable {
    override fun run() {
        activity.findViewById<ImageView>(R.id.playbutton)
            .setImageResource(if (activity.videoPlay) R.drawable.pousevideo else R.drawable.playvideo)
    }
}
