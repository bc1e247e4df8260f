/*
 * Tests the two screens that present a finished video, the static one and the quick one. It covers
 * playback and seeking, Save then back, back without Save, sharing through the file provider and
 * the rating prompt. Every screen is opened through open, which builds the project fixtures only
 * when the video is missing, so one test can open several screens over the same files. After a
 * save, back is expected to remove every project file except the video and start the home screen.
 */
package com.example.scrabal_app.Final_Video

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import org.robolectric.RuntimeEnvironment
import com.example.scrabal_app.Neon_Effect.ShowDummayVideoActivity
import com.example.scrabal_app.R
import com.example.scrabal_app.TestMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FinalVideoTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are the finished video and the project files around it; getExternalFilesDir creates
     * each folder, so the folders exist before any test runs.
     */
    private val video = File(app.getExternalFilesDir("Scrable Videos"), "Scrable0.mp4")
    private val audio = File(app.getExternalFilesDir("Audio"), "audio.aac")
    private val editable = app.getExternalFilesDir("Editable")!!
    private val original = app.getExternalFilesDir("Original")!!

    /** The extras Preview_VideoActivity passes to the static final screen. */
    private fun intent(cls: Class<*>) = Intent(app, cls).putExtra("final_video_path", video.absolutePath)
        .putExtra("audio_path", audio.absolutePath).putExtra("editable_list_path", editable.absolutePath)
        .putExtra("orignal_list_path", original.absolutePath)

    private fun <T : Activity> open(cls: Class<T>): T {
        // Fixtures are made once and reused until a test deletes the video, as the No button does.
        if (!video.exists()) {
            // Creates a 3 s silent 64x48 clip.
            TestMedia.makeVideo(video, 3, withAudio = false, w = 64, h = 48)
            TestMedia.registerVideoFacts(app, video)
            audio.writeText("a")
            File(editable, "1.jpg").writeText("e")
            File(original, "1.jpg").writeText("o")
        }
        // Idling after setup ensures work posted during start-up, including any dialog, has run
        // before the test looks.
        return Robolectric.buildActivity(cls, intent(cls)).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Returns the latest dialog only while it is showing, so a dismissed one counts as none.
     */
    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun assertProjectRemovedAndHomeOpened(activity: Activity) {
        assertTrue(video.exists())
        // The audio file and both image folders must all be gone.
        assertFalse(audio.exists() || editable.exists() || original.exists())
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(ShowDummayVideoActivity::class.java.name, home.component!!.className)
        // Compared for equality, so CLEAR_TOP must be the only flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.flags)
        assertTrue(home.getBooleanExtra("EXIT", false))
    }

    @Test
    fun staticScreenPlaysSeeksAndSaveThenBackRemovesTheProject() {
        val activity = open(Static_Final_Video_Activity::class.java)
        val seek = activity.findViewById<SeekBar>(R.id.display_seekBar)
        // The bar counts whole seconds: a 3 s video gives a maximum of 3.
        assertEquals(3, seek.max)
        // The player starts on open, and the play/pause button stops it.
        assertTrue(activity.simpleExoPlayer.playWhenReady)
        activity.findViewById<View>(R.id.image_play_pauseid).performClick()
        assertFalse(activity.simpleExoPlayer.playWhenReady)
        // A drag to 2 on the bar (seconds) seeks the player to 2000 ms.
        shadowOf(seek).onSeekBarChangeListener.onProgressChanged(seek, 2, true)
        assertEquals(2000L, activity.simpleExoPlayer.currentPosition)

        activity.findViewById<View>(R.id.saveButton).performClick()
        activity.onBackPressed()
        assertProjectRemovedAndHomeOpened(activity)
    }

    @Test
    fun backWithoutSaveAsksToKeepOrDelete() {
        val keep = open(Static_Final_Video_Activity::class.java)
        keep.findViewById<View>(R.id.backButton).performClick()
        // Yes keeps the video and cleans up exactly as Save then back does.
        shownDialog()!!.findViewById<View>(R.id.yesButton).performClick()
        assertProjectRemovedAndHomeOpened(keep)

        // Fetched before the quick screen opens; getExternalFilesDir creates it, so its survival
        // shows that No leaves the frames in place.
        val quickFrames = app.getExternalFilesDir("Quick_ExtractImageFolder")!!
        val drop = open(Final_Quick_Video_Activity::class.java)
        drop.onBackPressed()
        shownDialog()!!.findViewById<View>(R.id.noButton).performClick()
        // No deletes the video itself, then finishes without starting anything.
        assertFalse(video.exists())
        assertTrue(quickFrames.exists())
        assertTrue(drop.isFinishing)
        assertNull(shadowOf(drop).nextStartedActivity)
    }

    @Test
    fun shareSendsTheVideoThroughTheFileProvider() {
        TestMedia.forgetFileProviderRoots()
        val activity = open(Static_Final_Video_Activity::class.java)
        // The share button wraps a send intent aimed at one package in a chooser.
        activity.findViewById<View>(R.id.whatsappshare).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.whatsapp", send.`package`)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", stream.scheme)
        assertEquals("com.example.scrabal_app.provider", stream.authority)
        // Reading the Uri back through the resolver must give the video's exact bytes.
        val bytes = app.contentResolver.openInputStream(stream)!!.use { it.readBytes() }
        assertTrue(bytes.contentEquals(video.readBytes()))
    }

    @Test
    fun ratingDialogShowsOnEveryFifthOnlineOpen() {
        // Both final screens count in the same preference; offline opens do not count.
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connectivity = shadowOf(manager)
        val online = manager.activeNetworkInfo
        // Four online opens alternating the two screens: no prompt yet.
        for (n in 1..4) {
            open(if (n % 2 == 0) Final_Quick_Video_Activity::class.java else Static_Final_Video_Activity::class.java)
            assertNull(shownDialog())
        }
        // With no active network, the fifth open neither prompts nor counts.
        connectivity.setActiveNetworkInfo(null)
        open(Static_Final_Video_Activity::class.java)
        assertNull(shownDialog())
        connectivity.setActiveNetworkInfo(online)
        // Back online, this is the fifth counted open, and the prompt with its rating bar appears.
        open(Final_Quick_Video_Activity::class.java)
        val rate = shownDialog()
        assertNotNull(rate!!.findViewById<View>(R.id.ratebar))
        // Show later just dismisses the dialog.
        rate.findViewById<View>(R.id.show_later).performClick()
        assertFalse(rate.isShowing)
    }
}
