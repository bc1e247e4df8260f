/*
 * Tests the video picker screen: on start it asks the system for any video through GET_CONTENT,
 * and the result decides what reaches the trimmer. A content Uri is copied into the app's external
 * files and the copy's path is passed on, while a file Uri's path is passed as it is. The
 * quick_selection flag the picker was opened with goes along, and a cancel only finishes.
 */
package com.example.scrabal_app.FolderActivity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.example.scrabal_app.TestMedia
import com.example.scrabal_app.VideoTrimee.ActVideoTrimmer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SelectVideoActivityTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun openPicker(quick: Boolean) =
        Robolectric.buildActivity(SelectVideoActivity::class.java, Intent().putExtra("quick_selection", quick)).setup().get()

    @Test
    fun pickedContentVideoIsCopiedAndOpensTheTrimmer() {
        val video = TestMedia.makeVideo(File(tmp.root, "clip.mp4"), 6)
        val activity = openPicker(true)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("video/*", pick.intent.type)

        // Once a stream is registered, the shadow resolver answers this content Uri with the
        // clip's bytes.
        val uri = Uri.parse("content://media.example.picker/video/7")
        shadowOf(activity.contentResolver).registerInputStream(uri, video.inputStream())
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))

        val trim = shadowOf(activity).nextStartedActivity
        assertEquals(ActVideoTrimmer::class.java.name, trim.component!!.className)
        val path = trim.getStringExtra("EXTRA_PATH")!!
        // The copy lies under the app's external files root and matches the source byte for byte.
        assertTrue(path.startsWith(activity.getExternalFilesDir(null)!!.absolutePath))
        assertArrayEquals(video.readBytes(), File(path).readBytes())
        assertTrue(trim.getBooleanExtra("quick_selection", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fileUriIsUsedAsItIsAndCancelOnlyFinishes() {
        val picker = openPicker(false)
        val pick = shadowOf(picker).nextStartedActivityForResult
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("file:///sdcard/DCIM/a.mp4")))
        val trim = shadowOf(picker).nextStartedActivity
        // The path of a file Uri is used directly, with no copy.
        assertEquals("/sdcard/DCIM/a.mp4", trim.getStringExtra("EXTRA_PATH"))
        assertEquals(false, trim.getBooleanExtra("quick_selection", true))

        val cancelled = openPicker(false)
        // A cancel carries no data.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // The picker is the last (only) activity it started.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(cancelled).nextStartedActivity.action)
        assertTrue(cancelled.isFinishing)
    }
}
