/*
 * Download callback in which every event (start, progress, success, failure and cancel) simply
 * redraws the list row whose ViewHolder is kept in userTag, so the row tracks the transfer state.
 */
package com.belrefen.db.adapter;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadRequestCallBack extends RequestCallBack<File> {

	// userTag 持有列表项 ViewHolder 的弱引用，回调时刷新该项
	private void refreshListItem() {
		// No tag attached means there is no row to redraw.
		if (userTag == null) {
			return;
		}
		// noinspection unchecked
		WeakReference<MyDownAdapter.ViewHolder> tag = (WeakReference<MyDownAdapter.ViewHolder>) userTag;

		// Null once the holder has been garbage-collected; the event is then dropped.
		MyDownAdapter.ViewHolder holder = tag.get();

		if (holder != null) {
			holder.refresh();
		}

	}

	@Override
	public void onStart() {
		refreshListItem();
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		// Called on every progress tick, so the row redraws once per update.
		refreshListItem();

	}

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		refreshListItem();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		refreshListItem();
	}

	@Override
	public void onCancelled() {
		refreshListItem();
	}
}
