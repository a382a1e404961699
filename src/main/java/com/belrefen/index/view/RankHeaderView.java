/*
 * Compound header view for a ranking list. Each of the three constructors passes to its super
 * constructor and then calls initViews, which inflates the header layout into this LinearLayout.
 * It then caches the avatar image and five text views. Nothing in this class writes data into
 * those views.
 */
package com.belrefen.index.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.util.ui.view.RoundImageView;
import com.ixberix.tiku.funds.R;

/**
 * 排名头
 * 
 */
public class RankHeaderView extends LinearLayout {

	private RoundImageView avatarImage;
	private TextView nicknameText;
	private TextView rankTypeText;
	private TextView numText;
	private TextView rankingText;
	private TextView wordText;

	public RankHeaderView(Context context) {
		super(context);
		initViews(context);
	}

	public RankHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public RankHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void initViews(Context context) {
		// Inflating with this as root attaches the layout's children directly to this view, so the
		// findViewById calls below search them; they must run after this line or they would find
		// nothing.
		inflate(context, R.layout.idx_item_rank_header, this);
		avatarImage = (RoundImageView) findViewById(R.id.idx_avatar_img);
		nicknameText = (TextView) findViewById(R.id.idx_nickname_text);
		rankTypeText = (TextView) findViewById(R.id.idx_rank_type_text);
		numText = (TextView) findViewById(R.id.idx_num_text);
		rankingText = (TextView) findViewById(R.id.idx_ranking_text);
		wordText = (TextView) findViewById(R.id.idx_word_text);
	}
}
