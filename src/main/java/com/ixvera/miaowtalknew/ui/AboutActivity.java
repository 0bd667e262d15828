/*
 * Screen whose back control closes it and whose initData fills the version text from the installed
 * package's versionName.
 */
package com.ixvera.miaowtalknew.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.ixvera.miaowtalknew.R;

/**
 * 关于我们: the app name and its version.
 */
public class AboutActivity extends MultiActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Stays empty when the package lookup fails, so the version line is still formatted, just
        // with an empty value.
        String version = "";
        try {
            // Flags 0 ask for no extra package data; only versionName is read.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.ui_version, version));
    }
}
