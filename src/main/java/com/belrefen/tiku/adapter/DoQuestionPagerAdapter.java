/*
 * Provides a ViewPager with one page per question, where each page is a DoQuestionItemView.
 * instantiateItem reuses a view from the recycle queue or inflates a new one, then bindQuestion
 * applies the listener and display flags before the question. destroyItem detaches the page and
 * queues it again, so the pager cycles through a few view objects instead of inflating one per
 * question.
 */
package com.belrefen.tiku.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.view.DoQuestionItemView;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.LinkedList;
import java.util.List;

public class DoQuestionPagerAdapter extends PagerAdapter {
	private LayoutInflater inflater;
	private List<Question> questions;
	private int totalCount;
	private UIEventListener listener;
	private boolean isChild;// 是否是子题
	/**
	 * FIFO pool of detached pages. Views are taken from the front and returned at the back, and
	 * each one keeps its bound state until bindQuestion overwrites it.
	 */
	LinkedList<DoQuestionItemView> recycledViews = new LinkedList<DoQuestionItemView>();
	private View currentView;
	private boolean isTagSimilarKnowledge;

	// 是否可以直接显示答案
	private boolean canShowAnswer = true;

	public DoQuestionPagerAdapter(Context context, List<Question> list,
			UIEventListener listener, boolean canShowAnswer, boolean isChild,
			boolean isTagSimilarKnowledge) {
		inflater = LayoutInflater.from(context);
		questions = list;
		// Size taken once at construction and passed to each page as its total. getCount instead
		// reads the list's current size.
		totalCount = list == null ? 0 : list.size();
		this.listener = listener;
		this.canShowAnswer = canShowAnswer;
		this.isChild = isChild;
		this.isTagSimilarKnowledge = isTagSimilarKnowledge;
	}

	/**
	 * Leaves isTagSimilarKnowledge at false, and isDoneMode2 becomes canShowAnswer.
	 */
	public DoQuestionPagerAdapter(Context context, List<Question> questionList,
			UIEventListener uiEventListener, boolean isDoneMode2,
			boolean isChild) {
		inflater = LayoutInflater.from(context);
		questions = questionList;
		totalCount = questionList == null ? 0 : questionList.size();
		this.listener = uiEventListener;
		this.canShowAnswer = isDoneMode2;
		this.isChild = isChild;
	}

	/**
	 * Every flag is set again on each bind, because a recycled view may still carry values from
	 * the question it showed before.
	 */
	private void bindQuestion(DoQuestionItemView view, int position) {
		view.setUIEventListener(listener);
		view.setCanShowAnswer(canShowAnswer);
		view.setIsChild(isChild);
		view.setIsTagSimilarKnowledge(isTagSimilarKnowledge);
		view.bindQuestion(questions.get(position), position, totalCount);
	}

	/**
	 * The page object is the view itself, so it can be removed and queued directly.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		if (object != null) {
			recycledViews.addLast((DoQuestionItemView) object);
		}
	}

	@Override
	public int getCount() {
		return questions == null ? 0 : questions.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return super.getPageTitle(position);
	}

	@Override
	public Object instantiateItem(ViewGroup parent, int position) {
		DoQuestionItemView view;
		if (recycledViews.size() > 0) {
			view = recycledViews.getFirst();
			recycledViews.removeFirst();
		} else {
			view = (DoQuestionItemView) inflater.inflate(
					R.layout.tk_item_do_question, parent, false);
			// Only freshly inflated views need bindViews; recycled ones have already had it.
			view.bindViews();
		}
		bindQuestion(view, position);
		parent.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Records the page the pager currently treats as primary.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		currentView = (View) object;
	}
}
