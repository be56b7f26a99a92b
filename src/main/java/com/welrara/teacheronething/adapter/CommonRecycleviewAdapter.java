/*
 * Shared RecyclerView adapter for lists with a single row layout. It inflates each row, wires row
 * click and long-click to an optional listener, and leaves binding to the subclass's onBindView.
 * The data list is held by reference, so callers change it and then call the notify methods
 * themselves.
 */
package com.welrara.teacheronething.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 通用单布局列表适配器，子类在 onBindView 中绑定数据
 */
public abstract class CommonRecycleviewAdapter<T> extends RecyclerView.Adapter<RecycleViewHolder> {
    protected List<T> mDatas;
    protected Context mContext;
    private final int mLayoutId;
    private OnItemClickListener mOnItemClickListener;

    public CommonRecycleviewAdapter(List<T> datas, Context context, int layoutId) {
        mDatas = datas;
        mContext = context;
        mLayoutId = layoutId;
    }

    @NonNull
    @Override
    public RecycleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed so the
        // row's layout params are applied.
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        final RecycleViewHolder holder = new RecycleViewHolder(view);
        // 监听器在点击时读取，setOnItemClickListener 早于或晚于 setAdapter 都有效
        view.setOnClickListener(v -> {
            // The position is read at click time, and it is NO_POSITION while the row is being
            // removed, so such clicks are dropped.
            if (mOnItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
        });
        view.setOnLongClickListener(v -> {
            if (mOnItemClickListener == null || holder.getAdapterPosition() == RecyclerView.NO_POSITION) return false;
            mOnItemClickListener.onItemLongClick(v, holder.getAdapterPosition());
            // Returning true consumes the long press; returning false above lets it pass on when
            // nothing handles it.
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecycleViewHolder holder, int position) {
        onBindView(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    protected abstract void onBindView(RecycleViewHolder holder, int position);

    /**
     * Returns this so the call can be chained.
     */
    public CommonRecycleviewAdapter<T> setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
