/*
 * Supplies centred TextView rows for a wheel list and styles the row at clickIndex larger and
 * darker than the rest. setClickIndex moves the highlight and redraws all rows.
 */
package com.welrara.teacheronething.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrara.teacheronething.R;
import com.welrara.teacheronething.utils.Utils;

import java.util.List;

/**
 * 滚轮(GunLunListView)文字适配器。滚轮同时显示5行，clickIndex 行(居中的选中行)加深加大显示
 */
public class GunLunStringAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> mList;
    private int clickIndex;

    public GunLunStringAdapter(Context context, List<String> list, int clickIndex) {
        mContext = context;
        mList = list;
        this.clickIndex = clickIndex;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so the old and new selected rows both
     * restyle.
     */
    public void setClickIndex(int clickIndex) {
        this.clickIndex = clickIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its text, size and colour are set again.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            // 行高取滚轮高度的五分之一，滚轮未测量时按 40dp
            int height = parent.getHeight() > 0 ? parent.getHeight() / 5 : Utils.dipToPx(mContext, 40);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        boolean select = position == clickIndex;
        textView.setText(mList.get(position));
        // The selected row gets 20 dp text and the others 16 dp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, select ? 20 : 16);
        textView.setTextColor(mContext.getResources().getColor(select ? R.color.col_333333 : R.color.col_999999));
        return textView;
    }
}
