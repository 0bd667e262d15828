/*
 * Lists music tracks with a name, a formatted duration and a play/pause icon. Each MusicBean
 * carries its own MediaPlayer, and the icon reflects whether that player is playing at the moment
 * of binding. It does not change by itself when playback starts or stops. The click handler must
 * trigger a rebind for the icon to update.
 */
package com.ixvera.miaowtalknew.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.data.MusicBean;
import com.ixvera.miaowtalknew.utils.TimeUtils;

public class MusicAdapter extends AFinalRecyclerViewAdapter<MusicBean> {
    public MusicAdapter(Context context) {
        super(context);
    }


    @Override
    protected BaseRecyclerViewHolder onCreateCustomerViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(m_Inflater.inflate(R.layout.item_music_layout, parent, false));
    }

    @Override
    protected void onBindCustomerViewHolder(BaseRecyclerViewHolder holder, int position) {
        ((VideoHolder) holder).setData(position, getItem(position));
    }


    public class VideoHolder extends BaseRecyclerViewHolder {

        TextView tvMusicName;
        TextView tvMusicTime;
        ImageView ivPlayPause;

        public VideoHolder(View view) {
            super(view);

            tvMusicName = view.findViewById(R.id.tv_music_name);
            tvMusicTime = view.findViewById(R.id.tv_music_time);
            ivPlayPause = view.findViewById(R.id.iv_play_pause);
        }

        public void setData(int position, MusicBean item) {
            tvMusicName.setText(item.getName());
            // TimeUtils.generateTime turns the stored time value into display text.
            tvMusicTime.setText(TimeUtils.generateTime(item.getTime()));

            // getMediaPlayer() must return a non-null player at bind time, or this call throws. A
            // playing track shows icon_play_music, and any other state shows icon_stop_music.
            if(item.getMediaPlayer().isPlaying()){
                ivPlayPause.setImageResource(R.drawable.icon_play_music);
            }else {
                ivPlayPause.setImageResource(R.drawable.icon_stop_music);
            }
            // Only the icon is clickable, not the whole row, and the listener gets the position
            // captured at this bind.
            ivPlayPause.setOnClickListener(new View.OnClickListener() {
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
