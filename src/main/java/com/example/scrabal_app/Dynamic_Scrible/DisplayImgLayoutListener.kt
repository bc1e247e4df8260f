/*
 * Runs once after DisplayImg has been laid out: it records the view's measured width and height on
 * the activity and gives mContentRootView those same dimensions.
 */
package com.example.scrabal_app.Dynamic_Scrible

import android.view.ViewTreeObserver

class DisplayImgLayoutListener(private val activity: Dynamic_scrible_Activity):ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {

        // The listener unregisters itself first, so the layout it requests does not call it again.
        activity.DisplayImg.viewTreeObserver
            .removeOnGlobalLayoutListener(this)
        activity.mTemp_ImageWidth = activity.DisplayImg.getWidth();
        activity.mTemp_ImageHeight =  activity.DisplayImg.getHeight();

        // size the content root to the displayed image
        activity.mContentRootView.getLayoutParams().width = activity.mTemp_ImageWidth;
        activity.mContentRootView.getLayoutParams().height = activity.mTemp_ImageHeight;
        activity.mContentRootView.requestLayout();
    }
}
