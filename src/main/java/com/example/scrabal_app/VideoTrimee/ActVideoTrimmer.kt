/*
 * Lets the user choose a range of at most 15 seconds from the video named by the "EXTRA_PATH"
 * extra, previews that range, and then uses FFmpeg to turn it into numbered JPEG frames and, if
 * the source has sound, an AAC file. onCreate hands this activity to listener objects, which call
 * back into onVideoPrepared, onSeekThumbs and onVideoCompleted. These keep mStartPosition and
 * mEndPosition in whole seconds. The upload button either shows a loaded interstitial or calls
 * ImportVideo, which picks the output folders and launches FastTrim_Video on the Default
 * dispatcher. That coroutine runs the frame pass and then the audio pass, reports progress through
 * the global FFmpeg statistics callback, and opens Dynamic_scrible_Activity or ScribalActivity
 * depending on the "quick_selection" extra.
 */
package com.example.scrabal_app.VideoTrimee

import android.app.ProgressDialog
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg
import com.example.scrabal_app.Dynamic_Scrible.Dynamic_scrible_Activity
import com.example.scrabal_app.MyUtills.TrimmerUtils
import com.example.scrabal_app.R
import com.example.scrabal_app.Scribbl.ScribalActivity
import com.example.scrabal_app.Trim_CustomViews.CustomRangeSeekBar
import com.example.scrabal_app.Trim_CustomViews.TileView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd

