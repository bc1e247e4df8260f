/*
 * Plays back a finished video passed in by path and lets the user pause, scrub, share, keep or
 * discard it, clearing the intermediate audio and list files named in the intent once the video is
 * kept. onCreate builds the player first, then setDataInView reads the path, measures its duration
 * and builds the media source, whose listener toggles the play icon and starts a Handler loop that
 * moves the seek bar every 500 ms. The isVideoEnded flag links that listener to the tap handler,
 * and isvideo_saved decides whether leaving deletes temp files at once or first asks the user. A
 * launch counter in SharedPreferences shows a rating dialog on every fifth online launch until a
 * rating is submitted.
 */
package com.example.scrabal_app.Final_Video

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.example.scrabal_app.MyUtills.TrimmerUtils
import com.example.scrabal_app.Neon_Effect.ShowDummayVideoActivity
import com.example.scrabal_app.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import java.io.File
import java.util.Objects

class Static_Final_Video_Activity : AppCompatActivity() {
    /**
     * Set true on STATE_ENDED and cleared on STATE_READY, so a tap after the end restarts from
     * zero instead of only toggling play.
     */
    private var isVideoEnded: Boolean = false
    lateinit var simpleExoPlayer: SimpleExoPlayer
    /**
     * Created in onCreate and used with !! by both updateSeekbar and stopRepeatingTask, so it must
     * exist before either runs.
     */
    private var mSeekbarUpdateHandler: Handler? = null
    private var uri: Uri? = null
    /**
     * Filled from TrimmerUtils.getDuration; used as the seek bar maximum and as the upper bound
     * that updateSeekbar compares currentDuration against.
     */
    private var totalDuration: Long = 0
    /**
     * Set only by SaveVideoFun; when true, back navigation deletes the intermediate files and
     * leaves without a dialog.
     */
    private var isvideo_saved: Boolean = false
    /**
     * Whole seconds from integer division, so a position of 2750 ms becomes 2.
     */
    private var currentDuration: Long = 0
    private val sharedPrefFile = "rate_prefernce"
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Holds the launch count read and incremented by calculateitteration, then tested by
     * getCalculate.
     */
    private var count = 0
    private var speed: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_static_final_video)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // The same private preferences file persists the "counter" and "display" keys across
        // launches.
        sharedPreferences = this.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE)
        // A Handler built without arguments binds to the current thread's looper, here the main
        // thread, so posted updates may touch views.
        mSeekbarUpdateHandler= Handler();
        // initPlayer must run before setDataInView, because buildMediaSource and the click
        // handlers use the lateinit simpleExoPlayer.
        initPlayer()
        setDataInView()

        // Offline launches are neither counted nor prompted.
        if (isNetworkConnected()) {
            calculateitteration()
            // "display" becomes true only after a rating is submitted; from then on the counter
            // still grows but the dialog never shows.
            if (!sharedPreferences.getBoolean("display", false)) {
                if (getCalculate()) {
                    AlertRate()
                }
            }
        }
    }
    /**
     * Tested after the increment: counts 5, 10 and 15 give true, while 1 to 4 give false, so the
     * very first launch never prompts.
     */
    private fun getCalculate():Boolean{
        return count % 5 == 0
    }

    private fun calculateitteration() {
        count = sharedPreferences.getInt("counter", 0)
        val editor = sharedPreferences.edit()
        // The prefix increment stores and keeps the same new value, and commit writes
        // synchronously before the check that follows.
        editor.putInt("counter", ++count)
        editor.commit()
    }

    private fun initPlayer() {
        simpleExoPlayer = SimpleExoPlayer.Builder(this).build()
        val display_player_view = findViewById<PlayerView>(R.id.display_video_player_view)
        // RESIZE_MODE_FIT scales the whole frame into the view, leaving bars instead of cropping.
        display_player_view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        findViewById<PlayerView>(R.id.display_video_player_view).player = simpleExoPlayer
        val audioAttributes = AudioAttributes.Builder().setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MOVIE).build()
        // Passing false means the player does not manage audio focus itself.
        simpleExoPlayer.setAudioAttributes(audioAttributes, false)
    }

    private fun setDataInView() {
        try {
            val bundle = intent.extras
            // Any exception in this block is caught below, so listeners registered after a failing
            // step are never attached.
            uri = Uri.parse(bundle?.get("final_video_path") as String?)
            // Read before buildMediaSource, because setSeekBar inside it uses this value as the
            // seek bar maximum.
            totalDuration = TrimmerUtils.getDuration(this, uri);
            Log.d("totalDuration....", "" + totalDuration)
            if (uri != null) {
                buildMediaSource(uri!!)
            }
            findViewById<ImageView>(R.id.image_play_pauseid).setOnClickListener { onVideoClicked() }
            // requireNonNull throws when the player view has no surface view; the catch below then
            // swallows it.
            Objects.requireNonNull(findViewById<PlayerView>(R.id.display_video_player_view).videoSurfaceView)?.setOnClickListener {
                onVideoClicked()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onVideoClicked() {
        try {
            // After the end a plain toggle would not rewind, so the position is reset to zero
            // before playing again.
            if (isVideoEnded) {
                seekTo(0)
                simpleExoPlayer.playWhenReady = true
            } else {

                // Flipping playWhenReady fires onPlayWhenReadyChanged, which shows or hides the
                // play icon.
                simpleExoPlayer.playWhenReady = !simpleExoPlayer.playWhenReady

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Takes seconds and converts to milliseconds, so 3 seeks to 3000 ms.
     */
    private fun seekTo(sec: Long) {
        simpleExoPlayer.seekTo(sec * 1000)
    }

    private fun buildMediaSource(mUri: Uri) {
        try {
            // The app name is passed as the user agent string for the data sources this factory
            // creates.
            val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
                this,
                getString(R.string.app_name)
            )
            val mediaSource: MediaSource =
                ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
                    MediaItem.fromUri(mUri)
                )
            // Appends the source to the player's playlist; this activity calls it once, so the
            // playlist holds the single video.
            simpleExoPlayer.addMediaSource(mediaSource)
            simpleExoPlayer.prepare()
            simpleExoPlayer.playWhenReady = true
            simpleExoPlayer.addListener(object : Player.EventListener {
                override fun onPlaybackStateChanged(state: Int) {
                    when (state) {
                        Player.STATE_IDLE -> {
                            Log.d("tag", "onPlayerStateChanged: STATE_IDLE.")
                        }
                        Player.STATE_BUFFERING -> {
                            Log.d("tag", "onPlayerStateChanged: STATE_BUFFERING.")
                        }
                        // Each return to READY clears the ended flag, hides the play icon unless
                        // paused, and starts the seek bar polling.
                        Player.STATE_READY -> {
                            isVideoEnded = false
                            findViewById<ImageView>(R.id.image_play_pauseid).visibility =
                                if (simpleExoPlayer.playWhenReady) View.GONE else View.VISIBLE
                            startProgress()
                        }
                        Player.STATE_ENDED -> {
                            findViewById<ImageView>(R.id.image_play_pauseid).visibility = View.VISIBLE
                            isVideoEnded = true
                        }
                        else -> {
                        }
                    }
                }

                // Keeps the icon in step with every play or pause change, including the one made
                // in onPause.
                override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                    findViewById<ImageView>(R.id.image_play_pauseid).visibility =
                        if (playWhenReady) View.GONE else View.VISIBLE
                }
            })

            setSeekBar()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setSeekBar() {
        // Progress values set by updateSeekbar and read in onProgressChanged are whole seconds.
        findViewById<SeekBar>(R.id.display_seekBar).max = totalDuration.toInt()
        findViewById<SeekBar>(R.id.display_seekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags seek; without this check each programmatic update from
                // updateSeekbar would trigger another seek.
                if (fromUser) {
                    // Progress is treated as seconds, so a drag to 12 seeks to 12000 ms.
                    simpleExoPlayer.seekTo(progress * 1000.toLong())
                    findViewById<SeekBar>(R.id.display_seekBar).setProgress(progress)
                    Log.d("fromUser Tag", "" + progress)
                    Log.d("Total Tag", "" + totalDuration / 1000)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    override fun onPause() {
        super.onPause()
        // The listener then shows the play icon, and updateSeekbar keeps polling but returns early
        // while paused.
        simpleExoPlayer.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        simpleExoPlayer.release()
        // Removes pending seek bar updates so the loop no longer reposts itself.
        stopRepeatingTask()

    }

    private fun stopRepeatingTask() {
        // removeCallbacks drops every queued post of this runnable, however many are pending.
        mSeekbarUpdateHandler!!.removeCallbacks(updateSeekbar)
    }

    /**
     * Polls the player position and reschedules itself on mSeekbarUpdateHandler every 500 ms.
     */
    var updateSeekbar: Runnable= object : Runnable {
        override  fun run() {
            try {
                currentDuration = simpleExoPlayer.currentPosition / 1000
                // While paused the seek bar is left unchanged, but the finally block still
                // reposts, so the loop idles rather than stopping.
                if (!simpleExoPlayer.playWhenReady) return
                // A position beyond totalDuration pauses playback instead of moving the bar.
                if (currentDuration <= totalDuration) {
                    findViewById<SeekBar>(R.id.display_seekBar).progress = currentDuration.toInt()
                } else {
                    simpleExoPlayer.playWhenReady = false
                }
            } finally {
                // Always reschedule, even if the update above throws or returns early
                mSeekbarUpdateHandler!!.postDelayed(this, 500)

            }
        }
    }

    private fun startProgress() {
        // Runs one update synchronously; its finally block then posts the next one, starting the
        // loop.
        updateSeekbar.run()

    }




    /**
     * Click target that takes a View; it repeats the onBackPressed logic for a button in the
     * layout.
     */
    fun backfun(view: View) {

        if (isvideo_saved) {
            // A missing extra becomes the literal path "null" through toString, so the check runs
            // on that path rather than throwing.
            if (File(intent.getStringExtra("audio_path").toString()).exists()) {
                File(intent.getStringExtra("audio_path").toString()).delete()
            }
            if (File(intent.getStringExtra("editable_list_path").toString()).exists()) {
                // deleteRecursively removes the directory together with everything inside it.
                File(intent.getStringExtra("editable_list_path").toString()).deleteRecursively()
            }

            if (File(intent.getStringExtra("orignal_list_path").toString()).exists()) {
                File(intent.getStringExtra("orignal_list_path").toString()).deleteRecursively()
            }
            val intent = Intent(applicationContext, ShowDummayVideoActivity::class.java)
            // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing instance of the target
            // in the task, and the EXIT extra is passed along to it.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("EXIT", true)
            startActivity(intent)
        } else {
            // Ask whether to keep or delete the video
            AlertMethods()

        }

    }

    /**
     * Dispatches by the clicked view's id; an id not listed does nothing.
     */
    fun shareVideo(view: View){
        when(view.id){
            R.id.facebookshare->{
                shareToFacebook()
            }
            R.id.instagramshare->{
                shareToInstagram()
            }
            R.id.whatsappshare->{
                shareToWhatsapp()
            }
            R.id.othershre->{
                shareToOther()
            }
        }
    }

    private fun shareToInstagram() {
        val intent = Intent(Intent.ACTION_SEND)
        val bundle = getIntent().extras
        val path = bundle!!["final_video_path"] as String?
        val file = File(path)
        // The authority must match a FileProvider declared as package name plus ".provider", and
        // the file must lie under its configured paths, otherwise getUriForFile throws
        // IllegalArgumentException.
        val photoURI = FileProvider.getUriForFile(application, application.getPackageName() + ".provider", file)
        intent.type = "video/*"
        // setPackage limits the share to that one installed app.
        intent.setPackage("com.instagram.android")
        intent.putExtra(Intent.EXTRA_TEXT,"Hey Checkout My New Amazing #Neon #Glowing #Light #Effect #Animation #Video with this app. You can free download it from Google Play Store here https://play.google.com/store/apps/details?id=com.example.videoapp")
        intent.putExtra(Intent.EXTRA_STREAM, photoURI)
        // EXTRA_STREAM carries the content URI built above.
        startActivity(Intent.createChooser(intent, "Share Video to Instagram"))
    }

    private fun shareToFacebook() {
        val intent = Intent(Intent.ACTION_SEND)
        val bundle = getIntent().extras
        val path = bundle?.get("final_video_path") as String
        val file = File(path)
        // Same URI building as the other share methods, using the video path from the launching
        // intent.
        val photoURI = FileProvider.getUriForFile(application, application.getPackageName() + ".provider", file)
        intent.type = "video/*"
        intent.setPackage("com.facebook.katana")
        intent.putExtra(Intent.EXTRA_TEXT,"Hey Checkout My New Amazing #Neon #Glowing #Light #Effect #Animation #Video with this app. You can free download it from Google Play Store here https://play.google.com/store/apps/details?id=com.example.videoapp")
        intent.putExtra(Intent.EXTRA_STREAM, photoURI)
        startActivity(Intent.createChooser(intent, "Share Video to Instagram"))
    }

    private fun shareToWhatsapp() {
        val intent = Intent(Intent.ACTION_SEND)
        val bundle = getIntent().extras
        val path = bundle!!["final_video_path"] as String?
        val file = File(path)
        val photoURI = FileProvider.getUriForFile(application, application.getPackageName() + ".provider", file)
        intent.type = "video/*"
        // Only the package differs from the other targeted share methods.
        intent.setPackage("com.whatsapp")
        intent.putExtra(Intent.EXTRA_TEXT,"Hey Checkout My New Amazing #Neon #Glowing #Light #Effect #Animation #Video with this app. You can free download it from Google Play Store here https://play.google.com/store/apps/details?id=com.example.videoapp")
        intent.putExtra(Intent.EXTRA_STREAM, photoURI)
        startActivity(Intent.createChooser(intent, "Share Video to Instagram"))
    }

    private fun shareToOther(){
        val intent = Intent(Intent.ACTION_SEND)
        val bundle = getIntent().extras
        val path = bundle!!["final_video_path"] as String?
        val file = File(path)
        val photoURI = FileProvider.getUriForFile(application, application.getPackageName() + ".provider", file)
        intent.type = "video/*"
        intent.putExtra(Intent.EXTRA_TEXT,"Hey Checkout My New Amazing #Neon #Glowing #Light #Effect #Animation #Video with this app. You can free download it from Google Play Store here https://play.google.com/store/apps/details?id=com.example.videoapp")
        // Unlike the targeted shares, this one also supplies a subject line.
        intent.putExtra(Intent.EXTRA_SUBJECT,"My New Animated Glwoing Effect Video")
        intent.putExtra(Intent.EXTRA_STREAM, photoURI)
        startActivity(Intent.createChooser(intent, "Share video using"))

    }


    /**
     * The video already exists at uri; this only sets the flag and shows the location, copying
     * nothing.
     */
    fun SaveVideoFun(view: View) {
        isvideo_saved = true
        Toast.makeText(
            applicationContext,
            "Save Successfully at location:" + uri,
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onBackPressed() {
        // Same cleanup and navigation as backfun when saved; otherwise the keep or discard dialog
        // decides.
        if (isvideo_saved) {
            if (File(intent.getStringExtra("audio_path").toString()).exists()) {
                File(intent.getStringExtra("audio_path").toString()).delete()
            }
            if (File(intent.getStringExtra("editable_list_path").toString()).exists()) {
                File(intent.getStringExtra("editable_list_path").toString()).deleteRecursively()
            }

            if (File(intent.getStringExtra("orignal_list_path").toString()).exists()) {
                File(intent.getStringExtra("orignal_list_path").toString()).deleteRecursively()
            }

            val intent = Intent(applicationContext, ShowDummayVideoActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("EXIT", true)
            startActivity(intent)
        } else {
            AlertMethods()
        }
    }

    /**
     * Dialog that cannot be cancelled by back or outside taps, so the user must choose to keep or
     * discard.
     */
    private fun AlertMethods() {
        val builder = AlertDialog.Builder(this)
        val inflator = (this).layoutInflater
        val dialogView: View = inflator.inflate(R.layout.exit_popup_dialoge_save, null)

        val pictureSave = dialogView.findViewById<Button>(R.id.yesButton)
        val cancelButton = dialogView.findViewById<Button>(R.id.noButton)

        builder.setView(dialogView)

        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)

        // Keep path: leaves the final video in place, deletes the intermediate files and returns
        // to ShowDummayVideoActivity.
        pictureSave.setOnClickListener {
            Toast.makeText(
                applicationContext,
                "Save Successfully at location:" + uri,
                Toast.LENGTH_SHORT
            ).show()
            val intent = Intent(applicationContext, ShowDummayVideoActivity::class.java)
            if (File(getIntent().getStringExtra("audio_path").toString()).exists()) {
                File(getIntent().getStringExtra("audio_path").toString()).delete()
            }
            if (File(getIntent().getStringExtra("editable_list_path").toString()).exists()) {
                File(getIntent().getStringExtra("editable_list_path").toString()).deleteRecursively()
            }

            if (File(getIntent().getStringExtra("orignal_list_path").toString()).exists()) {
                File(getIntent().getStringExtra("orignal_list_path").toString()).deleteRecursively()
            }
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("EXIT", true)
            startActivity(intent)
            alertDialog.dismiss()
        }

        // Discard path: deletes only the final video file, then finishes this activity; the
        // intermediate files are left as they are.
        cancelButton.setOnClickListener {
            val bundle = intent.extras
            val path = bundle?.get("final_video_path") as String
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
            finish()
            alertDialog.dismiss()
        }

        alertDialog.show()

    }


    /**
     * Rating prompt, also non-cancelable, shown from onCreate when getCalculate is true.
     */
    private fun AlertRate() {
        val builder = AlertDialog.Builder(this)
        val inflator = (this).layoutInflater
        val dialogView: View = inflator.inflate(R.layout.rate_dialoge_popup, null)

        val showLater = dialogView.findViewById<TextView>(R.id.show_later)
        val submitRate = dialogView.findViewById<TextView>(R.id.submit_rate)
        val rating = dialogView.findViewById<RatingBar>(R.id.ratebar)

        builder.setView(dialogView)
        val alertDialog=builder.create()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        // Dismissing with "later" leaves "display" false, so the prompt returns at the next
        // multiple of five.
        showLater.setOnClickListener {
            alertDialog.dismiss()
        }
        submitRate.setOnClickListener {
            // Ratings of 4 or more open the store page; anything lower opens a feedback email
            // instead.
            if(rating.rating>=4){
                rateApp()
            }else{
                gotoMail()
            }
            // Stored whatever the rating, so a submitted dialog never appears again.
            val editor = sharedPreferences.edit()
            editor.putBoolean("display", true)
            editor.commit()
            alertDialog.dismiss()
        }
        alertDialog.show()

    }

    /**
     * ACTION_VIEW with a mailto URI opens a mail composer prefilled with the subject below.
     */
    private fun gotoMail() {
        val i = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("mailto:feedback@studio.example")
        )
        i.putExtra(
            Intent.EXTRA_SUBJECT,
            "Why You Don't like  Our App?"
        )
        startActivity(i)
    }

    private fun rateApp() {
        // Builds the store listing URL from this app's own package name.
        val uri: Uri =
            Uri.parse("https://play.google.com/store/apps/details?id=" + application.packageName)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    private fun isNetworkConnected(): Boolean {
        val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (cm.activeNetworkInfo != null) {
            val ni = cm.activeNetworkInfo
            if (ni!!.isConnected) {
                return true
            }
        }
        return false
    }


}
