/*
 * Lists MusicInfo tracks with title, formatted duration, and a play or stop icon chosen from each
 * item's play flag. A row tap passes the position and item to the single OnItemClickListener,
 * which may change play flags. The adapter then redraws every row so the icons follow those flags.
 * updateData keeps the caller's list by reference, so later changes to that list appear on the
 * next refresh.
 */
package com.ixvera.miaowtalknew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.data.MusicInfo;
import com.ixvera.miaowtalknew.utils.TimeUtils;

import java.util.List;

/**
 * 本地音乐列表：名称、时长和播放状态；点击一项交给监听处理（播放或停止）.
 */
public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicHolder> {

    private final LayoutInflater mInflater;
    /**
     * getItemCount treats null as an empty list; clearPlayState and binding need a non-null list.
     */
    private List<MusicInfo> mData;
    private OnItemClickListener mOnItemClickListener;

    public MusicListAdapter(Context context, List<MusicInfo> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * 换成新数据并刷新
     */
    public void updateData(List<MusicInfo> data) {
        mData = data;
        // A full refresh, since the new list can differ in length and order.
        notifyDataSetChanged();
    }

    /**
     * 所有音乐置为未播放并刷新
     */
    public void clearPlayState() {
        // Only the flags change, not the list, so one refresh redraws every icon as play.
        for (MusicInfo music : mData) {
            music.setPlay(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicHolder(mInflater.inflate(R.layout.item_music_list, parent, false));
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {
        final MusicInfo music = mData.get(position);
        holder.tvTitle.setText(music.getTitle());
        // Duration is in milliseconds and formatted for display by TimeUtils.
        holder.tvDuration.setText(TimeUtils.generateTime(music.getDuration()));
        // 播放中显示停止按钮，否则显示播放按钮
        holder.ivPlay.setImageResource(music.isPlay() ? R.drawable.icon_stop_music : R.drawable.icon_play_music);
        // A new listener is set on each bind, so a recycled row never keeps the click handler of
        // the item it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, because rows can move
                // after binding. NO_POSITION means the row is being removed or its position isn't
                // known yet, so the click is ignored.
                int pos = holder.getAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(pos, mData.get(pos));
                    // 监听中播放或停止后，刷新各项的播放状态
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 when no list has been given.
        return mData == null ? 0 : mData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int pos, MusicInfo musicInfo);
    }

    public static class MusicHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvDuration;
        final ImageView ivPlay;

        /**
         * The three views are looked up once per holder, not on every bind.
         */
        MusicHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_music_title);
            tvDuration = view.findViewById(R.id.tv_music_duration);
            ivPlay = view.findViewById(R.id.iv_music_play);
        }
    }
}
