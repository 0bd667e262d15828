package com.ixvera.miaowtalknew.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.meicam.sdk.NvsTimeline;

/**
 * Shooting screen variant that passes finished recordings on to the editor.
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
    }

    @Override
    public void mCompileCatPersonVideo(String sTemp,String videoPath,String videoJson,String personJson) {
        Log.i("videoshoot","catVideoPath : "+sTemp);
        Log.i("videoshoot","personVideoPath : "+videoPath);
        Log.i("videoshoot","catVideoJson : "+videoJson);
        Log.i("videoshoot","personVideoJson : "+personJson);
        // The editor receives sTemp as the cat video path, videoPath as the person video path,
        // then both JSON strings, in that order.
        VideoEditActivity.start(mContext,sTemp,videoPath,videoJson,personJson);
    }
}
