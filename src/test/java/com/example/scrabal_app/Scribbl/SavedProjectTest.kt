/*
 * Tests the saved projects list and the screen that reopens a saved project. A project on disk is
 * a frames folder under the originals folder, a copy of the same name under the editables folder,
 * and its sound. The list pairs these folders. Its rows open UpdateSavedProject_Activity with the
 * paths as extras, and a long press deletes a project after a confirm dialog. One test drives the
 * editor from end to end: it draws, saves, reopens the project through the list, and checks that
 * the saved strokes are drawn again with their own paint and that new ones are saved beside them.
 * The last test opens a project that has no saved stroke data.
 */
package com.example.scrabal_app.Scribbl

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.SeekBar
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
import com.example.scrabal_app.Scribbl.UI.lineView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SavedProjectTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * These are getters, so each use resolves the folder against the current application;
     * getExternalFilesDir also creates the folder when it is missing.
     */
    private val originals get() = context.getExternalFilesDir("orignal_ExtractImageFolder")!!
    private val editables get() = context.getExternalFilesDir("editable_ExtractImageFolder")!!

    /** A project as the editor leaves it: frames, their editable copy and the sound. */
    private fun project(name: String) = ScribblKit.project(context, name, frames = 2).copyRecursively(File(editables, name))

    private fun row(list: RecyclerView, position: Int): View {
        // Measuring and laying out the list at a fixed 320x800 binds its rows, so
        // findViewHolderForAdapterPosition finds a holder for the position and the !! does not
        // throw.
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
        // ExtractImage1 was made second, and the list shows the newest first, so it is expected at
        // row 0.
        val first = File(originals, "ExtractImage1")

        row(list, 0).performClick()
        val open = shadowOf(screen).nextStartedActivity
        assertEquals(UpdateSavedProject_Activity::class.java.name, open.component!!.className)
        assertEquals(first.name, open.getStringExtra("PrefName"))
        assertEquals(first.path, open.getStringExtra("orignal_Images_Path"))
        assertEquals(File(editables, first.name).path, open.getStringExtra("Editable_Images_Path"))

        row(list, 0).performLongClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ScribblKit.idle()
        // One delete removes the originals folder, its editable copy and the sound file.
        assertFalse(first.exists() || File(editables, first.name).exists())
        assertFalse(File(context.getExternalFilesDir("AudeoFile"), first.name + ".aac").exists())
        assertEquals(1, list.adapter!!.itemCount)

        project("ExtractImage2")
        // Running the lifecycle back round to resume makes the screen read the folders again, and
        // the same adapter now counts ExtractImage2.
        controller.pause().stop().restart().start().resume()
        assertEquals(2, list.adapter!!.itemCount)

        screen.importvideo(View(screen))
        val select = shadowOf(screen).nextStartedActivity
        assertEquals(SelectVideoActivity::class.java.name, select.component!!.className)
        // The default is true, so the check fails both when the extra is missing and when it is
        // true.
        assertFalse(select.getBooleanExtra("quick_selection", true))
        screen.back_activity(View(screen))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun foldersThatDoNotPairUpAreDiscarded() {
        project("ExtractImage0")
        // An editables folder with no originals folder of the same name.
        File(editables, "ExtractImage1").mkdirs()
        val screen = Robolectric.buildActivity(SavedProjectActivity::class.java).setup().get()
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.project_rv).adapter!!.itemCount)
        // Neither folder shows in the list, and both parent folders end up empty, so the screen
        // deletes the folders it discards and does not only hide them.
        assertEquals(0, originals.list()!!.size + editables.list()!!.size)
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.bar(id: Int, progress: Int) { findViewById<SeekBar>(id).progress = progress }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    fun aProjectSavedInTheEditorReopensWithItsStrokesAndSavesNewOnes() {
        val editor = ScribblKit.openEditor(context)
        val (orig, edit) = editor.mImagesPath to editor.mImagesPath_Editable
        // On a tall screen the landscape frame is fitted to the screen's width.
        assertEquals(editor.screenWidth, editor.paintView.img_width)
        // Progress is the zero-based frame index, so 2 selects the file numbered 3.
        editor.bar(R.id.seekbarId, 2)
        // A wide red line above the middle, and one along the middle that is erased again.
        editor.click(R.id.effect)
        editor.bar(R.id.seekbarId_lineWidth, 8)
        editor.click(R.id.red_color)
        editor.click(R.id.applyId)
        awaitStrip(editor.mRecyclerView) { stroke(editor.paintView, 0.4f) }
        awaitStrip(editor.mRecyclerView) { stroke(editor.paintView) }
        editor.click(R.id.erase)
        editor.bar(R.id.eraseSize, 20)
        awaitStrip(editor.mRecyclerView) { stroke(editor.paintView) }
        sheet(editor::onBackPressed, ScribblKit.SAVE)
        // Puts frame 3's untouched original back into the editable file, so whatever the reopened
        // screen shows on it comes only from the saved strokes.
        frame(edit, 3).writeBytes(frame(orig, 3).readBytes())

        val list = Robolectric.buildActivity(SavedProjectActivity::class.java).setup().get()
        row(list.findViewById(R.id.project_rv), 0).performClick()
        val update = Robolectric.buildActivity(UpdateSavedProject_Activity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // The project has the five frames that ScribblKit.project makes by default.
        assertEquals(5, update.Array_Path_List.size)
        // On this screen size the update screen also fits the 320 px frame to a 320 px width.
        assertEquals(320, update.paintView.img_width)
        // Opening the frame draws its strokes again with their own settings: a red line over its
        // glow, and the erased one still erased.
        awaitStrip(update.mRecyclerView) { update.SelectedFrame(update.Array_Path_List[2], 2) }
        // The changed pixels lean to red by more than 150 over green, which is the red line. A
        // small mean difference along the middle row shows that the middle line stays erased.
        assertTrue(ScribblKit.lean(frame(edit, 3), frame(orig, 3), Color::red, Color::green) > 150)
        assertTrue(rowDiff(frame(edit, 3), frame(orig, 3)) < 12)
        // A blue line applied on that frame is burned blue.
        val replayed = File(context.cacheDir, "replayed.jpg").also { frame(edit, 3).copyTo(it) }
        update.click(R.id.effect)
        assertEquals(View.VISIBLE, update.findViewById<View>(R.id.bottomSheet_container).visibility)
        val preview = update.findViewById<lineView>(R.id.line_vu)
        val before = ScribblKit.render(preview, 200, 56)
        update.bar(R.id.seekbarId_Opicity, 40)
        // Opacity alone changes the line preview.
        assertFalse(before.sameAs(ScribblKit.render(preview, 200, 56)))
        update.click(R.id.blue_color)
        update.click(R.id.applyIdd)
        // The screen shows the frame, with its red strokes, before the next stroke is drawn.
        ScribblKit.render(update.paintView)
        awaitStrip(update.mRecyclerView) { stroke(update.paintView, 0.6f) }
        assertTrue(ScribblKit.lean(frame(edit, 3), replayed, Color::blue, Color::green) > 120)
        // The side panel hides and comes back.
        update.click(R.id.ani_btn)
        // Hiding the panel is checked after one second of the looper's clock; showing it again is
        // checked at once.
        ScribblKit.idleFor(1)
        assertEquals(View.GONE, update.findViewById<View>(R.id.anim_layout).visibility)
        update.click(R.id.ani_btn)
        assertEquals(View.VISIBLE, update.findViewById<View>(R.id.anim_layout).visibility)

        // Frame index 1 is file 2, which is still byte-equal to its original because nothing was
        // drawn on it.
        update.SelectedFrame(update.Array_Path_List[1], 1)
        assertArrayEquals(frame(orig, 2).readBytes(), frame(edit, 2).readBytes())
        awaitStrip(update.mRecyclerView) { stroke(update.paintView) }
        assertTrue(rowDiff(frame(edit, 2), frame(orig, 2)) > 40)
        sheet(update::onBackPressed, ScribblKit.SAVE)
        // Index 2 holds four strokes: the red line, the middle line, the erase stroke and the blue
        // line. Index 1 holds the one stroke drawn after reopening, and the other frames hold
        // none.
        assertEquals(listOf(0, 1, 4, 0, 0), PrefConfig.read_mFrameList(context, "ExtractImage0").map { it.mPathList.size })
    }

    @Test
    fun missingSavedDataReportsTheError() {
        project("ExtractImage0")
        // Only the files exist for this name; no stroke data was saved with PrefConfig.
        val intent = Intent(context, UpdateSavedProject_Activity::class.java).putExtra("PrefName", "ExtractImage0")
            .putExtra("orignal_Images_Path", "$originals/ExtractImage0").putExtra("Editable_Images_Path", "$editables/ExtractImage0")
        // Only create runs, because the screen gives up and finishes during creation.
        val update = Robolectric.buildActivity(UpdateSavedProject_Activity::class.java, intent).create().get()
        assertEquals("Something went wrong!!!!", ShadowToast.getTextOfLatestToast())
        assertTrue(update.isFinishing)
    }
}
