/*
 * Runs the screen that reopens a saved drawing project so its frames can be edited again. The
 * project's folders come from the intent, and a one-time layout callback then builds the frame
 * strip, the three seek bars and the first canvas frame. The frame strip, the frame seek bar and
 * adapter taps all move the canvas and the backdrop image to the same frame index, and isScrolling
 * decides which control leads. Line and glow settings are staged in fields and reach the canvas
 * only through Apply or Reset. Back presses, the bottom dialog and the video preview all switch
 * erase mode off before they act.
 */
package com.example.scrabal_app.Scribbl

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.example.scrabal_app.MyUtills.CustomLayoutManager
import com.example.scrabal_app.MyUtills.PrefConfig
import com.example.scrabal_app.R
import com.example.scrabal_app.Scribbl.Adopterr.SavedProjectAdopter
import com.example.scrabal_app.Scribbl.UI.SavedProjectPaintView
import com.example.scrabal_app.Scribbl.UI.lineView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.io.File

import top.defaults.colorpicker.ColorPickerView

/**
 * Both frame path lists hold one entry per file in the original frames folder, in the same index
 * order. SetRecyclerViewAdopter must run before setSeekBar, because setSeekBar reads the frame
 * count.
 */
class UpdateSavedProject_Activity : AppCompatActivity() {
    lateinit var Pref_Name: String
    lateinit var mImagesPath: File
    lateinit var mImagesPath_Editable: File
    lateinit var mAudioPath: File
    lateinit var mRecyclerView: RecyclerView
    lateinit var mLayoutManager: CustomLayoutManager
    private lateinit var mImageAdopter: SavedProjectAdopter
    lateinit var paintView: SavedProjectPaintView

    /**
     * Read only for its size. Each path in Frame_Path_List and Array_Path_List is built from an
     * index instead of from these files.
     */
    private lateinit var mImageLIst: Array<File>

    private lateinit var lineView: lineView
    private lateinit var lineView1: lineView
    /**
     * True after a touch on the frame strip and false once the frame seek bar is dragged. The
     * strip's scroll listener acts only when it is true, and the seek bar's listener acts only
     * when it is false, so each one can move the other without looping back.
     */
    var isScrolling = false

    /**
     * Elapsed-realtime time of the last callHandler call. The delayed hide task compares against
     * it.
     */
    private var lastClickedTime: Long = 0
    lateinit var handler: Handler
    /**
     * Vertical shift for drawing, set by the radio buttons to -140, 140 or 0. It reaches the
     * canvas only through UpdatePaint.
     */
    private var Finger_Offset = 0


    var isLine_Status = true
    /**
     * Flipped by the checkbox and reset to true together with the checkbox. It is passed to
     * UpdatePaint with the other staged settings.
     */
    private var drawOnNextFrame = true

    /**
     * Paths of the original frames, such as index 0 giving extract_picture000001.jpg in
     * mImagesPath.
     */
    lateinit var Frame_Path_List: ArrayList<String>
    /**
     * Paths of the editable frames, with the same names under mImagesPath_Editable. This list is
     * passed to the adapter.
     */
    lateinit var Array_Path_List: ArrayList<String>

    lateinit var mAdView: AdView
    var mInterstitialAd: InterstitialAd? = null


    /**
     * True while the animated side panel is slid out to the right. The ani_btn handler reads it to
     * choose the next slide.
     */
    var isLeft = false
    var isBottom = false
    private var isColorShow = false
    private var isEffectShow = false


    /**
     * Loaded from PrefConfig under Pref_Name. It is passed to the preview screen and to
     * writeModelData.
     */
    var video_Duration: Long = 0
    /**
     * Placeholder sizes. The layout callback replaces them with the header height and the width of
     * the vvvv view.
     */
    var screenHeight = 70
    var viewWidth = 100


    /**
     * Staged paint settings. They start at the same values that Reset restores, and the width and
     * opacity bars derive each glow value as twice the base value.
     */
    private var mLIneWidth = 3
    private var mGlowLIneWidth = 7

    private var mGlowBlurRadius = 13
    private var mBlurRadius = 8

    private var mLineColor = Color.WHITE
    private var mGlowLineColor = Color.YELLOW


