/*
 * Per-sticker callbacks working on the activity's shared Gif_ImageList, mViews and mCurrentView.
 * Delete removes the first entry matching mCurrentView's stickerId from each frame's Gif_List,
 * then drops this sticker from mViews and the layout; edit hands edit mode from mCurrentView to
 * the tapped view; storeGif_Data copies the new translation, scale and rotation into every entry
 * with the current sticker's id.
 */
package com.example.scrabal_app.Dynamic_Scrible

import android.util.Log

/**
 * Handles delete, edit and transform callbacks from a sticker view and
 * keeps the stored GIF data in sync.
 */
class StickerOperationListener(
    private val activity: Dynamic_scrible_Activity,
    private val sticker: Gif_CustomView,
) : Gif_CustomView.OperationListener {
    override fun onDeleteClick() {
        // size is the last index; an empty Gif_ImageList skips the loop.
        val size = activity.Gif_ImageList.size - 1
        if (size >= 0) {
            var index = 0
            while (true) {
                for (gifs in activity.Gif_ImageList[index].Gif_List) {
                    if (gifs!!.viewIndex == activity.mCurrentView!!.stickerId) {
                        activity.Gif_ImageList[index].Gif_List.remove(gifs)
                        // Breaking right after remove stops iterating the just-changed list, so at
                        // most one entry per frame goes.
                        break
                    }
                }
                // index runs 0 through size inclusive; three frames give size 2.
                if (index == size) break
                index++
            }
        }
        activity.mViews.remove(sticker)
        activity.mContentRootView.removeView(sticker)
    }

    override fun onEdit(stickerView: Gif_CustomView) {
        activity.mCurrentView!!.setInEdit(false)
        activity.mCurrentView = stickerView
        activity.mCurrentView!!.setInEdit(true)
    }

    override fun storeGif_Data(transX: Float, transY: Float, scaleX: Float, rotate: Float) {
        Log.d("X", "${transX.toString()} ${transY.toString()} ${scaleX.toString()} ${rotate.toString()}")
        for (item in activity.Gif_ImageList) {
            for (gifs in item!!.Gif_List) {
                if (gifs!!.viewIndex == activity.mCurrentView!!.stickerId) {
                    gifs.TransX = transX
                    gifs.TransY = transY
                    gifs.ScaleX = scaleX
                    gifs.Rotate = rotate
                }
            }
        }
    }
}
