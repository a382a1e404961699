/*
 * Shows one class-hour row with its download status and forwards two kinds of click. onInit wires
 * the status icon and play button and draws an oval dot in the app color. onSetData finds the
 * local download record for the ClassHour and picks the icon and text from its DownloadManager
 * state. A status-icon click sends action 251 with the class hour and the record; a play click
 * sends 252 with the class hour. onInit must run before onSetData, which uses the views and the
 * downloadManager set there.
 */
package com.belrefen.course.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.config.SourcePrefix;
import com.belrefen.course.R;
import com.belrefen.course.model.ClassHour;
import com.belrefen.db.GreenDaoUtils;
import com.belrefen.db.greendao.GDownloadInfo;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.xutils.DownloadInfo;
import com.ixberix.xutils.DownloadManager;

/**
 * 课程目录三级目录
 * 
 */
public class CourseCatalogThreeChildView extends AbsLinearLayout implements
		View.OnClickListener {

	private TextView nameView;
	private TextView statusView;
	private ImageView statusIcon;
	private View lineView;
	/**每个课时对象**/
	private ClassHour classHour;
	private GDownloadInfo downloadInfo;
	/**下载对象**/
	private DownloadManager downloadManager;
	
	public CourseCatalogThreeChildView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ke_iv_status) {
			if (mUIEventListener != null) {
				// downloadInfo is whatever onSetData last found, and stays null until a record has
				// been found.
				mUIEventListener.update((short) 251, classHour, downloadInfo);
			}
		} else if (id == R.id.ke_play_video) {
			if (mUIEventListener != null) {
				mUIEventListener.update((short) 252, classHour);
			}
		}
	}

	@Override
	protected void onClose() {
	}

	@Override
	protected void onInit() {
		nameView = (TextView) findViewById(R.id.ke_tv_name);
		statusIcon = (ImageView) findViewById(R.id.ke_iv_status);
		statusIcon.setOnClickListener(this);
		statusView = (TextView) findViewById(R.id.ke_tv_download_status);
		lineView = findViewById(R.id.ke_classhour_line);
		View preview = findViewById(R.id.ke_circle);
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.OVAL);
		gd.setColor(getResources().getColor(R.color.app_main_color));
		preview.setBackgroundDrawable(gd);
		findViewById(R.id.ke_play_video).setOnClickListener(this);
		downloadManager = DownloadManager.getInstance(mContext);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onSetData(Object obj) {
		if (obj == null)
			return;
		if (obj instanceof ClassHour) {
			classHour = (ClassHour) obj;
			nameView.setText(classHour.getName());
			// Logged-out users always see the not-downloaded state, and no record is queried.
			if(!User.me().isLogin()){
				statusView.setText(R.string.video_download_not);
				statusIcon.setImageResource(R.drawable.ke_start_downloa);
				return;
			}
			// 缓存的下载vid
			String downVid = SourcePrefix.addOppositeSourcePrefix(classHour.getSourceId(), classHour.getVid());
			downloadInfo = GreenDaoUtils.queryDownloadByVid(mContext, downVid, classHour.getId());
			// 查询 下载数据
			if(downloadInfo != null){
				// The live state comes from the DownloadManager map, keyed by the record's stored
				// vid.
				DownloadInfo info = downloadManager.getDownloadInfoMap().get(downloadInfo.getVid());
				switch (info.getState()) {
				// Waiting, started and loading all show the pause icon. Cancelled and failed fall
				// back to not-downloaded. Other states leave the row unchanged.
				case WAITING:
				case STARTED:
				case LOADING:
					statusIcon.setImageResource(R.drawable.ke_ic_download_pause);
					statusView.setText(R.string.video_download_doing);
					break;
				case CANCELLED:
				case FAILURE:
					statusIcon.setImageResource(R.drawable.ke_start_downloa);
					statusView.setText(R.string.video_download_not);
					break;
				case SUCCESS:
					statusIcon.setImageResource(R.drawable.ke_download_finish);
					statusView.setText(R.string.video_download_success);
					break;
				default:
					break;
				}
			}else {
				// Without a record, a locked class hour shows the lock icon instead of the
				// download icon.
				if(classHour.locked){
					statusIcon.setImageResource(R.drawable.ke_locked);
				}else {
					statusIcon.setImageResource(R.drawable.ke_start_downloa);
				}
			}
		}
	}
	
	public void setLineStatus(boolean status) {
		// true hides the divider; the null check covers calls made before onInit.
		if (lineView != null)
			lineView.setVisibility(status ? GONE : VISIBLE);
	}
}
