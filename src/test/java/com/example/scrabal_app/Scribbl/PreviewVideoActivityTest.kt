/*
 * Tests the preview screen for a project's frames. One test reaches it through the editor's play
 * button and checks the exported video's size, frame count and sound. The other builds the preview
 * intent by hand for a silent ten-frame project and checks the file name chosen and the frame
 * rate. Both tests call export, which starts the export, polls until a next activity is started,
 * checks that it is the final screen, and reads the video path from its extras.
 */
package com.example.scrabal_app.Scribbl

import android.content.Intent
import android.view.View
import android.widget.ImageView
import org.robolectric.RuntimeEnvironment
import com.example.scrabal_app.Final_Video.Static_Final_Video_Activity
import com.example.scrabal_app.R
import com.example.scrabal_app.Scribbl.ScribblKit.waitFor
import com.example.scrabal_app.TestMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreviewVideoActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Exports and returns the video the final screen is opened with. */
    private fun export(preview: Preview_VideoActivity): File {
        preview.ExportVideo(View(preview))
        var next: Intent? = null
        // Robolectric hands out each started intent only once, so the lambda keeps the first
        // non-null one in next. waitFor idles the main looper between polls so the export's posted
        // work can finish.
        waitFor("the export") { shadowOf(preview).nextStartedActivity?.also { next = it } != null }
        assertEquals(Static_Final_Video_Activity::class.java.name, next!!.component!!.className)
        return File(next!!.getStringExtra("final_video_path")!!)
    }

    @Test
    fun playOpensThePreviewWhichLoopsTheFramesAndExportsThemWithTheSound() {
        val editor = ScribblKit.openEditor(context)
        editor.findViewById<View>(R.id.play).performClick()
        val intent = shadowOf(editor).nextStartedActivity
        assertEquals(editor.mImagesPath_Editable.path, intent.getStringExtra("Edit_Images_Path"))
        // The preview is built from the exact intent the editor started, so its extras come from
        // the editor and not from the test.
        val preview = Robolectric.buildActivity(Preview_VideoActivity::class.java, intent).setup().get()
        waitFor("the first frame") { preview.findViewById<ImageView>(R.id.pre_img).drawable != null }

        val video = export(preview)
        assertEquals("Scrable0.mp4", video.name)
        // The folder holds only the new video, so the export leaves no other file beside it.
        assertEquals(listOf("Scrable0.mp4"), video.parentFile!!.list()!!.toList())
        val facts = TestMedia.probe(video)
        // 320x240 and 5 frames are the defaults of ScribblKit.project, which openEditor uses.
        assertEquals(listOf(320, 240, 5), listOf(facts.width, facts.height, facts.frames))
        assertTrue(facts.hasAudio)
    }

    @Test
    fun withoutSoundFramesAreEncodedAtFramesPerSecondOfTheLengthPlusOne() {
        val frames = ScribblKit.project(context, "ExtractImage0", frames = 10, audio = false)
        val intent = Intent(context, Preview_VideoActivity::class.java).putExtra("Edit_Images_Path", frames.path)
            .putExtra("AudioPath", "ExtractImage0").putExtra("orignal_image", frames.path).putExtra("video_length", 2000L)
        val preview = Robolectric.buildActivity(Preview_VideoActivity::class.java, intent).setup().get()
        // Scrable0.mp4 was deleted, Scrable1.mp4 is kept: the export takes the next free name.
        val kept = File(context.getExternalFilesDir("Scrable Videos"), "Scrable1.mp4").apply { writeText("kept") }

        val video = export(preview)
        assertEquals("Scrable2.mp4", video.name)
        // The existing file keeps its content, so the export writes beside it and not over it.
        assertEquals("kept", kept.readText())
        val facts = TestMedia.probe(video)
        // 10 frames over 2 s: 10 / 2 + 1 = 6 frames per second, so 10 frames last 1.67 s.
        assertEquals(10, facts.frames)
        // The tolerance is 60 ms, less than half of one 167 ms frame at 6 frames per second.
        assertEquals(1667.0, facts.durationMs.toDouble(), 60.0)
        assertFalse(facts.hasAudio)
    }
}
