/*
 * Runs a sticker editor over a video's extracted JPEG frames and exports the edited result as MP4.
 * onCreate reads the frame folder and the video length from the intent. It picks a landscape or
 * portrait preview view from the first frame's size, builds one Gif_Model per frame, and fills a
 * sticker catalog shown in a bottom-sheet RecyclerView when a network is available. Picking a
 * sticker reuses or downloads its PNG frames in the cache, adds a Gif_CustomView, and attaches one
 * sticker frame to each video frame from mStartIndex onward. The seek bar, the step buttons and
 * the play thread move mStartIndex and redraw the matching sticker frames, while export hands
 * Write_Gif()'s result to a worker thread and CreateVideo encodes the frame folder with FFmpeg,
 * adding an audio file when one exists.
 */
package com.example.scrabal_app.Dynamic_Scrible

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Space
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg
import com.example.scrabal_app.Dynamic_Scrible.Model.GifUrl_Model
import com.example.scrabal_app.Dynamic_Scrible.Model.Gif_Model
import com.example.scrabal_app.Final_Video.Final_Quick_Video_Activity
import com.example.scrabal_app.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.bottomsheet.BottomSheetBehavior

import java.io.File
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps all editor state in mutable fields that the UI thread and the threads started by PlayVideo
 * and executeFFmpegCommand share; the listener and runnable classes receive this activity and act
 * on these fields.
 */
class Dynamic_scrible_Activity : AppCompatActivity() {
    /**
     * Pixel size of the first extracted frame, set by IsLandScape from its decoded bounds; both
     * stay -1 when that frame can't be decoded.
     */
    var mOrig_ImageHeight = 0
    var mOrig_ImageWidth = 0
    /**
     * Size the sticker views are created at; addStickerView uses it both for the view's layout
     * params and for Gif_CustomView.setImageResource.
     */
    var mTemp_ImageWidth = 0
    var mTemp_ImageHeight = 0
    /**
     * A quarter of the display width in pixels, e.g. 270 on a 1080-pixel-wide screen; it sizes the
     * catalog cells and the collapsed bottom sheet.
     */
    var screenWidth = 0
    lateinit var gifsAdapter: GifsAdapter
    /**
     * Sticker catalog filled by DownloadImgs; its positions are the indexes that DownloadGif,
     * DownloadGif_Images and downloadImage take.
     */
    lateinit var DownloadGifs: ArrayList<GifUrl_Model>
    /**
     * Sticker views in creation order; a view's position here is the viewIndex stored in its
     * Gif_Model.Gifs entries.
     */
    lateinit var mViews: ArrayList<Gif_CustomView>
    /**
     * One entry per extracted frame, in frame order; entry i holds the JPEG path of frame i+1 and
     * the sticker frames drawn on it.
     */
    lateinit var Gif_ImageList: ArrayList<Gif_Model>
    lateinit var mImagesPath: File
    /**
     * Every file in the frame folder, whatever its extension; its size is taken as the frame count
     * everywhere in this class.
     */
    lateinit var mImageLIst: Array<File>
    lateinit var mContentRootView: RelativeLayout
    lateinit var mAdView: AdView
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Sticker in edit mode; setCurrentEdit keeps at most one marked at a time.
     */
    var mCurrentView: Gif_CustomView? = null
    lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>
    lateinit var progressDialog: ProgressDialog
    /**
     * Video length in milliseconds from the intent, 0 when the extra is absent.
     */
    var videoDuration: Long = 0
    /**
     * Index of the frame shown in the preview, and the first frame a newly added sticker attaches
     * to.
     */
    var mStartIndex = 0
    /**
     * Play flag flipped by PlayVideo and cleared by the step buttons and DownloadGif.
     */
    var videoPlay = false
    /**
     * Frames per second of the extracted sequence, as computed in onCreate; the step buttons move
     * by half of it.
     */
    var distance = 1
    val scope = CoroutineScope(Dispatchers.Default)
    lateinit var DisplayImg: ImageView
    lateinit var Msg_title: String
    /**
     * Cache folder of the last picked sticker; checkBitmap reads from it, so DownloadGif_Images
     * must assign it before addStickerView runs.
     */
    lateinit var dest: File
    lateinit var dir: File
    lateinit var export_dialog: ProgressDialog
    /**
     * FFmpeg argument list, assigned for the encode pass and assigned again for the audio pass.
     */
    lateinit var complexCommand: Array<String>
    var downloadFiles_counts: Int = 1

