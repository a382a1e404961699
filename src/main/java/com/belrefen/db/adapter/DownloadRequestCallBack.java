package com.belrefen.db.adapter;

import com.a.a.c.c_2;
import com.a.a.d.a.d_2;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Every callback only redraws the bound row. Progress figures and error details are not stored.
 */
public class DownloadRequestCallBack extends d_2<File> {

	// userTag 持有列表项 ViewHolder 的弱引用，回调时刷新该项
	private void refreshListItem() {
		// A non-null userTag must be a WeakReference to a ViewHolder, or the cast below throws
		// ClassCastException.
		if (userTag == null) {
			return;
		}
		// noinspection unchecked
		WeakReference<MyDownAdapter.ViewHolder> tag = (WeakReference<MyDownAdapter.ViewHolder>) userTag;

		// Once the holder has been collected, this is null and the update is dropped.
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
		refreshListItem();

	}

	@Override
	public void onSuccess(com.a.a.d.d_2<File> responseInfo) {
		refreshListItem();
	}

	@Override
	public void onFailure(c_2 error, String msg) {
		refreshListItem();
	}

	@Override
	public void onCancelled() {
		refreshListItem();
	}
}
