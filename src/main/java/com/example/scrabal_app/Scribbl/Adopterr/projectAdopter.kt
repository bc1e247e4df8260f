/*
 * Lists saved projects as rounded thumbnails. A tap opens UpdateSavedProject_Activity with the
 * project's pref name and both folder paths as extras. A long press asks for confirmation, then
 * deletes the original and editable folders and the project's .aac audio. It then removes the
 * entry from mProjectList. That list is the same object the owning activity passed in and refills,
 * so a removal here also changes the activity's data.
 */
package com.example.scrabal_app.Scribbl.Adopterr

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.example.scrabal_app.R
import com.example.scrabal_app.Scribbl.Modell.SavedProjectModel
import com.example.scrabal_app.Scribbl.UpdateSavedProject_Activity
import java.io.File

class projectAdopter(val mcontext: Context, val mProjectList: ArrayList<SavedProjectModel>):
    RecyclerView.Adapter<projectAdopter.viewHolder>() {
    class viewHolder( v: View) : RecyclerView.ViewHolder(v) {
          val image=v.findViewById<ImageView>(R.id.video_thumb)
        val mainContainer = v.findViewById<RelativeLayout>(R.id.main_container)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
        return viewHolder(LayoutInflater.from(parent.context).
        inflate(R.layout.project_layout,parent,false))
    }

    override fun getItemCount(): Int {
        return mProjectList.size
    }

    override fun onBindViewHolder(holder: viewHolder, position: Int) {

        // CenterCrop fills the view first, then RoundedCorners rounds the cropped bitmap with a
        // radius of 16 pixels.
        val options= RequestOptions().transforms(CenterCrop(), RoundedCorners(16))
        // Both the disk and memory caches are skipped, so every bind decodes the file again and
        // shows the image as it is now on disk, even at an unchanged path.
        Glide.with(mcontext).load(mProjectList[position].path)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .apply(options)
            .into(holder.image)
        holder.mainContainer.setOnClickListener{
            // The extras are keyed by literal strings, so any reader must use exactly these
            // spellings.
            Intent(mcontext,UpdateSavedProject_Activity::class.java).also {
                it.putExtra("PrefName", mProjectList[position].pref_Name)
                it.putExtra("orignal_Images_Path", mProjectList[position].orignal_path)
                it.putExtra("Editable_Images_Path", mProjectList[position].editablePath)
                mcontext.startActivity(it)
            }
        }
        holder.mainContainer.setOnLongClickListener(View.OnLongClickListener {
            // The audio file is named from pref_Name plus ".aac" inside the "AudeoFile" app
            // folder, so a project named p1 maps to AudeoFile/p1.aac.
            val outputPathAudio = File(
                    mcontext.getExternalFilesDir("AudeoFile")
                        ?.absolutePath,
                    mProjectList[position].pref_Name + ".aac"
                )
            AlertDialog.Builder(mcontext)
                .setIcon(android.R.drawable.ic_delete)
                .setTitle("Are you sure ?")
                .setMessage("Do you want to delete this project ")
                .setPositiveButton("Yes") { dialogInterface, which ->
                    val saveImages =  File(mProjectList[position].orignal_path)
                    val eitableImages = File(mProjectList[position].editablePath)
                    // Each deletion is guarded by exists(), so a project missing some of its parts
                    // still loses whichever parts are present.
                    if (saveImages.exists()) {
                        saveImages.deleteRecursively()
                    }
                    if (eitableImages.exists()) {
                        eitableImages.deleteRecursively()
                    }
                    if(outputPathAudio.exists()) {
                        outputPathAudio.delete()
                    }

                    // position was captured at bind time. notifyDataSetChanged rebinds every row,
                    // so the remaining rows get listeners with their new, shifted positions.
                    mProjectList.removeAt(position)
                    notifyDataSetChanged()
                    dialogInterface.dismiss()
                }
                .setNegativeButton("No", null).show()

            // Returning true consumes the long press, so no click, and therefore no editor launch,
            // follows it.
            true
        })
    }

}
