/*
 * Shows GIFs in a RecyclerView. Each cell is inflated at the fixed screenWidth by screenHeight
 * size, and Glide loads the item's gif_url into it with a static drawable as the thumbnail. A tap
 * passes the position to the hosting activity's DownloadGif, so the context must be a
 * Dynamic_scrible_Activity.
 */
package com.example.scrabal_app.Dynamic_Scrible

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.scrabal_app.Dynamic_Scrible.Model.GifUrl_Model
import com.example.scrabal_app.R

class GifsAdapter(
    val mcontext: Context,
    val mgifList: ArrayList<GifUrl_Model>,
    val screenWidth: Int,
    val screenHeight: Int
) :
    RecyclerView.Adapter<GifsAdapter.viewHolder>() {
    /**
     * The cast runs when the adapter is built, so any other Context type throws ClassCastException
     * here.
     */
    var activity: Dynamic_scrible_Activity = mcontext as Dynamic_scrible_Activity
    override fun onBindViewHolder(holder: viewHolder, position: Int) {
        Glide.with(mcontext)
            .load(mgifList[position].gif_url)
            .thumbnail(Glide.with(mcontext).load(R.drawable.static_gif))
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .skipMemoryCache(false)
            .into(holder.image)

        // The position is captured when the cell is bound.
        holder.image.setOnClickListener { activity.DownloadGif(position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.gifview_layout, parent, false)
        // Every cell gets the same constructor size, whatever each GIF's own dimensions are.
        v.findViewById<ImageView>(R.id.gif_thumb).layoutParams.width = screenWidth
        v.findViewById<ImageView>(R.id.gif_thumb).layoutParams.height = screenHeight
        return viewHolder(v)
    }


    class viewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var image: ImageView = v.findViewById(com.neon.scribble.animations.R.id.gif_thumb)
    }

    override fun getItemCount(): Int {
        return mgifList.size
    }
}
