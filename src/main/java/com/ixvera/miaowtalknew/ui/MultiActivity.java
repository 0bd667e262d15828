/*
 * BaseActivity subclass whose only added behavior is wrapping the base context through
 * MultiLanguage.setLocal before attachment, so resources resolve in the language MultiLanguage
 * selects.
 */
package com.ixvera.miaowtalknew.ui;

import android.content.Context;
import android.os.Bundle;

import com.ixvera.miaowtalknew.base.BaseActivity;
import com.github.jokar.multilanguages.library.MultiLanguage;

/**
 * 支持多语言切换的基Activity
 */
public abstract class MultiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguage.setLocal(newBase));
    }
}
