/*
 * Drives the trimmer screen under Robolectric, from opening a clip to the editor it starts next.
 * openTrimmer starts the screen with a path, checks that the VideoView received it and fires its
 * prepared listener by hand with a chosen length. drag moves range-bar thumbs with synthetic
 * touches, and range reads the label they update. importOneToFive joins these with a real ffmpeg
 * clip and polls the main looper until another activity starts. assertFramesAndAudio then checks
 * what the import wrote to disk.
 */
package com.example.scrabal_app.VideoTrimee

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.example.scrabal_app.Dynamic_Scrible.Dynamic_scrible_Activity
import com.example.scrabal_app.MyUtills.TrimmerUtils
import com.example.scrabal_app.R
import com.example.scrabal_app.Scribbl.ScribalActivity
import com.example.scrabal_app.FailingAd
import com.example.scrabal_app.TestMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class ActVideoTrimmerTest {
    /**
     * Each test gets a fresh folder for its clips, which is deleted afterwards.
     */
    @get:Rule val tmp = TemporaryFolder()

    /** Opens the trimmer on [video] and prepares its player with the length a phone would report. */
    private fun openTrimmer(video: File, quick: Boolean, durationMs: Int): ActVideoTrimmer {
        val intent = Intent(RuntimeEnvironment.getApplication(), ActVideoTrimmer::class.java)
            .putExtra("EXTRA_PATH", video.absolutePath).putExtra("quick_selection", quick)
        val activity = Robolectric.buildActivity(ActVideoTrimmer::class.java, intent).setup().get()
        // Runs work the screen posted to the main looper while starting, before the player is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle()
        val player = shadowOf(activity.findViewById<VideoView>(R.id.videoView))
        assertEquals(video.absolutePath, player.videoURIString)
        player.setDuration(durationMs)
        // The shadow VideoView decodes nothing, so the length comes from the caller and onPrepared
        // is called here with a fresh MediaPlayer.
        player.onPreparedListener.onPrepared(MediaPlayer())
        return activity
    }

    /** Drags a thumb of the range bar from one point to another, both as percentages of its width. */
    private fun drag(activity: ActVideoTrimmer, from: Float, to: Float) {
        val bar = activity.findViewById<View>(R.id.timeLineBar)
        val now = SystemClock.uptimeMillis()
        for ((action, percent) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to))
            // All three events share one timestamp and y = 10. On a 1000 px bar, a drag from 0 to
            // 25 presses at x = 0 and lifts at x = 250.
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bar.width * percent / 100, 10f, 0))
    }

    private fun range(activity: ActVideoTrimmer) = activity.findViewById<TextView>(R.id.txtVideoTrimSeconds).text.toString()

    /** Picks 1 s to 5 s of a 6 s video with sound, imports it and returns the editor's intent. */
    private fun importOneToFive(quick: Boolean, before: (ActVideoTrimmer) -> Unit = {}): Pair<ActVideoTrimmer, Intent> {
        val video = TestMedia.makeVideo(File(tmp.root, "clip.mp4"), 6)
        TestMedia.registerVideoFacts(RuntimeEnvironment.getApplication(), video)
        // The reported length is the probed duration, about 6000 ms for the 6 s clip.
        val activity = openTrimmer(video, quick, TestMedia.probe(video).durationMs.toInt())
        before(activity)
        // 25 % of 6 s puts the start at 1.5 s, shown as 00:01.
        drag(activity, 0f, 25f)
        // 5.5 / 6 of the width, about 91.7 %, puts the end at 5.5 s, shown as 00:05.
        drag(activity, 100f, 5.5f * 100 / 6)
        assertEquals("00:01 - 00:05", range(activity))
        activity.findViewById<View>(R.id.txtVideoUpload).performClick()
        // The loop sleeps 50 ms, runs work posted to the main looper and checks for a started
        // activity, for at most 60 s. If none starts, next!! fails the test.
        val deadline = System.currentTimeMillis() + 60_000
        var next: Intent? = null
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(activity).nextStartedActivity
        }
        return activity to next!!
    }

    private fun assertFramesAndAudio(next: Intent, frames: File, audio: File) {
        assertEquals(frames.absolutePath, next.getStringExtra("Images_Path"))
        // The 00:01 - 00:05 range is 4 s, passed in milliseconds.
        assertEquals(4000L, next.getLongExtra("videoLength", 0))
        // Names are zero-padded, so sorting by name puts the frames in order.
        val jpegs = frames.listFiles()!!.sortedBy { it.name }
        // 4 s at 25 fps at most; mpdecimate drops repeated frames.
        assertTrue(jpegs.size in 20..100)
        assertEquals("extract_picture000001.jpg", jpegs[0].name)
        // FF D8 is the start-of-image marker that every JPEG file begins with.
        jpegs.forEach { assertTrue(it.readBytes().take(2) == listOf(0xFF.toByte(), 0xD8.toByte())) }
        // TestMedia.probe wants a video stream, so the audio's length is read with ffprobe here.
        val seconds = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
            audio.absolutePath).start().inputStream.bufferedReader().readText().trim().toDouble()
        // Audio from 3.85 to 4.15 s passes for the 4 s range.
        assertTrue(abs(seconds - 4) < 0.15)
    }

    @Test
    fun staticImportWritesFramesAndAudioOfTheRangeAndOpensTheEditor() {
        // ExtractImage0 was deleted and ExtractImage1 is a saved project: the import takes ExtractImage2.
        val app = RuntimeEnvironment.getApplication()
        // These files play the saved project. The last assertion checks that the import left both
        // unchanged.
        val saved = File(app.getExternalFilesDir("orignal_ExtractImageFolder"), "ExtractImage1/extract_picture000001.jpg")
        saved.parentFile!!.mkdirs()
        saved.writeText("saved")
        val savedAudio = File(app.getExternalFilesDir("AudeoFile"), "ExtractImage1.aac").apply { writeText("saved") }
        // A loaded ad that fails to show lets the import go on without it.
        val (activity, next) = importOneToFive(false) { InterstitialLoadCallback(it).onAdLoaded(FailingAd()) }
        assertNull(activity.mInterstitialAd)
        assertEquals(ScribalActivity::class.java.name, next.component!!.className)
        val frames = File(activity.getExternalFilesDir("orignal_ExtractImageFolder"), "ExtractImage2")
        // The frames folder and the audio file share the name ExtractImage2.
        assertFramesAndAudio(next, frames, File(activity.getExternalFilesDir("AudeoFile"), "ExtractImage2.aac"))
        assertEquals(listOf("saved", "saved"), listOf(saved.readText(), savedAudio.readText()))
    }

    @Test
    fun quickImportWritesToTheQuickFoldersAndOpensTheStickerEditor() {
        val (activity, next) = importOneToFive(true)
        assertEquals(Dynamic_scrible_Activity::class.java.name, next.component!!.className)
        // Quick mode writes frames straight into Quick_ExtractImageFolder, with no numbered
        // subfolder, and writes the audio as simple.aac.
        assertFramesAndAudio(next, activity.getExternalFilesDir("Quick_ExtractImageFolder")!!,
            File(activity.getExternalFilesDir("QuickAudio"), "simple.aac"))
    }

    @Test
    fun rangeIsAtMostFifteenSecondsAndSlidesWithTheStart() {
        // No file is written here: the test needs only the 30 s length given to the player.
        val activity = openTrimmer(File(tmp.root, "long.mp4"), false, 30_000)
        assertEquals("00:00 - 00:15", range(activity))
        // The end thumb sits at 50 %, 15 s of 30. Dragging it to 100 % leaves the label at 00:15
        // while the start is still 0.
        drag(activity, 50f, 100f)
        assertEquals("00:00 - 00:15", range(activity))
        // 41 % of 30 s moves the start to 12.3 s, shown as 00:12.
        drag(activity, 0f, 41f)
        drag(activity, 50f, 100f)
        // Pulled to 100 %, the end stops 15 s past 12.3 s, at 27.3 s, shown as 00:27.
        assertEquals("00:12 - 00:27", range(activity))
    }

    @Test
    fun rangeUnderTwoSecondsIsRefused() {
        val activity = openTrimmer(File(tmp.root, "clip.mp4"), false, 6_000)
        // Moving the end from 100 % to 25 % of 6 s leaves 0 to 1.5 s, under 2 s.
        drag(activity, 100f, 25f)
        activity.findViewById<View>(R.id.txtVideoUpload).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.video_length_validation), ShadowToast.getTextOfLatestToast())
        // The import makes its folder first, so none means it never started.
        assertFalse(File(activity.getExternalFilesDir(null), "orignal_ExtractImageFolder").exists())
    }

    @Test
    fun formatCSecondsGivesHoursMinutesSeconds() {
        // 3725 s is 3600 + 120 + 5, that is 1 h, 2 min and 5 s.
        assertEquals("00:00:04", TrimmerUtils.formatCSeconds(4))
        assertEquals("01:02:05", TrimmerUtils.formatCSeconds(3725))
    }
}
