/*
 * Wraps one RecyclerView row and lets an adapter fill it by view id through chained setters. Each
 * setter finds its child through getView, which searches the row once per id and caches the
 * result. Each setter then returns the holder, so several bindings can be written as one chained
 * expression.
 */
package com.belrefen.util.data;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.common.util.RoundedCornerTransform;

public class ItemViewHolder extends RecyclerView.ViewHolder {


    private View rootView;
    private SparseArray<View> views = new SparseArray<>();

    public ItemViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    /**
     * Checks the cache first; on a miss it searches rootView and stores the result, so binding a
     * recycled row again skips findViewById.
     */
    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }
    public ItemViewHolder setSpannableText(int viewId, SpannableStringBuilder text) {
        TextView view = (TextView)this.getView(viewId);
        view.setText(text);
        return this;
    }
    public ItemViewHolder setClickListener(int viewId, View.OnClickListener listener){
        View view = this.getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    //设置文本
    public ItemViewHolder setText(int viewId, String text) {
        TextView view = (TextView)this.getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * 加载圆角图片
     */
    public ItemViewHolder loadImage(int viewId, String imgUrl, int radius, int placeholderId, Context context) {
        // The same drawable is shown while loading and when loading fails; the rounded-corner
        // transform is applied to the loaded image.
        ImageView view = (ImageView) this.getView(viewId);
        Glide.with(context).load(imgUrl)
                .error(placeholderId).placeholder(placeholderId)
                .transform(new RoundedCornerTransform(context, radius))
                .into(view);
        return this;
    }


}
