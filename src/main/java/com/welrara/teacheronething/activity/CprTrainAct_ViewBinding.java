/*
 * Binds the views of CprTrainAct: it looks up eight required views under a source view and stores
 * them in the activity's fields. The train, auto-grading and change labels get debouncing
 * listeners that forward the tapped view to the activity's onViewClicked. unbind clears the
 * activity's fields first and then removes the three listeners through views kept here, and it
 * throws on a second call.
 */
package com.welrara.teacheronething.activity;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrara.teacheronething.R;

public class CprTrainAct_ViewBinding implements Unbinder {
    private CprTrainAct target;

    /**
     * Kept separately because unbind nulls the matching activity fields before it detaches these
     * listeners.
     */
    private View tvTrainClickView;
    private View tvAutoGradingClickView;
    private View tvChangeClickView;

    /**
     * The decor view is used as the search root, so the activity's content must be set first.
     */
    public CprTrainAct_ViewBinding(CprTrainAct target) {
        this(target, target.getWindow().getDecorView());
    }

    public CprTrainAct_ViewBinding(final CprTrainAct target, View source) {
        this.target = target;

        // Throws IllegalStateException, naming the field, if R.id.scrollView is missing or is not
        // a NestedScrollView.
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
        View tvTrainView = Utils.findRequiredView(source, R.id.tv_train, "field 'tvTrain' and method 'onViewClicked'");
        target.tvTrain = Utils.castView(tvTrainView, R.id.tv_train, "field 'tvTrain'", TextView.class);
        tvTrainClickView = tvTrainView;
        // All three listeners call the same onViewClicked, which must branch on the view's id;
        // rapid repeat taps are collapsed by the debouncing listener.
        tvTrainView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        View tvAutoGradingView = Utils.findRequiredView(source, R.id.tv_auto_grading, "field 'tvAutoGrading' and method 'onViewClicked'");
        target.tvAutoGrading = Utils.castView(tvAutoGradingView, R.id.tv_auto_grading, "field 'tvAutoGrading'", TextView.class);
        tvAutoGradingClickView = tvAutoGradingView;
        tvAutoGradingView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Countdown, device, blow and press labels are display-only and get no listener.
        target.tvCountdown = Utils.findRequiredViewAsType(source, R.id.tv_countdown, "field 'tvCountdown'", TextView.class);
        target.tvMac = Utils.findRequiredViewAsType(source, R.id.tv_mac, "field 'tvMac'", TextView.class);
        View tvChangeView = Utils.findRequiredView(source, R.id.tv_change, "field 'tvChange' and method 'onViewClicked'");
        target.tvChange = Utils.castView(tvChangeView, R.id.tv_change, "field 'tvChange'", TextView.class);
        tvChangeClickView = tvChangeView;
        tvChangeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvBlow = Utils.findRequiredViewAsType(source, R.id.tv_blow, "field 'tvBlow'", TextView.class);
        target.tvPress = Utils.findRequiredViewAsType(source, R.id.tv_press, "field 'tvPress'", TextView.class);
    }

    @Override
    public void unbind() {
        CprTrainAct target = this.target;
        // Guard against double unbinding: target is null only after a previous call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.scrollView = null;
        target.tvTrain = null;
        target.tvAutoGrading = null;
        target.tvCountdown = null;
        target.tvMac = null;
        target.tvChange = null;
        target.tvBlow = null;
        target.tvPress = null;

        // Removes listeners that capture target, so the views no longer keep the activity
        // reachable.
        tvTrainClickView.setOnClickListener(null);
        tvTrainClickView = null;
        tvAutoGradingClickView.setOnClickListener(null);
        tvAutoGradingClickView = null;
        tvChangeClickView.setOnClickListener(null);
        tvChangeClickView = null;
    }
}
