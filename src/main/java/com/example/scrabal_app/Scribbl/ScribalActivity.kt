/*
 * Runs a frame-by-frame drawing screen for a video whose frames were extracted as numbered JPEGs
 * into the folder named by the "Images_Path" intent extra. After the first layout pass, it
 * measures the views, builds a horizontal thumbnail list and a frame seek bar over those frames,
 * and copies the frames on a background thread into an editable folder that PaintView draws onto.
 * The thumbnail list, the seek bar and SelectedFrame each load the chosen frame into the ImageView
 * and PaintView, and each calls callHandler so the seek bar hides after a few idle seconds. Brush
 * settings live in fields edited by seek bars, radio buttons and color controls, and they reach
 * PaintView only through UpdatePaint on apply or reset. Back press closes any open panel first,
 * then offers delete, save or cancel; preview shows a loaded interstitial ad before opening.
 */
package com.example.scrabal_app.Scribbl

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.example.scrabal_app.MyUtills.CustomLayoutManager
import com.example.scrabal_app.R
import com.example.scrabal_app.Scribbl.Adopterr.ImageAdopter
import com.example.scrabal_app.Scribbl.UI.PaintView
import com.example.scrabal_app.Scribbl.UI.lineView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import top.defaults.colorpicker.ColorObserver
import top.defaults.colorpicker.ColorPickerView
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

class ScribalActivity : AppCompatActivity() {
    /**
     * Set when a load succeeds in personlizeAdsMobAd. It is cleared to null when loading fails,
     * when the ad is shown or when showing fails, and PlayVideo uses the null state to skip
     * straight to PreviewVideo.
     */
    var mInterstitialAd: InterstitialAd? = null

    /**
     * Folder of the original extracted frames taken from the intent. Its name becomes Pref_Name,
     * which names the editable copy, the audio file and the saved project.
     */
    lateinit var mImagesPath: File
    /**
     * Per-session copy of the frames under the app's "editable_ExtractImageFolder" directory. The
     * thumbnail list and PaintView use these paths.
     */
    lateinit var mImagesPath_Editable: File
    /**
     * screenHeight and screenWidth stay 0 until the global layout callback measures parent_layout.
     * viewWidth keeps 100 until then and is passed to CustomLayoutManager.
     */
    var screenHeight = 0
    var screenWidth = 0
    var viewWidth = 100
    /**
     * Line width sent to PaintView. It starts at 3, the same value the reset button restores.
     */
    private var mLIneWidth = 3
    lateinit var mRecyclerView: RecyclerView
    lateinit var handler: Handler
    /**
     * Says which control drives frame selection. A touch on the list sets it to true, and starting
     * to drag the seek bar sets it to false. Each control's listener acts only when it is the
     * driver, so the seek bar moving the list (or the reverse) does not echo back and reload the
     * frame.
     */
    var isScrolling = false

    /**
     * isLeft is true while the side panel is slid away. isEffectShow and isColorShow record
     * whether the effect sheet or the color picker is open, and onBackPressed uses them to decide
     * what back closes.
     */
    var isLeft = false
    var isBottom = false
    private var isEffectShow = false
    private var isColorShow = false

    lateinit var mLayoutManager: CustomLayoutManager
    lateinit var mAudioPath: File
    lateinit var Pref_Name: String
    /**
     * Filled from mImagesPath.listFiles() during list setup. Only its size is used: it sets the
     * seek bar maximum and the number of paths built for both path lists.
     */
    private lateinit var mImageLIst: Array<File>
    /**
     * Time in elapsedRealtime milliseconds of the latest callHandler call. Each delayed check
     * compares against it.
     */
    private var lastClickedTime = 0L
    /**
     * Original frame paths by index. Index 0 is extract_picture000001.jpg, so index i maps to file
     * number i + 1.
     */
    lateinit var Frame_Path_List: ArrayList<String>
    /**
     * Read from the "videoLength" extra, with 0 when it is absent. It is forwarded to the preview
     * screen and to writeModelData on save.
     */
    var video_Duration = 0L
    /**
     * true sends color picks to the line color, false sends them to the glow color. The radio
     * buttons in OnRedioButtonClick switch it.
     */
    var isLine_Status = true

