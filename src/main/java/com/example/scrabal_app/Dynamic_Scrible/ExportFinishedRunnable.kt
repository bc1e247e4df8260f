package com.example.scrabal_app.Dynamic_Scrible

import android.content.Intent
import com.example.scrabal_app.Final_Video.Final_Quick_Video_Activity
import java.io.File

/**
 * Run after the export in `CreateVideo()` — deletes the given file,
 * hides the progress dialog, and opens [Final_Quick_Video_Activity]
 * with the exported file path.
 */
class ExportFinishedRunnable(
    private val activity: Dynamic_scrible_Activity,
    private val destFile: File,
) : Runnable {
    override fun run() {
        // destFile is deleted, but the path passed on below is activity.dest.
        if (destFile.exists()) destFile.delete()
        activity.export_dialog.setProgress(100)
        if (activity.export_dialog.isShowing) activity.export_dialog.dismiss()
        val intent = Intent(activity, Final_Quick_Video_Activity::class.java)
        // The next screen receives the path under the extra key "final_video_path".
        intent.putExtra("final_video_path", activity.dest.absolutePath)
        activity.startActivity(intent)
    }
}
