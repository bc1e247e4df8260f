/*
 * Walks Gif_ImageList on whatever thread runs it. It decodes each frame's image file and passes
 * it, with its sticker list, to writeGif.DrawGif_OnVideo, and it skips frames that have no
 * stickers. After every frame, drawn or not, it posts a progress value to export_dialog on the UI
 * thread. After the loop it posts a task that launches CreateVideo on the Default dispatcher
 * through the activity's scope.
 */
package com.example.scrabal_app.Dynamic_Scrible

import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExportFramesRunnable(private val activity: Dynamic_scrible_Activity, private val writeGif: Write_Gif):Runnable {
    override fun run() {
        var j=0
        for (t in activity.Gif_ImageList.indices) {
            if(activity.Gif_ImageList[t].Gif_List.size>0) {
                // Any exception from decoding or drawing is caught and ignored, so one frame's
                // failure does not stop the loop.
                try {

                    var oriBitmap = BitmapFactory.decodeFile(activity.Gif_ImageList[t].imagePath)
                    writeGif.DrawGif_OnVideo(oriBitmap,  activity.Gif_ImageList[t].Gif_List,
                        activity.Gif_ImageList[t].imagePath
                    )

                } catch (e: Exception) {
                }
            }


                // Uses j before incrementing: frame 2 of 4 reports 50. The value is taken now, not
                // when the UI thread runs the update.
                val done = j
                activity.runOnUiThread {activity.export_dialog.setProgress(((done.toFloat()/activity.mImageLIst.size)*100).toInt())  }

                j++

        }
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                activity.scope.launch {
                    withContext(Dispatchers.Default) {
                        activity.CreateVideo()
                    }
                }
            }
        })
    }
}
