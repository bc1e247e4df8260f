/*
 * Centres the first and last items of a linear RecyclerView list by reporting equal left and right
 * padding: half the parent width minus half the item width.
 */
package com.example.scrabal_app.MyUtills;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CustomLayoutManager extends LinearLayoutManager {
    private int mParentWidth;
    private int mItemWidth;

    public CustomLayoutManager(Context context, int parentWidth, int itemWidth) {
        super(context);
        mParentWidth = parentWidth;
        Log.d("TTTP",""+itemWidth);
        Log.d("TTTV",""+mParentWidth);

        mItemWidth = itemWidth;
    }

    @Override
    public int getPaddingLeft() {
        Log.d("TTT",""+ Math.round(mParentWidth / 2f - mItemWidth / 2f));

        // Example: a parent of 1080 and an item of 200 give round(540 - 100) = 440 pixels on each
        // side, which leaves a 200-wide item centred in the parent.
        return (Math.round((mParentWidth / 2f) - (mItemWidth / 2f)));
    }

    @Override
    public int getPaddingRight() {
        return getPaddingLeft();
    }
}
