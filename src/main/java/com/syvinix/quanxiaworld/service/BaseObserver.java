/*
 * Base class for observers of the API chains. It remembers the subscription, turns errors into a
 * toast, updates or closes an optional loading dialog when the request ends, and then disposes.
 * Subclasses override onNext for data and may call setLoading before the response arrives; the
 * toast hints come from the constructor. Both terminal callbacks end by disposing, so each
 * observer instance serves one request.
 */
package com.syvinix.quanxiaworld.service;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

import retrofit2.HttpException;

public abstract class BaseObserver<T> implements Observer<T> {

    private Disposable disposable;
    private String loadingSuccessHint;  // success hint on LoadingDialog
    private String loadingFailHint;  // failed hint on LoadingDialog
    private String toastSuccessHint;  // success hint on Toast
    private String toastErrHint;  // failed hint on Toast

    protected LoadingDialog loadingDialog;
    /**
     * Protected so subclasses can read the prefix chosen in onError. It keeps its previous value,
     * empty at first, when an error matches none of the branches.
     */
    protected String errMsg = "";

    public BaseObserver() {
    }

    public BaseObserver(String toastSuccessHint, String toastErrHint) {
        this.toastSuccessHint = toastSuccessHint;
        this.toastErrHint = toastErrHint;
    }

    // use LoadingDialog, only display loading hint
    protected void setLoading(Context context, String loadingHint) {
        setLoading(context, loadingHint, null, null);
    }

    // use LoadingDialog
    protected void setLoading(Context context, String loadingHint, String loadingSuccessHint, String loadingFailHint) {
        this.loadingSuccessHint = loadingSuccessHint;
        this.loadingFailHint = loadingFailHint;

        loadingDialog = new LoadingDialog(context);
        loadingDialog.setLoadingText(loadingHint)
                .setFailedText(loadingFailHint)
                .setSuccessText(loadingSuccessHint)
                .setLoadStyle(1)
                .closeFailedAnim()
                .closeSuccessAnim()
                .setShowTime(600)
                .show();
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.e("Observer.java", e.getMessage() + " " + toastErrHint);
        // Connectivity is checked first, so while offline every error gets the offline prefix
        // whatever its type. When online, an APIException contributes its own message.
        if (!NetworkUtils.isConnected()) {
            errMsg = "\u7f51\u7edc\u8fde\u63a5\u51fa\u9519,";
        } else if (e instanceof APIException) {
            errMsg = e.getMessage() + ", ";
        } else if (e instanceof HttpException) {
            errMsg = "\u7f51\u7edc\u8bf7\u6c42\u51fa\u9519,";
        } else if (e instanceof IOException) {
            errMsg = "\u7f51\u7edc\u51fa\u9519,";
        }
        // No error toast is shown without an error hint, even when errMsg was set.
        if (!TextUtils.isEmpty(toastErrHint)) {
            ToastUtils.showShort(errMsg + toastErrHint);
        }
        if (loadingDialog != null) {
            if (!TextUtils.isEmpty(loadingFailHint)) {
                loadingDialog.loadFailed();
            } else {
                loadingDialog.close();
            }
        }
        disposeIt();
    }

    @Override
    public void onComplete() {
        if (!TextUtils.isEmpty(toastSuccessHint)) {
            ToastUtils.showShort(toastSuccessHint);
        }
        if (loadingDialog != null) {
            if (!TextUtils.isEmpty(loadingSuccessHint)) {
                loadingDialog.loadSuccess();
            } else {
                loadingDialog.close();
            }
        }
        disposeIt();
    }

    /**
     * Nulling the field after disposal makes a later call fall through the null check without
     * disposing again.
     */
    private void disposeIt() {
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

}
