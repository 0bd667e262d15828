/*
 * Observer base that opens the shared loading dialog on subscription and closes it before passing
 * each item, error or completion on to RxBaseObserver, so subclass callbacks run with the dialog
 * already gone; with showDialog false it acts as a plain RxBaseObserver.
 */
package com.ixvera.miaowtalknew.repository.observer;

import android.app.Activity;

import com.ixvera.commoncore.utils.StyledDialogUtils;

import io.reactivex.disposables.Disposable;

/**
 * An RxBaseObserver that shows the loading dialog from subscription until the request ends,
 * when showDialog is true.
 */
public abstract class RxProgressDialogObserver<T> extends RxBaseObserver<T> {

    private final Activity activity;
    private final boolean showDialog;

    public RxProgressDialogObserver(Activity activity, boolean showDialog) {
        this.activity = activity;
        this.showDialog = showDialog;
    }

    @Override
    public void onSubscribe(Disposable d) {
        super.onSubscribe(d);
        if (showDialog) {
            StyledDialogUtils.getInstance().loading(activity);
        }
    }

    @Override
    public void onNext(T t) {
        // The dialog is closed on the first item as well as on the terminal event, so for one
        // request dismissLoading can be called twice.
        dismiss();
        super.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        dismiss();
        super.onError(e);
    }

    @Override
    public void onComplete() {
        dismiss();
        super.onComplete();
    }

    private void dismiss() {
        if (showDialog) {
            StyledDialogUtils.getInstance().dismissLoading();
        }
    }
}
