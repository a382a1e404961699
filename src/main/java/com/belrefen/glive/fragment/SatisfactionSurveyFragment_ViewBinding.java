/*
 * Binds SatisfactionSurveyFragment's radio group, text field and commit button. The constructor
 * finds each by id in the given view and stores it on the target, and unbind sets them back to
 * null. A second unbind finds target already cleared and throws IllegalStateException.
 */
package com.belrefen.glive.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixberix.tiku.funds.R;

public class SatisfactionSurveyFragment_ViewBinding implements Unbinder {
  private SatisfactionSurveyFragment target;

  @UiThread
  public SatisfactionSurveyFragment_ViewBinding(SatisfactionSurveyFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, so the
    // survey layout must hold all three views.
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'mRadioGroup'", RadioGroup.class);
    target.mEtOther = Utils.findRequiredViewAsType(source, R.id.et_other, "field 'mEtOther'", EditText.class);
    target.mBtnCommit = Utils.findRequiredViewAsType(source, R.id.btn_commit, "field 'mBtnCommit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SatisfactionSurveyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRadioGroup = null;
    target.mEtOther = null;
    target.mBtnCommit = null;
  }
}