    lateinit var paintView: PaintView
    private lateinit var lineView: lineView
    private lateinit var lineView1: lineView
    /**
     * Editable-copy paths, indexed like Frame_Path_List. The thumbnail adapter displays this list,
     * and PaintView receives the entry for the current frame.
     */
    lateinit var Array_Path_List: ArrayList<String>

    private lateinit var mImageAdopter: ImageAdopter
    lateinit var mAdView: AdView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_scribal)
        handler = Handler()
        Set_BannerAds()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // getStringExtra returns null when the extra is missing, and Kotlin's toString then yields
        // the text "null", so mImagesPath becomes a relative file named "null".
        val path = intent.getStringExtra("Images_Path").toString()
        mImagesPath = File(path)
        // The !! throws if getExternalFilesDir returns null, which it does when shared storage is
        // unavailable. mkdir creates only this last directory level.
        val mImagesPath_Edit = getExternalFilesDir("editable_ExtractImageFolder")!!.absolutePath
        val mImagesPath_ES = File(mImagesPath_Edit)
        if (!mImagesPath_ES.exists()) {
            mImagesPath_ES.mkdir()
        }
        Pref_Name = mImagesPath.name
        paintView = findViewById(R.id.custumViewId)
        lineView = findViewById(R.id.color_vu)
        lineView1 = findViewById(R.id.line_vu)
        Frame_Path_List = ArrayList<String>()
        Array_Path_List = ArrayList<String>()
        // Each session's editable copy is named after its extracted-frames folder, whose name the
        // trimmer keeps unique, so it never lands on another saved project's folder.
        mImagesPath_Editable = File(mImagesPath_ES, Pref_Name)
        val AudioPathDir = getExternalFilesDir("AudeoFile")?.absolutePath
        // The audio track for this session is expected at "<Pref_Name>.aac" in the AudeoFile
        // directory. This activity only deletes it; it never writes it.
        mAudioPath = File(AudioPathDir, "${Pref_Name}.aac")
        video_Duration = intent.getLongExtra("videoLength", 0)
        // List, seek bar and frame-image setup need measured sizes, so they wait for the first
        // global layout. The listener removes itself, so the setup runs once and the path lists
        // are filled only once.
        val vto = findViewById<View>(R.id.vv).viewTreeObserver
        vto.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val vto = findViewById<View>(R.id.vv).viewTreeObserver
                vto.removeOnGlobalLayoutListener(this)
                viewWidth = findViewById<View>(R.id.vv).width
                screenHeight = findViewById<RelativeLayout>(R.id.parent_layout).height
                screenWidth = findViewById<RelativeLayout>(R.id.parent_layout).width
                Log.d("viewWidth", "${viewWidth}")
                Log.d("Screen_Height", "${screenHeight}")
                Log.d("Screen_Width", "${screenWidth}")
                SetRecyclerViewAdopter()
                setSeekBar()
                setSeekBarLineWidth()
                setSeekBarOpicity()
                callHandler()
            }
        })


        // Alternates the side panel: SlideToRight hides it and leaves it GONE, and the next tap
        // brings it back with SlideToLeft.
        findViewById<ImageView>(R.id.ani_btn).setOnClickListener(View.OnClickListener {
            if (isLeft) {
                SlideToLeft()
                isLeft = false
            } else {
                SlideToRight()
                isLeft = true
            }
        })


        // Opens the effect settings sheet. Changes made there stay in the fields until apply or
        // reset calls UpdatePaint.
        findViewById<ImageView>(R.id.effect).setOnClickListener(View.OnClickListener {
            SlideToTop()
            isEffectShow = true
            isBottom = true
        })


        // Closes the sheet without calling UpdatePaint. Edited values are not reverted, so they
        // stay in the fields and reach PaintView on the next apply.
        findViewById<AppCompatButton>(R.id.cancel).setOnClickListener(View.OnClickListener {
            SlideToBottom()
            isBottom = false
            isEffectShow = false
        })

        // Restores every brush default and pushes them to PaintView at once. The seek bar and
        // control updates that follow only bring the widgets in line with those values.
        findViewById<AppCompatButton>(R.id.resetId).setOnClickListener(View.OnClickListener {
            SlideToBottom()
            mLIneWidth = 3;
            mGlowLIneWidth = 7;
            mGlowBlurRadius = 13;
            mBlurRadius = 8;
            mLineColor = Color.WHITE;
            mGlowLineColor = Color.YELLOW;
            drawOnNextFrame = true;
            Finger_Offset = 0;
            isEffectShow = false
            paintView.UpdatePaint(mLIneWidth, mGlowLIneWidth, mBlurRadius, mGlowBlurRadius, mLineColor, mGlowLineColor, Finger_Offset, drawOnNextFrame)
            findViewById<SeekBar>(R.id.seekbarId_lineWidth).progress = (mLIneWidth)
            // On API 26 and later this bar's minimum is 10, so progress 8 is clamped to 10. Its
            // listener acts only above 10, so mBlurRadius stays 8 and mGlowBlurRadius stays 13.
            findViewById<SeekBar>(R.id.seekbarId_Opicity).progress = (mBlurRadius)
            // The width bar's listener sets the glow to twice the width; the default glow stays 7.
            mGlowLIneWidth = 7;
            lineView.changeColor(true, mLineColor)
            lineView.changeColor(false, mGlowLineColor)
            lineView1.changeColor(true, mLineColor)
            lineView1.changeColor(false, mGlowLineColor)
            // Checking boxes and radio buttons in code fires no click handlers, which is why
            // drawOnNextFrame and Finger_Offset were assigned directly above.
            findViewById<CheckBox>(R.id.checkBox2).isChecked = true
            findViewById<RadioButton>(R.id.under_finger).isChecked = true
            findViewById<RadioButton>(R.id.line_color_radio_btn).isChecked = true
            isBottom = false
        })

        // Sends all current brush fields to PaintView in one call and closes the sheet.
        findViewById<AppCompatButton>(R.id.applyId).setOnClickListener {
            SlideToBottom()
            isEffectShow = false
            paintView.UpdatePaint(mLIneWidth, mGlowLIneWidth, mBlurRadius, mGlowBlurRadius, mLineColor, mGlowLineColor, Finger_Offset, drawOnNextFrame)
            isBottom = false
        }





        // The picked color is applied to the line or the glow depending on isLine_Status.
        findViewById<ColorPickerView>(R.id.colorPicker).subscribe(ColorObserver { color, fromUser, fromSelector ->
            Log.d("Tag", "${color}")
            // The picker updates both preview lines, while the preset color buttons update only
            // lineView1.
            lineView.changeColor(isLine_Status, color)
            lineView1.changeColor(isLine_Status, color)
            if (isLine_Status) {
                mLineColor = color;
            } else {
                mGlowLineColor = color;
            }
        })




        // Eraser size changes below 5 are ignored, so the eraser keeps its last size of 5 or more.
        findViewById<SeekBar>(R.id.eraseSize).setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (progress >= 5) {
                    paintView.resizeErase(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
    }

    /**
     * Requests the banner right away without waiting for the SDK initialization callback. The
     * banner is made visible only once an ad has loaded, and failures leave it as laid out.
     */
    private fun Set_BannerAds() {
        MobileAds.initialize(this@ScribalActivity, object : OnInitializationCompleteListener {
            override fun onInitializationComplete(status: InitializationStatus) {}
        })
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                mAdView.visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {

            }

            override fun onAdOpened() {

            }

            override fun onAdClicked() {

            }

            override fun onAdClosed() {

            }
        }
    }

    /**
     * Called from onStart, so every return to this screen loads a new interstitial and replaces
     * the held one. Once the ad is dismissed, the preview opens, so the ad stands between the play
     * button and the preview.
     */
    private fun personlizeAdsMobAd() {
        var adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, getResources().getString(R.string.interstitialId), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("tag", "onAdFailedToLoad")
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d("tag", "onAdLoaded")
                mInterstitialAd = interstitialAd
                mInterstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        PreviewVideo()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // The ad can't be shown again: the preview opens without it.
                        Log.d("tag", "onAdFailedToShowFullScreenContent")
                        mInterstitialAd = null
                        PreviewVideo()
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.d("tag", "onAdShowedFullScreenContent")
                        // Clearing the reference after showing stops a second PlayVideo from
                        // showing the same ad again; that call goes straight to PreviewVideo until
                        // onStart loads another ad.
                        mInterstitialAd = null
                    }
                })


            }
        })
    }

    /**
     * The range is 2..10 on API 26 and later and 0..10 below that. Progress 0 and 1 are ignored.
     * For example, progress 4 gives a line width of 4 and a glow width of 8. Only the lineView1
     * preview changes here; PaintView gets the values on apply.
     */
    private fun setSeekBarLineWidth() {
        findViewById<SeekBar>(R.id.seekbarId_lineWidth).max = (10)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById<SeekBar>(R.id.seekbarId_lineWidth).min = (2)
        }
        findViewById<SeekBar>(R.id.seekbarId_lineWidth).setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (progress > 1) {
                    lineView1.changeLineWidth(progress)
                    mLIneWidth = progress;
                    mGlowLIneWidth = progress * 2;

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

        })
    }

    /**
     * The range is 10..70 on API 26 and later. Progress must exceed 10 to count, so 10 itself is
     * ignored. For example, progress 20 gives a blur radius of 20 and a glow blur radius of 40,
     * shown on lineView1 until apply.
     */
    private fun setSeekBarOpicity() {
        findViewById<SeekBar>(R.id.seekbarId_Opicity).max = (70)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById<SeekBar>(R.id.seekbarId_Opicity).min = (10)
        }
        findViewById<SeekBar>(R.id.seekbarId_Opicity).setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (progress > 10) {
                    lineView1.changeLineRadius(progress)
                    mBlurRadius = progress;
                    mGlowBlurRadius = progress * 2;

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

        })
    }

    override fun onStart() {
        super.onStart()
        personlizeAdsMobAd()
    }

    /**
     * The maximum is the frame count minus 1, so progress indexes both path lists directly. With
     * 12 frames, progress runs 0..11.
     */
    private fun setSeekBar() {
        findViewById<SeekBar>(R.id.seekbarId).max = (mImageLIst.size - 1)
        findViewById<SeekBar>(R.id.seekbarId).setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (!isScrolling) {
                    mRecyclerView.scrollToPosition(progress)
                    // The ImageView shows the original frame. PaintView receives the original
                    // path, the index and the editable-copy path for the same frame.
                    findViewById<ImageView>(R.id.img).setImageURI(Uri.parse(Frame_Path_List.get(progress)))
                    paintView.SetFrameBitmap(Frame_Path_List.get(progress), progress, Array_Path_List.get(progress))
                    Log.d("Taggg", "${isScrolling}")
                    callHandler()
                }
            }

            // Grabbing the bar makes it the driver and leaves erase mode if the eraser size bar is
            // showing.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isScrolling = false
                if (findViewById<SeekBar>(R.id.eraseSize).isVisible) {
                    findViewById<SeekBar>(R.id.eraseSize).visibility = View.GONE
                    paintView.setErase(false)

                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
    }

    /**
     * Builds every frame path from the file count using the pattern extract_picture%06d.jpg,
     * numbered from 1. It relies on the folder holding exactly files 1..N with that naming; for
     * example, 3 files give …000001.jpg to …000003.jpg.
     */
    private fun SetRecyclerViewAdopter() {
        mRecyclerView = findViewById(R.id.recyclerview)
        mImageLIst = mImagesPath.listFiles()
        val First_frame = "${mImagesPath}/extract_picture" + String.format("%06d", 1) + ".jpg"
        val First_frame_Editable = "${mImagesPath_Editable}/extract_picture" + String.format("%06d", 1) + ".jpg"
        // PaintView gets the first original frame, the frame count, the first editable path and
        // the parent's measured size. Its img_width and img_height are read further down to size
        // the ImageView.
        paintView.SetFirstFramBitmap(First_frame, mImageLIst.size, First_frame_Editable, screenHeight, screenWidth)
        for (i in 0..mImageLIst.size - 1) {
            Frame_Path_List.add("${mImagesPath}/extract_picture" + String.format("%06d", i + 1) + ".jpg")
        }
        mLayoutManager = CustomLayoutManager(this@ScribalActivity, resources.displayMetrics.widthPixels, viewWidth)

        mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mRecyclerView.layoutManager = mLayoutManager
        mImageAdopter = ImageAdopter(this@ScribalActivity, Array_Path_List)
        mRecyclerView.adapter = mImageAdopter
        // Snaps the list so one thumbnail settles in place after a fling.
        var snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(mRecyclerView)
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isScrolling) {
                    // While the list drives, the last visible thumbnail is taken as the current
                    // frame. Setting the seek bar progress here does not reload the frame, because
                    // the seek bar listener skips while isScrolling is true.
                    val currentPosition = mLayoutManager.findLastVisibleItemPosition()
                    findViewById<ImageView>(R.id.img).setImageURI(Uri.parse(Frame_Path_List.get(currentPosition)))
                    paintView.SetFrameBitmap(Frame_Path_List.get(currentPosition), currentPosition, Array_Path_List.get(currentPosition))
                    findViewById<SeekBar>(R.id.seekbarId).setProgress(currentPosition)
                    callHandler()
                }

            }
        })

        // Returning false leaves the touch to RecyclerView, so scrolling still works. Any touch
        // marks the list as the driver and keeps the seek bar visible.
        mRecyclerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                callHandler()
                isScrolling = true

                return false
            }
        })

        // The editable paths are known now, so the seek bar and the list can use them at once; the
        // frames are copied to the editable folder off the UI thread, then the list is refreshed.
        UpdateArrayList()
        Thread(Runnable {

            copyDirectoryOneLocationToAnotherLocation(mImagesPath, mImagesPath_Editable)
            updateAdopter(0)

        }).start()

        // The ImageView is sized to PaintView's image dimensions and shows frame 1 from the
        // original folder.
        findViewById<ImageView>(R.id.img).layoutParams.width = paintView.img_width
        findViewById<ImageView>(R.id.img).layoutParams.height = paintView.img_height
        findViewById<ImageView>(R.id.img).setImageURI(Uri.parse("${mImagesPath}/extract_picture" + String.format("%06d", 1) + ".jpg"))
        findViewById<ImageView>(R.id.img).requestLayout()
    }

    /**
     * Appends one editable path per frame. It runs once because list setup runs once; the adapter
     * refresh is posted to the UI thread.
     */
    private fun UpdateArrayList() {
        for (i in 0..mImageLIst.size - 1) {
            Array_Path_List.add("${mImagesPath_Editable}/extract_picture" + String.format("%06d", i + 1) + ".jpg")
        }

        runOnUiThread {
            mImageAdopter.notifyDataSetChanged()
        }
    }


    /**
     * Each call shows the seek bar and posts a check for 4000 ms later, which hides the bar only
     * if no call came in the last 3500 ms. For example, calls at 0 ms and 2000 ms give a check at
     * 4000 ms that sees 2000 ms elapsed and keeps the bar, then a check at 6000 ms that sees 4000
     * ms and hides it.
     */
    fun callHandler() {
        lastClickedTime = SystemClock.elapsedRealtime()
        findViewById<SeekBar>(R.id.seekbarId).visibility = View.VISIBLE
        Log.d("Handler", "aaa")
        handler.postDelayed(object : Runnable {
            override fun run() {
                if ((SystemClock.elapsedRealtime() - lastClickedTime > 3500)) {
                    findViewById<SeekBar>(R.id.seekbarId).visibility = View.GONE

                }
            }

        }, 4000)

    }

    /**
     * Jumps to a frame given its editable path and index. The ImageView and PaintView use the
     * given uri as the editable image, and the original path comes from Frame_Path_List. When the
     * seek bar is the driver, setting its progress also runs its listener, which loads the same
     * frame again. Erase mode is switched off.
     */
    fun SelectedFrame(uri: String, position: Int) {
        callHandler()
        mRecyclerView.scrollToPosition(position)
        findViewById<ImageView>(R.id.img).setImageURI(Uri.parse(uri))
        findViewById<SeekBar>(R.id.seekbarId).progress = (position)
        paintView.SetFrameBitmap(Frame_Path_List.get(position), position, uri)
        if (findViewById<SeekBar>(R.id.eraseSize).isVisible) {
            findViewById<SeekBar>(R.id.eraseSize).visibility = View.GONE
            paintView.setErase(false)

        }
    }


    /**
     * Copies a directory tree recursively, creating one directory level at a time with mkdir.
     * Plain files are streamed in 1024-byte chunks. The target must be writable; any IO exception
     * propagates to the caller, which here is the copy thread.
     */
    fun copyDirectoryOneLocationToAnotherLocation(sourceLocation: File, targetLocation: File) {
        if (sourceLocation.isDirectory) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir()
            }
            val children = sourceLocation.list()
            // children and listFiles come from two listings of the same directory, and the index
            // walks the names from list().
            for (i in sourceLocation.listFiles().indices) {
                copyDirectoryOneLocationToAnotherLocation(File(sourceLocation, children[i]), File(targetLocation, children[i]))
            }
        } else {
            val `in`: InputStream = FileInputStream(sourceLocation)
            val out: OutputStream = FileOutputStream(targetLocation) // Copy the bits from input stream to output stream
            val buf = ByteArray(1024)
            var len: Int
            // read returns -1 at end of stream, which ends the loop. Only the len bytes actually
            // read are written. Both streams are closed even when a read or write fails.
            `in`.use {
                out.use {
                    while (`in`.read(buf).also { len = it } > 0) {
                        out.write(buf, 0, len)

                    }
                }
            }
        }
    }


    /**
     * Safe to call from the copy thread because the refresh is posted to the UI thread. The whole
     * list is redrawn so thumbnails pick up the copied files.
     */
    fun updateAdopter(position: Int) {
        runOnUiThread {
            Log.d("TAG", "DONE")
            mImageAdopter.notifyDataSetChanged()
        }
    }


    fun PaintOperation(v: View) {
        when (v.id) {

            // Erase mode and the eraser size bar's visibility are switched together. Other code
            // checks that visibility to decide whether erase mode needs turning off.
            R.id.erase -> {
                if (findViewById<SeekBar>(R.id.eraseSize).isGone) {
                    findViewById<SeekBar>(R.id.eraseSize).visibility = View.VISIBLE
                    paintView.setErase(true)
                } else {
                    findViewById<SeekBar>(R.id.eraseSize).visibility = View.GONE
                    paintView.setErase(false)

                }
            }
            R.id.undo -> {
                paintView.Undo()
            }
            R.id.redo -> {

                paintView.Redo()
            }
        }
    }


    fun ExportVideo(v: View) {

    }

    /**
     * With an ad loaded, the preview opens from the ad's dismiss or show-failure callback;
     * otherwise it opens now.
     */
    fun PlayVideo(v: View) {
        if (mInterstitialAd != null) {
            mInterstitialAd?.show(this@ScribalActivity)
        } else {
            PreviewVideo()
        }

    }


    /**
     * Leaves erase mode, then passes the editable folder, the original folder, PaintView's image
     * size and the duration to the preview screen. The "AudioPath" extra carries Pref_Name, the
     * base name of the .aac file, not a full path.
     */
    internal fun PreviewVideo() {
        if (findViewById<SeekBar>(R.id.eraseSize).isVisible) {
            findViewById<SeekBar>(R.id.eraseSize).visibility = View.GONE
            paintView.setErase(false)

        }
        val intent = Intent(applicationContext, Preview_VideoActivity::class.java)
        intent.putExtra("Edit_Images_Path", mImagesPath_Editable.absolutePath)
        intent.putExtra("AudioPath", Pref_Name)
        intent.putExtra("orignal_image", mImagesPath.absolutePath)
        intent.putExtra("width", paintView.img_width)
        intent.putExtra("height", paintView.img_height)
        intent.putExtra("video_length", video_Duration)
        startActivity(intent)
    }

    fun SlideToLeft() {
        Log.d("Tag", "SlideToLeft")
        // Slides the panel in from its width plus 180 px to the right. fillAfter keeps it at the
        // end position.
        val animate = TranslateAnimation(findViewById<LinearLayout>(R.id.anim_layout).width.toFloat() + 180, 0f, 0f, 0f)
        animate.duration = 400;
        animate.fillAfter = true
        animate.isFillEnabled = true

        // A GONE view never runs its animation, so the panel is shown before it slides in.
        findViewById<LinearLayout>(R.id.anim_layout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.anim_layout).startAnimation(animate)
        animate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                findViewById<LinearLayout>(R.id.anim_layout).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    fun SlideToRight() {
        Log.d("Tag", "SlideToRight")
        // Slides the panel out by its width plus 180 px, then marks it GONE when the animation
        // ends so it no longer takes touches.
        val animate = TranslateAnimation(0f, findViewById<LinearLayout>(R.id.anim_layout).width.toFloat() + 180, 0f, 0f)
        animate.duration = 400;
        animate.fillAfter = true
        animate.isFillEnabled = true
        findViewById<LinearLayout>(R.id.anim_layout).startAnimation(animate)
        animate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<LinearLayout>(R.id.anim_layout).visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })

    }


    private fun SlideToTop() {
        // fillAfter is off, so the container returns to its layout position after sliding up from
        // one height below. A GONE view never runs its animation, so it is made visible first.
        val animate = TranslateAnimation(0f, 0f, findViewById<RelativeLayout>(R.id.bottomSheet_container).height.toFloat(), 0f)
        animate.duration = 500
        animate.fillAfter = false
        animate.isFillEnabled = false
        findViewById<RelativeLayout>(R.id.bottomSheet_container).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.bottomSheet_container).startAnimation(animate)
        animate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<RelativeLayout>(R.id.bottomSheet_container).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })
    }

    private fun SlideToBottom() {
        // Slides the sheet down by its own height. fillAfter is off, so it would snap back to its
        // place; setting GONE at the end keeps it hidden.
        val animate = TranslateAnimation(0f, 0f, 0f, findViewById<RelativeLayout>(R.id.bottomSheet_container).height.toFloat())
        animate.duration = 500
        animate.fillAfter = false
        animate.isFillEnabled = false
        findViewById<RelativeLayout>(R.id.bottomSheet_container).startAnimation(animate)

        animate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<RelativeLayout>(R.id.bottomSheet_container).visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })

    }

    /**
     * Offset chosen by the finger-position radio buttons (-140, 0 or 140) and sent to PaintView
     * with UpdatePaint. Reset restores 0.
     */
    private var Finger_Offset = 0


    /**
     * Two sets of radio buttons, in the sheet and in the color picker, switch the same
     * isLine_Status flag, so either one decides where later colors go.
     */
    fun OnRedioButtonClick(view: View) {
        when (view.id) {
            R.id.above_finger -> Finger_Offset = -140
            R.id.under_finger -> Finger_Offset = 0
            R.id.bellow_finger -> Finger_Offset = 140
            R.id.line_color_radio_btn -> isLine_Status = true
            R.id.glow_color_radio_btn -> isLine_Status = false
            R.id.colorPicker_line_color_radio_btn -> isLine_Status = true
            R.id.colorPicker_glow_color_radio_btn -> isLine_Status = false
        }
    }

    /**
     * Preset colors update the lineView1 preview and either the line or the glow color field;
     * PaintView sees them only after apply. custom_color opens the picker container and done_color
     * closes it, which also tells onBackPressed whether the picker is open.
     */
    fun onColorSelectClick(view: View) {
        when (view.id) {
            R.id.green_color -> {
                lineView1.changeColor(isLine_Status, Color.GREEN)
                if (isLine_Status) {
                    mLineColor = Color.GREEN;
                } else {
                    mGlowLineColor = Color.GREEN;
                }
                Log.d("Tag1", "")
            }
            R.id.blue_color -> {
                lineView1.changeColor(isLine_Status, Color.BLUE)
                if (isLine_Status) {
                    mLineColor = Color.BLUE;
                } else {
                    mGlowLineColor = Color.BLUE;
                }
                Log.d("Tag1", "")

            }
            R.id.yellow_color -> {
                lineView1.changeColor(isLine_Status, Color.YELLOW)
                if (isLine_Status) {
                    mLineColor = Color.YELLOW;
                } else {
                    mGlowLineColor = Color.YELLOW;
                }
                Log.d("Tag1", "")

            }
            R.id.red_color -> {
                lineView1.changeColor(isLine_Status, Color.RED)
                if (isLine_Status) {
                    mLineColor = Color.RED;
                } else {
                    mGlowLineColor = Color.RED;
                }
                Log.d("Tag1", "")

            }
            R.id.white_color -> {
                lineView1.changeColor(isLine_Status, Color.WHITE)
                if (isLine_Status) {
                    mLineColor = Color.WHITE;
                } else {
                    mGlowLineColor = Color.WHITE;
                }
                Log.d("Tag1", "")
            }
            R.id.custom_color -> {
                isColorShow = true;
                findViewById<View>(R.id.colorPick_container).visibility = View.VISIBLE
                Log.d("colorPick_container", "")
            }
            R.id.done_color -> {
                findViewById<View>(R.id.colorPick_container).visibility = View.GONE
                isColorShow = false;
            }
        }
    }

    /**
     * The starting brush values, which match what the reset button restores.
     */
    private var drawOnNextFrame = true
    private var mGlowLIneWidth = 7
    private var mGlowBlurRadius = 13
    private var mBlurRadius = 8
    private var mLineColor = Color.WHITE
    private var mGlowLineColor = Color.YELLOW

    /**
     * Flips the flag instead of reading the checkbox. It stays in step because each click flips
     * both, and reset sets both back to true.
     */
    fun OnCheckBoxClick(view: View) {
        drawOnNextFrame = !drawOnNextFrame;
    }


    /**
     * Back first leaves erase mode, then closes the color picker or the effect sheet if either is
     * open. Otherwise it shows the project options. super is not called, so back itself never
     * closes the screen; finishing happens through the options dialog.
     */
    override fun onBackPressed() {
        if (findViewById<SeekBar>(R.id.eraseSize).isVisible) {
            findViewById<SeekBar>(R.id.eraseSize).visibility = View.GONE
            paintView.setErase(false)

        }
        if (isColorShow) {
            findViewById<View>(R.id.colorPick_container).visibility = View.GONE
            isColorShow = false
        } else if (isEffectShow) {
            SlideToBottom()
            isEffectShow = false
            isBottom = false
        } else {
            DisplayVideoOption()
        }

    }

    /**
     * Shows the session options as a bottom sheet. Delete removes the editable copy, the original
     * frames and the audio file, then finishes. Save hands the folder name and duration to
     * PaintView.writeModelData, keeps all files and finishes. Cancel only dismisses the sheet.
     */
    private fun DisplayVideoOption() {
        val bottomSheetDialog = BottomSheetDialog(this@ScribalActivity, R.style.BottomSheetTheme)
        val bottomSheetView: View = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_layout, null)

        bottomSheetDialog.setContentView(bottomSheetView)
        bottomSheetDialog.setCanceledOnTouchOutside(true)

        val delete_project: RelativeLayout? = bottomSheetDialog.findViewById(R.id.delete_project)
        val save_project: RelativeLayout? = bottomSheetDialog.findViewById(R.id.save_project)
        val cancel_project: RelativeLayout? = bottomSheetDialog.findViewById(R.id.cancel_project)


        delete_project?.setOnClickListener {
            if (mImagesPath_Editable.exists()) {
                mImagesPath_Editable.deleteRecursively()
            }
            if (mImagesPath.exists()) {
                mImagesPath.deleteRecursively()
            }
            if (mAudioPath.exists()) {
                mAudioPath.delete()
            }
            bottomSheetDialog.dismiss()
            finish()
        }

        save_project?.setOnClickListener {
            paintView.writeModelData(this@ScribalActivity, mImagesPath.name, video_Duration)
            bottomSheetDialog.dismiss()
            finish()
        }
        cancel_project?.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.show()
    }

    /**
     * Does the same cleanup as the dialog's delete option, without asking, then finishes the
     * activity.
     */
    fun backForceFully() {

        if (mImagesPath_Editable.exists()) {
            mImagesPath_Editable.deleteRecursively()
        }
        if (mImagesPath.exists()) {
            mImagesPath.deleteRecursively()
        }
        if (mAudioPath.exists()) {
            mAudioPath.delete()
        }

        finish()
    }


}
