/*
 * Lets Picasso make a thumbnail bitmap from a local video file when a request uses the video
 * scheme. canHandleRequest picks out those requests and load builds the image.
 */
package com.example.scrabal_app.MyGallery

import android.media.ThumbnailUtils
import android.provider.MediaStore

import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler

import java.io.IOException

class VideoRequestHandler : RequestHandler() {
    @Throws(IOException::class)
    override fun load(data: Request, networkPolicy: Int): RequestHandler.Result? {
        // A request for video:/dir/a.mp4 gives the path /dir/a.mp4 here.
        val bitmap = ThumbnailUtils.createVideoThumbnail(
            data.uri.path!!,
            MediaStore.Video.Thumbnails.FULL_SCREEN_KIND
        )
        return RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK)
    }

    override fun canHandleRequest(data: Request): Boolean {
        val scheme = data.uri.scheme
        return SCHEME_VIDEO == scheme
    }

    companion object {
        var SCHEME_VIDEO = "video"
    }
}
