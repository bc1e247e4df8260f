/*
 * Tests the drawing editor on a five-frame 320x240 project. Each test opens the editor once its
 * editable copy is made and selects frames with the seek bar. It draws strokes as touch events and
 * waits for the frame strip's change notice. It then compares the editable frame file with the
 * original pixel by pixel. Other tests save or delete through the project sheet shown on back, and
 * check what PrefConfig keeps: the strokes of each frame, their paint, the duration and the
 * strokes copied to the next frame.
 */
package com.example.scrabal_app.Scribbl

import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import org.robolectric.RuntimeEnvironment
import java.io.File
import com.example.scrabal_app.MyUtills.PrefConfig
import com.example.scrabal_app.R
import com.example.scrabal_app.Scribbl.ScribblKit.awaitStrip
import com.example.scrabal_app.Scribbl.ScribblKit.frame
import com.example.scrabal_app.Scribbl.ScribblKit.openEditor
import com.example.scrabal_app.Scribbl.ScribblKit.render
import com.example.scrabal_app.Scribbl.ScribblKit.rowDiff
import com.example.scrabal_app.Scribbl.ScribblKit.sheet
import com.example.scrabal_app.Scribbl.ScribblKit.stroke
import com.example.scrabal_app.Scribbl.UI.lineView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import top.defaults.colorpicker.ColorPickerView
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScribalActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun ScribalActivity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Progress is the zero-based frame index; idle runs the work that the seek bar's listener
     * posts.
     */
    private fun ScribalActivity.goTo(index: Int) { findViewById<SeekBar>(R.id.seekbarId).progress = index; ScribblKit.idle() }
    /**
     * Waits until the frame file is rewritten, so that the pixel checks read the stroke after it
     * is burned in.
     */
    private fun ScribalActivity.draw(at: Float = 0.5f) = awaitStrip(mRecyclerView) { stroke(paintView, at) }

    @Test
    fun strokeOnFrameThreeIsBurnedIntoItsEditableFileAndUndoRedoFollow() {
        val editor = openEditor(context)
        val (orig, edit) = editor.mImagesPath to editor.mImagesPath_Editable
        // The 320x240 frame is scaled so its long side is the drawing area's height less 100.
        assertEquals(editor.screenHeight - 100, editor.findViewById<View>(R.id.img).layoutParams.width)
        // Index 2 is the file numbered 3.
        editor.goTo(2)
        editor.draw()
        assertTrue(rowDiff(frame(edit, 3), frame(orig, 3)) > 40)
        // Frame 2 stays byte-equal, so a stroke touches only the selected frame's file.
        assertArrayEquals(frame(orig, 2).readBytes(), frame(edit, 2).readBytes())

        awaitStrip(editor.mRecyclerView) { editor.click(R.id.undo) }
        // A mean difference under 12 per channel counts as being back to the original, because
        // undo rewrites the file and does not restore its bytes.
        assertTrue(rowDiff(frame(edit, 3), frame(orig, 3)) < 12)
        awaitStrip(editor.mRecyclerView) { editor.click(R.id.redo) }
        assertTrue(rowDiff(frame(edit, 3), frame(orig, 3)) > 40)

        // Redo draws the frame's strokes once each, where they were drawn.
        editor.draw(0.3f)
        val twoStrokes = frame(edit, 3).readBytes()
        awaitStrip(editor.mRecyclerView) { editor.click(R.id.undo) }
        awaitStrip(editor.mRecyclerView) { editor.click(R.id.redo) }
        // The same bytes after undo and redo show that redo drew each of the two strokes once and
        // in the same place.
        assertArrayEquals(twoStrokes, frame(edit, 3).readBytes())
    }

    @Test
    fun erasedStrokesStayErasedWhenUndoOrAnotherFrameDrawsTheFrameAgain() {
        val editor = openEditor(context)
        val (orig, edit) = editor.mImagesPath to editor.mImagesPath_Editable
        editor.draw()
        editor.click(R.id.erase)
        editor.findViewById<SeekBar>(R.id.eraseSize).progress = 20
        editor.draw()
        // The second click turns erasing off again, so the stroke at a quarter of the height draws
        // a line, which the undo then removes.
        editor.click(R.id.erase)
        editor.draw(0.25f)
        awaitStrip(editor.mRecyclerView) { editor.click(R.id.undo) }
        assertTrue(rowDiff(frame(edit, 1), frame(orig, 1)) < 12)
        editor.goTo(1)
        // Going to frame index 1 and back to 0 redraws file 1 from its strokes; the middle line
        // must still be erased after that redraw.
        awaitStrip(editor.mRecyclerView) { editor.goTo(0) }
        assertTrue(rowDiff(frame(edit, 1), frame(orig, 1)) < 12)
    }

    @Test
    fun aFrameLargerThanItsViewGetsLinesAsWideAsDrawn() {
        // 960x720 shown 266 px wide: a 3 px line in a 7 px glow covers about 3.6 times as many rows.
        val editor = openEditor(context, w = 960, h = 720)
        assertEquals(266, editor.paintView.img_width)
        editor.draw()
        // The line crosses the middle column over more than 20 rows that differ by over 60, summed
        // across channels. This shows that its width is scaled up by the file's 960/266, about
        // 3.6, and not drawn in file pixels.
        assertTrue(ScribblKit.changes(frame(editor.mImagesPath_Editable, 1), frame(editor.mImagesPath, 1)).size > 20)
    }

    @Test
    fun aNewSessionCopiesToItsOwnFolderAndCanSeekAtOnce() {
        // A saved project's edited frames stand in ExtractImage1; this session's frames are ExtractImage2.
        val saved = File(context.getExternalFilesDir("editable_ExtractImageFolder"), "ExtractImage1/extract_picture000001.jpg")
        saved.parentFile!!.mkdirs()
        // A marker in the folder the new session must not use.
        saved.writeText("saved")
        // The seek bar can take a frame at once: the editable paths don't wait for the copy.
        val editor = ScribblKit.startEditor(context, "ExtractImage2", frames = 20)
        // Seeks right after setup and before awaitCopy, while the copy is still running.
        editor.goTo(15)
        assertEquals(20, editor.Array_Path_List.size)
        assertEquals("ExtractImage2", editor.mImagesPath_Editable.name)
        ScribblKit.awaitCopy(editor)
        // The marker is unchanged, so the copy did not write into ExtractImage1.
        assertEquals("saved", saved.readText())
    }

    @Test
    fun eraseAlongAStrokeTakesItOutOfTheFile() {
        val editor = openEditor(context)
        editor.draw()
        editor.click(R.id.erase)
        // The eraser size bar shows only once erasing is on.
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.eraseSize).visibility)
        editor.findViewById<SeekBar>(R.id.eraseSize).progress = 20
        editor.draw()
        assertTrue(rowDiff(frame(editor.mImagesPath_Editable, 1), frame(editor.mImagesPath, 1)) < 12)
    }

    @Test
    fun saveKeepsStrokesAndDurationUnderTheFolderNameAfterBackClosesThePanels() {
        val editor = openEditor(context)
        editor.goTo(1)
        editor.draw()
        editor.click(R.id.effect)
        editor.click(R.id.custom_color)
        editor.onBackPressed()
        assertEquals(View.GONE, editor.findViewById<View>(R.id.colorPick_container).visibility)
        // The first back closes the colour picker and the second closes the effect sheet; neither
        // shows a dialog, so only the third back, inside sheet, shows the project sheet.
        editor.onBackPressed()
        assertNull(ShadowDialog.getLatestDialog())
        sheet(editor::onBackPressed, ScribblKit.SAVE)

        assertTrue(editor.isFinishing)
        val frames = PrefConfig.read_mFrameList(context, "ExtractImage0")
        assertEquals(listOf(0, 1, 0, 0, 0), frames.map { it.mPathList.size })
        // A stroke sends a move every 10 px over 40% of the width, so it records well over five
        // points.
        assertTrue(frames[1].mPathList[0].mPathPointList.size > 5)
        // 2000 is the videoLength extra that startEditor passes.
        assertEquals(2000L, PrefConfig.getvideoDuration(context, "ExtractImage0"))
        assertTrue(editor.mImagesPath.exists() && editor.mImagesPath_Editable.exists() && editor.mAudioPath.exists())
    }

    @Test
    fun deleteRemovesFramesEditableCopyAndAudio() {
        val editor = openEditor(context)
        sheet(editor::onBackPressed, ScribblKit.DELETE)
        assertTrue(editor.isFinishing)
        assertFalse(editor.mImagesPath.exists() || editor.mImagesPath_Editable.exists() || editor.mAudioPath.exists())
    }

    @Test
    fun applySetsTheNextStrokesPaintAndResetRestoresTheDefaults() {
        val editor = openEditor(context)
        val preview = editor.findViewById<lineView>(R.id.line_vu)
        editor.click(R.id.effect)
        // The sheet shows as it starts to slide in: a hidden view would never run the slide.
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.bottomSheet_container).visibility)
        editor.findViewById<SeekBar>(R.id.seekbarId_lineWidth).progress = 8
        val before = render(preview, 200, 56)
        editor.findViewById<SeekBar>(R.id.seekbarId_Opicity).progress = 40
        // Opacity alone changes the line preview.
        assertFalse(before.sameAs(render(preview, 200, 56)))
        editor.click(R.id.custom_color)
        ScribblKit.idle()
        val wheel = editor.findViewById<ColorPickerView>(R.id.colorPicker)
        val white = render(preview, 200, 56)
        // A touch near the wheel's right edge at half its height picks a colour that is not white,
        // and the preview follows it.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.width * 0.95f, wheel.height / 2f, 0))
        assertFalse(white.sameAs(render(preview, 200, 56)))
        editor.click(R.id.done_color)
        // Red replaces the wheel's colour, so the first stroke is saved as red.
        editor.click(R.id.red_color)
        // This turns the next-frame box off for the first stroke.
        editor.click(R.id.checkBox2)
        editor.click(R.id.applyId)
        editor.draw()

        // Reset sets the defaults for the next stroke: white, width 3, a yellow glow, and the
        // next-frame box checked again.
        editor.click(R.id.resetId)
        assertTrue(editor.findViewById<CheckBox>(R.id.checkBox2).isChecked)
        editor.goTo(1)
        editor.draw()
        sheet(editor::onBackPressed, ScribblKit.SAVE)

        val strokes = PrefConfig.read_mFrameList(context, "ExtractImage0").map { it.mPathList.firstOrNull() }
        // The first stroke keeps the applied red and width 8 from the line width bar.
        assertEquals(listOf(Color.RED, 8), listOf(strokes[0]!!.mColor, strokes[0]!!.mLineWidth))
        assertEquals(listOf(Color.WHITE, 3, Color.YELLOW), listOf(strokes[1]!!.mColor, strokes[1]!!.mLineWidth, strokes[1]!!.mGlowColor))
        // The next-frame box was off for the first stroke and back on after Reset.
        assertEquals(listOf(0, 0, 1, 0, 0), PrefConfig.read_mCopyLIneList(context, "ExtractImage0").map { it.mPathListCopy.size })
    }

    @Test
    fun aStrokeIsCopiedToTheNextFrameOnlyWhileTwoFramesFollow() {
        val editor = openEditor(context)
        editor.goTo(2)
        editor.draw()
        editor.goTo(3)
        editor.draw()
        sheet(editor::onBackPressed, ScribblKit.SAVE)
        // The stroke on index 2 has indexes 3 and 4 after it, so it is copied into index 3's list.
        // The stroke on index 3 has only index 4 after it and is not copied.
        assertEquals(listOf(0, 0, 0, 1, 0), PrefConfig.read_mCopyLIneList(context, "ExtractImage0").map { it.mPathListCopy.size })
    }
}
