/*
 * Fetches notice and message lists with HTTP GET and hands the raw response text to a
 * caller-supplied MessageCallback. Each loader fills a Constant URL template with the current guid
 * and the page, then wraps the caller's callback in a CommonHttpRequest.RequestCallBack. That
 * wrapper forwards onError and onSuccess only when the callback is non-null. Its onFinished and
 * onCancelled do nothing, so a cancelled request never reaches the caller.
 */
package com.android.silin.silin_utils;

import com.android.silin.CommonHttpRequest;
import com.android.silin.Constant;
import com.android.silin.beans.HttpErrorResult;

public class MessageUtils {

	/**
	 * Builds the notice list URL from the house guid when one is set, otherwise from the community
	 * guid. With neither set it makes no request and calls back onError.
	 */
	public static void loadPropertyNotification(int page,
			final MessageCallback callback) {
		String url;
		if (Constant.getHouseGuid() != null) {
			url = String.format(Constant.noticeListByHouseGuidUrl,
					Constant.getHouseGuid(), page);
		} else {
			if (Constant.getCommunityGuid() == null) {
				// This path calls the callback directly, without the null check the network
				// callbacks use, so the callback must be non-null when neither guid is set.
				callback.onError(new HttpErrorResult());
				return;
			}
			url = String.format(Constant.noticeListByCommunityGuidUrl,
					Constant.getCommunityGuid(), page);
		}
		CommonHttpRequest.get().requestDataGet(url, true,
				new CommonHttpRequest.RequestCallBack() {
					@Override
					public void onFinished() {
					}

					@Override
					public void onError(HttpErrorResult result) {
						if (callback != null
								&& callback instanceof MessageCallback) {
							callback.onError(result);
						}
					};

					@Override
					public void onSuccess(String resultString) {
						if (callback != null
								&& callback instanceof MessageCallback) {
							callback.onSuccess(resultString);
						}
					};

					@Override
					public void onCancelled(String resultString) {
					};
				});
	}
	
	public static void loadMessageList(String messageType,int page,
			final MessageCallback callback) {
		// The house guid is used as is, with no community fallback, so a null guid is formatted
		// into the URL as the text "null".
		String url = String.format(Constant.messageListUrl, messageType, Constant.getHouseGuid(), page);
		CommonHttpRequest.get().requestDataGet(url, true,
				new CommonHttpRequest.RequestCallBack() {
					@Override
					public void onFinished() {
					}

					@Override
					public void onError(HttpErrorResult result) {
						if (callback != null
								&& callback instanceof MessageCallback) {
							callback.onError(result);
						}
					};

					@Override
					public void onSuccess(String resultString) {
						if (callback != null
								&& callback instanceof MessageCallback) {
							callback.onSuccess(resultString);
						}
					};

					@Override
					public void onCancelled(String resultString) {
					};
				});
	}

	/**
	 * Receives the unparsed response body on success, or the HttpErrorResult from the request
	 * layer on failure; neither loader parses the text.
	 */
	public interface MessageCallback {
		public void onSuccess(String resultString);

		public void onError(HttpErrorResult result);
	}
}
