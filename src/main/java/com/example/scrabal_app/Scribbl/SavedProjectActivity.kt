/*
 * Builds the saved-project list by scanning two app-specific external folders. It pairs their
 * name-sorted subfolders into SavedProjectModel entries, which projectAdopter displays. getProject
 * runs in onCreate and again in onRestart after the list is cleared, so coming back from the
 * editor or the import flow rescans the disk. If the two folders hold different counts, both are
 * wiped first. Any exception during the scan shows a toast and finishes the activity.
 */
package com.example.scrabal_app.Scribbl

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.scrabal_app.FolderActivity.SelectVideoActivity
import com.example.scrabal_app.R
import com.example.scrabal_app.Scribbl.Adopterr.projectAdopter
import com.example.scrabal_app.Scribbl.Modell.SavedProjectModel
import java.io.File
import java.util.Collections

class SavedProjectActivity : AppCompatActivity() {
    private lateinit var mProjectList: ArrayList<SavedProjectModel>
    private lateinit var adopter: projectAdopter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved_project)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Keeps the display awake while this screen is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The list must exist before the adapter is built, because the adapter keeps this same
        // list object and getProject fills it afterward.
        mProjectList= ArrayList()
        val recycler=findViewById<RecyclerView>(R.id.project_rv)
        recycler.layoutManager=LinearLayoutManager(this)
        adopter= projectAdopter(this,mProjectList)
        findViewById<RecyclerView>(R.id.project_rv).adapter=adopter
        getProject()
    }

    private fun getProject() {
        val editablePath = getExternalFilesDir("editable_ExtractImageFolder")?.absolutePath
        val editablefolder= File(editablePath)
        val originalPath =
            getExternalFilesDir("orignal_ExtractImageFolder")?.absolutePath
        val originalfolder= File(originalPath)
        try{
        val editableFiles = editablefolder.listFiles()
        val originalFiles = originalfolder.listFiles()
        // Both folders must hold one entry per project; otherwise discard them
        if (editableFiles.size!=originalFiles.size){
            // Example: 3 editable and 2 original folders means both trees are deleted, then
            // recreated empty just below, and the list ends up empty.
            editablefolder.deleteRecursively()
            originalfolder.deleteRecursively()
        }
        if (!editablefolder.exists()){
            editablefolder.mkdir()
        }
        if(!originalfolder.exists()){
            originalfolder.mkdir()
        }
        // Folders are paired by their name-sorted listings, taken after any discard: the editor
        // names each editable folder after its original one, so entry i of both is one project.
        // Each editable project folder needs at least two entries, because index 1 is the image
        // shown in the list.
        val editableProjects = editablefolder.listFiles().sorted()
        val originalProjects = originalfolder.listFiles().sorted()
        // The bound comes from the original side; after the size check above, both sorted listings
        // have the same length.
        for (i in 0 until  originalProjects.size){
            mProjectList.add(
                SavedProjectModel(
                    editableProjects[i].listFiles()[1].absolutePath,
                    originalProjects[i].name,
                    originalProjects[i].absolutePath,
                    editableProjects[i].absolutePath
                )
            )
        }
            }catch (e:Exception){
                // Entries added before the failure stay in the list, but the activity closes
                // anyway.
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
                finish()
            }

        // The list shows the sorted listing in reverse order.
        Collections.reverse(mProjectList)
        // This runs even on the failure path after finish(). With project folders p1, p2 and p3,
        // the top row is p3.
        adopter.notifyDataSetChanged()
        }


    override fun onRestart() {
        super.onRestart()
        // Clearing first is required, because getProject only appends; without it every restart
        // would duplicate all entries.
        mProjectList.clear()
        getProject()
    }

    fun back_activity(view: View) {
        finish()
    }

    fun importvideo(view: View) {
        val intent = Intent(this, SelectVideoActivity::class.java)
        // quick_selection is sent as false on this path.
        intent.putExtra("quick_selection", false)
        startActivity(intent)
    }
}
