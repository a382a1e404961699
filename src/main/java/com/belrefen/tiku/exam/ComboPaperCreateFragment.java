/*
 * Collects the settings for a new randomly assembled paper and submits them. Three MarkedSeekBar
 * controls feed questionCount, difficulty and duration, a RadioGroup built at runtime feeds
 * contraposeType, and a ComboGroup decides whether a knowledge id is sent. onInit must run first,
 * because it takes moduleId from the first module in TikuSession and builds every control. The
 * create button starts a RandomPaperRequest, and onTaskBack routes its reply (task 18), or a
 * CategoryRequest reply (task 19), by task id. After a paper is created, the results go into the
 * shared TikuSession, needRefresh is raised for the paper list, and run() closes this screen 512
 * ms later.
 */
package com.belrefen.tiku.exam;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.UmengStats;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Category;
import com.belrefen.tiku.model.Module;
import com.belrefen.tiku.request.CategoryRequest;
import com.belrefen.tiku.request.RandomPaperRequest;
import com.belrefen.tiku.widget.ComboGroup;
import com.belrefen.tiku.widget.MarkedSeekBar;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.view.RoundRectButton;

import java.util.List;

/**
 * Creates a free combo paper.
 */
public class ComboPaperCreateFragment extends BaseFragment2 implements
		RadioGroup.OnCheckedChangeListener, ComboGroup.OnSelectedChangedListener,
		MarkedSeekBar.OnProgressChangedListener, BackListener, Runnable {
	private EditText nameEdit;
	private RoundRectButton createButton;
	private MarkedSeekBar countSeekBar;
	private ComboGroup subjectGroup;
	private MarkedSeekBar difficultySeekBar;
	private MarkedSeekBar timeSeekBar;
	private RadioGroup contraposeGroup;

	/**
	 * At most three modules, set in onInit from TikuSession; only the first entry's id is used.
	 */
	private Module[] modules;

	/**
	 * Set in onInit to the current date plus a fixed suffix; it is replaced only by non-blank text
	 * from nameEdit when create is tapped.
	 */
	private String paperName;
	/**
	 * The defaults 15, 30 and 0 are also passed to the seek bars as initial progress, so the
	 * request matches the bars before any touch.
	 */
	private int questionCount = 15;
	private int duration = 30;
	private int difficulty = 0;
	private int moduleId;
	/**
	 * Request value for the chosen radio; 3 matches radio 0, which onInit checks first (see
	 * onCheckedChanged for the full mapping).
	 */
	private int contraposeType = 3;
	/**
	 * Empty means no knowledge filter; onResume fills it from the session while subjectSelected is
	 * true.
	 */
	private String knowledgeId = "";
	private boolean subjectSelected;

	/**
	 * Kept as fields because onTaskBack reads questions, categories and message from these
	 * requests after they finish.
	 */
	private RandomPaperRequest createTask;

	/** Categories cached per module id */
	private SparseArray<List<Category>> categoryCache = new SparseArray<List<Category>>();

	private CategoryRequest categoryTask;

	@Override
	protected int getBody() {
		return R.layout.tk_fm_free_combo_paper_new;
	}

	/**
	 * Radio whose text is currently white. It stays null until the first change, because onInit
	 * checks radio 0 before the listener is attached.
	 */
	RadioButton checkedRadio;

	@Override
	public void onCheckedChanged(RadioGroup rg, int checkedId) {

		// On the first change, radio 0 (checked in onInit) is the one whose colour must be reset.
		if (checkedRadio == null) {
			checkedRadio = (RadioButton) rg.getChildAt(0);
		}

		checkedRadio.setTextColor(getResources().getColor(
				R.color.gen_txt_tint_content));
		RadioButton rb = null;
		// Works because onInit gives each radio its index as its id, so checkedId is also a child
		// index.
		rb = (RadioButton) rg.getChildAt(checkedId);
		rb.setTextColor(getResources().getColor(R.color.white));
		checkedRadio = rb;
		// Maps radio index to request value: 0→3, 1→1, 2→0, 3→2. For example, checking the third
		// radio (id 2) sends contraposeType 0.
		switch (checkedId) {
		case 1:
			contraposeType = 1;
			break;
		case 3:
			contraposeType = 2;
			break;
		case 0:
			contraposeType = 3;
			break;
		case 2:
			contraposeType = 0;
			break;

		default:
			break;
		}
	}

	@Override
	public void onSelectionChanged(ComboGroup group, int which) {
		if (group == subjectGroup) {
			// Choose knowledge
			if (0 == which) {
				// Choice 0 clears the filter, so the request goes out with an empty knowledgeId.
				knowledgeId = "";
				subjectSelected = false;
			} else {
				// Any other choice marks the subject as selected; the id itself is read later from
				// the session in onResume.
				subjectSelected = true;

				// Categories are fetched once per module. A non-empty cached list goes to the
				// session and UI event 507 is posted at once. Otherwise a CategoryRequest (task
				// 19) runs and onTaskBack caches its result. An empty cached list counts as a miss
				// and is fetched again.
				if (categoryCache.get(moduleId) != null
						&& categoryCache.get(moduleId).size() > 0) {
					TikuSession.getInstance().categories = categoryCache
							.get(moduleId);
					sendUIEvent((short) 507);
				} else {
					showProgressDialog();
					categoryTask = new CategoryRequest(this, (short) 19,
							moduleId);
					categoryTask.start();
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tk_free_combo_paper_new_btn) {
			// Blank or whitespace-only input keeps the date-based default name from onInit.
			String str = nameEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(str)) {
				paperName = str;
			}
			showProgressDialog();
			UmengStats.reportSimpleEvent(mActivity, "tkFreeCreatePaper");
			// Count and difficulty are sent as strings, duration and contraposeType as ints; the
			// reply comes back to onTaskBack as task 18.
			createTask = new RandomPaperRequest(this, (short) 18, paperName,
					moduleId, knowledgeId, "" + questionCount, contraposeType,
					"" + difficulty, duration);
			createTask.start();
		} else if (id == R.id.gen_btn_topleft) {
			finish();
		} else if (id == R.id.gen_btn_topright) {
			startSmartPaper();
		}
	}

	/**
	 * Reached from the top-right text added in onInit; sets countVal 1 and pendingCode 160 before
	 * posting UI event 5.
	 */
	private void startSmartPaper() {
		TikuSession.getInstance().countVal = 1;
		TikuSession.pendingCode = 160;
		sendUIEvent((short) 5);

		UmengStats.reportSimpleEvent(getActivity(), "smart");
	}

	@Override
	public void onInit() {
		setTitle(R.string.tk_free_combo_paper);
		addBackImage();

		addRightText(R.string.tk_free_paper_history).setOnClickListener(this);

		UmengStats.reportSimpleEvent(mActivity, "tkFreeDetails");

		// only the first three modules are offered
		if (TikuSession.getInstance().modules != null
				&& TikuSession.getInstance().modules.length > 3) {
			// Five session modules, for example, give an array of the first three; three or fewer,
			// or null, share the session array as is.
			modules = new Module[3];
			for (int i = 0; i < modules.length; i++) {
				modules[i] = TikuSession.getInstance().modules[i];
			}
		} else {
			modules = TikuSession.getInstance().modules;
		}

		// Seconds since the epoch are formatted with a day pattern to build the default name,
		// which is also shown as the edit hint.
		paperName = AppUtils.formatTime(System.currentTimeMillis() / 1000L,
				"yyyy-MM-dd")
				+ " 智能组卷";

		nameEdit = (EditText) root.findViewById(R.id.tk_fcp_name_edit_text);
		nameEdit.setHint(paperName);

		createButton = (RoundRectButton) root
				.findViewById(R.id.tk_free_combo_paper_new_btn);
		createButton.setOnClickListener(this);
		createButton.setBackgroundResource(R.drawable.gen_maincolor_gradient);

		countSeekBar = (MarkedSeekBar) root.findViewById(R.id.tk_fcp_seek_bar);
		// Question count runs from 1 to 60, starting at 15.
		countSeekBar.setRange(1, 60).setDotRadius(3).setLineStrokeWidth(2)
				.setWithBubble(true).setInitialProgress(questionCount)
				.setMarks(new int[] { 5, 10, 20, 30 }, null).setShowLabels(true)
				.refresh();
		countSeekBar.setOnProgressChangedListener(this);

		// Module

		if (modules != null && modules.length > 0) {
			// moduleId stays 0 when there are no modules; this is the only place it is assigned.
			moduleId = modules[0].getIcid();
			String[] moduleNames = new String[modules.length];
			for (int i = 0; i < moduleNames.length; i++) {
				moduleNames[i] = modules[i].getTitle();
			}
		}

		contraposeGroup = (RadioGroup) root
				.findViewById(R.id.tk_fcp_contrapose_group);

		subjectGroup = (ComboGroup) root
				.findViewById(R.id.tk_fcp_subjuect_group);
		subjectGroup.setTexts(getResources().getStringArray(
				R.array.tk_fcp_knowledges));
		subjectGroup.setOnSelectedChangedListener(this);

		String[] cons = getResources().getStringArray(R.array.tk_fcp_contrapose);
		RadioButton enRadioButton = null;
		// Builds one radio per string in tk_fcp_contrapose; setId(i) makes ids equal child
		// indices, which onCheckedChanged relies on.
		for (int i = 0; i < cons.length; i++) {
			enRadioButton = new RadioButton(getActivity());
			enRadioButton.setText(cons[i]);
			enRadioButton
					.setBackgroundResource(R.drawable.tk_fm_sel_combo_new_btn_bg);
			enRadioButton.setPadding(18, 25, 18, 25);
			enRadioButton.setId(i);
			enRadioButton.setTextSize(13);
			enRadioButton
					.setButtonDrawable(new BitmapDrawable((Bitmap) null));
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 18;
			enRadioButton.setLayoutParams(params);
			// Radio 0 starts checked and white, matching the default contraposeType of 3. It is
			// checked before the listener is attached, so no change event fires for it.
			if (i == 0) {
				enRadioButton.setTextColor(getResources().getColor(
						R.color.white));
				enRadioButton.setChecked(true);
			} else {
				enRadioButton.setTextColor(getResources().getColor(
						R.color.gen_txt_tint_content));
			}
			contraposeGroup.addView(enRadioButton);

			// Set again on every pass; it takes effect only after radio 0 is already checked.
			contraposeGroup.setOnCheckedChangeListener(this);
		}

		difficultySeekBar = (MarkedSeekBar) root
				.findViewById(R.id.tk_fcp_difficulty_seek_bar);
		// Difficulty runs from 0 to 3, with one labelled mark per step and no bubble.
		difficultySeekBar
				.setRange(0, 3)
				.setDotRadius(3)
				.setLineStrokeWidth(2)
				.setWithBubble(false)
				.setInitialProgress(difficulty)
				.setMarks(new int[] { 0, 1, 2, 3 },
						getResources().getStringArray(R.array.tk_fcp_difficulty))
				.setShowLabels(false).refresh();
		difficultySeekBar.setOnProgressChangedListener(this);

		timeSeekBar = (MarkedSeekBar) root.findViewById(R.id.tk_fcp_time_seek_bar);
		// Duration runs from 1 to 90, starting at 30.
		timeSeekBar.setRange(1, 90).setDotRadius(3).setLineStrokeWidth(2)
				.setWithBubble(true).setInitialProgress(duration)
				.setMarks(new int[] { 8, 15, 30, 45 }, null).setShowLabels(true)
				.refresh();
		timeSeekBar.setOnProgressChangedListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a knowledge id placed in titleL while another screen was on top
		// is picked up before the next create.
		if (subjectSelected) {
			knowledgeId = TikuSession.getInstance().titleL;
		}
	}

	@Override
	public void onTouchStart(MarkedSeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(MarkedSeekBar seekBar, int x) {
		// Routes each bar by identity to the field it controls.
		if (seekBar == countSeekBar) {
			questionCount = x;
		} else if (seekBar == difficultySeekBar) {
			difficulty = x;
		} else if (seekBar == timeSeekBar) {
			duration = x;
		}
	}

	@Override
	public void onProgressDragged(MarkedSeekBar seekBar, int x, boolean fromUser) {
		// Only user drags update the settings here.
		if (!fromUser) {
			return;
		}
		if (seekBar == countSeekBar) {
			questionCount = x;
		} else if (seekBar == difficultySeekBar) {
			difficulty = x;
		} else if (seekBar == timeSeekBar) {
			duration = x;
		}
	}

	@Override
	public void onTouchEnd(MarkedSeekBar seekBar) {
	}

	@Override
	public void onTaskBack(short key) {

		// Hidden first because both task 18 and task 19 show the dialog when they start.
		hideProgressDialog();
		short fc = BaseHttpTask.getResultCode(key);
		switch (BaseHttpTask.getTaskId(key)) {

		case 19:
			switch (fc) {
			case 0:
				// On success the list is cached under the current moduleId before it is handed on,
				// so the next subject choice skips the request.
				categoryCache.put(moduleId, categoryTask.categories);

				TikuSession.getInstance().categories = categoryTask.categories;

				sendUIEvent((short) 507);
				break;
			// 4096 shows the server's message; 8192 shows a logout notice and posts UI event 100;
			// any other code is reported as a network error. The create branch below follows the
			// same rule.
			case 4096:
				toast(categoryTask.message);
				break;
			case 8192:
				toast(R.string.gen_logout);
				sendUIEvent((short) 100);
				break;
			default:
				toast(R.string.gen_network_error);
				break;
			}
			break;
		case 18:
			switch (fc) {
			case 0:
				// Stores the questions and codes in the session, posts UI event 5, and raises
				// needRefresh so FreePaperListFragment reloads page 1 on resume; run() then
				// finishes after 512 ms.
				TikuSession.getInstance().countVal = 20;
				TikuSession.getInstance().questions = createTask.questions;
				TikuSession.pendingCode = 103;

				TikuSession.getInstance().statusCode = 132;
				sendUIEvent((short) 5);

				TikuSession.getInstance().needRefresh = true;

				root.postDelayed(this, 512L);
				break;
			case 4096:
				toast(createTask.message);
				break;
			case 8192:
				toast(R.string.gen_logout);
				sendUIEvent((short) 100);
				break;
			default:
				toast(R.string.gen_network_error);
				break;
			}

			break;
		}

	}

	/**
	 * Posted from onTaskBack, so the screen closes only after the UI event has been sent.
	 */
	@Override
	public void run() {
		finish();
	}

}
