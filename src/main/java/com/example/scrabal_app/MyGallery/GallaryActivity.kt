/*
 * Shows the videos in the app's external "Scrable Videos" folder as a two-column grid and lets the
 * user select and delete them. onCreate builds one list of models that the adapter reads directly,
 * so later changes to that list show only after notifyDataSetChanged. A long press switches to a
 * contextual toolbar in which checkbox taps go through prepareSelection. The contextual back
 * button and deleteItemes both end that mode and reset the counter and its label.
 */
package com.example.scrabal_app.MyGallery

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.scrabal_app.R

import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date

class GallaryActivity : AppCompatActivity(), View.OnLongClickListener {
    private lateinit var videoAdopter: videoListAdopter
    /**
     * Backs the adapter itself, not a copy, so removals and selection flags set here are what the
     * grid shows after a refresh.
     */
    var list: MutableList<videoList_Model> = ArrayList<videoList_Model>()

    /**
     * The adapter reads this on each bind to decide whether checkboxes show and whether a card tap
     * opens the video.
     */
    var is_in_contextual_mode = false
    var counter = 0
    /**
     * Collects the models whose files were deleted, so they can be removed from list once the loop
     * over list has ended.
     */
    var arrayList = ArrayList<videoList_Model>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallary)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val path: String? = getExternalFilesDir("Scrable Videos")?.absolutePath
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdir()
        }
        try {
            var f = 0
            for (file in dir.listFiles()) {
                val time = file.lastModified()
                val date = Date(time)
                // Formats the date as day/month/year with two-digit day and month, the text the
                // adapter shows after its date label.
                val date1 = SimpleDateFormat("dd/MM/yyyy").format(date)
                list.add(videoList_Model(file.absolutePath, date1, false))
                // Hide the "no videos" text once the first video is found
                if (f < 1) {
                    val no_videos_text = findViewById<TextView>(R.id.empty)
                    no_videos_text.visibility = View.GONE
                    f = 1
                }
            }
        } catch (e: Exception) {
            // Any exception while listing or reading the files, including a null file list, ends
            // up here and closes the screen.
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
            finish()
        }
        // Reverses the order in which listFiles returned the files before the adapter first sees
        // the list.
        Collections.reverse(list)
        videoAdopter = videoListAdopter(this, list, this)
        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(this, 2)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = videoAdopter
    }

    fun backfun(view: View) {
        when (view.id) {
            R.id.back_btb -> finish()
            R.id.contextual_back_btb -> {
                findViewById<RelativeLayout>(R.id.toolbarId).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.contextual).visibility = View.GONE
                var i = 0
                val last = list.size - 1
                while (i <= last) {
                    list[i].is_selected = false
                    i++
                }
                is_in_contextual_mode = false
                counter = 0
                val count = findViewById<TextView>(R.id.conter_text)
                count.text = counter.toString() + " item selected"
                videoAdopter.notifyDataSetChanged()
            }
        }
    }

    fun deleteItemes(view: View) {
        for (videoList_model in list) {
            if (videoList_model.is_selected) {
                val file = File(videoList_model.video_path)
                if (file.exists()) {
                    file.delete()
                    arrayList.add(videoList_model)
                }
            }
        }
        // Removal runs in a second pass because removing from list while iterating it would throw
        // ConcurrentModificationException. An item whose file was already missing stays in list.
        for (videoList_model in arrayList) {
            list.remove(videoList_model)
        }
        findViewById<RelativeLayout>(R.id.toolbarId).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.contextual).visibility = View.GONE
        is_in_contextual_mode = false
        counter = 0
        val count = findViewById<TextView>(R.id.conter_text)
        count.text = counter.toString() + " item selected"
        videoAdopter.notifyDataSetChanged()
    }

    /**
     * Refreshes every row so that all checkboxes appear. Returning true consumes the long press,
     * so no click follows it.
     */
    override fun onLongClick(v: View?): Boolean {
        findViewById<RelativeLayout>(R.id.toolbarId).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.contextual).visibility = View.VISIBLE
        is_in_contextual_mode = true
        videoAdopter.notifyDataSetChanged()
        return true
    }

    fun prepareSelection(v: View, position: Int) {
        // Toggles the tapped item and keeps counter equal to the number selected, so selecting two
        // items sets the label to "2 item selected".
        if (!list[position].is_selected) {
            list[position].is_selected = true
            counter++
            val count = findViewById<TextView>(R.id.conter_text)
            count.text = counter.toString() + " item selected"
        } else {
            list[position].is_selected = false
            counter--
            val count = findViewById<TextView>(R.id.conter_text)
            count.text = counter.toString() + " item selected"
        }
    }
}