    /**
     * Order matters: mImagesPath must be set before IsLandScape and the file listing, DisplayImg
     * before its layout listener, and DownloadGifs filled before setRecyclerView hands it to the
     * adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_dynamic_scrible_)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mContentRootView = findViewById<RelativeLayout>(R.id.rl_content_root)

        // The first frame is expected at extract_picture000001.jpg in this folder; the same %06d
        // pattern builds the frame list, the preview and the FFmpeg input.
        mImagesPath = File(intent.getStringExtra("Images_Path").toString())
        // Picks one of two preview views by the first frame's shape; the call also records the
        // frame's original size, which sticker views receive later.
        if (IsLandScape(Uri.parse(mImagesPath.toString() + "/extract_picture" + String.format("%06d",1) + ".jpg"))) {
            DisplayImg = findViewById<ImageView>(R.id.dynamic_img)
            findViewById<ImageView>(R.id.dynamic_img1).visibility = View.GONE
        } else {
            DisplayImg = findViewById<ImageView>(R.id.dynamic_img1)
            findViewById<ImageView>(R.id.dynamic_img).visibility = View.GONE
        }

        Set_BannerAds()
        Gif_ImageList = ArrayList<Gif_Model>()
        DownloadGifs = ArrayList<GifUrl_Model>()
        // If the folder is missing or unreadable, listFiles returns null and assigning that to
        // this non-null field throws.
        mImageLIst = mImagesPath.listFiles()
        videoDuration = intent.getLongExtra("videoLength", 0L)
        // Frame count divided by seconds. For example, 300 files over 10000 ms give 30; 10 files
        // over 20000 ms give 0.5, which truncates to 0, so the fallback of 23 applies.
        distance = (mImageLIst.size / (videoDuration * 0.001f)).toInt()
        if (distance < 1) {
            distance = 23
        }

        DisplayImg.setImageURI(Uri.parse(mImagesPath.toString() + "/extract_picture" + String.format("%06d",1) + ".jpg"))
        DisplayImg.viewTreeObserver.addOnGlobalLayoutListener(DisplayImgLayoutListener(this))

        DownloadImgs()
        // Must come after the listing, since it makes one entry per counted file.
        setGifImageLIst(mImageLIst.size)
        mViews = ArrayList()
        setSeekbar()
        val display: Display = windowManager.defaultDisplay
        screenWidth = display.width / 4
        // Without a network the footer is hidden and neither gifsAdapter nor bottomSheetBehavior
        // is initialized, so code that touches them must check the footer first, as onBackPressed
        // does.
        if (isInternetAvailable()) {
            setRecyclerView()
            setBottomSheet()
        } else {
            findViewById<LinearLayout>(R.id.footer).visibility = View.GONE
        }
    }

    /**
     * The adapter receives screenWidth and screenWidth less 10 dp as its cell sizes, e.g. 270 and
     * 240 pixels at density 3 on a 1080-pixel-wide screen.
     */
    private fun setRecyclerView() {
        gifsAdapter = GifsAdapter(
            this,
            DownloadGifs,
            screenWidth,
            screenWidth - DpToPx(10f)
        )
        val manager = LinearLayoutManager(this.applicationContext).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        findViewById<RecyclerView>(R.id.gif_rv).apply {
            layoutManager = manager
            adapter = gifsAdapter
        }
    }

    /**
     * Decodes only the image header, so no pixel memory is allocated; a square frame counts as
     * landscape. If the file can't be decoded, both sizes stay -1 and the result is true.
     */
    private fun IsLandScape(ImageUri: Uri): Boolean {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(File(ImageUri.path).absolutePath, options)
        mOrig_ImageHeight = options.outHeight
        mOrig_ImageWidth = options.outWidth
        return mOrig_ImageHeight <= mOrig_ImageWidth
    }

