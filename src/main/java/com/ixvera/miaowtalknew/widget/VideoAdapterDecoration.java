/*
 * Spaces the items of a three-column RecyclerView grid: 14dp on the outer edges and 7dp on each
 * side of an inner gap, so every column gap totals 14dp. Each item also gets 14dp above it and
 * nothing below.
 */
package com.ixvera.miaowtalknew.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvera.commoncore.utils.DensityUtil;

public class VideoAdapterDecoration extends RecyclerView.ItemDecoration {

    Activity mActivity;

    public VideoAdapterDecoration(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // The base class zeroes outRect, so an item whose position matches none of the cases
        // below, such as NO_POSITION (-1, which gives -1 % 3 = -1), keeps no offsets.
        super.getItemOffsets(outRect, view, parent, state);
        // column index in a three-column grid
        int position = parent.getChildLayoutPosition(view) % 3;
        // Position 4 gives 4 % 3 = 1, the middle column, which takes 7dp on both sides.
        if (position == 0) {
            outRect.set(DensityUtil.dip2px(mActivity, 14), DensityUtil.dip2px(mActivity, 14), DensityUtil.dip2px(mActivity, 7), 0);
        }

        if (position == 1) {
            outRect.set(DensityUtil.dip2px(mActivity, 7), DensityUtil.dip2px(mActivity, 14), DensityUtil.dip2px(mActivity, 7), 0);
        }

        if (position == 2) {
            outRect.set(DensityUtil.dip2px(mActivity, 7), DensityUtil.dip2px(mActivity, 14), DensityUtil.dip2px(mActivity, 14), 0);
        }

    }

}
