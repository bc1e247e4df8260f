/*
 * Handles scrubbing on the timeline. Each progress change sets the start and end time from
 * progress divided by distance and shows that frame's image. It then hides the first mViews.size
 * children of mContentRootView and re-shows the stickers stored in the frame's Gif_List after
 * giving each one its bitmap for that frame. Touching the bar stops playback and resets the play
 * button icon.
 */
package com.example.scrabal_app.Dynamic_Scrible

import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import com.example.scrabal_app.R

class SeekbarChangeListener(private val activity: Dynamic_scrible_Activity): SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        activity.setStartEndTime(progress / activity.distance)  // SeekBar Select startTime
        // Progress is used directly as the frame index, so the seekbar maximum must not exceed
        // Gif_ImageList.size - 1.
        activity.mStartIndex = progress
        activity.DisplayImg.setImageURI(Uri.parse(activity.Gif_ImageList[activity.mStartIndex].imagePath))
        Log.d("Sizee",activity.Gif_ImageList[activity.mStartIndex].Gif_List.size.toString())
        for (i in 0 until activity.mViews.size) {
            var mCurrentView =  activity.mContentRootView.getChildAt(i)
            mCurrentView.visibility = View.INVISIBLE
        }

        for (i in 0 until activity.Gif_ImageList[activity.mStartIndex].Gif_List.size) {
            // Stickers are re-shown only while activity.mCurrentView is non-null; otherwise the
            // frame is left with every child hidden.
            if (activity.mCurrentView != null) {
                (activity.Gif_ImageList[activity.mStartIndex].Gif_List.get(i).view as Gif_CustomView).change_ImageResource(activity.Gif_ImageList[activity.mStartIndex].Gif_List.get(i).gif_bitmap)
                activity.Gif_ImageList[activity.mStartIndex].Gif_List.get(i).view!!.visibility = View.VISIBLE
            }
        }

        if (activity.Gif_ImageList[activity.mStartIndex].Gif_List.size<1) {
            for (i in 0 until activity.mViews.size) {
                var mCurrentView =  activity.mContentRootView.getChildAt(i)

                mCurrentView.visibility = View.INVISIBLE
            }
        }

    }

    /**
     * Dragging clears videoPlay and shows the play icon, and because onStopTrackingTouch does
     * nothing, playback stays off after release.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        activity.videoPlay = false
        activity.findViewById<ImageView>(R.id.playbutton).setImageResource(R.drawable.playvideo)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
