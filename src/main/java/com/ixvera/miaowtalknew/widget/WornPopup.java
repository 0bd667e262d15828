/*
 * Full-screen popup showing a title and two buttons. Cancel and submit both close the popup and
 * then report to an optional OnWornCallback. After the title text is set, setTitle turns its two
 * bracketed markers into red links that open PrivacyActivity in privacy or agreement mode. getRule
 * and getUserRule each show a loading dialog and POST to a rule endpoint. On success they open
 * NormalWebViewActivity with the returned text as HTML content.
 */
package com.ixvera.miaowtalknew.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvera.commoncore.utils.ScreenUtils;
import com.ixvera.commoncore.utils.StyledDialogUtils;
import com.ixvera.commoncore.utils.ToastUtils;
import com.ixvera.miaowtalknew.MyApplication;
import com.ixvera.miaowtalknew.R;
import com.ixvera.miaowtalknew.api.NetUrlUtils;
import com.ixvera.miaowtalknew.http.BaseCallBack;
import com.ixvera.miaowtalknew.http.BaseOkHttpClient;
import com.ixvera.miaowtalknew.ui.NormalWebViewActivity;
import com.ixvera.miaowtalknew.ui.PrivacyActivity;

import java.io.IOException;

import okhttp3.Call;

public class WornPopup extends PopupWindow {

    private Activity mContext;
    private View view;
    TextView tvTitle;
    TextView tvCancel;
    TextView tvSubmit;
    /**
     * May be null; the buttons then only dismiss the popup.
     */
    private OnWornCallback mOnWornCallback;

    public interface OnWornCallback {
        void cancel();

        void submit();
    }

    /**
     * init runs here, so the three TextViews exist before setButton or setTitle can be called.
     */
    public WornPopup(Activity mContext, OnWornCallback onWornCallback) {
        super(mContext);
        this.mContext = mContext;
        this.mOnWornCallback = onWornCallback;
        init();
    }

    /**
     * Inflates the layout with no parent and wires both buttons before installing it as the popup
     * content.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.pop_worn, null);
        tvTitle = view.findViewById(R.id.tv_title);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvSubmit = view.findViewById(R.id.tv_submit);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss first, then notify, so the callback runs after the popup is
                // closed.
                dismiss();
                if (mOnWornCallback != null) {
                    mOnWornCallback.cancel();
                }
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnWornCallback != null) {
                    mOnWornCallback.submit();
                }
            }
        });
        this.setContentView(view);
        // With clipping off, the window may extend past the screen bounds, which the oversized
        // height below relies on.
        this.setClippingEnabled(false);
        this.setAnimationStyle(R.style.AppTheme);
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        // Sums screen, status-bar and navigation-bar heights so the popup's backdrop can cover the
        // system bars as well.
        this.setHeight(ScreenUtils.getScreenHeight(mContext) + ScreenUtils.getStatusHeight(mContext) +  ScreenUtils.getNavigationBarHeight(mContext));
        // A focusable popup receives key events. Together with the background drawable set next,
        // the back key can dismiss it.
        this.setFocusable(true);
        // A transparent background, so only the inflated layout is visible.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // consumes all touches on the popup background
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = v.findViewById(R.id.llyt_pop).getTop();
                int height_btm = v.findViewById(R.id.llyt_pop)
                        .getBottom();
                int y = (int) event.getY();
                event.getAction();
                return true;
            }
        });
    }

    /**
     * Changes only the button labels; the click actions stay the cancel and submit callbacks.
     */
    public void setButton(String cancel, String submit){
        tvCancel.setText(cancel);
        tvSubmit.setText(submit);
    }

