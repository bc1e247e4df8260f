/*
 * Chains downloads of numbered PNG frames for one DownloadGifs entry. Each completion increments
 * the activity's shared downloadFiles_counts and requests the next file. Once gif_image_num files
 * are done, it closes the progress dialog, resets the counter to 1 and passes the directory's
 * files to addStickerView. An error also closes the dialog and resets the counter, then shows a
 * toast on the UI thread.
 */
package com.example.scrabal_app.Dynamic_Scrible

import android.util.Log
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener

class DownloadImageListener(private val activity: Dynamic_scrible_Activity,
                            private val position:Int): DownloadListener {
    override fun onDownloadComplete() {
        Log.d("DownloadNum",activity.downloadFiles_counts.toString())
        activity.downloadFiles_counts++
        if(activity.downloadFiles_counts-1 ==   activity.DownloadGifs[position].gif_image_num){
            if(activity.progressDialog.isShowing){activity.progressDialog.dismiss()}
            activity.downloadFiles_counts = 1
            activity.addStickerView(activity.dir.listFiles(), activity.dir.absoluteFile)
        }
        else{
            // Numbers below 10 are zero-padded, so 7 requests url + "07.png" and saves it as
            // Image_07.png, while 12 requests url + "12.png".
            if(activity.downloadFiles_counts < 10){
                activity.downloadImage(activity.DownloadGifs[position].gif_img_url+"0"+activity.downloadFiles_counts+".png",
                    activity.dir.absolutePath+"/", "Image_0"+activity.downloadFiles_counts+".png",position)
            }else{
                activity.downloadImage(activity.DownloadGifs[position].gif_img_url+activity.downloadFiles_counts+".png",
                    activity.dir.absolutePath+"/", "Image_"+activity.downloadFiles_counts+".png",position)
            }
        }
    }

    override fun onError(error: ANError?) {
        Log.d("Download","Error")
        if(activity.progressDialog.isShowing){activity.progressDialog.dismiss()}
        activity.downloadFiles_counts = 1
        activity.runOnUiThread(DownloadErrorToast(activity))
    }
}
