/*
 * Shows one exam question inside a page. It parses the question's cached data and picks one of
 * three layouts: composite with sub-question tabs, options inside the stem web view, or native
 * option buttons. Once answers may be shown, it also fills in the correct answer, analysis, tags
 * and up to three notes. bindViews must find the views before bindQuestion runs, and
 * canShowAnswer, isChild and the listener should be set before it too, because the refresh reads
 * them. bindQuestion subscribes to EventBus events, filtered by pager position or by item id, and
 * refreshQuestion redraws from the Question's state. User input is written back into the Question
 * and flagged through TikuSession.answerChanged, while most actions leave as short codes sent to
 * the UIEventListener, and notes arrive through NoteListTask and onTaskBack.
 */
package com.belrefen.tiku.view;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.belrefen.cache.EventBus;
import com.belrefen.cache.id.DepthCode;
import com.belrefen.cache.id.NoteChangeEvent;
import com.belrefen.cache.id.OffsetCode;
import com.belrefen.cache.id.StatusCode;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.ui.TagGroup;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.StringUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.DoQuestionPagerAdapter;
import com.belrefen.tiku.adapter.NoteCollectAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.cache.QuestionHtmlCache;
import com.belrefen.tiku.exam.NoteListFragment2;
import com.belrefen.tiku.exam.TikuConst;
import com.belrefen.tiku.model.Note;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.request.NoteListTask;
import com.belrefen.tiku.request.TikuKeys;
import com.belrefen.tiku.widget.OptionContainer;
import com.belrefen.tiku.widget.QuestionWebView;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.CategoryListener;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.belrefen.util.ui.view.ErasableEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Besides its own click, tab, page and option callbacks, it is passed as this to
 * DoQuestionPagerAdapter, NoteCollectAdapter and NoteListTask, so events from sub-question views,
 * note rows and the note request all come back to this view.
 */
