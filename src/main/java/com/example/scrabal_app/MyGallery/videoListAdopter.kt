/*
 * Binds gallery models to grid cards that show a thumbnail, a date and, in contextual mode, a
 * checkbox. On every bind it reads the activity's contextual flag, and it sends long presses and
 * checkbox taps back to the activity, which owns the selection state. Thumbnails come from one
 * Picasso that is built lazily with VideoRequestHandler and fed a video-scheme string made from
 * each file path.
 */
package com.example.scrabal_app.MyGallery

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.example.scrabal_app.R
import com.squareup.picasso.Picasso

class videoListAdopter(
    val context: Context,
    var videoList: List<videoList_Model>,
    val savedVideoActivity: GallaryActivity
) :
    RecyclerView.Adapter<videoListAdopter.viewHolder>() {

    class viewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivPhoto: ImageView
        val cardView: CardView
        val createdDate: TextView
        var checkBox: CheckBox

        init {
            ivPhoto = view.findViewById(R.id.ivPhoto)
            cardView = view.findViewById(R.id.card_view)
            createdDate = view.findViewById(R.id.created_date)
            checkBox = view.findViewById(R.id.checkbox)
        }
    }

    var videoRequestHandler: VideoRequestHandler? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
        return viewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.videolist_layout,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return videoList.size
    }

    private var CurrentPosition = 0
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: viewHolder, @SuppressLint("RecyclerView") position: Int) {
        // Rows are recycled, so visibility is set on every bind and the checked state is restored
        // from the model.
        if (!savedVideoActivity.is_in_contextual_mode) {
            holder.checkBox.visibility = View.GONE
        } else {
            holder.checkBox.visibility = View.VISIBLE
            holder.checkBox.isChecked = videoList[position].is_selected
        }
        // Created on the first bind with the application context and kept in the companion for
        // later adapters.
        if (picasso == null) {
            videoRequestHandler = VideoRequestHandler()
            picasso = Picasso.Builder(context.applicationContext)
                .addRequestHandler(videoRequestHandler!!)
                .build()
        }
        picasso!!
            .load(
                VideoRequestHandler.SCHEME_VIDEO + ":" + videoList[position].video_path
            )
            .placeholder(R.drawable.loading)
            .into(holder.ivPhoto)
        holder.createdDate.text = "Created Date : " + videoList[position].video_created_date
        holder.cardView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // In contextual mode a card tap does nothing, and selection goes through the
                // checkbox instead.
                if (!savedVideoActivity.is_in_contextual_mode) {
                    CurrentPosition = position
                    val intent = Intent(context, DisplayActivity::class.java)
                    intent.putExtra("video_path", videoList[position].video_path)
                    context.startActivity(intent)
                }
            }
        })
        // A long press on any card calls the activity's onLongClick, which turns contextual mode
        // on.
        holder.cardView.setOnLongClickListener(savedVideoActivity)
        holder.checkBox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Passes the position captured at this bind, which indexes the same list the
                // activity toggles.
                savedVideoActivity.prepareSelection(v, position)
            }
        })
    }

    companion object {
        /**
         * One Picasso, with its threads and caches, serves every row of every gallery screen.
         */
        private var picasso: Picasso? = null
    }
}
