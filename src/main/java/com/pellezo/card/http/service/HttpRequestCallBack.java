/*
 * Extends ServiceCallBack. The first getReceiver call runs onStart, which may show a progress
 * dialog, and the receiver later calls onReceiveResult on the main thread. That method turns the
 * bundle HttpServiceHelper filled into a PellezoResponse or an Exception before dispatching.
 * Subclasses override the empty handlers and, for a dialog, onCreateDialog. The dialog field is
 * shared between onStart, the cancel listener and onFinally.
 */
package com.pellezo.card.http.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;

import org.json.JSONObject;

/**
 * Callback of a server request, called on the main thread: status "0" goes to onSuccessReceive, any
 * other status to onFailureReceive, a non-200 reply to onServerError, no reply to onIoError; then
 * onFinally. With isCreateDialog the dialog of onCreateDialog shows while the request runs
 * (isCancellable: back cancels the request).
 */
public class HttpRequestCallBack extends ServiceCallBack {

    /**
     * These codes match the values HttpServiceHelper.request returns and the receiver passes on.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 1;
    public static final int RESULT_SERVER_ERROR = 2;
    public static final int RESULT_IO_ERROR = 3;
    /**
     * Bundle keys under which HttpServiceHelper.request stores the reply body or the error text.
     */
    public static final String KEY_BODY = "body";
    public static final String KEY_ERROR = "error";

    protected final Context mContext;
    private final boolean isCreateDialog;
    private final boolean isCancellable;
    private Dialog dialog;

    public HttpRequestCallBack(Context ctx, boolean isCreateDialog, boolean isCancellable) {
        this.mContext = ctx;
        this.isCreateDialog = isCreateDialog;
        this.isCancellable = isCancellable;
    }

    @Override
    protected void onStart() {
        // No dialog unless one was asked for and the context is an Activity that is not finishing.
        // In that case onFinally has nothing to dismiss.
        if (!isCreateDialog || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        dialog = onCreateDialog();
        if (dialog != null) {
            dialog.setCancelable(isCancellable);
            // Cancelling marks the request so ServiceCallBack drops its later result. onFinally is
            // called here because onReceiveResult will then never run.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    cancel();
                    onFinally();
                }
            });
            dialog.show();
        }
    }

    /**
     * Subclasses return their progress dialog. Null means none is shown even with isCreateDialog
     * set.
     */
    public Dialog onCreateDialog() {
        return null;
    }

    public void onSuccessReceive(BaseResponse resultData) {
    }

    public void onFailureReceive(BaseResponse resultData) {
    }

    public void onServerError(Exception error) {
    }

    public void onIoError(Exception error) {
    }

    /**
     * Runs after every delivered result, and on cancel. Clearing dialog makes a repeated call
     * harmless. An override should call super, or the dialog stays up.
     */
    public void onFinally() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        try {
            String error = resultData == null ? null : resultData.getString(KEY_ERROR);
            if (resultCode == RESULT_SUCCESS || resultCode == RESULT_FAILURE) {
                PellezoResponse response;
                try {
                    // A body that is not JSON, or a null bundle, throws here and is reported as an
                    // I/O error rather than success or failure.
                    response = new PellezoResponse(new JSONObject(resultData.getString(KEY_BODY)));
                } catch (Exception e) {
                    onIoError(e);
                    return;
                }
                if (resultCode == RESULT_SUCCESS) {
                    onSuccessReceive(response);
                } else {
                    onFailureReceive(response);
                }
            } else if (resultCode == RESULT_SERVER_ERROR) {
                // The error text here is what the helper stored, for example "HTTP 500" for a
                // non-200 reply.
                onServerError(new Exception(error));
            } else {
                // Code 3 and any unknown code both end up as an I/O error.
                onIoError(new Exception(error));
            }
        } finally {
            // The finally block still runs onFinally when a subclass handler throws, so the dialog
            // is dismissed.
            onFinally();
        }
    }
}