    /**
     * Makes the two bracketed titles in the current title text clickable, so that text must
     * already be set and contain both. Each marker is six characters including its brackets, hence
     * the + 6. The spans are exclusive at both ends, so text typed at either edge is not linked.
     */
    public void setTitle() {

        String btnTitle = tvTitle.getText().toString();
        SpannableString spanableInfo = new SpannableString(btnTitle);
        MyClickText clickPrivacy = new MyClickText(mContext, 0);
        MyClickText clickAgreement = new MyClickText(mContext, 1);
        spanableInfo.setSpan(clickPrivacy, btnTitle.indexOf("《隐私政策》"),
                btnTitle.indexOf("《隐私政策》") + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(clickAgreement, btnTitle.indexOf("《用户协议》"),
                btnTitle.indexOf("《用户协议》") + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTitle.setText(spanableInfo);
        // A transparent highlight stops the link from showing a coloured block while pressed.
        tvTitle.setHighlightColor(mContext.getResources().getColor(R.color.transparent));
        // ClickableSpan.onClick only fires when the TextView uses a link-aware movement method
        // like this one.
        tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Link span for setTitle: type 0 opens the privacy page, and any other value opens the
     * agreement page.
     */
    private class MyClickText extends ClickableSpan {
        private Context context;
        private int type = 0;

        public MyClickText(Activity context, int type) {
            this.context = context;
            this.type = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The base call applies the default link colour and underline; the next two lines
            // override both.
            super.updateDrawState(ds);
            ds.setColor(Color.RED);
            ds.setUnderlineText(false); //去掉下划线
        }

        @Override
        public void onClick(View widget) {
            if (type == 0) {
                // Starts the activity from the popup's own Activity, not from the span's stored
                // context.
                PrivacyActivity.start(mContext, PrivacyActivity.TYPE_PRIVACY);
            } else {
                PrivacyActivity.start(mContext, PrivacyActivity.TYPE_AGREEMENT);
            }
        }
    }

    /**
     * Every outcome dismisses the loading dialog opened here, so a failed request never leaves it
     * showing.
     */
    private void getRule() {
        StyledDialogUtils.getInstance().loading(mContext);
        BaseOkHttpClient.newBuilder()
                .url(NetUrlUtils.RULE)
                .post().json()
                .build()
                .enqueue(mContext, new BaseCallBack<String>() {

                    @Override
                    public void onSuccess(String data) {
                        StyledDialogUtils.getInstance().dismissLoading();
                        Bundle bundle = new Bundle();
                        // Appending "" turns a null response into the text "null" rather than
                        // storing null.
                        bundle.putString("url", data + "");
                        bundle.putString("title", "隐私协议");
                        // The isHtmlText flag tells the web view to treat the "url" value as HTML
                        // markup rather than an address.
                        bundle.putBoolean("isHtmlText", true);
                        MyApplication.openActivity(mContext, NormalWebViewActivity.class, bundle);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        StyledDialogUtils.getInstance().dismissLoading();
                        ToastUtils.show(mContext, msg);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        StyledDialogUtils.getInstance().dismissLoading();
                        // Transport failures show a fixed message, while onError shows the
                        // server's own message.
                        ToastUtils.show(mContext, "网络异常");
                    }
                });
    }

    /**
     * Works like getRule but posts to USER_RULE and gives the page a different title.
     */
    private void getUserRule() {
        StyledDialogUtils.getInstance().loading(mContext);
        BaseOkHttpClient.newBuilder()
                .url(NetUrlUtils.USER_RULE)
                .post().json()
                .build()
                .enqueue(mContext, new BaseCallBack<String>() {

                    @Override
                    public void onSuccess(String data) {
                        StyledDialogUtils.getInstance().dismissLoading();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", data + "");
                        bundle.putString("title", "用户协议");
                        bundle.putBoolean("isHtmlText", true);
                        MyApplication.openActivity(mContext, NormalWebViewActivity.class, bundle);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        StyledDialogUtils.getInstance().dismissLoading();
                        ToastUtils.show(mContext, msg);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        StyledDialogUtils.getInstance().dismissLoading();
                        ToastUtils.show(mContext, "网络异常");
                    }
                });
    }
}
