/*
 * Draws sticker bitmaps onto a copy of a base image and saves the copy as a JPEG. Each
 * DrawGif_OnVideo call sets mutableBitmap and canvas, draws, writes the file and recycles the
 * copy, so neither field is usable after the call.
 */
package com.example.scrabal_app.Dynamic_Scrible

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import com.example.scrabal_app.Dynamic_Scrible.Model.Gif_Model

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class Write_Gif {
    private lateinit var mutableBitmap: Bitmap
    private lateinit var canvas: Canvas
    fun DrawGif_OnVideo(mBitmap: Bitmap, gifList: List<Gif_Model.Gifs>, imagePath: String) {
        // create a mutable copy to draw 'on' the Bitmap
        mutableBitmap = mBitmap.copy(Bitmap.Config.RGB_565, true)
        val mtx = Matrix()
        // new Canvas instance
        canvas = Canvas(mutableBitmap)
        for (i in gifList.indices) {
            if (gifList[i].gif_bitmap != null) {
                // Reset keeps the previous item's transform from carrying over. Each item is
                // rotated about its top-left, then scaled by ScaleX on both axes, then moved. For
                // example, Rotate 90, ScaleX 2 and TransX 100 turn the item, double it and shift
                // it 100 px right.
                mtx.reset()

                //setRotation same like ImageView setRotation
                mtx.postRotate(gifList[i].Rotate)

                //setScale
                mtx.postScale(gifList[i].ScaleX, gifList[i].ScaleX)

                //setPivotPosition (translate_x,translate_y) TopLeft ImagePosition
                mtx.postTranslate(gifList[i].TransX, gifList[i].TransY)

                canvas.drawBitmap(gifList[i].gif_bitmap, mtx, null)
            }
        }
        try {
            val imgFile = File(imagePath)
            if (imgFile.exists()) {
                imgFile.delete()
            }
            // use closes the stream even if compress throws.
            FileOutputStream(imgFile).use { out ->
                mutableBitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    100,
                    out
                )
            }
        } catch (e: IOException) {
            // Write failures are only logged, and the caller gets no signal.
            e.printStackTrace()
        }
        mutableBitmap.recycle()
    }
}
