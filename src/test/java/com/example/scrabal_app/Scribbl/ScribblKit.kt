/*
 * Makes a project on disk by encoding a test video and cutting it into numbered JPEG frames and an
 * AAC sound file with ffmpeg. It opens the editor with the extras that a new project gets. It
 * waits by polling a condition while idling Robolectric's main looper, and it draws strokes as
 * touch events. It compares frame files pixel by pixel. Tests use it in this order: project or
 * startEditor, then awaitCopy, then actions wrapped in awaitStrip, then rowDiff, changes or lean
 * on the files.
 */
package com.example.scrabal_app.Scribbl

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.scrabal_app.R
import com.example.scrabal_app.TestMedia
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import kotlin.math.abs

/** What the editor tests share: a project on disk as the trimmer leaves it, strokes, waits. */
object ScribblKit {
    fun ffmpeg(vararg args: String) {
        // -y overwrites output files and -v error keeps only errors. Stderr is merged into stdout
        // and read to the end before waitFor, so a full pipe cannot stall the process, and a
        // failed run reports ffmpeg's output.
        val p = ProcessBuilder("ffmpeg", "-y", "-v", "error", *args).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText()
        check(p.waitFor() == 0) { out }
    }

    /** [frames] [w]x[h] frames in orignal_ExtractImageFolder/[name], and the sound as AudeoFile/[name].aac. */
    fun project(context: Context, name: String, frames: Int = 5, audio: Boolean = true, w: Int = 320, h: Int = 240): File {
        // Rounds frames/25 up to whole seconds: 5 frames give 1 and 26 give 2.
        val video = TestMedia.makeVideo(File(context.cacheDir, "$name.mp4"), (frames + 24) / 25, audio, w, h)
        val dir = File(context.getExternalFilesDir("orignal_ExtractImageFolder"), name).apply { mkdirs() }
        // Writes at most the given number of frames, numbered by the six-digit pattern that
        // frame() also uses.
        ffmpeg("-i", video.path, "-frames:v", "$frames", "$dir/extract_picture%06d.jpg")
        // -vn drops the picture and -c:a copy keeps the sound stream without re-encoding it.
        if (audio) ffmpeg("-i", video.path, "-vn", "-c:a", "copy", File(context.getExternalFilesDir("AudeoFile"), "$name.aac").path)
        return dir
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    fun waitFor(what: String, done: () -> Boolean) {
        // Gives up after 60 seconds of wall time; check throws with the text given in what.
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Sleeps so background threads can run, then idles so the work they posted to the main
            // looper runs too.
            Thread.sleep(20)
            idle()
        }
    }

    /** The editor as the trimmer opens it on a new project. */
    fun startEditor(context: Context, name: String = "ExtractImage0", frames: Int = 5, w: Int = 320, h: Int = 240): ScribalActivity {
        val intent = Intent(context, ScribalActivity::class.java)
            .putExtra("Images_Path", project(context, name, frames, true, w, h).path).putExtra("videoLength", 2000L)
        return Robolectric.buildActivity(ScribalActivity::class.java, intent).setup().get()
    }

    fun awaitCopy(editor: ScribalActivity) = waitFor("the editable copy") {
        // Done when every original frame has a file of the same name and length in the editable
        // folder.
        editor.mImagesPath.listFiles()!!.all { File(editor.mImagesPath_Editable, it.name).length() == it.length() }
    }

    /** The editor once its editable copy is made. */
    fun openEditor(context: Context, frames: Int = 5, w: Int = 320, h: Int = 240) =
        startEditor(context, frames = frames, w = w, h = h).also { awaitCopy(it) }

    /** Runs [action], then waits until the frame strip hears that a frame file was rewritten. */
    fun awaitStrip(strip: RecyclerView, action: () -> Unit) {
        // onChanged fires on notifyDataSetChanged; item-range notices go to other callbacks and do
        // not set the flag.
        var changed = false
        val observer = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { changed = true }
        }
        // Registered before the action runs, so a notice sent during the action is not missed.
        strip.adapter!!.registerAdapterDataObserver(observer)
        action()
        waitFor("the frame file") { changed }
        strip.adapter!!.unregisterAdapterDataObserver(observer)
    }

    /** A horizontal stroke across the drawing area of [view], at [at] of its height. */
    fun stroke(view: View, at: Float = 0.5f) {
        val y = view.height * at
        // Every event has the same down and event time.
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float) = view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        send(MotionEvent.ACTION_DOWN, view.width * 0.3f)
        var x = view.width * 0.3f
        // Steps of 10 px until past 70%: on a 320 px view it goes from 96 to 226 in 13 moves.
        while (x < view.width * 0.7f) { x += 10f; send(MotionEvent.ACTION_MOVE, x) }
        send(MotionEvent.ACTION_UP, x)
    }

    /** Mean colour difference of two frame files along the middle fifth of their middle row. */
    fun rowDiff(a: File, b: File): Double {
        val p = BitmapFactory.decodeFile(a.path)
        val q = BitmapFactory.decodeFile(b.path)
        // On a 320 px frame this is x 128 until 192, 64 pixels.
        val xs = p.width * 2 / 5 until p.width * 3 / 5
        return xs.sumOf { x ->
            val c = p.getPixel(x, p.height / 2)
            val d = q.getPixel(x, p.height / 2)
            abs(Color.red(c) - Color.red(d)) + abs(Color.green(c) - Color.green(d)) + abs(Color.blue(c) - Color.blue(d))
        } / (3.0 * xs.count())
    }

    /**
     * The number is padded to six digits: 3 gives extract_picture000003.jpg.
     */
    fun frame(dir: File, number: Int) = File(dir, "extract_picture%06d.jpg".format(number))

    /** The pixels of [a]'s middle column that differ clearly from [b]'s. */
    fun changes(a: File, b: File): List<Int> {
        val p = BitmapFactory.decodeFile(a.path)
        val q = BitmapFactory.decodeFile(b.path)
        // A pixel counts when its red, green and blue differences add up to more than 60.
        return (0 until p.height).map { y -> p.getPixel(p.width / 2, y) to q.getPixel(p.width / 2, y) }.filter { (c, d) ->
            abs(Color.red(c) - Color.red(d)) + abs(Color.green(c) - Color.green(d)) + abs(Color.blue(c) - Color.blue(d)) > 60
        }.map { it.first }
    }

    /** How far the changed pixels of [a] lean to [color] over [other] at most. */
    fun lean(a: File, b: File, color: (Int) -> Int, other: (Int) -> Int) = changes(a, b).maxOf { color(it) - other(it) }

    /** What [view] shows, drawn at [w]x[h]: its own size unless given. */
    fun render(view: View, w: Int = view.width, h: Int = view.height) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also {
        // Lays the view out at w x h from its current left and top, so the view itself takes that
        // size before drawing.
        view.layout(view.left, view.top, view.left + w, view.top + h)
        view.draw(Canvas(it))
    }

    /** Back until the project sheet shows, then taps one of its rows. */
    fun sheet(back: () -> Unit, row: Int) {
        back()
        // The latest dialog is the project sheet; tapping the row saves or deletes, and idle runs
        // what it posts.
        ShadowDialog.getLatestDialog().findViewById<View>(row).performClick()
        idle()
    }

    val SAVE = R.id.save_project
    val DELETE = R.id.delete_project
}
