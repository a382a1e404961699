/*
 * Binds leaderboard rows, each showing an avatar, a rank, a nickname and a formatted number.
 * Places 1 to 3 show a medal image; other ranks show two-digit text. The number gets a thousands
 * comma and a 16dp size span, then a suffix. The mode passed at construction decides the display:
 * 100 divides the number by 60 and adds a minutes suffix, and any other value adds a question
 * suffix. Clicking a row reports its position through the shared UI listener.
 */
package com.belrefen.index.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.common.adapter.BaseRecyclerAdapter;
import com.belrefen.index.model.Rank;
import com.belrefen.util.data.ItemViewHolder;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.tiku.funds.R;

import java.util.List;

/**
 *
 * 类名称：RankAdapter
 * 类描述： 排行Adapter
 */
public class RankAdapter extends BaseRecyclerAdapter<Rank> {
    /**
     * 100 selects the divided-by-60 minutes display in bindItem; any other value shows the raw
     * number.
     */
    private final int mode;

    public RankAdapter(UIEventListener listener, List<Rank> datas, int layoutId,int mode) {
        super(listener, datas, layoutId);
        this.mode=mode;
    }

    @Override
    protected void bindItem(ItemViewHolder holder, final int position, List<Rank> datas) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a null listener leaves rows inert;
                // otherwise it gets code 4096 and the bound position.
                if (listener!=null)
                    listener.update((short)4096,position);
            }
        });
        Rank rank=datas.get(position);
        holder.loadImage(R.id.idx_avatar_img,rank.getAvatar(),0, com.belrefen.tiku.R.drawable.icon_default_chat_avatar,context);
        TextView rankingText = (TextView) holder.getView(R.id.idx_ranking_text);
        ImageView rankingImage = (ImageView) holder.getView(R.id.iv_ranking_img);
        // Ranks 1 to 3 swap the text for a medal image; rows are reused, so each branch sets both
        // visibilities.
        switch (rank.getRanking()) {
            case 1:
                rankingText.setVisibility(View.GONE);
                rankingImage.setVisibility(View.VISIBLE);
                rankingImage.setImageResource(R.drawable.rank_champion);
                break;
            case 2:
                rankingText.setVisibility(View.GONE);
                rankingImage.setVisibility(View.VISIBLE);
                rankingImage.setImageResource(R.drawable.rank_second);
                break;
            case 3:
                rankingText.setVisibility(View.GONE);
                rankingImage.setVisibility(View.VISIBLE);
                rankingImage.setImageResource(R.drawable.rank_third);
                break;
            default:
                rankingText.setVisibility(View.VISIBLE);
                rankingImage.setVisibility(View.GONE);
                // Single-digit ranks are zero-padded: rank 7 shows "07" and rank 12 shows "12".
                rankingText.setText((rank.getRanking() < 10 ? "0" : "") + rank.getRanking());
                break;
        }
        // Appending "" turns a null nickname into the text "null" rather than failing.
        holder.setText(R.id.idx_nickname_text,rank.getNickname()+"");
        int num=rank.getNum();
        SpannableStringBuilder builder=new SpannableStringBuilder();
        if(mode==100){
            // Integer division drops the remainder: 150 becomes 2.
            num/=60;
            String suffix;
            if(num>999){
                int line=num/1000;
                int lastThree=num%1000;
                String minute = String.valueOf(num);
                builder.append(minute);
                builder.replace(String.valueOf(line).length(),String.valueOf(line).length(),",");
                suffix=" 分钟";
            }else{
                // num is below 1000 here, so num % 1000 leaves it unchanged.
                builder.append(String.valueOf(num%1000));
                suffix=" 分钟";
            }
            // The span is set before the suffix is appended and is exclusive at both ends, so only
            // the number takes the 16dp size.
            builder.setSpan(new AbsoluteSizeSpan(dpToPx(16)),0,builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(suffix);
        }else{
            if(num>999){
                int line=num/1000;
                int lastThree=num%1000;
                String minute = String.valueOf(num);
                builder.append(minute);
                builder.replace(String.valueOf(line).length(),String.valueOf(line).length(),",");
            }else{
                builder.append(String.valueOf(num%1000));
            }
            // As in the minutes branch, the size span covers only the number, and the question
            // suffix added next keeps the default size.
            builder.setSpan(new AbsoluteSizeSpan(dpToPx(16)),0,builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" 题");
        }
        holder.setSpannableText(R.id.idx_rank_num_text,builder);
    }
}