public class DoQuestionItemView extends FrameLayout implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, View.OnClickListener, TagGroup.OnTagClickListener
        , OptionContainer.OnOptionCheckedListener, QuestionWebView.OnWebClickListener, BackListener, UIEventListener, CategoryListener {

    /**
     * Kept for resources, dp conversion and cached HTML lookups; toggleSubQuestion casts it to
     * Activity, so the view has to be inflated with an Activity context.
     */
    private Context context;
    private LinearLayout compositeLayout;       // 复合题最外层包裹布局
    private LinearLayout alongLayout;           // 除去子题之外的区域(题干, 答案解析...)

    private TabLayout childTabLayout;           // 子题[Tab]
    private FrameLayout subQuestionToggle;      // 展开收起[按钮]
    private QuestionWebView compositeWebView;   // 复合题题干
    private ViewPager sonsViewPager;            // 子题

    private QuestionWebView stemWebView;          // 普通题题干
    private OptionContainer optionContainer;     // 选项容器(选择题)

    private ImageView videoImage;               // 解析视频播放
    private LinearLayout analysisLayout;        // 解析标题栏
    private TextView accuracyView;              // 全站正确率
    private LinearLayout questionExtLayout;     // 题目更多附属视图的容器

    private LinearLayout answerLayout;          // 正确答案 / 你的答案 / 是否正确
    private LinearLayout myAnswerTextLayout;    // 你的答案这一块
    private LinearLayout correctAnswerTextLayout;//正确答案这一块

    private TextView myAnswerView;              // 你的答案
    private TextView rightWrongView;            // 是否正确
    private TextView correctAnswerView;         // 正确答案

    private TextView askTeacherView;            // 询问老师按钮(简答题/论述题)

    private TextView noteTitleView;             // 笔记标题
    private TextView writeNoteView;             // 写笔记
    private RecyclerView noteList;              // 笔记列表
    private QuestionWebView analysisWebView;   // 题目解析Web视图
    private RelativeLayout essayAnswerLayout;// 简答/论述题答案layout
    private ImageButton essayFoldButton;      // 简答/论述题答案展开按钮
    private View correctResponseLayout;          // 填空题回答布局
    private TextView importTextView;           // 填空题导入等
    private ErasableEditText essayInput;        // 填空题输入框
    private TextView submitButton;             // 填空题提交按钮
    private TextView correctResponseDesc;       // 填空题描述

    //简答/论述题
    private TextView essayAnswerView;          // 你的简答/论述题答案
    private NoteCollectAdapter noteAdapter;          // 笔记Adapter
    private TagGroup tagGroup;                  // 考点

    /**
     * The note request in flight; onTaskBack reads its status and notes, then clears it.
     */
    private NoteListTask noteTask;

    /**
     * Parsed from the cached item info in bindQuestion; supplies the title, options, analysis,
     * video and correct rate used by every layout.
     */
    private Question.Data questionData;
    private Question question;
    /**
     * position is this view's page in the outer pager and is what StatusCode and OffsetCode events
     * are matched against; index is stored as given.
     */
    private int position, index;

    private UIEventListener uiEventListener;
    /**
     * Holds at most the first three notes of the last note response; the same list instance is
     * shared with noteAdapter, so it is cleared and refilled in place and never replaced.
     */
    private List<Note> notes = new ArrayList<>();

    /**
     * Collects the EventBus subscriptions made in bindQuestion so unsubscribe can dispose them
     * together.
     */
    private CompositeDisposable subscriptions;

    /**
     * isSubQuestionExpanded tracks whether the sub-question pager is open; toggleSubQuestion reads
     * it before flipping it, and tab selection forces it to true.
     */
    private boolean isChild, canShowAnswer, isSubQuestionExpanded = false;
    private boolean isTagSimilarKnowledge;

    private ErasableEditText questionInput;

    /**
     * Title HTML of a composite question, taken either from the parsed data or from the cache.
     */
    private String cachedTitle;

    /**
     * URL the composite title was loaded from when neither the data nor the cache had it.
     */
    private String cachedTitleUrl;

    private TextView lookMoreNotesView;

    private TextView showAnswerButton;

    private TextView showAnswerBottomView;

    /**
     * Only stores the context; views are found later by bindViews, which must run before
     * bindQuestion or any refresh.
     */
    public DoQuestionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Maps an id to a per-item HTML cache keyed by the question's item id: 1 is the stem, 2 the
     * analysis, 3 the notes, and any other id gives an empty string. Callers treat an empty result
     * as a miss and load by URL instead.
     */
    private String loadCachedContent(int id) {
        if (id == 1) {
            return QuestionHtmlCache.getExamHtml(context, question.getItemId());
        } else if (id == 2) {
            return QuestionHtmlCache.getAnalysisHtml(context, question.getItemId());
        } else if (id == 3) {
            return QuestionHtmlCache.getNotesHtml(context, question.getItemId());
        } else {
            return "";
        }
    }

    /**
     * Receives each event from the four EventBus subscriptions. Each type is ignored unless it
     * targets this view: StatusCode and OffsetCode by pager position, DepthCode and
     * NoteChangeEvent by getWrapItemId. Because of that, views of one composite question's
     * children react to their parent's item events.
     */
    private void handleEvent(Object data) {
        if (data instanceof StatusCode) {
            if (((StatusCode) data).getValue() != position) {
                return;
            }
            // Copies the typed answer into the question and shows the composite stem again; the
            // reveal button appears only when answers may be shown and something was typed.
            question.setUserAnswer(questionInput.getText().toString());
            compositeWebView.setVisibility(VISIBLE);
            if (canShowAnswer && (questionInput.getText().toString().length() > 0)) {
                showAnswerButton.setVisibility(VISIBLE);
            } else {
                showAnswerButton.setVisibility(GONE);
            }
            TikuSession.getInstance().answerChanged = true;
        } else if (data instanceof OffsetCode) {
            if (((OffsetCode) data).getValue() != position) {
                return;
            }
            // Hides the composite stem for the matching page; updateToggleMargin below then drops
            // the toggle's negative margin.
            compositeWebView.setVisibility(GONE);
        } else if (data instanceof DepthCode) {
            if (((DepthCode) data).getValue() != getWrapItemId()) {
                return;
            }
            // Reloads notes for the wrapping item, so child views re-query the notes keyed to the
            // composite question.
            requestNotes();
        } else if (data instanceof NoteChangeEvent) {
            NoteChangeEvent event = (NoteChangeEvent) data;
            if (event.getItemId() != getWrapItemId()) {
                return;
            }
            int follows = event.getFollows();
            int index = event.getIndex();
            boolean isMine = event.isCollected();
            // Ignored unless the session's current question has this question's item id.
            if (TikuSession.getInstance().question.getItemId() != question.getItemId()) {
                return;
            }

            // onTaskBack keeps only the first three notes, so only indexes 0 to 2 are looked up in
            // the shown list.
            if (index > 2) {
                return;
            }
            Note note = notes.get(index);

            // Updates the follow count and collected flag on the shown note object itself, then
            // redraws the adapter.
            note.setFollows(follows);
            note.setCollected(isMine);

            if (noteAdapter != null) {
                noteAdapter.notifyDataSetChanged();
            }
        }
        // Runs for every event that was not returned early, since StatusCode and OffsetCode change
        // the composite stem's visibility that the margin depends on.
        updateToggleMargin();
    }

    /**
     * 刷新答案解析
     */
    private void refreshResultView(boolean isNext) {
        // Called with isNext false by setupSelectQuestion. Stem scripts are turned off first.
        // Without canShowAnswer only the user's checked options are redrawn. Otherwise the stem
        // shows result marks, and the analysis, notes, answers and tags are filled in.
        stemWebView.setJsEnable(false);

        if (!canShowAnswer) {
            showOptions(question.getIntCheckedOptions(), isNext);
            stemWebView.applyAnswer(question.getIntCheckedOptions());
            return;
        }
        // The stem stops taking clicks once the result is shown, so the answer can no longer
        // change through it.
        stemWebView.setClickable(false);
        questionExtLayout.setVisibility(VISIBLE);
        // 1.  题干
        int type = question.getType();
        showOptions(question.getResultOptions(), isNext);

        // 2.  解析
        String analysis = questionData.getAnalysis();
        analysisWebView.setContent(analysis).refreshHtml();
        analysisWebView.setVisibility(VISIBLE);
        analysisLayout.setVisibility(VISIBLE);

        videoImage.setVisibility(questionData.hasVideo() ? VISIBLE : GONE);
        // 4.  推荐笔记 看下同学们的笔记
        noteAdapter = new NoteCollectAdapter(this, notes, R.layout.item_simple_notes);
        noteList.setAdapter(noteAdapter);

        // 5.  答案
        correctAnswerView.setText(question.getCorrectAnswer(context));
        // Both rates are tried in turn; when both are non-blank, the question's own rate is set
        // second and is the one that stays on screen.
        if (!StringUtils.isBlank(questionData.getCorrectRate())) {
            accuracyView.setText(String.format("全站正确率:%s", questionData.getCorrectRate()));
        }
        if (!StringUtils.isBlank(question.getCorrectRate())) {
            accuracyView.setText(String.format("全站正确率:%s", question.getCorrectRate()));
        }
        String userAnswer = question.getAnswer(context);
        // A blank answer shows a placeholder in both the short answer view and the essay view.
        myAnswerView.setText(StringUtils.isBlank(userAnswer) ? "未作答" : userAnswer);
        if (StringUtils.isBlank(userAnswer)) {
            essayAnswerView.setText("你未留下任何答案...");
        } else {
            essayAnswerView.setText(userAnswer);
        }
        // Types 5 and 6 use the essay answer block and the ask-teacher button with no accuracy;
        // every other type uses the answer row with accuracy.
        if (type == 6 || type == 5) {
            essayAnswerLayout.setVisibility(VISIBLE);
            answerLayout.setVisibility(GONE);
            askTeacherView.setVisibility(VISIBLE);
            accuracyView.setVisibility(GONE);
        } else {
            essayAnswerLayout.setVisibility(GONE);
            answerLayout.setVisibility(VISIBLE);
            askTeacherView.setVisibility(GONE);
            accuracyView.setVisibility(VISIBLE);
        }
        if (type == 1 || type == 2 || type == 3 || type == 7) {
            answerLayout.setVisibility(VISIBLE);
        }
        //判断答案的对错
        if (!question.getCorrectAnswer(context).equals(userAnswer)) {
            rightWrongView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.icon_wrong_answer));
        } else {
            rightWrongView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.icon_right_answer));
        }
        // Trims the answer row for pages opened from collections, errors or notes.
        adjustAnswerLayout();
        // 6.  标签
        String[] tipss = question.getTagTitles();
        // The tag group is hidden when the question has no tag titles, whether the array is null
        // or empty.
        if (tipss == null || tipss.length == 0) {
            tagGroup.setVisibility(GONE);
        } else {
            tagGroup.setVisibility(VISIBLE);
            tagGroup.setTags(tipss);
        }
    }

    /**
     * With isNext, the already loaded stem only has its marked options updated. Otherwise the stem
     * HTML is rebuilt from the title, either as a judge question (type 3) or with the option list
     * and question type.
     */
    private void showOptions(int[] answers, boolean isNext) {
        if (isNext) {
            stemWebView.applyAnswer(answers);
            return;
        }
        String content = questionData.getTitle();
        boolean isJudge = question.getType() == 3;
        if (isJudge) {
            stemWebView.setJudgeQuestion(isJudge, answers).setContent(content).refreshHtml();
        } else {
            stemWebView.setContent(content).setQuestion(question.getType(), true, questionData.selects(), answers).refreshHtml();
        }
    }

    /**
     * Builds a request URL for the item's stem when tag is 1, or its analysis for any other tag;
     * the token is built from the action name through ApiUrls.buildToken.
     */
    private String buildItemUrl(int tag) {
        Map<String, String> params = new ArrayMap<>();
        String act = "getItemInfoByUrl";

        params.put("act", act);
        params.put("session_id", "");
        params.put("source", "87");
        params.put("item_id", question.getItemId() + "");
        params.put("token", ApiUrls.buildToken(null, null, act));
        params.put("type", tag == 1 ? "title" : "analysis");
        return TikuKeys.tikuUrl + AppUtils.buildQueryString(params);
    }

    /**
     * 刷新题目区域
     */
    private void refreshQuestion() {
        // Picks one layout. Type 5 always goes to the composite layout. Other types with at least
        // one select render their options inside the stem web view, and the rest use native option
        // buttons. For example, a type 2 item with four selects goes to setupSelectQuestion.
        List<Question.Select> selects = questionData.getSelects();
        int type = question.getType();
        if (type == 5) {
            setupCompositeQuestion();
        } else if (selects != null && selects.size() > 0) {
            setupSelectQuestion();
        } else {
            setupSimpleQuestion();
        }
    }

    /**
     * 复合题
     */
    private void setupCompositeQuestion() {
        // Shows the composite wrapper and hides the single-question area.
        compositeLayout.setVisibility(VISIBLE);
        alongLayout.setVisibility(GONE);

        // The stem comes from the parsed title if there is one, else from the cached stem HTML,
        // else from the server URL.
        if (!AppUtils.isNullOrEmpty(questionData.getTitle())) {
            compositeWebView.setOptions("");
            compositeWebView.setQuestionType(question.getType());
            compositeWebView.setContent(questionData.getTitle()).refreshHtml();
            cachedTitle = questionData.getTitle();
        } else {
            String css = loadCachedContent(1);
            if (TextUtils.isEmpty(css)) {
                compositeWebView.loadUrl(buildItemUrl(1));
                cachedTitleUrl = buildItemUrl(1);
            } else {
                compositeWebView.loadHtml(css);
                cachedTitle = css;
            }
        }

        childTabLayout.setOnTabSelectedListener(null);
        if (question.getSons() != null) {
            // One tab per sub-question, numbered from one, so three sons give three tabs numbered
            // 1 to 3.
            for (int i = 0; i < question.getSons().size(); i++) {
                childTabLayout.addTab(childTabLayout.newTab().setText("要求" + (i + 1)));
            }
        }

        // The adapter gets this view as its listener, so events from sub-question views come back
        // through update.
        DoQuestionPagerAdapter adapter = new DoQuestionPagerAdapter(context, question.getSons(), this
                , canShowAnswer, true);
        sonsViewPager.setAdapter(adapter);
        // Links tabs to pages so swiping and tab taps stay in step.
        childTabLayout.setupWithViewPager(sonsViewPager);

        if (question.getSons() != null && question.getSons().size() != 0) {
            // The pager starts on the first sub-question, so the session points at it;
            // onPageSelected moves it after that.
            TikuSession.getInstance().question = (Question) question.getSons().get(0);
            for (int i = 0; i < question.getSons().size(); ++i) {
                TabLayout.Tab tab = childTabLayout.getTabAt(i);
                // Each tab gets the custom layout whose tab_text view the selection handlers and
                // toggleSubQuestion mark as selected.
                tab.setCustomView(R.layout.sub_question_tab);

                final TextView tabText = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                tabText.setText(String.format("要求(%d)", (i+1)));
            }
            // Registered after the tabs are built, and taken off a reused view above before they
            // are rebuilt, so building them does not call onTabSelected here.
            childTabLayout.setOnTabSelectedListener(this);
        }
    }

    private void setupSelectQuestion() {
        // Options are shown and clicked inside the stem web view, so scripts are enabled. Every
        // answer, analysis and reveal view starts hidden before the state below decides what to
        // show.
        stemWebView.setJsEnable(true);
        compositeLayout.setVisibility(GONE);
        alongLayout.setVisibility(VISIBLE);

        submitButton.setVisibility(GONE);
        essayInput.setVisibility(GONE);
        importTextView.setVisibility(GONE);
        correctResponseLayout.setVisibility(GONE);
        analysisWebView.setVisibility(GONE);
        analysisLayout.setVisibility(GONE);
        essayAnswerLayout.setVisibility(GONE);
        answerLayout.setVisibility(GONE);
        optionContainer.setVisibility(GONE);
        showAnswerButton.setVisibility(GONE);
        showAnswerBottomView.setVisibility(GONE);

        // Draws the stem with the user's current picks marked.
        int[] answerIndexes = question.getIntCheckedOptions();
        showOptions(answerIndexes, false);

        // When the answer is already revealed, the input and reveal buttons stay hidden and the
        // result view is built; otherwise the extras stay hidden.
        if (question.isShowAnswer()) {
            showAnswerButton.setVisibility(GONE);
            showAnswerBottomView.setVisibility(GONE);
            questionInput.setVisibility(GONE);
            refreshResultView(false);
        } else {
            questionExtLayout.setVisibility(GONE);
            videoImage.setVisibility(GONE);
            // The reveal offer appears only when answers may be shown and the user has answered;
            // types 5 and 6 use the top button, other types the bottom one.
            if ((question.getType() == 5) || (question.getType() == 6)) {
                showAnswerButton.setVisibility(TextUtils.isEmpty(question.getUserAnswer()) || !canShowAnswer ? GONE : VISIBLE);
                showAnswerBottomView.setVisibility(GONE);
            } else {
                showAnswerButton.setVisibility(GONE);
                showAnswerBottomView.setVisibility(TextUtils.isEmpty(question.getUserAnswer()) || !canShowAnswer ? GONE : VISIBLE);
            }
        }
    }

    /**
     * Native layout: the stem is HTML, and answers come through OptionContainer buttons or the
     * fill-in input. It starts by hiding the input, submit and reveal views, then enables them by
     * type and reveal state.
     */
    private void setupSimpleQuestion() {
        submitButton.setVisibility(GONE);
        essayInput.setVisibility(GONE);
        importTextView.setVisibility(GONE);
        correctResponseLayout.setVisibility(GONE);
        compositeLayout.setVisibility(GONE);
        alongLayout.setVisibility(VISIBLE);
        optionContainer.setVisibility(VISIBLE);
        showAnswerButton.setVisibility(GONE);
        showAnswerBottomView.setVisibility(GONE);

        int cssType = question.getType();
        this.stemWebView.setQuestionType(cssType);
        correctResponseDesc.setText("");


        String tihganHtml = questionData.getTitle();
        if (!AppUtils.isNullOrEmpty(tihganHtml)) {

            // Types 4 and 5 get no option HTML appended to the stem; other types pass the parsed
            // option HTML.
            this.stemWebView.setOptions((cssType == 4 || cssType == 5) ?
                    "" : questionData.getOption());
            this.stemWebView.setContent(tihganHtml).refreshHtml();
        } else {
            String css = loadCachedContent(1);
            if (TextUtils.isEmpty(css)) {
                this.stemWebView.loadUrl(buildItemUrl(1));
            } else {
                this.stemWebView.loadHtml(css);
            }
        }

        //单选排版
        optionContainer.setSingleSelection(cssType == 3 || cssType == 1);
        // Buttons are rebuilt on every refresh; single selection is on for types 1 and 3.
        optionContainer.removeAllViews();

        //设置按钮
        if (cssType == 3) {
            // Type 3 gets judge buttons. Types 1, 2 and 7 get one letter button per part, so a
            // partnum of 4 gives four buttons. Type 4 shows the fill-in input, with the submit
            // button only while the input is empty.
            optionContainer.addJudgeButtons();
        } else if (cssType == 1 || cssType == 2 || cssType == 7) {
            optionContainer.addLetterButtons(question.getPartnum());
        } else if (cssType == 4) {
            answerLayout.setVisibility(GONE);
            importTextView.setVisibility(VISIBLE);
            if (essayInput.getText() == null || AppUtils.isNullOrEmpty(essayInput.getText().toString().trim())) {
                submitButton.setVisibility(VISIBLE);
            }
            essayInput.setVisibility(VISIBLE);
        }

        //填空
        if (cssType == 4) {
            // A saved answer refills the input and hides submit; with none, the input is cleared
            // so text from an earlier binding does not remain.
            if (!question.getAnswer(context).isEmpty()) {
                essayInput.setText(question.getAnswer(context));
                submitButton.setVisibility(GONE);
            } else {
                essayInput.setText("");
            }
        }

        // Revealed state: buttons are locked. When answers may be shown, they are also marked with
        // the result and joined by analysis, accuracy, notes, answers and tags.
        if (question.isShowAnswer()) {
            showAnswerButton.setVisibility(GONE);
            questionInput.setVisibility(GONE);
            showAnswerBottomView.setVisibility(GONE);
            if (cssType == 6 || cssType == 5) {
                essayAnswerLayout.setVisibility(VISIBLE);
                answerLayout.setVisibility(GONE);
                askTeacherView.setVisibility(VISIBLE);
                accuracyView.setVisibility(GONE);
            } else {
                essayAnswerLayout.setVisibility(GONE);
                answerLayout.setVisibility(VISIBLE);
                askTeacherView.setVisibility(GONE);
                accuracyView.setVisibility(VISIBLE);
            }
            optionContainer.setEnabled(false);
            if (canShowAnswer) {

                // Marks the correct and chosen options on the native buttons.
                optionContainer.setResultOptionStatus(question.getResultOptions());

                // Cached analysis HTML is used when present; otherwise the analysis is loaded from
                // the server by URL.
                String cacheHtmlString = loadCachedContent(2);
                loadCachedContent(2);
                if (TextUtils.isEmpty(cacheHtmlString)) {
                    analysisWebView.loadUrl(buildItemUrl(2));
                } else {
                    analysisWebView.setContent(cacheHtmlString).refreshHtml();
                }
                // As in refreshResultView, the question's own rate wins over the data's when both
                // are set.
                if (!StringUtils.isBlank(questionData.getCorrectRate())) {
                    accuracyView.setText(String.format("全站正确率:%s", questionData.getCorrectRate()));
                }
                if (!StringUtils.isBlank(question.getCorrectRate())) {
                    accuracyView.setText(String.format("全站正确率:%s", question.getCorrectRate()));
                }
                questionExtLayout.setVisibility(VISIBLE);
                videoImage.setVisibility(questionData.hasVideo() ? VISIBLE : GONE);
                videoImage.setVisibility(questionData.hasVideo() ? VISIBLE : GONE);

                // The adapter is bound to the shared notes list, so notes fetched later appear
                // through notifyDataSetChanged.
                noteAdapter = new NoteCollectAdapter(this, notes, R.layout.item_simple_notes);
                noteList.setAdapter(noteAdapter);

                analysisWebView.setVisibility(VISIBLE);
                analysisLayout.setVisibility(VISIBLE);
                // The answer row is forced on for choice and judge types, while the fill-in type
                // instead locks its input and hides submit.
                if (cssType == 1 || cssType == 2 || cssType == 3 || cssType == 7) {
                    answerLayout.setVisibility(VISIBLE);
                } else if (cssType == 4) {
                    submitButton.setVisibility(GONE);
                    essayInput.setEnabled(false);
                }

                String myAnswerString = question.getAnswer(context);
                String correctAnswerString = question.getCorrectAnswer(context);
                // Type 6 shows no correct answer text.
                if (cssType != 6) {
                    correctAnswerView.setText(correctAnswerString);
                } else {
                    correctAnswerView.setText("");
                }
                if (TextUtils.isEmpty(myAnswerString)) {
                    myAnswerView.setText("未作答");
                    essayAnswerView.setText("你未留下任何答案...");
                } else {
                    myAnswerView.setText(myAnswerString);
                    essayAnswerView.setText(myAnswerString);
                }

                // The wrong or right icon is chosen by exact string equality of the two formatted
                // answers.
                if (!correctAnswerString.equals(myAnswerString)) {
                    rightWrongView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.icon_wrong_answer));
                } else {
                    rightWrongView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.icon_right_answer));
                }
                adjustAnswerLayout();
                String[] tipss = question.getTagTitles();
                if (tipss == null || tipss.length == 0) {
                    tagGroup.setVisibility(GONE);
                } else {
                    tagGroup.setVisibility(VISIBLE);
                    tagGroup.setTags(tipss);
                }
            } else {
                // Without canShowAnswer, only the user's picks are shown on the locked buttons and
                // the answer row stays hidden.
                answerLayout.setVisibility(GONE);
                optionContainer.setUserOptionStatus(question.getCheckedOptions());
            }
        } else {
            // Unrevealed: the buttons take input and show the current picks, and every result view
            // is hidden.
            optionContainer.setEnabled(true);
            optionContainer.setUserOptionStatus(question.getCheckedOptions());
            answerLayout.setVisibility(GONE);
            analysisWebView.setVisibility(GONE);
            analysisLayout.setVisibility(GONE);
            essayAnswerLayout.setVisibility(GONE);
            questionExtLayout.setVisibility(GONE);
            videoImage.setVisibility(GONE);
        }
    }


    /**
     * Sub-question views report their parent's id, so notes and note events are shared with the
     * composite question.
     */
    private int getWrapItemId() {
        return isChild ? question.getPid() : question.getItemId();
    }

    /**
     * Skipped for similar-knowledge tags. When the page was opened from collections, errors or
     * notes, the right/wrong icon and the user answer are hidden, and the correct answer block
     * gets a 15dp left margin with wrap-content width and match-parent height.
     */
    private void adjustAnswerLayout() {
        if (isTagSimilarKnowledge) {
            return;
        }

        if (TikuConst.FROM_COLLECTION || TikuConst.FROM_ERROR_PAGER || TikuConst.FROM_NOTE) {
            rightWrongView.setVisibility(GONE);
            myAnswerTextLayout.setVisibility(GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(AppUtils.dpToPx(context, 15),
                    0,0,0);
            correctAnswerTextLayout.setLayoutParams(params);
        }
    }

    /**
     * Opens or closes the sub-question pager. The listener gets code 48 with the state before
     * flipping, then the flag flips. From collapsed, it sends false, shows the pager and input,
     * and becomes expanded. Collapsing hides the keyboard first, and when the answer is shown the
     * composite stem reappears.
     */
    private void toggleSubQuestion() {
        if (isSubQuestionExpanded) {
            AppUtils.hideSoftInput((Activity) context);
        }
        final int selected = childTabLayout.getSelectedTabPosition();
        // The first tab is already selected while the tabs are built, when no selection callback
        // runs, so its label is marked here.
        if (selected == 0) {
            childTabLayout.getTabAt(selected).getCustomView().findViewById(R.id.tab_text).setSelected(true);
        }
        sonsViewPager.setVisibility(isSubQuestionExpanded ? GONE : VISIBLE);
        questionInput.setVisibility(isSubQuestionExpanded ? GONE : VISIBLE);
        if (question.isShowAnswer()) {
            compositeWebView.setVisibility(isSubQuestionExpanded ? VISIBLE : GONE);
        }

        uiEventListener.update((short) 48, isSubQuestionExpanded, question.isShowAnswer());
        // The margin follows compositeWebView's visibility, so it must run after that visibility
        // is set above.
        updateToggleMargin();
        isSubQuestionExpanded = !isSubQuestionExpanded;
    }

    /**
     * When the composite stem is visible, the toggle is pulled 25dp up by a negative top margin;
     * when it is gone, the margin is zero. The cast requires the toggle's parent to be a
     * LinearLayout.
     */
    private void updateToggleMargin() {
        if (compositeWebView.getVisibility() == GONE) {
            ((LinearLayout.LayoutParams)subQuestionToggle.getLayoutParams()).setMargins(0, 0, 0, 0);
        } else {
            ((LinearLayout.LayoutParams)subQuestionToggle.getLayoutParams()).setMargins(0, AppUtils.dpToPx(context, -25), 0, 0);
        }
    }

    /**
     * Finds every child view and wires click, page, option and tag listeners to this view. It must
     * run once after inflation and before bindQuestion, since the other methods use these fields.
     */
    public void bindViews() {
        //复合题
        compositeLayout = (LinearLayout) findViewById(R.id.tk_composite_layout);
        childTabLayout = (TabLayout) findViewById(R.id.tl_child_question);
        subQuestionToggle = (FrameLayout) findViewById(R.id.fl_sub_question_toggle);
        subQuestionToggle.setOnClickListener(this);
        compositeWebView = (QuestionWebView) findViewById(R.id.tk_question_composite_webview);
        sonsViewPager = (ViewPager) findViewById(R.id.tk_sons_viewpager);
        sonsViewPager.addOnPageChangeListener(this);

        //简单题
        alongLayout = (LinearLayout) findViewById(R.id.tk_along_layout);
        alongLayout.setOverScrollMode(OVER_SCROLL_NEVER);
        stemWebView = (QuestionWebView) findViewById(R.id.tk_question_stem_webview);
        optionContainer = (OptionContainer) findViewById(R.id.tk_option_container);
        optionContainer.setOnCheckedChangedListener(this);
        videoImage = (ImageView) findViewById(R.id.tk_video_image);
        videoImage.setOnClickListener(this);
        answerLayout = (LinearLayout) findViewById(R.id.tk_answer_layout);
        myAnswerTextLayout = (LinearLayout) findViewById(R.id.ll_my_answer_text);
        correctAnswerTextLayout = (LinearLayout) findViewById(R.id.ll_correct_answer_text);
        myAnswerView = (TextView) findViewById(R.id.tk_my_answer_text);
        rightWrongView = (TextView) findViewById(R.id.tv_isaright);
        correctAnswerView = (TextView) findViewById(R.id.tk_correct_answer_text);
        analysisLayout = (LinearLayout) findViewById(R.id.ll_analysis_title);
        askTeacherView = (TextView) findViewById(R.id.tv_ask_teacher);
        askTeacherView.setOnClickListener(this);
        accuracyView = (TextView) findViewById(R.id.tv_accuracy);
        questionExtLayout = (LinearLayout) findViewById(R.id.tk_question_ext_layout);
        noteTitleView = (TextView) findViewById(R.id.tv_note_title_desc);
        writeNoteView = (TextView) findViewById(R.id.tv_action_write_note);
        writeNoteView.setOnClickListener(this);
        correctResponseLayout = findViewById(R.id.tk_ll_correct_response_filling);
        tagGroup = (TagGroup) findViewById(R.id.tk_tag_group);
        tagGroup.setOnTagClickListener(this);
        essayInput = (ErasableEditText) findViewById(R.id.tk_do_question_edittext);
        questionInput = (ErasableEditText) findViewById(R.id.et_question_input);
        submitButton = (TextView) findViewById(R.id.do_question_edittext_submit);
        submitButton.setOnClickListener(this);
        correctResponseDesc = (TextView) findViewById(R.id.desc_correct_response_filling);
        importTextView = (TextView) findViewById(R.id.tk_do_question_import_text);
        showAnswerButton = (TextView) findViewById(R.id.tv_show_answer);
        showAnswerButton.setOnClickListener(this);
        showAnswerBottomView = (TextView) findViewById(R.id.tv_show_answer_bottom);
        showAnswerBottomView.setOnClickListener(this);
        analysisWebView = (QuestionWebView) findViewById(R.id.tk_question_analysis_webview);
        noteList = (RecyclerView) findViewById(R.id.rv_note);
        noteList.setLayoutManager(new LinearLayoutManager(context));
        lookMoreNotesView = (TextView) findViewById(R.id.tv_look_more_notes);
        lookMoreNotesView.setOnClickListener(this);
        essayAnswerLayout = (RelativeLayout) findViewById(R.id.rl_essay_answer_layout);
        essayFoldButton = (ImageButton) findViewById(R.id.ib_essay_answer_fold);
        essayFoldButton.setOnClickListener(this);
        essayAnswerView = (TextView) findViewById(R.id.tv_your_essay_answer);
    }

    /**
     * Forwards the clicked tag's index as code 8.
     */
    @Override
    public void onTagClick(int tagInt, String tagString) {
        if (uiEventListener != null) {
            uiEventListener.update((short) 8, tagInt);
        }
    }

    /**
     * Only events from the fill-in input are handled. Index 3 stores the trimmed text as the
     * answer, marks it changed and enables submit, showing it when answers cannot be shown. Index
     * 4 disables submit.
     */
    @Override
    public void onEvent(View view, int index) {
        if (view.getId() == R.id.tk_do_question_edittext) {
            switch (index) {
                case 3:
                    question.setUserAnswer(essayInput.getText().toString().trim());

                    TikuSession.getInstance().answerChanged = true;
                    if (!canShowAnswer) {
                        submitButton.setVisibility(VISIBLE);
                    }
                    submitButton.setEnabled(true);

                    break;

                case 4:
                    submitButton.setEnabled(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Subscriptions must exist before subscribeEvent, which adds to them. Then the question state
     * is stored, the text input for types 5 and 6 is filled from the saved answer, and the pager
     * stays hidden until a tab opens it.
     */
    public void bindQuestion(Question qs, int position, int index) {
        compositeWebView.setOnWebClickListener(this);
        stemWebView.setOnWebClickListener(this);
        analysisWebView.setOnWebClickListener(this);
        subscriptions = new CompositeDisposable();
        subscribeEvent(StatusCode.class);
        subscribeEvent(OffsetCode.class);
        subscribeEvent(DepthCode.class);
        subscribeEvent(NoteChangeEvent.class);

        this.question = qs;
        this.position = position;
        this.index = index;
        int type = this.question.getType();
        if ((type == 6) || (type == 5)) {
            questionInput.setVisibility(VISIBLE);
            questionInput.setText(this.question.getAnswer(context));
        } else {
            questionInput.setVisibility(GONE);
        }
        sonsViewPager.setVisibility(GONE);

        // Item info is read from the cache by item id and parsed into questionData; notes are
        // requested first, and only for a question that is already revealed.
        String cachedQuestionContent = QuestionHtmlCache.getInfo(context, this.question.getItemId());

        if (this.question.isShowAnswer()) {
            requestNotes();
        }

        this.questionData = Question.Data.parse(cachedQuestionContent);
        // A missing part count is taken from the number of selects, or else from the data's part
        // number. For example, partnum 0 with four selects becomes 4, which sizes the letter
        // buttons.
        if (this.question.getPartnum() == 0) {
            List<Question.Select> selects = this.questionData.getSelects();
            if (selects != null && selects.size() > 0) {
                this.question.setPartnum(selects.size());
            } else {
                this.question.setPartnum(this.questionData.getPartNum());
            }
        }

        // The input's listener is removed while refreshQuestion may set its text and restored
        // afterwards, so onEvent only sees later edits.
        if (this.essayInput != null) {
            this.essayInput.setEventListener(null);
        }
        refreshQuestion();

        if (this.essayInput != null) {
            this.essayInput.setEventListener(this);
        }
    }

    /**
     * Stores the picked option string and flags a change. With canShowAnswer, an empty pick hides
     * both reveal views, types 5 and 6 show the top button and other types the bottom one. Without
     * it, types 1 and 3 send code 1 once an answer is set.
     */
    @Override
    public void onOptionChanged(OptionContainer group, String currentOption) {
        question.setUserAnswer(currentOption);
        TikuSession.getInstance().answerChanged = true;

        if (canShowAnswer) {
            if (TextUtils.isEmpty(currentOption)) {
                showAnswerButton.setVisibility(GONE);
                showAnswerBottomView.setVisibility(GONE);
            } else if ((question.getType() == 5) || (question.getType() == 6)) {
                showAnswerButton.setVisibility(VISIBLE);
                showAnswerBottomView.setVisibility(GONE);
            } else {
                showAnswerButton.setVisibility(GONE);
                showAnswerBottomView.setVisibility(VISIBLE);
            }
        } else {
            int type = question.getType();
            if (type == 1 || type == 3) {
                if (null != uiEventListener && !TextUtils.isEmpty(question.getUserAnswer())) //EVENT NEXT TIKU
                    uiEventListener.update((short) 1);
            }
        }
    }

    /**
     * Web-view counterpart of onOptionChanged. Without canShowAnswer, the code 1 request is
     * delayed by 100 ms and the answer is checked again inside the runnable, so a pick cleared
     * within that time sends nothing.
     */
    @Override
    public void onOptionSelected2(QuestionWebView v, String url) {
        question.setUserAnswer(url);
        TikuSession.getInstance().answerChanged = true;
        if (canShowAnswer) {
            int type=question.getType();
            if ((type == 5) || (question.getType() == 6)) {
                showAnswerButton.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
                showAnswerBottomView.setVisibility(GONE);
            } else {
                showAnswerButton.setVisibility(GONE);
                showAnswerBottomView.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
            }
        } else {
            int type = question.getType();
            if (type == 1 || type == 3) {
                if (null != uiEventListener) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(question.getUserAnswer())) //EVENT NEXT TIKU
                                uiEventListener.update((short) 1);
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * Subscribes this view to one event class. The Disposable goes into subscriptions from
     * onSubscribe, so subscriptions must be created first. Errors and completion are ignored, and
     * each item goes to handleEvent.
     */
    public void subscribeEvent(Class clazz) {
        EventBus.getInstance().toObservable(clazz).subscribe(new Observer<Object>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                subscriptions.add(d);
            }

            @Override
            public void onNext(Object data) {
                handleEvent(data);
            }
        });
    }

    /**
     * Disposes all event subscriptions together; bindQuestion creates a new set on each call.
     */
    public void unsubscribe() {
        if (subscriptions != null && !subscriptions.isDisposed()) {
            subscriptions.dispose();
        }
    }

    /**
     * The URL is stored in TikuSession before code 140 is sent; nothing happens without a
     * listener.
     */
    @Override
    public void onImageClick(QuestionWebView v, String url) {
        if (null != uiEventListener) {
            TikuSession.getInstance().zoomImage = url;
            uiEventListener.update((short) 140, url);
        }
    }

    /**
     * Routes clicks by view id; most branches forward a code to the listener, while submit, reveal
     * and fold change this view's own state.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_look_more_notes) {
            if (uiEventListener == null) {
                return;
            } else {
                uiEventListener.update((short) 4);
            }

        } else if (id == R.id.tk_video_image) {
            if (uiEventListener != null) {
                uiEventListener.update((short) 32, questionData.getVideo());
            }

        } else if (id == R.id.do_question_edittext_submit) {
            // Submit saves the trimmed input, then either redraws with the result or sends code 1,
            // and hides itself.
            question.setUserAnswer(essayInput.getText().toString().trim());
            if (canShowAnswer) {
                refreshQuestion();
            } else {
                uiEventListener.update((short) 1);
            }
            submitButton.setVisibility(GONE);

        } else if (id == R.id.tv_ask_teacher) {
            if (uiEventListener == null) {
                return;
            } else {
                uiEventListener.update((short) 107);
            }

        } else if ((id == R.id.tv_show_answer) || (id == R.id.tv_show_answer_bottom)) {
            // The flag is set before the redraw so refreshQuestion builds the revealed state. For
            // type 6, the one-space answer is stored only after the redraw. Code 2 is sent only
            // for top-level questions, and notes are fetched.
            question.setShowAnswer(true);
            refreshQuestion(); //刷新视图
            if (question.getType() == 6) {
                question.setUserAnswer(" "); //假答案
                TikuSession.getInstance().answerChanged = true;
            }
            if (!isChild) {
                if (uiEventListener != null) {
                    uiEventListener.update((short) 2);
                }
            }
            requestNotes();

        } else if (id == R.id.tv_action_write_note) {
            // Preselects the first note only when it belongs to the user, otherwise clears the
            // selection, before asking to write a note.
            NoteListFragment2.selectedNote = notes.size() > 0 && notes.get(0).isMine() ? notes.get(0) : null;
            uiEventListener.update((short) 41);

        } else if (id == R.id.ib_essay_answer_fold) {
            // Each click adds 180 degrees. The text collapses to height 0 at 180, 540 and so on,
            // and wraps its content again at multiples of 360.
            essayFoldButton.setRotation(essayFoldButton.getRotation() + 180);
            ViewGroup.LayoutParams layoutParams = essayAnswerView.getLayoutParams();
            layoutParams.height = essayFoldButton.getRotation() % 360 == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            essayAnswerView.setLayoutParams(layoutParams);

        } else if (id == R.id.fl_sub_question_toggle) {
            toggleSubQuestion();
        }
    }

    /**
     * Requests page 1 of notes for getWrapItemId with task code 16, which onTaskBack matches.
     */
    private void requestNotes() {
        int id = getWrapItemId();
        int page = 1;
        noteTask = new NoteListTask(this, (short) 16, 0, id, false, page, "noteList");
        noteTask.start();
    }

    /**
     * Stops event delivery and web loading before the superclass detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        unsubscribe();
        compositeWebView.stopLoading();
        stemWebView.stopLoading();
        analysisWebView.stopLoading();

        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * Keeps the parent's displayed sub-question index and the session question in step with the
     * pager.
     */
    @Override
    public void onPageSelected(int position) {
        question.setCurrentDisplaySonIndex(position);
        TikuSession.getInstance().question = (Question) question.getSons().get(position);
    }

    /**
     * Same steps as onTabSelected, so tapping the open tab still expands the pager.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        isSubQuestionExpanded = true;
        sonsViewPager.setVisibility(VISIBLE);
        questionInput.setVisibility(View.VISIBLE);
        tab.getCustomView().findViewById(R.id.tab_text).setSelected(true);
        sonsViewPager.setCurrentItem(tab.getPosition());
        questionInput.setText(((Question) question.getSons().get(tab.getPosition())).getMyAnswer(context));
        if (question.isShowAnswer()) {
            compositeWebView.setVisibility(GONE);
            uiEventListener.update((short) 48, false, true);
        } else {
            uiEventListener.update((short) 48, false, false);
        }
        updateToggleMargin();
    }

    /**
     * Expands the pager to the tapped sub-question and fills the input with that sub-question's
     * answer. It then sends code 48 with false and whether the answer is shown; when it is shown,
     * the composite stem is hidden first so updateToggleMargin sees it gone.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        isSubQuestionExpanded = true;
        sonsViewPager.setVisibility(VISIBLE);
        questionInput.setVisibility(View.VISIBLE);
        tab.getCustomView().findViewById(R.id.tab_text).setSelected(true);
        sonsViewPager.setCurrentItem(tab.getPosition());
        questionInput.setText(((Question) question.getSons().get(tab.getPosition())).getMyAnswer(context));
        if (question.isShowAnswer()) {
            compositeWebView.setVisibility(GONE);
            uiEventListener.update((short) 48, false, true);
        } else {
            uiEventListener.update((short) 48, false, false);
        }
        updateToggleMargin();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Only note-list results (code 16) are handled, and status 100 or 0 counts as success. The
     * title shows the full count but the list keeps the first three, so five notes give a count of
     * 5 and three rows. Any other status, or an empty list, shows 0, and the task is cleared
     * afterwards.
     */
    @Override
    public void onTaskBack(short type) {
        // 笔记列表加载完成
        if (type == 16) {
            if (noteTask != null && (noteTask.status == 100 || noteTask.status == 0)) {
                List<Note> allNotes = noteTask.notes;
                if (allNotes != null && allNotes.size() != 0) {
                    noteTitleView.setText(getResources().getString(R.string.tk_note_num, "" + allNotes.size()));
                    allNotes = allNotes.size() > 3 ? allNotes.subList(0, 3) : allNotes;
                    // Refilled in place because noteAdapter holds this same list.
                    notes.clear();
                    notes.addAll(allNotes);
                    if (noteAdapter != null) {
                        noteAdapter.notifyDataSetChanged();
                    }
                } else {
                    noteTitleView.setText(getResources().getString(R.string.tk_note_num, "0"));
                }
            } else {
                noteTitleView.setText(getResources().getString(R.string.tk_note_num, "0"));
            }
            noteTask = null;
        }
    }

    /**
     * Read during every refresh, so it should be set before bindQuestion.
     */
    public void setCanShowAnswer(boolean canShowAnswer) {
        this.canShowAnswer = canShowAnswer;
    }

    /**
     * Switches getWrapItemId to the parent id and stops code 2 from being sent on reveal.
     */
    public void setIsChild(boolean isChild) {
        this.isChild = isChild;
    }

    /**
     * When true, adjustAnswerLayout leaves the answer row untouched.
     */
    public void setIsTagSimilarKnowledge(boolean isTagSimilarKnowledge) {
        this.isTagSimilarKnowledge = isTagSimilarKnowledge;
    }

    public void setUIEventListener(UIEventListener uiEventListener) {
        this.uiEventListener = uiEventListener;
    }

    /**
     * Relays events from the sub-question views. Code 1 moves to the next sub-question but stays
     * on the last: with three, page 1 goes to 2 and page 2 stays. Code 8 passes on its first
     * argument as an int, or 0 if it is missing or not an Integer. Code 32 sends this question's
     * video, codes 41, 100, 140, 107 and 108 pass on without data, and others are dropped.
     */
    @Override
    public void update(short type, Object... data) {
        if (type == 1) {
            // 切换到下一个子题
            int count = sonsViewPager.getCurrentItem();
            if (question.getSons() == null) {
                return;
            } else if (count < question.getSons().size() - 1) {
                sonsViewPager.setCurrentItem(count + 1);
            }
        } else if (type == 4) {
            if (uiEventListener != null) {
                uiEventListener.update((short) 4);
            }
        } else if (type == 8) {
            if (uiEventListener != null) {
                int num = 0;
                try {
                    num = (Integer) data[0];
                } catch (Exception e) {
                }
                uiEventListener.update((short) 8, num);
            }
        } else {
            switch (type) {
                case 32:
                    if (uiEventListener != null) {
                        uiEventListener.update((short) 32, questionData.getVideo());
                    }
                    return;
                case 41:
                case 100:
                case 140:
                case 107:
                case 108:
                    if (uiEventListener != null) {
                        uiEventListener.update(type);
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
