package com.ixvera.miaowtalknew.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import com.ixvera.miaowtalknew.MyApplication;
import com.ixvera.miaowtalknew.widget.WornPopup;
import com.meicam.sdk.NvsTimeline;

/**
 * Shooting screen variant that passes finished recordings on to the editor. As the launcher it
 * shows the terms popup at start until the user has agreed.
 */
public class VideoShooting2Activity extends VideoShootingCatActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context,VideoShooting2Activity.class));
    }

    /**
     * No action is taken when the timeline compile finishes.
     */
    @Override
    public void mCompileFinished(NvsTimeline nvsTimeline) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MyApplication.mPreferenceProvider.isAgreed()) {
            // Posted, so the popup is shown once the window is attached and can hold it.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    showWornPopup();
                }
            });
        }
    }

    /**
     * 同意 remembers the consent, so the popup is not shown again; 不同意 closes the app.
     */
    private void showWornPopup() {
        WornPopup popup = new WornPopup(this, new WornPopup.OnWornCallback() {
            @Override
            public void cancel() {
                finish();
            }

            @Override
            public void submit() {
                MyApplication.mPreferenceProvider.setAgreed(true);
            }
        });
        popup.setTitle();
        popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void mCompileCatPersonVideo(String catVideoPath,String personVideoPath,String catMouthPath,String personMouthPath) {
        Log.i("videoshoot","catVideoPath : "+catVideoPath);
        Log.i("videoshoot","personVideoPath : "+personVideoPath);
        Log.i("videoshoot","catVideoJson : "+catMouthPath);
        Log.i("videoshoot","personVideoJson : "+personMouthPath);
        // The editor receives both video paths, then both mouth file paths, in that order.
        VideoEditActivity.start(mContext,catVideoPath,personVideoPath,catMouthPath,personMouthPath);
    }
}
