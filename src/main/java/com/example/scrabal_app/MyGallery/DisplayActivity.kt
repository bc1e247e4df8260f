/*
 * Plays one video file passed in the "video_path" extra with ExoPlayer and lets the user share
 * that same file with other apps. onCreate builds the player. setDataInView then parses the path,
 * reads the duration, builds a progressive media source and wires up the tap and seek bar
 * handlers. A player listener toggles the play icon and, on each ready state, starts the
 * updateSeekbar runnable, which reposts itself every 500 ms on mSeekbarUpdateHandler. isVideoEnded
 * is set by the listener and read on tap, so a tap after the end restarts from zero.
 */
package com.example.scrabal_app.MyGallery

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.example.scrabal_app.MyUtills.TrimmerUtils
import com.example.scrabal_app.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import kotlinx.android.synthetic.main.activity_display.*
import java.io.File
import java.util.Objects

class DisplayActivity : AppCompatActivity() {
    /**
     * Built in initPlayer before setDataInView runs; every later method, including onPause,
     * onDestroy and the runnable, relies on it being initialized by then.
     */
    lateinit var simpleExoPlayer: SimpleExoPlayer


    /**
     * Created in onCreate and used both to repost updateSeekbar and to cancel it in
     * stopRepeatingTask; the !! calls rely on onCreate having run.
     */
    private var mSeekbarUpdateHandler: Handler? = null
    /**
     * Value from TrimmerUtils.getDuration for the uri; it becomes the seek bar maximum and the
     * bound the runnable compares the position against.
     */
    private var totalDuration: Long = 0
    /**
     * Playback position in whole seconds, from integer division of the player's milliseconds, e.g.
     * 4500 ms becomes 4.
     */
    private var currentDuration: Long = 0

