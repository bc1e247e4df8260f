/*
 * Plays a folder of numbered JPEG frames as a looping preview, and on export encodes them with
 * mobile-ffmpeg into an MP4 in the app's "Scrable Videos" folder. onCreate reads the frame folder,
 * the audio name and the duration from the intent, then starts PlayVideo, whose threads keep
 * swapping the image until IsVideoPlay turns false. ExportVideo shows the progress dialog first,
 * then runs CreateVideo on a Default coroutine. CreateVideo feeds the dialog from a statistics
 * callback, encodes the frames, and muxes in the audio in a second pass when an audio file exists.
 * On success the result paths go to Static_Final_Video_Activity.
 */
package com.example.scrabal_app.Scribbl

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg
import com.arthenica.mobileffmpeg.Statistics
import com.arthenica.mobileffmpeg.StatisticsCallback
import com.example.scrabal_app.Final_Video.Static_Final_Video_Activity
import com.example.scrabal_app.R
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Preview_VideoActivity : AppCompatActivity() {

    lateinit var mAudioPath: File
    lateinit var mEditable_ImagesPath: File
    lateinit var mOrignal_ImagesPath: File
    /**
     * Only its size is used, as the frame count; frame names are rebuilt from the index.
     */
    private lateinit var mImageLIst: Array<File>
    /**
     * Treated as milliseconds by the 0.001 factor in the rate formulas, and also used as the
     * divisor for export progress.
     */
    var videoDuration: Long = 0
    /**
     * Shared by the UI thread and the frame threads; false ends the loop at the next frame.
     */
    var IsVideoPlay = true
    /**
     * Built in showProcessingExportDialog, which has to run before CreateVideo, because both its
     * callback and its result branches use it.
     */
    lateinit var export_dialog: ProgressDialog

    /**
     * FFmpeg.execute blocks until encoding ends, so the export runs here rather than on the main
     * thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    lateinit var dest: File
    /**
     * Holds whichever argument list ran last; the audio pass overwrites the first encode's list.
     */
    lateinit var complexCommand: Array<String?>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview__video)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        mEditable_ImagesPath = File("${intent.getStringExtra("Edit_Images_Path")}")
        mOrignal_ImagesPath = File("${intent.getStringExtra("orignal_image")}")
        mImageLIst = mEditable_ImagesPath.listFiles()


        // Resolves to <AudioPath>.aac in the app's AudeoFile folder; whether it exists decides
        // between one and two FFmpeg passes.
        mAudioPath = File(
            getExternalFilesDir("AudeoFile")?.getAbsolutePath(),
            intent.getStringExtra("AudioPath") + ".aac"
        )
        videoDuration = intent.getLongExtra("video_length", 0)
        PlayVideo()
    }

    // Shows the frames one after another and starts over after the last one
    fun PlayVideo() {
        Thread {
            // Index i shows extract_picture with i+1 padded to six digits, so i = 0 shows
            // extract_picture000001.jpg, the same numbering the export pattern %06d reads.
            for (i in 0 until mImageLIst.size) {
                if (!IsVideoPlay) {
                    break
                }
                // The ImageView can only change on the UI thread, so each frame is posted there
                // while this thread sleeps.
                runOnUiThread {
                    findViewById<ImageView>(R.id.pre_img).setImageURI(
                        Uri.parse(
                            "$mEditable_ImagesPath/extract_picture${String.format("%06d", i + 1)}.jpg"
                        )
                    )
                }
                // The last frame starts a fresh thread for the next round and this one ends, so
                // only one round runs at a time.
                if (i == mImageLIst.size - 1) {
                    PlayVideo()
                    break
                }
                // Delay per frame is one second split by the rate CreateVideo encodes at: 30
                // frames over 2000 ms give 30 / 2.0 = 15, plus 1 makes 16, and 1000 / 16 is 62 ms
                // after integer division.
                Thread.sleep((1000 / ((mImageLIst.size.div(videoDuration * 0.001f)).toInt() + 1)).toLong())
            }
        }.start()
    }


    fun goBack(view: android.view.View) {
        // Clearing the flag stops the frame thread from posting to a finished screen.
        IsVideoPlay = false
        finish()
    }

    override fun onStop() {
        super.onStop()
        // The loop pauses while hidden; onRestart resumes it.
        IsVideoPlay = false
    }

    // The frame loop stopped in onStop starts again when the screen comes back.
    override fun onRestart() {
        super.onRestart()
        IsVideoPlay = true
        PlayVideo()
    }

    /**
     * Shows the dialog before launching the coroutine, because CreateVideo's callback and its
     * results use that dialog.
     */
    fun ExportVideo(view: android.view.View) {
        try {
            showProcessingExportDialog()
            executeFFmpegCommand()
        } catch (e: Exception) {
            finish()
        }
    }

    private fun showProcessingExportDialog() {
        try {
            export_dialog = ProgressDialog(this, R.style.MyAlertDialogStyle)
            export_dialog.setCancelable(false)
            // Max 100 matches the percentage the statistics callback computes.
            export_dialog.max = 100
            export_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            export_dialog.setCancelable(false)
            export_dialog.setTitle("Export Video ....")
            export_dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }




    private fun executeFFmpegCommand() {
        // launch returns at once, so the click handler finishes while encoding goes on in the
        // background.
        scope.launch {
            withContext(Dispatchers.Default) {
                CreateVideo()
            }
        }
    }

    @SuppressLint("WrongThread")
    suspend fun CreateVideo() {
        try {
            // Registration runs on the main thread; a failure here is swallowed and the export
            // continues without progress updates.
            withContext(Dispatchers.Main) {
                Config.resetStatistics()
                Config.enableStatisticsCallback(object : StatisticsCallback {
                    override fun apply(newStatistics: Statistics?) {

                        // Statistics time as a percentage of videoDuration: a time of 1000 with a
                        // duration of 2000 gives 50.
                        val progress: Float = (newStatistics?.time.toString().toFloat().div(videoDuration) * 100)
                        export_dialog.progress = (progress).toInt()
                        Log.d("Progressssss", (newStatistics?.time.toString().toFloat()
                            .div(videoDuration)).toString())
                        Log.d("Final", progress.toString())
                    }
                })
            }
        } catch (e: Exception) {
        }
        // Same rate as the preview: frames per second, truncated, plus one, so 45 frames over 3000
        // ms give 16 fps.
        val final_fps: Int = (mImageLIst.size.div(videoDuration * 0.001f)).toInt() + 1

        val myDir = File(getExternalFilesDir("Scrable Videos")?.getAbsolutePath())
        if (!myDir.exists()) {
            myDir.mkdir()
        }
        try {
            // The name comes from the number of files already in the folder. With two files
            // present, dest is Scrable2.mp4. A deleted video leaves that name or the next one
            // taken, so the number moves on until both are free.
            var number = myDir.listFiles().size
            while (File(myDir, "Scrable$number.mp4").exists() || File(myDir, "Scrable${number + 1}.mp4").exists()) number++
            dest = File(myDir, "Scrable" + number + ".mp4")


            // With audio, the silent encode goes to this next name and only the muxed result takes
            // dest.
            val dest2 = File(myDir, "Scrable" + (number + 1) + ".mp4")


            if (mAudioPath.exists()) {
                // The pad filter rounds width and height up to even numbers, which libx264 needs
                // for yuv420p, so a 721 x 480 frame becomes 722 x 480; -y overwrites an existing
                // output.
                complexCommand = arrayOf(
                    "-y", "-framerate", final_fps.toString(), "-i",
                    "$mEditable_ImagesPath/extract_picture%06d.jpg", "-preset", "ultrafast",
                    "-threads", "4", "-c:v", "libx264", "-vf",
                    "pad=ceil(iw/2)*2:ceil(ih/2)*2", "-pix_fmt", "yuv420p", "-crf", "23",
                    dest2.absolutePath
                )

            } else {
                complexCommand = arrayOf(
                    "-y", "-framerate", final_fps.toString(), "-i",
                    "$mEditable_ImagesPath/extract_picture%06d.jpg", "-preset", "ultrafast",
                    "-threads", "4", "-c:v", "libx264", "-vf",
                    "pad=ceil(iw/2)*2:ceil(ih/2)*2", "-pix_fmt", "yuv420p", "-crf", "23",
                    dest.absolutePath
                )
            }

            val rc: Int = FFmpeg.execute(complexCommand)

            if (rc == RETURN_CODE_SUCCESS) {
                if (mAudioPath.exists()) {
                    // Adds the audio track to the silent video
                    complexCommand = arrayOf(
                        "-i", dest2.absolutePath,
                        "-i", mAudioPath.absolutePath,
                        "-codec", "copy","-shortest",
                        dest.absolutePath
                    )

                    // Both streams are copied unchanged, and -shortest stops at the shorter one,
                    // so 10 s of video with 12 s of audio gives 10 s.
                    val output = FFmpeg.execute(complexCommand)

                    // Only after a successful mux does the preview stop and the next screen open,
                    // once the silent file is removed.
                    if (output == RETURN_CODE_SUCCESS) {
                        IsVideoPlay = false
                        runOnUiThread {
                            if (dest2.exists()) {
                                dest2.delete()
                            }
                            export_dialog.progress = 100
                            if (export_dialog.isShowing) {
                                export_dialog.dismiss()
                            }
                            val intent = Intent(
                                this@Preview_VideoActivity,
                                Static_Final_Video_Activity::class.java
                            )
                            intent.putExtra("final_video_path", dest.absolutePath)
                            intent.putExtra("audio_path", mAudioPath.absolutePath)
                            intent.putExtra(
                                "editable_list_path",
                                mEditable_ImagesPath.absolutePath
                            )
                            intent.putExtra("orignal_list_path", mOrignal_ImagesPath.absolutePath)

                            startActivity(intent)
                        }
                    } else if (output < 0) {
                        runOnUiThread {
                            dest2.delete()
                            Toast.makeText(this@Preview_VideoActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                            if (export_dialog.isShowing) {
                                export_dialog.dismiss()
                            }
                        }
                    } else {
                        runOnUiThread {
                            dest2.delete()
                            Toast.makeText(this@Preview_VideoActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                            if (export_dialog.isShowing) {
                                export_dialog.dismiss()
                            }
                        }
                    }

                } else {
                    // With no audio, the single encode already wrote dest, so the hand-off follows
                    // with no cleanup.
                    IsVideoPlay = false
                    export_dialog.progress = 100
                    if (export_dialog.isShowing) {
                        export_dialog.dismiss()
                    }
                    val intent = Intent(
                        this@Preview_VideoActivity,
                        Static_Final_Video_Activity::class.java
                    )
                    intent.putExtra("final_video_path", dest.absolutePath)
                    // The audio path is passed even when no audio file exists.
                    intent.putExtra("audio_path", mAudioPath.absolutePath)
                    intent.putExtra(
                        "editable_list_path",
                        mEditable_ImagesPath.absolutePath
                    )
                    intent.putExtra("orignal_list_path", mOrignal_ImagesPath.absolutePath)

                    startActivity(intent)
                }

            } else {
                // The first encode failed, so nothing was muxed; the error shows and the dialog
                // closes.
                runOnUiThread {
                    Toast.makeText(this@Preview_VideoActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                    try {
                        if (export_dialog.isShowing) {
                            export_dialog.dismiss()
                        }
                    } catch (e: Exception) {
                    }
                }
            }

        } catch (e: Exception) {
            // Any exception from naming, encoding or the hand-off shows a message, stops the
            // preview and closes this screen.
            runOnUiThread {
                Toast.makeText(this@Preview_VideoActivity, "Something went wrong", Toast.LENGTH_SHORT)
                    .show()
            }
            IsVideoPlay = false
            finish()
        }
        // The callback is global and holds this screen and its dialog: it goes with the export.
        Config.enableStatisticsCallback(null)
    }
}
