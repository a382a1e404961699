package com.belrefen.tiku.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.belrefen.common.ui.InnerWebView;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuestionWebView extends InnerWebView {

	/**
	 * Index i gives both the shown letter and the val of the i-th option, which caps generated
	 * options at 12.
	 */
	public static final String[] OPTION_LETTERS = new String[] { "A", "B", "C",
			"D", "E", "F", "G", "H", "I", "J", "K", "L" };
	/** 判断题选项显示文本 */
	public static final String[] JUDGE_LABELS = new String[] { "对", "错" };
	private OnWebClickListener onWebClickListener;
	private DisplayMetrics displayMetrics;
	private String template;
	private String content;
	/**
	 * Starts empty, so a refresh before setQuestion formats empty option markup.
	 */
	private String options = "";
	private boolean editable;
	/**
	 * Only setQuestion sets this; onPageFinished reads it after every load.
	 */
	protected boolean readOnly = false;
	private String userAnswer;
	private int questionType;

	public QuestionWebView(Context context) {
		super(context);
		init(context);
	}

	public QuestionWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public QuestionWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * @param state
	 *            选项状态
	 * @return 模板中对应的className
	 */
	private String answerClass(int state) {
		switch (state) {
		case -1:
			return "selected";
		case 1:
			return "right";
		case 2:
			return "wrong";
		case 3:
			return "uright";
		default:
			return "default";
		}
	}

	/**
	 * 解析查询参数
	 */
	private Map<String, String> parseQuery(String url)
			throws UnsupportedEncodingException {
		Map<String, String> paramsMap = new LinkedHashMap<String, String>();

		// With no '?', indexOf returns -1 and the whole url is parsed as the query.
		String queryString = url.substring(url.indexOf("?") + 1);

		String[] params = queryString.split("&");
		int indexOfEqualSymbol = 0;
		String key;
		String value;
		for (String pair : params) {
			// Each pair splits at its first '=', so "a=b=c" gives key a and value "b=c". A pair
			// with no '=' makes substring throw, and the exception reaches the caller. A repeated
			// key keeps its last value.
			indexOfEqualSymbol = pair.indexOf("=");
			key = URLDecoder.decode(pair.substring(0, indexOfEqualSymbol),
					"UTF-8");
			value = URLDecoder
					.decode(pair.substring(indexOfEqualSymbol + 1), "UTF-8");
			paramsMap.put(key, value);
		}
		return paramsMap;
	}

	/**
	 * 设置各种类型的题目
	 * 
	 * @param qType
	 *            题目类型
	 * @param editable
	 *            选择答案是否可以编辑
	 * @param options
	 *            选项内容
	 * @param states
	 *            各选项状态
	 */
	public QuestionWebView setQuestion(int qType, boolean editable,
			List<String> options, int[] states) {
		this.questionType = qType;
		this.editable = editable;
		readOnly = !editable;
		StringBuffer buff = new StringBuffer();

		// Judge questions always get two fixed options with vals "1" and "0". The options list is
		// ignored, and states needs at least two entries.
		if (qType == 3) {
			String format ;
			format="<div class=\"%1$s\">" +
					"<span class=\"option %2$s\" val=\"%3$s\">" +
					"%4$s</span>" +
					" <span class=\"answer\">%5$s</span></div>";
			// The placeholders are, in order: wrapper class, state class, val attribute, shown
			// mark, and answer text.
			buff.append(String.format(format, "single",
					answerClass(states[0]), "1", "√", JUDGE_LABELS[0]));
			buff.append("\n");

			buff.append(String.format(format, "single",
					answerClass(states[1]), "0", "×", JUDGE_LABELS[1]));
			buff.append("\n");

		} else {
			if (options != null) {
				// states sets the count, the loop stops early when options runs out, and states
				// longer than 12 would overrun OPTION_LETTERS if options has that many entries.
				int count = states.length;
				// Type 1 is single choice; any other type except 3 is rendered as multi.
				String type = (qType == 1) ? "single"
						: "multi"; // 单选或不定项
				for (int i = 0; i < count; i++) {
					if (options.size() > i) {
						String option = options.get(i);
						String letter = OPTION_LETTERS[i];

						buff.append(String
								.format("<div class=\"%1$s\"><span class=\"option %2$s\" val=\"%3$s\">%4$s</span> <span class=\"answer\">%5$s</span></div>",
										type, answerClass(states[i]), letter,
										letter, option));
						buff.append("\n");
					} else {
						break;
					}
				}
			}
		}
		// The markup is only stored; it reaches the page at the next refreshHtml.
		this.options = buff.toString();
		return this;
	}

	/**
	 * @param editable
	 *            判断题可编辑性
	 * @param states
	 *            选项状态
	 */
	public QuestionWebView setJudgeQuestion(boolean editable, int[] states) {
		return setQuestion(3, editable, null, states);
	}

	public void applyAnswer(int[] states) {
		if (states != null && states.length > 0) {
			final StringBuffer answerJson = new StringBuffer();
			// For example, states {1,0,2} becomes "[1,0,2,]"; JavaScript ignores a single trailing
			// comma, so the array has three entries.
			answerJson.append('[');
			for (int state : states) {
				answerJson.append(state);
				answerJson.append(',');
			}
			answerJson.append(']');
			// The call runs on the UI thread 100 ms later.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					loadUrl("javascript: setAnswer(" + answerJson.toString()
							+ ");");
				}
			}, 100);
		}
	}

	/**
	 * 设置题干内容
	 */
	public QuestionWebView setContent(String content) {
		this.content = content;
		return this;
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void init(Context context) {
		setWebViewClient(new PageClient());
		setWebChromeClient(new ConsoleChromeClient());
		displayMetrics = getResources().getDisplayMetrics();
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Page scripts reach JsBridge as window.android, and only its @JavascriptInterface methods
		// are callable.
		addJavascriptInterface(new JsBridge(), "android");

		try {
			// The template is read line by line with the newlines restored. If reading fails,
			// template stays null.
			InputStream in = context.getAssets().open("template/template.html");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in));
			StringBuffer buff = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				buff.append(line);
				buff.append("\n");
			}
			template = buff.toString();
		} catch (IOException e) {
			// 加载不了模板数据，不能加载页面
		}
	}

	/**
	 * Clears the listener so that later taps in the page notify nobody.
	 */
	public void initSettings() {
		onWebClickListener = null;
	}

	/**
	 * @return 获取用户选择的答案
	 */
	public String getUserAnswer() {
		return TextUtils.isEmpty(userAnswer) ? "" : userAnswer;
	}

	/**
	 * 刷新当前题目
	 */
	public void refreshHtml() {
		post(new Runnable() {

			@Override
			public void run() {
				String tmp = template;
				// Types 4, 5 and 6 drop every "<hr />" from a copy; the stored template is left
				// unchanged.
				if ((questionType == 5
						|| questionType == 4 || questionType == 6)
						&& template.contains("<hr />")) {
					tmp = template.replace("<hr />", "");
				}
				// The template's first two %s receive content and options in that order, so any
				// literal percent sign in the template must be written as %%.
				loadHtml(String.format(tmp, content, options));
			}
		});
	}

	/**
	 * @param editable
	 *            选项答案的可编辑性
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		// The runnable reads the field when it runs, so the last call within the 300 ms window
		// decides what is sent. readOnly is not changed here.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				loadUrl("javascript: setEditable(" + (QuestionWebView.this.editable ? 1 : 0) + ");");
			}
		}, 300);
	}

	/**
	 * @param jsEnable
	 *            js可运行性
	 */
	public void setJsEnable(boolean jsEnable) {
		getSettings().setJavaScriptEnabled(jsEnable);
	}

	/** 网页点击监听器 */
	public static interface OnWebClickListener {
		/**
		 * @param view
		 *            触发者
		 * @param current
		 *            当前选项数据
		 */
		public void onOptionSelected2(QuestionWebView view, String current);

		/**
		 * @param view
		 *            触发者
		 * @param url
		 *            图片地址
		 */
		public void onImageClick(QuestionWebView view, String url);
	}

	/**
	 * 设置网页点击监听器
	 */
	public void setOnWebClickListener(OnWebClickListener listener) {
		this.onWebClickListener = listener;
	}

	/**
	 * 设置模板中的选项内容
	 */
	public void setOptions(String options) {
		this.options = options;
	}

	/**
	 * 设置题型
	 */
	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}

	/**
	 * js桥梁，供页面中的js调用
	 */
	private class JsBridge {

		@JavascriptInterface
		public void onOptionSelected(String value) {
			// The answer is stored before posting, and the posted runnable reads the field when it
			// runs, so it reports the latest selection.
			userAnswer = value;
			if (onWebClickListener != null) {
				post(new Runnable() {

					@Override
					public void run() {
						onWebClickListener.onOptionSelected2(
								QuestionWebView.this, userAnswer);
					}
				});
			}
		}

		@JavascriptInterface
		public void onImgClick(String src) {
			if (onWebClickListener != null && !TextUtils.isEmpty(src)) {
				String url = src;
				// Sources without http are completed. "//…" gets "https:" in front, "/img/a.png"
				// becomes baseUrl + "/img/a.png", and "img/a.png" gets the same result with the
				// slash added.
				if (!url.startsWith("http")) {
					if (url.startsWith("//")) {
						url = "https:" + url;
					} else if (url.startsWith("/")) {
						url = baseUrl + url;
					} else {
						url = baseUrl + "/" + url;
					}
				}
				final String fullUrl = url;
				post(new Runnable() {

					@Override
					public void run() {
						onWebClickListener.onImageClick(QuestionWebView.this,
								fullUrl);
					}
				});
			}
		}
	}

	/**
	 * 控制台客户端
	 */
	private class ConsoleChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Returning true marks each console message as handled.
			return true;
		}
	}

	/**
	 * 页面客户端
	 */
	private class PageClient extends WebViewClient {

		@Override
		public void onLoadResource(WebView view, String url) {
			if (url.startsWith("cpa://")) {
				try {
					Map<String, String> params = parseQuery(url);
					int targetHeight = Integer.valueOf(params.get("height"));
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							displayMetrics.widthPixels,
							(int) (targetHeight * displayMetrics.density));
					view.setLayoutParams(lp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				super.onLoadResource(view, url);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true for every URL keeps any link from navigating this view.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The height request is sent first; then, for a read-only question, editing is turned
			// off in the freshly loaded page.
			loadUrl("javascript:getDocumentHeightToApp();");
			if (readOnly) {
				loadUrl("javascript: setEditable(0);");
			}
		}
	}

}
