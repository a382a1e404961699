/*
 * Loads an exam report for the paper whose ids are held in the TikuSession singleton, then fills
 * the score, time, rank, answer-sheet and weak-tag views. onInit binds the views and calls
 * loadReport. Every request is built with this fragment as its listener, and onTaskBack handles
 * the results by their short task type: 1 is the report, 2 similar questions, 3 the survey check,
 * 512 continue and 1024 redo. Most actions write data into TikuSession and then call sendUIEvent,
 * so another screen can pick that data up. Tapping redo sets redoPending, which makes onResume
 * reload the report when the user returns.
 */
package com.belrefen.tiku.exam;

import android.annotation.SuppressLint;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.ui.ScrollLessListView;
import com.belrefen.common.ui.TagGroup;
import com.belrefen.common.ui.dialog.BottomSurveyDialog;
import com.belrefen.common.util.AppDirUtil;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.StatusBarUtil;
import com.belrefen.common.util.UmengStats;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.SubmitListAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.cache.ShareChecker;
import com.belrefen.tiku.model.MockPaper;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.model.Recommend;
import com.belrefen.tiku.request.AddCollectionRequest;
import com.belrefen.tiku.request.CollectionQuestionRequest;
import com.belrefen.tiku.request.LikeItemRequest;
import com.belrefen.tiku.request.PaperExportRequest;
import com.belrefen.tiku.request.RepeatExamRequest;
import com.belrefen.tiku.request.TestReportRequest;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.mob.MobSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 考试报告的fragment
 */