    /**
     * The peek height and the spacer both get screenWidth + 20 dp, so the spacer reserves exactly
     * the collapsed sheet's height; the footer's full height is the display height less 60 dp.
     * Dragging is off, so only the arrow button's listener changes the sheet's state.
     */
    private fun setBottomSheet() {
        val display: Display = windowManager.defaultDisplay
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.footer)).apply {
            peekHeight = screenWidth + DpToPx(20f)
            state = BottomSheetBehavior.STATE_COLLAPSED
        }
        findViewById<Space>(R.id.spaceview).apply {
            layoutParams.height = screenWidth + DpToPx(20f)
        }
        findViewById<LinearLayout>(R.id.footer).apply {
            layoutParams.height = display.height - DpToPx(60f)
        }
        findViewById<LinearLayout>(R.id.footer).requestLayout()
        findViewById<AppCompatImageView>(R.id.buttonBottomSheetPersistent).apply {
            // The arrow starts rotated 180 degrees, the same rotation that onBackPressed and
            // DownloadGif restore when they collapse the sheet.
            setRotation(180F)
        }
        bottomSheetBehavior.setDraggable(false);
        findViewById<AppCompatImageView>(R.id.buttonBottomSheetPersistent).setOnClickListener(
            BottomSheetClickListener(this)
        )
    }

    /**
     * Converts dp to pixels and drops the fraction; e.g. 10 dp at density 2.75 is 27.5, giving 27.
     */
    private fun DpToPx(dip: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dip,
            resources.displayMetrics
        ).toInt()
    }

    /**
     * Builds the paths from the index, not from the listed names, so it expects files
     * extract_picture000001.jpg up to the count without gaps; i = 0 gives
     * extract_picture000001.jpg.
     */
    private fun setGifImageLIst(size: Int) {
        for (i in 0..size - 1) {
            Gif_ImageList.add(
                Gif_Model(
                    mImagesPath.toString() + "/extract_picture" + String.format("%06d", i + 1) + ".jpg",
                    ArrayList<Gif_Model.Gifs>()
                )
            )
        }
    }

    /**
     * Initializes the ads SDK and requests a banner at once; BannerAdListener receives the
     * banner's load events.
     */
    private fun Set_BannerAds() {
        MobileAds.initialize(this, BannerInitializationListener)
        mAdView = findViewById<AdView>(R.id.adView)
        val adRequest: AdRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        mAdView.setAdListener(BannerAdListener(this))
    }

    /**
     * The maximum is the last frame index, so seek bar progress maps directly to an index into
     * Gif_ImageList.
     */
    private fun setSeekbar() {
        findViewById<SeekBar>(R.id.seekbargif).max = mImageLIst.size - 1
        setStartEndTime(0)
        (findViewById<SeekBar>(R.id.seekbargif)).setOnSeekBarChangeListener(
            SeekbarChangeListener(this)
        )
    }

    /**
     * mStart is in seconds and the end time comes from videoDuration in milliseconds. For example,
     * 125000 ms gives 125 s, shown as 02:05; setSeekbar passes 0, shown as 00:00.
     */
    internal fun setStartEndTime(mStart: Int) {
        val startMin = mStart / 60
        val startSec = mStart % 60
        val endMin: Int = videoDuration.toInt() / 1000 / 60
        val endSec: Int = videoDuration.toInt() / 1000 % 60
        findViewById<TextView>(R.id.videoStart_time).setText(
            String.format(
                Locale.US,
                "%02d:%02d",
                startMin,
                startSec
            )
        )
        findViewById<TextView>(R.id.videoEnd_time).setText(
            String.format(
                Locale.US,
                "%02d:%02d",
                endMin,
                endSec
            )
        )
    }

    /**
     * Each call flips videoPlay and starts a new thread running PlayVideoRunnable, so pausing also
     * goes through here; the current sticker leaves edit mode before the thread starts.
     */
    internal fun PlayVideo() {
        videoPlay = !videoPlay
        runOnUiThread(PlayButtonIconRunnable(this))
        if (mCurrentView !=null) {
            mCurrentView!!.setInEdit(false)
        }
        val PlayTask = Thread(PlayVideoRunnable(this))
        PlayTask.start()
    }

    /**
     * Same action with a View parameter, the signature a layout's onClick attribute needs.
     */
    fun PlayVideo(view: View) {
        PlayVideo()
    }

    /**
     * Does nothing when checkBitmap finds none of the frames it tries. The index passed to
     * setImageResource is mViews.size before the add, which equals the viewIndex that getImage
     * receives after it.
     */
    internal fun addStickerView(listFile: Array<File>?,dir: File) {
        val stickerView = Gif_CustomView(this)
        val bitmap = checkBitmap()
        if(bitmap==null){
            return
        }
        stickerView.setImageResource(bitmap,mTemp_ImageWidth,mTemp_ImageHeight,mViews.size,mOrig_ImageWidth,mOrig_ImageHeight)
        stickerView.setOperationListener(StickerOperationListener(this,stickerView))
        val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(mTemp_ImageWidth, mTemp_ImageHeight)
        mContentRootView.addView(stickerView, params)
        mViews.add(stickerView)

        setCurrentEdit(stickerView)
        getImage(stickerView,mViews.size - 1,listFile,dir)
        stickerView.setMatrix()
    }

    /**
     * Keeps a single sticker in edit mode by clearing the previous one before marking the new one.
     */
    private fun setCurrentEdit(stickerView: Gif_CustomView) {
        if (mCurrentView != null) {
            mCurrentView!!.setInEdit(false)
        }
        mCurrentView = stickerView
        stickerView.setInEdit(true)
    }

    /**
     * Walks listFile by position but loads Image_NN.png by that position, not by the listed name;
     * non-PNG entries are skipped and don't advance index. For example, with mStartIndex 100 and
     * 23 PNGs, frames 100 to 122 each get one sticker frame, and PNGs beyond the last video frame
     * are dropped.
     */
    private fun getImage(stickerView: Gif_CustomView,viewIndex: Int,listFile: Array<File>?,dir: File) {
        Log.d("Tagg",viewIndex.toString())

        // Attach one sticker frame to each video frame, starting at the current position
        var index = mStartIndex
        if (listFile != null) {
            for (i in 1..listFile.size) {
                if(listFile[i-1].name.endsWith(".png")){
                    if(index < Gif_ImageList.size) {
                        // Every frame bitmap is decoded here and kept in the list for the rest of
                        // the session; the four zero values are passed as they are.
                        Gif_ImageList[index].Gif_List.add(
                            Gif_Model.Gifs(
                                BitmapFactory.decodeFile(
                                    dir.toString() + "/Image_" + String.format("%02d", i) + ".png"
                                ), stickerView, viewIndex, 0f, 0f, 0f, 0f
                            )
                        )
                        index++
                    }
                }
            }
        }
    }
    
    /**
     * Steps back by half of distance, about half a second, stopping at frame 0. With distance 30,
     * index 10 goes to 0 and index 100 sets progress 85.
     */
    fun videoback(view: View) {
        videoPlay = false
        findViewById<ImageView>(R.id.playbutton).setImageResource(R.drawable.playvideo)
        if (mStartIndex < distance / 2) {
            findViewById<SeekBar>(R.id.seekbargif).progress = 0
            mStartIndex = 0
            DisplayImg.setImageURI(Uri.parse(Gif_ImageList[mStartIndex].imagePath))

            Log.d("Sizee", Gif_ImageList[mStartIndex].Gif_List.size.toString())

            // Shows each sticker that has a frame at this index and swaps in that frame's bitmap;
            // this happens only once some sticker has been made current.
            for (r in Gif_ImageList[mStartIndex].Gif_List) {
                if (mCurrentView != null) {
                    (r.view as Gif_CustomView).change_ImageResource(r.gif_bitmap)
                    r.view.visibility = View.VISIBLE
                }
            }
            // With no sticker frames at this index, the first mViews.size children of the content
            // root are hidden.
            if (Gif_ImageList[mStartIndex].Gif_List.size < 1) {
                for (i in 0..mViews.size - 1) {
                    mContentRootView.getChildAt(i).visibility = View.INVISIBLE
                }
            }
        } else {
            findViewById<SeekBar>(R.id.seekbargif).progress = (mStartIndex - distance / 2)
            // The seek bar listener has already moved mStartIndex to the new progress.
            DisplayImg.setImageURI(Uri.parse(Gif_ImageList[mStartIndex].imagePath))

            Log.d("Sizee", Gif_ImageList[mStartIndex].Gif_List.size.toString())

            for (r in Gif_ImageList[mStartIndex].Gif_List) {
                if (mCurrentView != null) {
                    (r.view as Gif_CustomView).change_ImageResource(r.gif_bitmap)
                    r.view.visibility = View.VISIBLE
                }
            }
            if (Gif_ImageList[mStartIndex].Gif_List.size < 1) {
                for (i in 0..mViews.size - 1) {
                    mContentRootView.getChildAt(i).visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Requests a new interstitial each time the activity becomes visible; InterstitialLoadCallback
     * receives the result.
     */
    override fun onStart() {
        super.onStart()
        personlizeAdsMobAd()
    }
    private fun personlizeAdsMobAd() {
        val adRequest = AdRequest.Builder()
            .build()
        InterstitialAd.load(
            this,
            this.resources.getString(R.string.interstitialId),
            adRequest,
            InterstitialLoadCallback(this)
        )
    }

    /**
     * Mirror of videoback. With 300 frames and distance 30, any index above 284 jumps to the last
     * frame, 299; otherwise progress moves forward by 15.
     */
    fun videoforward(view: View) {
        videoPlay = false
        findViewById<ImageView>(R.id.playbutton).setImageResource(R.drawable.playvideo)
        if (mStartIndex > mImageLIst.size - 1-distance / 2) {
            findViewById<SeekBar>(R.id.seekbargif).progress = (mImageLIst.size - 1)
            mStartIndex = mImageLIst.size - 1
            DisplayImg.setImageURI(Uri.parse(Gif_ImageList[mStartIndex].imagePath))

            for (r in Gif_ImageList[mStartIndex].Gif_List) {
                if (mCurrentView != null) {
                    (r.view as Gif_CustomView).change_ImageResource(r.gif_bitmap)
                    r.view.visibility = View.VISIBLE
                }
            }
            if (Gif_ImageList[mStartIndex].Gif_List.size < 1) {
                for (i in 0..mViews.size - 1) {
                    mContentRootView.getChildAt(i).visibility = View.INVISIBLE
                }
            }
        } else {
            findViewById<SeekBar>(R.id.seekbargif).progress = (mStartIndex + distance / 2)
            // The seek bar listener has already moved mStartIndex to the new progress.
            DisplayImg.setImageURI(Uri.parse(Gif_ImageList[mStartIndex].imagePath))

            for (r in Gif_ImageList[mStartIndex].Gif_List) {
                if (mCurrentView != null) {
                    (r.view as Gif_CustomView).change_ImageResource(r.gif_bitmap)
                    r.view.visibility = View.VISIBLE
                }
            }
            if (Gif_ImageList[mStartIndex].Gif_List.size < 1) {
                for (i in 0..mViews.size - 1) {
                    mContentRootView.getChildAt(i).visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * When an interstitial is loaded, this method only shows the ad and doesn't start the export;
     * without one, the export starts at once.
     */
    fun ExportVideo(view: View) {
        if (mInterstitialAd != null) {
            mInterstitialAd!!.show(this)
        } else {
            CreateVideoFun()
        }
    }
    /**
     * Any exception while opening the dialog or starting the export thread closes the activity.
     */
    internal fun CreateVideoFun() {
        try {
            Msg_title = "Draw Faces....."
            showProcessingExportDialog()
            export_dialog.setTitle(Msg_title)
            export_dialog.show()
            executeFFmpegCommand()
        } catch (e: Exception) {
            finish()
        }
    }

    /**
     * Must run before export_dialog is used, since the field is lateinit; if creation throws, the
     * error is only printed, the field stays unset, and CreateVideoFun's next call on it throws
     * into its own catch.
     */
    private fun showProcessingExportDialog() {
        try {
            export_dialog = ProgressDialog(this, R.style.MyAlertDialogStyle)
            export_dialog.setCancelable(false)
            export_dialog.setMax(100)
            export_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            export_dialog.setCancelable(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    /**
     * Write_Gif() is evaluated on the calling thread before the new thread starts; only
     * ExportFramesRunnable runs on the new thread.
     */
    private fun executeFFmpegCommand() {
        Thread(ExportFramesRunnable(this, Write_Gif())).start()
    }
    /**
     * First runs CreateVideoLambda on the main dispatcher and ignores any exception from it, then
     * builds and runs the FFmpeg commands in the caller's context.
     */
    suspend fun CreateVideo(){
        try {
            withContext(Dispatchers.Main,
                CreateVideoLambda(this@Dynamic_scrible_Activity, null) as (suspend CoroutineScope.() -> Unit)
            )
        }catch (e: java.lang.Exception){
        }
        // Computed like distance but without its fallback, plus one; e.g. 300 files over 10000 ms
        // give 30, so FFmpeg reads the frames at 31 per second.
        val final_framerate = ((mImageLIst.size / (videoDuration * 0.001f)).toInt() + 1)
        // App-specific external folder; mkdir creates only its last level.
        val myDir: File = File(this.getExternalFilesDir("Scrable Videos")?.absolutePath)
        if (!myDir.exists()) {
            myDir.mkdir()
        }
        try {
        var myFiles = myDir.listFiles()
        // Output names come from the current file count. For example, with 3 existing files the
        // final video is Scrable3.mp4 and the intermediate is Scrable4.mp4. A deleted video leaves
        // one of them taken, so the number moves on until both are free.
        var number = myFiles.size
        while (File(myDir, "Scrable$number.mp4").exists() || File(myDir, "Scrable${number + 1}.mp4").exists()) number++
        dest = File(myDir, "Scrable" + number + ".mp4")

        // Background audio has a fixed name in the QuickAudio folder; whether that file exists
        // decides between a one-pass and a two-pass export.
        val Music = File(this.getExternalFilesDir("QuickAudio")?.absolutePath, "simple.aac")
        val Scrabal_Video =
            File(myDir, "Scrable" + (number + 1) + ".mp4")
        // With background audio the frames are encoded to an intermediate file that is muxed with the audio afterwards
        if (Music.exists()) {
            // The pad filter rounds the width and height up to even numbers, which libx264 needs
            // for yuv420p; e.g. 721x1280 becomes 722x1280. -y overwrites an existing output.
            complexCommand = arrayOf(
                "-y",
                "-framerate",
                "" + final_framerate,
                "-i",
                mImagesPath.toString() + "/extract_picture%06d.jpg",
                "-preset",
                "ultrafast",
                "-threads", "4",
                "-c:v",
                "libx264",
                "-vf",
                "pad=ceil(iw/2)*2:ceil(ih/2)*2",
                "-pix_fmt", "yuv420p",
                "-crf", "23",
                Scrabal_Video.absolutePath
            )
        } else {
            // The same encode, written straight to dest because no audio will be added.
            complexCommand = arrayOf(
                "-y",
                "-framerate",
                "" + final_framerate,
                "-i",
                mImagesPath.toString() + "/extract_picture%06d.jpg",
                "-preset",
                "ultrafast",
                "-threads", "4",
                "-c:v",
                "libx264",
                "-vf",
                "pad=ceil(iw/2)*2:ceil(ih/2)*2",
                "-pix_fmt", "yuv420p",
                "-crf", "23",
                dest.absolutePath
            )
        }
        // Blocks until FFmpeg finishes; the return code picks the branch below.
        val result1: Int = FFmpeg.execute(complexCommand)
        if (result1 == RETURN_CODE_SUCCESS) {
            if (Music.exists()) {
                // Copies both streams without re-encoding and ends at the shorter one, so the
                // output is no longer than the audio. There's no -y here, so dest must not exist,
                // which the numbering loop above checks.
                complexCommand = arrayOf(
                    "-i",
                    Scrabal_Video.absolutePath, "-i", Music.absolutePath,
                    "-codec",
                    "copy", "-shortest", dest.absolutePath
                )
                val result2: Int = FFmpeg.execute(complexCommand)
                if (result2 == RETURN_CODE_SUCCESS) {
                    // On success the runnable receives the intermediate video file, not dest.
                    runOnUiThread(ExportFinishedRunnable(this,Scrabal_Video))
                } else if (result2 < 0) {
                    runOnUiThread(DismissExportRunnable(this))
                } else {
                    runOnUiThread(DismissExportErrorRunnable(this))
                }
            } else {
                // Without audio, dest already holds the final video, so the dialog closes and the
                // result screen opens with dest's path.
                export_dialog.setProgress(100)
                if (export_dialog.isShowing) {
                    export_dialog.dismiss()
                }
                Intent(this, Final_Quick_Video_Activity::class.java).also {
                    it.putExtra("final_video_path", dest.absolutePath)
                    startActivity(it)
                }
            }

        } else {
            // The first encode failed, so no output is used.
            runOnUiThread(DismissExportSafeRunnable(this))
        }
        }catch (e:Exception){
            // This runs on a worker thread, which can't show a toast.
            runOnUiThread { Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show() }
            finish()
        }
    }

    /**
     * Checking the footer's visibility also guards bottomSheetBehavior, which is only initialized
     * when the footer stays visible. From an expanded sheet, back collapses it, puts a new
     * horizontal LayoutManager on the list and rotates the arrow back; in any other state it
     * finishes the activity.
     */
    override fun onBackPressed() {
        if (findViewById<LinearLayout>(R.id.footer).visibility == View.VISIBLE) {
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                val manager = LinearLayoutManager(this.applicationContext).apply {
                    orientation = LinearLayoutManager.HORIZONTAL
                }
                findViewById<RecyclerView>(R.id.gif_rv).apply {
                    layoutManager = manager
                    gifsAdapter.notifyDataSetChanged()
                }
                findViewById<AppCompatImageView>(R.id.buttonBottomSheetPersistent).apply {
                    setRotation(180F)
                }
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * Takes a catalog position; it clears videoPlay, collapses an expanded sheet the same way
     * onBackPressed does, then reuses or fetches that sticker's frames.
     */
    fun DownloadGif(index: Int) {
        videoPlay = false
        findViewById<ImageView>(R.id.playbutton).setImageResource(R.drawable.playvideo)
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            val manager = LinearLayoutManager(this.applicationContext).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            findViewById<RecyclerView>(R.id.gif_rv).apply {
                layoutManager = manager
                gifsAdapter.notifyDataSetChanged()
            }
            findViewById<AppCompatImageView>(R.id.buttonBottomSheetPersistent).apply {
                setRotation(180F)
            }
        }
        DownloadGif_Images(index)
    }

    /**
     * The cache folder is named after the catalog entry, so a sticker fetched once is found again
     * on later picks for as long as the cache keeps it.
     */
    private fun DownloadGif_Images(index: Int) {
        dir = File(this.cacheDir, DownloadGifs[index].gif_folder_name)
        if (!dir.exists()) {
            dir.mkdir()
        }
        // Frames already cached (allowing for two missing) are used directly, otherwise the download starts with the first one
        var listFile: Array<File> = dir.listFiles()
        // For example, a 23-frame sticker is taken from the cache once 21 files are present.
        if (listFile.size>=(DownloadGifs[index].gif_image_num-2)){
            addStickerView(listFile,dir.absoluteFile)
        }else {
            loadingProgressinit()
            // Only frame 1 is requested here, saved as Image_01.png to match the names that
            // getImage and checkBitmap read.
            var addr=DownloadGifs[index].gif_img_url + "0"+1+ ".png"
            downloadImage(addr,dir.absolutePath + "/","Image_01.png",index)
        }

    }

    /**
     * Shows a spinner that can't be cancelled, with a custom layout and a transparent window
     * background.
     */
    private fun loadingProgressinit() {
        progressDialog = ProgressDialog(this, R.style.MyAlertDialogStyle)
        progressDialog.show()
        progressDialog.setContentView(R.layout.pro_dialog_view)
        progressDialog.setCancelable(false)
        progressDialog.getWindow()
            ?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Saves the file under dirname plus filename; progress callbacks are ignored, and
     * DownloadImageListener receives completion or error along with the catalog index.
     */
    internal fun downloadImage(imageURL:String,dirname:String,filename:String,index: Int) {
        Log.d("TotalImages",DownloadGifs[index].gif_image_num.toString())
        AndroidNetworking.download(imageURL,dirname,filename)
            .setPriority(Priority.HIGH)
            .build()
            .setDownloadProgressListener(DownloadProgressNoOp())
            .startDownload(DownloadImageListener(this,index))
    }

    /**
     * True only when an active network exists and reports itself connected; any exception counts
     * as offline.
     */
    fun isInternetAvailable(): Boolean {
        return try {
            val conManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = conManager.activeNetworkInfo
            networkInfo != null && networkInfo.isConnected
        } catch (e: Exception) {
            Log.e("isInternetAvailable:", e.toString())
            false
        }
    }

    /**
     * Fills the catalog in the order the adapter shows it; this must run before setRecyclerView
     * hands the list over.
     */
    private fun DownloadImgs() {

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif41.gif",
                "MyGif41",
                "http://cdn.example/Neon%20Element/Doodles/Sunglasses/Sunglass%2001/Sunglass_",
                23
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif7.gif",
                "MyGif7",
                "http://cdn.example/Neon%20Element/Doodles/Emojis/Emoji%2001/Emoji_",
                43
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif47.gif",
                "MyGif47",
                "http://cdn.example/Neon%20Element/Doodles/Wings/Wing%2002/Wing_",
                44
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif53.gif",
                "MyGif53",
                "http://cdn.example/Neon%20Element/Scribbles/Bursts/Bursts%2003/Bursts_",
                16
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif1.gif",
                "MyGif1",
                "http://cdn.example/Neon%20Element/Doodles/Arrows/Arrow%2001/Arrow_",
                29
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif5.gif",
                "MyGif5",
                "http://cdn.example/Neon%20Element/Doodles/Crowns/Crown%2001/Crown_",
                22
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif8.gif",
                "MyGif8",
                "http://cdn.example/Neon%20Element/Doodles/Emojis/Emoji%2002/Emoji_",
                44
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif11.gif",
                "MyGif11",
                "http://cdn.example/Neon%20Element/Doodles/Hats%20&%20Party%20Cap/Hat%2001/Hat_",
                44
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif14.gif",
                "MyGif14",
                "http://cdn.example/Neon%20Element/Doodles/Hearts/Heart%2001/Heart_",
                35
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif18.gif",
                "MyGif18",
                "http://cdn.example/Neon%20Element/Doodles/Icons/Icon%2001/Icon_",
                42
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif22.gif",
                "MyGif22",
                "http://cdn.example/Neon%20Element/Doodles/Masks/Mask%2001/Mask_",
                29
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif26.gif",
                "MyGif26",
                "http://cdn.example/Neon%20Element/Doodles/Message%20Bubbles/Message%20Bubble%2001/Message%20Bubble_",
                47
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif28.gif",
                "MyGif28",
                "http://cdn.example/Neon%20Element/Doodles/Moustache/Moustache%2001/Moustache_",
                47
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif32.gif",
                "MyGif32",
                "http://cdn.example/Neon%20Element/Doodles/Music/Music%2002/Music_",
                40
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif36.gif",
                "MyGif36",
                "http://cdn.example/Neon%20Element/Doodles/Ribbons/Ribbon%2001/Ribbon_",
                42
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif39.gif",
                "MyGif39",
                "http://cdn.example/Neon%20Element/Doodles/Social%20Media%20Elements/Social%20Media%20Element%2002/Sociam%20Media%20Element_",
                24
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif44.gif",
                "MyGif44",
                "http://cdn.example/Neon%20Element/Doodles/Ties/Tie%2001/Tie_",
                41
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif48.gif",
                "MyGif48",
                "http://cdn.example/Neon%20Element/Doodles/Wings/Wing%2003/Wing_",
                24
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif51.gif",
                "MyGif51",
                "http://cdn.example/Neon%20Element/Scribbles/Bursts/Bursts%2001/Bursts_",
                16
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif55.gif",
                "MyGif55",
                "http://cdn.example/Neon%20Element/Scribbles/Element/Element%2002/Element_",
                20
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif12.gif",
                "MyGif12",
                "http://cdn.example/Neon%20Element/Doodles/Hats%20&%20Party%20Cap/Hat%2002/Hat_",
                40
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif2.gif",
                "MyGif2",
                "http://cdn.example/Neon%20Element/Doodles/Arrows/Arrow%2002/Arrow_",
                28
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif10.gif",
                "MyGif10",
                "http://cdn.example/Neon%20Element/Doodles/Emojis/Emoji%2004/Emoji_",
                43
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif16.gif",
                "MyGif16",
                "http://cdn.example/Neon%20Element/Doodles/Hearts/Heart%2003/Heart_",
                14
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif25.gif",
                "MyGif25",
                "http://cdn.example/Neon%20Element/Doodles/Masks/Mask%2004/Mask_",
                39
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif34.gif",
                "MyGif34",
                "http://cdn.example/Neon%20Element/Doodles/Music/Music%2004/Music_",
                39
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif38.gif",
                "MyGif38",
                "http://cdn.example/Neon%20Element/Doodles/Social%20Media%20Elements/Social%20Media%20Element%2001/Social%20Media%20Element_",
                43
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif45.gif",
                "MyGif45",
                "http://cdn.example/Neon%20Element/Doodles/Ties/Tie%2002/Tie_",
                43
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif49.gif",
                "MyGif49",
                "http://cdn.example/Neon%20Element/Doodles/Wings/Wing%2004/Wing_",
                46
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif54.gif",
                "MyGif54",
                "http://cdn.example/Neon%20Element/Scribbles/Element/Element%2001/Element_",
                19
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif3.gif",
                "MyGif3",
                "http://cdn.example/Neon%20Element/Doodles/Arrows/Arrow%2003/Arrow_",
                46
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif9.gif",
                "MyGif9",
                "http://cdn.example/Neon%20Element/Doodles/Emojis/Emoji%2003/Emoji_",
                44
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif24.gif",
                "MyGif24",
                "http://cdn.example/Neon%20Element/Doodles/Masks/Mask%2003/Mask_",
                29
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif17.gif",
                "MyGif17",
                "http://cdn.example/Neon%20Element/Doodles/Hearts/Heart%2004/Heart_",
                33
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif27.gif",
                "MyGif27",
                "http://cdn.example/Neon%20Element/Doodles/Message%20Bubbles/Message%20Bubble%2002/Message%20Bubble_",
                47
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif17.gif",
                "MyGif17",
                "http://cdn.example/Neon%20Element/Doodles/Hearts/Heart%2004/Heart_",
                33
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif35.gif",
                "MyGif35",
                "http://cdn.example/Neon%20Element/Doodles/Music/Music%2005/Music_",
                39
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif30.gif",
                "MyGif30",
                "http://cdn.example/Neon%20Element/Doodles/Moustache/Moustache%2003/Moustache_",
                39
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif42.gif",
                "MyGif42",
                "http://cdn.example/Neon%20Element/Doodles/Sunglasses/Sunglass%2002/Sunglass_",
                47
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif50.gif",
                "MyGif50",
                "http://cdn.example/Neon%20Element/Doodles/Wings/Wing%2005/Wing_",
                36
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif33.gif",
                "MyGif33",
                "http://cdn.example/Neon%20Element/Doodles/Music/Music%2003/Music_",
                37
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif4.gif",
                "MyGif4",
                "http://cdn.example/Neon%20Element/Doodles/Arrows/Arrow%2004/Arrow_",
                24
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif6.gif",
                "MyGif6",
                "http://cdn.example/Neon%20Element/Doodles/Crowns/Crown%2002/Crown_",
                45
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif13.gif",
                "MyGif13",
                "http://cdn.example/Neon%20Element/Doodles/Hats%20&%20Party%20Cap/Party%20cap/Party%20cap_",
                46
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif15.gif",
                "MyGif15",
                "http://cdn.example/Neon%20Element/Doodles/Hearts/Heart%2002/Heart_",
                14
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif20.gif",
                "MyGif20",
                "http://cdn.example/Neon%20Element/Doodles/Icons/Icon%2003/Icon_",
                46
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif17.gif",
                "MyGif17",
                "http://cdn.example/Neon%20Element/Doodles/Hearts/Heart%2004/Heart_",
                33
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif29.gif",
                "MyGif29",
                "http://cdn.example/Neon%20Element/Doodles/Moustache/Moustache%2002/Moustache_",
                45
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif31.gif",
                "MyGif31",
                "http://cdn.example/Neon%20Element/Doodles/Music/Music%2001/Music_",
                43
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif37.gif",
                "MyGif37",
                "http://cdn.example/Neon%20Element/Doodles/Ribbons/Ribbon%2002/Ribbon_",
                42
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif21.gif",
                "MyGif21",
                "http://cdn.example/Neon%20Element/Doodles/Icons/Icon%2004/Icon_",
                46
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif40.gif",
                "MyGif40",
                "http://cdn.example/Neon%20Element/Doodles/Social%20Media%20Elements/Social%20Media%20Element%2003/Social%20Media%20Element_",
                44
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif43.gif",
                "MyGif43",
                "http://cdn.example/Neon%20Element/Doodles/Sunglasses/Sunglass%2003/Sunglass_",
                47
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif46.gif",
                "MyGif46",
                "http://cdn.example/Neon%20Element/Doodles/Wings/Wing%2001/Wing_",
                44
            )
        )

        DownloadGifs.add(
            GifUrl_Model(
                "http://cdn.example/gif01/gif52.gif",
                "MyGif52",
                "http://cdn.example/Neon%20Element/Scribbles/Bursts/Bursts%2002/Bursts_",
                27
            )
        )
    }

    fun backButton(view: View) {
        finish()
    }

    /**
     * Picks the sticker's first bitmap from dir, trying frame 5, then 2, then 1, so stickers with
     * fewer frames still get one; it returns null when none of them decodes.
     */
    private fun checkBitmap(): Bitmap? {
        var bitmap=BitmapFactory.decodeFile(dir.toString()+"/Image_"+String.format("%02d",5)+".png")
        if (bitmap==null){
            bitmap=BitmapFactory.decodeFile(dir.toString()+"/Image_"+String.format("%02d",2)+".png")
        }
        if (bitmap==null){
            bitmap=BitmapFactory.decodeFile(dir.toString()+"/Image_"+String.format("%02d",1)+".png")
        }
        return bitmap
    }
}