    private var uri: Uri? = null
    /**
     * Set on STATE_ENDED and cleared on STATE_READY, so onVideoClicked knows to rewind instead of
     * only toggling playWhenReady.
     */
    private var isVideoEnded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Created on the UI thread, so it runs updateSeekbar where display_seekBar may be touched.
        mSeekbarUpdateHandler = Handler()
        // Must come first: setDataInView adds the media source to simpleExoPlayer, which has to
        // exist by then.
        initPlayer()
        setDataInView()
    }

    private fun initPlayer() {
        simpleExoPlayer = SimpleExoPlayer.Builder(this).build()
        display_video_player_view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        display_video_player_view.player = simpleExoPlayer

        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MOVIE)
            .build()
        // The false argument tells ExoPlayer not to handle audio focus itself.
        simpleExoPlayer.setAudioAttributes(audioAttributes, false)
    }


    private fun setDataInView() {
        // Any exception here is only printed; if parsing or the duration lookup throws, the click
        // listeners below are never attached.
        try {

            val intent = this.intent
            val bundle = intent.extras
            uri = Uri.parse(bundle?.get("video_path") as String?)
            totalDuration = TrimmerUtils.getDuration(this, uri)
            Log.d("totalDuration....", "" + totalDuration)
            // uri is a nullable property, so it is checked and then asserted non-null for
            // buildMediaSource.
            if(uri != null)
            buildMediaSource(uri!!)


            image_play_pauseid.setOnClickListener {
                onVideoClicked()
            }

            // requireNonNull throws when the player view has no video surface, which lands in the
            // catch; the surface and the play icon share onVideoClicked.
            val view = Objects.requireNonNull(
                display_video_player_view.videoSurfaceView
            )
            view?.setOnClickListener {
                onVideoClicked()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onVideoClicked() {
        try {
            // After the end, a tap rewinds and plays; otherwise it flips playWhenReady, and the
            // listener then hides or shows the play icon.
            if (isVideoEnded) {
                seekTo(0)
                simpleExoPlayer.playWhenReady = true
            } else {
                simpleExoPlayer.playWhenReady = !simpleExoPlayer.playWhenReady
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Takes seconds and converts them to the milliseconds ExoPlayer expects, e.g. seekTo(0) goes
     * to 0 ms.
     */
    private fun seekTo(sec: Long) {
        simpleExoPlayer.seekTo(sec * 1000)
    }


    private fun buildMediaSource(mUri: Uri) {
        try {
            val dataSourceFactory: DataSource.Factory =
                DefaultDataSourceFactory(this, getString(R.string.app_name))
            val videoSource: MediaSource =
                ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
                    MediaItem.fromUri(mUri)
                )
            // The source is appended to the playlist, prepare starts loading it, and playWhenReady
            // makes playback begin as soon as it is ready.
            simpleExoPlayer.addMediaSource(videoSource)
            simpleExoPlayer.prepare()
            simpleExoPlayer.playWhenReady = true
            simpleExoPlayer.addListener(object : Player.EventListener {

                override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                    // The icon is visible only while playback is not requested, e.g. after onPause
                    // or a tap that pauses.
                    image_play_pauseid.visibility = if (playWhenReady) View.GONE else View.VISIBLE
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_IDLE -> {
                            Log.d("tag", "onPlayerStateChanged: STATE_IDLE.")
                        }
                        Player.STATE_BUFFERING -> {
                            Log.d("tag", "onPlayerStateChanged: STATE_BUFFERING.")
                        }
                        Player.STATE_READY -> {
                            isVideoEnded = false
                            image_play_pauseid.visibility = View.GONE
                            // Every ready state calls startProgress, which runs updateSeekbar at
                            // once and lets it keep reposting itself.
                            startProgress()
                        }
                        Player.STATE_ENDED -> {
                            image_play_pauseid.visibility = View.VISIBLE
                            isVideoEnded = true
                        }
                    }
                }
            })

            // Called last so the maximum uses the totalDuration read in setDataInView.
            setSeekBar()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setSeekBar() {

        // totalDuration is narrowed to Int for the maximum.
        display_seekBar.max = totalDuration.toInt()

        display_seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // updateSeekbar also changes progress, but only drags by the user reach the player
                // here, so polling never causes a seek.
                if (fromUser) {

                    // Progress counts as seconds: a progress of 12 seeks to 12000 ms.
                    simpleExoPlayer.seekTo(progress * 1000.toLong())
                    display_seekBar.progress = progress

                    Log.d("fromUser Tag", "" + progress)
                    Log.d("Total Tag", "" + totalDuration / 1000)

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
    }

    override fun onPause() {
        super.onPause()
        // Stops playback when the activity leaves the foreground; the listener then shows the play
        // icon, and a tap resumes.
        simpleExoPlayer.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player, then removes any pending poll so updateSeekbar is not run again.
        simpleExoPlayer.release()
        stopRepeatingTask()
    }

    private fun stopRepeatingTask() {
        mSeekbarUpdateHandler!!.removeCallbacks(updateSeekbar)
    }

    /**
     * Records the position in seconds, skips the bar update while playback is not requested, and
     * pauses once the position passes totalDuration. The finally block reposts it 500 ms later on
     * every path, the early return included, so polling goes on until stopRepeatingTask removes
     * it.
     */
    var updateSeekbar: Runnable = object : Runnable {
        override fun run() {
            try {
                currentDuration = (simpleExoPlayer.currentPosition / 1000)
                if (!simpleExoPlayer.playWhenReady) return
                if (currentDuration <= totalDuration) {
                    display_seekBar.progress = currentDuration.toInt()
                } else {
                    simpleExoPlayer.playWhenReady = false
                }
            } finally {
                mSeekbarUpdateHandler!!.postDelayed(this,500)
            }

        }
    }

    private fun startProgress() {
        // The first tick runs synchronously on the caller's thread; later ticks come from
        // postDelayed.
        updateSeekbar.run()
    }

    /**
     * Takes a View to fit a click handler signature; it only finishes the activity.
     */
    fun backfun(view: View) {
        finish()

    }

    fun shareVideo(view: View) {
        // Picks the share target from the id of the tapped view; any other id does nothing.
        when(view.id){

            R.id.instagramshare_ ->{shareToInstagram() }
            R.id.facebookshare_ ->{ shareToFacebook()}
            R.id.whatsappshare_ ->{shareToWhatsapp()  }
            R.id.othershre_ ->{shareToOther() }

        }


    }

    private fun shareToInstagram() {

        val intent = Intent(Intent.ACTION_SEND)

        val videoPath = this.intent.extras?.get("video_path") as String?
        val videoFileToShare = File(videoPath)
        // File(null) throws if the extra is missing, and getUriForFile throws
        // IllegalArgumentException unless the file lies under a path configured for the
        // "<package>.provider" authority.
        val photoURI = FileProvider.getUriForFile(application, "${application.packageName}.provider",videoFileToShare)

        intent.type = "video/*"
        // setPackage limits the intent to that single installed app.
        intent.setPackage("com.instagram.android")
        intent.putExtra(Intent.EXTRA_TEXT,"Hey Checkout My New Amazing #Neon #Glowing #Light #Effect #Animation #Video with this app. You can free download it from Google Play Store here https://play.google.com/store/apps/details?id=com.example.app")
        // The video travels as EXTRA_STREAM, alongside the fixed promotional text in EXTRA_TEXT.
        intent.putExtra(Intent.EXTRA_STREAM,photoURI)
        startActivity(Intent.createChooser(intent,"Share Video to Instagram"))

    }

    private fun shareToFacebook() {

        // Builds the same send intent as shareToInstagram, differing only in the package set
        // below.
        val intent = Intent(Intent.ACTION_SEND)

        val videoPath = this.intent.extras?.get("video_path") as String?
        val videoFileToShare = File(videoPath)
        val photoURI = FileProvider.getUriForFile(application, "${application.packageName}.provider",videoFileToShare)

        intent.type = "video/*"
        intent.setPackage("com.facebook.katana")
        intent.putExtra(Intent.EXTRA_TEXT,"Hey Checkout My New Amazing #Neon #Glowing #Light #Effect #Animation #Video with this app. You can free download it from Google Play Store here https://play.google.com/store/apps/details?id=com.example.app")
        intent.putExtra(Intent.EXTRA_STREAM,photoURI)
        startActivity(Intent.createChooser(intent,"Share Video to Instagram"))

    }

    private  fun shareToWhatsapp(){
        // Same steps as the other targeted shares, with its own package below.
        val intent = Intent(Intent.ACTION_SEND)

        val videoPath = this.intent.extras?.get("video_path") as String?
        val videoFileToShare = File(videoPath)
        val photoURI = FileProvider.getUriForFile(application, "${application.packageName}.provider",videoFileToShare)

        intent.type = "video/*"
        intent.setPackage("com.whatsapp")
        intent.putExtra(Intent.EXTRA_TEXT,"Hey Checkout My New Amazing #Neon #Glowing #Light #Effect #Animation #Video with this app. You can free download it from Google Play Store here https://play.google.com/store/apps/details?id=com.example.app")
        intent.putExtra(Intent.EXTRA_STREAM,photoURI)
        startActivity(Intent.createChooser(intent,"Share Video to Instagram"))
    }

    private  fun shareToOther(){
        val intent = Intent(Intent.ACTION_SEND)

        val videoPath = this.intent.extras?.get("video_path") as String?
        val videoFileToShare = File(videoPath)
        val photoURI = FileProvider.getUriForFile(application, "${application.packageName}.provider",videoFileToShare)
        // With no setPackage, the chooser offers every app that accepts a video send; this variant
        // also adds EXTRA_SUBJECT.
        intent.type = "video/*"
        intent.putExtra(Intent.EXTRA_TEXT,"Hey Checkout My New Amazing #Neon #Glowing #Light #Effect #Animation #Video with this app. You can free download it from Google Play Store here https://play.google.com/store/apps/details?id=com.example.app")
        intent.putExtra(Intent.EXTRA_SUBJECT,"My New Neon Animation Effect Video")
        intent.putExtra(Intent.EXTRA_STREAM,photoURI)
        startActivity(Intent.createChooser(intent,"Share video using"))
    }
}
