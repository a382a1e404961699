/*
 * Shows an answer sheet for the questions held in the shared TikuSession and submits them. There
 * are two views: a grid in serial order, and a list grouped by question type. onInit reads the
 * question list from the session, wires the views and builds both adapters. Tapping a grid cell
 * stores its position as the session's current index and closes the sheet. The submit button
 * checks login, then scans the questions to decide whether there is anything to send. It asks for
 * confirmation when some are unanswered, and requestSubmit then starts one of two TaskLauncher
 * requests. The task callbacks copy the results into the session, set a pending code and finish.
 */
package com.belrefen.tiku.exam;

import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.common.ui.ScrollLessGridView;
import com.belrefen.common.ui.SegmentedRadioGroup;
import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.SubmitGridAdapter;
import com.belrefen.tiku.adapter.SubmitListSimpleAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.request.SubmitOneByOneRequest;
import com.belrefen.tiku.request.SubmitPaperRequest;
import com.belrefen.tiku.task.TaskLauncher;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.ArrayList;
import java.util.List;

public class AnswerPreviewFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, TaskLauncher.TaskListener,
		UIEventListener {
	private SegmentedRadioGroup segmentGroup;
	private ViewFlipper viewFlipper;
	private ScrollLessGridView submitGrid;
	private SubmitGridAdapter submitGridAdapter;
	private ListView answerList;
	private SubmitListSimpleAdapter answerAdapter;

	private List<Question> questions;
	/**
	 * Maps each Question.getType() value to that type's questions; it is rebuilt by
	 * groupQuestionsByType and released in onClose.
	 */
	private ArrayMap<Integer, List<Question>> questionsByType;
	private TaskLauncher dataManager;
	private SubmitOneByOneRequest paperSubmitTask;
	private SubmitPaperRequest examSubmitTask;

	/**
	 * Buckets questions by getType(), keeping each bucket in source order: types [1, 2, 1] give
	 * {1: [q0, q2], 2: [q1]}. Each call builds a fresh map and a new list adapter, so answerList
	 * must already be found; onInit calls this last.
	 */
	private void groupQuestionsByType() {
		questionsByType = new ArrayMap<Integer, List<Question>>();
		List<Question> lassQuestionType;
		Question object;
		final int count = questions.size();
		for (int i = 0; i < count; ++i) {
			object = questions.get(i);
			if (questionsByType.containsKey(object.getType())) {
				lassQuestionType = questionsByType.get(object.getType());
			} else {
				lassQuestionType = new ArrayList<Question>();
				questionsByType.put(object.getType(), lassQuestionType);
			}
			lassQuestionType.add(object);
		}
		answerAdapter = new SubmitListSimpleAdapter(mActivity, questionsByType, this);
		answerList.setAdapter(answerAdapter);
	}

	private void showLoginRequired() {
		toast(getString(R.string.tk_need_login));
		sendUIEvent((short) 100);
	}

	/**
	 * countVal 0 starts the list task and keeps it in paperSubmitTask; any other value starts the
	 * content task with speedTime and keeps it in examSubmitTask. onTaskFinish reads
	 * paperSubmitTask under task id 4 and examSubmitTask under id 8.
	 */
	private void requestSubmit() {
		TikuSession session = TikuSession.getInstance();
		if (session.countVal == 0) {
			paperSubmitTask = dataManager.startListTask(this);
		} else {
			examSubmitTask = dataManager.startContentTask("1", session.speedTime, this);
		}
	}

	@Override
	public void onTaskStart(short taskId) {
		switch (taskId) {
		case 4:
		case 8:
			showProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskError(short taskId, int code, String message) {
		switch (taskId) {
		case 4:
			hideProgressDialog();
			switch (code) {
			case 8192:
				toast(R.string.gen_logout);
				sendUIEvent((short) 100);
				return;
			case 4096:
				toast(message);
				return;
			default:
				break;
			}
			break;
		case 8:
			hideProgressDialog();
			switch (code) {
			case 8192:
				toast(R.string.gen_logout);
				sendUIEvent((short) 100);
				return;
			case 4096:
				toast(message);
				return;
			default:
				break;
			}
			break;
		default:
			return;
		}
		toast(R.string.gen_network_error);
	}

	private void returnToPrevious() {
		// update() also routes command 129 here, and the grid tap uses this after setting
		// currentIndex.
		TikuSession.getInstance().statusCode = 129;
		finish();
	}

	@Override
	public void onTaskFinish(short taskId) {
		switch (taskId) {
		case 4:
			hideProgressDialog();
			// Id 4 clears the answering flag and copies the share info plus the answered and wrong
			// lists from paperSubmitTask before setting pendingCode 106.
			TikuSession.getInstance().answering = false;
			sendUIEvent((short) 6);
			TikuSession.getInstance().shareInfo = paperSubmitTask.getShareInfo();
			TikuSession.getInstance().sheetQuestions = paperSubmitTask.answeredQuestions;
			TikuSession.getInstance().wrongQuestions = paperSubmitTask.wrongQuestions;
			TikuSession.pendingCode = 106;
			break;
		case 8:
			hideProgressDialog();
			sendUIEvent((short) 6);
			// countType is countVal when examType is 0, otherwise examType. For example, examType
			// 0 and countVal 4 give 4, which sets examMode 80 and pendingCode 7 without copying
			// question lists. Other values copy answered and wrong from examSubmitTask with
			// pendingCode 106.
			int countType = 0;
			if (TikuSession.getInstance().examType == 0) {
				countType = TikuSession.getInstance().countVal;
			} else {
				countType = TikuSession.getInstance().examType;
			}
			if (countType == 3 || countType == 4 || countType == 6 || countType == 20) {
				TikuSession.getInstance().examMode = 80;
				short status = TikuSession.getInstance().examMode;
				TikuSession.pendingCode = 7;
			} else {
				TikuSession.getInstance().sheetQuestions = examSubmitTask.answered;
				TikuSession.getInstance().wrongQuestions = examSubmitTask.wrong;
				TikuSession.pendingCode = 106;
			}
			break;
		default:
			return;
		}
		// Both handled ids send UI event 6 before updating the session, then event 5 here, then
		// close the sheet.
		sendUIEvent((short) 5);
		finish();
	}

	@Override
	protected int getBody() {
		return R.layout.tk_fm_answer_preview;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Child 0 of the flipper is the serial grid and child 1 the grouped list, matching the two
		// segment buttons.
		if (checkedId == R.id.tk_radio_serial) {
			viewFlipper.setDisplayedChild(0);
		} else if (checkedId == R.id.tk_radio_type) {
			viewFlipper.setDisplayedChild(1);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			finish();
		} else if (id == R.id.tk_submit_btn) {// 提交
			if (!User.me().isLogin()) {
				showLoginRequired();
				return;
			}
			// all: 没有可提交的新答案且没有未做的题; none: 没有新作答的题
			boolean all = true;
			boolean none = true;
			boolean undone = false;
			// With countVal 0, a done question that is history and not type 5 is skipped, so it
			// clears neither all nor none. For example, three such questions leave both flags true
			// and show the history toast. If one of them were undone instead, none would still be
			// true, and the nothing-to-submit toast would win over the unanswered prompt.
			boolean filter = TikuSession.getInstance().countVal == 0;
			int unDoneCount = 0;
			for (Question question : questions) {
				if (question.isDone()) {
					if (filter && question.getType() != 5 && question.isHistory()) {
						continue;
					}
					all = false;
					none = false;
				} else {
					++unDoneCount;
					all = false;
					undone = true;
				}
			}
			String check = null;
			if (all) {
				check = getString(R.string.tk_history_submit);
			} else if (none) {
				check = getString(R.string.tk_nothing_to_submit);
			} else {
				// Reached with at least one new answer; with no unanswered question it submits
				// without asking.
				if (!undone) {
					requestSubmit();
					return;
				}
				String message;
				if (TikuSession.getInstance().countVal == 0) {
					message = getString(R.string.tk_un_done);
				} else {
					// With countVal not 0 the prompt carries the unanswered count: 10 questions
					// with 3 undone format the message with "3".
					if (questions.size() != unDoneCount) {
						message = getString(R.string.tk_un_done_info, unDoneCount + "");
					} else {
						message = getString(R.string.tk_done_all);
					}
				}
				// The cancel button, labelled to go back to answering, closes this sheet;
				// confirming submits despite the unanswered questions.
				new ConfirmDialog().setMessage(message).setCancelText(getString(R.string.tk_goto_do_question))
						.setListener(new ConfirmDialog.ConfirmListener() {

							@Override
							public void onCancel() {
								finish();
							}

							@Override
							public void onConfirm(long id, Object... obj) {
								requestSubmit();
							}
						}).show(getFragmentManager());
				return;
			}
			toast(check);
		}
	}

	@Override
	public void onClose() {
		// Drops the question references and cancels whichever of the two submit requests was
		// started.
		questions = null;
		questionsByType = null;
		AppUtils.cancelAll(paperSubmitTask, examSubmitTask);
	}

	@Override
	public void onInit() {
		// 状态栏占位高度
		RelativeLayout rl_answer_preview_title = (RelativeLayout) root.findViewById(R.id.rl_answer_preview_title);
		// From KitKat on, the placeholder view is sized to the status bar height so the title sits
		// below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			root.findViewById(R.id.top_view_status).setLayoutParams(new LinearLayout.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
		}

		questions = TikuSession.getInstance().questions;
		// Without session questions the screen closes before any view or the TaskLauncher is set
		// up.
		if (questions == null) {
			finish();
			return;
		}
		dataManager = new TaskLauncher();
		viewFlipper = (ViewFlipper) root.findViewById(R.id.tk_view_flipper);
		segmentGroup = (SegmentedRadioGroup) root.findViewById(R.id.tk_segment_group);
		submitGrid = (ScrollLessGridView) root.findViewById(R.id.tk_submit_grid);

		submitGrid.setOnItemClickListener(this);

		root.findViewById(R.id.sv).setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		View topView = root.findViewById(R.id.top_view);
		topView.setFocusable(true);
		topView.setFocusableInTouchMode(true);
		topView.requestFocus();
		root.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);
		// Submitting is offered only when examMode is not 78 and statusCode is not 133; otherwise
		// the button is hidden.
		if (78 != TikuSession.getInstance().examMode
				&& TikuSession.getInstance().statusCode != 133) {
			root.findViewById(R.id.tk_submit_btn).setOnClickListener(this);
		} else {
			root.findViewById(R.id.tk_submit_btn).setVisibility(View.GONE);
		}

		// statusCode is reset right after it is read, so the 133 check applies only to this
		// opening.
		TikuSession.getInstance().statusCode = -1;
		answerList = (ListView) root.findViewById(R.id.tk_submit_list);
		answerList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		segmentGroup.setOnCheckedChangeListener(this);
		// Starts on the grouped-by-type page although the grid is filled too.
		viewFlipper.setDisplayedChild(1);
		submitGridAdapter = new SubmitGridAdapter(questions);
		submitGrid.setAdapter(submitGridAdapter);
		groupQuestionsByType();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid position becomes the session's currentIndex before the sheet closes, so the
		// caller can jump to that question.
		TikuSession.getInstance().currentIndex = position;
		returnToPrevious();
	}

	@Override
	public void update(short cmdID, Object... args) {
		if (cmdID == 129) {
			returnToPrevious();
		}
	}
}
