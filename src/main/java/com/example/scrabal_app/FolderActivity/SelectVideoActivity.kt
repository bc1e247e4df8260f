/*
 * Shows no screen of its own. onCreate opens the picker, onActivityResult turns the result into a
 * file path and starts ActVideoTrimmer with it, and the activity finishes whatever the result.
 */
package com.example.scrabal_app.FolderActivity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.example.scrabal_app.VideoTrimee.ActVideoTrimmer

import java.io.File

/**
 * Lets the user choose a video with the system picker and opens the trimmer on it. The trimmer
 * and FFmpeg need a file path, so a content Uri is first copied into the app's own storage.
 */
class SelectVideoActivity : AppCompatActivity() {
    /**
     * Marks the picker's result; a result with any other code just finishes.
     */
    private val REQUEST_PICK_VIDEO = 101

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a rotation the picker is still open, so it is not asked again.
        if (savedInstanceState == null) {
            val pick = Intent(Intent.ACTION_GET_CONTENT)
            pick.type = "video/*"
            startActivityForResult(pick, REQUEST_PICK_VIDEO)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // data is null when the picker is cancelled.
        val uri = data?.data
        if (requestCode == REQUEST_PICK_VIDEO && resultCode == RESULT_OK && uri != null) {
            val path: String
            // A file Uri already names a path and is used as it is.
            if (uri.scheme == "file") {
                path = uri.path!!
            } else {
                // Each pick replaces the previous copy.
                val copy = File(getExternalFilesDir("PickedVideo"), "picked_video.mp4")
                // use closes both streams even when the copy fails; a null stream throws at !!.
                contentResolver.openInputStream(uri)!!.use { input ->
                    copy.outputStream().use { input.copyTo(it) }
                }
                path = copy.absolutePath
            }
            val trim = Intent(this, ActVideoTrimmer::class.java)
            trim.putExtra("EXTRA_PATH", path)
            // Passes the launching intent's flag on, or false when it was not set.
            trim.putExtra("quick_selection", intent.getBooleanExtra("quick_selection", false))
            startActivity(trim)
        }
        // Cancelling the picker returns to the screen that opened this one.
        finish()
    }
}
