/*
 * Builds its whole view in code in onCreate from the fields set beforehand, so the setters must be
 * called before the dialog is first shown; onCreate runs once per dialog, and later changes are
 * not shown. step chooses the rating form and takes precedence; type is read only when step is 0
 * or less. Every answer button and the close button dismiss the dialog and then call the matching
 * SurveyListener method, and showing and dismissing are reported to the same listener.
 */
package com.belrefen.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.R;

/**
 * One-question survey sliding up from the bottom. It runs in one of two forms:
 * <ul>
 * <li>a rating, set with setContent and setStep: step 1 asks 不满意 / 满意, step 2 asks which part
 * fell short (操作体验 / 题目质量 / 都不满意);</li>
 * <li>a prompt, set with setSurveyTitle and setType: type 3 answers 不想 / 想, other types 跳过 /
 * 去反馈.</li>
 * </ul>
 * Any answer is reported to the SurveyListener and closes the dialog.
 */
public class BottomSurveyDialog extends Dialog {

    private final boolean showClose;
    private String title;
    private String content;
    private int step;
    private int type;
    /**
     * Starts as an empty listener so the show, dismiss and button callbacks can call it without a
     * null check.
     */
    private SurveyListener listener = new SurveyListener() {
    };

    /**
     * @param cancelable whether the back key and a touch outside close it
     * @param showClose  whether it has a close button
     */
    public BottomSurveyDialog(Context context, boolean cancelable, boolean showClose) {
        super(context);
        this.showClose = showClose;
        setCancelable(cancelable);
        // The same flag governs both the back key and a touch outside.
        setCanceledOnTouchOutside(cancelable);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                listener.onShow();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs after every dismissal, including those from the answer and close buttons.
                listener.onDismiss();
            }
        });
    }

    public void setSurveyListener(SurveyListener listener) {
        this.listener = listener;
    }

    public void setSurveyTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before the content is set; it keeps the panel free of a title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        float r = 12 * density;
        // Corner radii pairs run top-left, top-right, bottom-right, bottom-left, so only the top
        // corners are rounded and the bottom edge sits flat on the screen edge.
        background.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        body.setBackground(background);
        // A null title or content is left out rather than shown empty.
        if (title != null) {
            TextView titleView = text(context, title, 17, 0xff333333);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            body.addView(titleView);
        }
        if (content != null) {
            body.addView(text(context, content, 16, 0xff333333));
        }

        LinearLayout answers = new LinearLayout(context);
        answers.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams answersLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        answersLp.topMargin = padding;
        body.addView(answers, answersLp);
        // Step 1 gives the two-way rating and any step above 1 the three follow-up choices; with
        // step 0 or less the prompt form is chosen by type.
        if (step == 1) {
            addAnswer(answers, "不满意", false, () -> listener.onDissatisfied());
            addAnswer(answers, "满意", true, () -> listener.onSatisfied());
        } else if (step > 1) {
            addAnswer(answers, "操作体验", false, () -> listener.onOperationIssue());
            addAnswer(answers, "题目质量", false, () -> listener.onQualityIssue());
            addAnswer(answers, "都不满意", false, () -> listener.onAllIssues());
        } else if (type == 3) {
            addAnswer(answers, "不想", false, () -> listener.onSkip());
            addAnswer(answers, "想", true, () -> listener.onConfirm());
        } else {
            addAnswer(answers, "跳过", false, () -> listener.onSkip());
            addAnswer(answers, "去反馈", true, () -> listener.onConfirm());
        }

        FrameLayout frame = new FrameLayout(context);
        frame.addView(body);
        // The close button is laid over the top-end corner of the panel inside a frame, so it
        // takes no row in the vertical layout.
        if (showClose) {
            TextView close = text(context, "×", 22, 0xff999999);
            close.setGravity(Gravity.CENTER);
            int size = (int) (44 * density);
            frame.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing reports onClose, not any answer.
                    dismiss();
                    listener.onClose();
                }
            });
        }
        setContentView(frame);

        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets only the rounded panel show; full width and
            // bottom gravity pin it to the bottom of the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private void addAnswer(LinearLayout row, String label, boolean primary, final Runnable answer) {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int mainColor = ContextCompat.getColor(context, R.color.app_main_color);
        // Primary answers are filled with the app colour and have white text, the others are white
        // with app-colour text; both get the same outline.
        TextView button = text(context, label, 15, primary ? Color.WHITE : mainColor);
        button.setGravity(Gravity.CENTER);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(20 * density);
        shape.setColor(primary ? mainColor : Color.WHITE);
        shape.setStroke(Math.max(1, (int) density), mainColor);
        button.setBackground(shape);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before running the answer, so the dialog is already closing when the
                // answer callback runs.
                dismiss();
                answer.run();
            }
        });
        // Zero width with weight 1 splits the row equally among its two or three answers, each 40
        // dp high with 6 dp on each side.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (40 * density), 1);
        int gap = (int) (6 * density);
        lp.setMargins(gap, 0, gap, 0);
        row.addView(button, lp);
    }

    private static TextView text(Context context, String text, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    /**
     * Answers of both forms; override those the survey offers.
     */
    public abstract static class SurveyListener {
        public void onDissatisfied() {
        }

        public void onSatisfied() {
        }

        public void onOperationIssue() {
        }

        public void onQualityIssue() {
        }

        public void onAllIssues() {
        }

        public void onConfirm() {
        }

        public void onSkip() {
        }

        public void onClose() {
        }

        public void onShow() {
        }

        public void onDismiss() {
        }
    }
}
