/*
 * Shows a vertical list of music items, or a placeholder view when that list is empty. Views are
 * looked up in onCreateView and the adapter is attached in onViewCreated, both over the one
 * mMusicData list. The host pushes data in through loadAudioData. A tapped item is handed back to
 * the host SelectMusicActivity through playMusic, and clearPlayState is forwarded to the adapter.
 */
package com.ixvera.miaowtalknew.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.adapter.MusicListAdapter;
import com.ixvera.miaowtalknew.data.MusicInfo;
import com.ixvera.miaowtalknew.ui.SelectMusicActivity;

import java.util.ArrayList;
import java.util.List;

public class MyMusicFragment extends Fragment {

    private RecyclerView mMusicRv;
    /**
     * Created eagerly so that loadAudioData can fill it before the adapter exists. Those items
     * then reach the adapter when initMusicList runs, though the visibility toggles are skipped.
     */
    private List<MusicInfo> mMusicData = new ArrayList<>();
    private MusicListAdapter mAdapter;
    private View view_no_data;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_music, container, false);
        mMusicRv = mView.findViewById(R.id.music_rv);
        view_no_data = mView.findViewById(R.id.view_no_data);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initMusicList();
    }

    private void initMusicList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mMusicRv.setLayoutManager(layoutManager);
        mAdapter = new MusicListAdapter(getActivity(), mMusicData);
        mMusicRv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MusicListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, MusicInfo musicInfo) {
                // The cast assumes the host is SelectMusicActivity and throws ClassCastException
                // otherwise. The null check covers a fragment that is no longer attached.
                SelectMusicActivity parentActivity = (SelectMusicActivity) getActivity();
                if (parentActivity != null) {
                    parentActivity.playMusic(musicInfo, false);
                }
            }
        });
    }

    public void loadAudioData(List<MusicInfo> list) {
        // A null list returns early, leaving the previous items and visibility unchanged. An
        // empty one clears them and shows the no-data view.
        if (list == null) return;
        // The caller's items are copied into the fragment's own list, so later changes to the
        // caller's list do not show up here.
        mMusicData.clear();
        mMusicData.addAll(list);
        // Before onViewCreated the adapter is null, so the data is only stored and the views are
        // left alone.
        if (mAdapter != null) {
            if (mMusicData == null || mMusicData.isEmpty()) {
                view_no_data.setVisibility(View.VISIBLE);
                mMusicRv.setVisibility(View.GONE);
                return;
            }
            view_no_data.setVisibility(View.GONE);
            mMusicRv.setVisibility(View.VISIBLE);
            // The same list object the adapter was built with is passed again.
            mAdapter.updateData(mMusicData);

        }
    }

    /**
     * 清除当前播放状态
     */
    public void clearPlayState() {
        // Calls made before the view is created do nothing.
        if (mAdapter != null) {
            mAdapter.clearPlayState();
        }
    }
}
