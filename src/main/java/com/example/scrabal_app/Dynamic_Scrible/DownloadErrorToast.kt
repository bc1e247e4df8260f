package com.example.scrabal_app.Dynamic_Scrible

import android.content.Context
import android.widget.Toast

/**
 * Posted from the image download's `onError` to show a "Something went
 * wrong..." toast on the main thread.
 */
class DownloadErrorToast(private val context: Context) : Runnable {
    override fun run() {
        // Shown from a Runnable so the toast appears on the main thread.
        Toast.makeText(context, "Something went wrong...", Toast.LENGTH_SHORT).show()
    }
}
