/*
 * Shows frame i: its image goes into DisplayImg, then, while mCurrentView is non-null, each GIF
 * entry of that frame gets its gif_bitmap applied and its view made visible. A frame with no GIF
 * entries instead hides the first mViews.size children of mContentRootView.
 */
package com.example.scrabal_app.Dynamic_Scrible

import android.net.Uri
import android.util.Log
import android.view.View

class ShowFrameRunnable(private val activity: Dynamic_scrible_Activity, private val i: Int) : Runnable {
    override fun run() {
        // i must be a valid Gif_ImageList index; the frame comes from its imagePath.
        activity.DisplayImg.setImageURI(Uri.parse(activity.Gif_ImageList[i].imagePath))
        Log.d("Sizee", activity.Gif_ImageList[i].Gif_List.size.toString())
        for (gifs in activity.Gif_ImageList[i].Gif_List) {
            if (activity.mCurrentView != null) {
                (gifs!!.view as Gif_CustomView).change_ImageResource(gifs.gif_bitmap)
                Log.d("Indexx", gifs.viewIndex.toString())
                gifs.view!!.visibility = View.VISIBLE
            }
        }
        if (activity.Gif_ImageList[i].Gif_List.size < 1) {
            for (j in activity.mViews.indices) {
                activity.mContentRootView.getChildAt(j).visibility = View.INVISIBLE
            }
        }
    }
}
