/*
 * A ViewHolder that finds child views by id once and caches them in a SparseArray. Each setter
 * looks up its view through getView and casts it as needed.
 */
package com.welrara.teacheronething.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用 ViewHolder，按 id 缓存子 View
 */
public class RecycleViewHolder extends RecyclerView.ViewHolder {
    /**
     * Keyed by view id and kept for the holder's lifetime, so each id that is found is searched
     * for only once.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    public RecycleViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        // A missing id caches null, and the next call searches again.
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public TextView getTextView(int viewId) {
        // Throws ClassCastException if the view with that id is not a TextView; getImageView does
        // the same for ImageView.
        return (TextView) getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return (ImageView) getView(viewId);
    }

    public void setText(int viewId, CharSequence text) {
        // A missing view causes a NullPointerException here and in the other setters.
        getTextView(viewId).setText(text);
    }

    /**
     * 文字和颜色，colorId 为颜色资源
     */
    public void setTextAndColor(Context context, int viewId, CharSequence text, int colorId) {
        TextView textView = getTextView(viewId);
        textView.setText(text);
        // colorId is a resource id resolved through the given context, not a packed colour value.
        textView.setTextColor(context.getResources().getColor(colorId));
    }

    /**
     * visibility 为 View.VISIBLE / View.GONE 等
     */
    public void setTextVisible(int viewId, CharSequence text, int visibility) {
        TextView textView = getTextView(viewId);
        textView.setText(text);
        textView.setVisibility(visibility);
    }

    public void setTextSelected(int viewId, CharSequence text, boolean selected, int visibility) {
        TextView textView = getTextView(viewId);
        textView.setText(text);
        // Setting the selected state lets a state-list background or text colour switch.
        textView.setSelected(selected);
        textView.setVisibility(visibility);
    }

    /**
     * true 显示，false 隐藏(GONE)
     */
    public void setViewVisible(boolean visible, int viewId) {
        // false hides the view with GONE, so it gives up its space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setImageResource(int viewId, int resId) {
        getImageView(viewId).setImageResource(resId);
    }

    public void setImageSelected(int viewId, boolean selected) {
        getImageView(viewId).setSelected(selected);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        // Sets the listener on the child view, not on the whole row.
        getView(viewId).setOnClickListener(listener);
    }
}
