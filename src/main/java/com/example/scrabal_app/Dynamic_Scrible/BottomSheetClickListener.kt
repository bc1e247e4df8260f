/*
 * Toggles the activity's bottom sheet on each click and reshapes the gif_rv list to match:
 * collapsing gives a single horizontal row and expanding gives a four-column grid. The clicked
 * view's rotation switches between 180 and 360 degrees to follow the state.
 */
package com.example.scrabal_app.Dynamic_Scrible

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.scrabal_app.R
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetClickListener(private val activity: Dynamic_scrible_Activity):View.OnClickListener {
    override fun onClick(v: View?) {
        // Only STATE_EXPANDED collapses the sheet; every other state, such as collapsed, dragging,
        // settling or hidden, takes the expand branch.
        if(activity.bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED){
            activity.bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            val mLayoutManager =  LinearLayoutManager(activity.applicationContext, LinearLayoutManager.HORIZONTAL, false)
            var recyclerView  = activity.findViewById<RecyclerView>(R.id.gif_rv)
            recyclerView!!.layoutManager  = mLayoutManager
            // The adapter is told to rebind all items after the layout manager is swapped.
            activity.gifsAdapter.notifyDataSetChanged()
            v!!.rotation = 180f

        }else{
            activity.bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            var recyclerView  = activity.findViewById<RecyclerView>(R.id.gif_rv)
            recyclerView!!.layoutManager  = GridLayoutManager(activity, 4)
            activity.gifsAdapter.notifyDataSetChanged()
            v!!.rotation=360f

        }
    }
}
