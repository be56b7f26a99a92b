/*
 * A ListView that listens to its own scrolling. When scrolling stops, it smooth-scrolls to the
 * first visible row and reports that position plus one to the listener, but only if the value
 * differs from the last one reported. resetPos clears the stored value so that the next stop
 * reports again.
 */
package com.welrara.teacheronething.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class GunLunListView extends ListView implements AbsListView.OnScrollListener {

    private onSelectionChangeLisenter selectionChangeLisenter;
    /**
     * -1 means nothing has been reported; the value only changes while a listener is set.
     */
    private int curPosition=-1;

    public GunLunListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setSelectionChangeLisenter(onSelectionChangeLisenter selectionChangeLisenter) {
        this.selectionChangeLisenter = selectionChangeLisenter;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            smoothScrollToPosition(getFirstVisiblePosition());
            int p = getFirstVisiblePosition() + 1;
            if (null != selectionChangeLisenter && p!=curPosition) {
                curPosition=p;
                selectionChangeLisenter.onSelectionChange(p);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View item = null;
        // Returns before the first layout, while the height is 0; every branch sets the scale to
        // 1, so each visible child stays at full size.
        float middleY = getHeight() / 2;
        if (middleY <= 0)
            return;
        for (int i = 0; i < visibleItemCount; i++) {
            item = getChildAt(i);
            float itemMidHeight = (item.getBottom() - (item.getHeight() / 2));
            float scale;
            if (itemMidHeight > middleY) {
                scale = 1;
            } else if (itemMidHeight == middleY) {
                scale = 1;
            } else {
                scale = 1;
            }
            item.setScaleY(scale);
            item.setScaleX(scale);
        }
    }

    public interface onSelectionChangeLisenter {
        void onSelectionChange(int p);
    }

    public void resetPos() {
        curPosition=-1;
    }
}
