/*
 * Binds the fragment's view fields to the views of its inflated layout and clears them again. The
 * constructor looks up each id in source with a required lookup, casts to the field's type and
 * assigns the result to the target fragment; unbind sets the same fields back to null.
 * ButterKnife.bind returns this object as the fragment's Unbinder, and the fragment calls unbind
 * from onDestroyView.
 */
package com.belrefen.account.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrefen.util.ui.LineChartView;
import com.ixberix.tiku.funds.R;

public class LearnsStatisticsChartFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; it becomes null after unbind, which is how a second unbind call is
   * detected.
   */
  private LearnsStatisticsChartFragment target;

  @UiThread
  public LearnsStatisticsChartFragment_ViewBinding(LearnsStatisticsChartFragment target,
      View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of another type throws and stops the
    // binding; the layout must contain all seventeen views.
    target.mMyTvTemp = Utils.findRequiredViewAsType(source, R.id.my_tv_temp, "field 'mMyTvTemp'", TextView.class);
    target.mMyLearnTimeChartView = Utils.findRequiredViewAsType(source, R.id.my_learn_time_chart_view, "field 'mMyLearnTimeChartView'", LineChartView.class);
    target.mMineTvKoPeopleNum = Utils.findRequiredViewAsType(source, R.id.mine_tv_ko_people_num, "field 'mMineTvKoPeopleNum'", TextView.class);
    // view_line is bound as a plain View, so no type cast is checked for it.
    target.mViewLine = Utils.findRequiredView(source, R.id.view_line, "field 'mViewLine'");
    target.mIdxRankYesterday = Utils.findRequiredViewAsType(source, R.id.idx_rank_yesterday, "field 'mIdxRankYesterday'", RadioButton.class);
    target.mIdxRankLastweek = Utils.findRequiredViewAsType(source, R.id.idx_rank_lastweek, "field 'mIdxRankLastweek'", RadioButton.class);
    target.mIdxRankAll = Utils.findRequiredViewAsType(source, R.id.idx_rank_all, "field 'mIdxRankAll'", RadioButton.class);
    target.mMockSegmentGroup = Utils.findRequiredViewAsType(source, R.id.mock_segment_group, "field 'mMockSegmentGroup'", RadioGroup.class);
    target.mAppbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppbar'", AppBarLayout.class);
    target.mRvRank = Utils.findRequiredViewAsType(source, R.id.rv_rank, "field 'mRvRank'", RecyclerView.class);
    target.mRbTypeTime = Utils.findRequiredViewAsType(source, R.id.rb_type_time, "field 'mRbTypeTime'", RadioButton.class);
    target.mRbTypeNum = Utils.findRequiredViewAsType(source, R.id.rb_type_num, "field 'mRbTypeNum'", RadioButton.class);
    target.mRankTypeGroup = Utils.findRequiredViewAsType(source, R.id.rank_type_group, "field 'mRankTypeGroup'", RadioGroup.class);
    target.mIvMyAvatar = Utils.findRequiredViewAsType(source, R.id.iv_my_avatar, "field 'mIvMyAvatar'", ImageView.class);
    target.mTvMyNickname = Utils.findRequiredViewAsType(source, R.id.tv_my_nickname, "field 'mTvMyNickname'", TextView.class);
    target.mTvMyRanking = Utils.findRequiredViewAsType(source, R.id.tv_my_ranking, "field 'mTvMyRanking'", TextView.class);
    target.mLlMyRanking = Utils.findRequiredViewAsType(source, R.id.ll_my_ranking, "field 'mLlMyRanking'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LearnsStatisticsChartFragment target = this.target;
    // A second call throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are null, fragment code that touches a view, such as a late task reply,
    // must check for null or run before unbind.
    target.mMyTvTemp = null;
    target.mMyLearnTimeChartView = null;
    target.mMineTvKoPeopleNum = null;
    target.mViewLine = null;
    target.mIdxRankYesterday = null;
    target.mIdxRankLastweek = null;
    target.mIdxRankAll = null;
    target.mMockSegmentGroup = null;
    target.mAppbar = null;
    target.mRvRank = null;
    target.mRbTypeTime = null;
    target.mRbTypeNum = null;
    target.mRankTypeGroup = null;
    target.mIvMyAvatar = null;
    target.mTvMyNickname = null;
    target.mTvMyRanking = null;
    target.mLlMyRanking = null;
  }
}
