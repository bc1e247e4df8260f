/*
 * Tests the gallery of saved videos as reached from the menu screen. It covers listing cards with
 * their dates, long-press selection, deletion together with the files, opening a card in the
 * player screen, sharing it as a content Uri, and an empty folder. Videos are generated into the
 * folder the gallery lists and registered with TestMedia before the gallery opens. The player
 * screen is destroyed at the end so its player is released.
 */
package com.example.scrabal_app.MyGallery

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.scrabal_app.Neon_Effect.RateShareActivty
import com.example.scrabal_app.R
import com.example.scrabal_app.TestMedia
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Counts live threads named Picasso-Dispatcher; an equal count before and after rebinding
     * shows no new Picasso instance was made.
     */
    private fun picassoThreads() = Thread.getAllStackTraces().keys.count { it.name == "Picasso-Dispatcher" }

    /** Opens the gallery the way the app does: the menu screen's Gallery button. */
    private fun openGallery(): GallaryActivity {
        val menu = Robolectric.buildActivity(RateShareActivty::class.java).setup().get()
        menu.findViewById<View>(R.id.gallery_btn).performClick()
        val intent = shadowOf(menu).nextStartedActivity
        // The gallery is built from the intent the menu button started, so it gets whatever extras
        // the app sends.
        return Robolectric.buildActivity(GallaryActivity::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun galleryListsSelectsDeletesAndOpensAVideoToShare() {
        TestMedia.forgetFileProviderRoots()
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val folder = app.getExternalFilesDir("Scrable Videos")!!
        // Creates three 2 s silent 64x48 clips.
        val videos = (1..3).map { TestMedia.makeVideo(File(folder, "video$it.mp4"), 2, withAudio = false, w = 64, h = 48) }
        videos.forEach { TestMedia.registerVideoFacts(app, it) }

        val gallery = openGallery()
        val threads = picassoThreads()
        val grid = gallery.findViewById<RecyclerView>(R.id.recycler_view)
        val count = gallery.findViewById<TextView>(R.id.conter_text)
        fun card(position: Int) = grid.findViewHolderForAdapterPosition(position)!!.itemView
        // All three cards are laid out, and the empty text is hidden.
        assertEquals(3, grid.childCount)
        assertEquals(View.GONE, gallery.findViewById<View>(R.id.empty).visibility)
        // The date is two digits, two digits and four digits, separated by slashes.
        assertTrue(card(0).findViewById<TextView>(R.id.created_date).text.matches(Regex("Created Date : \\d\\d/\\d\\d/\\d{4}")))

        // A long press enters selection mode; two checked cards are deleted with their files.
        card(0).performLongClick()
        idle()
        assertEquals(View.VISIBLE, gallery.findViewById<View>(R.id.contextual).visibility)
        card(0).findViewById<CheckBox>(R.id.checkbox).performClick()
        card(1).findViewById<CheckBox>(R.id.checkbox).performClick()
        assertEquals("2 item selected", count.text.toString())
        // The third card is left unchecked, and its path must be the only file left.
        val kept = gallery.list[2].video_path
        gallery.findViewById<View>(R.id.delete_btn).performClick()
        idle()
        assertArrayEquals(arrayOf(kept), folder.listFiles()!!.map { it.absolutePath }.toTypedArray())
        assertEquals(1, grid.childCount)
        // Deleting also ends selection mode: the counter resets, the toolbar returns and the
        // checkboxes are hidden.
        assertEquals("0 item selected", count.text.toString())
        assertEquals(View.VISIBLE, gallery.findViewById<View>(R.id.toolbarId).visibility)
        assertEquals(View.GONE, card(0).findViewById<View>(R.id.checkbox).visibility)
        // The cards were bound again and again, all by one Picasso.
        assertEquals(threads, picassoThreads())

        // A tap outside selection mode opens the video, which plays and is shared as a content Uri.
        card(0).performClick()
        val open = shadowOf(gallery).nextStartedActivity
        assertEquals(DisplayActivity::class.java.name, open.component!!.className)
        assertEquals(kept, open.getStringExtra("video_path"))
        val controller = Robolectric.buildActivity(DisplayActivity::class.java, open).setup()
        val display = controller.get()
        // The bar counts seconds, so a 2 s clip gives a maximum of 2.
        assertEquals(2, display.findViewById<SeekBar>(R.id.display_seekBar).max)
        assertTrue(display.simpleExoPlayer.playWhenReady)
        display.findViewById<View>(R.id.image_play_pauseid).performClick()
        idle()
        assertFalse(display.simpleExoPlayer.playWhenReady)
        assertEquals(View.VISIBLE, display.findViewById<View>(R.id.image_play_pauseid).visibility)
        // Each share button targets one package; the last leaves the package null, so the chooser
        // offers every app.
        val packages = mapOf(R.id.instagramshare_ to "com.instagram.android", R.id.facebookshare_ to "com.facebook.katana",
            R.id.whatsappshare_ to "com.whatsapp", R.id.othershre_ to null)
        for ((button, target) in packages) {
            display.findViewById<View>(button).performClick()
            val chooser = shadowOf(display).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            @Suppress("DEPRECATION") val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(target, share.`package`)
            @Suppress("DEPRECATION") val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            assertEquals("content", uri.scheme)
            assertEquals("com.example.scrabal_app.provider", uri.authority)
            val bytes = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            assertArrayEquals(File(kept).readBytes(), bytes)
        }
        // Pausing, stopping and destroying the screen lets it release its player.
        controller.pause().stop().destroy()
    }

    @Test
    fun emptyFolderKeepsTheEmptyText() {
        val gallery = openGallery()
        // With no videos, the empty text stays visible, the list is empty and the screen does not
        // close.
        assertEquals(View.VISIBLE, gallery.findViewById<View>(R.id.empty).visibility)
        assertEquals(0, gallery.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        assertFalse(gallery.isFinishing)
    }
}
