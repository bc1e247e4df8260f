/*
 * Plays a finished video whose path arrives in the "final_video_path" extra, lets the user share
 * it or mark it saved, and decides where leaving the screen leads. onCreate builds the ExoPlayer
 * first. setDataInView then parses the path, reads its duration and hands it to buildMediaSource,
 * whose listener drives the play icon, the ended flag and the 500 ms seekbar loop in
 * updateSeekbar. The isvideo_saved flag, set only by SaveVideoFun, decides whether leaving deletes
 * the extraction folder and returns to ShowDummayVideoActivity, or first shows a keep-or-discard
 * dialog. A launch counter in private preferences advances only while a network is connected, and
 * a rating prompt appears on every fifth counted launch until the user submits a rating.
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
import android.widget.SeekBar.OnSeekBarChangeListener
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
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import java.io.File
import java.util.Objects

class Final_Quick_Video_Activity : AppCompatActivity() {


    /**
     * Built in initPlayer, which onCreate runs before any other method touches it. It is released
     * in onDestroy, so no player call is valid after that.
     */
    lateinit var simpleExoPlayer : SimpleExoPlayer
    /**
     * Duration from TrimmerUtils.getDuration. It serves as the seekbar maximum and as the upper
     * limit checked in updateSeekbar.
     */
    private var totalDuration: Long = 0
    /**
     * Playback position in whole seconds, recomputed on every seekbar tick.
     */
    private var currentDuration: Long = 0
    private var uri: Uri? = null
    /**
     * Set on STATE_ENDED and cleared on STATE_READY. onVideoClicked reads it to restart from zero
     * instead of toggling pause.
     */
    private var isVideoEnded: Boolean = false
    /**
     * Folder in app-specific external storage that is deleted recursively when the user leaves
     * after saving or confirms the exit dialog.
     */
    lateinit var moviesDir: File
    /**
     * Bound to the main looper because onCreate creates it. updateSeekbar posts through it and
     * stopRepeatingTask clears it.
     */
    private var mSeekbarUpdateHandler: Handler? = null
    private var isvideo_saved=false
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Preference file holding the "counter" launch count and the "display" flag that stops the
     * rating prompt for good.
     */
    private val sharedPrefFile = "rate_prefernce"
    private var count: Int = 0
    private var speed: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_final__video_)

        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        moviesDir = File(getExternalFilesDir("Quick_ExtractImageFolder")?.absolutePath)
        sharedPreferences = getSharedPreferences(sharedPrefFile, MODE_PRIVATE)

        // Created before the player is prepared, so the READY callback's seekbar loop always has a
        // handler to post to.
        mSeekbarUpdateHandler = Handler()

        initPlayer()
        setDataInView()
        // Without a connection the counter is not advanced and the prompt is skipped, so offline
        // launches do not count toward the fifth.
        if (isNetworkConnected()) {
            calculateitteration()
            if (!sharedPreferences.getBoolean("display", false) && getCalculate()) {
                AlertRate()
            }
        }
    }

    /**
     * True on multiples of five: a stored counter of 4 becomes 5 in calculateitteration, and 5 % 5
     * == 0 shows the prompt; 6 through 9 do not.
     */
    private fun getCalculate(): Boolean {
        return (count % 5 == 0)
    }

    /**
     * Reads the stored count, pre-increments it and writes it with commit, which is synchronous.
     * This means count already holds the new value when getCalculate runs next.
     */
    private fun calculateitteration() {
        count = sharedPreferences.getInt("counter", 0)
        val editor = sharedPreferences.edit()
        editor.putInt("counter", ++count)
        editor.commit()
    }

    private fun initPlayer() {
         simpleExoPlayer = SimpleExoPlayer.Builder(this).build()
        val playerView = findViewById<PlayerView>(R.id.display_video_player_view)
        playerView.resizeMode = RESIZE_MODE_FIT
        playerView.player = this.simpleExoPlayer
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MOVIE)
            .build()
        // The false argument tells ExoPlayer not to manage audio focus itself.
        simpleExoPlayer.setAudioAttributes(audioAttributes, false)
    }

    /**
     * Any exception here is only printed, so a failure part way through leaves the later click
     * listeners unset.
     */
    private fun setDataInView() {
        try {
            val receivedIntent = intent
            val bundle = receivedIntent.extras

            // The extra is cast to a nullable String, so a missing extra reaches Uri.parse as null
            // rather than failing the cast.
            uri = Uri.parse(bundle?.get("final_video_path") as String?)
            // set max properties for seekbar
            totalDuration = TrimmerUtils.getDuration(this, uri)
            Log.d("totalDuration....","$totalDuration")

            if (uri != null)
                buildMediaSource(uri!!)


            findViewById<ImageView>(R.id.image_play_pauseid).setOnClickListener { onVideoClicked() }

            // requireNonNull throws if the PlayerView has no video surface view; the catch below
            // absorbs it.
            Objects.requireNonNull<View>(findViewById<PlayerView>(R.id.display_video_player_view).videoSurfaceView).setOnClickListener { onVideoClicked() }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * After the end, a tap rewinds to zero and plays; otherwise it flips playWhenReady, and the
     * listener then shows or hides the play icon.
     */
    private fun onVideoClicked() {
        try {
            if (isVideoEnded) {
                seekTo(0)
                simpleExoPlayer.playWhenReady = true

            } else
                simpleExoPlayer.playWhenReady = !simpleExoPlayer.playWhenReady


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Takes seconds and converts to milliseconds for ExoPlayer, so seekTo(0) seeks to 0 ms.
     */
    private fun seekTo(sec: Long) {
        simpleExoPlayer.seekTo(sec * 1000)
    }

    /**
     * Prepares the source and starts playback at once. The listener registered afterwards turns
     * player state changes into UI updates.
     */
    private fun buildMediaSource(mUri: Uri) {
        try {
            val dataSourceFactory = DefaultDataSourceFactory(this, getString(R.string.app_name))
            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(mUri))

            simpleExoPlayer.addMediaSource(mediaSource)
            simpleExoPlayer.prepare()
            simpleExoPlayer.playWhenReady = true

            simpleExoPlayer.addListener(object : Player.EventListener {

                override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                    // The play icon is visible exactly when playback is paused.
                    findViewById<ImageView>(R.id.image_play_pauseid).visibility = if (playWhenReady) View.GONE else View.VISIBLE
                }

                override fun onPlaybackStateChanged(state: Int) {

                    when (state) {
                        Player.STATE_BUFFERING -> Log.d("tag", "onPlayerStateChanged: STATE_BUFFERING.")
                        // The icon stays visible and isVideoEnded routes the next tap to a
                        // restart.
                        Player.STATE_ENDED -> {

                            findViewById<ImageView>(R.id.image_play_pauseid).visibility = View.VISIBLE
                            isVideoEnded = true
                        }
                        Player.STATE_IDLE -> Log.d("tag", "onPlayerStateChanged: STATE_IDLE.")
                        Player.STATE_READY -> {
                            // Reaching READY again (for example after a rewind) clears the ended
                            // flag, hides the play icon unless paused, and restarts the seekbar
                            // updates.
                            isVideoEnded = false
                            findViewById<ImageView>(R.id.image_play_pauseid).visibility = if (simpleExoPlayer.playWhenReady) View.GONE else View.VISIBLE
                            startProgress()
                        }
                        else -> {
                        }
                    }
                }
            })

            // Runs after setDataInView has set totalDuration, which becomes the seekbar maximum.
            setSeekBar()



        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Seekbar progress is counted in whole seconds. Only user drags seek the player; progress
     * changes made by updateSeekbar pass fromUser = false and are ignored.
     */
    private fun setSeekBar() {
        findViewById<SeekBar>(R.id.display_seekBar).max = totalDuration.toInt()
        findViewById<SeekBar>(R.id.display_seekBar).setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress 12 seeks to 12 * 1000 = 12000 ms.
                    simpleExoPlayer.seekTo(progress * 1000L)
                    findViewById<SeekBar>(R.id.display_seekBar).progress = progress
                    Log.d("fromUser Tag", progress.toString())
                    Log.d("Total Tag", (totalDuration / 1000).toString())
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Pausing here also fires onPlayWhenReadyChanged, which shows the play icon. Playback does not
     * resume on its own when the activity returns.
     */
    override fun onPause() {
        super.onPause()
        simpleExoPlayer.playWhenReady=false

    }

    override fun onDestroy() {
        super.onDestroy()
        simpleExoPlayer.release()
        stopRepeatingTask()
    }

    /**
     * Removes every pending post of updateSeekbar, ending the loop.
     */
    private fun stopRepeatingTask() {
        mSeekbarUpdateHandler!!.removeCallbacks(updateSeekbar)
    }

    /**
     * Runs the first tick directly on the main thread; later ticks come from the handler.
     */
    private fun startProgress() {
        updateSeekbar.run()
    }

    /**
     * The finally block reposts even when the early return for a paused player fires, so the loop
     * keeps polling every 500 ms until stopRepeatingTask. A position of 7400 ms yields
     * currentDuration 7.
     */
    var updateSeekbar: Runnable = object : Runnable {
        override fun run() {
            try {
                currentDuration = simpleExoPlayer.currentPosition / 1000
                if (!simpleExoPlayer.playWhenReady)
                    return
                // Once the position passes totalDuration, playback is paused instead of moving the
                // bar further.
                if (currentDuration <= totalDuration) {
                    findViewById<SeekBar>(R.id.display_seekBar).progress = currentDuration.toInt()
                } else
                    simpleExoPlayer.playWhenReady = false


            } finally {
                // 500 means, the seekbar will update in every 0.5 second
                mSeekbarUpdateHandler!!.postDelayed(this, 500)
            }
        }
    }




    /**
     * Same branching as onBackPressed. A saved video leads straight out, and an unsaved one goes
     * through the exit dialog.
     */
    fun backfun(view: View) {
        if (isvideo_saved){
            if (moviesDir.exists()) {
                moviesDir.deleteRecursively()
            }

            val intent = Intent(applicationContext, ShowDummayVideoActivity::class.java)
            // CLEAR_TOP returns to an existing ShowDummayVideoActivity, finishing the activities
            // above it. EXIT is passed for that screen to read.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("EXIT", true)
            startActivity(intent)
        }else{
            AlertMethods()

        }
    }

     /**
      * Dispatches on the clicked view's id. Any other id does nothing.
      */
     fun shareVideo(view: View) {
        when(view.id){
            R.id.instagramshare->{
                shareToInstagram()
            }
            R.id.facebookshare->{
                shareToFacebook()
            }
            R.id.whatsappshare->{
                shareToWhatsapp()
            }
            R.id.othershre->{
                shareToOther()
            }

        }
    }

    /**
     * Reads the path again from the launching intent, not from the uri field.
     */
    private fun shareToInstagram() {

        val shareIntent: Intent = Intent(Intent.ACTION_SEND)
        val uri = intent.extras?.get("final_video_path") as String?

        val sendFile: File = File(uri)
        // FileProvider turns the path into a content URI under the authority packageName +
        // ".provider". getUriForFile throws if the file lies outside that provider's configured
        // paths.
        val fileUri: Uri =
            FileProvider.getUriForFile(application,application.packageName + ".provider", sendFile)

        shareIntent.type = "video/*"
        // setPackage limits the chooser to that one app.
        shareIntent.setPackage("com.instagram.android")

        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey Checkout My New Amazing #Neon #Glowing #Light #Effect #Animation #Video with this app. You can free download it from Google Play Store here https://play.google.com/store/apps/details?id=com.neon.scribble.animations")
        // The content URI goes in EXTRA_STREAM alongside the promotional text.
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
        startActivity(Intent.createChooser(shareIntent, "Share Video to Instagram"))


    }



    /**
     * Same steps as shareToInstagram, aimed at a different package. The non-null cast throws if
     * the extra is missing.
     */
    private fun shareToFacebook() {
        val shareIntent: Intent = Intent(Intent.ACTION_SEND)
        val uri = intent.extras?.get("final_video_path") as String

        val sendFile: File = File(uri)
        val fileUri: Uri =
            FileProvider.getUriForFile(application,application.packageName + ".provider", sendFile)

        shareIntent.type = "video/*"
        shareIntent.setPackage("com.facebook.katana")
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey Checkout My New Amazing #Neon #Glowing #Light #Effect #Animation #Video with this app. You can free download it from Google Play Store here https://play.google.com/store/apps/details?id=com.neon.scribble.animations")
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)

        startActivity(Intent.createChooser(shareIntent, "Share Video to Instagram"))
    }


    /**
     * Same steps as shareToInstagram, with another target package.
     */
    private fun shareToWhatsapp() {
        val shareIntent: Intent = Intent(Intent.ACTION_SEND)
        val uri = intent.extras?.get("final_video_path") as String?

        val sendFile: File = File(uri)
        val fileUri: Uri =
            FileProvider.getUriForFile(application,application.packageName + ".provider", sendFile)

        shareIntent.type = "video/*"
        shareIntent.setPackage("com.whatsapp")
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey Checkout My New Amazing #Neon #Glowing #Light #Effect #Animation #Video with this app. You can free download it from Google Play Store here https://play.google.com/store/apps/details?id=com.neon.scribble.animations")
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)

        startActivity(Intent.createChooser(shareIntent, "Share Video to Instagram"))
    }

    private fun shareToOther() {
        val shareIntent: Intent = Intent(Intent.ACTION_SEND)
        val uri = intent.extras?.get("final_video_path") as String?

        val sendFile: File = File(uri)
        val fileUri: Uri =
            FileProvider.getUriForFile(application,application.packageName + ".provider", sendFile)

        shareIntent.type = "video/*"

        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey Checkout My New Amazing #Neon #Glowing #Light #Effect #Animation #Video with this app. You can free download it from Google Play Store here https://play.google.com/store/apps/details?id=com.neon.scribble.animations")
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "My New Glowing Video Effects")
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
        startActivity(Intent.createChooser(shareIntent, "Share video using"))

    }


    /**
     * super is not called, so back never finishes the activity directly; both branches below
     * decide where to go.
     */
    override fun onBackPressed() {

        if (isvideo_saved){
            if (this.moviesDir.exists()){
                this.moviesDir.deleteRecursively()
            }

            val intent = Intent(applicationContext, ShowDummayVideoActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("EXIT", true)
            startActivity(intent)
        }else{
            AlertMethods()

        }
    }


    /**
     * Exit dialog shown when leaving without saving. One button keeps the result and the other
     * discards the video file.
     */
    private fun AlertMethods() {
        val mBuilder = AlertDialog.Builder(this)
        val mView = layoutInflater.inflate(R.layout.exit_popup_dialoge_save, null)
        val yes = mView.findViewById<Button>(R.id.yesButton)
        val no = mView.findViewById<Button>(R.id.noButton)


        mBuilder.setView(mView)
        val dialog = mBuilder.create()
        // Neither back nor an outside touch dismisses it, forcing one of the two buttons.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Keeping deletes only the extraction folder, then returns to ShowDummayVideoActivity.
        yes.setOnClickListener{ v ->
            Toast.makeText(applicationContext,"Save Successfully at location:$uri",Toast.LENGTH_SHORT).show()
            val intent = Intent(applicationContext, ShowDummayVideoActivity::class.java)

            if (moviesDir.exists()) {
                moviesDir.deleteRecursively()
            }
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("EXIT", true)
            startActivity(intent)


            dialog.dismiss()
        }

        // Discarding deletes the final video file and finishes this activity. moviesDir is left in
        // place on this path.
        no.setOnClickListener{ v ->
            val uri = intent.extras?.get("final_video_path") as String

            val new_video_Path = File(uri)
            if (new_video_Path.exists()) {
                new_video_Path.delete()

            }
            finish()

            dialog.dismiss()
        }


        dialog.show()
    }


    /**
     * Only sets the flag read by backfun and onBackPressed and shows the current uri; no file is
     * written here.
     */
    fun SaveVideoFun(view: View) {
        isvideo_saved=true
        Toast.makeText(applicationContext,"Save Successfully at location:$uri",Toast.LENGTH_SHORT).show()
    }




    /**
     * Rating prompt. Its result decides between opening the store listing and opening a feedback
     * mail, and then suppresses the prompt permanently.
     */
    private fun AlertRate() {
        val mBuilder = AlertDialog.Builder(this)
        val mView = layoutInflater.inflate(R.layout.rate_dialoge_popup, null)
        val show_later = mView.findViewById<TextView>(R.id.show_later)
        val submit_rate = mView.findViewById<TextView>(R.id.submit_rate)
        val rate = mView.findViewById<RatingBar>(R.id.ratebar)


        mBuilder.setView(mView)
        val dialog = mBuilder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // Dismissing leaves "display" false, so the prompt returns on the next multiple of five.
        show_later.setOnClickListener { v -> dialog.dismiss() }
        submit_rate.setOnClickListener { v ->
            if (rate.rating >= 4) {

                rateApp()


            } else {
                // make case email
                gotoMail()
            }

            // Set whichever branch ran, so getCalculate is never consulted again once the user
            // submits.
            val editor = sharedPreferences.edit()
            editor.putBoolean("display", true)
            editor.commit()

            dialog.dismiss()
        }




        dialog.show()
    }

    private fun gotoMail() {
        // A mailto URI with a preset subject opens a mail app's compose screen.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mailto:feedback@mail.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Why You Don't like  Our App?")
        startActivity(intent)


    }

    private fun rateApp() {
        // Builds the store listing address from this app's own package name.
        val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + application.packageName)
        val goPlaystore = Intent(Intent.ACTION_VIEW, uri)
        startActivity(goPlaystore)
    }

    private fun isNetworkConnected(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // True only when an active network exists and reports connected.
        return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
    }


}
