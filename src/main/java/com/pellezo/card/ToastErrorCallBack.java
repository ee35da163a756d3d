package com.pellezo.card;

import android.content.Context;

import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.tool.ToastUtils;

/** A request callback that tells a refusal's message, or the network error, in a toast. */
class ToastErrorCallBack extends HttpRequestCallBack {

	ToastErrorCallBack(Context context, boolean isCreateDialog, boolean isCancellable) {
		super(context, isCreateDialog, isCancellable);
	}

	@Override
	public void onFailureReceive(BaseResponse resultData) {
		ToastUtils.show(mContext, resultData.getMessage());
	}

	@Override
	public void onServerError(Exception error) {
		ToastUtils.showNetworkError(mContext);
	}

	@Override
	public void onIoError(Exception error) {
		onServerError(error);
	}
}
