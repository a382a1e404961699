/*
 * Shows one image full screen with pinch zoom. The URL comes from the "imageUrl" extra, and Glide
 * loads it into a PhotoView. The page closes from the back button, or when the PhotoView reports
 * key 3345 through update.
 */
package com.ixberix.tiku.funds;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.belrefen.common.framework.BaseFragmentActivity;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.belrefen.util.ui.zoom.PhotoView;

public class ZoomImageActivity extends BaseFragmentActivity implements View.OnClickListener, UIEventListener {

	public static final void start(Activity context, String imgUrl) {
		Intent intent = new Intent(context, ZoomImageActivity.class);
		intent.putExtra("imageUrl", imgUrl);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gen_btn_topleft :
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_fm_image);

		View title = findViewById(R.id.gen_btn_topleft);
		Window window = getWindow();
		// On KitKat and later the status bar is made translucent, and the back button's top margin
		// is raised by the status bar height from the base class so the button is not covered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			RelativeLayout.LayoutParams blp = (RelativeLayout.LayoutParams) title.getLayoutParams();
			blp.topMargin = getStatusBarHeight();
		}
		title.setOnClickListener(this);
		PhotoView imageView = (PhotoView) findViewById(R.id.zoom_img);
		// Registers this activity so the PhotoView's gesture events reach update.
		imageView.setIUIEventListener(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String imgUrl = getIntent().getStringExtra("imageUrl");

		Glide.with(this).load(imgUrl).into(imageView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The exit animation is suppressed only when the activity is actually finishing.
		if (isFinishing()) {
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void update(short key, Object... dats) {
		switch (key) {
			case 3345 :
				finish();
				break;

		}
	}
}