import java.io.File
import java.text.DecimalFormat
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActVideoTrimmer : AppCompatActivity(), View.OnClickListener {
    /**
     * Source path read from the intent. It is passed both to MediaMetadataRetriever and as
     * FFmpeg's -i input.
     */
    var srcFile: String? = null
    /**
     * Video length in whole seconds, truncated in onVideoPrepared: 14,800 ms becomes 14.
     */
    private var mDuration = 0
    /**
     * Range end in whole seconds. It is read by the upload length check, the FFmpeg arguments and
     * the progress percentage.
     */
    var mEndPosition: Int = 0
    var mStartPosition: Int = 0
    /**
     * Length of the chosen range in seconds, set to the whole duration on prepare and to end minus
     * start after each thumb move.
     */
    private var mTimeVideo = 0
    /**
     * Decides whether FastTrim_Video runs the second, audio-only FFmpeg pass.
     */
    private var videoHasaudio = false
    /**
     * Created on the main thread by showProcessingDialog and dismissed from the FFmpeg coroutine
     * through runOnUiThread.
     */
    var dialog: ProgressDialog? = null
    /**
     * Holds the argument array for the current FFmpeg run: first the frame command, then the audio
     * command for the same range.
     */
    lateinit var complexCommand: Array<String?>
    /**
     * Assigned in ImportVideo before the coroutine starts. Because it is lateinit, reading it
     * before ImportVideo has run throws.
     */
    lateinit var mImageListDir: File
    /**
     * When non-null, the upload button shows this ad instead of calling ImportVideo directly.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * FFmpeg work is launched here so that its blocking execute calls stay off the main thread.
     */
    private var scope = CoroutineScope(Dispatchers.Default)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_act_video_trimmer)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Without the key, getString gives null, and srcFile stays null.
        if (intent.extras != null) srcFile = intent.extras!!.getString("EXTRA_PATH")
        // post queues the task on the UI thread, so it runs after onCreate has returned and the
        // view is attached.
        findViewById<TileView>(R.id.timeLineView).post(TimelineReadyTask(this@ActVideoTrimmer))
        findViewById<ImageView>(R.id.txtVideoCancel).setOnClickListener(this)
        findViewById<ImageView>(R.id.txtVideoUpload).setOnClickListener(this)
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener(
            VideoPreparedListener(
                this
            )
        )
        findViewById<VideoView>(R.id.videoView).setOnCompletionListener(
            VideoCompletionListener(
                this
            )
        )
        findViewById<CustomRangeSeekBar>(R.id.timeLineBar).addOnRangeSeekBarListener(
            RangeChangeListener(
                this
            )
        )
        findViewById<ImageView>(R.id.imgPlay).setOnClickListener(this)
        // Runs synchronously during onCreate, so videoHasaudio is settled before any upload can
        // start.
        check_Video_Has_Sound_Or_Not()
    }

    override fun onStart() {
        super.onStart()
        // Requests a new interstitial every time the screen becomes visible.
        personlizeAdsMobAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The statistics callback is global and holds this screen and its dialog: it goes with it.
        Config.enableStatisticsCallback(null)
    }

    private fun check_Video_Has_Sound_Or_Not() {
        try {
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(srcFile)
            // A missing key gives null, and toString turns that into "null". Only the exact value
            // "yes" counts as audio.
            val hasAudio: String = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO).toString()
            retriever.release()
            videoHasaudio = hasAudio == "yes"
        } catch (e: java.lang.Exception) {
            // Any failure, such as an unreadable path, is treated as a silent video.
            videoHasaudio = false
        }
    }

    private fun personlizeAdsMobAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            resources.getString(R.string.interstitialId),
            adRequest,
            InterstitialLoadCallback(this)
        )
    }

    override fun onClick(view: View) {
        // Each branch finds the view again and compares it with the clicked view to decide which
        // button was pressed.
        if (view == findViewById<ImageView>(R.id.txtVideoCancel))
            finish()
        else if (view == findViewById<ImageView>(R.id.txtVideoUpload)) {
            // Ranges shorter than 2 seconds are rejected. For example, start 3 and end 4 gives 1,
            // so only the toast appears.
            if (mEndPosition - mStartPosition < 2)
                Toast.makeText(
                    this@ActVideoTrimmer,
                    resources.getString(R.string.video_length_validation),
                    Toast.LENGTH_LONG
                ).show()
            else {
                // The preview is paused before processing so that playback and the timer do not
                // run behind the dialog.
                findViewById<VideoView>(R.id.videoView).pause()
                findViewById<ImageView>(R.id.imgPlay).setBackgroundResource(R.drawable.ic_white_play)
                if (mInterstitialAd != null)
                    mInterstitialAd!!.show(this)
                else
                    ImportVideo()
            }
        } else if (view == findViewById<ImageView>(R.id.imgPlay)) {
            // Toggles playback and swaps the icon so that it always shows the action the next tap
            // will take.
            if (findViewById<VideoView>(R.id.videoView).isPlaying) {
                if (findViewById<VideoView>(R.id.videoView) != null) {
                    findViewById<VideoView>(R.id.videoView).pause()
                    findViewById<ImageView>(R.id.imgPlay).setBackgroundResource(R.drawable.ic_white_play)
                }
            } else {
                if (findViewById<VideoView>(R.id.videoView) != null) {
                    findViewById<VideoView>(R.id.videoView).start()
                    findViewById<ImageView>(R.id.imgPlay).setBackgroundResource(R.drawable.ic_white_pause)
                    val seekBar = findViewById<SeekBar>(R.id.seekBarVideo)
                    // The updater starts only from progress 0. onVideoCompleted and onSeekThumbs
                    // reset progress to 0, so a resumed pause does not post a second updater.
                    if (seekBar.progress == 0) updateProgressBar()

                }
            }
        }
    }

    internal fun ImportVideo() {
        try {
            val audioFile: File
            // Quick mode reuses one fixed frame folder and "simple.aac". The previous contents are
            // deleted first so that old frames cannot mix with the new ones.
            if (intent.extras != null && intent.extras!!.getBoolean("quick_selection")) {
                mImageListDir = File(getExternalFilesDir("Quick_ExtractImageFolder")?.absolutePath)
                // deleteRecursively also removes the folder itself. The mkdir further down creates
                // it again.
                if (mImageListDir.exists()) mImageListDir.deleteRecursively()
                audioFile = File(getExternalFilesDir("QuickAudio")?.absolutePath, "simple.aac")
                if (audioFile.exists()) {
                    audioFile.delete()
                }
            } else {
                // Outside quick mode, each extraction is kept in its own numbered folder under
                // this parent.
                val originalImagePath = File(getExternalFilesDir("orignal_ExtractImageFolder")?.absolutePath)

                if (!originalImagePath.exists()) {
                    originalImagePath.mkdir()
                }

                // Folders are numbered by how many entries already exist, so with three present
                // the frames go to ExtractImage3. A deleted project leaves that number taken, so
                // it moves on to the first free one. The audio file gets the same number
                // (ExtractImage3.aac).
                var number = originalImagePath.list().size
                while (File(originalImagePath, "ExtractImage$number").exists()) number++
                mImageListDir = File(
                    originalImagePath,
                    "ExtractImage" + number
                )

                audioFile = File(
                    getExternalFilesDir("AudeoFile")?.absolutePath,
                    "ExtractImage" + number + ".aac"
                )
                if (audioFile.exists()) {
                    audioFile.delete()
                }
            }


            // mkdir creates only the last level, so the parent must already exist. The branches
            // above make sure it does.
            if (!mImageListDir.exists()) {
                    mImageListDir.mkdir()
            }
                // "%06d" reaches FFmpeg literally, and its image-sequence output expands it into
                // extract_picture000001.jpg, extract_picture000002.jpg and so on.
                val destinationPathThumb = File(
                    mImageListDir,
                    "extract_picture" + "%06d" + ".jpg"
                )

                // The positions are read when the coroutine is launched, so moving a thumb
                // afterwards does not change this run. launch returns at once, and all the work
                // happens on the Default dispatcher.
                scope.launch {
                    FastTrim_Video(
                        srcFile!!,
                        destinationPathThumb.absolutePath,
                        mStartPosition.toLong(),
                        mEndPosition.toLong(),
                        audioFile.absolutePath
                    )
                }

        } catch (e: Exception) {

        }

    }


    suspend fun FastTrim_Video(
        input: String,
        outputPath: String?,
        lastMinValue: Long,
        lastMaxValue: Long, outputPathAudio: String
    ) {
        try {
            // The source width selects one of the two frame commands below.
            val videoWidth = TrimmerUtils.getVideoWidth(this, Uri.parse(input))

            // extracting/generating complexCommand
            if (videoWidth < 800) {
                // Narrow videos keep their size and use -q:v 5. Putting -ss before -i seeks the
                // input, and -t is the range length: start 3 and end 12 give a length of 9.
                // mpdecimate drops near-duplicate frames, and -vsync vfr stops FFmpeg from filling
                // those gaps with copies.
                complexCommand = arrayOf(
                    "-ss",
                    TrimmerUtils.formatCSeconds(lastMinValue),
                    "-i",
                    input,
                    "-t",
                    TrimmerUtils.formatCSeconds(lastMaxValue - lastMinValue),
                    "-preset",
                    "ultrafast",
                    "-threads",
                    "4",
                    "-q:v",
                    "5",
                    "-vf", "mpdecimate",
                    "-vsync", "vfr",
                    "-c:a", " copy",
                    outputPath!!
                )
            } else {
                // Videos 800 pixels wide or more are scaled to width 720, with -1 keeping the
                // aspect ratio. They also use -q:v 12, a coarser JPEG quality.
                complexCommand = arrayOf(
                    "-ss",
                    TrimmerUtils.formatCSeconds(lastMinValue),
                    "-i",
                    input,
                    "-t",
                    TrimmerUtils.formatCSeconds(lastMaxValue - lastMinValue),
                    "-preset",
                    "ultrafast",
                    "-threads",
                    "4",
                    "-vf", "mpdecimate,scale=720:-1",
                    "-vsync", "vfr",
                    "-q:v",
                    "12",
                    "-c:a", " copy",
                    outputPath!!
                )
            }

        } catch (e: Exception) {
            finish()
        }

        // withContext waits until the dialog exists and the callback is registered. The dialog!!
        // dismissals below depend on that.
        withContext(Dispatchers.Main) {
            setProgresssDialouge()
        }
        // Main Execution
        var rceValue = 0
        try {
            // FFmpeg.execute blocks this Default-dispatcher coroutine until the run ends.
            rceValue = FFmpeg.execute(complexCommand)
            // handle response
            if (rceValue == RETURN_CODE_SUCCESS) {
            } else if (rceValue == RETURN_CODE_CANCEL) {
                // Cancel and failure both only close the dialog and return, leaving the user on
                // this screen with the range unchanged.
                runOnUiThread { dialog!!.dismiss() }
                return
            } else {
                runOnUiThread { dialog!!.dismiss() }
                return
            }
            // Without sound there is no audio pass: the frames go straight to the next screen, and
            // the toast tells the user why.
            if (videoHasaudio == false) {
                runOnUiThread {
                    dialog?.dismiss()
                    Toast.makeText(
                        this@ActVideoTrimmer,
                        "No Sound in this Video",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                if (intent.extras != null && intent.extras!!.getBoolean("quick_selection")) {
                    val intant = Intent(applicationContext, Dynamic_scrible_Activity::class.java)
                    intant.putExtra(
                        "Images_Path",
                        mImageListDir.absolutePath
                    )
                    // The range length is sent in milliseconds as a Long: a range from 3 to 12
                    // becomes 9000.
                    intant.putExtra(
                        "videoLength",
                        (lastMaxValue - lastMinValue) * 1000
                    )
                    startActivity(intant)
                    finish()
                } else {
                    val intant = Intent(applicationContext, ScribalActivity::class.java)
                    intant.putExtra(
                        "Images_Path",
                        mImageListDir.absolutePath
                    )
                    intant.putExtra(
                        "videoLength",
                        (lastMaxValue - lastMinValue) * 1000
                    )
                    startActivity(intant)
                    finish()
                }
                return
            } else {
                // This switches to the main thread because the dialog text is updated here. The
                // statistics callback stays registered, so the second run reports its own progress
                // against the same range.
                withContext(Dispatchers.Main) {
                    // extract the audio of the trimmed range
                    complexCommand = arrayOf(
                        "-ss",
                        TrimmerUtils.formatCSeconds(lastMinValue),
                        "-i",
                        input,
                        "-t",
                        TrimmerUtils.formatCSeconds(lastMaxValue - lastMinValue),
                        "-vn",
                        outputPathAudio
                    )
                    val actionText = getString(R.string.action_text_audio)
                    val message = getString(R.string.message)
                    // Resets the visible percentage, which still shows the end of the frame pass.
                    dialog?.setMessage("\t\t\t\t\t\t\t\t\t" + "0%")
                    dialog?.setTitle("\t\t\t\t\t   $actionText$message")
                }
            }
            try {
                // -vn drops the video stream, and the .aac extension of outputPathAudio sets the
                // output format.
                rceValue = FFmpeg.execute(complexCommand)
                // handle response
                if (rceValue == RETURN_CODE_SUCCESS) {
                    // On success the intents carry only the frame folder and the range length. The
                    // audio path is not put into them.
                    runOnUiThread { dialog?.dismiss() }
                    if (intent.extras != null && intent.extras!!.getBoolean("quick_selection")) {
                        val intant = Intent(applicationContext, Dynamic_scrible_Activity::class.java)
                        intant.putExtra(
                            "Images_Path",
                            mImageListDir.absolutePath
                        )
                        intant.putExtra(
                            "videoLength",
                            (lastMaxValue - lastMinValue) * 1000
                        )
                        startActivity(intant)
                        finish()
                    } else {
                        val intant = Intent(applicationContext, ScribalActivity::class.java)
                        intant.putExtra(
                            "Images_Path",
                            mImageListDir.absolutePath
                        )
                        intant.putExtra(
                            "videoLength",
                            (lastMaxValue - lastMinValue) * 1000
                        )
                        startActivity(intant)
                        finish()
                    }
                } else if (rceValue == RETURN_CODE_CANCEL) {
                    // Cancel or failure of the audio pass closes the dialog without opening the
                    // next screen, even though the frames have already been written.
                    runOnUiThread { dialog?.dismiss() }
                } else {
                    runOnUiThread { dialog?.dismiss() }
                }
            } catch (e: Exception) {
                finish()
            }
        } catch (e: Exception) {
            finish()
        }
    }

    fun showProcessingDialog() {
        try {
            // The horizontal style has a maximum of 100, but progress appears only as message
            // text, which the statistics callback updates.
            dialog = ProgressDialog(this@ActVideoTrimmer, R.style.MyAlertDialogStyle)
            dialog!!.setTitle("\t\t\t\t Extarcting Frames....")
            dialog!!.setMessage("\t\t\t\t\t\t\t\t\t 0")
            dialog!!.setCancelable(false)
            dialog!!.max = 100
            dialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            dialog!!.setCancelable(false)
            dialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    internal fun setProgresssDialouge() {
            // Clearing earlier statistics keeps the time from a previous run out of the first
            // readings for this one.
            Config.resetStatistics()
            showProcessingDialog()
        // The callback is global and runs on FFmpeg's thread, so the dialog is changed only inside
        // runOnUiThread.
        Config.enableStatisticsCallback {
            val decimalFormat = DecimalFormat("0")
            val time = it?.time?.toFloat()
            // Progress is the FFmpeg time in milliseconds over the trimmed range. For example, 4500
            // ms into a 9-second range shows 50%.
            val completionPercentage = time?.div(((mEndPosition - mStartPosition) * 1000))?.times(100)

            runOnUiThread(Runnable {
                if (completionPercentage != null) {
                    // Zero and null readings are skipped. DecimalFormat("0") rounds to whole
                    // numbers, so 49.6 is shown as "50%".
                    if (completionPercentage > 0) {
                        val percentageTextValue: String = decimalFormat.format(completionPercentage)
                        dialog!!.setMessage("\t\t\t\t\t\t\t\t\t$percentageTextValue%")
                    }
                }

            })
        }
    }

    internal fun setBitmap(mVideoUri: Uri) {
        // Gives the video to the timeline strip above the range bar.
        findViewById<TileView>(R.id.timeLineView).setVideo(mVideoUri)
    }

    internal fun onVideoPrepared(mp: MediaPlayer) {
        // VideoView reports milliseconds, and integer division keeps only whole seconds.
        mDuration = findViewById<VideoView>(R.id.videoView).duration / 1000
        setSeekBarPosition()
    }

    private fun updateProgressBar() {
        // The first tick comes 100 ms later, on the main-thread Handler.
        mHandler.postDelayed(mUpdateTimeTask, 100)
    }

    private fun setSeekBarPosition() {

        // Videos of 15 seconds or more start with the range 0 to 15, and the thumbs are placed in
        // percent. For a 60-second video, thumb 1 goes to 15*100/60 = 25. Shorter videos cover 0
        // to mDuration, and the thumbs are not moved.
        if (mDuration >= mMaxDuration) {
            mStartPosition = 0
            mEndPosition = mMaxDuration

            findViewById<CustomRangeSeekBar>(R.id.timeLineBar).setThumbValue(
                0,
                mStartPosition * 100 / mDuration.toFloat()
            )
            findViewById<CustomRangeSeekBar>(R.id.timeLineBar).setThumbValue(
                1,
                mEndPosition * 100 / mDuration.toFloat()
            )

        } else {
            mStartPosition = 0
            mEndPosition = mDuration
        }

        mTimeVideo = mDuration
        findViewById<CustomRangeSeekBar>(R.id.timeLineBar).initMaxWidth()
        // The playback bar is sized to the 15-second cap in milliseconds here. onSeekThumbs later
        // resizes it to the chosen range.
        findViewById<SeekBar>(R.id.seekBarVideo).max = mMaxDuration * 1000

        // The preview starts at the beginning of the range.
        findViewById<VideoView>(R.id.videoView).seekTo(mStartPosition * 1000)

        var startText = "" + mStartPosition
        if (mStartPosition < 10)
            startText = "0" + mStartPosition

        // Leading-zero padding does not change the parsed number. For example, 75 seconds gives 1
        // minute and 15 seconds, shown as "01:15".
        val startMinutes = Integer.parseInt(startText) / 60
        val startSeconds = Integer.parseInt(startText) % 60

        var endText = "" + mEndPosition
        if (mEndPosition < 10)
            endText = "0" + mEndPosition

        // An end of -1 pads to "0-1", which would not parse, so it is shown as 5 seconds.
        if (endText.equals("0-1")) endText = "05"

        val endMinutes = Integer.parseInt(endText) / 60
        val endSeconds = Integer.parseInt(endText) % 60

        findViewById<TextView>(R.id.txtVideoTrimSeconds).text =
            String.format(
                Locale.US,
                "%02d:%02d - %02d:%02d",
                startMinutes,
                startSeconds,
                endMinutes,
                endSeconds
            )
    }

    internal fun onStopSeekThumbs() {
    }

    internal fun onVideoCompleted() {
        // Stops the timer, rewinds to the range start and shows the play icon. Because progress
        // goes back to 0, the next play tap starts the updater again.
        mHandler.removeCallbacks(mUpdateTimeTask)
        findViewById<SeekBar>(R.id.seekBarVideo).progress = 0
        findViewById<VideoView>(R.id.videoView).seekTo(mStartPosition * 1000)
        findViewById<VideoView>(R.id.videoView).pause()
        findViewById<ImageView>(R.id.imgPlay).setBackgroundResource(R.drawable.ic_white_play)
    }

    /**
     * value is a percentage of mDuration. Index 0 moves the start and index 1 the end: 25 on a
     * 40-second video gives 10 seconds, truncated to an Int.
     */
    internal fun onSeekThumbs(index: Int, value: Float) {
        when (index) {
            0 -> {
                mStartPosition = (mDuration * value / 100L).toInt()
                findViewById<VideoView>(R.id.videoView).seekTo(mStartPosition * 1000)
            }
            1 -> mEndPosition = (mDuration * value / 100L).toInt()
        }
        mTimeVideo = mEndPosition - mStartPosition
        // The playback bar is resized to the range in milliseconds. Moving either thumb rewinds
        // the preview to the start of the range.
        findViewById<SeekBar>(R.id.seekBarVideo).max = mTimeVideo * 1000
        findViewById<SeekBar>(R.id.seekBarVideo).progress = 0
        findViewById<VideoView>(R.id.videoView).seekTo(mStartPosition * 1000)

        var startText = "" + mStartPosition
        if (mStartPosition < 10)
            startText = "0" + mStartPosition

        val startMinutes = Integer.parseInt(startText) / 60
        val startSeconds = Integer.parseInt(startText) % 60

        var endText = "" + mEndPosition
        if (mEndPosition < 10)
            endText = "0" + mEndPosition

        // Same handling as in setSeekBarPosition: an end of -1 would give the unparseable "0-1",
        // so it is shown as 5 seconds.
        if (endText.equals("0-1")) endText = "05"

        val endMinutes = Integer.parseInt(endText) / 60
        val endSeconds = Integer.parseInt(endText) % 60

        findViewById<TextView>(R.id.txtVideoTrimSeconds).text =
            String.format(
                Locale.US,
                "%02d:%02d - %02d:%02d",
                startMinutes,
                startSeconds,
                endMinutes,
                endSeconds
            )
    }
    /**
     * The cap in seconds used by setSeekBarPosition for both the first range and the playback bar
     * maximum.
     */
    private val mMaxDuration: Int = 15
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so the
     * posted tasks run on the main thread.
     */
    val mHandler = Handler()

    /**
     * Display time in hours, minutes and seconds.
     *
     * @param milliseconds Time in milliseconds.
     * @return String of formatted minute and seconds
     */
    fun milliSecondsToTimer(milliseconds: Long): String {

        // Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, which is "1:02:05". 65,000
        // ms has no hour part and gives "01:05".
        var timerString = ""
        var minutesString = ""
        var secondsString = ""

        // convert total duration into time
        val hours = (milliseconds / (1000 * 60 * 60)).toInt()
        // The remainder after whole hours, divided by 60,000, gives the minutes. This value stays
        // a Long.
        val minutes = milliseconds % (1000 * 60 * 60) / (1000 * 60)
        val seconds = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
        // Add hours if there
        if (hours > 0) {
            timerString = "$hours:"
        }

        // Prepending 0 to minutes if it is one digit
        if (minutes < 10) {
            minutesString = "0$minutes"
        } else {
            minutesString = "" + minutes
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0$seconds"
        } else {
            secondsString = "" + seconds
        }

        timerString = "$timerString$minutesString:$secondsString"

        // return timer string
        return timerString
    }

    /**
     * There is one shared instance because removeCallbacks in onVideoCompleted removes only the
     * exact Runnable that updateProgressBar posted.
     */
    val mUpdateTimeTask: Runnable = UpdateTimeTask(this)

}
