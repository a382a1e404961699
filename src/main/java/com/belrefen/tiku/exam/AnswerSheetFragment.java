/*
 * Shows the result screen after an exam. onInit reads the full question sheet, the wrong questions
 * and the share info from the TikuSession singleton, derives the right and total counts, and calls
 * showResult to fill a grid of every question and a pass or fail header. Tapping a grid cell or
 * either analysis button goes through openAnalysis, which writes the chosen list and start index
 * back into TikuSession and then raises a UI event. The top-right button shares through
 * OnekeyShare, and onClose clears the session's question list.
 */
package com.belrefen.tiku.exam;

import android.annotation.TargetApi;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.ui.ScrollLessGridView;
import com.belrefen.common.util.AppDirUtil;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.common.util.UmengStats;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.SubmitGridAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.model.ShareInfo;
import com.mob.MobSDK;

import java.io.File;
import java.util.List;

public class AnswerSheetFragment extends BaseFragment implements View.OnClickListener,
    AdapterView.OnItemClickListener {

  /**
   * 题目总数量
   */
  private int totalCount = 0;

  /**
   * 正确数量
   */
  private int rightCount = 0;

  private LinearLayout sheetTopLayout;
  private ImageView faceImage;
  private TextView resultText;
  private TextView rightNumText;
  private TextView totalNumText;
  private ScrollLessGridView analysisGrid;

  private Button analysisAllButton, analysisWrongButton;

  private List<Question> questions;
  /**
   * Subset of questions answered wrong, read from the session; its size is subtracted from
   * totalCount to get rightCount.
   */
  private List<Question> wrongQuestions;
  private SubmitGridAdapter adapter;
  private ShareInfo shareInfo;

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void showResult() {
    // The grid adapter is built on the same list as questions, so a grid position is also an index
    // into questions, which onItemClick relies on.
    adapter = new SubmitGridAdapter(questions);
    adapter.setShowAnswer(true);
    adapter.setUndoAsWrong(true);
    analysisGrid.setAdapter(adapter);

    rightNumText.setText(getString(R.string.tk_num_size, "" + rightCount));
    totalNumText.setText(getString(R.string.tk_num_size, "" + totalCount));

    // The pass mark is 60 percent using integer division. totalCount is never zero here because
    // onInit calls showResult only for a non-empty list. Example: 3 of 5 gives 300/5 = 60 and
    // passes, while 5 of 9 gives 500/9 = 55 and fails.
    if (rightCount * 100 / totalCount >= 60) {
      sheetTopLayout.setBackgroundResource(R.drawable.gen_maincolor_gradient_rectangle);

      faceImage.setImageResource(R.drawable.tk_face_smile);
      resultText.setText(getString(R.string.tk_face_smile));
    } else {
      // A failing result replaces the header background with a left-to-right three-colour gradient
      // built in code instead of a drawable resource; onInit uses the same colours for the
      // wrong-answers button.
      GradientDrawable gd = new GradientDrawable();
      gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
      gd.setColors(new int[]{0xFFFECC39, 0xFFFFAA43, 0xFFFF8A4A});

      sheetTopLayout.setBackgroundDrawable(gd);

      faceImage.setImageResource(R.drawable.tk_face_sad);
      resultText.setText(getString(R.string.tk_face_sad));
    }

    // 全对的时候，分析答错的按钮，disable
    if (rightCount == totalCount) {
      analysisWrongButton.setEnabled(false);
    }
  }

  /**
   * 查看分析
   */
  private void openAnalysis(List<Question> questions, int index) {
    // Returns with no effect on a null list, which covers a wrongQuestions list the session never
    // supplied.
    if (questions == null) {
      return;
    }
    TikuSession.getInstance().currentIndex = index;
    TikuSession.getInstance().statusCode = 130;

    // Each question's indexInList is renumbered to its position in the list being opened. Opening
    // the wrong-only list therefore gives positions 0..n-1 within that list, not within the full
    // sheet.
    for (int i = 0; i < questions.size(); i++) {
      questions.get(i).setIndexInList(i);
    }
    // All session values are written before sendUIEvent, because the event carries only its id.
    TikuSession.getInstance().questions = questions;

    TikuSession.getInstance().examMode = 78;
    TikuSession.pendingCode = 103;
    sendUIEvent((short) 5);
  }

  private void share() {
    // Sharing is skipped silently when the session supplied no share info, or when its URL is null
    // or empty.
    if (shareInfo == null) {
      return;
    }
    String url = shareInfo.getUrl();
    if (AppUtils.isNullOrEmpty(url)) {
      return;
    }
    // MobSDK is initialised just before the share dialog is built. The same URL serves as the
    // title link, the content link and the site link.
    MobSDK.init(mActivity);

    OnekeyShare oks = new OnekeyShare();
    // 关闭sso授权
    oks.disableSSOWhenAuthorize();
    // The shared image is app_icon.png in the app's img directory, passed as an absolute path.
    oks.setImagePath(new File(AppDirUtil.getDir(mActivity, "img"), "app_icon.png").getAbsolutePath());
    oks.setTitle(shareInfo.getTitle());
    oks.setTitleUrl(url);
    // text是分享文本
    oks.setText(shareInfo.getContent());
    oks.setUrl(url);
    oks.setComment("");
    oks.setSite(getString(R.string.app_name));
    oks.setSiteUrl(url);
    oks.show(mActivity);

    // The analytics event is reported as soon as show has been called, not when the share
    // completes.
    UmengStats.reportSimpleEvent(mActivity, "report_share");
  }

  @Override
  protected int getBody() {
    return R.layout.tk_fm_answer_sheet;
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.gen_btn_topleft) {
      finish();
    } else if (id == R.id.gen_btn_topright) {
      share();
    } else if (id == R.id.tk_analysis_all) {
      openAnalysis(questions, 0);
    } else if (id == R.id.tk_analysis_wrong) {
      openAnalysis(wrongQuestions, 0);
    }
  }

  @Override
  public void onClose() {
    // Drops the list that openAnalysis put into the session when this screen closes.
    TikuSession.getInstance().questions = null;
  }

  @Override
  public void onInit() {
    // On KitKat and later, the title placeholder view is resized to the status bar height.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      View title = root.findViewById(R.id.title_gen);
      title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
    }

    sheetTopLayout = (LinearLayout) root.findViewById(R.id.tk_sheet_top_layout);
    faceImage = (ImageView) root.findViewById(R.id.tk_face_img);
    resultText = (TextView) root.findViewById(R.id.tk_result_text);
    rightNumText = (TextView) root.findViewById(R.id.tk_num_right);
    totalNumText = (TextView) root.findViewById(R.id.tk_num_size);
    analysisGrid = (ScrollLessGridView) root.findViewById(R.id.tk_analysis_grid);
    analysisGrid.setOnItemClickListener(this);
    analysisAllButton = (Button) root.findViewById(R.id.tk_analysis_all);
    analysisAllButton.setOnClickListener(this);
    analysisWrongButton = (Button) root.findViewById(R.id.tk_analysis_wrong);
    analysisWrongButton.setOnClickListener(this);

    // The wrong-answers button gets a rounded gradient with a 20 dp radius, converted to pixels
    // with DensityUtil.density.
    GradientDrawable gd = new GradientDrawable();
    gd.setCornerRadius(20 * DensityUtil.density);
    gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
    gd.setColors(new int[]{0xFFFECC39, 0xFFFFAA43, 0xFFFF8A4A});
    analysisWrongButton.setBackgroundDrawable(gd);

    root.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);
    root.findViewById(R.id.gen_btn_topright).setOnClickListener(this);

    questions = TikuSession.getInstance().sheetQuestions;
    wrongQuestions = TikuSession.getInstance().wrongQuestions;
    shareInfo = TikuSession.getInstance().shareInfo;

    // A missing or empty sheet closes the screen at once. Otherwise rightCount is total minus
    // wrong; for example, 20 questions with 4 wrong gives 16.
    if (questions == null || questions.size() == 0) {
      finish();
    } else {
      totalCount = questions.size();
      rightCount = totalCount - wrongQuestions.size();
      showResult();
    }

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // A grid position maps straight to an index in questions because the adapter was built on that
    // list.
    openAnalysis(questions, position);
  }
}
