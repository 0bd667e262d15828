/*
 * Binds a list of FilterBean items to grid cells showing an image and a name. The base adapter
 * supplies the inflater, getItem and the shared click listener. Its create and bind hooks produce
 * and fill VideoHolder instances.
 */
package com.ixvera.miaowtalknew.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.data.FilterBean;

public class FilterAdapter extends AFinalRecyclerViewAdapter<FilterBean> {
    public FilterAdapter(Activity context) {
        super(context);
    }


    @Override
    protected BaseRecyclerViewHolder onCreateCustomerViewHolder(ViewGroup parent, int viewType) {
        // The false argument sizes the view from the parent's layout parameters without attaching
        // it yet, because RecyclerView attaches it.
        return new VideoHolder(m_Inflater.inflate(R.layout.item_filter_layout, parent, false));
    }

    @Override
    protected void onBindCustomerViewHolder(BaseRecyclerViewHolder holder, int position) {
        ((VideoHolder) holder).setData(position, getItem(position));
    }


    public class VideoHolder extends BaseRecyclerViewHolder {

        ImageView ivImage;
        TextView tvName;
        LinearLayout llFilter;

        public VideoHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.iv_image);
            tvName = view.findViewById(R.id.tv_name);
            llFilter = view.findViewById(R.id.ll_filter);
        }
        /**
         * The click handler is replaced on each bind, so a recycled holder reports the position
         * and item from its latest bind. With no listener set, taps are ignored.
         */
        public void setData(int position, FilterBean item) {
            ivImage.setImageResource(item.getImage());
            tvName.setText(item.getName());
            llFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position, item);
                    }
                }
            });
        }
    }
}
