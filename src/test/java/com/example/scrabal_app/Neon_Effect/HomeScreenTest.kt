/*
 * Tests the home screen: its list of sample entries with the first row's video playing from a
 * local server, the new-project dialog with its storage-permission flow, and the menu screen with
 * where each of its buttons leads. Permission prompts are answered by feeding the request intent a
 * result built the way the system's permission screen returns one. That way the activity's own
 * result handling decides what starts next.
 */
package com.example.scrabal_app.Neon_Effect

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.example.scrabal_app.FolderActivity.SelectVideoActivity
import com.example.scrabal_app.MyGallery.GallaryActivity
import com.example.scrabal_app.R
import com.example.scrabal_app.Scribbl.SavedProjectActivity
import com.example.scrabal_app.TestMedia
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun startListsTheEntriesAndPlaysTheFirstRowsVideo() {
        val first = Resources.MEDIA_OBJECTS[0]
        // Places a 2 s clip at the path of the first entry's video URL under the folder that is
        // then served.
        TestMedia.makeVideo(File(tmp.root, Uri.parse(first.video_url).path!!), 2, withAudio = false)
        TestMedia.serve(tmp.root).use {
            val controller = Robolectric.buildActivity(ShowDummayVideoActivity::class.java).setup()
            val activity = controller.get()
            idle()
            val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
            assertEquals(Resources.MEDIA_OBJECTS.size, list.adapter!!.itemCount)

            val row = list.findViewHolderForAdapterPosition(0)!!.itemView
            // The row's media container must hold exactly one PlayerView, whose player is read.
            val player = row.findViewById<FrameLayout>(R.id.media_container).children.filterIsInstance<PlayerView>().single().player!!
            assertEquals(first.video_url, player.currentMediaItem!!.playbackProperties!!.uri.toString())
            // The player may already be ready; otherwise the listener sets the flag.
            var ready = player.playbackState == Player.STATE_READY
            player.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) { if (state == Player.STATE_READY) ready = true }
            })
            val end = System.currentTimeMillis() + 20_000
            // Sleeps real time so the player's loading threads can work, and advances the looper
            // 10 ms so their callbacks arrive. The loop stops on ready, on a player error or after
            // 20 s.
            while (!ready && player.playerError == null && System.currentTimeMillis() < end) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            }
            // The failure message carries the player error, if any.
            assertTrue("player error: ${player.playerError}", ready)

            // The row's share link opens in a viewer when tapped.
            val link = row.findViewById<TextView>(R.id.share_link)
            // The row shows the entry's share link, and tapping it opens that link in a viewer.
            assertEquals(first.shareLink, link.text.toString())
            link.performClick()
            val view = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(first.shareLink, view.dataString)

            // Pausing, stopping and destroying the activity lets it release its player.
            controller.pause().stop().destroy()
        }
    }

    /** Presses a dialog button; returns what it started at once, or null. */
    private fun pick(activity: ShowDummayVideoActivity, button: Int): Intent? {
        // Each call opens the dialog anew, so pick can be called repeatedly.
        activity.findViewById<android.view.View>(R.id.new_project_btn).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(button).performClick()
        idle()
        // Without the permission, the button starts the permission request instead of its screen.
        return shadowOf(activity).nextStartedActivity
    }

    /** Answers the system prompt [ask] as the permission screen would; returns what started then, or null. */
    private fun answer(activity: ShowDummayVideoActivity, ask: Intent, result: Int): Intent? {
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.action)
        // Only the activity's expected request code and the single storage permission are
        // accepted.
        assertEquals(22043, shadowOf(activity).lastRequestedPermission.requestCode)
        val names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), names.toList())
        // The result uses the same extra names the system prompt returns, so the activity reads it
        // as a real answer.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)))
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun newProjectDialogOpensQuickOrStaticOnlyWithStoragePermission() {
        val activity = Robolectric.buildActivity(ShowDummayVideoActivity::class.java).setup().get()

        // Without the permission only the system prompt starts: a refusal keeps it so, a grant opens the picked screen.
        assertNull(answer(activity, pick(activity, R.id.click_quick)!!, PackageManager.PERMISSION_DENIED))
        val quick = answer(activity, pick(activity, R.id.click_quick)!!, PackageManager.PERMISSION_GRANTED)!!
        assertEquals(SelectVideoActivity::class.java.name, quick.component!!.className)
        assertTrue(quick.getBooleanExtra("quick_selection", false))
        // A grant after the static button opens the saved-project screen.
        val static = answer(activity, pick(activity, R.id.click_static)!!, PackageManager.PERMISSION_GRANTED)!!
        assertEquals(SavedProjectActivity::class.java.name, static.component!!.className)

        // With the permission held, each button opens its screen at once.
        shadowOf(activity.application).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val quickNow = pick(activity, R.id.click_quick)!!
        assertEquals(SelectVideoActivity::class.java.name, quickNow.component!!.className)
        assertTrue(quickNow.getBooleanExtra("quick_selection", false))
        assertEquals(SavedProjectActivity::class.java.name, pick(activity, R.id.click_static)!!.component!!.className)
        // Picking a button also dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun menuOpensRateShareWhoseButtonsLeadWhereTheCodeSays() {
        val home = Robolectric.buildActivity(ShowDummayVideoActivity::class.java).setup().get()
        home.findViewById<android.view.View>(R.id.menu_btn).performClick()
        val menuIntent = shadowOf(home).nextStartedActivity
        assertEquals(RateShareActivty::class.java.name, menuIntent.component!!.className)
        // The menu opens with slide_out_left as the enter animation and no_animation as the exit
        // one.
        assertEquals(R.anim.slide_out_left, shadowOf(home).pendingTransitionEnterAnimationResourceId)
        assertEquals(R.anim.no_animation, shadowOf(home).pendingTransitionExitAnimationResourceId)

        /** Presses [button] on a fresh menu screen; returns what it started and whether it closed. */
        fun press(button: Int): Pair<Intent?, Boolean> {
            // Each call builds a fresh menu screen, so one button's finishing does not affect the
            // next.
            val menu = Robolectric.buildActivity(RateShareActivty::class.java, menuIntent).setup().get()
            menu.findViewById<android.view.View>(button).performClick()
            return shadowOf(menu).nextStartedActivity to menu.isFinishing
        }

        val (rate, rateClosed) = press(R.id.rate_btn)
        // Rate opens the app's store page in a viewer and closes the menu.
        assertEquals(Intent.ACTION_VIEW, rate!!.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.example.scrabal_app", rate.dataString)
        assertTrue(rateClosed)
        val (share, shareClosed) = press(R.id.share_btn)
        // Share sends plain text containing a store link and closes the menu.
        assertEquals(Intent.ACTION_SEND, share!!.action)
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://play.google.com/store/apps/details?id="))
        assertTrue(shareClosed)
        val (gallery, galleryClosed) = press(R.id.gallery_btn)
        assertEquals(GallaryActivity::class.java.name, gallery!!.component!!.className)
        // Gallery opens the gallery and leaves the menu open.
        assertFalse(galleryClosed)
        // Cross and home start nothing and just close the menu.
        for (button in listOf(R.id.cross_btn, R.id.home_btn))
            assertEquals(null to true, press(button))
    }
}
