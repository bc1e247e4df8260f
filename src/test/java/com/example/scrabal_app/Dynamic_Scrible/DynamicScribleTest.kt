/*
 * Drives the scribble editor activity under Robolectric over a project of 20 generated frames. It
 * covers sticker download and placement, dragging and deleting, export to a video and the quick
 * final screen, seek and play controls, a failed download and the sticker bottom sheet. Every
 * frame is a flat grey tied to its index, and every sticker frame is a flat colour tied to its own
 * index, so one pixel read tells which frame is shown or was drawn. Background work posts back to
 * the main looper, so the tests pump it by hand through waitFor, settle or idle.
 */
package com.example.scrabal_app.Dynamic_Scrible

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.example.scrabal_app.Final_Video.Final_Quick_Video_Activity
import com.example.scrabal_app.Neon_Effect.ShowDummayVideoActivity
import com.example.scrabal_app.R
import com.example.scrabal_app.FailingAd
import com.example.scrabal_app.TestMedia
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DynamicScribleTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The activity reads its frames from this folder, passed to it as the Images_Path extra; !!
     * fails the test if external storage is unavailable.
     */
    private val frames = app.getExternalFilesDir("Quick_ExtractImageFolder")!!
    /**
     * Files placed at this path under the served folder are what the first sticker's download
     * receives.
     */
    private val stickerUrlDir = "Neon Element/Doodles/Sunglasses/Sunglass 01" // DownloadGifs[0], 23 frames

    /**
     * Polls done until it is true, idling the main looper between polls so callbacks posted by
     * background threads run, and sleeping 10 ms of real time so those threads can progress; check
     * fails the test with the message after 60 s.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Writes a w by h bitmap filled with one colour at quality 100, creating missing folders
     * first; JPEG is lossy, so callers compare JPEG colours within a tolerance.
     */
    private fun save(file: File, color: Int, w: Int, h: Int, format: Bitmap.CompressFormat) {
        file.parentFile!!.mkdirs()
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(format, 100, it) }
    }

    /**
     * Advances the main looper clock by 2 s so animations such as the bottom sheet's have finished
     * before state is read.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Frame i gets grey 20 + 10i: frame 0 is 20 and frame 19 is 210, so neighbouring frames differ
     * by 10 and a pixel read tells them apart.
     */
    private fun gray(i: Int) = 20 + 10 * i
    /**
     * Sticker frame k is red with green 10k and no blue; k = 23 gives green 230, still within a
     * channel's 0..255.
     */
    private fun stickerColor(k: Int) = Color.rgb(255, 10 * k, 0)

    /** 20 frames of 160x90, frame i grey level gray(i), over 2 s: 10 frames a second. */
    private fun open(): Dynamic_scrible_Activity {
        // Names are 1-based and six digits wide: frame 0 is saved as extract_picture000001.jpg.
        for (i in 0 until 20) save(File(frames, "extract_picture%06d.jpg".format(i + 1)), Color.rgb(gray(i), gray(i), gray(i)), 160, 90, Bitmap.CompressFormat.JPEG)
        val intent = Intent(app, Dynamic_scrible_Activity::class.java)
            .putExtra("Images_Path", frames.absolutePath).putExtra("videoLength", 2000L)
        // setup runs create, start, resume and visible, so views are laid out when the tests read
        // them.
        return Robolectric.buildActivity(Dynamic_scrible_Activity::class.java, intent).setup().get()
    }

    private fun stickerFrames(dir: File, count: Int, prefix: String = "Image_") {
        // With the default prefix, k = 1 gives Image_01.png; the files are 20x20 PNGs, which keep
        // their colour exactly.
        for (k in 1..count) save(File(dir, prefix + "%02d.png".format(k)), stickerColor(k), 20, 20, Bitmap.CompressFormat.PNG)
    }

    private fun tapSticker(activity: Dynamic_scrible_Activity, position: Int) {
        val rv = activity.findViewById<RecyclerView>(R.id.gif_rv)
        // The row must already be laid out: !! fails for a position with no bound view holder.
        rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.gif_thumb).performClick()
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        // Down time and event time are the same; x and y are in the view's own coordinates.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    /**
     * Frames are grey, so the red channel at (5, 5) of the displayed bitmap is the frame's grey
     * level.
     */
    private fun shownGray(activity: Dynamic_scrible_Activity) =
        Color.red((activity.DisplayImg.drawable as BitmapDrawable).bitmap.getPixel(5, 5))

    /**
     * Drawables loaded from the same resource share a constant state, so comparing it tells which
     * icon is shown.
     */
    private fun icon(activity: Dynamic_scrible_Activity, id: Int) = activity.getDrawable(id)!!.constantState

    private fun seekTo(activity: Dynamic_scrible_Activity, progress: Int) {
        // Sets progress directly; the tests rely on the activity reacting to this as to a drag,
        // updating mStartIndex, the shown frame and the start time.
        activity.findViewById<SeekBar>(R.id.seekbargif).progress = progress
    }

    @Test
    fun downloadedStickerSpreadsOverFramesMovesAndDeletes() {
        val site = File(app.cacheDir, "site")
        stickerFrames(File(site, stickerUrlDir), 23, "Sunglass_")
        val activity = open()
        // Seeking to frame 15 first makes the sticker start there.
        seekTo(activity, 15)
        TestMedia.serve(site).use {
            tapSticker(activity, 0)
            // The download runs off the main thread; the sticker view appears only after it
            // finishes, which has to happen while the server is still up.
            waitFor("sticker") { activity.mViews.size == 1 }
        }
        // Sticker frame k lands on video frame 15 + k - 1; frames past the last one are dropped.
        for (i in 0 until 20) {
            val list = activity.Gif_ImageList[i].Gif_List
            assertEquals(if (i >= 15) 1 else 0, list.size)
            // Worked example: frame 19 gets sticker frame 19 - 14 = 5, so only five of the 23
            // sticker frames are used.
            if (i >= 15) assertEquals(stickerColor(i - 14), list[0].gif_bitmap.getPixel(3, 3))
        }
        // All 23 downloaded frames are still kept in the cache folder MyGif41.
        assertEquals(23, File(activity.cacheDir, "MyGif41").listFiles()!!.size)
        // The view shows the 160x90 frame at 320x180: the 20 px sticker starts centred at frame size.
        val gifs = activity.Gif_ImageList[15].Gif_List[0]
        // (160 - 20) / 2 = 70 and (90 - 20) / 2 = 35, with scale 1 and no rotation.
        assertEquals(listOf(70f, 35f, 1f, 0f), listOf(gifs.TransX, gifs.TransY, gifs.ScaleX, gifs.Rotate))
        val sticker = activity.mViews[0]
        // The down point lies inside the sticker view; a move of 20, 10 view pixels at the 2x
        // display is 10, 5 frame pixels, giving 80, 40.
        touch(sticker, MotionEvent.ACTION_DOWN, 160f, 90f)
        touch(sticker, MotionEvent.ACTION_MOVE, 180f, 100f)
        touch(sticker, MotionEvent.ACTION_UP, 180f, 100f)
        // The move is applied to the sticker entry of every frame it spans, not only the one
        // shown.
        for (i in 15 until 20) with(activity.Gif_ImageList[i].Gif_List[0]) { assertEquals(80f, TransX); assertEquals(40f, TransY) }
        // The red handle on the top-left corner deletes the sticker from every frame.
        touch(sticker, MotionEvent.ACTION_DOWN, 160f, 80f)
        assertTrue(activity.Gif_ImageList.all { it.Gif_List.isEmpty() })
        assertTrue(activity.mViews.isEmpty())
        // The sticker view is also removed from the container that holds placed stickers.
        assertEquals(0, activity.mContentRootView.childCount)
    }

    @Test
    fun exportDrawsCachedStickerOnFramesAndOpensTheQuickFinalScreen() {
        // 21 of 23 frames in the cache are enough: no server runs, so nothing is downloaded.
        stickerFrames(File(app.cacheDir, "MyGif41"), 21)
        val audio = File(app.getExternalFilesDir("QuickAudio"), "simple.aac")
        // Needs an ffmpeg binary on the PATH; waitFor blocks until it exits. The probe at the end
        // expects the exported video to carry an audio track.
        ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=3", "-c:a", "aac", audio.absolutePath).start().waitFor()
        // Scrable0.mp4 was deleted, Scrable1.mp4 is kept: the export takes the next free names.
        val videos = app.getExternalFilesDir("Scrable Videos")!!
        // Its contents are checked at the end to show the export did not overwrite it.
        val kept = File(videos, "Scrable1.mp4").apply { writeText("kept") }
        val activity = open()
        tapSticker(activity, 0)
        // With 21 cached frames and the bar at 0, the sticker is placed on all 20 frames at once,
        // with no waiting.
        assertEquals(20, activity.Gif_ImageList.count { it.Gif_List.size == 1 })
        // The same drag as in the download test puts the sticker at 80, 40 in frame pixels.
        touch(activity.mViews[0], MotionEvent.ACTION_DOWN, 160f, 90f)
        touch(activity.mViews[0], MotionEvent.ACTION_MOVE, 180f, 100f)
        touch(activity.mViews[0], MotionEvent.ACTION_UP, 180f, 100f)
        // A loaded ad that fails to show lets the export go on without it.
        shadowOf(Looper.getMainLooper()).idle()
        // Calls the activity's load callback directly, as the ad library would after a successful
        // load.
        InterstitialLoadCallback(activity).onAdLoaded(FailingAd())
        activity.findViewById<View>(R.id.exportButton).performClick()
        // The failed show clears the stored ad.
        assertNull(activity.mInterstitialAd)
        lateinit var next: Intent
        // The export runs off the main thread; the lambda captures the started intent as soon as
        // there is one.
        waitFor("final screen") { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        assertEquals(Final_Quick_Video_Activity::class.java.name, next.component!!.className)

        // The sticker (frame 80..100 x 40..60) is drawn into every frame's JPEG.
        for (i in listOf(0, 19)) {
            val frame = BitmapFactory.decodeFile(File(frames, "extract_picture%06d.jpg".format(i + 1)).path)
            // (90, 50) lies inside the sticker; red stays above 230 and blue below 40, allowing
            // for JPEG loss.
            val inside = frame.getPixel(90, 50)
            assertTrue(Color.red(inside) > 230 && Color.blue(inside) < 40)
            // Write_Gif draws on an RGB_565 copy: grey levels come back within a few steps.
            assertTrue(Math.abs(Color.red(frame.getPixel(70, 50)) - gray(i)) < 10)
        }
        val video = File(next.getStringExtra("final_video_path")!!)
        // With Scrable1.mp4 present the output is Scrable2.mp4, and the absence of Scrable3.mp4
        // shows only one file was written.
        assertEquals(File(videos, "Scrable2.mp4"), video)
        assertEquals("kept", kept.readText())
        assertFalse(File(videos, "Scrable3.mp4").exists())
        val probe = TestMedia.probe(video)
        // The 20 input frames come out as 20 video frames at their 160x90 size, with the generated
        // audio included.
        assertEquals(listOf(160, 90, 20, true), listOf(probe.width, probe.height, probe.frames, probe.hasAudio))

        // The quick final screen: Save, then back removes the extracted frames and goes home.
        TestMedia.registerVideoFacts(app, video)
        val done = Robolectric.buildActivity(Final_Quick_Video_Activity::class.java, next).setup().get()
        assertEquals(1, done.findViewById<SeekBar>(R.id.display_seekBar).max)
        done.findViewById<View>(R.id.saveButton).performClick()
        done.onBackPressed()
        // Back after Save deletes the whole extracted-frame folder but keeps the exported video.
        assertFalse(frames.exists())
        assertTrue(video.exists())
        val home = shadowOf(done).nextStartedActivity
        assertEquals(ShowDummayVideoActivity::class.java.name, home.component!!.className)
        // The home screen is started with EXIT set to true.
        assertTrue(home.getBooleanExtra("EXIT", false))
    }

    @Test
    fun seekBackForwardAndPlayLandOnComputedFrames() {
        val activity = open()
        val seek = activity.findViewById<SeekBar>(R.id.seekbargif)
        // 20 frames give indexes 0..19.
        assertEquals(19, seek.max)
        // The end time comes from the videoLength extra of 2000 ms.
        assertEquals("00:02", activity.findViewById<TextView>(R.id.videoEnd_time).text.toString())
        seekTo(activity, 15)
        // Frame 15 at 10 frames a second is 1.5 s, shown as 00:01, so the time is cut down to
        // whole seconds.
        assertEquals("00:01", activity.findViewById<TextView>(R.id.videoStart_time).text.toString())
        // Half a second is 5 frames; steps clamp at both ends.
        for ((button, expected) in listOf(R.id.videoback to 10, R.id.videoforward to 15, R.id.videoforward to 19, R.id.videoback to 14)) {
            activity.findViewById<View>(button).performClick()
            assertEquals(expected, activity.mStartIndex)
            assertEquals(expected, seek.progress)
            // A tolerance of 4 allows for JPEG loss while still telling apart frames 10 grey steps
            // apart.
            assertTrue(Math.abs(shownGray(activity) - gray(expected)) < 4)
        }
        seekTo(activity, 3)
        // From 3, half a second back would be -2, which is clamped to 0.
        activity.findViewById<View>(R.id.videoback).performClick()
        assertEquals(0, activity.mStartIndex)

        // Play runs from the current frame at 1000 / (10 + 1) ms a frame and comes back to frame 0.
        seekTo(activity, 9)
        val play = activity.findViewById<ImageView>(R.id.playbutton)
        val start = System.currentTimeMillis()
        play.performClick()
        // Idling runs the click's posted work, so the icon has switched to the pause image.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(icon(activity, R.drawable.pousevideo), play.drawable.constantState)
        // Both conditions must hold: playback has stopped and the index has rewound to 0.
        waitFor("end of play and rewind") { !activity.videoPlay && activity.mStartIndex == 0 }
        // Integer division gives 90 ms a frame; frame 9 to frame 19 is 10 frames, so play takes at
        // least 900 ms.
        assertTrue(System.currentTimeMillis() - start >= 10 * 90)
        assertEquals(0, seek.progress)
        assertEquals(icon(activity, R.drawable.playvideo), play.drawable.constantState)
        assertTrue(Math.abs(shownGray(activity) - gray(0)) < 4)
    }

    @Test
    fun downloadErrorShowsToastAndResetsTheCount() {
        val site = File(app.cacheDir, "site")
        // Only 3 of the 23 frames the download asks for exist, so it fails part way.
        stickerFrames(File(site, stickerUrlDir), 3, "Sunglass_")
        TestMedia.serve(site).use {
            val activity = open()
            tapSticker(activity, 0)
            waitFor("toast") { ShadowToast.getTextOfLatestToast() == "Something went wrong..." }
            // The count is back at 1 after the failure, the progress dialog is dismissed and no
            // sticker is added.
            assertEquals(1, activity.downloadFiles_counts)
            assertFalse(activity.progressDialog.isShowing)
            assertTrue(activity.mViews.isEmpty())
        }
    }

    @Test
    fun bottomSheetTogglesRowAndGridAndBackCollapsesFirst() {
        val activity = open()
        val rv = activity.findViewById<RecyclerView>(R.id.gif_rv)
        // The sheet's list shows every entry of DownloadGifs.
        assertEquals(activity.DownloadGifs.size, rv.adapter!!.itemCount)
        activity.findViewById<View>(R.id.buttonBottomSheetPersistent).performClick()
        settle()
        // The toggle button expands the sheet and switches the list to a 4-column grid.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.bottomSheetBehavior.state)
        assertEquals(4, (rv.layoutManager as GridLayoutManager).spanCount)
        // The first back only collapses the sheet and restores the horizontal row; the activity
        // stays open.
        activity.onBackPressed()
        settle()
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, activity.bottomSheetBehavior.state)
        assertFalse(rv.layoutManager is GridLayoutManager)
        assertEquals(LinearLayoutManager.HORIZONTAL, (rv.layoutManager as LinearLayoutManager).orientation)
        assertFalse(activity.isFinishing)
        // With the sheet collapsed, back finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
