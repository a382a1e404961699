/*
 * Binds one MediaItem to a playlist row. The section title appears only for live items with a
 * non-empty coverUrl, and the content line shows cipherHead. The row whose position equals the
 * playlist manager's playing position gets the app's pressed colour over a translucent highlight.
 * Every other row gets white text on a transparent background, and because both branches set both
 * colours, no highlight is left over from an earlier bind.
 */
package com.belrefen.media.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.media.MediaItem;
import com.belrefen.media.PlaylistManager;
import com.belrefen.media.R;
import com.belrefen.util.ui.view.AbsLinearLayout;

public class VideoListItem extends AbsLinearLayout {

	private TextView contentView;
	private TextView titleView;
	private final int defaultColor = 0x00000000;
	private final int highlightColor = 0xA0596273;
	private View titleLayout;

	public VideoListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void onInit() {
		// The child views are looked up once here, and onSetData relies on them being set first.
		titleView = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content);
        titleLayout = findViewById(R.id.ll_title_view);
	}

	@Override
	protected void onClose() {
	}

	@Override
	protected final void onSetData(Object data) {
		MediaItem item = (MediaItem) data;
		titleLayout.setVisibility(item.live && !TextUtils.isEmpty(item.coverUrl)? View.VISIBLE : View.GONE);
		// The title is the section prefix string followed directly by coverUrl, and it is set even
		// when the title row is hidden.
		titleView.setText(getContext().getString(
				R.string.section_string) + item.coverUrl);
		contentView.setText(item.cipherHead);
		if (mPosition == PlaylistManager.getInstance().getPlayingPosition()) {
			contentView.setTextColor(getResources().getColor(R.color.app_main_color_press));
			contentView.setBackgroundColor(highlightColor);
		} else {
			contentView.setTextColor(Color.WHITE);
			contentView.setBackgroundColor(defaultColor);
		}
	}

}
