package com.example.scrabal_app.Scribbl

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.example.scrabal_app.FolderActivity.SelectVideoActivity
import com.example.scrabal_app.MyUtills.PrefConfig
import com.example.scrabal_app.R
import com.example.scrabal_app.Scribbl.ScribblKit.awaitStrip
import com.example.scrabal_app.Scribbl.ScribblKit.frame
import com.example.scrabal_app.Scribbl.ScribblKit.rowDiff
import com.example.scrabal_app.Scribbl.ScribblKit.sheet
import com.example.scrabal_app.Scribbl.ScribblKit.stroke
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SavedProjectTest {
    private val context = RuntimeEnvironment.getApplication()
    private val originals get() = context.getExternalFilesDir("orignal_ExtractImageFolder")!!
    private val editables get() = context.getExternalFilesDir("editable_ExtractImageFolder")!!

    /** A project as the editor leaves it: frames, their editable copy and the sound. */
    private fun project(name: String) = ScribblKit.project(context, name, frames = 2).copyRecursively(File(editables, name))

    private fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 320, 800)
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.main_container)
    }

    @Test
    fun projectsAreListedNewestFirstOpenWithTheirExtrasAndALongPressDeletesOne() {
        project("ExtractImage0"); project("ExtractImage1")
        val controller = Robolectric.buildActivity(SavedProjectActivity::class.java).setup()
        val screen = controller.get()
        val list = screen.findViewById<RecyclerView>(R.id.project_rv)
        assertEquals(2, list.adapter!!.itemCount)
        val first = originals.listFiles()!!.last()

        row(list, 0).performClick()
        val open = shadowOf(screen).nextStartedActivity
        assertEquals(UpdateSavedProject_Activity::class.java.name, open.component!!.className)
        assertEquals(first.name, open.getStringExtra("PrefName"))
        assertEquals(first.path, open.getStringExtra("orignal_Images_Path"))
        assertEquals(editables.listFiles()!!.last().path, open.getStringExtra("Editable_Images_Path"))

        row(list, 0).performLongClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ScribblKit.idle()
        assertFalse(first.exists() || File(editables, first.name).exists())
        assertFalse(File(context.getExternalFilesDir("AudeoFile"), first.name + ".aac").exists())
        assertEquals(1, list.adapter!!.itemCount)

        project("ExtractImage2")
        controller.pause().stop().restart().start().resume()
        assertEquals(2, list.adapter!!.itemCount)

        screen.importvideo(View(screen))
        val select = shadowOf(screen).nextStartedActivity
        assertEquals(SelectVideoActivity::class.java.name, select.component!!.className)
        assertFalse(select.getBooleanExtra("quick_selection", true))
        screen.back_activity(View(screen))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun foldersThatDoNotPairUpAreDiscarded() {
        project("ExtractImage0")
        File(editables, "ExtractImage1").mkdirs()
        val screen = Robolectric.buildActivity(SavedProjectActivity::class.java).setup().get()
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.project_rv).adapter!!.itemCount)
        assertEquals(0, originals.list()!!.size + editables.list()!!.size)
    }

    @Test
    fun aProjectSavedInTheEditorReopensWithItsStrokesAndSavesNewOnes() {
        val editor = ScribblKit.openEditor(context)
        val (orig, edit) = editor.mImagesPath to editor.mImagesPath_Editable
        editor.findViewById<android.widget.SeekBar>(R.id.seekbarId).progress = 2
        awaitStrip(editor.mRecyclerView) { stroke(editor.paintView) }
        sheet(editor::onBackPressed, ScribblKit.SAVE)
        frame(edit, 3).writeBytes(frame(orig, 3).readBytes())

        val list = Robolectric.buildActivity(SavedProjectActivity::class.java).setup().get()
        row(list.findViewById(R.id.project_rv), 0).performClick()
        val update = Robolectric.buildActivity(UpdateSavedProject_Activity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        ScribblKit.waitFor("the frame strip") { update.Array_Path_List.size == 5 }
        awaitStrip(update.mRecyclerView) { update.SelectedFrame(update.Array_Path_List[2], 2) }
        assertTrue(rowDiff(frame(edit, 3), frame(orig, 3)) > 40)

        update.SelectedFrame(update.Array_Path_List[1], 1)
        assertArrayEquals(frame(orig, 2).readBytes(), frame(edit, 2).readBytes())
        awaitStrip(update.mRecyclerView) { stroke(update.paintView) }
        assertTrue(rowDiff(frame(edit, 2), frame(orig, 2)) > 40)
        sheet(update::onBackPressed, ScribblKit.SAVE)
        assertEquals(listOf(0, 1, 1, 0, 0), PrefConfig.read_mFrameList(context, "ExtractImage0").map { it.mPathList.size })
    }

    @Test
    fun missingSavedDataReportsTheError() {
        project("ExtractImage0")
        val intent = Intent(context, UpdateSavedProject_Activity::class.java).putExtra("PrefName", "ExtractImage0")
            .putExtra("orignal_Images_Path", "$originals/ExtractImage0").putExtra("Editable_Images_Path", "$editables/ExtractImage0")
        val update = Robolectric.buildActivity(UpdateSavedProject_Activity::class.java, intent).create().get()
        assertEquals("Something went wrong!!!!", ShadowToast.getTextOfLatestToast())
        assertTrue(update.isFinishing)
    }
}
