/*
 * Shows videos as square tiles with a cover image, a duration, a size in MB and a download-state
 * icon. Tile size is worked out on each bind from the screen width so that three tiles fit across.
 * Taps go to the base adapter's shared item-click listener.
 */
package com.ixvera.miaowtalknew.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvera.commoncore.utils.DensityUtil;
import com.ixvera.commoncore.utils.ImageUtils;
import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.data.VideoBean;
import com.ixvera.miaowtalknew.utils.FileSizeUtils;

public class VideoAdapter extends AFinalRecyclerViewAdapter<VideoBean> {
    public VideoAdapter(Activity context) {
        super(context);
    }


    @Override
    protected BaseRecyclerViewHolder onCreateCustomerViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(m_Inflater.inflate(R.layout.item_video_layout, parent, false));
    }

    @Override
    protected void onBindCustomerViewHolder(BaseRecyclerViewHolder holder, int position) {
        ((VideoHolder) holder).setData(position, getItem(position));
    }


    public class VideoHolder extends BaseRecyclerViewHolder {

        RelativeLayout rlRoot;
        ImageView ivCover;
        TextView tvTime;
        TextView tvSize;
        ImageView ivFlag;

        public VideoHolder(View view) {
            super(view);

            rlRoot = view.findViewById(R.id.rl_root);
            ivCover = view.findViewById(R.id.iv_cover);
            tvTime = view.findViewById(R.id.tv_time);
            tvSize = view.findViewById(R.id.tv_size);
            ivFlag = view.findViewById(R.id.iv_flag);
        }

        public void setData(int position, VideoBean item) {
            // The cast holds only while rlRoot's parent is a RelativeLayout, because a view's
            // layout params take their type from its parent.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlRoot.getLayoutParams();
            // Subtracts 42dp from the screen width and divides by three, with integer division
            // dropping any remainder. For example, a 1080px screen at density 3 gives (1080 - 126)
            // / 3 = 318px per side.
            int width = (DensityUtil.getScreenWidth(m_Activity) - DensityUtil.dip2px(m_Activity, 42)) / 3;
            layoutParams.width = width;
            layoutParams.height = width;

            // The params object was changed in place, so it is set again to make the view lay out
            // with the new size.
            rlRoot.setLayoutParams(layoutParams);

            ImageUtils.getPic(item.getImgurl(), ivCover, m_Activity);
            tvTime.setText(item.getVideoTime());
            tvSize.setText(FileSizeUtils.byteToMB(item.getVideoSize()));

            rlRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener != null){
                        mOnItemClickListener.onItemClick(v,position,item);
                    }
                }
            });

            // icon_pause is shown when isDownload() is true and icon_down otherwise, and both
            // branches reset the image for recycled tiles.
            if (item.isDownload()) {
                ivFlag.setImageResource(R.drawable.icon_pause);
            } else {
                ivFlag.setImageResource(R.drawable.icon_down);
            }

        }
    }
}
