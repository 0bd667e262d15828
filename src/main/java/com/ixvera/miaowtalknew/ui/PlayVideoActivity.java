/*
 * Plays one video whose path arrives in the "videourl" intent extra. The path is set on creation,
 * but playback starts only when the button is tapped. The activity's base context is wrapped
 * through MultiLanguage.setLocal, and applyOverrideConfiguration keeps that context's
 * configuration.
 */
package com.ixvera.miaowtalknew.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvera.miaowtalknew.R;
import com.github.jokar.multilanguages.library.MultiLanguage;

public class PlayVideoActivity extends AppCompatActivity {

    private VideoView videoView;
    private String videourl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        Button btn = (Button)findViewById(R.id.btn);
        videoView = (VideoView)findViewById(R.id.video_view);

        // getStringExtra returns null when the extra is missing, and that null replaces the empty
        // default.
        videourl = getIntent().getStringExtra("videourl");

        videoView.setVideoPath(videourl);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap calls start on the path that was set once in onCreate.
                videoView.start();
            }
        });
    }

    public static void start(Context context, String videourl) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("videourl", videourl);
        context.startActivity(intent);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // A non-null override is overwritten with the base context's resource configuration before
        // it is applied, so values from the wrapped base context win over the ones passed in; a
        // null override is passed through unchanged.
        if (overrideConfiguration != null) {
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguage.setLocal(newBase));
    }
}
