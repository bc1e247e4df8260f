/*
 * Fills frames_lsit rows from a list of image URI strings, and labels each row with its 1-based
 * index. Tapping an image passes that string and its index to SelectedFrame on the hosting
 * activity. The cast requires mcontext to be a ScribalActivity; any other context throws
 * ClassCastException on the first tap.
 */
package com.example.scrabal_app.Scribbl.Adopterr

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.scrabal_app.R
import com.example.scrabal_app.Scribbl.ScribalActivity

class ImageAdopter(val mcontext: Context, val frameList: ArrayList<String>):
    RecyclerView.Adapter<ImageAdopter.viewHolder>() {
    class viewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
       val image=itemView.findViewById<ImageView>(R.id.imgggg)
        val text=itemView.findViewById<TextView>(R.id.txt)
}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
        return viewHolder(LayoutInflater.from(parent.context).
        inflate(R.layout.frames_lsit,parent,false))
    }

    override fun getItemCount(): Int {
        return frameList.size
    }

    override fun onBindViewHolder(holder: viewHolder, position: Int) {
        holder.image.setImageURI(Uri.parse(frameList[position]))
        // Numbering starts at 1, so position 0 shows "1" and position 4 shows "5".
        holder.text.text = (position + 1).toString()
        // The listener captures the position of this bind, so it stays right only while the list
        // is not reordered without a rebind.
        holder.image.setOnClickListener {
            (mcontext as ScribalActivity).SelectedFrame(frameList[position],position)
        }

    }

}
