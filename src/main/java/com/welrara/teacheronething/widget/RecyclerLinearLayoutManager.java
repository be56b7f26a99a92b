package com.welrara.teacheronething.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表数据先清空后刷新时，RecyclerView 布局可能抛出 IndexOutOfBoundsException(Inconsistency detected)，
 * 这里吞掉该异常，下一次布局按新数据重排
 */
public class RecyclerLinearLayoutManager extends LinearLayoutManager {

    public RecyclerLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
