/*
 * Shows a list of languages in which each row has a name and a selection marker. Selection state
 * lives in each LanguageBean, so the adapter only mirrors isSelect(). Updating which item is
 * selected and refreshing the list are left to whoever handles the shared item-click listener.
 */
package com.ixvera.miaowtalknew.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.data.LanguageBean;

public class LanguageAdapter extends AFinalRecyclerViewAdapter<LanguageBean> {
    public LanguageAdapter(Context context) {
        super(context);
    }


    @Override
    protected BaseRecyclerViewHolder onCreateCustomerViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(m_Inflater.inflate(R.layout.item_language_layout, parent, false));
    }

    @Override
    protected void onBindCustomerViewHolder(BaseRecyclerViewHolder holder, int position) {
        ((VideoHolder) holder).setData(position, getItem(position));
    }


    public class VideoHolder extends BaseRecyclerViewHolder {

        TextView tvLanguage;
        TextView tvSelectFlag;
        RelativeLayout rlRoot;

        public VideoHolder(View view) {
            super(view);
            tvLanguage = view.findViewById(R.id.tv_language);
            tvSelectFlag = view.findViewById(R.id.tv_select_flag);
            rlRoot = view.findViewById(R.id.rl_root);
        }


        public void setData(int position, LanguageBean item) {
            tvLanguage.setText(item.getLanguageName());

            // Both branches set a background, so a recycled row never keeps the previous item's
            // marker.
            if(item.isSelect()){
                tvSelectFlag.setBackgroundResource(R.drawable.shape_language_select);
            }else {
                tvSelectFlag.setBackgroundResource(R.drawable.shape_language_no_select);
            }

            // The whole row is the tap target, and the listener receives the position captured at
            // this bind.
            rlRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener != null){
                        mOnItemClickListener.onItemClick(v,position,item);
                    }
                }
            });

        }
    }
}
