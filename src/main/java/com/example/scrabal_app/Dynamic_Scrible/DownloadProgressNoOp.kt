/*
 * Discards each bytesDownloaded and totalBytes pair it receives, so attached downloads report no
 * progress.
 */
package com.example.scrabal_app.Dynamic_Scrible

import com.androidnetworking.interfaces.DownloadProgressListener

/**
 * `DownloadProgressListener` with a no-op `onProgress`.
 */
class DownloadProgressNoOp : DownloadProgressListener {
    override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {}
}
