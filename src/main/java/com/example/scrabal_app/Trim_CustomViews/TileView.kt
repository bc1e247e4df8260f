/*
 * setVideo reads the view's size on the calling thread. A worker thread then grabs evenly spaced
 * frames and scales them into tiles. A post hands the list back to the UI thread, where onDraw
 * lays the tiles left to right.
 */
package com.example.scrabal_app.Trim_CustomViews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.AttributeSet
import android.view.View

import kotlin.math.ceil

/**
 * A strip of frames of the video, side by side across the view's width, each as tall as the view.
 */
class TileView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private var frames: List<Bitmap> = ArrayList()

    /**
     * Frames are read off the main thread and drawn once all are in. Call it after layout, as the
     * view's size sets how many frames are taken.
     */
    fun setVideo(uri: Uri) {
        // Read before the thread starts; before layout both are 0, which gives no tiles.
        val viewWidth = width
        val viewHeight = height
        Thread {
            val list = ArrayList<Bitmap>()
            try {
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(context, uri)
                // Converts milliseconds to microseconds, the unit getFrameAtTime takes.
                val durationUs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong() * 1000
                val videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!.toInt()
                val videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!.toInt()
                // Tiles keep the video's shape, so a 16:9 video in a 64 px strip gives 113 px tiles.
                val tileWidth = viewHeight * videoWidth / videoHeight
                // ceil lets the last tile cover the remainder: 540 / 113 is about 4.8, so 5 tiles,
                // the last one cut off at the edge.
                val count = if (tileWidth > 0) ceil(viewWidth / tileWidth.toFloat()).toInt() else 0
                for (i in 0 until count) {
                    // Times run evenly from 0: 5 tiles of a 10 s video read 0, 2, 4, 6 and 8 s. A
                    // missing frame is skipped, which shifts later tiles left.
                    val frame = retriever.getFrameAtTime(durationUs * i / count) ?: continue
                    list.add(Bitmap.createScaledBitmap(frame, tileWidth, viewHeight, true))
                }
                retriever.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Posted even after a failure, so whatever was read is shown, possibly nothing.
            post {
                frames = list
                invalidate()
            }
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var left = 0f
        for (frame in frames) {
            canvas.drawBitmap(frame, left, 0f, null)
            left += frame.width
        }
    }
}