public class ReportFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, TagGroup.OnTagClickListener, BackListener,
		UIEventListener {

	private TextView avgText, beatText, rankText;
	private TextView paperTitleText;
	private TextView scoreText;
	private TextView doTimeText;
	private TextView allAnalysisBtn, wrongAnalysisBtn;
	private TextView sharePerformanceBtn;
	private TestReportRequest reportTask;
	/**
	 * Task type of the report request; onTaskBack compares incoming types against this value to
	 * recognise the report result.
	 */
	private short reportTaskType = 1;
	private TagGroup tagGroup;
	private RepeatExamRequest redoQuestionTask;
	private PaperExportRequest redoPaperTask;
	private LikeItemRequest similarTask;
	private List<Question> wrongQuestions;
	private List<Question> allQuestions;
	// 点击重做后，回到页面时需刷新报告
	private boolean redoPending;
	private SubmitListAdapter answerSheetAdapter;
	private TextView redoBtn;

	private ScrollLessListView answerSheetList;

	// 分数所在快捷区域
	private RelativeLayout scoreShortcut;
	// 返回按钮，分享时暂时隐藏
	private ImageView backButton;
	// scrollview
	private ScrollView scrollView;
	// 快捷图片区域高度
	private int shortcutHeight;
	private String shareUrl;
	private String shareText;
	// 个人试卷
	private TextView personalPaperText;
	// 排名信息模块
	private LinearLayout rankLayout;

	private CollectionQuestionRequest surveyTask;
	/**
	 * Questions grouped by their type, rebuilt by bindAnswerSheet on every report load and handed
	 * to the answer-sheet adapter.
	 */
	private ArrayMap<Integer, List<Question>> questionsByType;

	/**
	 * Reads pdId and pdlid from the session at call time. onInit sets pdlid to 0 right after the
	 * first call, so a reload from onResume sends pdlid 0.
	 */
	private void loadReport() {
		showProgressDialog();
		reportTask = new TestReportRequest(this, reportTaskType,
				TikuSession.getInstance().pdId,
				TikuSession.getInstance().pdlid);
		reportTask.start();
	}

	// 调查问卷
	private void showSurveyDialog(final String content, final int lastIndex) {
		BottomSurveyDialog bsd = new BottomSurveyDialog(mActivity, false, true);
		bsd.setContent(content);
		bsd.setStep(lastIndex);
		bsd.setSurveyListener(new BottomSurveyDialog.SurveyListener() {
			@Override
			public void onDissatisfied() {
				// 不满意
				if (lastIndex == 3) {
					return;
				}
				// Records the first-step answer, then reopens this dialog at step 2 with the
				// follow-up question.
				String question = "如何评价本次做题体验？";
				String answer = "不满意";
				submitSurvey(question, answer);

				String secondContent = "你对哪块不满意？";
				showSurveyDialog(secondContent, 2);
			}

			@Override
			public void onSatisfied() {
				String question = "如何评价本次做题体验？";
				String answer = "满意";
				submitSurvey(question, answer);
			}

			@Override
			public void onOperationIssue() {
				String question = "你对哪块不满意？";
				String answer = "操作体验";
				submitSurvey(question, answer);

				if (lastIndex == 2) {
					openFeedback();
				}
			}

			@Override
			public void onQualityIssue() {
				String question = "你对哪块不满意？";
				String answer = "题目质量";
				submitSurvey(question, answer);
				if (lastIndex == 2) {
					openFeedback();
				}
			}

			@Override
			public void onAllIssues() {
				String question = "你对哪块不满意？";
				String answer = "都不满意";
				submitSurvey(question, answer);
				if (lastIndex == 2) {
					openFeedback();
				}
			}
		});
		bsd.show();
	}

	// 问卷调查通用问题的回复
	private void submitSurvey(String question, String answer) {
		AddCollectionRequest request = new AddCollectionRequest(this,
				(short) 4, "paper", TikuSession.getInstance().pdId
						+ "", question, answer, reportTask.title);
		request.start();
	}

	/**
	 * 打开全部/错题解析
	 * 
	 * @param models
	 * @param index
	 */
	private void openQuestionList(List<Question> models, int index) {
		if (models == null) {
			return;
		}

		TikuSession.getInstance().currentIndex = index;
		TikuSession.getInstance().statusCode = 130;
		TikuSession.pendingCode = 103;
		TikuSession.getInstance().examMode = 78;

		int len = models.size();
		for (int i = 0; i < len; i++)
			models.get(i).setIndexInList(i);
		TikuSession.getInstance().questions = models;
		sendUIEvent((short) 5);
	}

	// 重做
	private void redoPaper() {
		// A non-zero canContinue means redo (RepeatExamRequest, type 1024); zero means continue
		// (PaperExportRequest, type 512). This matches the button label set in onTaskBack, where 0
		// shows the continue text.
		MockPaper tiku = buildMockPaper();
		if (reportTask.canContinue != 0) {
			showProgressDialog();
			// 重做
			redoQuestionTask = new RepeatExamRequest(this, (short) 1024,
					tiku.pdId);
			redoQuestionTask.start();
		} else {
			showProgressDialog();
			// 继续做题
			redoPaperTask = new PaperExportRequest(this, (short) 512,
					tiku.pdId, tiku.pdlid);
			redoPaperTask.start();
		}
	}

	// 构造MockPaper并存入会话
	private MockPaper buildMockPaper() {
		MockPaper tiku = new MockPaper();
		tiku.paperTitle = reportTask.title;
		tiku.pdId = TikuSession.getInstance().pdId;
		tiku.pdlid = TikuSession.getInstance().pdlid;
		tiku.stuStatus = reportTask.canContinue;
		TikuSession.getInstance().mockPaper = tiku;
		TikuSession.getInstance().countVal = reportTask.paperType;
		TikuSession.getInstance().paperTitle = tiku.paperTitle;
		return tiku;
	}

	// 打开用户反馈
	private void openFeedback() {
		ARouter.getInstance().build("/survey/feedback")
				.withString("partner_key", "paper")
				.withInt("partner_id",
						TikuSession.getInstance().pdId)
				.withString("partner_name", reportTask.title)
				.navigation();
	}

	/**
	 * Groups allQuestions by getType(), keeping their original order inside each group. For
	 * example, types [1, 2, 1] give {1: [q0, q2], 2: [q1]}. The adapter receives this fragment, so
	 * its callbacks reach update().
	 */
	private void bindAnswerSheet() {
		questionsByType = new ArrayMap<>();
		int size = allQuestions.size();
		List<Question> subList = null;
		for (int i = 0; i < size; i++) {
			Question question = allQuestions.get(i);
			if (questionsByType.containsKey(question.getType())) {
				subList = questionsByType.get(question.getType());
			} else {
				subList = new ArrayList<>();
				questionsByType.put(question.getType(), subList);
			}
			subList.add(question);
		}

		answerSheetAdapter = new SubmitListAdapter(mActivity, questionsByType,
				this);
		answerSheetList.setAdapter(answerSheetAdapter);
	}

	/**
	 * 分享成绩报告
	 */
	private void shareReport() {
		String titlePath = shareUrl;
		String imgPath = null;
		if (AppUtils.isNullOrEmpty(titlePath)) {
			return;
		}
		MobSDK.init(mActivity);
		final cn.sharesdk.onekeyshare.OnekeyShare oks = new cn.sharesdk.onekeyshare.OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(getString(R.string.tk_share_title));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(titlePath);
		// text是分享文本
		oks.setText(shareText);
		imgPath = new File(AppDirUtil.getDir(getActivity(), "img"), "report.png")
				.getAbsolutePath();
		// imagePath是图片的本地路径
		oks.setImagePath(imgPath);
		// url是分享链接
		oks.setUrl(titlePath);
		// comment是我对这条分享的评论
		oks.setComment("");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(titlePath);
		// 启动分享GUI
		oks.show(mActivity);
		// 分享统计
		UmengStats.reportSimpleEvent(mActivity, "report_share");
	}

	@Override
	public void onTagClick(int index, String tag) {
		showProgressDialog();
		Question.Tag k = reportTask.weakTags.get(index);
		similarTask = new LikeItemRequest(this, (short) 2,
				reportTask.getPaperLogId(), k.getId());
		similarTask.start();
	}

	@Override
	protected int getBody() {
		return R.layout.tk_fm_report;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			finish();
		} else if ((id == R.id.tk_report_analysis_all)
				|| (id == R.id.tk_report_analysis_wrong)) {
			List<Question> questionList = null;
			if (id == R.id.tk_report_analysis_all) {
				// 全部解析
				questionList = this.allQuestions;
			} else if (id == R.id.tk_report_analysis_wrong) {
				// 错题解析
				questionList = wrongQuestions;
			}
			openQuestionList(questionList, 0);
		} else if (id == R.id.tv_share_performance) {
			// 置顶scrollview,返回按钮设为GONE
			scrollView.scrollTo(0, 0);
			backButton.setVisibility(View.GONE);
			// 准备分享内容
			Boolean flag = ShareChecker.prepareShare(getActivity(), shortcutHeight);
			// 复位
			backButton.setVisibility(View.VISIBLE);
			if (flag) {
				// 分享
				shareReport();
			}
		} else if (id == R.id.tk_redo_btn) {
			// Set before the request starts, so the report reloads in onResume once the user comes
			// back from redoing.
			redoPending = true;
			redoPaper();
		}
	}

	@Override
	public void onClose() {
		// The report and similar-question requests are cancelled here. questionMode -1 clears the
		// mode this screen may check.
		AppUtils.cancelTask(reportTask);
		AppUtils.cancelTask(similarTask);
		TikuSession.getInstance().examMode = -1;
	}

	@SuppressLint("NewApi")
	@Override
	public void onInit() {
		StatusBarUtil.setStatusBarMode(mActivity, true);
		// 报告查看次数
		UmengStats.reportSimpleEvent(mActivity, "tk_report");
		backButton = (ImageView) root.findViewById(R.id.gen_btn_topleft);
		backButton.setOnClickListener(this);
		scrollView = (ScrollView) root.findViewById(R.id.sv);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.setVerticalScrollBarEnabled(false);
		scoreText = (TextView) root.findViewById(R.id.tk_report_score_text);
		paperTitleText = (TextView) root.findViewById(R.id.tk_report_paper_title);
		avgText = (TextView) root.findViewById(R.id.tk_report_avg_text);
		beatText = (TextView) root.findViewById(R.id.tk_report_beat_text);
		rankText = (TextView) root.findViewById(R.id.tk_report_rank_text);
		doTimeText = (TextView) root.findViewById(R.id.tk_report_tv_doquestion_time);
		scoreShortcut = (RelativeLayout) root.findViewById(R.id.rl_score_shortcut);
		personalPaperText = (TextView) root.findViewById(R.id.tv_personal_paper);
		rankLayout = (LinearLayout) root.findViewById(R.id.ll_rank);
		allAnalysisBtn = (TextView) root.findViewById(R.id.tk_report_analysis_all);
		allAnalysisBtn.setOnClickListener(this);
		wrongAnalysisBtn = (TextView) root
				.findViewById(R.id.tk_report_analysis_wrong);
		wrongAnalysisBtn.setOnClickListener(this);
		// 分享成绩
		sharePerformanceBtn = (TextView) root
				.findViewById(R.id.tv_share_performance);
		sharePerformanceBtn.setOnClickListener(this);
		tagGroup = (TagGroup) root.findViewById(R.id.tk_tag_group);
		tagGroup.setOnTagClickListener(this);
		redoBtn = (TextView) root.findViewById(R.id.tk_redo_btn);
		redoBtn.setOnClickListener(this);
		answerSheetList = (ScrollLessListView) root
				.findViewById(R.id.sllv_answer_sheet);
		// 布局完成后取分数区域的高度
		scoreShortcut.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Measured once after the first layout, then the listener removes itself.
						// Until then shortcutHeight stays 0.
						shortcutHeight = scoreShortcut.getHeight();
						scoreShortcut.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

		loadReport();
		// Cleared only after loadReport has built its request with the current value.
		TikuSession.getInstance().pdlid = 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// 推荐试卷
		Object model = parent.getItemAtPosition(pos);
		if (model == null) {
			return;
		}

		if ((model instanceof Recommend)) {
			Recommend r = (Recommend) model;
			TikuSession.getInstance().recommend = r;
			sendUIEvent((r.getType() != 3) ? (short) 134
					: (short) 135);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (redoPending) {
			// 重做返回后刷新报告
			redoPending = false;
			loadReport();
		}
	}

	@Override
	public void onTaskBack(short taskType) {
		String msg;
		if (taskType == reportTaskType) {
			hideProgressDialog();
			if (reportTask.status == 100) {
				shareUrl = reportTask.shareUrl;
				shareText = reportTask.shareName;

				// 检查是否需要弹出问卷
				if (TikuSession.getInstance().examMode == 80) {
					surveyTask = new CollectionQuestionRequest(this, (short) 3,
							"paper", TikuSession.getInstance().pdId + "",
							"如何评价本次做题体验？");
					surveyTask.start();
				}

				String hourUse = "00";
				String minUse = "00";
				String secUse = "00";
				// Seconds are split into hh:mm:ss. For example, 3725 gives min 62 and sec 5, then
				// hour 1 and min 2, so "01:02:05". Zero or negative values keep "00:00:00", and
				// hours are not wrapped.
				int costTimes = reportTask.costTimes;
				if (costTimes > 0) {
					long sec = costTimes;
					long min = sec / 60;
					if (sec > 59) {
						sec = sec % 60;
					}
					long hour = min / 60;

					if (min > 59) {
						min = min % 60;
					}
					if (hour <= 0) {
						hour = 0;
					}
					hourUse = hour < 10 ? "0" + hour : hour + "";
					minUse = min < 10 ? "0" + min : min + "";
					secUse = sec < 10 ? "0" + sec : sec + "";
				}
				// 如果没有分享url，不显示分享按钮
				if (AppUtils.isNullOrEmpty(shareUrl)) {
					sharePerformanceBtn.setVisibility(View.GONE);
				} else {
					sharePerformanceBtn.setVisibility(View.VISIBLE);
				}

				paperTitleText.setText(reportTask.title);
				String timer = String.format("考试用时：%s:%s:%s", hourUse, minUse,
						secUse);
				doTimeText.setText(timer);
				// paperType为3或4时显示排名信息
				if (reportTask.paperType == 3
						|| reportTask.paperType == 4) {
					rankLayout.setVisibility(View.VISIBLE);
				}
				avgText.setText(reportTask.averageScore);
				// passScore is shown as a percentage, e.g. 85 becomes "85%".
				String beatScore = String.format(Locale.CHINA, "%d%%",
						reportTask.passScore);
				beatText.setText(beatScore);
				String countText = String.format(Locale.CHINA, "%d",
						reportTask.questionCount);
				rankText.setText(countText);

				// paperType = 3,4，展示分数文本和rank布局
				// 其余显示做对率
				if (reportTask.paperType == 3
						|| reportTask.paperType == 4) {
					scoreText.setText(reportTask.userScore);
					personalPaperText.setVisibility(View.GONE);
					rankLayout.setVisibility(View.VISIBLE);
				} else {
					String rate = String.format(Locale.CHINA, "%d%%",
							reportTask.accuracy);
					scoreText.setText(rate);
					personalPaperText.setVisibility(View.VISIBLE);
					rankLayout.setVisibility(View.GONE);
				}

				redoBtn.setText(reportTask.canContinue == 0 ? "继续"
						: "重做");

				wrongQuestions = reportTask.wrongQuestions;
				// The wrong-answer analysis button is disabled when the list is null or empty.
				if (wrongQuestions == null || wrongQuestions.size() == 0) {
					wrongAnalysisBtn.setEnabled(false);
				}
				allQuestions = reportTask.allQuestions;
				bindAnswerSheet();
				// With weak tags, their titles fill the tag group. Without them, the
				// empty-recommendation view is shown in its place.
				if ((reportTask != null) && (reportTask.weakTags != null)
						&& (reportTask.weakTags.size() > 0)) {
					tagGroup.setVisibility(View.VISIBLE);
					ArrayList<String> tagList = new ArrayList<String>();
					for (Question.Tag k : reportTask.weakTags) {
						tagList.add(k.getTitle());
					}
					tagGroup.setTags(tagList);
				} else {
					root.findViewById(R.id.tk_report_empty_recommend)
							.setVisibility(View.VISIBLE);
					tagGroup.setVisibility(View.GONE);
				}
				return;
			} else {
				msg = reportTask.errorMessage;
			}
		} else if (taskType == 2) {
			hideProgressDialog();
			if ((similarTask.items != null) && (similarTask.items.size() > 0)) {
				TikuSession.getInstance().releaseCurrent();
				TikuSession.pendingSync = true;
				TikuSession.getInstance().statusCode = 133;
				TikuSession.getInstance().countVal = -1;
				TikuSession.pendingCode = 103;
				TikuSession.getInstance().questions = similarTask.items;
				sendUIEvent((short) 5);
				return;
			}
			if ((similarTask.status == 104) || (similarTask.status == 105)) {
				toast(R.string.gen_logout);
				sendUIEvent((short) 100);
				return;
			}
			msg = similarTask.message;
		} else if (taskType == 1024) {
			hideProgressDialog();
			TikuSession.getInstance().setQuestionsAndNotify(
					redoQuestionTask.questions, this);
			return;
		} else if (taskType == 512) {
			hideProgressDialog();
			TikuSession.getInstance().setQuestionsAndNotify(
					redoPaperTask.questions, this);
			return;
		} else if (taskType == 3) {
			// 触发弹出问卷
			if (!surveyTask.isSuccess()) {
				String content = "如何评价本次做题体验？";
				int index = 1;
				showSurveyDialog(content, index);
			}
			return;
		} else {
			return;
		}
		toast(msg);
	}

	@Override
	public void update(short action, Object... obs) {
		switch (action) {
		case 129:
			int index = (Integer) obs[0];
			List<Question> questionList = allQuestions;
			openQuestionList(questionList, index);
			break;
		default:
			break;
		}
	}
}
