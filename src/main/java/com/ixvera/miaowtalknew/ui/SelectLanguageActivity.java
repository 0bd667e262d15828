/*
 * Shows a two-entry language list (Chinese, English) and, on a tap, saves the choice and
 * relaunches the task at VideoShooting2Activity. initView creates the adapter and the click
 * handlers; initData then fills the list and builds the progress dialog, and filling the list
 * needs the adapter created by initView. A tap marks the chosen row, shows the dialog, stores the
 * index through LocalManageUtil and restarts.
 */
package com.ixvera.miaowtalknew.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.adapter.AFinalRecyclerViewAdapter;
import com.ixvera.miaowtalknew.adapter.LanguageAdapter;
import com.ixvera.miaowtalknew.data.LanguageBean;
import com.ixvera.miaowtalknew.utils.LocalManageUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectLanguageActivity extends MultiActivity {

    private RecyclerView rvLanguage;
    private List<LanguageBean> languageList=new ArrayList<>();
    private LanguageAdapter languageAdapter;
    ProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_language;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        initLanguageData();
        initCompileDialog();
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, but any key event while it shows
     * finishes the activity. Returning false leaves the key to the dialog's default handling.
     */
    private void initCompileDialog() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                mContext.finish();
                return false;
            }
        });

    }

    /**
     * List order defines the stored index: 0 is the Chinese entry and 1 is the English one. The
     * saved index from getSelectLanguageIndex must be 0 or 1, or get throws
     * IndexOutOfBoundsException.
     */
    private void initLanguageData() {
        LanguageBean language1 = new LanguageBean();
        language1.setLanguageName(getResources().getString(R.string.language_cn));
        LanguageBean language2 = new LanguageBean();
        language2.setLanguageName(getResources().getString(R.string.language_en));
        languageList.add(language1);
        languageList.add(language2);
        languageList.get(LocalManageUtil.getSelectLanguageIndex(mContext)).setSelect(true);

        // languageAdapter is created in initView; this call depends on it already existing.
        languageAdapter.appendToList(languageList);
        languageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        ImageView ivBack=(ImageView)findViewById(R.id.iv_back);
        rvLanguage=(RecyclerView)findViewById(R.id.rv_language);
        rvLanguage.setLayoutManager(new LinearLayoutManager(mContext));
        languageAdapter=new LanguageAdapter(mContext);
        languageAdapter.setOnItemClickListener(new AFinalRecyclerViewAdapter.OnItemClickListener<LanguageBean>() {
            @Override
            public void onItemClick(View view, int position, LanguageBean itemData) {
                // The guard avoids calling show on a dialog that is already visible, and skips it
                // entirely if initData has not built the dialog yet.
                if (progressDialog != null && !progressDialog.isShowing()){
                    progressDialog.show();
                }
                selectLanguage(position);
            }

            @Override
            public void onItemLongClick(View view, int position, LanguageBean itemData) {

            }
        });
        rvLanguage.setAdapter(languageAdapter);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectLanguageActivity.this.finish();
            }
        });
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, SelectLanguageActivity.class);
        context.startActivity(starter);
    }

    /**
     * Every flag is cleared before one is set, so exactly one row stays marked. The tapped
     * position is also the index that gets saved, matching the list order built in
     * initLanguageData.
     */
    private void selectLanguage(int position) {
        for (int i = 0; i < languageList.size(); i++) {
            languageList.get(i).setSelect(false);
        }
        languageList.get(position).setSelect(true);
        languageAdapter.notifyDataSetChanged();

        LocalManageUtil.saveSelectLanguage(mContext,position);

        //重启应用
        reStart(mContext);
    }

    /**
     * Dismisses the dialog before leaving. NEW_TASK together with CLEAR_TASK finishes every
     * activity in the current task and starts VideoShooting2Activity as its new root, so all
     * screens are rebuilt after the language index is saved.
     */
    public void reStart(Context context) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        Intent intent = new Intent(context,VideoShooting2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
