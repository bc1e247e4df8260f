/*
 * Finds the launcher activity by asking the package manager for MAIN/LAUNCHER entries in the app's
 * own package, then starts it through setup. It checks that the recycler view holds one item per
 * entry in Resources.MEDIA_OBJECTS with some rows laid out. It then draws the decor view into a
 * bitmap that is saved as a PNG.
 */
package com.example.scrabal_app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.scrabal_app.Neon_Effect.Resources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The app's start: the activity that the manifest names as launcher is booted as a phone would, and a
 * PNG of its window is written to the path given by -Dstart.png (default target/start.png).
 */
@RunWith(RobolectricTestRunner::class)
class LauncherStartTest {

    @Test
    fun launcherActivityShowsTheSampleList() {
        val context = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // single fails the test if the manifest declares no launcher activity or more than one.
        val launcher = context.packageManager.queryIntentActivities(launch, 0).single().activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launcher) as Class<AppCompatActivity>).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(Resources.MEDIA_OBJECTS.size, list.adapter!!.itemCount)
        // A nonzero child count shows rows were actually laid out, not only counted by the
        // adapter.
        assertTrue(list.childCount > 0)

        val window = activity.window.decorView
        // The bitmap is sized from the laid-out decor view; createBitmap throws if either side is
        // 0.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        // A relative default path resolves against the working directory.
        val png = File(System.getProperty("start.png") ?: "target/start.png").absoluteFile
        png.parentFile?.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Home screen written to $png")
    }
}