    /**
     * The maximum is the last frame index, so with 120 frame files the bar runs from 0 to 119.
     */
    private fun setSeekBar() {

        findViewById<SeekBar>(R.id.seekbarId).max = mImageLIst.size - 1

        findViewById<SeekBar>(R.id.seekbarId).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                    // Skipped while the strip is leading, because the strip's scroll listener sets
                    // this bar's progress itself.
                    if (!isScrolling) {
                        mRecyclerView.scrollToPosition(progress)
                        findViewById<ImageView>(R.id.img).setImageURI(Uri.parse(Frame_Path_List[progress]))
                        // Canvas and backdrop both take the frame at the same index. The original
                        // path and the editable path are taken from the two parallel lists.
                        paintView.SetFrameBitmap(
                            Frame_Path_List[progress],
                            progress,
                            Array_Path_List[progress]
                        )
                        callHandler()
                        Log.d("Taggg", isScrolling.toString())

                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
                // Dragging the bar hands control back from the strip and switches erase mode off,
                // the same as picking a frame from the adapter does.
                isScrolling = false
                if( findViewById<SeekBar>(R.id.eraseSizeUpdate).visibility == View.VISIBLE ) {
                    findViewById<SeekBar>(R.id.eraseSizeUpdate).visibility = View.GONE
                    paintView.setErase(false)
                }
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {


            }
        })
    }


    private fun setSeekBarLineWidth() {

        // On API 26 and later the range is 2 to 10. On older versions the bar still reaches 0 and
        // 1, and the guard below ignores those values.
        findViewById<SeekBar>(R.id.seekbarId_lineWidth).max = 10

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            findViewById<SeekBar>(R.id.seekbarId_lineWidth).min = 2

        findViewById<SeekBar>(R.id.seekbarId_lineWidth).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                // Example: progress 5 sets the line width to 5 and the glow width to 10. The
                // preview line changes at once, but the canvas changes only on Apply.
                if (progress > 1) {
                    lineView1.changeLineWidth(progress)
                    mLIneWidth = progress
                    mGlowLIneWidth = progress*2
                }

            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {


            }
        })
    }

    private fun setSeekBarOpicity() {

        // On API 26 and later the range is 10 to 70. The listener needs a value above 10, so the
        // lowest setting changes nothing.
        findViewById<SeekBar>(R.id.seekbarId_Opicity).max = 70

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            findViewById<SeekBar>(R.id.seekbarId_Opicity).min = 10

        findViewById<SeekBar>(R.id.seekbarId_Opicity).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                // Example: progress 20 sets the blur radius to 20 and the glow blur radius to 40.
                if (progress > 10) {
                    lineView1.changeLineRadius(progress)
                    mBlurRadius = progress
                    mGlowBlurRadius = progress*2
                }

            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {


            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full-screen and keep-screen-on are set around setContentView, so they apply while frames
        // are being edited.
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_update_saved_project_)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        handler = Handler()

        Set_BannerAds()
        // Missing extras become the text "null" through toString, so these paths never throw here.
        val path: String = intent.getStringExtra("orignal_Images_Path").toString()
        mImagesPath = File(path)
        val path2: String = intent.getStringExtra("Editable_Images_Path").toString()
        mImagesPath_Editable = File(path2)
        Pref_Name = intent.getStringExtra("PrefName").toString()
        // The audio file is named after the project, as Pref_Name.aac in the app's AudeoFile
        // folder. The delete action in DisplayVideoOption removes it.
        mAudioPath = File(getExternalFilesDir("AudeoFile")?.absolutePath, "${Pref_Name}.aac");


        paintView = findViewById<SavedProjectPaintView>(R.id.custumViewId)
        // The canvas receives the project name before any frame is set on it.
        paintView.setFramsList(this, Pref_Name)

        lineView = findViewById(R.id.color_vu)
        lineView1 = findViewById(R.id.line_vu)


        Frame_Path_List = arrayListOf()
        Array_Path_List = arrayListOf()


        video_Duration = PrefConfig.getvideoDuration(this, Pref_Name)


        // View sizes are zero until the first layout pass. Setup that needs viewWidth and
        // screenHeight therefore waits for this callback, and the callback removes itself so the
        // setup runs only once and the path lists are filled only once.
        findViewById<View>(R.id.vvvv).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<View>(R.id.vvvv).viewTreeObserver.removeOnGlobalLayoutListener(this)
                viewWidth = findViewById<View>(R.id.vvvv).width
                screenHeight = findViewById<RelativeLayout>(R.id.header).height
                SetRecyclerViewAdopter()
                setSeekBar()
                setSeekBarLineWidth()
                setSeekBarOpicity()
                // Shows the frame seek bar at first, and the bar hides again after about four idle
                // seconds.
                callHandler()
            }
        })

        findViewById<ImageView>(R.id.ani_btn).setOnClickListener{

            // Toggles the side panel. If it is slid out, it slides back in; otherwise it slides
            // out.
            if (isLeft){
                SlideToLeft()
                isLeft = false
            }
            else
            {
                SlideToRight()
                isLeft = true
            }

        }

        findViewById<ImageView>(R.id.effect).setOnClickListener{

            // Opens the effect sheet. onBackPressed reads isEffectShow to close it.
            SlideToTop()

            isEffectShow = true
            isBottom = true
        }

        findViewById<AppCompatButton>(R.id.cancel).setOnClickListener{

            SlideToBottom()

            isEffectShow = false
            isBottom = false
        }

        // Restores every staged setting to its starting value and pushes them to the canvas at
        // once, then brings the controls and preview lines back to match.
        findViewById<AppCompatButton>(R.id.resetIdd).setOnClickListener{

            SlideToBottom()
            mLIneWidth = 3
            isEffectShow = false
            mGlowLIneWidth = 7

            mGlowBlurRadius = 13
            mBlurRadius = 8

            mLineColor = Color.WHITE
            mGlowLineColor = Color.YELLOW
            drawOnNextFrame = true
            Finger_Offset = 0

            paintView.UpdatePaint(
                mLIneWidth,
                mGlowLIneWidth,

                mBlurRadius,
                mGlowBlurRadius,

                mLineColor,
                mGlowLineColor,
                Finger_Offset,
                drawOnNextFrame
            )

            // Setting this progress can fire the width listener. If the value changes, that
            // listener sets mGlowLIneWidth to 3*2 = 6, so the default 7 is set again after it.
            findViewById<SeekBar>(R.id.seekbarId_lineWidth).progress = mLIneWidth
            // Progress 8 is below this bar's minimum of 10 on API 26 and later, where it is
            // clamped to 10. Either value fails the listener's check for more than 10, so the blur
            // values keep 8 and 13.
            findViewById<SeekBar>(R.id.seekbarId_Opicity).progress = mBlurRadius
            mGlowLIneWidth = 7

            lineView.changeColor(true, mLineColor)
            lineView.changeColor(false, mGlowLineColor)

            lineView1.changeColor(true, mLineColor)
            lineView1.changeColor(false, mGlowLineColor)

            // Setting isChecked from code does not run the checkbox's click handler, so
            // drawOnNextFrame, already set to true above, is not flipped again.
            findViewById<CheckBox>(R.id.checkBox22).isChecked = true
            findViewById<RadioButton>(R.id.under_fingerr).isChecked = true
            findViewById<RadioButton>(R.id.line_color_radio_btnn).isChecked = true

            isBottom = false
        }

        // Sends the staged width, blur, colours, finger offset and draw flag to the canvas in a
        // single call, then closes the sheet.
        findViewById<AppCompatButton>(R.id.applyIdd).setOnClickListener{

            SlideToBottom()
            isEffectShow = false

            paintView.UpdatePaint(
                mLIneWidth,
                mGlowLIneWidth,

                mBlurRadius,
                mGlowBlurRadius,

                mLineColor,
                mGlowLineColor,
                Finger_Offset,
                drawOnNextFrame
            )

            isBottom = false
        }

        // The custom picker updates both preview lines. isLine_Status decides whether the line
        // colour or the glow colour is replaced.
        findViewById<ColorPickerView>(R.id.colorPicker).subscribe { color, _, _ ->

            Log.d("Tag", color.toString())

            lineView.changeColor(isLine_Status, color)
            lineView1.changeColor(isLine_Status, color)

            if (isLine_Status)
                mLineColor = color
            else
                mGlowLineColor = color


        }


    }


    /**
     * A new interstitial is requested each time the screen starts, because showing one clears
     * mInterstitialAd.
     */
    override fun onStart() {
        super.onStart()
        personlizeAdsMobAd()
    }

    private fun Set_BannerAds() {

        MobileAds.initialize(this) {}

        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        // The banner stays as the layout defines it until an ad loads, and then it is made
        // visible.
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                mAdView.visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Code to be executed when an ad request fails.
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        }
    }

    private fun SetRecyclerViewAdopter() {

        // Every path below is built from an index, using a six-digit number counted from 1.
        mRecyclerView = findViewById(R.id.recyclerview)
        mImageLIst = mImagesPath.listFiles()

        // The canvas is set up from frame 1 in both the original and the editable folders,
        // together with twice the measured header height.
        paintView.SetFirstFramBitmap(
            "${mImagesPath}/extract_picture${
                String.format(
                    "%06d",
                    1
                )
            }.jpg", "${mImagesPath_Editable}/extract_picture${String.format("%06d", 1)}.jpg",
            screenHeight * 2
        )


        // Example: with 3 files the list holds extract_picture000001.jpg to
        // extract_picture000003.jpg.
        for (num in mImageLIst.indices)
            Frame_Path_List.add("${mImagesPath}/extract_picture${String.format("%06d", num + 1)}.jpg")

        val displayMetrics: DisplayMetrics = resources.displayMetrics
        // The layout manager receives the screen width and the measured vvvv width.
        mLayoutManager = CustomLayoutManager(this, displayMetrics.widthPixels, viewWidth);
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL)

        mRecyclerView.layoutManager = mLayoutManager

        mImageAdopter = SavedProjectAdopter(this, Array_Path_List)
        mRecyclerView.adapter = mImageAdopter


        // The snap helper makes a fling stop with one item settled in place, and the scroll
        // listener then reads the last visible item as the current frame.
        val snapHelper: SnapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(mRecyclerView)

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(mRecyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(mRecyclerView, dx, dy)

                // The list acts only when a touch on it started the scroll. A scroll started by
                // the seek bar or by SelectedFrame leaves isScrolling false and skips this block.
                if (isScrolling) {
                    val currentPosition: Int = mLayoutManager.findLastVisibleItemPosition()
                    findViewById<ImageView>(R.id.img).setImageURI(
                        Uri.parse(
                            Frame_Path_List[currentPosition]
                        )
                    )
                    paintView.SetFrameBitmap(
                        Frame_Path_List[currentPosition],
                        currentPosition,
                        Array_Path_List[currentPosition]
                    )

                    // Keeps the frame seek bar in step. Its own listener ignores this change
                    // because isScrolling is true.
                    findViewById<SeekBar>(R.id.seekbarId).progress = currentPosition

                    callHandler()
                }


            }
        })

        // Returning false leaves the touch to the list, so scrolling and snapping still work while
        // the flag is raised.
        mRecyclerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                callHandler()
                this@UpdateSavedProject_Activity.isScrolling = true
                return false
            }
        })

        // Fill the editable frame paths now, so the seek bar and the list can use them at once
        UpdateArrayList()


        // The backdrop image takes the pixel size that the canvas computed from the first frame.
        findViewById<ImageView>(R.id.img).layoutParams.width = paintView.img_width
        findViewById<ImageView>(R.id.img).layoutParams.height = paintView.img_height
        findViewById<ImageView>(R.id.img).setImageURI(Uri.parse("${mImagesPath}/extract_picture${String.format("%06d", 1)}.jpg"))



        findViewById<ImageView>(R.id.img).requestLayout()

    }

    /**
     * This runs on the UI thread, before the seek bar or the list reads the paths. The adapter is
     * notified only after every editable path has been added.
     */
    private fun UpdateArrayList() {

        // Adds one editable path per frame file, indexed the same way as Frame_Path_List.
        for (number in mImageLIst.indices) {
            Array_Path_List.add("${mImagesPath_Editable}/extract_picture${String.format("%06d", number + 1)}.jpg")
        }

        this@UpdateSavedProject_Activity.runOnUiThread(object : Runnable {
            override fun run() {
                mImageAdopter.notifyDataSetChanged()
            }
        })

    }

    /**
     * Each call shows the frame seek bar and queues its own hide task. A queued task hides the bar
     * only if no later call came. Example: calls at 0 ms and 2000 ms queue tasks for 4000 and 6000
     * ms; at 4000 ms only 2000 ms have passed, which is under 3500, so the bar stays; at 6000 ms
     * 4000 ms have passed and the bar is hidden.
     */
    fun callHandler() {
        lastClickedTime = SystemClock.elapsedRealtime()
        findViewById<SeekBar>(R.id.seekbarId).visibility = View.VISIBLE
        Log.d("Handler", "aaa")

        // Hide the frame seek bar once it has been idle long enough
        handler.postDelayed({
            if ((SystemClock.elapsedRealtime() - lastClickedTime) > 3500) {
                findViewById<SeekBar>(R.id.seekbarId).visibility = View.GONE
            }
        }, 4000)
    }

    /**
     * Jumps to a frame chosen by position. Imagepath is the editable path, and the original path
     * comes from Frame_Path_List at the same position. Erase mode is switched off after the jump.
     */
    fun SelectedFrame(Imagepath: String, position: Int) {

        callHandler()
        // Scrolling from code does not touch the list, so isScrolling keeps its value. Setting the
        // progress below moves the seek bar, and its listener also applies the frame when
        // isScrolling is false.
        mRecyclerView.scrollToPosition(position)
        findViewById<ImageView>(R.id.img).setImageURI(Uri.parse(Imagepath))
        findViewById<SeekBar>(R.id.seekbarId).progress = position
        paintView.SetFrameBitmap(Frame_Path_List[position], position, Imagepath)
        if( findViewById<SeekBar>(R.id.eraseSizeUpdate).visibility == View.VISIBLE ) {
            findViewById<SeekBar>(R.id.eraseSizeUpdate).visibility = View.GONE
            paintView.setErase(false)
        }

    }

    /**
     * Posts the refresh to the UI thread, so callers on any thread can use it.
     */
    fun updateAdopter() {

        this@UpdateSavedProject_Activity.runOnUiThread(object : Runnable {
            override fun run() {
                Log.d("TAG", "DONE")
                mImageAdopter.notifyDataSetChanged()
            }
        })
    }

    fun SlideToLeft() {

        Log.d("Tag", "SlideToLeft")

        // Starts beyond the panel's right edge, at its width plus 180 pixels, and moves back to
        // its laid-out place.
        val animate: TranslateAnimation = TranslateAnimation(
            findViewById<LinearLayout>(R.id.anim_layout).width.toFloat() + 180,
            0f,  // toXDelta
            0f,  // fromYDelta
            0f
        ) // toYDelta

        animate.duration = 400
        // fillAfter keeps the panel at the end position of the slide.
        animate.fillAfter = true
        animate.isFillEnabled = true
        // A GONE view never runs its animation, so the panel is shown before it slides in.
        findViewById<LinearLayout>(R.id.anim_layout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.anim_layout).startAnimation(animate)

        animate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<LinearLayout>(R.id.anim_layout).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })

    }

    fun SlideToRight() {

        Log.d("Tag", "SlideToRight")

        // Slides the panel right by its width plus 180 pixels. The end listener then hides it with
        // GONE.
        val animate: TranslateAnimation = TranslateAnimation(
            0f,  // fromXDelta
            findViewById<LinearLayout>(R.id.anim_layout).width.toFloat() + 180,
            0f,  // fromYDelta
            0f
        ) // toYDelta

        animate.duration = 400
        animate.fillAfter = true
        animate.isFillEnabled = true
        findViewById<LinearLayout>(R.id.anim_layout).startAnimation(animate)

        animate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<LinearLayout>(R.id.anim_layout).visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })

    }

    /**
     * Slides the effect sheet up from one full sheet height below its place. The other call sites
     * set isEffectShow and isBottom.
     */
    private fun SlideToTop() {

        val animate: TranslateAnimation = TranslateAnimation(
            0f,  // fromXDelta
            0f,  // toXDelta
            findViewById<RelativeLayout>(R.id.bottomSheet_container).height.toFloat(),
            0f
        ) // toYDelta

        animate.duration = 500
        // Without fillAfter the view returns to its laid-out place. A GONE view never runs its
        // animation, so the sheet is made visible before it slides in.
        animate.fillAfter = false
        animate.isFillEnabled = false
        findViewById<RelativeLayout>(R.id.bottomSheet_container).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.bottomSheet_container).startAnimation(animate)

        animate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<RelativeLayout>(R.id.bottomSheet_container).visibility =
                    View.VISIBLE

            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })

    }

    /**
     * Slides the sheet down by its own height and hides it when the slide ends. No fill is kept,
     * so the GONE setting is what keeps it off screen.
     */
    private fun SlideToBottom() {

        val animate: TranslateAnimation = TranslateAnimation(
            0f,  // fromXDelta
            0f,  // toXDelta
            0f,
            findViewById<RelativeLayout>(R.id.bottomSheet_container).height.toFloat()
        ) // toYDelta

        animate.duration = 500
        animate.fillAfter = false
        animate.isFillEnabled = false
        findViewById<RelativeLayout>(R.id.bottomSheet_container).startAnimation(animate)

        animate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {

                findViewById<RelativeLayout>(R.id.bottomSheet_container).visibility =
                    View.GONE

            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
    }


    /**
     * Click handler shared by the colour-target and finger-position radio buttons. Both the picker
     * pair and the sheet pair set the same isLine_Status flag.
     */
    fun OnRedioButtonClick(view: View) {
        when (view.id) {

            R.id.colorPicker_line_color_radio_btn -> {

                isLine_Status = true
            }

            R.id.colorPicker_glow_color_radio_btn -> {

                isLine_Status = false
            }

            R.id.line_color_radio_btnn -> {

                isLine_Status = true
            }

            R.id.glow_color_radio_btn -> {

                isLine_Status = false
            }

            // An offset of -140 for above the finger, 140 for below, and 0 under the finger. The
            // value is staged until Apply or Reset.
            R.id.above_finger -> {

                Finger_Offset = -140
            }

            R.id.bellow_finger -> {

                Finger_Offset = 140
            }

            R.id.under_fingerr -> {
                Finger_Offset = 0
            }

        }

    }

    /**
     * Preset colours update only the lineView1 preview, while the custom picker updates both
     * previews. The chosen colour goes into the line or glow slot picked by isLine_Status.
     */
    fun onColorSelectClick(view: View) {
        when (view.id) {

            R.id.green_color -> {
                lineView1.changeColor(isLine_Status, Color.GREEN)

                if (isLine_Status)
                    mLineColor = Color.GREEN
                else
                    mGlowLineColor = Color.GREEN

                Log.d("Tag1", "")
            }

            R.id.red_color -> {
                lineView1.changeColor(isLine_Status, Color.RED)

                if (isLine_Status)
                    mLineColor = Color.RED
                else
                    mGlowLineColor = Color.RED

                Log.d("Tag1", "")
            }

            R.id.white_color -> {
                lineView1.changeColor(isLine_Status, Color.WHITE)
                if (isLine_Status)
                    mLineColor = Color.WHITE
                else
                    mGlowLineColor = Color.WHITE
                Log.d("Tag1", "")
            }

            R.id.yellow_color -> {
                lineView1.changeColor(isLine_Status, Color.YELLOW)
                if (isLine_Status)
                    mLineColor = Color.YELLOW
                else
                    mGlowLineColor = Color.YELLOW
                Log.d("Tag1", "")
            }


            R.id.blue_color -> {
                lineView1.changeColor(isLine_Status, Color.BLUE)
                if (isLine_Status)
                    mLineColor = Color.BLUE
                else
                    mGlowLineColor = Color.BLUE
                Log.d("Tag1", "")
            }


            // The custom and done buttons only show or hide the picker. isColorShow lets the back
            // key close the picker first.
            R.id.custom_color -> {
                findViewById<View>(R.id.colorPick_container).visibility = View.VISIBLE
                isColorShow = true
                Log.d("colorPick_container", "")
            }

            R.id.done_color -> {
                findViewById<View>(R.id.colorPick_container).visibility = View.GONE
                isColorShow = false
            }
        }
    }

    /**
     * Undo and redo are passed to the canvas. Erase toggles, and the visibility of the erase-size
     * bar is the only record of whether erase is on.
     */
    fun PaintOperation(view: View) {
        when (view.id) {

            R.id.undo -> {
                paintView.Undo()
            }
            R.id.redo -> {
                paintView.Redo()
            }
            R.id.erase -> {

                if( findViewById<SeekBar>(R.id.eraseSizeUpdate).visibility == View.GONE ) {
                    findViewById<SeekBar>(R.id.eraseSizeUpdate).visibility = View.VISIBLE
                    paintView.setErase(true)
                }
                else {
                    findViewById<SeekBar>(R.id.eraseSizeUpdate).visibility = View.GONE
                    paintView.setErase(false)
                }
            }

        }
    }

    /**
     * Shows the interstitial if one has loaded, and the preview then opens from its dismiss or
     * failure callback. With no ad loaded, the preview opens at once.
     */
    fun PlayVideo(view: View) {
        if (mInterstitialAd != null) {
            mInterstitialAd?.show(this)
        } else {
            PreviewVideo()
        }
    }

    /**
     * A loaded ad is stored and given callbacks that open the preview when it closes or fails to
     * show. A failed load leaves mInterstitialAd null, so PlayVideo goes straight to the preview.
     */
    private fun personlizeAdsMobAd() {
        var adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, resources.getString(R.string.interstitialId), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {

                Log.d("tag", "onAdFailedToLoad")
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d("tag", "onAdLoaded")
                mInterstitialAd = interstitialAd
                mInterstitialAd?.setFullScreenContentCallback(object:FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        PreviewVideo()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError:AdError) {
                        // Called when ad fails to show: it can't be shown again, and the preview
                        // opens without it.
                        Log.d("tag", "onAdFailedToShowFullScreenContent")
                        mInterstitialAd = null
                        PreviewVideo()
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when ad is shown; the ad is shown only once.
                        Log.d("tag", "onAdShowedFullScreenContent")
                        // Cleared once the ad is on screen, so the next PlayVideo before another
                        // onStart opens the preview without an ad.
                        mInterstitialAd = null
                    }
                })
            }


        })
    }

    /**
     * Erase mode is switched off first. The extras carry both frame folders, the canvas image size
     * and the stored duration.
     */
    fun PreviewVideo() {

        if( findViewById<SeekBar>(R.id.eraseSizeUpdate).visibility == View.VISIBLE ) {
            findViewById<SeekBar>(R.id.eraseSizeUpdate).visibility = View.GONE
            paintView.setErase(false)
        }

        val intent = Intent(applicationContext, Preview_VideoActivity::class.java)
        intent.putExtra("Edit_Images_Path", mImagesPath_Editable.absolutePath)
        // The AudioPath extra holds the project name, not a file path.
        intent.putExtra("AudioPath", Pref_Name)

        intent.putExtra("orignal_image", mImagesPath.absolutePath)
        intent.putExtra("width", paintView.img_width)
        intent.putExtra("height", paintView.img_height)
        intent.putExtra("video_length", video_Duration)

        startActivity(intent)
    }

    fun ExportVideo(view: View) {

    }

    fun ErrorOccur() {
        Toast.makeText(this, "Something went wrong!!!!", Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * Erase mode is always switched off. After that, one press closes the first open layer it
     * finds, checking the colour picker first and then the effect sheet, and with neither open it
     * shows the project dialog.
     */
    override fun onBackPressed() {

        if( findViewById<SeekBar>(R.id.eraseSizeUpdate).visibility == View.VISIBLE ) {
            findViewById<SeekBar>(R.id.eraseSizeUpdate).visibility = View.GONE
            paintView.setErase(false)
        }

        if (isColorShow)
        {
            findViewById<View>(R.id.colorPick_container).visibility = View.GONE
            isColorShow = false
        }
        else if (isEffectShow)
        {
            SlideToBottom()
            isEffectShow = false
            isBottom = false
        }

        else
            DisplayVideoOption()
    }

    private fun DisplayVideoOption() {
        // The dialog is inflated fresh on each call, and its rows are looked up on the dialog
        // itself.
        val dialog = BottomSheetDialog(this, R.style.BottomSheetTheme)
        dialog.setContentView(layoutInflater.inflate(R.layout.bottom_sheet_layout, null))
        dialog.setCanceledOnTouchOutside(true)

        val deleteProject = dialog.findViewById<RelativeLayout>(R.id.delete_project)
        val saveProject = dialog.findViewById<RelativeLayout>(R.id.save_project)
        val cancelProject = dialog.findViewById<RelativeLayout>(R.id.cancel_project)

        // Deletes the editable frames, the original frames and the project's audio file, then
        // closes the screen. Each removal is skipped when its file or folder does not exist.
        deleteProject?.setOnClickListener {

            if (mImagesPath_Editable.exists())
                mImagesPath_Editable.deleteRecursively()

            if (mImagesPath.exists())
                mImagesPath.deleteRecursively()

            if (mAudioPath.exists())
                mAudioPath.delete()

            dialog.dismiss()
            finish()
        }

        saveProject?.setOnClickListener {
            // The canvas writes its model data under the project name and the stored duration
            // before the screen closes.
            paintView.writeModelData(this, Pref_Name, video_Duration)
            dialog.dismiss()
            finish()
        }

        cancelProject?.setOnClickListener {
            dialog.dismiss()
        }


        dialog.show()
    }

    /**
     * Each click flips the flag, so it matches the checkbox only if the checkbox and the flag
     * start out in step.
     */
    fun OnCheckBoxClick(view: View) {
        drawOnNextFrame = !drawOnNextFrame
    }


}
