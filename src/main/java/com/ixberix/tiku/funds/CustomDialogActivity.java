/*
 * Hosts one fragment picked by a short code that the intent carries under "KEY", and opens and
 * closes with no transition animation. Callers go through start, and createFragment turns the code
 * it receives into a fragment. update answers task 130 by opening TikuActivity with code 103.
 */
package com.ixberix.tiku.funds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrefen.account.fragment.RegistrationDialogFragment;
import com.belrefen.account.fragment.RegistrationRuleFragment;
import com.belrefen.common.framework.AbsFragmentActivity;
import com.belrefen.glive.fragment.GliveTeacherInfoFragment;
import com.belrefen.home.fragment.AdFragment;
import com.belrefen.home.fragment.QuitLiveDialog;
import com.belrefen.home.fragment.ScoreFragment;
import com.belrefen.home.fragment.UpdateVersionFragment;
import com.belrefen.index.page.FloatAdFragment;
import com.belrefen.index.page.SubjectSelectFragment;
import com.belrefen.option.signin.CalendarActivityFragment;
import com.belrefen.option.signin.EmblemFragment;
import com.belrefen.tiku.exam.FreeComboSelectFragment;
import com.belrefen.tiku.exam.HandoverChapterHintFragment;
import com.belrefen.tiku.exam.QuestionFloatFragment;
import com.belrefen.tiku.exam.TagDetailFragment;
import com.belrefen.util.ui.gesture.UIEventListener;

public class CustomDialogActivity extends AbsFragmentActivity implements UIEventListener {

	/**
	 * Same as the three-argument start, with no extra arguments.
	 */
	public final static void start(Activity ctx, short ref) {
		start(ctx, ref, null);
	}

	public final static void start(Activity ctx, short ref, Bundle extras) {
		Intent intent = new Intent(ctx, CustomDialogActivity.class);
		// Extras are merged after the code, so a caller bundle that holds its own "KEY" replaces
		// the code.
		intent.putExtra("KEY", ref);
		if (extras != null) {
			intent.putExtras(extras);
		}
		ctx.startActivity(intent);
		// Zero for both animations removes the enter transition; finish does the same on exit.
		ctx.overridePendingTransition(0, 0);
	}

	@Override
	protected Fragment createFragment(short ref) {
		// This is null when start got no extras; only case 1 hands it on as fragment arguments.
		Bundle b = getIntent().getExtras();
		Fragment f = null;
		switch (ref) {
		case 1:
			f = new SubjectSelectFragment();
			f.setArguments(b);
			break;
		case 2:
			f = new TagDetailFragment();
			break;
		case 4:
			f = new FloatAdFragment();
			break;
		case 8:
			f = new QuestionFloatFragment();
			break;
		case 18:
			f = new UpdateVersionFragment();
			break;
		// Code 20 builds the same fragment as code 1 but without arguments.
		case 20:
			f = new SubjectSelectFragment();
			break;
		case 108:
			f = new HandoverChapterHintFragment();
			break;
		case 33:
			f = new RegistrationRuleFragment();
			break;
		case 34:
			f = new RegistrationDialogFragment();
			break;
		case 35:
			f = new EmblemFragment();
			break;
		case 36:
			f = new CalendarActivityFragment();
			break;
		case 37:
			f = new ScoreFragment();
			break;
		case 38:
			f = new GliveTeacherInfoFragment();
			break;
		case 39:
			f = new AdFragment();
			break;
		case 40:
			f = new QuitLiveDialog();
			break;
		case 32:
			f = new FreeComboSelectFragment();
			break;
		}
		// Codes not listed above, such as 3 or 0, give null.
		return f;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void update(short taskId, Object... args) {
		switch (taskId) {
		// Task 130 opens TikuActivity with code 103 and leaves this activity open.
		case 130:
			TikuActivity.start(CustomDialogActivity.this, (short) 103);
			break;
		default:
			break;
		}
	}
}
