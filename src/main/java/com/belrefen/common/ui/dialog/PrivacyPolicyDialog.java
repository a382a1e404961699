/*
 * Builds the consent dialog in onCreate: a title, a message whose two bracketed titles become
 * clickable spans, a divider and two equal buttons. Clicks go to the OnActionListener: the spans
 * call the link methods and leave the dialog showing, while each button dismisses the dialog first
 * and then reports the answer. The listener may be unset, so every call checks it for null.
 */
package com.belrefen.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.R;
import com.belrefen.common.ui.LinkSpan;

/**
 * First-launch consent dialog: the privacy notice with links to the usage protocol and the
 * privacy policy, and Disagree / Agree buttons. It can only be left through one of the buttons;
 * the links leave it open.
 */
public class PrivacyPolicyDialog extends Dialog {

    private static final String TITLE = "用户协议和隐私政策";
    private static final String USAGE_PROTOCOL = "《用户协议》";
    private static final String PRIVACY_POLICY = "《隐私政策》";
    /**
     * MESSAGE must contain USAGE_PROTOCOL and PRIVACY_POLICY, because onCreate finds the link
     * ranges with indexOf; each appears once, so the first match is the right one.
     */
    private static final String MESSAGE = "欢迎使用本应用！我们非常重视您的个人信息和隐私保护。"
            + "在您使用本应用前，请仔细阅读" + USAGE_PROTOCOL + "和" + PRIVACY_POLICY
            + "，了解我们收集、使用和保护个人信息的规则。您点击“同意”即表示您已阅读并同意上述协议的全部内容。";

    /**
     * Used as the context for every view and for the screen metrics that size the window.
     */
    private final Activity activity;
    private OnActionListener listener;

    public PrivacyPolicyDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Neither the back key nor a touch outside closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Returns this so the call can be chained, for example with show().
     */
    public PrivacyPolicyDialog setListener(OnActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        float density = activity.getResources().getDisplayMetrics().density;
        int mainColor = ContextCompat.getColor(activity, R.color.app_main_color);
        int padding = (int) (20 * density);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        content.setBackground(background);

        TextView title = new TextView(activity);
        title.setText(TITLE);
        title.setTextColor(0xff333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        title.setPadding(padding, padding, padding, (int) (12 * density));
        content.addView(title);

        // Link text size in pixels from 14 sp, the same size as the message text below.
        float linkSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                activity.getResources().getDisplayMetrics());
        SpannableString text = new SpannableString(MESSAGE);
        // The span ends at start plus the label length, so the brackets are part of the link.
        int usage = MESSAGE.indexOf(USAGE_PROTOCOL);
        text.setSpan(new LinkSpan(mainColor, linkSize, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onUsageProtocolClick(v);
            }
        }), usage, usage + USAGE_PROTOCOL.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int privacy = MESSAGE.indexOf(PRIVACY_POLICY);
        text.setSpan(new LinkSpan(mainColor, linkSize, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPrivacyPolicyClick(v);
            }
        }), privacy, privacy + PRIVACY_POLICY.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView message = new TextView(activity);
        message.setText(text);
        message.setTextColor(0xff666666);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        message.setLineSpacing(4 * density, 1f);
        // Without a movement method the spans would draw but never receive clicks; the transparent
        // highlight hides the colour a tapped link would otherwise keep.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setHighlightColor(Color.TRANSPARENT);
        message.setPadding(padding, 0, padding, padding);
        content.addView(message);

        View divider = new View(activity);
        divider.setBackgroundColor(0xffeeeeee);
        content.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Math.max(1, (int) (0.5f * density))));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(button("不同意", 0xff999999, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the dialog is already closing when the
                // listener acts on the answer.
                dismiss();
                if (listener != null) listener.onDisagree(v);
            }
        }), new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
        buttons.addView(button("同意", mainColor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onAgree(v);
            }
        }), new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
        content.addView(buttons);
        setContentView(content);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // 85% of the screen width, for example 918 px on a 1080 px wide screen.
            lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setAttributes(lp);
        }
    }

    private TextView button(String text, int color, View.OnClickListener l) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(l);
        return button;
    }

    public interface OnActionListener {
        void onAgree(View v);

        void onDisagree(View v);

        void onUsageProtocolClick(View v);

        void onPrivacyPolicyClick(View v);
    }
}
